/*
 * Tests ModifyInfoActivity, the single field editor used for every ModifyType, and the starting
 * wheel positions of ModifyAreaActivity. editor opens the field editor with a type and initial
 * text, type fills a field, and refused checks that a click shows a toast and leaves the editor
 * open. The phone steps request a code through ConnectHelper, so the server is started and the
 * helper initialised before them. The area test fixes the location with MeJobTest.locateAt before
 * the picker opens.
 */
package com.example.iland.function.modify;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.me.MeJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J21 the field editor for every ModifyType, its nickname and phone checks; the area wheels' first place. */
@RunWith(RobolectricTestRunner.class)
public class ModifyJobTest {

    /**
     * The test application, used to build intents and to resolve expected strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * ModifyType chooses the field shown; ModifyInfo is the text the input starts with.
     */
    private ModifyInfoActivity editor(int type, String info) {
        return Robolectric.buildActivity(ModifyInfoActivity.class, new Intent(app, ModifyInfoActivity.class)
                .putExtra("ModifyType", type).putExtra("ModifyInfo", info)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Toast after a click, and the editor stays open. */
    private static void refused(Activity activity, int id, String toast) {
        // idle lets any posted toast appear; isFinishing false shows the editor did not close and
        // return.
        activity.findViewById(id).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void everyTypeShowsItsNameAndReturnsTheText() {
        // Index i holds the title for type 2001 + i, so 2002 is the phone type and 2003 the
        // signature.
        int[] names = {R.string.text_string_nickname, R.string.text_string_tel, R.string.text_string_signature,
                R.string.text_string_create_name, R.string.text_string_create_writer,
                R.string.text_string_brief_introduction, R.string.text_string_action_name,
                R.string.text_string_action_parter, R.string.text_string_action_info};
        for (int i = 0; i < names.length; i++) {
            int type = 2001 + i;
            ModifyInfoActivity editor = editor(type, "旧" + type);
            assertEquals(app.getString(names[i]), text(editor, R.id.txtv_modify_title));
            assertEquals(app.getString(names[i]), text(editor, R.id.act_modify_info_content_title));
            boolean tel = type == 2002;
            // The phone type hides the plain input and shows the number and code layout; every
            // other type shows the reverse.
            assertEquals(tel ? View.GONE : View.VISIBLE, editor.findViewById(R.id.act_modify_info_content_layout).getVisibility());
            assertEquals(tel ? View.VISIBLE : View.GONE, editor.findViewById(R.id.act_modify_info_tel_check_layout).getVisibility());
            // The phone type's result depends on the code flow, which nicknameAndPhoneChecks
            // covers.
            if (!tel) {
                assertEquals("旧" + type, text(editor, R.id.edit_modify_input));
                type(editor, R.id.edit_modify_input, "新" + type);
                editor.findViewById(R.id.btn_modify_ok).performClick();
                assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
                // The result repeats the type so the caller can tell which field changed; for 2003
                // it carries "新2003".
                assertEquals(type, shadowOf(editor).getResultIntent().getIntExtra("ModifyType", 0));
                assertEquals("新" + type, shadowOf(editor).getResultIntent().getStringExtra("ModifyInfo"));
            }
        }
    }

    /** The nickname can't be empty; the code goes to a valid number; a code is needed, and the number must stay; both go back, for the server to check. */
    @Test
    public void nicknameAndPhoneChecks() {
        ModifyInfoActivity nick = editor(2001, "岛主");
        type(nick, R.id.edit_modify_input, "");
        refused(nick, R.id.btn_modify_ok, "请输入用户名");

        // Requesting a code goes to the server, so the server and ConnectHelper are ready before
        // the phone editor opens.
        TestServer.start();
        ConnectHelper.getInstance().init(app);
        ModifyInfoActivity tel = editor(2002, "");
        // An empty number is refused before any request is made.
        refused(tel, R.id.act_modify_info_tel_check, app.getString(R.string.text_string_tel_empty));
        // Ten digits is refused as an invalid number.
        type(tel, R.id.act_modify_info_tel, "1381234567");
        refused(tel, R.id.act_modify_info_tel_check, app.getString(R.string.text_string_tel_error));
        type(tel, R.id.act_modify_info_tel, "13812345678");
        tel.findViewById(R.id.act_modify_info_tel_check).performClick();
        // Once a code is requested, the check button stops taking clicks.
        assertFalse(tel.findViewById(R.id.act_modify_info_tel_check).isClickable());
        TestServer.waitFor(() -> TestServer.sms("13812345678") != null);
        // With no code typed, OK is refused.
        refused(tel, R.id.btn_modify_ok, "验证码错误");
        type(tel, R.id.act_modify_info_code, "123456");
        // Changing the number after the request is refused, even with a code typed.
        type(tel, R.id.act_modify_info_tel, "13812345679");
        refused(tel, R.id.btn_modify_ok, "手机已修改，请重新获取验证码");
        type(tel, R.id.act_modify_info_tel, "13812345678");
        // With the requested number restored, any typed code is accepted here.
        tel.findViewById(R.id.btn_modify_ok).performClick();
        assertEquals("13812345678", shadowOf(tel).getResultIntent().getStringExtra("ModifyInfo"));
        assertEquals("123456", shadowOf(tel).getResultIntent().getStringExtra("ModifyCode"));
    }

    /**
     * Opens the picker, optionally taps the location row, submits, and returns the "Provice" and
     * "City" extras joined.
     */
    private String pickedArea(Intent open, boolean locationRow) {
        ModifyAreaActivity area = Robolectric.buildActivity(ModifyAreaActivity.class, open).setup().get();
        idle();
        // The location row always shows the geocoded fix, whatever area the intent carries.
        assertEquals("广东省深圳市", text(area, R.id.txtv_area_location));
        if (locationRow) {
            area.findViewById(R.id.linear_area_location).performClick();
        }
        area.findViewById(R.id.btn_area_submit).performClick();
        Intent result = shadowOf(area).getResultIntent();
        return result.getStringExtra("Provice") + result.getStringExtra("City");
    }

    /** The wheels start at the stored area, else (null, as the profile passes none) at the fix; the location row moves them there. */
    @Test
    public void areaWheelsStartAtStoredAreaElseAtTheFix() {
        MeJobTest.locateAt("广东省", "深圳市");
        Intent stored = new Intent(app, ModifyAreaActivity.class).putExtra("UserProvince", "浙江省").putExtra("UserCity", "杭州市");
        // Without a tap the stored area comes back; tapping the row moves the wheels to the fix;
        // with no stored extras the wheels start at the fix.
        assertEquals("浙江省杭州市", pickedArea(stored, false));
        assertEquals("广东省深圳市", pickedArea(stored, true));
        assertEquals("广东省深圳市", pickedArea(new Intent(app, ModifyAreaActivity.class), false));
    }
}
