/*
 * Tests the radar: a simulated GPS fix reaches BaiduMapUtil's location client, the radar asks the
 * server for nearby scenes and fills up to four slots nearest first. A slot tap either starts
 * MainActivity with radarUrl and finishes (FromType 1) or returns WebUrl as the answer to
 * MainActivity's request 1004. setUp clears the BaiduMapUtil singleton, grants location, starts
 * the server and registers a new non-author user. A test calls fixAt before or after building the
 * screen. Without any fix the radar shows its no-GPS dialog instead.
 */
package com.example.iland.function.radar;

import static com.example.iland.TestServer.text;
import static com.example.iland.function.ibeacon.IbeaconJobTest.webUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.function.main.MainActivity;
import com.example.iland.util.BaiduMapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J30: a location fix → app_findby_location → the radar's slots → the page; the radar map (app_map). */
@RunWith(RobolectricTestRunner.class)
public class RadarJobTest {
    private Application app;
    /**
     * Base address from TestServer.start; expected scene and map URLs are built on it.
     */
    private String host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BaiduMapUtil keeps one location client for the process, bound to the first application.
        ReflectionHelpers.setStaticField(BaiduMapUtil.class, "sInstance", null);
        // Granted before any screen is built, so the radar can start locating without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        host = TestServer.start();
        // A user of this device (not an author, so the main screen has the radar button).
        TestServer.newUser(null);
    }

    /**
     * The fix is stamped with the current time and fed through the shadow LocationManager to the
     * listeners registered there.
     */
    private void fixAt(double lng, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /**
     * The URL a scene's token opens in the main web tab; tests compare the web view's URL against
     * it.
     */
    private String scene(String token) {
        return host + "/index.php?g=Wap&m=Index&a=index&token=" + token;
    }

    /** First start (from the loading screen): the nearest scenes fill the slots in order; a tap opens the main screen on it. */
    @Test
    public void firstStartFillsTheSlotsNearestFirstAndATapOpensTheMainScreen() {
        // At this fix exactly three scenes come back, in the order the next assertion lists.
        fixAt(120.1551, 30.2741);
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, new Intent().putExtra("FromType", 1)).setup().get();
        View third = radar.findViewById(R.id.linear_rader_third);
        TestServer.waitFor(() -> third.getVisibility() == View.VISIBLE);
        assertEquals("示例美术馆 湖滨公园 城市图书馆", text(radar, R.id.txtv_rader_first) + " "
                + text(radar, R.id.txtv_rader_second) + " " + text(radar, R.id.txtv_rader_third));
        // With three scenes the fourth slot stays GONE.
        assertEquals(View.GONE, radar.findViewById(R.id.linear_rader_fourth).getVisibility());

        radar.findViewById(R.id.linear_rader_first).performClick();
        Intent toMain = shadowOf(radar).getNextStartedActivity();
        // From the loading screen the tap starts MainActivity with the scene in radarUrl and
        // finishes the radar, with no result.
        assertEquals(scene("museum"), toMain.getStringExtra("radarUrl"));
        assertTrue(radar.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TestServer.waitFor(() -> scene("museum").equals(webUrl(main, R.id.webv_main)));
    }

    /** From the main screen: a tapped slot, and a scene picked on the radar map, come back as "WebUrl" into the web tab. */
    @Test
    public void fromTheMainScreenASlotOrAMapPickOpensInTheWebTab() throws Exception {
        // At this fix a different scene is nearest, and museum moves to the second slot.
        fixAt(120.1790, 30.2900);
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        RadarActivity radar = openRadar(mainCtl);
        View second = radar.findViewById(R.id.linear_rader_second);
        TestServer.waitFor(() -> second.getVisibility() == View.VISIBLE);
        assertEquals("城市图书馆", text(radar, R.id.txtv_rader_first));
        second.performClick();
        backTo(mainCtl, radar, "museum");

        radar = openRadar(mainCtl);
        radar.findViewById(R.id.btn_radar_map).performClick();
        IntentForResult toMap = shadowOf(radar).getNextStartedActivityForResult();
        RadarMapActivity map = Robolectric.buildActivity(RadarMapActivity.class, toMap.intent).setup().get();
        // The map page carries the fix as numbers without trailing zeros: 120.1790 becomes 120.179
        // and 30.2900 becomes 30.29.
        String page = host + "/index.php?g=Wap&m=App&a=app_map&token=article&lng=120.179&lat=30.29";
        TestServer.waitFor(() -> page.equals(webUrl(map, R.id.webv_radar_map)));
        // The page lists the nearby scenes as links calling jumpObj.jumpUrl: the user taps the third one.
        try (InputStream in = new URL(page).openStream()) {
            // The \A delimiter reads the whole page at once; three finds leave group(1) holding
            // the argument of the third jumpUrl link.
            Matcher link = Pattern.compile("jumpObj\\.jumpUrl\\('([^']*)'\\)").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertTrue(link.find() && link.find() && link.find());
            ((RadarMapActivity.jumpObj) shadowOf((WebView) map.findViewById(R.id.webv_radar_map))
                    .getJavascriptInterface("jumpObj")).jumpUrl(link.group(1));
        }
        assertTrue(map.isFinishing());
        // The map's result goes to the radar, which then finishes with that scene's WebUrl.
        shadowOf(radar).receiveResult(toMap.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        backTo(mainCtl, radar, "lakepark");
    }

    private RadarActivity openRadar(ActivityController<MainActivity> mainCtl) {
        // MainActivity is paused after the click, as it would be when the radar covers it.
        mainCtl.get().findViewById(R.id.linear_btn_add_add).performClick();
        mainCtl.pause();
        // peek leaves the request recorded, so backTo can take it and check its code 1004.
        Intent toRadar = shadowOf(mainCtl.get()).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RadarActivity.class, toRadar).setup().get();
    }

    /** The radar closes with its "WebUrl"; the main screen gets it as the answer to request 1004 and opens it. */
    private void backTo(ActivityController<MainActivity> mainCtl, RadarActivity radar, String token) {
        assertTrue(radar.isFinishing());
        IntentForResult toRadar = shadowOf(mainCtl.get()).getNextStartedActivityForResult();
        assertEquals(1004, toRadar.requestCode);
        // The radar's result code and intent are handed to MainActivity by hand before it resumes
        // and loads the scene.
        shadowOf(mainCtl.get()).receiveResult(toRadar.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        mainCtl.resume();
        TestServer.waitFor(() -> scene(token).equals(webUrl(mainCtl.get(), R.id.webv_main)));
    }

    /** Leaving the radar before a usable fix, or its map, stops locating and releases the screen's listener. */
    @Test
    public void leavingTheRadarOrItsMapStopsLocating() {
        // A radar built and destroyed with no fix must leave the shared client stopped.
        Robolectric.buildActivity(RadarActivity.class).setup().pause().stop().destroy();
        assertFalse(BaiduMapUtil.getInstance().isLocationStarted());
        fixAt(120.1551, 30.2741);
        ActivityController<RadarMapActivity> map = Robolectric.buildActivity(RadarMapActivity.class).setup();
        // Lets the map handle the fix before it is torn down.
        TestServer.idle();
        map.pause().stop().destroy();
        // After destroy the shared client must hold no listener, so the destroyed screen is not
        // called back.
        assertNull(ReflectionHelpers.getField(BaiduMapUtil.getInstance(), "mListener"));
    }

    /** Without a location fix the radar offers the app's settings page; once location is allowed, the next fix fills the slots. */
    @Test
    public void noFixOffersTheLocationSettingsThenTheNextFixFillsTheSlots() {
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        // No fix has been simulated, so the radar's no-GPS dialog must appear.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_no_gps_ok).performClick();
        Intent settings = shadowOf(radar).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app's package through a package: URI.
        assertEquals("package:com.example.iland", settings.getDataString());
        fixAt(120.1551, 30.2741);
        // Moves the main looper's clock three seconds forward before waiting for the slots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View third = radar.findViewById(R.id.linear_rader_third);
        TestServer.waitFor(() -> third.getVisibility() == View.VISIBLE);
        assertEquals("示例美术馆", text(radar, R.id.txtv_rader_first));
        // The dialog stays open through the OK tap and the fill; only cancel closes it.
        dialog.findViewById(R.id.tv_no_gps_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
