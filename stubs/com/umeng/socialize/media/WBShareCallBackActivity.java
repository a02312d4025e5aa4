/*
 * Stand-in for the Umeng share SDK: the activity the Weibo client returns to after a share. No
 * Weibo client exists here, so nothing comes back; the activity closes at once if started.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
