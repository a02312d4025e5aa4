/*
 * Shows the user's "my follows" web page in a WebView, or a works list or social activity list
 * instead when the launching Intent carries that URL, and has two native entries that open
 * FollowWorksActivity and FollowAuthorActivity. onCreate reads the Intent extras, then initView
 * binds the views and initEvent configures the WebView, picks the URL, records its host and starts
 * loading. MyWebViewClient handles every navigation: non-http links go to the system, and links to
 * the app's own hosts get the user's wecha_id added. The error panel is swapped in and out through
 * mIsWebError and mIsErrorClick, which are shared by onReceivedError, the retry click and
 * onPageFinished.
 */
package com.example.iland.function.me;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.UserConfig;
import com.example.iland.util.ShareHelper;
import com.example.iland.widget.ProgressWebView;
import com.umeng.socialize.utils.Log;

/**
 * 
 * @Descrip:我的关注页面
 * @ClassName: FollowActivity 
 */
public class FollowActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Ends in "wecha_id=" so that appending the user's id completes the query; the host comes from
	 * the "iland.host.app" system property when it is set, and isOwnHost also compares links
	 * against it.
	 */
	private static final String FOLLOW_URL = System.getProperty("iland.host.app", "http://wei1.app-server.example") + "/index.php?g=Wap&m=Index&a=show_mark&token=article&wecha_id=";

	private Context mContext;
	private LinearLayout mLinearBack;//返回
	private TextView mTxtvTitle;//标题
	private LinearLayout mLinearOperation;//操作Layout
	private RelativeLayout mRelatWebError;//访问网页异常
	private LinearLayout mLinearWebAgain;//网页 重试
	private TextView mTxtvWebReason;//网页 异常原因
	private LinearLayout mLinearWebChange;//网页 切换网络
	private ProgressWebView mWebvFollowMain;//webview
	
	private RelativeLayout mFollowWorks;//我关注的作品
	private RelativeLayout mFollowAuthor;//我关注的作者
	
	private Intent mIntent;
	
	//Intent传入的作品列表url
	private String mFromWorkListUrl;
	//Intent传入的社会活动列表url
	private String mFromActionListUrl;
	
	/**
	 * Set by the retry click and cleared only in onPageFinished once the error panel is hidden, so
	 * a page that finishes without a prior retry never touches the panel.
	 */
	private boolean mIsErrorClick = false;//是否点击了重试
	/**
	 * Set by onReceivedError and cleared by retry; if the retried load fails again it stays true,
	 * and onPageFinished then leaves the error panel showing.
	 */
	private boolean mIsWebError = false;//网页是否加载有错误
	
	/**
	 * Host of the URL that was actually loaded first, which may be an Intent URL, so links back to
	 * that host are also treated as the app's own.
	 */
	private String mStartHost;//首个加载页面的主机
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_follow);
		mContext = this;
		
		// Either extra may be null; when both are present, the works list wins in initEvent.
		mFromWorkListUrl = getIntent().getStringExtra("FromWorkListUrl");
		mFromActionListUrl = getIntent().getStringExtra("FromActionListUrl");
		
		// initView must run first because initEvent uses every view it binds.
		initView();
		initEvent();
	}

	private void initView(){
		mLinearBack = (LinearLayout)findViewById(R.id.linear_action_back);
		mTxtvTitle = (TextView)findViewById(R.id.txtv_action_title);
		mLinearOperation = (LinearLayout)findViewById(R.id.linear_action_operation);
		mWebvFollowMain = (ProgressWebView)findViewById(R.id.webv_follow_main);
		mFollowWorks = (RelativeLayout)findViewById(R.id.act_follow_works_container);
		mFollowAuthor = (RelativeLayout)findViewById(R.id.act_follow_author_container);
		mRelatWebError = (RelativeLayout)findViewById(R.id.relat_web_error);
		mTxtvWebReason = (TextView)findViewById(R.id.txtv_web_reason);
		mLinearWebAgain = (LinearLayout)findViewById(R.id.linear_web_again);
		mLinearWebChange = (LinearLayout)findViewById(R.id.linear_web_change);
	}
	
	private void initEvent(){
		mTxtvTitle.setText("我的关注");
		
		mLinearOperation.setVisibility(View.INVISIBLE);
		
		mLinearBack.setOnClickListener(this);
		
		mFollowWorks.setOnClickListener(this);
		mFollowAuthor.setOnClickListener(this);
		
		//隐藏更换网络按钮
		mLinearWebChange.setVisibility(View.GONE);
		
		mLinearWebAgain.setOnClickListener(this);
		
		//加载网页
		mWebvFollowMain.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebvFollowMain.getSettings().setJavaScriptEnabled(true);
		mWebvFollowMain.getSettings().setSupportZoom(true);
		mWebvFollowMain.getSettings().setBuiltInZoomControls(false);
		mWebvFollowMain.getSettings().setUseWideViewPort(true);  //设置此属性，可任意比例缩放。大视图模式
		mWebvFollowMain.getSettings().setLoadWithOverviewMode(true);  
		mWebvFollowMain.getSettings().setAppCacheEnabled(true);
		mWebvFollowMain.getSettings().setDomStorageEnabled(true);
		mWebvFollowMain.requestFocus();
		// Page scripts reach the Java methods by these names, for example shareObj.share(...) and
		// basicObj.showMessage(...).
		mWebvFollowMain.addJavascriptInterface(new shareObj(), "shareObj");
		mWebvFollowMain.addJavascriptInterface(new basicObj(), "basicObj");
		mWebvFollowMain.setWebViewClient(new MyWebViewClient());
		// The default is the follow URL plus the user's wecha_id. A works list extra replaces it,
		// otherwise an activity list extra does, and the title follows the choice; with both
		// extras set, the works URL is loaded under "我的作品".
		String trueUrl = FOLLOW_URL
				+UserConfig.getInstance().getUserInfo().getWechaId();
		if(mFromWorkListUrl != null){
			trueUrl = mFromWorkListUrl;
			mTxtvTitle.setText("我的作品");
		}else if(mFromActionListUrl != null){
			trueUrl = mFromActionListUrl;
			mTxtvTitle.setText("我的社会活动");
		}
		// Recorded before loading so that shouldOverrideUrlLoading can recognise later links to
		// the same host.
		mStartHost = Uri.parse(trueUrl).getHost();
		mWebvFollowMain.loadUrl(trueUrl);
		Log.e("我的关注--网址", trueUrl);
	}
	
	/**
	 * True when the URL's host matches, ignoring case, either the FOLLOW_URL host or mStartHost; a
	 * URL without a host, such as an opaque or relative one, returns false.
	 */
	private boolean isOwnHost(String url){
		String host = Uri.parse(url).getHost();
		if(host == null){
			return false;
		}
		return host.equalsIgnoreCase(Uri.parse(FOLLOW_URL).getHost()) || host.equalsIgnoreCase(mStartHost);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_follow_works_container:
			goFollow(R.id.act_follow_works_container);
			break;
		case R.id.act_follow_author_container:
			goFollow(R.id.act_follow_author_container);
			break;
		case R.id.linear_action_back:
			// Steps back through WebView history first and finishes only when there is nothing to
			// go back to, the same as the hardware back key.
			if(mWebvFollowMain.canGoBack()){
				mWebvFollowMain.goBack();
			}else{
				finish();
			}
			break;
		case R.id.linear_web_again:
			// The flags are set before reload so that onPageFinished can hide the panel, unless
			// onReceivedError fires again during this load.
			mIsErrorClick = true;
			mIsWebError = false;
			if(mWebvFollowMain != null){
				mWebvFollowMain.reload();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * tag is the clicked view's id; any other id starts nothing, and mIntent is replaced on every
	 * call.
	 */
	private void goFollow(int tag){
		mIntent = new Intent();
		switch (tag) {
		case R.id.act_follow_works_container:
			mIntent.setClass(this, FollowWorksActivity.class);
			startActivity(mIntent);
			break;
		case R.id.act_follow_author_container:
			mIntent.setClass(this, FollowAuthorActivity.class);
			startActivity(mIntent);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same history-first handling as the title bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebvFollowMain.canGoBack()) {
				mWebvFollowMain.goBack();
			} else {
				finish();
			}
		}
		return false;
	}
	
	//js 调用本地方法  分享接口
	public class shareObj{
		@JavascriptInterface
		public void share(final String name) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("分享", name);
					ShareHelper.share(mContext, "云岛", name, name);
				}
			});
		}
	}
	
	//js 调用本地方法 提示信息接口，确定后进入MeDetailActivity
	public class basicObj{
		/**
		 * Shows the page's text in a dialog on the UI thread; "确定" opens MeDetailActivity and "取消"
		 * only dismisses it.
		 */
		@JavascriptInterface
		public void showMessage(final String str){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(str);
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mContext, MeDetailActivity.class);
							mContext.startActivity(intent);
						}
					});
					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			});
		}
	}
	
	/**
     * 自己写的WebViewCLient，设置让使用系统的webview打开连接，而不使用系统默认的浏览器
     */
	private class MyWebViewClient extends WebViewClient{
		/**
		 * Always returns true, so the WebView never loads a link by itself. A URL that does not
		 * start with "http" (https also matches), such as tel:, is handed to an ACTION_VIEW
		 * Intent, and a missing handler is only logged. An own-host link without wecha_id gets it
		 * appended: "…?a=x" becomes "…?a=x&wecha_id=<id>". Every other link is loaded unchanged.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String trueUrl = url;
			//电话、邮件等非网页链接交给系统打开
			if(!url.startsWith("http")){
				try{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}catch(ActivityNotFoundException e){
					Log.e("无法打开链接", url);
				}
				return true;
			}
			if(isOwnHost(url) && Uri.parse(url).getQueryParameter("wecha_id") == null){
				trueUrl = Uri.parse(url).buildUpon().appendQueryParameter("wecha_id", UserConfig.getInstance().getUserInfo().getWechaId()).build().toString();
			}
			view.loadUrl(trueUrl);
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The WebView stays hidden until a retry is followed by a load that finishes with no
			// new error.
			mIsWebError = true;
			mWebvFollowMain.setVisibility(View.GONE);
			mRelatWebError.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling aborts the load on any certificate error.
			handler.cancel();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The page is shown again only when the panel is visible, retry was pressed, and no
			// error arrived after that retry.
			if(mRelatWebError.getVisibility() == View.VISIBLE && mIsErrorClick && !mIsWebError){//网页未加载好之前错误信息页面是显示的
				mIsErrorClick = false;
				mWebvFollowMain.setVisibility(View.VISIBLE);
				mRelatWebError.setVisibility(View.GONE);
			}
		}
	}
}
