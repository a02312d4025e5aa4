/*
 * Drives the app's NFC screens under Robolectric against the test server. Each test publishes a
 * work through ConnectHelper and binds a tag id and check value to it. It then simulates a tag
 * touch and asserts what the screen shows or hands back. setUp must run first: it makes the shadow
 * NFC adapter exist and be enabled, logs in the artist account and starts the server. touch needs
 * the screen under test to hold foreground dispatch with no filters; it fires that dispatch's
 * PendingIntent with a tagIntent and delivers the started activity as a new intent. Tests that
 * change mStrToken restore it in finally.
 */
package com.example.iland.function.nfc;

import static com.example.iland.TestServer.text;
import static com.example.iland.function.ibeacon.IbeaconJobTest.openFromMenu;
import static com.example.iland.function.showBigImg.ShowBigImageJobTest.image;
import static com.example.iland.function.showBigImg.ShowBigImageJobTest.shows;
import static com.example.iland.function.ibeacon.IbeaconJobTest.webUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectRequestMaker;
import com.example.iland.data.ConnectResponseParser;
import com.example.iland.function.author.WorkEditActivity;
import com.example.iland.function.main.MainActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/** J26–J29: NFC tags reach the check and the bind through foreground dispatch; the NFC settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NfcJobTest {
    private Application app;
    /**
     * Base address returned by TestServer.start; every expected page URL is built on it.
     */
    private String host;
    /**
     * Id returned by the artist login; it is passed as the owner to every publish and bind and
     * appears in the expected author and work URLs.
     */
    private String wx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The hardware flag and the NFC feature are set before the adapter is fetched, so
        // getDefaultAdapter has an adapter whose shadow can be enabled for the screens' foreground
        // dispatch.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        wx = TestServer.login("artist", "artist123").getWechaId();
        host = TestServer.start();
    }

    /**
     * Passes one Reply as both callbacks, blocks on await and returns the "in" field of the JSON
     * answer as the new work's id; pic goes in two argument positions and may be empty.
     */
    private String publishWork(String title, String pic) {
        Reply r = new Reply();
        ConnectHelper.getInstance().publishAuthorWork(wx, "1", "油画", pic, "info", title, "w", "2016-01-02", pic, r, r);
        return JsonParser.parseString(r.await()).getAsJsonObject().get("in").getAsString();
    }

    /**
     * Only chk varies; tests build it as one letter plus the work id, so each test's check value
     * differs from the others.
     */
    private static String tagUrl(String chk) {
        return "http://127.0.0.1/anti?sn=1&chk=" + chk;
    }

    /**
     * Binds tag uid and check value chk to workId, sending uid and workId through Hello.getHello
     * as the call takes them; the parser must return 0, so a failed bind stops the test here.
     */
    private void bind(String workId, String chk, String uid) {
        Reply r = new Reply();
        ConnectHelper.getInstance().getAntiBind(wx, chk, Hello.getHello(uid, 0),
                Hello.getHello(workId, 1), Hello.getHello(workId, 0), r, r);
        assertEquals(0, new ConnectResponseParser().parsergetAntiBind(r.await(), new String[1]));
    }

    /** The intent the NFC service sends for a tag (id in hex) while dispatch is on with no filters. */
    static Intent tagIntent(String hex, String url) {
        // Two hex digits per byte: "04A10F" gives the three bytes 0x04, 0xA1, 0x0F; for an odd
        // length the last digit is dropped by the integer division.
        byte[] uid = new byte[hex.length() / 2];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // A mock tag with no technologies and no tech extras; only its id is read back.
        Tag tag = Tag.createMockTag(uid, new int[0], new Bundle[0], 0L);
        // Carries the tag, its id and one NDEF message holding a single URI record of url, the
        // extras NFCparser reads.
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, uid)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createUri(url))});
    }

    /** Holds a tag to the phone: the foreground dispatch's PendingIntent brings it to the screen in front. */
    private void touch(ActivityController<? extends Activity> ctl, String uid, String url) throws Exception {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app));
        // The activity must be the one holding dispatch, with null filters, or a real tag would
        // never reach it.
        assertEquals(ctl.get(), nfc.getEnabledActivity());
        assertNull(nfc.getFilters());
        // send fills the dispatch PendingIntent with the tag intent; Robolectric records the
        // start, which the next line takes and hands to the controller as onNewIntent.
        nfc.getIntent().send(app, 0, tagIntent(uid, url));
        ctl.newIntent(shadowOf(app).getNextStartedActivity());
    }

    /** J26: 碰一碰 and a tag on the main screen both open the tag's page in the web tab. */
    @Test
    public void touchOpensTheTagsPageInTheWebTab() throws Exception {
        String uid = "0426A10F";
        // nanoTime keeps titles unique across runs against the same server.
        String id = publishWork("touch-" + System.nanoTime(), "");
        bind(id, "t" + id, uid);
        // The web tab ends on the author's page for wx, not on the tag's own URL.
        String authorPage = host + "/index.php?g=Wap&m=Index&a=art_index&token=article&uid=" + wx;

        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        openFromMenu(mainCtl, "碰一碰");
        // The menu entry starts NFCActivity with a plain start, not for a result as 防伪 does.
        Intent toNfc = shadowOf(mainCtl.get()).getNextStartedActivity();
        ActivityController<NFCActivity> nfcCtl = Robolectric.buildActivity(NFCActivity.class, toNfc).setup();
        touch(nfcCtl, uid, tagUrl("t" + id));
        // After the check the NFC screen finishes and starts MainActivity; the test takes that
        // intent.
        TestServer.waitFor(() -> nfcCtl.get().isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The NFC screen is paused before MainActivity gets the intent and resumes, in the order
        // the system uses.
        nfcCtl.pause();
        mainCtl.newIntent(back).resume();
        TestServer.waitFor(() -> authorPage.equals(webUrl(mainCtl.get(), R.id.webv_main)));

        // Second case: MainActivity is itself in front and holds the dispatch, so the tag is
        // handled there.
        ActivityController<MainActivity> againCtl = Robolectric.buildActivity(MainActivity.class).setup();
        touch(againCtl, uid, tagUrl("t" + id));
        TestServer.waitFor(() -> authorPage.equals(webUrl(againCtl.get(), R.id.webv_main)));

        // An HTML page for an answer is taken as a request error there too.
        ReflectionHelpers.setField(ConnectRequestMaker.getInstance(), "mStrToken", "article&m=Index");
        // finally puts the normal token back, or every later request in the process would be sent
        // with the altered one.
        try {
            touch(againCtl, uid, tagUrl("t" + id));
            TestServer.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ReflectionHelpers.setField(ConnectRequestMaker.getInstance(), "mStrToken", "article");
        }
    }

    /**
     * Uploads a 37-pixel image; callbacks may arrive on another thread, hence the synchronized
     * Vector, and an error adds "error" so the wait ends and that string is returned.
     */
    private String upload() throws Exception {
        List<String> urls = new Vector<>();
        new FileUploadUtils().uploadFile(image(37), new FileUploadUtils.UploadCallback() {
            @Override
            public void uploadSuccess(List<String> imgUrlList) {
                urls.addAll(imgUrlList);
            }

            @Override
            public void uploadError() {
                urls.add("error");
            }
        });
        TestServer.waitFor(() -> !urls.isEmpty());
        return urls.get(0);
    }

    /**
     * Builds NfcConfirmActivity from the next started intent, checks its title bar and returns the
     * URL last loaded in its web view.
     */
    private String openedPage(String title) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        NfcConfirmActivity page = Robolectric.buildActivity(NfcConfirmActivity.class, intent).setup().get();
        assertEquals(title, text(page, R.id.txtv_action_title));
        return shadowOf((WebView) page.findViewById(R.id.webv_nfc_confirm)).getLastLoadedUrl();
    }

    /** J27: 防伪 shows a bound tag's work (title, picture) and opens its work and author pages; an unknown tag fails. */
    @Test
    public void antiFakeShowsTheBoundWorkOrTheFailureText() throws Exception {
        String uid = "04273C";
        String title = "fake-" + System.nanoTime();
        // The uploaded picture URL is published so the result screen has a 37-pixel-wide image to
        // show.
        String id = publishWork(title, upload());
        bind(id, "f" + id, uid);

        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        openFromMenu(mainCtl, "防伪");
        IntentForResult toNfc = shadowOf(mainCtl.get()).getNextStartedActivityForResult();
        // 防伪 starts NFCActivity for a result with 7003; the bind from the edit screen uses 7002.
        assertEquals(7003, toNfc.requestCode);
        ActivityController<NFCActivity> ctl = Robolectric.buildActivity(NFCActivity.class, toNfc.intent).setup();
        NFCActivity nfc = ctl.get();
        touch(ctl, uid, tagUrl("f" + id));
        View success = nfc.findViewById(R.id.act_nfc_success_layout);
        TestServer.waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(title, text(nfc, R.id.act_nfc_result_title));
        // The work's picture must appear at the uploaded width of 37.
        shows((ImageView) nfc.findViewById(R.id.act_nfc_result_content), 37);

        nfc.findViewById(R.id.act_nfc_result_work).performClick();
        assertEquals(host + "/index.php?g=Wap&m=Index&a=art_content&id=" + id
                + "&token=article&wecha_id=" + wx, openedPage("作品详情"));
        nfc.findViewById(R.id.act_nfc_result_author).performClick();
        assertTrue(openedPage("作家详情").endsWith("a=art_index&token=article&uid=" + wx));

        // Tag id 042700 was never bound, so the check for this chk fails.
        touch(ctl, "042700", tagUrl("f" + id));
        View fail = nfc.findViewById(R.id.act_nfc_fail_layout);
        TestServer.waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("该标签未通过防伪认证，可能是仿品",
                text(nfc, R.id.act_nfc_result_error));

        // An HTML page for an answer is taken as a request error: the screen stays as it is.
        ReflectionHelpers.setField(ConnectRequestMaker.getInstance(), "mStrToken", "article&m=Index");
        try {
            touch(ctl, uid, tagUrl("f" + id));
            // The failure is only logged under the tag 请求错误; the fail layout from the previous
            // touch must stay visible.
            TestServer.waitFor(() -> !ShadowLog.getLogsForTag("请求错误").isEmpty());
        } finally {
            ReflectionHelpers.setField(ConnectRequestMaker.getInstance(), "mStrToken", "article");
        }
        assertEquals(View.VISIBLE, fail.getVisibility());
    }

    /** J28 (the bind itself: WorkJobTest): on the work edit screen, a tag bound to another work brings its error back. */
    @Test
    public void bindFromWorkEditShowsTheErrorOfATagBoundElsewhere() throws Exception {
        String uid = "04285A";
        String first = publishWork("bind-" + System.nanoTime(), "");
        String chk = "b" + first;
        // The tag is bound to the first work; the edit screen is then opened for a second, newly
        // published work.
        bind(first, chk, uid);

        WorkEditActivity edit = Robolectric.buildActivity(WorkEditActivity.class,
                new Intent().putExtra("intent_work_id", publishWork("bind-" + System.nanoTime(), ""))).setup().get();
        Button button = (Button) edit.findViewById(R.id.btn_bind_nfc);
        // Waits until the edit screen has loaded the second work's state and its button reads 未绑定.
        TestServer.waitFor(() -> "未绑定".equals(button.getText().toString()));
        button.performClick();
        IntentForResult toNfc = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(7002, toNfc.requestCode);
        ActivityController<NFCActivity> ctl = Robolectric.buildActivity(NFCActivity.class, toNfc.intent).setup();
        touch(ctl, uid, tagUrl(chk));
        TestServer.waitFor(() -> ctl.get().isFinishing());
        // Robolectric does not route results between activities, so the NFC screen's result code
        // and intent are handed to the edit screen by hand.
        shadowOf(edit).receiveResult(toNfc.intent, shadowOf(ctl.get()).getResultCode(), shadowOf(ctl.get()).getResultIntent());
        assertEquals("该标签已绑定其他作品", ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the error, so the user can try another tag.
        assertTrue(button.isEnabled());
    }

    /** J29: the NFC screen's operation button opens the NFC settings, whose two toggles keep what they are set to. */
    @Test
    public void nfcScreenOpensSettingsWhoseTogglesKeepTheirState() {
        // Opened with NFCFunction 7001, the extra the screen reads for its mode.
        NFCActivity nfc = Robolectric.buildActivity(NFCActivity.class, new Intent().putExtra("NFCFunction", 7001)).setup().get();
        nfc.findViewById(R.id.linear_action_operation).performClick();
        Intent toSet = shadowOf(nfc).getNextStartedActivity();
        NFCSetActivity set = Robolectric.buildActivity(NFCSetActivity.class, toSet).setup().get();
        ToggleButton sound = (ToggleButton) set.findViewById(R.id.toggle_nfc_sound);
        // Both toggles start checked when nothing has been stored yet.
        assertTrue(sound.isChecked() && ((ToggleButton) set.findViewById(R.id.toggle_nfc_switch)).isChecked());
        sound.performClick();
        set.findViewById(R.id.linear_action_back).performClick();
        assertTrue(set.isFinishing());

        // A new screen from the same intent reads the sound toggle back as off, so the click was
        // stored.
        NFCSetActivity again = Robolectric.buildActivity(NFCSetActivity.class, toSet).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.toggle_nfc_sound)).isChecked());
        again.findViewById(R.id.toggle_nfc_switch).performClick();
        SharedPreferences sp = new SharedPreferenceHelp(app).getSharedPreference();
        // The default true in getBoolean means a missing key fails too; both keys must have been
        // written as false.
        assertFalse(sp.getBoolean("NFCSound", true) || sp.getBoolean("NFCFunction", true));
    }

    /** Tag parsing: a tag or NDEF intent gives the record's URL (http:// added when it has no scheme, a secure address kept) and the tag id in hex. */
    @Test
    public void parserReadsTheRecordUrlAndTheTagId() {
        // parseNFC gives a map with the record URL under TrueUrl and the tag id in hex under
        // StrUID.
        HashMap<String, String> tag = new NFCparser().parseNFC(tagIntent("04A10F", tagUrl("c9")));
        assertEquals(tagUrl("c9"), tag.get("TrueUrl"));
        assertEquals("04A10F", tag.get("StrUID"));
        Intent ndef = tagIntent("FE", "127.0.0.1/anti?chk=c9").setAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        HashMap<String, String> bare = new NFCparser().parseNFC(ndef);
        assertEquals("http://127.0.0.1/anti?chk=c9", bare.get("TrueUrl"));
        assertEquals("FE", bare.get("StrUID"));
        // putExtra returns the same intent, replacing its messages with an absolute-URI record
        // whose https address must come back unchanged.
        Intent secure = ndef.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(new NdefRecord(
                NdefRecord.TNF_ABSOLUTE_URI, new byte[]{'u'}, new byte[0], "https://127.0.0.1/anti?chk=c9".getBytes()))});
        assertEquals("https://127.0.0.1/anti?chk=c9", new NFCparser().parseNFC(secure).get("TrueUrl"));
        // An intent without tag extras yields null, not an empty map.
        assertNull(new NFCparser().parseNFC(new Intent().putExtra("NFCWebUrl", tagUrl("c9"))));
    }
}
