/*
 * Runs the sign-in screens against the test backend on a fresh database for each test. Clicks go
 * through MainShellJobTest.click, which idles the main looper after each one, and network replies
 * are awaited with TestServer.waitFor before the started screen is read. The countdown test moves
 * the shadow clock instead of waiting in real time.
 */
package com.example.iland.function.login;

import static com.example.iland.function.main.MainShellJobTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.common.CommonDefind;
import com.example.iland.data.ConnectHelper;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.database.UserInfoDao;
import com.example.iland.function.main.LoadingActivity;
import com.example.iland.function.main.MainActivity;
import com.example.iland.model.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J3, J4: the login error screen; sign in with name and password; the register screen's code countdown. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Before
    public void freshApp() {
        TestServer.freshDb();
        TestServer.start();
    }

    /** J3: "again" starts the loading screen over; "logout" closes. */
    @Test
    public void loginErrorScreenAgainAndLogout() {
        LoginErrorActivity error = Robolectric.buildActivity(LoginErrorActivity.class).setup().get();
        click(error.findViewById(R.id.linear_error_again));
        // Again restarts the loading screen and finishes the error screen as well.
        assertEquals(LoadingActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
        assertTrue(error.isFinishing());

        error = Robolectric.buildActivity(LoginErrorActivity.class).setup().get();
        click(error.findViewById(R.id.linear_error_logout));
        // Logout starts nothing and only finishes.
        assertNull(shadowOf(error).getNextStartedActivity());
        assertTrue(error.isFinishing());
    }

    /** J4: an empty field is named in a toast; the author's name and password open the main screen. */
    @Test
    public void signInWithNameAndPassword() {
        ConnectHelper.getInstance().init(RuntimeEnvironment.getApplication()); // as LoadingActivity does at launch
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText name = (EditText) signIn.findViewById(R.id.activity_sign_in_name);
        EditText password = (EditText) signIn.findViewById(R.id.activity_sign_in_password);
        View button = signIn.findViewById(R.id.activity_sign_in_sign_in);
        click(button);
        // The name is checked before the password, so an empty form names only the user-name
        // field.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        name.setText("artist");
        click(button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("artist123");
        click(button);
        // Sign-in answers over the network, so the test polls with peek, which leaves the intent
        // queued for getNextStartedActivity.
        TestServer.waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        Intent main = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        UserModel user = new UserInfoDao(signIn).queryUserInfo();
        // The artist account is stored locally with the author identity, and the main screen built
        // below then shows the author's add button.
        assertEquals(CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR, user.getUserIdentity());
        LocalSceneDao scenes = new LocalSceneDao(signIn);
        // The account's scenes arrive after the main screen has been started, so their local copy
        // is awaited on its own.
        TestServer.waitFor(() -> scenes.findSceneByToken("museum") != null);

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_btn_add).getVisibility());
    }

    /** J4: the register screen's code label counts down a minute, then offers to send again. */
    @Test
    public void registerCodeCountdown() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        click(signIn.findViewById(R.id.activity_sign_in_register));
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        TextView key = (TextView) register.findViewById(R.id.activity_register_key_title);
        // Clicking the label starts the countdown and makes it unclickable until the count runs
        // out.
        click(key);
        assertFalse(key.isClickable());
        // After 20 seconds the label reads 40秒, so the count starts at 60; 41 more seconds make 61
        // in all, past the end, and the label offers to send again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("40秒", key.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        assertEquals("重新获取", key.getText().toString());
        assertTrue(key.isClickable());
    }
}
