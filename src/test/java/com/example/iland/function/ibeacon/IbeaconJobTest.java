package com.example.iland.function.ibeacon;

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
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.DBHelper;
import com.example.iland.function.main.MainActivity;
import com.example.iland.model.UserModel;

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
    private static final String UUID = "fda50693a4e24fb1afcfc6eb07647825";
    private Application app;
    private Sensor accelerometer;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DBHelper.getDatabase();
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
        // BLeManager is a process singleton holding the first main screen's listeners: each test gets a new one.
        ReflectionHelpers.setStaticField(BLeManager.class, "s_instance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        TestServer.start();
        ConnectHelper.getInstance().init(app);
        TestServer.Reply r = new TestServer.Reply();
        ConnectHelper.getInstance().doUserLogin("artist", "artist123", r, r);
        UserModel user = new UserModel();
        new ConnectResponseParser().parserUserLogin(r.await(), user, new ArrayList<>(), new String[1]);
        UserConfig.getInstance().init(app, user);
    }

    /** An iBeacon advertisement from `start`: Apple's manufacturer data 4C 00 02 15, uuid, major, minor, power. */
    static byte[] record(int start, int major, int minor) {
        byte[] r = new byte[start + 25];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 5 - start, r, 0, start + 4);
        for (int i = 0; i < 16; i++) {
            r[start + 4 + i] = (byte) Integer.parseInt(UUID.substring(2 * i, 2 * i + 2), 16);
        }
        r[start + 20] = (byte) (major >> 8);
        r[start + 21] = (byte) major;
        r[start + 22] = (byte) (minor >> 8);
        r[start + 23] = (byte) minor;
        r[start + 24] = (byte) 0xc5;
        return r;
    }

    private void scan(String address, int rssi, byte[] record) {
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(ShadowBluetoothDevice.newInstance(address), rssi, record);
        }
    }

    /** One accelerometer sample, then the two seconds the screens wait before they look up the beacons. */
    private void shake(float force) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, force, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void clickLabel(View root, String label) {
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickLabel(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** 摇一摇 in the main screen's function menu. */
    private IntentForResult openShakeScreen(ActivityController<MainActivity> mainCtl) {
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.linear_btn_function).performClick();
        clickLabel(ReflectionHelpers.getField(main, "mFunctionMenu"), "摇一摇");
        IntentForResult toShake = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1006, toShake.requestCode);
        mainCtl.pause();
        return toShake;
    }

    private static String webUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.webv_main)).getLastLoadedUrl();
    }

    private static ShadowSoundPool sounds() {
        return shadowOf(BLeManager.getInstance().mSP);
    }

    @Test
    public void shakeShowsNearbyScenesAndTheChosenOneOpensInTheWebTab() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        IntentForResult toShake = openShakeScreen(mainCtl);
        ActivityController<IbeaconActivity> shakeCtl = Robolectric.buildActivity(IbeaconActivity.class, toShake.intent).setup();
        IbeaconActivity screen = shakeCtl.get();

        scan("00:11:22:33:44:01", -70, record(5, 10001, 2));
        scan("00:11:22:33:44:02", -50, record(5, 10002, 1));
        scan("00:11:22:33:44:03", -60, record(5, 10001, 1));
        shake(20);
        assertTrue(sounds().wasResourcePlayed(R.raw.shake_sound_male));
        View row3 = screen.findViewById(R.id.linear_ibeacon_scene3);
        TestServer.waitFor(() -> row3.getVisibility() == View.VISIBLE);
        assertEquals("城市图书馆", ((TextView) screen.findViewById(R.id.txtv_ibeacon_name1)).getText().toString());
        assertEquals("示例美术馆", ((TextView) screen.findViewById(R.id.txtv_ibeacon_name2)).getText().toString());
        assertEquals("湖滨公园", ((TextView) screen.findViewById(R.id.txtv_ibeacon_name3)).getText().toString());
        assertTrue(sounds().wasResourcePlayed(R.raw.shake_match));

        screen.findViewById(R.id.linear_ibeacon_scene1).performClick();
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        shakeCtl.pause();
        shadowOf(mainCtl.get()).receiveResult(toShake.intent, shadowOf(screen).getResultCode(), data);
        mainCtl.resume();
        shadowOf(Looper.getMainLooper()).idle();
        String url = data.getStringExtra("WebUrl");
        assertTrue(url, url.endsWith("token=library"));
        assertEquals(url, webUrl(mainCtl.get()));
    }

    /** The answer to the "turn Bluetooth on" prompt (7071): yes starts the scan, no turns the function off for good. */
    @Test
    public void bluetoothPromptAnswerStartsTheScanOrTurnsTheFunctionOff() {
        shadowOf(adapter).setEnabled(false);
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertEquals(7071, ask.requestCode);
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals("蓝牙已经开启", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        mainCtl.pause();
        shadowOf(adapter).setEnabled(false);
        ActivityController<IbeaconActivity> shakeCtl = Robolectric.buildActivity(IbeaconActivity.class).setup();
        ask = shadowOf(shakeCtl.get()).getNextStartedActivityForResult();
        assertEquals(7071, ask.requestCode);
        shadowOf(shakeCtl.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("不允许蓝牙开启", ShadowToast.getTextOfLatestToast());
        assertFalse(UserConfig.getInstance().isIbeaconFuncitonOpen());
        shadowOf(shakeCtl.get()).clearNextStartedActivities();
        shakeCtl.pause().resume();
        assertNull(shadowOf(shakeCtl.get()).getNextStartedActivity());
        shake(20);
        assertEquals("请检查蓝牙是否打开", ShadowToast.getTextOfLatestToast());
    }

    /** The shake screen's operation button opens the settings; back on the shake screen once they close. */
    private IbeaconSetActivity openSettings(ActivityController<IbeaconActivity> shakeCtl) {
        shakeCtl.get().findViewById(R.id.linear_action_operation).performClick();
        Intent toSet = shadowOf(shakeCtl.get()).getNextStartedActivity();
        shakeCtl.pause();
        return Robolectric.buildActivity(IbeaconSetActivity.class, toSet).setup().get();
    }

    /** The settings screen's sound, auto-jump and Bluetooth toggles, each as a shake then behaves. */
    @Test
    public void settingsTogglesSilenceTheShakeStopAutoJumpAndSwitchBluetoothOff() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<IbeaconActivity> shakeCtl =
                Robolectric.buildActivity(IbeaconActivity.class, openShakeScreen(mainCtl).intent).setup();
        IbeaconSetActivity set = openSettings(shakeCtl);
        set.findViewById(R.id.toggle_ibeacon_sound).performClick();
        set.findViewById(R.id.toggle_ibeacon_auto_jump).performClick();
        SharedPreferences sp = new SharedPreferenceHelp(app).getSharedPreference();
        assertFalse(sp.getBoolean("IbeaconSound", true) || sp.getBoolean("IbeaconAutoJump", true));
        set.findViewById(R.id.linear_action_back).performClick();
        assertTrue(set.isFinishing());
        shakeCtl.resume();
        shake(20);
        assertEquals("没有找到附近的场景", ShadowToast.getTextOfLatestToast());
        assertFalse(sounds().wasResourcePlayed(R.raw.shake_sound_male) || sounds().wasResourcePlayed(R.raw.shake_nomatch));

        shakeCtl.get().findViewById(R.id.linear_action_back).performClick();
        shakeCtl.pause();
        mainCtl.resume();
        int toasts = ShadowToast.shownToastCount();
        shake(20);
        assertEquals(toasts, ShadowToast.shownToastCount());

        shakeCtl = Robolectric.buildActivity(IbeaconActivity.class, openShakeScreen(mainCtl).intent).setup();
        openSettings(shakeCtl).findViewById(R.id.toggle_ibeacon_switch).performClick();
        assertFalse(adapter.isEnabled() || sp.getBoolean("IbeaconFunction", true));
        shakeCtl.resume();
        shake(20);
        assertEquals("请检查蓝牙是否打开", ShadowToast.getTextOfLatestToast());
    }

    /** With auto jump on, a shake on the main screen looks up the beacons it then hears and opens the first scene. */
    @Test
    public void mainScreenShakeWithAutoJumpOpensTheFirstScene() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 20, 9.8f}).build());
        scan("00:11:22:33:44:05", -80, record(5, 10002, 1));
        scan("00:11:22:33:44:06", -55, record(5, 10001, 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestServer.waitFor(() -> String.valueOf(webUrl(mainCtl.get())).endsWith("token=lakepark"));
    }

    /** Status codes 200–203 (off, on, no Bluetooth, no Bluetooth LE) decide what a shake on the shake screen says. */
    @Test
    public void bluetoothStatusDecidesWhatAShakeSays() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        IntentForResult toShake = openShakeScreen(mainCtl);
        Robolectric.buildActivity(IbeaconActivity.class, toShake.intent).setup();
        String[] said = {"请检查蓝牙是否打开", "没有找到附近的场景", "当前设备不支持蓝牙", "当前设备不支持蓝牙BLE"};
        for (int status = 200; status <= 203; status++) {
            BLeManager.getInstance().setBLeStatus(status);
            shake(20);
            assertEquals(said[status - 200], ShadowToast.getTextOfLatestToast());
        }
    }

    /** iBeacon records parse wherever the manufacturer data starts; the lookup string lists beacons strongest first. */
    @Test
    public void recordsParseAndTheLookupListsBeaconsStrongestFirst() {
        iBeaconClass.iBeacon b = iBeaconClass.fromScanData(ShadowBluetoothDevice.newInstance("00:11:22:33:44:07"), -59, record(2, 513, 258));
        assertEquals("fda50693-a4e2-4fb1-afcf-c6eb07647825", b.proximityUuid);
        assertEquals(513, b.major);
        assertEquals(258, b.minor);
        assertEquals(-59, b.rssi);
        assertEquals("00:11:22:33:44:07", b.bluetoothAddress);
        byte[] other = record(5, 1, 1);
        other[8] = 0x16;
        assertNull(iBeaconClass.fromScanData(null, -59, other));
        assertNull(iBeaconClass.fromScanData(null, -59, new byte[]{2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15}));

        Robolectric.buildActivity(MainActivity.class).setup();
        scan("00:11:22:33:44:01", -70, record(5, 10001, 2));
        scan("00:11:22:33:44:02", -50, record(5, 10002, 1));
        scan("00:11:22:33:44:01", -40, record(5, 10001, 2));
        scan("00:11:22:33:44:03", -60, record(3, 10001, 1));
        scan("00:11:22:33:44:04", -30, other);
        String u = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
        assertEquals(u + " 10002 1," + u + " 10001 1," + u + " 10001 2", BLeManager.getInstance().getIBeaconData());
    }
}
