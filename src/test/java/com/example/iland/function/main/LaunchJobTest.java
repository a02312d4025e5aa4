/*
 * Starts the app through LoadingActivity with a launcher intent and reads which screen it opens
 * once the backend has answered. The backend runs for every test on a fresh database, and the
 * saved preferences choose the path: none means register, a saved password means log in, and a
 * password the backend refuses leads to the error screen. Tests write the preferences before
 * launching to pick a path.
 */
package com.example.iland.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.android.volley.RequestQueue;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectRequestMaker;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.database.UserInfoDao;
import com.example.iland.function.login.LoginErrorActivity;
import com.example.iland.function.radar.RadarActivity;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

/** J1: the launcher starts LoadingActivity, which registers or logs in and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = new SharedPreferenceHelp(ctx).getSharedPreference();

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.freshDb();
    }

    /** Starts the app from the launcher; returns the screen it opens once the backend answered. */
    private Intent launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
        // peek leaves the intent queued, so the intent returned is the first screen started.
        TestServer.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void firstStartRegistersThenNextStartLogsInWithTheSavedPassword() {
        Intent next = launch();
        assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(IntroduceActivity.TO_RADAR_ACTIVITY, next.getIntExtra("JUMP_TYPE", -1));
        String password = prefs.getString("PassWord", "");
        assertFalse(password.isEmpty());
        // Registration saves the password, the device UUID and the WechatID, and the same WechatID
        // must reach both UserConfig and the user table.
        assertEquals(CommonUtil.getMyUUID(ctx), prefs.getString("UUID", null));
        String wechatId = prefs.getString("WechatID", "");
        assertFalse(wechatId.isEmpty());
        assertEquals(wechatId, UserConfig.getInstance().getUserInfo().getWechaId());
        assertEquals(wechatId, new UserInfoDao(ctx).queryUserInfo().getWechaId());

        // The intro opens (it clears the first-run flag); meanwhile the account keeps a scene.
        Robolectric.buildActivity(IntroduceActivity.class, next).setup();
        LocalSceneModel scene = MainShellJobTest.scene(TestServer.start().substring(7), "museum", "示例美术馆", 0);
        Reply upload = new Reply();
        // One Reply is passed as both the success and the error listener, so await() waits for
        // whichever answer comes.
        ConnectHelper.getInstance().uploadScene(new ArrayList<>(Collections.singletonList(scene)), 0, upload, upload);
        upload.await();

        // Resetting toasts makes the later toast check see only the second launch.
        ShadowToast.reset();
        next = launch();
        // The saved password sends the second launch to the radar with FromType 1 instead of the
        // intro, without registering again, and the scene uploaded under the account is then
        // pulled into the local table.
        assertEquals(RadarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("FromType", 0));
        assertFalse(ShadowToast.showedToast("注册成功"));
        assertEquals(password, prefs.getString("PassWord", ""));
        LocalSceneDao scenes = new LocalSceneDao(ctx);
        TestServer.waitFor(() -> scenes.findSceneByToken("museum") != null);
    }

    /** A login that succeeds opens the next screen; the scene request failing after it opens no error screen. */
    @Test
    public void sceneRequestFailingAfterLoginKeepsTheNextScreen() {
        // A saved UUID and password with the first run done send LoadingActivity down the login
        // path.
        prefs.edit().putString("UUID", "artist").putString("PassWord", "artist123").putBoolean("IS_FIRST_RUN", false).commit();
        ConnectHelper.getInstance().init(ctx);
        boolean[] synced = new boolean[1];
        RequestQueue queue = ReflectionHelpers.getField(ConnectHelper.getInstance(), "mRequestQueue");
        // Flags the end of the app_get_token request whether it succeeded or failed, since Volley
        // reports every finished request to this listener.
        queue.addRequestFinishedListener(r -> synced[0] |= r.getUrl().contains("a=app_get_token"));
        // create() alone is enough here: the login starts there, and the next screen opens without
        // a resume.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).create().get();
        // The login is on its way; the requests sent after it find no server.
        ReflectionHelpers.setField(ConnectRequestMaker.getInstance(), "mStrHost", "http://127.0.0.1:1");
        TestServer.waitFor(() -> synced[0]);
        ConnectRequestMaker.getInstance().init();
        // The radar is the only screen started: the failed request after the login opens no
        // LoginErrorActivity.
        assertEquals(RadarActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void refusedLoginOpensTheLoginErrorScreen() {
        // A password the backend does not accept for this device opens the error screen instead of
        // the radar.
        prefs.edit().putString("PassWord", "not-this-device's").putBoolean("IS_FIRST_RUN", false).commit();
        assertEquals(LoginErrorActivity.class.getName(), launch().getComponent().getClassName());
    }
}
