/*
 * Stand-in for the Getui push SDK: initialize() keeps the application context; this stand-in
 * delivers no push messages and no client id by itself.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    private Context mContext;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        mContext = context.getApplicationContext();
    }
}
