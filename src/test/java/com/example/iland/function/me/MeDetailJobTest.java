/*
 * Drives the profile screen end to end under Robolectric against TestServer. It creates a new
 * user, stores a scene on the server, opens the profile from the me tab, then works through each
 * row in turn: avatar, nickname, signature, phone, gender and area. Robolectric does not run
 * started activities, so each editor the profile launches is built by hand from the launching
 * intent, and its result is fed back with shadowOf(detail).receiveResult. The detail field is
 * shared by the edit helper and the test, and must be set before edit runs. Profile saves finish
 * asynchronously, so checks poll with TestServer.waitFor.
 */
package com.example.iland.function.me;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.text;
import static com.example.iland.function.main.MainShellJobTest.scene;
import static com.example.iland.function.me.MeJobTest.click;
import static com.example.iland.function.showBigImg.ShowBigImageJobTest.image;
import static com.example.iland.function.showBigImg.ShowBigImageJobTest.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.UserConfig;
import com.example.iland.data.ConnectHelper;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.modify.ModifyAreaActivity;
import com.example.iland.function.modify.ModifyInfoActivity;
import com.example.iland.widget.selectAddress.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** J20: the profile screen, reached from the me tab, and its editors. */
@RunWith(RobolectricTestRunner.class)
public class MeDetailJobTest {

    /**
     * Set once by profileEdits; edit relays every editor result to this activity, so it must be
     * assigned before the first edit call.
     */
    private MeDetailActivity detail;
    /** The code typed in the phone editor; null types the one the SMS brings. */
    private String code;

