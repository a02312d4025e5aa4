/*
 * Tests the me tab and the follow and auction pages behind it, and provides two helpers that other
 * tests import: locateAt fakes the device fix and its geocoding, and click taps a view and returns
 * the intent it started. meTabRows works through the tab's rows in a fixed order that ends with
 * logout, because logout finishes the activity and clears the stored user. followAndAuctionPages
 * opens the web-backed pages, checks their URLs, titles and list sizes, and uses bridges to call
 * each page's JavaScript interfaces by reflection.
 */
package com.example.iland.function.me;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.newUser;
import static com.example.iland.TestServer.text;
import static com.example.iland.function.main.MainShellJobTest.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.message.MessageSetActivity;
import com.example.iland.model.UserModel;
import com.example.iland.util.BaiduMapUtil;
import com.umeng.socialize.UMShareAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J19 the me tab and J22 the follow, followed works / authors and my auctions pages. */
@RunWith(RobolectricTestRunner.class)
public class MeJobTest {

    /** The device's last known fix, which Android's geocoder names province and city; the location client starts anew. */
    public static void locateAt(String province, String city) {
        // Clearing the cached instance makes BaiduMapUtil start again, so it reads the fix set
        // below and not one from an earlier test.
        ReflectionHelpers.setStaticField(BaiduMapUtil.class, "sInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea(province);
        address.setLocality(city);
        // Robolectric's geocoder returns this one address for any lookup, so the names come from
        // the arguments whatever the coordinates.
        shadowOf(LocationClient.getGeocoder(app)).setFromLocation(Collections.singletonList(address));
    }

    /**
     * Returns the next started intent, or null if the click started none; each call consumes one
     * started intent.
     */
    public static Intent click(Activity activity, View root, int id) {
        root.findViewById(id).performClick();
        // Runs the work the click posted before the started intent is read.
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** J19: the stored user's name; follows, auctions, message settings; sync; clear cache; logout. */
    @Test
    public void meTabRows() {
        UserModel user = newUser("小岛");
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_btn_me).performClick();
        idle();
        View me = main.findViewById(R.id.frg_me_user_info).getRootView();
        assertEquals("小岛", text(me, R.id.txtv_me_name));

        assertEquals(FollowActivity.class.getName(), click(main, me, R.id.linear_me_follow).getComponent().getClassName());
        Intent auction = click(main, me, R.id.linear_me_auction);
        assertEquals(MyAuctionActivity.class.getName(), auction.getComponent().getClassName());
        // The auction row's web URL carries the user's wecha id; the same string is rebuilt in
        // followAndAuctionPages.
        assertEquals(TestServer.start() + "//index.php?g=Wap&m=Index&a=art_auction_mine_list&token=article&wecha_id=" + user.getWechaId(),
                auction.getStringExtra("intent_web_url"));
        assertEquals(MessageSetActivity.class.getName(), click(main, me, R.id.linear_me_msg).getComponent().getClassName());

        click(main, me, R.id.linear_upload_data);
        // With no local scenes, sync only toasts that there is nothing to sync.
        assertEquals("没有需要同步的场景", ShadowToast.getTextOfLatestToast());
        LocalSceneDao scenes = new LocalSceneDao(app);
        // A local scene not yet uploaded; sync must clear it from the not-uploaded query.
        scenes.insertNewScene(scene(TestServer.start().substring(7), "library", "library", 0));
        click(main, me, R.id.linear_upload_data);
        TestServer.waitFor(() -> scenes.queryNotUploadScene().isEmpty());
        assertEquals("同步场景成功", ShadowToast.getTextOfLatestToast());
        Reply tokens = new Reply();
        // The server's token list for this user must now include "library", which shows the upload
        // reached it.
        ConnectHelper.getInstance().getGetToken(user.getWechaId(), tokens, tokens);
        assertTrue(tokens.await().contains("\"token\":\"library\""));

        click(main, me, R.id.linear_me_clear);
        assertEquals("是否要删除所有数据", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtv_dialog_logout)).getText());
        // Confirming clear-cache deletes every local scene but keeps the logged-in user.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        assertTrue(scenes.queryAllLocalScene().isEmpty());
        assertEquals(user.getWechaId(), UserConfig.getInstance().getUserInfo().getWechaId());

