/*
 * Covers the intro pager and the main screen's shell against the test backend, which start()
 * launches before every test. Gestures are built from MotionEvents and back from key events, and
 * every helper idles the main looper afterwards so posted work has run before a check. Private
 * fragments, the web fragment and the radial menu are reached by reflection on MainActivity's
 * fields. scene() and page() build local scene rows and the page URLs they should load, both from
 * the same host string, and several helpers are public for other job tests.
 */
package com.example.iland.function.main;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.login;
import static com.example.iland.TestServer.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.database.UserInfoDao;
import com.example.iland.function.author.ActionManagementActivity;
import com.example.iland.function.author.AuctionSelectionActivity;
import com.example.iland.function.author.WorkManagementActivtiy;
import com.example.iland.function.ibeacon.IbeaconActivity;
import com.example.iland.function.nfc.NFCActivity;
import com.example.iland.function.radar.RadarActivity;
import com.example.iland.function.sweep.QRCodeActivity;
import com.example.iland.function.web.WebFragment;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.SecondMenu;
import com.example.iland.model.UserModel;
import com.example.iland.util.SharePreferenceUtils;
import com.touchmenotapps.widget.radialmenu.menu.v1.RadialMenuWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** J2, J5-J9: the intro pager and the main screen's tabs, radial menu, drawer, back key and pause. */
@RunWith(RobolectricTestRunner.class)
public class MainShellJobTest {
    private Application app;
    private String host;

    @Before
    public void freshApp() {
        host = TestServer.start().substring("http://".length());
        app = RuntimeEnvironment.getApplication();
    }

    /** A scene page on the backend replacement. */
    public static String page(String host, String token) {
        // The index action of a scene's page; drawerMenu swaps in other actions on the same token.
        return "http://" + host + "/index.php?g=Wap&m=Index&a=index&token=" + token;
    }

    public static void click(View view) {
        // idle() runs what the click posted to the main looper, so callers can check the result
        // right away.
        view.performClick();
        idle();
    }

    public static void tap(View view) {
        // A down and an up 50 ms apart at (1,1), well under the long-press timeout, so the view
        // sees a tap; list rows need this touch path for an item click, which performClick on a
        // row does not give.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Holds a row down past the long-press time; returns the yes button of the dialog it opens. */
    private static View longPress(View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The hold lasts the long-press timeout plus 100 ms of shadow time, so the pending
        // long-press check fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes);
    }

    /** Opens the drawer's scene list beside it. */
    private static ListView sceneList(MainActivity a) {
        // The same path drawerMenu takes: open the drawer, tap its third row, then read the popup
        // Robolectric recorded last.
        click(web(a).getView().findViewById(R.id.linear_action_operation));
        tap(((ListView) a.findViewById(R.id.listv_first_menu)).getChildAt(2));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's list builds its rows on a layout pass, so idling comes before the list is
        // returned.
        idle();
        return (ListView) pop.getContentView().findViewById(R.id.listv_second_menu);
    }

    /** A finger swipe across the view, from x fromX to x toX. */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // One midpoint move, and y 300 for every event; 600 to 100 moves left and 100 to 600 moves
        // right.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        idle();
    }

    /** Draws frames for a second as the display would: the drawer slides in draw(). */
    public static void frames(Activity a) {
        View root = a.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this needs a decor view that has
        // been laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about a second of shadow time, each followed by a draw so the
        // drawer's slide advances.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static void pressBack(Activity a) {
        // A down and an up reach the activity as a real key press would, rather than a direct
        // onBackPressed call.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    public static boolean shown(MainActivity a, String fragment) {
        // isVisible() is true only while the fragment is added and shown, so it tells which tab is
        // current.
        return ((Fragment) ReflectionHelpers.getField(a, fragment)).isVisible();
    }

    public static WebFragment web(MainActivity a) {
        // The web fragment is private in MainActivity; its mWebvMain is the web view the scene
        // pages load into.
        return ReflectionHelpers.getField(a, "mWebFragment");
    }

    public static String lastUrl(MainActivity a) {
        return shadowOf(web(a).mWebvMain).getLastLoadedUrl();
    }

    public static LocalSceneModel scene(String host, String token, String title, int uploaded) {
        LocalSceneModel m = new LocalSceneModel();
        m.setPrefix(host);
        m.setToken(token);
        m.setTitle(title);
        m.setHasUpload(uploaded);
        return m;
    }

