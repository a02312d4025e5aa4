/*
 * Shows a web page in a screen with a title bar; callers use start, which packs the URL and title
 * into extras that onCreate reads back.
 */
package com.example.iland.function.nfc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebViewClient;

import com.example.iland.R;
import com.example.iland.common.BaseActivity;
import com.example.iland.common.ToolbarModule;
import com.example.iland.widget.ProgressWebView;

/**
 * NFC防伪结果中的作品详情、作家详情页面：网页显示在webv_nfc_confirm中，标题显示在标题栏。
 */
public class NfcConfirmActivity extends BaseActivity {

	/**
	 * The keys are private, so these extras can be set only through start.
	 */
	private static final String INTENT_URL = "intent_nfc_confirm_url";
	private static final String INTENT_TITLE = "intent_nfc_confirm_title";

	private ToolbarModule mToolbar;
	private ProgressWebView mWeb;

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, NfcConfirmActivity.class);
		intent.putExtra(INTENT_URL, url);
		intent.putExtra(INTENT_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nfc_confirm);

		mToolbar = new ToolbarModule(this);
		mToolbar.setTitle(getIntent().getStringExtra(INTENT_TITLE));
		mToolbar.hideOperation();

		mWeb = (ProgressWebView) findViewById(R.id.webv_nfc_confirm);
		// JavaScript and DOM storage let pages that rely on scripts run. The wide viewport
		// together with overview mode fits the page's width to the screen.
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setDomStorageEnabled(true);
		mWeb.getSettings().setUseWideViewPort(true);
		mWeb.getSettings().setLoadWithOverviewMode(true);
		// 页面内的链接仍在本页面中打开
		mWeb.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra(INTENT_URL);
		// With no URL extra the WebView stays blank.
		if (url != null) {
			mWeb.loadUrl(url);
		}
	}
}
