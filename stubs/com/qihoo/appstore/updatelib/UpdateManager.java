/*
 * Stand-in for the Qihoo app-store update library: there is no app store here, so the check finds
 * no update and shows nothing.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;

public class UpdateManager {

    public static void checkUpdate(Activity activity) {
        // No update found.
    }
}