    /** J2: the intro (LoadingActivity's first-run screen) marks the first run done; its last page's button opens the radar. */
    @Test
    public void introLastButtonOpensRadar() {
        Intent next = new Intent(app, IntroduceActivity.class).putExtra("JUMP_TYPE", IntroduceActivity.TO_RADAR_ACTIVITY);
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
        // Opening the intro alone stores IS_FIRST_RUN as false; toString() compares whatever type
        // get() returns.
        assertEquals("false", SharePreferenceUtils.get(app, "IS_FIRST_RUN", true).toString());
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager_introduce);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        ArrayList<View> buttons = new ArrayList<>();
        // The pager keeps neighbouring pages as children, so all children are searched and only
        // the button actually shown, the last page's, is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.item_intr_btn);
            if (b.isShown()) {
                buttons.add(b);
            }
        }
        assertEquals(1, buttons.size());
        buttons.get(0).performClick();
        Intent radar = shadowOf(intro).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // FromType 1 is also what the radar gets on a later launch, as LaunchJobTest checks.
        assertEquals(1, radar.getIntExtra("FromType", 0));
        assertTrue(intro.isFinishing());
    }

    /** J5: tabs switch the page; the author dialog opens the three author screens. */
    @Test
    public void bottomTabsAndAuthorDialog() {
        login("artist", "artist123");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An author has linear_btn_add and no linear_btn_add_add, the reverse of a common user.
        assertEquals(View.GONE, a.findViewById(R.id.linear_btn_add_add).getVisibility());
        click(a.findViewById(R.id.linear_btn_me));
        assertTrue(shown(a, "mMeFragment"));
        assertFalse(shown(a, "mWebFragment"));
        // The linear_btn_fake tab shows mMsgFragment here; drawerMenu checks that once a scene is
        // picked it shows mTestFragment instead.
        click(a.findViewById(R.id.linear_btn_fake));
        assertTrue(shown(a, "mMsgFragment"));
        click(a.findViewById(R.id.linear_btn_main));
        assertTrue(shown(a, "mWebFragment"));
        assertFalse(shown(a, "mMsgFragment"));

        int[] rows = {R.id.layout_work_dialog_author_func, R.id.layout_auction_dialog_author_func,
                R.id.layout_action_dialog_author_func};
        Class<?>[] screens = {WorkManagementActivtiy.class, AuctionSelectionActivity.class, ActionManagementActivity.class};
        // Each row dismisses its dialog, so the button reopens the dialog every round.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(R.id.linear_btn_add).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(rows[i]).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** J5: a common user gets the radar button instead of the author's, and no personal page row. */
    @Test
    public void commonUserGetsRadarButton() {
        // newUser(null) creates a common user, whose main screen swaps the author button for the
        // radar button.
        newUser(null);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.linear_btn_add).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linear_btn_add_add).getVisibility());
        click(web(a).getView().findViewById(R.id.linear_action_operation));
        // Row 4 of the drawer is the personal page, which drawerMenu opens for the author; a
        // common user's is hidden.
        assertEquals(View.GONE, ((ListView) a.findViewById(R.id.listv_first_menu)).getChildAt(4).getVisibility());
    }

    /** J6: each radial menu item opens its screen. */
    @Test
    public void radialMenuItemsOpenTheirScreens() {
        login("artist", "artist123");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadialMenuWidget menu = ReflectionHelpers.getField(a, "mFunctionMenu");
        String[] items = {"FirstMenu", "SecondMenu", "ThirdMenu", "ForthMenu"};
        Class<?>[] screens = {NFCActivity.class, IbeaconActivity.class, QRCodeActivity.class, NFCActivity.class};
        // Expected per item, by index: FirstMenu opens NFCActivity as a plain start (-1) with
        // NFCFunction 7001, SecondMenu the shake screen for 1006, ThirdMenu the QR screen for
        // 1000, and ForthMenu NFCActivity for 7003 with NFCFunction 7003; 0 stands where the extra
        // is absent or zero.
        int[] requests = {-1, 1006, 1000, 7003};
        int[] nfc = {7001, 0, 0, 7003};
        ShadowActivity s = shadowOf(a);
        for (int i = 0; i < items.length; i++) {
            a.findViewById(R.id.linear_btn_function).performClick();
            ArrayList<View> found = new ArrayList<>();
            // Menu items are found by content description, not text.
            menu.findViewsWithText(found, items[i], View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            found.get(0).performClick();
            assertFalse(menu.isShown());
            // Robolectric keeps started-for-result intents in a separate queue as well, so both
            // queues are read each round; null here means a plain start.
            ShadowActivity.IntentForResult started = s.getNextStartedActivityForResult();
            Intent intent = s.getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(requests[i], started != null ? started.requestCode : -1);
            assertEquals(nfc[i], intent.getIntExtra("NFCFunction", 0));
        }
    }

    /** J7: swipe both ways; set as home, the scene list (tap, long press to delete), add and the personal page (history: HistoryJobTest). */
    @Test
    public void drawerMenu() {
        UserModel user = login("artist", "artist123");
        LocalSceneDao dao = new LocalSceneDao(app);
        // Inserted in this order; the first, lakepark, is what the main screen opens, and swipes
        // move along this order.
        dao.insertNewScene(scene(host, "lakepark", "湖滨公园", 1));
        dao.insertNewScene(scene(host, "mjdcie1447385587", "特别场景", 1));
        dao.insertNewScene(scene(host, "museum", "示例美术馆", 1));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity s = shadowOf(a);
        View operation = web(a).getView().findViewById(R.id.linear_action_operation);
        ListView first = (ListView) a.findViewById(R.id.listv_first_menu);

        // A swipe to the left opens the next scene; one to the right, from a page inside that scene, the previous.
        assertEquals(page(host, "lakepark"), lastUrl(a));
        swipe(web(a).mWebvMain, 600, 100);
        assertEquals(page(host, "mjdcie1447385587"), lastUrl(a));
        // A content page inside the second scene, so the right swipe must go by the token, not the
        // exact page.
        web(a).mWebvMain.loadUrl(page(host, "mjdcie1447385587").replace("a=index", "a=content&id=7"));
        swipe(web(a).mWebvMain, 100, 600);
        assertEquals(page(host, "lakepark"), lastUrl(a));

        // Set as home: the server keeps it and the home tab opens it.
        web(a).mWebvMain.loadUrl(page(host, "lakepark") + "&wecha_id=" + user.getWechaId());
        click(operation);
        // Row 0 is set-as-home and acts on the page loaded just before; the server's answer is
        // awaited through UserConfig's home page.
        tap(first.getChildAt(0));
        TestServer.waitFor(() -> page(host, "lakepark").equals(UserConfig.getInstance().getHomePage()));
        // Moving to another page first shows that the home tab loads the stored home page, not the
        // current one.
        web(a).mWebvMain.loadUrl(page(host, "library"));
        click(a.findViewById(R.id.linear_btn_main));
        assertEquals(page(host, "lakepark"), lastUrl(a));

        // Scene list: a tap opens that scene and names its token to the tabs.
        click(operation);
        // Row 2 opens the scene list as a popup beside the drawer, listing all three scenes.
        tap(first.getChildAt(2));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView scenes = (ListView) pop.getContentView().findViewById(R.id.listv_second_menu);
        idle();
        assertEquals(3, scenes.getChildCount());
        tap(scenes.getChildAt(1));
        assertFalse(pop.isShowing());
        assertEquals(page(host, "mjdcie1447385587"), lastUrl(a));
        // After a scene is picked, the linear_btn_fake tab shows mTestFragment rather than
        // mMsgFragment.
        click(a.findViewById(R.id.linear_btn_fake));
        assertTrue(shown(a, "mTestFragment"));
        assertFalse(shown(a, "mMsgFragment"));

        // A long press deletes the scene on the server and here.
        longPress(sceneList(a).getChildAt(0)).performClick();
        // The local row goes only after the server answers, so the test polls; the token list
        // fetched afterwards confirms the server side.
        TestServer.waitFor(() -> dao.findSceneByToken("lakepark") == null);
        assertEquals("删除场景成功", ShadowToast.getTextOfLatestToast());
        Reply tokens = new Reply();
        ConnectHelper.getInstance().getGetToken(user.getWechaId(), tokens, tokens);
        assertFalse(tokens.await().contains("lakepark"));

        // Add opens the radar; the personal page opens the author's page.
        click(operation);
        tap(first.getChildAt(3));
        // Row 3 starts the radar for request 1004.
        assertEquals(1004, s.getNextStartedActivityForResult().requestCode);
        click(operation);
        tap(first.getChildAt(4));
        // The personal page joins the author's token from geToken() and the wecha_id under the
        // art_index action.
        assertEquals("http://" + host + "/index.php?g=Wap&m=Index&a=art_index&token=" + user.geToken()
                + "&wecha_id=" + user.getWechaId(), lastUrl(a));
    }

    /** J7: deletes confirmed while others wait for the server each remove their own scene, here and in the list. */
    @Test
    public void overlappingDeletesRemoveTheirOwnScenes() throws Exception {
        newUser(null);
        LocalSceneDao dao = new LocalSceneDao(app);
        for (String token : new String[]{"museum", "lakepark", "library", "harbour"}) {
            dao.insertNewScene(scene(host, token, token, 1));
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView scenes = sceneList(a);
        // All three dialogs are opened while the list still has four rows; each yes button must
        // still delete the scene whose row it came from.
        View first = longPress(scenes.getChildAt(0));
        View second = longPress(scenes.getChildAt(1));
        View fourth = longPress(scenes.getChildAt(3));
        idle();
        // The first reply waits in the main looper while the second delete goes out.
        first.performClick();
        // Spins in real time, up to 30 s, until the first reply has been posted to the main
        // looper, so the second delete goes out while that reply is still unprocessed.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        second.performClick();
        // Two rows left: museum and lakepark, rows 0 and 1, are gone, and library moves to the
        // top.
        TestServer.waitFor(() -> scenes.getAdapter().getCount() == 2);
        assertNull(dao.findSceneByToken("museum"));
        assertNull(dao.findSceneByToken("lakepark"));
        assertEquals("library", ((SecondMenu) scenes.getAdapter().getItem(0)).getName());
        // The last dialog was opened before the list shrank.
        fourth.performClick();
        // The fourth dialog, opened on harbour when it was row 3, still deletes harbour after the
        // list shrank to two, leaving library in place.
        TestServer.waitFor(() -> dao.findSceneByToken("harbour") == null);
        assertEquals(1, scenes.getAdapter().getCount());
    }

    /** J8: back closes the drawer, goes back in the page, then asks; yes logs out and closes. */
    @Test
    public void backKeyThenLogout() {
        login("artist", "artist123");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.act_drawer_drawer);
        View side = a.findViewById(R.id.linear_first_main);
        click(web(a).getView().findViewById(R.id.linear_action_operation));
        // The drawer slides during draw, so frames are needed before isDrawerOpen turns true or
        // false.
        frames(a);
        assertTrue(drawer.isDrawerOpen(side));
        pressBack(a);
        frames(a);
        assertFalse(drawer.isDrawerOpen(side));

        // Two history entries give the web view a page to go back to.
        shadowOf(web(a).mWebvMain).pushEntryToHistory(page(host, "museum"));
        shadowOf(web(a).mWebvMain).pushEntryToHistory(page(host, "library"));
        pressBack(a);
        // One goBack and no dialog; with nothing left behind that page, the next back asks to log
        // out.
        assertEquals(1, shadowOf(web(a).mWebvMain).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());
        pressBack(a);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes));
        // Yes clears the stored user's wecha id and finishes the screen.
        assertNull(new UserInfoDao(app).queryUserInfo().getWechaId());
        assertTrue(a.isFinishing());
    }

    /** J9: pausing sends the scenes not yet uploaded; the page kept on state save opens first next time. */
    @Test
    public void pauseUploadsScenesAndSavedPageReopens() {
        UserModel user = newUser(null);
        LocalSceneDao dao = new LocalSceneDao(app);
        // hasUpload 0 marks the scene as not yet sent; it is also the only scene, so the screen
        // opens it.
        dao.insertNewScene(scene(host, "library", "城市图书馆", 0));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(page(host, "library"), lastUrl(main.get()));
        // Pausing sends the pending scenes; the local table empties only after the server has
        // them, so the test polls.
        main.pause();
        TestServer.waitFor(() -> dao.queryNotUploadScene().isEmpty());
        assertEquals("同步场景成功", ShadowToast.getTextOfLatestToast());
        Reply tokens = new Reply();
        ConnectHelper.getInstance().getGetToken(user.getWechaId(), tokens, tokens);
        assertTrue(tokens.await().contains("library"));

        web(main.get()).mWebvMain.loadUrl(page(host, "museum"));
        // The new screen is set up without that Bundle, so the page must be kept by the app itself
        // when state is saved.
        main.saveInstanceState(new Bundle()).stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(page(host, "museum"), lastUrl(next));
    }
}
