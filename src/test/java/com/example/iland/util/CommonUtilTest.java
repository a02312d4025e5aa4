/*
 * Pins down the URL helpers and small preference utilities with fixed inputs. SCENE is a scene
 * home page with token and wecha_id parameters. The tests show how its token and prefix are cut
 * out, and how pages are sorted into scene index, favourite-able inner page, plugin page, outside
 * site or short link. They also cover how a home page is rebuilt, and how escape decoding,
 * dialing, the first-login flag and typed preferences behave. The Application is the plain Android
 * class, so none of the app's own start-up code runs.
 */
package com.example.iland.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.iland.common.SharedPreferenceHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonUtilTest {

    private static final String SCENE = "http://127.0.0.1:8080/site/index.php?g=Wap&m=Index&a=index&token=tok1&wecha_id=w9";

    @Test
    public void tokenAndPrefixRebuildTheScenePage() {
        assertEquals("tok1", CommonUtil.getToken(SCENE));
        // The prefix drops the scheme and everything from "/index.php" on, so for SCENE it keeps
        // host, port and the /site folder.
        assertEquals("127.0.0.1:8080/site", CommonUtil.getPrefix(SCENE));
        // A URL without a token parameter gives an empty string; login_token_value must not be
        // taken for token.
        assertEquals("", CommonUtil.getToken("http://h/index.php?g=Wap&login_token_value=x"));
        assertEquals("www.example.org", CommonUtil.getPrefix("https://www.example.org/a/b.html?x=1"));
        // A URL without a "//" host part gives an empty prefix, not null.
        assertEquals("", CommonUtil.getPrefix("about:blank"));
    }

    @Test
    public void pageKinds() {
        String inner = "http://h:1/index.php?g=Wap&m=Index&a=content&id=3&token=tok1";
        String plugin = "http://h:1/index.php?g=Wap&m=App&a=app_map&token=article";
        String other = "https://www.example.org/news/1.html?p=2";
        assertTrue(CommonUtil.isForIndex(SCENE));
        assertFalse(CommonUtil.isAddFav(SCENE));
        assertTrue(CommonUtil.isAddFav(inner));
        assertFalse(CommonUtil.isForIndex(inner));
        // A plugin page (m=App) counts as none of index page, favourite or outside site.
        assertFalse(CommonUtil.isForIndex(plugin) || CommonUtil.isAddFav(plugin) || CommonUtil.isOtherSite(plugin));
        assertTrue(CommonUtil.isOtherSite(other));
        assertFalse(CommonUtil.isOtherSite(SCENE) || CommonUtil.isOtherSite("about:blank"));
        // A host with a one-segment path counts as a short link; the scene page and an .html page
        // with a query do not.
        assertTrue(CommonUtil.isShortUrl("http://t.example/Ab3dE9"));
        assertFalse(CommonUtil.isShortUrl(SCENE) || CommonUtil.isShortUrl(other));

        // getHomePage drops wecha_id from a scene page and returns an outside site's URL
        // unchanged. It gives "" for plugin pages and about:blank.
        assertEquals("http://127.0.0.1:8080/site/index.php?g=Wap&m=Index&a=index&token=tok1", CommonUtil.getHomePage(SCENE));
        assertEquals(other, CommonUtil.getHomePage(other));
        assertEquals("", CommonUtil.getHomePage(plugin));
        assertEquals("", CommonUtil.getHomePage("about:blank"));
    }

    @Test
    public void unicodeEscapesAreDecoded() {
        assertEquals("张三 a\\x", CommonUtil.UniCode2String("\\u5f20\\u4e09 a\\x"));
        assertEquals("plain", CommonUtil.UniCode2String("plain"));
    }

    @Test
    public void telLinksDialAndFirstLoginFlag() {
        Application app = RuntimeEnvironment.getApplication();
        // Only tel: links dial, so for a web page this returns false.
        assertFalse(CommonUtil.callWebPhone(app, SCENE));
        // A tel: link starts ACTION_DIAL with the URL as data, which opens the dialer without
        // placing the call.
        assertTrue(CommonUtil.callWebPhone(app, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // With no stored FirstLogin flag the app counts as a first login. Writing false through
        // SharedPreferenceHelp turns it off, so both classes read the same preferences.
        assertTrue(CommonUtil.isFirstLogin(app));
        new SharedPreferenceHelp(app).getEditor().putBoolean("FirstLogin", false).commit();
        assertFalse(CommonUtil.isFirstLogin(app));
        assertEquals(CommonUtil.getMyUUID(app), CommonUtil.getMyUUID(app));
    }

    @Test
    public void preferencesKeepTheValueType() {
        Application app = RuntimeEnvironment.getApplication();
        // get returns the default when nothing is stored. After put, each value comes back with
        // the type it was stored with (boolean, int or String), and a missing String key gives the
        // null default.
        assertEquals(true, SharePreferenceUtils.get(app, "IS_FIRST_RUN", true));
        SharePreferenceUtils.put(app, "IS_FIRST_RUN", false);
        SharePreferenceUtils.put(app, "WorkMsg", 3);
        SharePreferenceUtils.put(app, "sp_user_icon", "http://h/i.png");
        assertEquals(false, SharePreferenceUtils.get(app, "IS_FIRST_RUN", true));
        assertEquals(3, SharePreferenceUtils.get(app, "WorkMsg", -1));
        assertEquals("http://h/i.png", SharePreferenceUtils.get(app, "sp_user_icon", null));
        assertNull(SharePreferenceUtils.get(app, "sp_user_tel", null));
    }
}
