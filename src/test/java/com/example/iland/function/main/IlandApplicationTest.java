/*
 * Checks that starting the Robolectric application runs IlandApplication's setup: the static
 * context is the running application, and each share platform has its key pair registered.
 */
package com.example.iland.function.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IlandApplicationTest {

    /** Starting the application registers the keys of every share platform. */
    @Test
    public void onCreateSetsShareKeys() {
        assertSame(RuntimeEnvironment.getApplication(), IlandApplication.getContext());
        // WeChat and its moments share one pair, as QQ and QZone share another; Sina has its own
        // pair.
        String[] weixin = {"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET"};
        String[] qq = {"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"};
        assertArrayEquals(weixin, PlatformConfig.getKeys(SHARE_MEDIA.WEIXIN));
        assertArrayEquals(weixin, PlatformConfig.getKeys(SHARE_MEDIA.WEIXIN_CIRCLE));
        assertArrayEquals(new String[]{"YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET"},
                PlatformConfig.getKeys(SHARE_MEDIA.SINA));
        assertArrayEquals(qq, PlatformConfig.getKeys(SHARE_MEDIA.QQ));
        assertArrayEquals(qq, PlatformConfig.getKeys(SHARE_MEDIA.QZONE));
    }
}
