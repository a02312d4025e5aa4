/*
 * Shows a web page inside the main activity and ties it to locally stored scenes and visit
 * history. onCreateView inflates the layout once and reuses it, and initEvent configures the
 * WebView, registers the JavaScript bridges and picks the first URL from the saved URL, the home
 * page or the first local scene. Every page start runs getSceneTitle, which finds a title from the
 * database or the network, records history and may save a new scene. The handler sets the toolbar
 * title only after both the page-finished event and the title-resolved event have arrived.
 * Horizontal flings switch activity pages, the error panel offers retry, and picked images are
 * uploaded and handed back to the page's script.
 */
package com.example.iland.function.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.iland.R;
import com.example.iland.common.LoadingDialog;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.ToolbarModule;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.HistoryDao;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.me.MeDetailActivity;
import com.example.iland.model.HistoryPageModel;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.util.CommonUtil;
import com.example.iland.util.DateUtil;
import com.example.iland.util.FileUploadUtils;
import com.example.iland.util.MediaPickHelper;
import com.example.iland.util.ShareHelper;
import com.example.iland.widget.ProgressWebView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for the error-panel buttons, the WebView's touch
 * listener and the gesture detector's callback target.
 */
public class WebFragment extends Fragment implements View.OnClickListener ,View.OnTouchListener,GestureDetector.OnGestureListener{

    private View mRootView;
    private ToolbarModule mToolbar;
    private Context mContext;
    private LinearLayout mLinearWebAgain;
    private LinearLayout mLinearWebChange;
    private RelativeLayout mRelatWebError;
    private TextView mTxtvWebReason;
    public LoadingDialog mLoadingDialog;

    public ProgressWebView mWebvMain;
    
    /**
     * Receives every WebView touch through onTouch, and its fling callback drives page switching.
     */
    private GestureDetector mGestureDetector;
    /**
     * Fling thresholds in pixels and pixels per second, all checked in onFling.
     */
    private final int SWIPE_MIN_DISTANCE = 200;
    private final int SWIPE_MAX_Y_DISTANCE = 120;
    private final int SWIPE_THRESHOLD_VELOCITY = 200;

    private final String SHARE_URL = "a=share";
    /**
     * When true, the toolbar shows a back button instead of its operation area, and initEvent
     * loads only the saved URL and never works out a home page.
     */
    private boolean mDoBack = false;

    /**
     * Holds the title of the scene for the current page once getSceneTitle has resolved it. The
     * handler reads it when both load events are in, and null makes it show the default title.
     */
    private LocalSceneModel mSceneModel;
    /**
     * Reread from the "SaveUrl" preference on every onCreateView. When it is not empty it takes
     * precedence over the home page.
     */
    private String mSaveUrl;

    /**
     * Index into the local scene list in the fallback branch of initEvent. It is private and never
     * reassigned, so it stays 0.
     */
    private int mIndex = 0;
    /**
     * mIsErrorClick is set by the retry, change-scene and jump actions, and mIsWebError is set by
     * onReceivedError. onPageFinished hides the error panel only when the first is true and the
     * second is false.
     */
    private boolean mIsErrorClick = false;
    private boolean mIsWebError = false;

    /**
     * Join flags for the two events that together allow a toolbar title update. Whichever event
     * arrives first sets its own flag, and the second event clears it.
     */
    private boolean mWebFinish = false;
    private boolean mTitleFinish = false;
    private final int INT_WEB_FINISH = 701;
    private final int INT_TITLE_FINISH = 702;

    /**
     * Kept as fields so the asynchronous Volley listener can read them. They hold whatever the
     * latest getSceneTitle call wrote when the response arrives.
     */
    private String strPrefix;
    private String strToken;

    /**
     * Leaves mDoBack false, so the fragment runs in home-page mode.
     */
    public WebFragment(){
    }

