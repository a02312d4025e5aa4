/*
 * Tests the push receiver and the messages tab end to end. push() builds a broadcast whose payload
 * names a target screen, a notification title and text, and an inner message JSON; deliver() sends
 * it to the app's own package and runs the looper. The tests then check the unread list and the
 * notification posted with id 1. They also check where tapping the notification leads and how
 * reading moves a message to the read list. Finally they cover how a client id broadcast is stored
 * and bound with the server, and how the sound and vibration switches change later notifications.
 */
package com.example.iland.getui;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.login;
import static com.example.iland.function.main.MainShellJobTest.click;
import static com.example.iland.function.main.MainShellJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.data.ConnectRequestMaker;
import com.example.iland.database.MessageDao;
import com.example.iland.function.author.RootActivity;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.message.MessageSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;


/** J11, J12: push messages are stored, notified and opened; the client id is bound; the messages tab and its settings. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private Application app;
    private String host;

    @Before
    public void freshApp() {
        login("artist", "artist123");
        // Only host and port are kept, and the pushed content URLs are built from them.
        host = TestServer.start().substring("http://".length());
        app = RuntimeEnvironment.getApplication();
    }

    /** Delivers a Getui broadcast as the push service does. */
    private void deliver(Bundle extras) {
        // setPackage keeps the broadcast inside this app, so only its own receiver for this action
        // gets it.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.iland").setPackage(app.getPackageName()).putExtras(extras));
        idle();
    }

    private void push(String id, String activity) {
        // The message is the inner JSON that the app lists. JSONObject.quote puts it into the
        // payload as a string field, not as a nested object.
        String message = "{\"UserId\":\"u1\",\"UserName\":\"示例艺术家\",\"Date\":\"2016/01/02\",\"Type\":1,"
                + "\"Content\":\"评论了你的作品\",\"ContentUrl\":\"http://" + host + "/index.php?g=Wap&m=Index&a=art_content&id=" + id + "\"}";
        String payload = "{\"activityName\":\"" + activity + "\",\"notifiTitle\":\"新消息\","
                + "\"notifiContent\":\"【示例艺术家工作室】评论了你的作品\",\"activityContent\":" + org.json.JSONObject.quote(message) + "}";
        Bundle extras = new Bundle();
        // The action 10001 goes with a payload extra; the client-id test sends 10002 with a
        // clientid extra instead.
        extras.putInt("action", 10001);
        extras.putByteArray("payload", payload.getBytes());
        deliver(extras);
    }

    private Notification notification() {
        // Id 1 is the id the receiver posts under, so a later push replaces the earlier one and
        // this reads the newest.
        return shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** J11, J12: a push lands in the unread list and is notified; its notification opens the messages tab; a tap reads it. */
    @Test
    public void pushIsListedNotifiedAndOpened() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        // Switching to the messages tab through linear_btn_fake builds its lists, and the unread
        // list starts empty.
        click(a.findViewById(R.id.linear_btn_fake));
        ListView unread = (ListView) a.findViewById(R.id.listv_no_read);
        assertEquals(0, unread.getAdapter().getCount());

        push("7", "MessageActivity");
        // The pushed message must appear in the open tab without reopening it.
        assertEquals(1, unread.getAdapter().getCount());
        Notification n = notification();
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        // The text is expected shortened: the bracketed name of eight characters keeps its first
        // five, followed by "...".
        assertEquals("【示例艺术家...】评论了你的作品", n.extras.getString(Notification.EXTRA_TEXT));
        // Under the default settings both sound and vibration are on.
        assertNotNull(n.sound);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);

        // The test leaves the messages tab first, so it can see that opening the notification
        // switches back to it.
        click(a.findViewById(R.id.linear_btn_main));
        // Sending the content intent starts MainActivity. That intent is then delivered through
        // newIntent, as it would be to a running activity.
        n.contentIntent.send();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        main.newIntent(opened);
        idle();
        assertTrue(shown(a, "mMsgFragment"));
        assertFalse(shown(a, "mWebFragment"));

        // Tapping the unread row opens the content URL in RootActivity and marks the message read,
        // moving it from the unread list to the read list.
        unread.performItemClick(unread.getChildAt(0), 0, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("intent_web_url").endsWith("a=art_content&id=7"));
        assertEquals(0, unread.getAdapter().getCount());
        assertEquals(1, ((ListView) a.findViewById(R.id.listv_readed)).getAdapter().getCount());

        // A push for another screen is notified but lists no message.
        push("9", "OtherActivity");
        // The count is 0 because the earlier message was read and this one is never listed.
        assertEquals(0, unread.getAdapter().getCount());
    }

    /** J11: a new client id is kept and bound to the logged-in user, also in a process that Android starts for the receiver. */
    @Test
    public void clientIdIsKeptAndBoundInANewProcess() {
        // Clearing both singletons makes the binding build its helpers again, as it would in a
        // freshly started process.
        ReflectionHelpers.setStaticField(ConnectHelper.class, "mConnectHelper", null);
        ReflectionHelpers.setStaticField(ConnectRequestMaker.class, "mConnectRequestMaker", null);
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", "cid-42");
        deliver(extras);
        // The client id must be saved before the binding finishes.
        assertEquals("cid-42", UserConfig.getInstance().getCID(app));
        // Binding runs in the background, so the test waits for the receiver's log tag and then
        // expects its first entry to be the success message.
        TestServer.waitFor(() -> !ShadowLog.getLogsForTag("个推绑定CID(推送广播的接收器)").isEmpty());
        assertEquals("个推绑定CID成功", ShadowLog.getLogsForTag("个推绑定CID(推送广播的接收器)").get(0).msg);
    }

    /** J12: the message settings' toggles are kept and the receiver follows them. */
    @Test
    public void messageSettingsAreKeptAndHonoured() {
        MessageSetActivity set = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        CompoundButton sound = (CompoundButton) set.findViewById(R.id.toggle_msg_sound);
        CompoundButton shake = (CompoundButton) set.findViewById(R.id.toggle_msg_shake);
        assertTrue(sound.isChecked() && shake.isChecked());
        // Each click flips one switch. A new activity instance must read both as off, so the
        // change is stored, not only held in the view.
        click(sound);
        click(shake);
        set = Robolectric.buildActivity(MessageSetActivity.class).setup().get();
        assertFalse(((CompoundButton) set.findViewById(R.id.toggle_msg_sound)).isChecked());
        assertFalse(((CompoundButton) set.findViewById(R.id.toggle_msg_shake)).isChecked());

        push("8", "MessageActivity");
        // The push is still stored as unread with both switches off.
        assertEquals(1, new MessageDao(app).queryAllNoReadInfo(10, 0).size());
        // The notification is still posted, but without a sound and without the vibrate default
        // bit.
        assertNull(notification().sound);
        assertEquals(0, notification().defaults & Notification.DEFAULT_VIBRATE);
    }
}
