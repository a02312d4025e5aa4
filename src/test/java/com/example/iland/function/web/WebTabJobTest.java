/*
 * Exercises the web tab of the main activity against a local test server. It checks which page the
 * tab opens first, what happens when a page loads or fails, and the page's script bridges and
 * downloads. Each test logs in, starts the server and builds MainActivity with Robolectric. Pages
 * are driven through the shadow WebView: its client callbacks, its registered JavaScript
 * interfaces and its download listener. Results are read back from the last loaded URL, view
 * visibility, started intents and the local scene and history tables. Helpers from the main-shell
 * and big-image tests supply scene rows, page URLs, the tab fragment and clicks.
 */
package com.example.iland.function.web;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.login;
import static com.example.iland.TestServer.text;
import static com.example.iland.function.main.MainShellJobTest.click;
import static com.example.iland.function.main.MainShellJobTest.frames;
import static com.example.iland.function.main.MainShellJobTest.lastUrl;
import static com.example.iland.function.main.MainShellJobTest.page;
import static com.example.iland.function.main.MainShellJobTest.scene;
import static com.example.iland.function.main.MainShellJobTest.web;
import static com.example.iland.function.showBigImg.ShowBigImageJobTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.common.UserConfig;
import com.example.iland.database.HistoryDao;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.me.MeDetailActivity;
import com.example.iland.model.LocalSceneModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** J10: the web tab's first page, title lookup, error page, JS bridges and downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebTabJobTest {
    /**
     * Holds the server address without its scheme, because the scene prefix the app stores is
     * compared with it.
     */
    private String host;
    /**
     * Holds the id from the login, which must come back as the user id of the WeChat share event.
     */
    private String wx;
    private LocalSceneDao scenes;

    @Before
    public void freshApp() {
        wx = login("artist", "artist123").getWechaId();
        host = TestServer.start().substring("http://".length());
        scenes = new LocalSceneDao(RuntimeEnvironment.getApplication());
    }

    /** J10: the first page is the home page when one is set, before the stored scenes. */
    @Test
    public void firstPageIsHomePage() {
        // The stored scene is there so that the home page has to win over it; the next test shows
        // that without a home page the scene's page is opened.
        scenes.insertNewScene(scene(host, "library", "城市图书馆", 1));
        UserConfig.getInstance().setHomePage(RuntimeEnvironment.getApplication(), page(host, "lakepark"));
        // setup() runs the whole lifecycle, so the tab has already loaded its first page by the
        // time the last URL is read.
        assertEquals(page(host, "lakepark"), lastUrl(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /** J10: the tab's view destroyed and made again (detach, attach) opens the first page again. */
    @Test
    public void viewMadeAgainOpensTheFirstPage() {
        scenes.insertNewScene(scene(host, "library", "城市图书馆", 1));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Detach destroys the fragment's view and attach builds it again.
        // executePendingTransactions makes each step run now, not on a later loop pass.
        a.getSupportFragmentManager().beginTransaction().detach(web(a)).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().beginTransaction().attach(web(a)).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        // With no home page set, the first page is the page of the single stored scene.
        assertEquals(page(host, "library"), lastUrl(a));
    }

    /** J10: each page's scene is looked up: a new one is stored, both get a history row and show their title. */
    @Test
    public void pageTitleLookupStoresSceneAndHistory() {
        scenes.insertNewScene(scene(host, "museum", "示例美术馆", 1));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = web(a).mWebvMain;
        // Makes the shadow WebView run the client's page-start and page-finished callbacks on each
        // later loadUrl. Those callbacks trigger the title lookup.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(page(host, "lakepark"));
        // lakepark is not stored yet, so the test waits until its title shows in the action bar.
        TestServer.waitFor(() -> "湖滨公园".equals(text(web(a).getView(), R.id.txtv_action_title)));
        LocalSceneModel found = scenes.findSceneByToken("lakepark");
        assertEquals(host, found.getPrefix());
        // A scene met while browsing is stored with the server prefix and as not uploaded
        // (hasUpload 0).
        assertEquals(0, found.getHasUpload());

        page.loadUrl(page(host, "museum"));
        // museum is already stored, so idle() is enough before checking its title; the new scene
        // above needed a wait.
        idle();
        assertEquals("示例美术馆", text(web(a).getView(), R.id.txtv_action_title));
        // The first group from queryAllHistory is taken as today's. It must hold one row per page
        // visited, 2 here. The scene table holds the museum row plus the new lakepark row.
        List<?> today = new HistoryDao(a).queryAllHistory().get(0);
        assertEquals(2, today.size());
        assertEquals(2, scenes.queryAllLocalScene().size());
    }

    /** J10: a failed page shows the error page; retry reloads it, the other button opens the drawer. */
    @Test
    public void errorPageRetryAndDrawer() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = web(a).mWebvMain;
        View error = a.findViewById(R.id.relat_web_error);
        String url = page(host, "museum");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The client is called directly, as for a page that
        // could not be reached.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        click(a.findViewById(R.id.linear_web_again));
        // Retry reloads the current page rather than loading a URL again, and exactly one reload
        // is counted.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // The finished callback of the reloaded page must hide the error view and show the WebView
        // again.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net", url);
        click(a.findViewById(R.id.linear_web_change));
        frames(a);
        assertTrue(((DrawerLayout) a.findViewById(R.id.act_drawer_drawer)).isDrawerOpen(a.findViewById(R.id.linear_first_main)));
    }

    /** J10: the page's share, message and camera bridges, and a download; J32: the board's five platforms, WeChat answered and counted. */
    @Test
    public void jsBridgesAndDownload() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = web(a).mWebvMain;
        ShadowActivity s = shadowOf(a);

        ((WebFragment.shareObj) shadowOf(page).getJavascriptInterface("shareObj")).share("好作品");
        // share() shows a dialog listing five platforms, and item 0 is expected to be WeChat.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, board.getListView().getAdapter().getCount());
        shadowOf(board).clickOnItem(0);
        idle();
        // The share API records each share made; the last one must carry the shared text both as
        // text and as target URL, with the answer "result".
        List<UMShareAPI.Sent> sent = UMShareAPI.get(a).getSent();
        UMShareAPI.Sent share = sent.get(sent.size() - 1);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("好作品 好作品 result", share.text + " " + share.targetUrl + " " + share.answer);
        List<UMPlatformData> events = MobclickAgent.getSocialEvents();
        UMPlatformData event = events.get(events.size() - 1);
        // A WeChat share must also be counted as a social event for WEIXIN_FRIENDS, carrying the
        // logged-in user's id.
        assertEquals(UMPlatformData.UMedia.WEIXIN_FRIENDS + " " + wx, event.getMedia() + " " + event.getUsid());

        ((WebFragment.basicObj) shadowOf(page).getJavascriptInterface("basicObj")).showMessage("请完善资料");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请完善资料", shadowOf(dialog).getMessage().toString());
        // Confirming the message dialog starts MeDetailActivity.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(MeDetailActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());

        ((WebFragment.cameraObj) shadowOf(page).getJavascriptInterface("cameraObj")).camera();
        // The camera bridge asks for content with ACTION_GET_CONTENT, not for a capture. The
        // result hands back the file made by image(200).
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        s.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image(200)))));
        // After the upload, the page is called with javascript:addImg and a URL in the server's
        // uploads folder; the test waits for that call.
        TestServer.waitFor(() -> lastUrl(a).startsWith("javascript:addImg('http://" + host + "/uploads/"));

        String file = "http://" + host + "/uploads/guide.pdf";
        // The arguments are URL, user agent, an empty content disposition, a MIME type and a
        // length of 10. The download is expected to be handed to another app as ACTION_VIEW of the
        // same URL.
        shadowOf(page).getDownloadListener().onDownloadStart(file, "ua", "", "application/pdf", 10);
        Intent view = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());
    }
}
