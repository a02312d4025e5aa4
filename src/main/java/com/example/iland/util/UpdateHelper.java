/*
 * Wraps UmengUpdateAgent behind static calls: a normal update check that follows a Wi-Fi-only
 * flag, plus forced and silent variants.
 */
package com.example.iland.util;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;

public class UpdateHelper {

    /**
     * Defaults to false and affects only later update() calls.
     */
    private static boolean mOnlyWifi = false;

    public static void update(Context context) {

        // The flag is pushed to the agent on every call, so the agent always reflects the current
        // setting.
        if (!mOnlyWifi) {
            UmengUpdateAgent.setUpdateOnlyWifi(false);
            UmengUpdateAgent.update(context);
        } else {
            UmengUpdateAgent.setUpdateOnlyWifi(true);
            UmengUpdateAgent.update(context);
        }
    }

    public static void setOnlyWifi(boolean onlyWifi) {
        mOnlyWifi = onlyWifi;
    }

    public static void forceUpdate(Context context) {
        UmengUpdateAgent.forceUpdate(context);
    }

    public static void silentUpdate(Context context) {
        UmengUpdateAgent.silentUpdate(context);
    }


}