    /** Types text into the editor the profile opened and returns what it hands back. */
    private void edit(Intent open, int field, String text) {
        // Built from the intent the profile started, so the editor gets the same ModifyType and
        // ModifyInfo extras the profile put in it.
        ModifyInfoActivity editor = Robolectric.buildActivity(ModifyInfoActivity.class, open).setup().get();
        ((EditText) editor.findViewById(field)).setText(text);
        // The phone field needs a code. The check button asks the server to send one, waitFor
        // polls until TestServer has recorded a code for that number, and the code field then gets
        // either the forced code or the one recorded.
        if (field == R.id.act_modify_info_tel) {
            editor.findViewById(R.id.act_modify_info_tel_check).performClick();
            TestServer.waitFor(() -> TestServer.sms(text) != null);
            ((EditText) editor.findViewById(R.id.act_modify_info_code)).setText(code != null ? code : TestServer.sms(text));
        }
        // The editor sets its result here; a refused edit leaves whatever result it already had,
        // and that is relayed as is.
        editor.findViewById(R.id.btn_modify_ok).performClick();
        // Passing the same intent that opened the editor lets the profile match the result to its
        // request.
        shadowOf(detail).receiveResult(open, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void profileEdits() throws Exception {
        // A new user with no area stored, which the area check at the next wait depends on.
        TestServer.newUser(null);
        Context app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built so the profile's location lookup already sees the
        // 浙江省/杭州市 fix.
        MeJobTest.locateAt("浙江省", "杭州市");
        // A scene the user keeps on the server (added on another device); a new phone number syncs it here.
        Reply added = new Reply();
        // The scene is built with the server address minus its first seven characters and token
        // "museum". added serves as both callbacks, and await blocks until one of them fires.
        ConnectHelper.getInstance().uploadScene(new ArrayList<>(Collections.singletonList(scene(TestServer.start().substring(7), "museum", "museum", 0))), 0, added, added);
        added.await();

        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        main.findViewById(R.id.linear_btn_me).performClick();
        View me = main.findViewById(R.id.frg_me_user_info).getRootView();
        // click returns the intent the me tab's user row started, and the profile is built from
        // it.
        detail = Robolectric.buildActivity(MeDetailActivity.class, click(main, me, R.id.frg_me_user_info)).setup().get();
        View root = detail.getWindow().getDecorView();
        // No area stored: the location fix is saved and shown.
        TestServer.waitFor(() -> "浙江省杭州市".equals(text(detail, R.id.txtv_detail_area)));
        assertEquals("杭州市", UserConfig.getInstance().getUserInfo().getCity());

        // The head row asks for content; the pick is answered with a file URI of a generated
        // image.
        Intent pick = click(detail, root, R.id.relat_detail_head);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image(320)))));
        TestServer.waitFor(() -> "保存个人信息成功".equals(ShadowToast.getTextOfLatestToast()));
        String pic = UserConfig.getInstance().getUserInfo().getPic();
        // The stored avatar must be a URL under the server's uploads path, which shows the image
        // went to the server.
        assertTrue(pic, pic.startsWith(TestServer.start() + "/uploads/"));
        shows((ImageView) detail.findViewById(R.id.imgv_detail_head), 160);
        // Tapping the avatar hands exactly the stored URL, as a one-element array, to the big
        // image viewer.
        assertArrayEquals(new String[]{pic}, click(detail, root, R.id.imgv_detail_head).getStringArrayExtra("ShowBigImg"));

        Intent nick = click(detail, root, R.id.relat_detail_nickname);
        // 2001 is the nickname type, the first entry in ModifyJobTest's type order.
        assertEquals(2001, nick.getIntExtra("ModifyType", 0));
        edit(nick, R.id.edit_modify_input, "新名字");
        TestServer.waitFor(() -> "新名字".equals(text(detail, R.id.txtv_detail_nickname)));
        edit(click(detail, root, R.id.relat_detail_signature), R.id.edit_modify_input, "以画会友");
        TestServer.waitFor(() -> "以画会友".equals(text(detail, R.id.txtv_detail_signature)));

        // The server takes the new number only with the code sent to it.
        code = "000000";
        // Sent with the wrong code "000000", the save is refused and the tel row stays empty.
        edit(click(detail, root, R.id.relat_detail_tel), R.id.act_modify_info_tel, "13912345678");
        TestServer.waitFor(() -> "保存个人信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(detail, R.id.txtv_detail_tel));
        // Back to null, so the next edit types the code the server actually sent.
        code = null;
        edit(click(detail, root, R.id.relat_detail_tel), R.id.act_modify_info_tel, "13912345678");
        // The accepted number pulls down the museum scene stored earlier; its appearance in the
        // local database shows the sync finished.
        TestServer.waitFor(() -> new LocalSceneDao(app).findSceneByToken("museum") != null);
        assertEquals("13912345678", text(detail, R.id.txtv_detail_tel));

        click(detail, root, R.id.relat_detail_gender);
        // Gender is picked in a dialog, not an activity, so no result is relayed.
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_gender_female).performClick();
        TestServer.waitFor(() -> "女".equals(text(detail, R.id.txtv_detail_gender)));

        Intent areaIntent = click(detail, root, R.id.relat_detail_area);
        ModifyAreaActivity area = Robolectric.buildActivity(ModifyAreaActivity.class, areaIntent).setup().get();
        // Runs pending work so the province and city lists are filled before they are read.
        idle();
        // The wheel data is read by reflection so indices are looked up by name, e.g. the position
        // of 广东省, and do not depend on list order.
        String[] provinces = ReflectionHelpers.getField(area, "mProvinceDatas");
        Map<String, String[]> cities = ReflectionHelpers.getField(area, "mCitisDatasMap");
        ((WheelView) area.findViewById(R.id.wheel_area_province)).setCurrentItem(Arrays.asList(provinces).indexOf("广东省"));
        ((WheelView) area.findViewById(R.id.wheel_area_city)).setCurrentItem(Arrays.asList(cities.get("广东省")).indexOf("深圳市"));
        area.findViewById(R.id.btn_area_submit).performClick();
        // The area result is relayed like the editors' results; the row then shows province and
        // city joined, 广东省深圳市.
        shadowOf(detail).receiveResult(areaIntent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        TestServer.waitFor(() -> "广东省深圳市".equals(text(detail, R.id.txtv_detail_area)));

        // Back on the me tab: the new name and avatar.
        mainController.pause().resume();
        // After pause and resume, the me tab shows the nickname the profile saved.
        assertEquals("新名字", text(me, R.id.txtv_me_name));
        shows((ImageView) me.findViewById(R.id.imgv_me_head), 160);
    }
}
