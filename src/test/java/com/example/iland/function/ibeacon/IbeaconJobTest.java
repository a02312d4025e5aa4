/*
 * Drives the shake-to-find-scenes flow end to end under Robolectric. record() builds BLE
 * advertisement bytes that are handed straight to the adapter's registered scan callbacks, and one
 * accelerometer sample sent through the shadow SensorManager counts as the shake. The main looper
 * is then advanced two seconds so the screen looks the heard beacons up on the test backend. setUp
 * resets the BLeManager singleton, turns Bluetooth on and logs in before each test, so every test
 * builds its own main screen and shake screen from the same starting state. The parser test feeds
 * record() to iBeaconClass directly.
 */
package com.example.iland.function.ibeacon;

import static com.example.iland.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.example.iland.function.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** J25: shake → BLE scan → app_findby_ibeacon → scenes; settings, the Bluetooth prompt, the main screen's shake. */
@RunWith(RobolectricTestRunner.class)
public class IbeaconJobTest {
    /**
     * Every record() carries this proximity UUID, so each entry of the lookup string begins with
     * it, as the last test's expected value shows.
     */
    private static final String UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    private Application app;
    private Sensor accelerometer;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // BLeManager is a process singleton holding the first main screen's listeners: each test gets a new one.
        ReflectionHelpers.setStaticField(BLeManager.class, "s_instance", null);
        // The BLE feature and an accelerometer must exist before any screen is built, and every
        // screen here is created inside a test, after setUp.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Starting with Bluetooth on keeps the main screen from asking for it; the prompt test
        // turns it off first to get request 7071.
        shadowOf(adapter).setEnabled(true);
        TestServer.login("artist", "artist123");
    }

    /** Taps the entry `label` of the main screen's function menu; the main screen then pauses. */
    public static void openFromMenu(ActivityController<MainActivity> mainCtl, String label) {
        // Clicking the function button shows the radial menu held in MainActivity's private
        // mFunctionMenu field, whose buttons tap() then searches by label.
        mainCtl.get().findViewById(R.id.linear_btn_function).performClick();
        tap(ReflectionHelpers.getField(mainCtl.get(), "mFunctionMenu"), label);
        // Robolectric does not pause the launching screen by itself when another screen starts, so
        // the caller's controller is paused as the device would do it, before the next screen is
        // built.
        mainCtl.pause();
    }

    private static void tap(View root, String label) {
        // Depth-first over the whole tree: every Button whose text equals the label is clicked,
        // not only the first, and other leaves are ignored.
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    public static String webUrl(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    /** An iBeacon advertisement with Apple's manufacturer data (4C 00 02 15 …) from byte `start` (2 to 5). */
    static byte[] record(int start, int major, int minor) {
        // Room for start + 4 copied header bytes and 21 payload bytes; start 5 gives a 30-byte
        // record.
        byte[] r = new byte[start + 25];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        // Copies the last start + 4 bytes of head, so the copied part always ends at index start +
        // 3: start 5 copies all 9 bytes, start 2 skips the first 3 and copies 6. A start above 5
        // makes the source index negative and throws.
        System.arraycopy(head, 5 - start, r, 0, start + 4);
        // 32 hex digits of UUID, major and minor as 4 digits each, then c5: 42 digits, read as 21
        // bytes. Major 513 and minor 258 become 0201 and 0102.
        String hex = UUID.replace("-", "") + String.format("%04x%04xc5", major, minor);
        for (int i = 0; i < 21; i++) {
            // Each byte is parsed from two hex digits; values above 127 wrap to negative through
            // the cast, as a byte array holds them.
            r[start + 4 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    private void scan(String address, int rssi, byte[] record) {
        // Iterates a copy of the registered callbacks, so a callback that starts or stops a scan
        // while handling the packet does not change the list being walked.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // The suffix tells devices apart: the same suffix twice is the same device, which the
            // last test relies on.
            cb.onLeScan(ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + address), rssi, record);
        }
    }

    private void sense() {
        // One sample with 20 on the second axis is enough for the screens to react as to a shake;
        // every test here relies on that.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 20, 9.8f}).build());
    }

    /** One accelerometer sample, then the two seconds the screens wait before they look up the beacons. */
    private void shake() {
        sense();
        // Advancing the shadow clock two seconds runs the delayed lookup; waiting for the
        // backend's answer is left to TestServer.waitFor afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static ActivityController<MainActivity> main() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static ActivityController<IbeaconActivity> shakeScreen(IntentForResult toShake) {
        return Robolectric.buildActivity(IbeaconActivity.class, toShake.intent).setup();
    }

    /** 摇一摇 in the main screen's function menu. */
    private static IntentForResult openShakeScreen(ActivityController<MainActivity> mainCtl) {
        openFromMenu(mainCtl, "摇一摇");
        // The screen is started for a result, so its result can later be handed back to the main
        // screen through receiveResult.
        IntentForResult toShake = shadowOf(mainCtl.get()).getNextStartedActivityForResult();
        assertEquals(1006, toShake.requestCode);
        return toShake;
    }

    private static ShadowSoundPool sounds() {
        // The SoundPool belongs to the BLeManager singleton, so sounds played from either screen
        // within one test land in the same shadow.
        return shadowOf(BLeManager.getInstance().mSP);
    }

    @Test
    public void shakeShowsNearbyScenesAndTheChosenOneOpensInTheWebTab() {
        ActivityController<MainActivity> mainCtl = main();
        IntentForResult toShake = openShakeScreen(mainCtl);
        ActivityController<IbeaconActivity> shakeCtl = shakeScreen(toShake);
        IbeaconActivity screen = shakeCtl.get();
        // Heard in an order unlike the expected one: 02 at -50, 03 at -60 and 01 at -70 come back
        // as name1, name2, name3, so the screen orders by signal strength, not by arrival.
        scan("01", -70, record(5, 10001, 2));
        scan("02", -50, record(5, 10002, 1));
        scan("03", -60, record(5, 10001, 1));
        shake();
        assertTrue(sounds().wasResourcePlayed(R.raw.shake_sound_male));
        // The lookup goes over the network, so the test polls until the third scene row shows.
        TestServer.waitFor(() -> screen.findViewById(R.id.linear_ibeacon_scene3).getVisibility() == View.VISIBLE);
        assertEquals("城市图书馆 示例美术馆 湖滨公园", text(screen, R.id.txtv_ibeacon_name1) + " "
                + text(screen, R.id.txtv_ibeacon_name2) + " " + text(screen, R.id.txtv_ibeacon_name3));
        assertTrue(sounds().wasResourcePlayed(R.raw.shake_match));

        // The first row is the strongest beacon, 城市图书馆; picking it finishes the shake screen with
        // that page as the WebUrl extra.
        screen.findViewById(R.id.linear_ibeacon_scene1).performClick();
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        // Hands the result back in the order the device would: pause the finishing screen, deliver
        // the result, then resume the main screen, which loads the page in its web view.
        shakeCtl.pause();
        shadowOf(mainCtl.get()).receiveResult(toShake.intent, shadowOf(screen).getResultCode(), data);
        mainCtl.resume();
        String url = data.getStringExtra("WebUrl");
        assertTrue(url.endsWith("token=library"));
        TestServer.waitFor(() -> url.equals(webUrl(mainCtl.get(), R.id.webv_main)));
    }

    /** The answer to the "turn Bluetooth on" prompt (7071): yes starts the scan, no turns the function off for good. */
    @Test
    public void bluetoothPromptAnswerStartsTheScanOrTurnsTheFunctionOff() {
        // Turned off before the main screen exists, so its start-up asks to enable Bluetooth with
        // request code 7071.
        shadowOf(adapter).setEnabled(false);
        ActivityController<MainActivity> mainCtl = main();
        IntentForResult ask = shadowOf(mainCtl.get()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE + " 7071", ask.intent.getAction() + " " + ask.requestCode);
        // The adapter is switched on before the OK answer, as the system would have done, so the
        // screen's scan can register a callback.
        shadowOf(adapter).setEnabled(true);
        shadowOf(mainCtl.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("蓝牙已经开启", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        mainCtl.pause();
        shadowOf(adapter).setEnabled(false);
        // Built straight, without the menu's intent; with Bluetooth off it asks with the same 7071
        // request.
        ActivityController<IbeaconActivity> shakeCtl = Robolectric.buildActivity(IbeaconActivity.class).setup();
        ask = shadowOf(shakeCtl.get()).getNextStartedActivityForResult();
        assertEquals(7071, ask.requestCode);
        // Refusing records the function as off in UserConfig, so pausing and resuming asks no
        // more, and a shake only reports that Bluetooth should be checked.
        shadowOf(shakeCtl.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("不允许蓝牙开启", ShadowToast.getTextOfLatestToast());
        assertFalse(UserConfig.getInstance().isIbeaconFuncitonOpen());
        shakeCtl.pause().resume();
        assertNull(shadowOf(shakeCtl.get()).getNextStartedActivityForResult());
        shake();
        assertEquals("请检查蓝牙是否打开", ShadowToast.getTextOfLatestToast());
    }

    /** The shake screen's operation button opens the settings; the shake screen pauses meanwhile. */
    private static IbeaconSetActivity openSettings(ActivityController<IbeaconActivity> shakeCtl) {
        shakeCtl.get().findViewById(R.id.linear_action_operation).performClick();
        shakeCtl.pause();
        Intent toSet = shadowOf(shakeCtl.get()).getNextStartedActivity();
        return Robolectric.buildActivity(IbeaconSetActivity.class, toSet).setup().get();
    }

    /** The settings screen's sound, auto-jump and Bluetooth toggles, each as a shake then behaves. */
    @Test
    public void settingsTogglesSilenceTheShakeStopAutoJumpAndSwitchBluetoothOff() {
        ActivityController<MainActivity> mainCtl = main();
        ActivityController<IbeaconActivity> shakeCtl = shakeScreen(openShakeScreen(mainCtl));
        IbeaconSetActivity set = openSettings(shakeCtl);
        set.findViewById(R.id.toggle_ibeacon_sound).performClick();
        set.findViewById(R.id.toggle_ibeacon_auto_jump).performClick();
        // getBoolean defaults to true here, so the assertion holds only if both toggles stored
        // false.
        SharedPreferences sp = new SharedPreferenceHelp(app).getSharedPreference();
        assertFalse(sp.getBoolean("IbeaconSound", true) || sp.getBoolean("IbeaconAutoJump", true));
        set.findViewById(R.id.linear_action_back).performClick();
        assertTrue(set.isFinishing());
        shakeCtl.resume();
        shake();
        // With no beacons heard and the sound off, the no-scenes toast shows but neither the shake
        // sound nor the no-match sound plays.
        assertEquals("没有找到附近的场景", ShadowToast.getTextOfLatestToast());
        assertFalse(sounds().wasResourcePlayed(R.raw.shake_sound_male) || sounds().wasResourcePlayed(R.raw.shake_nomatch));

        shakeCtl.get().findViewById(R.id.linear_action_back).performClick();
        shakeCtl.pause();
        mainCtl.resume();
        // Counts toasts rather than reading the latest one: with auto jump off, a shake on the
        // main screen shows nothing at all.
        int toasts = ShadowToast.shownToastCount();
        shake();
        assertEquals(toasts, ShadowToast.shownToastCount());

        shakeCtl = shakeScreen(openShakeScreen(mainCtl));
        // The Bluetooth toggle both disables the adapter and stores IbeaconFunction as false; the
        // next shake on the shake screen then reports Bluetooth as off.
        openSettings(shakeCtl).findViewById(R.id.toggle_ibeacon_switch).performClick();
        assertFalse(adapter.isEnabled() || sp.getBoolean("IbeaconFunction", true));
        shakeCtl.resume();
        shake();
        assertEquals("请检查蓝牙是否打开", ShadowToast.getTextOfLatestToast());
    }

    /** With auto jump on, a shake on the main screen looks up the beacons it then hears and opens the first scene. */
    @Test
    public void mainScreenShakeWithAutoJumpOpensTheFirstScene() {
        ActivityController<MainActivity> mainCtl = main();
        sense();
        scan("05", -80, record(5, 10002, 1));
        scan("06", -55, record(5, 10001, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.waitFor(() -> String.valueOf(webUrl(mainCtl.get(), R.id.webv_main)).endsWith("token=lakepark"));
    }

    /** Status codes 200–203 (off, on, no Bluetooth, no Bluetooth LE) decide what a shake on the shake screen says. */
    @Test
    public void bluetoothStatusDecidesWhatAShakeSays() {
        shakeScreen(openShakeScreen(main()));
        // said[status - 200] picks each status's toast: 200 expects the check-Bluetooth text, 201
        // the no-scenes text, and 202 and 203 the two unsupported texts, said[2] and said[3].
        String[] said = {"请检查蓝牙是否打开", "没有找到附近的场景", "当前设备不支持蓝牙", "当前设备不支持蓝牙BLE"};
        for (int status = 200; status <= 203; status++) {
            // setBLeStatus sets the singleton's status directly, so one shake screen serves all
            // four shakes.
            BLeManager.getInstance().setBLeStatus(status);
            shake();
            assertEquals(said[status - 200], ShadowToast.getTextOfLatestToast());
        }
    }

    /** iBeacon records parse wherever the manufacturer data starts; the lookup string lists beacons strongest first. */
    @Test
    public void recordsParseAndTheLookupListsBeaconsStrongestFirst() {
        // start 2 puts the copied header at indices 0 to 5; major 513 and minor 258 come through
        // as written, and the rssi argument is returned unchanged.
        iBeaconClass.iBeacon b = iBeaconClass.fromScanData(null, -59, record(2, 513, 258));
        assertEquals(UUID + " 513 258 -59", b.proximityUuid + " " + b.major + " " + b.minor + " " + b.rssi);
        byte[] other = record(5, 1, 1);
        // Index 8 is the last copied header byte for start 5; changing that byte alone makes the
        // parser reject the record.
        other[8] = 0x16;
        assertNull(iBeaconClass.fromScanData(null, -59, other));
        // The bare 9-byte header has no UUID, major or minor after it and is rejected as well.
        assertNull(iBeaconClass.fromScanData(null, -59, new byte[]{2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15}));

        // Building the main screen registers the scan callbacks that scan() feeds.
        main();
        scan("01", -70, record(5, 10001, 2));
        scan("02", -50, record(5, 10002, 1));
        // A second packet from 01 at -40 neither adds an entry nor moves 01 ahead: the expected
        // order -50, -60, -70 keeps its first reading. The start-3 record parses like the others,
        // and 04's altered record adds nothing.
        scan("01", -40, record(5, 10001, 2));
        scan("03", -60, record(3, 10001, 1));
        scan("04", -30, other);
        assertEquals(UUID + " 10002 1," + UUID + " 10001 1," + UUID + " 10001 2", BLeManager.getInstance().getIBeaconData());
    }
}
