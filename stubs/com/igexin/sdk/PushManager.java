/*
 * Stand-in for the Getui push SDK: initialize() starts nothing; this stand-in delivers no push
 * messages and no client id by itself.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /**
     * Does nothing here, whereas Getui's initialize starts its push service.
     */
    public void initialize(Context context) {
    }
}
