/*
 * Stand-in for the Umeng analytics SDK: records the events the app reports in memory (nothing is
 * sent anywhere); getSocialEvents() and getReportedErrors() read them back.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    private static final List<UMPlatformData> SOCIAL_EVENTS =
            Collections.synchronizedList(new ArrayList<UMPlatformData>());
    private static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<String>());

    public static void onSocialEvent(Context context, UMPlatformData data) {
        if (data != null) {
            SOCIAL_EVENTS.add(data);
        }
    }

    /** Records an error report, e.g. a crash log. */
    public static void reportError(Context context, String error) {
        if (error != null) {
            ERRORS.add(error);
        }
    }

    public static List<UMPlatformData> getSocialEvents() {
        return SOCIAL_EVENTS;
    }

    public static List<String> getReportedErrors() {
        return ERRORS;
    }
}
