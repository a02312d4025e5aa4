/*
 * Stand-in for the Umeng update SDK: there is no update service here, so every check finds no
 * update and shows nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        // Nothing is downloaded, so the network choice changes nothing.
    }

    public static void update(Context context) {
        // No update found.
    }

    public static void forceUpdate(Context context) {
        // No update found.
    }

    public static void silentUpdate(Context context) {
        // No update found.
    }
}
