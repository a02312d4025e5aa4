/*
 * Shows a web map of access points around the device's current position. onCreate reads the
 * caller's FromType, sets up the toolbar and the web view with three JavaScript bridges, then
 * registers a location listener. The first non-null fix builds the map URL from longitude and
 * latitude, loads it and stops locating. Load errors swap the web view for an error panel, and the
 * retry button sets two flags that onPageFinished checks before swapping back. Of the page's
 * bridge calls, jumpUrl ends the screen, either restarting the main screen with the URL or
 * returning it as this activity's result, depending on FromType.
 */
package com.example.iland.function.radar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.data.ConnectRequestMaker;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.me.MeDetailActivity;
import com.example.iland.util.BaiduMapUtil;
import com.example.iland.util.ShareHelper;
import com.example.iland.widget.ProgressWebView;
import com.umeng.socialize.utils.Log;

/**
 * 云岛接入点地图界面
 * 
 */
public class RadarMapActivity extends BaseActivity implements View.OnClickListener {
	// 顶部标题栏模块
	private ToolbarModule mToolbar;
	private RelativeLayout mRelatWebError;
	private LinearLayout mLinearWebAgain;
	private LinearLayout mLinearWebChange;
	private TextView mTxtvWebReason;
	// 标记网页出错重新加载
	private boolean mIsErrorClick = false;
	private boolean mIsWebError = false;
	private ProgressWebView mWeb;

	private double mLatidude;
	private double mLongitude;
	private int mFromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radar_map);
		// The value is -1 when the extra is absent, and only 1 selects the restart branch in
		// jumpUrl; any other value returns the URL to the caller as a result.
		mFromType = getIntent().getIntExtra("FromType", -1);// 来的地方
		initToolbar();
		initWebView();
		initLocat();
	}

	/**
	 * 初始化顶部标题栏模块
	 */
	private void initToolbar() {
		mToolbar = new ToolbarModule(this);
		mToolbar.setTitle("云岛接入点地图");
		mToolbar.hideOperation();
	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		mRelatWebError = (RelativeLayout) findViewById(R.id.relat_web_error);
		mTxtvWebReason = (TextView) findViewById(R.id.txtv_web_reason);
		mLinearWebAgain = (LinearLayout) findViewById(R.id.linear_web_again);
		mLinearWebChange = (LinearLayout) findViewById(R.id.linear_web_change);
		// On this screen the error panel offers only the retry action, so the alternative option
		// is hidden.
		mLinearWebChange.setVisibility(View.GONE);
		mLinearWebAgain.setOnClickListener(this);

		mWeb = (ProgressWebView) findViewById(R.id.webv_radar_map);
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setSupportZoom(true);
		// 不显示内置缩放工具
		mWeb.getSettings().setBuiltInZoomControls(false);
		mWeb.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		mWeb.getSettings().setLoadWithOverviewMode(true);
		mWeb.getSettings().setAppCacheEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		mWeb.requestFocus();
		// The second argument is the global name the page's script uses, for example
		// shareObj.share(text). Only methods marked @JavascriptInterface are reachable from
		// script.
		mWeb.addJavascriptInterface(new shareObj(), "shareObj");
		mWeb.addJavascriptInterface(new basicObj(), "basicObj");
		mWeb.addJavascriptInterface(new jumpObj(), "jumpObj");
		// Routes load errors, certificate errors and page-finished events to the inner client
		// below, which drives the error panel.
		mWeb.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * 初始化百度api地址获取经纬度
	 */
	private void initLocat() {
		// The listener is registered before locating starts so that the first fix reaches it.
		// Nothing is loaded into the web view until a fix arrives.
		BaiduMapUtil.getInstance().registerLocation(this, mBDLocationListener);
		BaiduMapUtil.getInstance().startLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The singleton would otherwise keep this screen's listener, and without a fix it would
		// keep locating and load into the destroyed web view.
		BaiduMapUtil.getInstance().unRegisterLocation(mBDLocationListener);
	}

	/**
	 * This is a field initializer, so the listener exists before onCreate registers it. The same
	 * instance is later passed to unRegisterLocation.
	 */
	private BDLocationListener mBDLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mLongitude = location.getLongitude();
				mLatidude = location.getLatitude();
				// For a fix at longitude 116.4 and latitude 39.9, the text "&lng=116.4&lat=39.9"
				// is appended to the base map URL. The pairs start with "&" so they join the base
				// URL's parameters.
				mWeb.loadUrl(ConnectRequestMaker.getInstance().getRadarMap()
						+ "&lng=" + mLongitude + "&lat=" + mLatidude);
				// Stopping after the first usable fix keeps later updates from reloading the page.
				// A null location leaves locating running, so a later fix can still load the map.
				BaiduMapUtil.getInstance().stopLocation();
			}
		}
	};

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The flag stays true until the next retry. While it is true, onPageFinished leaves
			// the error panel showing even though the failed load also finishes.
			mIsWebError = true;
			mWeb.setVisibility(View.GONE);
			mRelatWebError.setVisibility(View.VISIBLE);
		}

		// 证书校验失败时不继续加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The panel is hidden only when all three hold: it is showing, retry was pressed, and
			// no error has arrived since. If the reload fails again, mIsWebError is set back to
			// true and the panel stays.
			if (mRelatWebError.getVisibility() == View.VISIBLE && mIsErrorClick
					&& !mIsWebError) {
				mIsErrorClick = false;
				mWeb.setVisibility(View.VISIBLE);
				mRelatWebError.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_web_again:
			// Both flags are reset before reloading so that onPageFinished can tell a clean reload
			// from one that failed again.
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
		// The back key closes the screen outright rather than stepping back through the page's
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();// 可以直接用finish()方法
		}

		return false;
	}

	/**
	 * javascript调用类，分享功能
	 * 
	 */
	public class shareObj {

		@JavascriptInterface
		public void share(final String name) {
			// Bridge methods are called on a web view background thread, so the share dialog is
			// posted to the main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.e("分享", name);
					// The string from the page is passed in both of the last two argument
					// positions, after the fixed text "云岛".
					ShareHelper.share(RadarMapActivity.this, "云岛", name, name);
				}
			});
		}

	}

	/**
	 * javascript调用类1，基础功能
	 * 
	 */
	public class basicObj {

		@JavascriptInterface
		public void showMessage(final String message) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Confirming opens MeDetailActivity, while cancelling only closes the dialog.
					// The message text comes from the page unchanged.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RadarMapActivity.this);
					builder.setMessage(message);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(RadarMapActivity.this,
									MeDetailActivity.class);
							startActivity(intent);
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

	/**
	 * javascript调用类2
	 * 
	 */
	public class jumpObj {

		@JavascriptInterface
		public void jumpUrl(final String url) {
			Intent intent = new Intent();
			intent.putExtra("WebUrl", url);// 添入新数据
			// With FromType 1, the URL goes to a fresh MainActivity under both "WebUrl" and
			// "radarUrl". Otherwise it goes back as RESULT_OK with "WebUrl" for the caller's
			// onActivityResult.
			if (mFromType == 1) {
				intent.setClass(RadarMapActivity.this, MainActivity.class);
				// CLEAR_TASK together with NEW_TASK removes every activity in the current task,
				// including this one, so MainActivity becomes the root of the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("radarUrl", url);
				RadarMapActivity.this.startActivity(intent);
			} else {

				setResult(RESULT_OK, intent);
			}
			// Both branches finish the screen. In the result branch, finishing is what delivers
			// the result set above to the caller.
			finish();// 跳转后finish
		}

	}

}
