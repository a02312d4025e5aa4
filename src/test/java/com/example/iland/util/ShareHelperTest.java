package com.example.iland.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.example.iland.database.DBHelper;
import com.example.iland.database.UserInfoDao;
import com.example.iland.model.UserModel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    /** The board lists the five platforms; picking one shares there, answers the listener, counts the event. */
    @Test
    public void pickOnBoardSharesAndIsAnswered() throws Exception {
        Field db = DBHelper.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserModel user = new UserModel();
        user.setWechaId("wx-42");
        new UserInfoDao(activity).insertUserinfo(user);

        ShareHelper.share(activity, "A work", "Its story", "http://127.0.0.1/work/7");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        assertEquals(5, board.getListView().getAdapter().getCount());
        List<UMShareAPI.Sent> sent = UMShareAPI.get(activity).getSent();
        int before = sent.size();
        shadowOf(board).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, sent.size());
        UMShareAPI.Sent share = sent.get(before);
        assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
        assertEquals("Its story", share.text);
        assertEquals("A work", share.title);
        assertEquals("http://127.0.0.1/work/7", share.targetUrl);
        assertEquals("result", share.answer);
        List<UMPlatformData> events = MobclickAgent.getSocialEvents();
        UMPlatformData event = events.get(events.size() - 1);
        assertEquals(UMPlatformData.UMedia.WEIXIN_FRIENDS, event.getMedia());
        assertEquals("wx-42", event.getUsid());
    }
}
