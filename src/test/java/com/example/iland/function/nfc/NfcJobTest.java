package com.example.iland.function.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.database.DBHelper;
import com.example.iland.function.author.WorkEditActivity;
import com.example.iland.function.main.MainActivity;
import com.example.iland.model.UserModel;
import com.example.iland.util.FileUploadUtils;
import com.google.gson.JsonParser;
import com.test.tryndk.Hello;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/** J26–J29: NFC tags reach the check and the bind through foreground dispatch; the NFC settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NfcJobTest {
    private Application app;
    private String host;
    private String wx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DBHelper.class, "db", null);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        host = TestServer.start();
        ConnectHelper.getInstance().init(app);
        Reply r = new Reply();
        ConnectHelper.getInstance().doUserLogin("artist", "artist123", r, r);
        UserModel user = new UserModel();
        new ConnectResponseParser().parserUserLogin(r.await(), user, new ArrayList<>(), new String[1]);
        UserConfig.getInstance().init(app, user);
        wx = user.getWechaId();
    }

    private String publishWork(String title, String pic) {
        Reply r = new Reply();
        ConnectHelper.getInstance().publishAuthorWork(wx, "1", "油画", pic, "info", title, "w", "2016-01-02", pic, r, r);
        return JsonParser.parseString(r.await()).getAsJsonObject().get("in").getAsString();
    }

    private static String tagUrl(String chk) {
        return "http://127.0.0.1/anti?sn=1&chk=" + chk;
    }

    private void bind(String workId, String chk, byte[] uid) {
        Reply r = new Reply();
        ConnectHelper.getInstance().getAntiBind(wx, chk, Hello.getHello(hex(uid), 0),
                Hello.getHello(workId, 1), Hello.getHello(workId, 0), r, r);
        assertEquals(0, new ConnectResponseParser().parsergetAntiBind(r.await(), new String[1]));
    }

    private static String hex(byte[] id) {
        StringBuilder s = new StringBuilder();
        for (byte b : id) s.append(String.format("%02X", b & 0xff));
        return s.toString();
    }

    /** The intent the NFC service sends for a tag while dispatch is on with no filters. */
    static Intent tagIntent(byte[] uid, String url) {
        Tag tag = Tag.createMockTag(uid, new int[0], new Bundle[0], 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, uid)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createUri(url))});
    }

    /** Holds a tag to the phone: the foreground dispatch's PendingIntent brings it to the screen in front. */
    private void touch(ActivityController<? extends Activity> ctl, byte[] uid, String url) throws Exception {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        assertEquals(ctl.get(), nfc.getEnabledActivity());
        assertNull(nfc.getFilters());
        nfc.getIntent().send(app, 0, tagIntent(uid, url));
        ctl.newIntent(shadowOf(app).getNextStartedActivity());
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

    private static String webUrl(MainActivity main) {
        return shadowOf((android.webkit.WebView) main.findViewById(R.id.webv_main)).getLastLoadedUrl();
    }

    /** J26: 碰一碰 and a tag on the main screen both open the tag's page in the web tab. */
    @Test
    public void touchOpensTheTagsPageInTheWebTab() throws Exception {
        byte[] uid = {0x04, 0x26, (byte) 0xA1, 0x0F};
        String id = publishWork("touch-" + System.nanoTime(), "");
        bind(id, "t" + id, uid);
        String authorPage = "http://" + host.substring(7) + "/index.php?g=Wap&m=Index&a=art_index&token=article&uid=" + wx;

        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        main.findViewById(R.id.linear_btn_function).performClick();
        clickLabel(ReflectionHelpers.getField(main, "mFunctionMenu"), "碰一碰");
        Intent toNfc = shadowOf(main).getNextStartedActivity();
        mainCtl.pause();
        ActivityController<NFCActivity> nfcCtl = Robolectric.buildActivity(NFCActivity.class, toNfc).setup();
        touch(nfcCtl, uid, tagUrl("t" + id));
        TestServer.waitFor(() -> nfcCtl.get().isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        nfcCtl.pause();
        mainCtl.newIntent(back).resume();
        TestServer.waitFor(() -> authorPage.equals(webUrl(main)));

        ActivityController<MainActivity> againCtl = Robolectric.buildActivity(MainActivity.class).setup();
        touch(againCtl, uid, tagUrl("t" + id));
        TestServer.waitFor(() -> authorPage.equals(webUrl(againCtl.get())));
    }
}
