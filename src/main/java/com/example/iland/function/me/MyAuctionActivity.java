/*
 * Hosts the "my auctions" page in a progress web view, loading the URL passed in the
 * "intent_web_url" extra. A failed load swaps the web view for an error panel whose retry row
 * reloads, and two flags let onPageFinished bring the web view back only after a retry that saw no
 * new error. Page script can reach two objects: one calls the share helper and one shows a confirm
 * dialog that can open MeDetailActivity. The back key steps back through web history before
 * closing the activity.
 */
package com.example.iland.function.me;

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
import com.example.iland.util.ShareHelper;
import com.example.iland.widget.ProgressWebView;

/** 我的竞拍页面 */
public class MyAuctionActivity extends BaseActivity implements View.OnClickListener{

	private ToolbarModule mToolbar;
	
	private ProgressWebView mWeb;
	private String strUrl;
	/**
	 * Set when the user taps retry and cleared once the web view is shown again, so onPageFinished
	 * restores it only after a retry.
	 */
	private boolean mIsErrorClick = false;
	/**
	 * Set by onReceivedError and cleared on retry; a reload that fails again sets it back and
	 * keeps the error panel up.
	 */
	private boolean mIsWebError = false;
	
	private RelativeLayout mRelatWebError;
	private TextView mTxtvWebReason;
	private LinearLayout mLinearWebAgain;
	private LinearLayout mLinearWebChange;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_my_auction);
		// A missing extra leaves this null, and initWebView then loads nothing.
		strUrl = getIntent().getStringExtra("intent_web_url");
		
		initToolbar();
		initWebView();
	}
	
	private void initToolbar(){
		mToolbar = new ToolbarModule(this);
		mToolbar.setTitle("我的竞拍");
		mToolbar.hideOperation();
	}

	private void initWebView() {
		// 错误页面
		mRelatWebError = (RelativeLayout) findViewById(R.id.relat_web_error);
		mTxtvWebReason = (TextView) findViewById(R.id.txtv_web_reason);
		mLinearWebAgain = (LinearLayout) findViewById(R.id.linear_web_again);
		mLinearWebChange = (LinearLayout) findViewById(R.id.linear_web_change);
		// Only the retry row is offered on this page's error panel.
		mLinearWebChange.setVisibility(View.GONE);
		
		mLinearWebAgain.setOnClickListener(this);

		// 加载网页
		mWeb = (ProgressWebView) findViewById(R.id.act_my_auction_web);
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWeb.getSettings().setJavaScriptEnabled(true); // 设置支持javascript脚本
		mWeb.getSettings().setSupportZoom(true); // 设置可以支持缩放
		mWeb.getSettings().setBuiltInZoomControls(false);
		mWeb.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小
		mWeb.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		mWeb.getSettings().setAppCacheEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true); 
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		mWeb.requestFocus();
		// Page script reaches the two helpers below as window.shareObj and window.basicObj.
		mWeb.addJavascriptInterface(new shareObj(), "shareObj");
		mWeb.addJavascriptInterface(new basicObj(), "basicObj");
		mWeb.setWebViewClient(new MyWebViewClient());
		if (strUrl != null) {
			mWeb.loadUrl(strUrl);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.linear_web_again:
			// For example: a load fails, so the error flag is set; retry clears it and marks the
			// click; if the reload finishes with no new error, onPageFinished swaps the panels
			// back.
			mIsErrorClick = true;
			mIsWebError = false;
			if (mWeb != null) {
				mWeb.reload();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the web history and only closes the activity once there is no
            // earlier page.
            if (mWeb.canGoBack()) {
            	mWeb.goBack();
            } else {
                finish();
            }
		}
		return false;
	}
	
	private class MyWebViewClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the web view rather than showing the failed page, so only the error panel is
			// visible until a successful retry.
			mIsWebError = true;
			mWeb.setVisibility(View.GONE);
			mRelatWebError.setVisibility(View.VISIBLE);
		}

		/**
		 * Any certificate error cancels the load instead of going ahead.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书无效时拒绝加载
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// All three checks are needed: the panel must be showing, the user must have tapped
			// retry, and no error may have come in since the tap.
			if (mRelatWebError.getVisibility() == View.VISIBLE && mIsErrorClick && !mIsWebError) {
				mIsErrorClick = false;
				mWeb.setVisibility(View.VISIBLE);
				mRelatWebError.setVisibility(View.GONE);
			}
		}


	}
	
	// 分享路径
	public class shareObj {
		@JavascriptInterface
		public void share(final String name) {
			// WebView 默认新开一个线程，运行到此处，需要切换到Android的主线程中
			MyAuctionActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e("分享", name);
					// The same page-supplied name is passed twice together with the fixed "示例"
					// text.
					ShareHelper.share(MyAuctionActivity.this,
							"示例", name, name);

				}
			});
		}
	}
	
	public class basicObj {

		@JavascriptInterface
		public void showMessage(final String message) {
			MyAuctionActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Confirming opens MeDetailActivity on top of this page, and cancelling only
					// closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(MyAuctionActivity.this);
					builder.setMessage(message);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											MyAuctionActivity.this, MeDetailActivity.class);
									MyAuctionActivity.this.startActivity(intent);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
				}

			});
		}
	}
	
}
