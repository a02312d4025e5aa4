package com.example.iland.function.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.SharedPreferenceHelp;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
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
        assertEquals(CommonUtil.getMyUUID(ctx), prefs.getString("UUID", null));
        String wechatId = prefs.getString("WechatID", "");
        assertFalse(wechatId.isEmpty());
        assertEquals(wechatId, UserConfig.getInstance().getUserInfo().getWechaId());
        assertEquals(wechatId, new UserInfoDao(ctx).queryUserInfo().getWechaId());

        // The intro opens (it clears the first-run flag); meanwhile the account keeps a scene.
        Robolectric.buildActivity(IntroduceActivity.class, next).setup();
        LocalSceneModel scene = MainShellJobTest.scene(TestServer.start().substring(7), "museum", "示例美术馆", 0);
        Reply upload = new Reply();
        ConnectHelper.getInstance().uploadScene(new ArrayList<>(Collections.singletonList(scene)), 0, upload, upload);
        upload.await();

        ShadowToast.reset();
        next = launch();
        assertEquals(RadarActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("FromType", 0));
        assertFalse(ShadowToast.showedToast("注册成功"));
        assertEquals(password, prefs.getString("PassWord", ""));
        LocalSceneDao scenes = new LocalSceneDao(ctx);
        TestServer.waitFor(() -> scenes.findSceneByToken("museum") != null);
    }

    @Test
    public void refusedLoginOpensTheLoginErrorScreen() {
        prefs.edit().putString("PassWord", "not-this-device's").putBoolean("IS_FIRST_RUN", false).commit();
        assertEquals(LoginErrorActivity.class.getName(), launch().getComponent().getClassName());
    }
}