    public WebFragment(boolean doBack){
        mDoBack = doBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity is stored as the context. onClick and onFling cast it to MainActivity, so
        // the fragment has to be hosted there.
        mContext = getActivity();
        //初始化手势探测器
        mGestureDetector = new GestureDetector(this);

        // The inflated view is kept across view recreation. It is inflated again only on first use
        // or after onDestroyView has destroyed and cleared the WebView.
        if(null == mRootView || null == mWebvMain){ // onDestroyView销毁了WebView时重新创建页面
            mRootView = inflater.inflate(R.layout.fragment_web,container,false);
            mToolbar = new ToolbarModule(getActivity(), mRootView);
            mToolbar.showBack(false);
            if (mDoBack){
                mToolbar.hideOperation();
                mToolbar.showBack(true);
            }
            mWebvMain = (ProgressWebView) mRootView.findViewById(R.id.webv_main);
            mRelatWebError = (RelativeLayout) mRootView.findViewById(R.id.relat_web_error);
            mTxtvWebReason = (TextView) mRootView.findViewById(R.id.txtv_web_reason);
            mLinearWebAgain = (LinearLayout) mRootView.findViewById(R.id.linear_web_again);
            mLinearWebChange = (LinearLayout) mRootView.findViewById(R.id.linear_web_change);
        }
        // A reused root view may still be attached to its old container. Returning it while it
        // still has a parent would throw an IllegalStateException when the new container adds it.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent){
            parent.removeView(mRootView);
        }

