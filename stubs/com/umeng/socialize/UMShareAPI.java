/*
 * Stand-in for the Umeng share SDK: the share service. It carries out the shares ShareAction hands
 * it without any network or other app: each share is kept in memory (readable through getSent())
 * and its listener is answered on the main looper: onResult, or onError when no platform was set,
 * the platform has no keys in PlatformConfig, or there is nothing to share.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMShareAPI {

    /** One share this service carried out. */
    public static class Sent {
        public final SHARE_MEDIA platform;
        public final String text;
        public final String title;
        public final String targetUrl;
        /** "result" or "error: ..." once the listener has been answered; null before. */
        public volatile String answer;

        Sent(SHARE_MEDIA platform, String text, String title, String targetUrl) {
            this.platform = platform;
            this.text = text;
            this.title = title;
            this.targetUrl = targetUrl;
        }
    }

    private static UMShareAPI sInstance;

    private final List<Sent> mSent = Collections.synchronizedList(new ArrayList<Sent>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** No other app is opened for a share here, so no result comes back to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The shares carried out in this process, oldest first. */
    public List<Sent> getSent() {
        return mSent;
    }

    void share(final SHARE_MEDIA platform, String text, String title, String targetUrl,
            final UMShareListener listener) {
        final Sent sent = new Sent(platform, text, title, targetUrl);
        final Throwable error;
        if (platform == null) {
            error = new IllegalStateException("no platform set");
        } else if (PlatformConfig.getKeys(platform) == null) {
            error = new IllegalStateException("no app key set for " + platform);
        } else if (isEmpty(text) && isEmpty(title) && isEmpty(targetUrl)) {
            error = new IllegalArgumentException("nothing to share");
        } else {
            error = null;
        }
        mSent.add(sent);
        // The listener hears only onResult or onError. onCancel is never called here, because no
        // platform app is opened that the user could back out of; the Umeng SDK calls it when the
        // user cancels in that app.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (listener != null) {
                        listener.onError(platform, error);
                    }
                    sent.answer = "error: " + error.getMessage();
                } else {
                    if (listener != null) {
                        listener.onResult(platform);
                    }
                    sent.answer = "result";
                }
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
