/*
 * Application subclass that keeps the application context in a static field for getContext and
 * registers the share-platform keys with Umeng's PlatformConfig at startup.
 */
package com.example.iland.function.main;

import android.app.Application;
import android.content.Context;

import com.umeng.socialize.PlatformConfig;

public class IlandApplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		initUmengShare();
	}

	/**
	 * Returns null if called before onCreate has stored the context.
	 */
	public static Context getContext() {
		return mContext;
	}

	private void initUmengShare() {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// 微信 appid appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY",
				"YOUR_SINA_WEIBO_APP_SECRET");
		// 新浪微博 appkey appsecret
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// QQ和Qzone appid appkey
	}

}