        // Logout comes last: it finishes the main activity and leaves no wecha id stored.
        click(main, me, R.id.btn_me_quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        assertTrue(main.isFinishing());
        assertNull(UserConfig.getInstance().getUserInfo().getWechaId());
    }

    /** The page's share bridge opens the share board with its title; showMessage's OK opens the profile. */
    private static void bridges(Activity activity, WebView web, String shareTitle) throws Exception {
        Object share = shadowOf(web).getJavascriptInterface("shareObj");
        // Calls the page's share method by reflection on the registered object, as the page's
        // JavaScript would.
        share.getClass().getMethod("share", String.class).invoke(share, "一幅画");
        idle();
        List<UMShareAPI.Sent> sent = UMShareAPI.get(activity).getSent();
        // Counting before the first share target is tapped proves exactly one share was sent. Its
        // title comes from the activity and its text from the page.
        int before = sent.size();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(before + 1, sent.size());
        assertEquals(shareTitle, sent.get(before).title);
        assertEquals("一幅画", sent.get(before).text);

        Object basic = shadowOf(web).getJavascriptInterface("basicObj");
        // showMessage shows the given text in an alert, and its positive button opens the profile.
        basic.getClass().getMethod("showMessage", String.class).invoke(basic, "请先完善资料");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先完善资料", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MeDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** J22: the follow page with its works and authors lists; my auctions. */
    @Test
    public void followAndAuctionPages() throws Exception {
        String wx = newUser(null).getWechaId();
        FollowActivity follow = Robolectric.buildActivity(FollowActivity.class).setup().get();
        WebView web = (WebView) follow.findViewById(R.id.webv_follow_main);
        assertEquals("我的关注", text(follow, R.id.txtv_action_title));
        // The follow page loads the show_mark URL for this user.
        assertEquals(TestServer.start() + "/index.php?g=Wap&m=Index&a=show_mark&token=article&wecha_id=" + wx,
                shadowOf(web).getLastLoadedUrl());
        // Each page gives its own share title: 云岛 here, 示例 for auctions.
        bridges(follow, web, "云岛");

        View root = follow.getWindow().getDecorView();
        Activity works = Robolectric.buildActivity(FollowWorksActivity.class,
                click(follow, root, R.id.act_follow_works_container)).setup().get();
        assertEquals("我关注的作品", text(works, R.id.txtv_action_title));
        // The works list, opened from its container, must hold two items from the server.
        assertEquals(2, ((AdapterView<?>) works.findViewById(R.id.act_follow_works_list)).getAdapter().getCount());
        Activity authors = Robolectric.buildActivity(FollowAuthorActivity.class,
                click(follow, root, R.id.act_follow_author_container)).setup().get();
        assertEquals("我关注的作家", text(authors, R.id.txtv_action_title));
        assertEquals(4, ((AdapterView<?>) authors.findViewById(R.id.act_follow_author_list)).getAdapter().getCount());

        String mine = TestServer.start() + "//index.php?g=Wap&m=Index&a=art_auction_mine_list&token=article&wecha_id=" + wx;
        MyAuctionActivity auction = Robolectric.buildActivity(MyAuctionActivity.class,
                new Intent(follow, MyAuctionActivity.class).putExtra("intent_web_url", mine)).setup().get();
        assertEquals("我的竞拍", text(auction, R.id.txtv_action_title));
        WebView auctionWeb = (WebView) auction.findViewById(R.id.act_my_auction_web);
        assertEquals(mine, shadowOf(auctionWeb).getLastLoadedUrl());
        // The auction URL must also load from the server without an error status.
        assertTrue(((HttpURLConnection) new URL(mine).openConnection()).getResponseCode() < 400);
        bridges(auction, auctionWeb, "示例");
    }
}