        SharedPreferenceHelp shareHelp = new SharedPreferenceHelp(mContext);
        mSaveUrl = shareHelp.getSharedPreference().getString("SaveUrl","");
        // Runs on every view creation, including reuse, so listeners are set again and a URL is
        // loaded again each time.
        initEvent();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before destroy. The field is then set to null,
        // and that is the signal onCreateView uses to inflate a fresh layout.
        if (mWebvMain != null){
            ((ViewGroup) mWebvMain.getParent()).removeView(mWebvMain);
            mWebvMain.clearCache(true);
            mWebvMain.destroy();
            mWebvMain = null;
        }
        super.onDestroyView();
    }

    //初始化事件
    private void initEvent(){
        mToolbar.setTitle("主页");
        mLinearWebAgain.setOnClickListener(this);
        mLinearWebChange.setOnClickListener(this);

        // Geolocation permissions are stored in the app-private "database" directory, and the
        // application cache gets a 5 MB cap (5 * 1024 * 1024 bytes).
        mWebvMain.getSettings().setDatabaseEnabled(true);
        String dir = mContext.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
        mWebvMain.getSettings().setGeolocationEnabled(true);
        mWebvMain.getSettings().setGeolocationDatabasePath(dir);
        mWebvMain.getSettings().setAppCacheEnabled(true);
        mWebvMain.getSettings().setAppCachePath(CommonUtil.getCacheDir(mContext));
        mWebvMain.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);// 5MB
        mWebvMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebvMain.getSettings().setJavaScriptEnabled(true);
        mWebvMain.getSettings().setSupportZoom(true);
        mWebvMain.getSettings().setBuiltInZoomControls(true);
        mWebvMain.getSettings().setUseWideViewPort(true);
        mWebvMain.getSettings().setLoadWithOverviewMode(true);
        mWebvMain.getSettings().setAppCacheEnabled(true);
        mWebvMain.getSettings().setDomStorageEnabled(true);
        mWebvMain.getSettings().setDefaultTextEncodingName("UTF-8");
        // Replaces the WebView's default user agent with a fixed string for every request.
        mWebvMain.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3; zh-CN; MI-ONEPlus) AppleWebKit/534.13 (KHTML, like Gecko) UCBrowser/8.6.0.199 U3/0.8.0 Mobile Safari/534.13");
        // Before KitKat, images start off and are switched on by onPageFinished after the first
        // load completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            mWebvMain.getSettings().setLoadsImagesAutomatically(true);
        }else{
            mWebvMain.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebvMain.requestFocus();
        // Exposes the three bridge objects to page scripts as global objects under these names.
        mWebvMain.addJavascriptInterface(new shareObj(), "shareObj");
        mWebvMain.addJavascriptInterface(new basicObj(), "basicObj");
        mWebvMain.addJavascriptInterface(new cameraObj(), "cameraObj");

        mWebvMain.setWebViewClient(new MyWebViewClient());
        mWebvMain.setDownloadListener(new WebViewDownloadListener(getActivity()));
        mWebvMain.setOnTouchListener(this);
        // Posts the page-finished half of the title join to the handler.
        mWebvMain.setOnLoadFinishListener(new ProgressWebView.OnLoadFinishListener() {
            @Override
            public void onLoadFinish() {
                mHandler.sendEmptyMessage(INT_WEB_FINISH);
            }
        });

        // A logged-in user outside back mode gets a computed start URL. Otherwise only a non-empty
        // saved URL is loaded.
        if(UserConfig.getInstance().getUserInfo() != null && !mDoBack){
        	String trueUrl = "";
        		if(UserConfig.getInstance().getHomePage() != null && !"".equals(UserConfig.getInstance().getHomePage())){
        			trueUrl = UserConfig.getInstance().getHomePage();
        			// For the listed hosts the user's wecha_id is appended as an extra query
        			// parameter. This assumes the home page already contains a query string.
        			if (trueUrl.contains("app.site.example") || trueUrl.contains("203.0.113.18") || trueUrl.contains("app1.site.example")){
        				trueUrl = trueUrl + "&wecha_id=" + UserConfig.getInstance().getUserInfo().getWechaId();
        			}
        			Log.e("WebFragment首次启动加载首页", trueUrl);
        		}else{
	        		// With no stored home page, the first local scene is used. A scene with a
	        		// prefix becomes an index URL built from prefix and token, and a scene without
	        		// a prefix is loaded with its token used as the URL. getSceneTitle stores
	        		// other-site scenes with the full URL as their token.
	        		LocalSceneDao sceneDao = new LocalSceneDao(mContext);
		            ArrayList<LocalSceneModel> sceneList = sceneDao.queryAllLocalScene();
		            if (null != sceneList){
		                if (sceneList.size() > 0){
		                	if (null != sceneList.get(0).getPrefix() && !"".equals(sceneList.get(0).getPrefix())){
		                		trueUrl = "http://"+sceneList.get(0).getPrefix()+"/index.php?g=Wap&m=Index&a=index&token="+sceneList.get(0).getToken();
		                	}else{
		                		trueUrl = sceneList.get(mIndex).getToken();
		                	}
		                }
		            }
		            Log.e("WebFragment首次启动加载首页", trueUrl);
        		}

            // A stored saved URL wins over the computed one. If there are no scenes and no home
            // page, trueUrl stays an empty string.
            if (null != mSaveUrl && !"".equals(mSaveUrl)){
                mWebvMain.loadUrl(mSaveUrl);
            }else{
            	mWebvMain.loadUrl(trueUrl);
            }
        }else{
            if (mSaveUrl != null && !"".equals(mSaveUrl)){
                mWebvMain.loadUrl(mSaveUrl);
            }
        }

    }

    public void insertUrl(String ip) {
        if (mWebvMain == null){
            initEvent();
        }else{
            // Builds the index URL for the given host with the fixed token "article".
            String webUrl = "http://"+ip+"/index.php?g=Wap&m=Index&a=index&token=article";
            mWebvMain.loadUrl(webUrl);
        }
    }

    public void loadUrl(String webUrl){
        if (mWebvMain == null){
            initEvent();
        }else{
            mWebvMain.loadUrl(webUrl);
        }
    }

    /**
     * Loads an external URL. If the error panel is showing, the flags are set as for a retry, so a
     * successful finish hides the panel again.
     */
    public void jumpToUrl(String webUrl) {
        if (mWebvMain == null){
            mWebvMain = (ProgressWebView) mRootView.findViewById(R.id.webv_main);
            initEvent();
        }else{
            if (null != webUrl && !"".endsWith(webUrl)){
                if (mRelatWebError.getVisibility() == View.VISIBLE){
                    mIsErrorClick = true;
                    mIsWebError = false;
                }
                String trueUrl = webUrl;
                // Adds wecha_id for the same host list that initEvent uses, and reads the user
                // info without a null check.
                if (webUrl.contains("app.site.example") || webUrl.contains("203.0.113.18") || webUrl.contains("app1.site.example")){
                    trueUrl = trueUrl + "&wecha_id=" + UserConfig.getInstance().getUserInfo().getWechaId();
                }
                mWebvMain.loadUrl(trueUrl);
            }
        }
    }
    public String getCurrentURL(){
    	
    	// Returns an empty string once the WebView has been destroyed.
    	return mWebvMain!=null ?  mWebvMain.getUrl() : "";
    	
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.linear_action_back:
                // Steps back through the WebView history only when there is an earlier entry, so
                // nothing happens on the first page.
                if (mWebvMain.canGoBack()){
                    mWebvMain.goBack();
                }
                break;
            case R.id.txtv_action_title:
                // Reloads the stored home page with wecha_id appended, with no check for an empty
                // home page or a missing user.
                String trueUrl = UserConfig.getInstance().getHomePage() + "&wecha_id=" + UserConfig.getInstance().getUserInfo().getWechaId();
                mWebvMain.loadUrl(trueUrl);
                break;
            case R.id.linear_web_again:
                // The retry button sets the flags and reloads. If the reload then finishes without
                // a new error, onPageFinished restores the WebView.
                mIsErrorClick = true;
                mIsWebError = false;
                if (mWebvMain != null){
                    mWebvMain.reload();
                }
                break;
            case R.id.linear_web_change:
                mIsErrorClick = true;
                mIsWebError = false;
                ((MainActivity)mContext).popDrawer();
                break;
        }
    }

    //实现自定义的WebViewClient
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("点击跳转的网址",url);
            return CommonUtil.callWebPhone(mContext, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Unsupported-scheme errors are ignored, so links with custom schemes do not replace
            // the page with the error panel.
            if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME){
                mIsWebError = true;
                mWebvMain.setVisibility(View.GONE);
                mRelatWebError.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView abort any load whose certificate fails validation.
            handler.cancel(); // 拒绝无效证书
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Starts the title lookup for every page start, redirects included.
            super.onPageStarted(view, url, favicon);
            getSceneTitle(url);
            Log.d("正在打开的网址",url);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The error panel is hidden only after a user-initiated retry that produced no new
            // error. An error on that retry leaves the panel in place.
            if (mRelatWebError.getVisibility() == View.VISIBLE && mIsErrorClick && !mIsWebError){
                mIsErrorClick = false;
                mWebvMain.setVisibility(View.VISIBLE);
                mRelatWebError.setVisibility(View.GONE);
            }
            // Sends a synthetic ACTION_DOWN at (0,0) with zero timestamps after every load. It
            // also passes through onTouch into the gesture detector.
            mWebvMain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // Turns on image loading once, for the pre-KitKat case set up in initEvent.
            if (!mWebvMain.getSettings().getLoadsImagesAutomatically())
                mWebvMain.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    /**
     * Hands every download to whichever activity can view the URL. If none can, startActivity
     * throws ActivityNotFoundException.
     */
    public static class WebViewDownloadListener implements DownloadListener {

        private Context context;

        public WebViewDownloadListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that constructed the fragment. Message
     * 1010 sets the toolbar title, and the other two codes are the halves of the title join.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1010){
                String title = (String) msg.obj;
                // An empty or null title falls back to the default "主页".
                if (null != title && !"".equals(title)){
                    mToolbar.setTitle(title);
                }else{
                    mToolbar.setTitle("主页");
                }
            }else if(msg.what == INT_WEB_FINISH){
                if (mTitleFinish){
                    Message titlemsg = new Message();
                    if (null != mSceneModel){
                        titlemsg.what = 1010;
                        titlemsg.obj = mSceneModel.getTitle();
                        mHandler.sendMessage(titlemsg);
                    }else{
                        titlemsg.what = 1010;
                        titlemsg.obj = "";
                        mHandler.sendMessage(titlemsg);
                    }
                    mTitleFinish = false;
                }else{
                    mWebFinish = true;
                }
            }else if(msg.what == INT_TITLE_FINISH){
                if(mWebFinish){
                    Message titlemsg = new Message();
                    if (null != mSceneModel){
                        titlemsg.what = 1010;
                        titlemsg.obj = mSceneModel.getTitle();
                        mHandler.sendMessage(titlemsg);
                    }else{
                        titlemsg.what = 1010;
                        titlemsg.obj = "";
                        mHandler.sendMessage(titlemsg);
                    }
                    mWebFinish = false;
                }else{
                    mTitleFinish = true;
                }
            }
        }
    };
    /**
     * js 交互
     */
    public class shareObj {
        @JavascriptInterface
        public void share(final String name){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("分享",name);
                    // Passes the page-supplied string as both of the last two share arguments.
                    ShareHelper.share(getActivity(),"云岛",name,name);
                }
            });
        }
    }
    public class basicObj {
        @JavascriptInterface
        public void showMessage(final String str) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(str);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), MeDetailActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
            });
        }
    }
    public class cameraObj {
        @JavascriptInterface
        public void camera() {
            MediaPickHelper.pickImg(getActivity());
        }
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {

    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {

    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_Y_DISTANCE){
            return false;
        }
        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
            ((MainActivity)mContext).changePage(1);
        }else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY){
            ((MainActivity)mContext).changePage(0);
        }
        return false;
    }

    /**
     * 插入新场景
     */
    private void insertScene(LocalSceneModel sceneModel){
        if (null != sceneModel){
            LocalSceneDao sceneDao = new LocalSceneDao(mContext);
            if (sceneDao.insertNewScene(sceneModel)){
                Log.d("WebFragment.insertScene","添加场景成功");
                Toast.makeText(mContext,"添加场景操作成功",Toast.LENGTH_SHORT).show();
            }else{
                Log.d("WebFragment.insertScene","添加场景失败");
            }
        }
    }
    /**
     * 插入历史记录
     */
    private void insertHistory(String strTitle,String strToken,String strUrl){
        // Skips recording when the token is an empty string. The timestamp comes from DateUtil at
        // the moment of insertion.
        if(!"".equals(strToken)){
            HistoryPageModel historyModel = new HistoryPageModel();
            historyModel.setHistoryName(strTitle);
            historyModel.setHistoryToken(strToken);
            historyModel.setHistoryUrl(strUrl);
            String dateTime = DateUtil.getIntance().getCurrentTime();
            historyModel.setHistoryTime(dateTime);
            HistoryDao historyDao = new HistoryDao(mContext);
            historyDao.insertNewHistory(historyModel);
        }
    }
    /**
     * getWebTitle
     */
    private void getSceneTitle(final String strUrl){
        // Other-site URLs use the whole URL as the token with an empty prefix. Other URLs have
        // token and prefix extracted, and without a token the title is cleared at once and no join
        // message is sent.
        final boolean isForIndex = CommonUtil.isForIndex(strUrl);
        final boolean isAddFav = CommonUtil.isAddFav(strUrl);
        final boolean isOtherSite = CommonUtil.isOtherSite(strUrl);
        if (isOtherSite){
            strToken = strUrl;
            strPrefix = "";
        }else{
            strToken = CommonUtil.getToken(strUrl);
            strPrefix = CommonUtil.getPrefix(strUrl);
            if (null == strToken || "".equals(strToken)){
                mSceneModel = null;
                Message msg = new Message();
                msg.what = 1010;
                msg.obj = "";
                mHandler.sendMessage(msg);
                return;
            }
        }
        // Short URLs skip the lookup completely, so no title message is sent for them.
        if (! CommonUtil.isShortUrl(strUrl)){
            String homePage = UserConfig.getInstance().getHomePage();
            // The first qualifying URL becomes the home page when none is stored, including when
            // the stored value is the literal string "null".
            if("".equals(homePage) || "null".equals(homePage) || null == homePage){
                UserConfig.getInstance().setHomePage(mContext,strUrl);
            }
            boolean hasInsert ;
            LocalSceneDao sceneDao = new LocalSceneDao(mContext);
            LocalSceneModel sceneModel = sceneDao.findSceneByToken(strToken);
            // The FirstLogin preference is cleared whenever at least one local scene exists.
            ArrayList<LocalSceneModel> sceneList = sceneDao.queryAllLocalScene();
            if (null != sceneList){
                if (sceneList.size() > 0){
                    SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
                    SharedPreferences sharePreferences = spHelp.getSharedPreference();
                    if (sharePreferences.getBoolean("FirstLogin",true)){
                        SharedPreferences.Editor editor = spHelp.getEditor();
                        editor.putBoolean("FirstLogin", false);
                        editor.commit();
                    }
                }
            }
            // A token already in the database reuses the stored title without any network request.
            if (null == sceneModel){
                hasInsert = false;
            }else{
                hasInsert = true;
            }
            if (! hasInsert){
                // The response is parsed into a new model, and only status 0 continues. A scene is
                // saved only for index, add-favourite or other-site pages that have a non-empty
                // title. Any other status sends nothing.
                Response.Listener<String> queryTitleListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ConnectResponseParser connectParser = new ConnectResponseParser();
                        mSceneModel = new LocalSceneModel();
                        int status = connectParser.parserGetWebTitle(response,mSceneModel);
                        if (status == 0){
                            mSceneModel.setToken(strToken);
                            mSceneModel.setPrefix(strPrefix);
                            mSceneModel.setHasUpload(0);
                            if ((isForIndex || isAddFav) && mSceneModel.getTitle() != null && !"".equals(mSceneModel.getTitle())){
                                insertScene(mSceneModel);
                            }
                            if (isOtherSite && mSceneModel.getTitle() != null && !"".equals(mSceneModel.getTitle())){
                                insertScene(mSceneModel);
                            }
                            //点击进入场景就不再是首次登录了
                            SharedPreferenceHelp spHelp = new SharedPreferenceHelp(mContext);
                            SharedPreferences sharePreferences = spHelp.getSharedPreference();
                            if (sharePreferences.getBoolean("FirstLogin",true)){
                                SharedPreferences.Editor editor = spHelp.getEditor();
                                editor.putBoolean("FirstLogin", false);
                                editor.commit();
                            }
                            insertHistory(mSceneModel.getTitle(),strToken,strUrl);
                            mHandler.sendEmptyMessage(INT_TITLE_FINISH);
                        }
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error the model is cleared and the join still completes, so
                        // the toolbar falls back to the default title.
                        Log.e("添加场景请求错误",error.getMessage(),error);
                        mSceneModel = null;
                        mHandler.sendEmptyMessage(INT_TITLE_FINISH);
                    }
                };
                ConnectHelper.getInstance().getWebToken(strToken,strPrefix,queryTitleListener,errorListener);
            }else{
                // Only the title is copied into a fresh model, because that is all the handler
                // reads.
                mSceneModel = new LocalSceneModel();
                mSceneModel.setTitle( sceneModel.getTitle());
                if (isOtherSite){
                    // For other-site pages the URL is recorded as the token, which matches what
                    // strToken already holds.
                    insertHistory(sceneModel.getTitle(),strUrl,strUrl);
                }else{
                    insertHistory(sceneModel.getTitle(),strToken,strUrl);
                }
                mHandler.sendEmptyMessage(INT_TITLE_FINISH);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gets a path only for a successful image pick. The upload then passes the first returned
        // URL to the page's addImg function through a javascript: URL.
        String strUrl = MediaPickHelper.getImgUrl(mContext,requestCode,resultCode,data);
        if (strUrl != null){
            FileUploadUtils fileUtils = new FileUploadUtils();
            fileUtils.uploadFile(strUrl, new FileUploadUtils.UploadCallback() {
                @Override
                public void uploadSuccess(List<String> result) {
                    String imgUrl = result.get(0);
                    String strUrl = "javascript:addImg('" + imgUrl + "');";
                    //调用页面js中的addImg(imgUrl)方法
                    mWebvMain.loadUrl(strUrl);
                }

                @Override
                public void uploadError() {

                }
            });
        }
        // Every result is also forwarded to UMShareAPI, so share callbacks still arrive when no
        // image was picked.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
