package com.example.iland.function.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.TestServer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/** J25: shake → BLE scan → app_findby_ibeacon → scenes → the web tab. */
@RunWith(RobolectricTestRunner.class)
public class IbeaconJobTest {
    private static final String UUID = "fda50693a4e24fb1afcfc6eb07647825";
    private Application app;
    private Sensor accelerometer;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
        ReflectionHelpers.setStaticField(BLeManager.class, "s_instance", null);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        String host = TestServer.start();
        ConnectHelper.getInstance().init(app);
        TestServer.Reply r = new TestServer.Reply();
        ConnectHelper.getInstance().doUserLogin("artist", "artist123", r, r);
        UserModel user = new UserModel();
        new ConnectResponseParser().parserUserLogin(r.await(), user, new ArrayList<>(), new String[1]);
        UserConfig.getInstance().init(app, user);
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data 4C 00 02 15, uuid, major, minor, power. */
    static byte[] record(String uuid, int major, int minor) {
        byte[] r = new byte[30];
        byte[] head = {2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(uuid.substring(2 * i, 2 * i + 2), 16);
        }
        r[25] = (byte) (major >> 8); r[26] = (byte) major; r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        r[29] = (byte) 0xc5;
        return r;
    }

    private void scan(String address, int rssi, byte[] record) {
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(ShadowBluetoothDevice.newInstance(address), rssi, record);
        }
    }

    private void shake(float force) {
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, force, 9.8f}).build());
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

    @Test
    public void shakeShowsNearbyScenesAndTheChosenOneOpensInTheWebTab() {
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.linear_btn_function).performClick();
        clickLabel(ReflectionHelpers.getField(main, "mFunctionMenu"), "摇一摇");
        ShadowActivity.IntentForResult toShake = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1006, toShake.requestCode);
        mainCtl.pause();
        ActivityController<IbeaconActivity> shakeCtl = Robolectric.buildActivity(IbeaconActivity.class, toShake.intent).setup();
        IbeaconActivity screen = shakeCtl.get();

        scan("00:11:22:33:44:01", -70, record(UUID, 10001, 2));
        scan("00:11:22:33:44:02", -50, record(UUID, 10002, 1));
        scan("00:11:22:33:44:03", -60, record(UUID, 10001, 1));
        shake(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row3 = screen.findViewById(R.id.linear_ibeacon_scene3);
        TestServer.waitFor(() -> row3.getVisibility() == View.VISIBLE);
        assertEquals("城市图书馆", ((TextView) screen.findViewById(R.id.txtv_ibeacon_name1)).getText().toString());
        assertEquals("示例美术馆", ((TextView) screen.findViewById(R.id.txtv_ibeacon_name2)).getText().toString());
        assertEquals("湖滨公园", ((TextView) screen.findViewById(R.id.txtv_ibeacon_name3)).getText().toString());

        screen.findViewById(R.id.linear_ibeacon_scene1).performClick();
        assertTrue(screen.isFinishing());
        Intent data = shadowOf(screen).getResultIntent();
        shakeCtl.pause();
        shadowOf(main).receiveResult(toShake.intent, shadowOf(screen).getResultCode(), data);
        mainCtl.resume();
        shadowOf(Looper.getMainLooper()).idle();
        String url = data.getStringExtra("WebUrl");
        assertTrue(url, url.endsWith("token=library"));
        ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.webv_main));
        assertEquals(url, web.getLastLoadedUrl());
    }
}
