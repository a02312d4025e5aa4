/*
 * Shows a web page inside a ProgressWebView, taking the address from the launching Intent's
 * "intent_web_url" extra. The page gets JavaScript, DOM storage and two bridge objects: one lets
 * it start a share, the other a confirm dialog that can open the profile detail screen.
 * MyWebViewClient swaps the web view for an error panel when a load fails, and hides the panel
 * again once a load started by the retry button finishes. The two flags keep that state between
 * the client callbacks and onClick, and the back key walks the page history before closing the
 * screen.
 */
package com.example.iland.function.author;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.function.me.MeDetailActivity;
import com.example.iland.util.ShareHelper;
import com.example.iland.widget.ProgressWebView;

public class RootActivity extends BaseActivity implements View.OnClickListener{
	private ToolbarModule mToolbar;
	
	private ProgressWebView mWeb;
	private String strUrl;
	
	private RelativeLayout mRelatWebError;
    private TextView mTxtvWebReason;
    private LinearLayout mLinearWebAgain;
    private LinearLayout mLinearWebChange;
    /**
     * Set when the retry button is tapped and cleared only after a retried load finishes without
     * an error.
     */
    private boolean mIsErrorClick = false;
    /**
     * Set by onReceivedError and cleared when a retry starts, so onPageFinished can tell whether
     * the retried load failed.
     */
    private boolean mIsWebError = false ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_root);
		
		// 取得网址
		Intent it=this.getIntent();
		// Null when the extra is absent; the web view is then set up but never loaded.
		strUrl = it.getStringExtra("intent_web_url");
		
		initToolbar();
		
		initWebView();
	}
	
	// 初始化顶部
	private void initToolbar(){
		mToolbar = new ToolbarModule(this);
		mToolbar.setTitle("溯源");
		mToolbar.hideOperation();
	}

	/**
     * 初始化WebView
     */
    private void initWebView() {
        mRelatWebError = (RelativeLayout)findViewById(R.id.relat_web_error);
        mTxtvWebReason = (TextView)findViewById(R.id.txtv_web_reason);
        mLinearWebAgain = (LinearLayout)findViewById(R.id.linear_web_again);
        mLinearWebChange = (LinearLayout)findViewById(R.id.linear_web_change);
        // Only the retry button is offered on the error panel; the other button is hidden.
        mLinearWebChange.setVisibility(View.GONE);
        mLinearWebAgain.setOnClickListener(this);
        mWeb = (ProgressWebView)findViewById(R.id.act_root_web);
		// 设置WEB
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setSupportZoom(true);
        // Pinch zoom stays on through setSupportZoom, while the on-screen zoom buttons are turned
        // off.
        mWeb.getSettings().setBuiltInZoomControls(false);
        // Together with overview mode, the page is laid out at the width its viewport declares and
        // scaled down to fit the screen.
        mWeb.getSettings().setUseWideViewPort(true);
        mWeb.getSettings().setLoadWithOverviewMode(true);
        mWeb.getSettings().setAppCacheEnabled(true);
        mWeb.getSettings().setDomStorageEnabled(true);
        mWeb.getSettings().setDefaultTextEncodingName("UTF-8") ;
        mWeb.requestFocus();
        
        // 添加一个和JS的Map类
  		mWeb.addJavascriptInterface(new shareObj(), "shareObj");
  		mWeb.addJavascriptInterface(new basicObj(), "basicObj");
  		
  		mWeb.setWebViewClient(new MyWebViewClient() {});
  		if (strUrl != null) {
			mWeb.loadUrl(strUrl);
		}

    }
    
    @Override
	protected void onPause() {
    	mWeb.reload();
		super.onPause();
	}
    
    public class shareObj {
		@JavascriptInterface
		public void share(final String name) {
			// Bridge methods are called on a WebView background thread, so the share is posted to
			// the UI thread.
			runOnUiThread(new Runnable(){
			    public void run(){
                    Log.e("分享", name);
                    ShareHelper.share(RootActivity.this, "云岛", name, name);
			    }
			});
		}
		
    }
    
    public class basicObj {
		@JavascriptInterface
		public void showMessage(final String message) {
			runOnUiThread(new Runnable(){
			    public void run(){
			    	// The positive button opens MeDetailActivity; the negative listener is empty,
			    	// so that button only closes the dialog.
			    	AlertDialog.Builder builder = new AlertDialog.Builder(RootActivity.this);  
		            builder.setMessage(message);
		            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                    Intent intent = new Intent(RootActivity.this, MeDetailActivity.class); 
		                    RootActivity.this.startActivity(intent);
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
    
    // 自定义MyWebViewClient类，处理各种事件
  	private class MyWebViewClient extends WebViewClient {
  		// 接收HTTPS时回调
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every certificate error cancels the load, and no path here lets it proceed.
			handler.cancel(); // 证书有误时不加载
		}
		
		// 接收错误时回调，显示错误页
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	mIsWebError = true;
        	mWeb.setVisibility(View.GONE);
        	mRelatWebError.setVisibility(View.VISIBLE);
		}
  		
  		@Override
		public void onPageStarted(WebView view, String url,Bitmap favicon) {
			super.onPageStarted(view, url,favicon);
		}
  		
  		// 点击重试且加载成功后，隐藏错误页
  		@Override
  		public void onPageFinished(WebView view, String url) {
  			super.onPageFinished(view, url);
  			// Example: a load fails, so mIsWebError becomes true and the panel shows. The user
  			// taps retry, which sets mIsErrorClick true and mIsWebError false. If the reload fails
  			// again, onReceivedError sets mIsWebError back to true and the panel stays. Otherwise
  			// this branch restores the web view and clears mIsErrorClick.
  			if(mRelatWebError.getVisibility() == View.VISIBLE){
            	if(mIsErrorClick){
            		if(mIsWebError){
            			
            		}else{
            			mIsErrorClick = false;
            			mWeb.setVisibility(View.VISIBLE);
            	    	mRelatWebError.setVisibility(View.GONE);
            		}
                }
            }
  		}
  	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.linear_web_again:
            	// Both flags are reset before reload, so any error raised by the new load is the
            	// only one onPageFinished sees.
            	mIsErrorClick = true;
            	mIsWebError = false;
                if (mWeb != null) {
                	mWeb.reload();
                }
                break;
            default:
            	break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history first and closes the activity
        // only when no history is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// canGoBack is false on the first page, so back then closes the activity.
        	if(mWeb.canGoBack()){
        		mWeb.goBack();
        	}else{
        		this.finish() ;
        	}
        }
        return false;
    }
}
