/*
 * Tests for the author's works list, the publish screen and the edit screen, run against the test
 * server on the shelf that AuthorScreens empties. Each test seeds works with addWork, opens
 * screens with Robolectric and drives them through the shared helpers. TestServer.waitFor waits
 * for the asynchronous replies before any assertion. Lists and grids count one row more than their
 * data, which is why counts are written as n + 1. The rotation tests save activity state to a
 * Bundle and build a new activity from it, checking that picked images are neither lost nor
 * doubled.
 */
package com.example.iland.function.author;

import static com.example.iland.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.function.imgdisplay.ImgDisplayActivity;
import com.example.iland.function.nfc.NFCActivity;
import com.example.iland.model.AuthorWorkModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** J13-J15: my works, publishing a work, editing a work. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobTest extends AuthorScreens {

    /**
     * Rows are cast to AuthorWorkDataModel. Position 0 holds the newest work.
     */
    private static AuthorWorkModel.AuthorWorkDataModel item(ListView list, int position) {
        return (AuthorWorkModel.AuthorWorkDataModel) list.getAdapter().getItem(position);
    }

    private static String title(ListView list, int position) {
        return item(list, position).title;
    }

    /** J13: first page, more at the bottom, pull to refresh, search, page, trace, delete, no result. */
    @Test
    public void myWorksListPagesSearchesOpensAndDeletes() {
        // The ids stay in creation order, so ids[7] is the work titled 作品7.
        String[] ids = new String[25];
        for (int i = 0; i < 25; i++) {
            ids[i] = addWork("作品" + i);
        }
        WorkManagementActivtiy works = Robolectric.buildActivity(WorkManagementActivtiy.class).setup().get();
        final ListView list = (ListView) works.findViewById(R.id.listv_work_manage);
        TestServer.waitFor(() -> list.getCount() > 1);
        // The first load shows 20 of the 25 works plus the extra row.
        assertEquals(20 + 1, list.getCount());
        // Newest first: the last one added is on top.
        assertEquals("作品24", title(list, 0));
        // Drags upward until position 20 is on screen. The loop stops after ten tries so that a
        // list that never scrolls cannot loop forever.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 20; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        // Reaching the bottom loads the remaining 5 works, giving 25 + 1 rows.
        TestServer.waitFor(() -> list.getCount() == 25 + 1);
        // The oldest work is now last, at position 24.
        assertEquals("作品0", title(list, 24));

        // This work exists only on the server. The list shows it only after a refresh.
        addWork("新作");
        // Drags downward back to the top, so the pull on the refresh view starts with the list at
        // its first row.
        for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
            drag(list, 10, list.getHeight() - 10);
        }
        View refresh = works.findViewById(R.id.act_work_manage_refresh);
        drag(refresh, 10, refresh.getHeight() - 10);
        TestServer.waitFor(() -> "新作".equals(title(list, 0)));

        // 作品7 matches only one title; 作品17 does not contain it. The list becomes that work plus
        // the extra row.
        search(works, "作品7");
        TestServer.waitFor(() -> list.getCount() == 1 + 1);
        // Tapping the row starts a screen whose FromWorkListUrl extra is the work's page, carrying
        // ids[7] and wx.
        clickRow(list, 0, 0);
        assertEquals(host + "/index.php?g=Wap&m=Index&a=art_content&id=" + ids[7] + "&token=article&wecha_id=" + wx,
                shadowOf(works).getNextStartedActivity().getStringExtra("FromWorkListUrl"));
        // The appraisal icon opens RootActivity on the work's history page.
        clickRow(list, 0, R.id.imgv_manage_appraisal);
        Intent trace = shadowOf(works).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals(host + "/index.php?g=Wap&m=Index&a=art_content_history&id=" + ids[7] + "&token=article&wecha_id=" + wx,
                trace.getStringExtra("intent_web_url"));
        // The delete icon opens a confirm dialog. Its yes button deletes the work and leaves only
        // the extra row.
        clickRow(list, 0, R.id.imgv_manage_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        TestServer.waitFor(() -> list.getCount() == 1);

        // Searching for the deleted work shows the tips view with the no-result text.
        search(works, "作品7");
        TextView tips = (TextView) works.findViewById(R.id.tv_search_tips_work_management);
        TestServer.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("未搜索到结果", tips.getText().toString());
    }

    /** Two deletes confirmed quickly: the first reply comes while the second dialog is open. */
    @Test
    public void quickDeletesRemoveTheConfirmedWorks() {
        // Rows show newest first: 丙, 乙, 甲.
        addWork("甲");
        addWork("乙");
        addWork("丙");
        WorkManagementActivtiy works = Robolectric.buildActivity(WorkManagementActivtiy.class).setup().get();
        ListView list = (ListView) works.findViewById(R.id.listv_work_manage);
        TestServer.waitFor(() -> list.getCount() == 3 + 1);
        clickRow(list, 0, R.id.imgv_manage_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        // Tapped at once with no idle(), so the second dialog opens while the first delete is
        // still waiting for its reply. The row index is from before that delete, so this is 乙.
        list.getChildAt(1).findViewById(R.id.imgv_manage_delete).performClick();
        // The first reply arrives with the second dialog still open.
        TestServer.waitFor(() -> list.getCount() == 2 + 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        TestServer.waitFor(() -> list.getCount() == 1 + 1);
        // Only 甲 remains. The second dialog removed 乙, the work it was opened for, even though the
        // rows had shifted in between.
        assertEquals("甲", title(list, 0));
    }

    /** J14: classes, name, writer, brief, date, two images picked and one deleted in the viewer, published. */
    @Test
    public void publishedWorkShowsInMyWorks() throws Exception {
        WorkManagementActivtiy works = Robolectric.buildActivity(WorkManagementActivtiy.class).setup().get();
        ListView list = (ListView) works.findViewById(R.id.listv_work_manage);
        // The publish button starts WorkPublishActivity for a result with request code 5000.
        click(works, R.id.toolbar_publish);
        IntentForResult started = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(5000, started.requestCode);
        WorkPublishActivity publish = open(started, WorkPublishActivity.class);
        Spinner classes = (Spinner) publish.findViewById(R.id.tv_publish_classes);
        // The class spinner fills from the server. The test waits for its five entries before
        // choosing one.
        TestServer.waitFor(() -> classes.getCount() == 5);
        // Entry 2 is the class the works list later shows as 书法.
        classes.setSelection(2);
        // Name, writer and brief are each edited through ModifyInfoActivity, with types 2004, 2005
        // and 2006.
        modify(publish, R.id.linear_publish_name, 2004, "山水");
        modify(publish, R.id.linear_publish_writer, 2005, "张三");
        modify(publish, R.id.linear_publish_brief, 2006, "一幅山水");
        // Month 4 counts from 0, so the screen shows 2015-05-06.
        pickDate(publish, R.id.linear_publish_time, 2015, 4, 6);
        assertEquals("2015-05-06", text(publish, R.id.txtv_publish_time));
        GridView grid = (GridView) publish.findViewById(R.id.gridv_publish_photo);
        pickImage(publish, grid);
        pickImage(publish, grid);
        // Two picked images plus the add cell.
        assertEquals(2 + 1, grid.getCount());
        // Tapping the first image opens the viewer at image 1 of 2.
        clickRow(grid, 0, 0);
        IntentForResult view = shadowOf(publish).getNextStartedActivityForResult();
        ImgDisplayActivity display = open(view, ImgDisplayActivity.class);
        assertEquals("1/2", text(display, R.id.act_img_display_num));
        // The viewer's delete asks for confirmation. Back then returns the viewer's result, and
        // the grid drops to one image.
        click(display, R.id.act_img_display_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(display, R.id.act_img_display_back);
        back(publish, view, display);
        assertEquals(1 + 1, grid.getCount());

        click(publish, R.id.btn_publish_sumbit);
        // The screen finishes only after the server accepts the work.
        TestServer.waitFor(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Handing the result to the works list makes it reload, and the new work appears.
        back(works, started, publish);
        TestServer.waitFor(() -> list.getCount() == 1 + 1);
        AuthorWorkModel.AuthorWorkDataModel work = item(list, 0);
        // All the entered fields come back from the server joined in one string, with spinner
        // entry 2 as 书法.
        assertEquals("山水 张三 一幅山水 2015-05-06 书法", work.title + " " + work.writer + " " + work.info + " "
                + work.create_prod_time + " " + work.classname);
        assertEquals(1, work.pic_arr.size());
        // The single picked image was uploaded and is served from the test server.
        assertTrue(work.pic.startsWith(host + "/uploads/"));
    }

    /** Publishing needs a name and an image; a creation date after today is refused. */
    @Test
    public void publishNeedsNameImageAndNoFutureDate() throws Exception {
        // Built without a parent, since only the screen's own checks are tested.
        WorkPublishActivity publish = Robolectric.buildActivity(WorkPublishActivity.class).setup().get();
        // With neither name nor image, submit only shows the toast.
        click(publish, R.id.btn_publish_sumbit);
        assertEquals("请完善作品名称及选择至少一张图片", ShadowToast.getTextOfLatestToast());
        pickImage(publish, (GridView) publish.findViewById(R.id.gridv_publish_photo));
        click(publish, R.id.btn_publish_sumbit);
        // With an image but no name, the toast asks for the name alone.
        assertEquals("请完善作品名称", ShadowToast.getTextOfLatestToast());

        // Tomorrow's date is refused with a toast, and the time field stays empty.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(publish, R.id.linear_publish_time, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals("创作时间不得晚于今天", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(publish, R.id.txtv_publish_time));
        // Back to today, which is accepted and shown as yyyy-MM-dd. Calendar months count from 0,
        // as pickDate expects.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(publish, R.id.linear_publish_time, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), text(publish, R.id.txtv_publish_time));
        // None of these submits left the screen.
        assertFalse(publish.isFinishing());
    }

    /** Turned before the classes load, then after an image: images kept once; no class, no submit. */
    @Test
    public void publishTurnedKeepsImagesOnceAndNeedsClass() throws Exception {
        Bundle state = new Bundle();
        // State is saved from a screen that was only created, before the classes could load.
        Robolectric.buildActivity(WorkPublishActivity.class).create().saveInstanceState(state);
        // The state goes through a parcel as a device would keep it, and the first screen is set
        // up from it.
        ActivityController<WorkPublishActivity> first = Robolectric.buildActivity(WorkPublishActivity.class).setup(parceled(state));
        pickImage(first.get(), (GridView) first.get().findViewById(R.id.gridv_publish_photo));
        modify(first.get(), R.id.linear_publish_name, 2004, "山水");
        // Saved again into a new Bundle after one image and a name, then a second screen is built
        // from that state.
        first.saveInstanceState(state = new Bundle());
        WorkPublishActivity publish = Robolectric.buildActivity(WorkPublishActivity.class).setup(state).get();
        GridView grid = (GridView) publish.findViewById(R.id.gridv_publish_photo);
        // The saved image comes back exactly once.
        assertEquals(1 + 1, grid.getCount());
        pickImage(publish, grid);
        pickImage(publish, grid);
        // Later picks still add normally: 3 images plus the add cell.
        assertEquals(3 + 1, grid.getCount());
        click(publish, R.id.btn_publish_sumbit);
        // The class was never chosen on either screen, so submit is refused with the class toast.
        assertEquals("请选择作品分类", ShadowToast.getTextOfLatestToast());
    }

    /** J15: opened from the list; fields, class and image loaded; NFC bound; new name, class and image saved. */
    @Test
    public void editedWorkIsBoundAndSaved() throws Exception {
        String id = addWork("旧名");
        WorkManagementActivtiy works = Robolectric.buildActivity(WorkManagementActivtiy.class).setup().get();
        ListView list = (ListView) works.findViewById(R.id.listv_work_manage);
        TestServer.waitFor(() -> list.getCount() == 1 + 1);
        // The edit icon starts WorkEditActivity for a result with request code 5000.
        clickRow(list, 0, R.id.imgv_manage_edit);
        IntentForResult started = shadowOf(works).getNextStartedActivityForResult();
        assertEquals(5000, started.requestCode);
        WorkEditActivity edit = open(started, WorkEditActivity.class);
        Spinner classes = (Spinner) edit.findViewById(R.id.tv_edit_classes);
        Button nfc = (Button) edit.findViewById(R.id.btn_bind_nfc);
        // Waits for both the work's details and the five classes, which arrive separately.
        TestServer.waitFor(() -> "旧名".equals(text(edit, R.id.txtv_edit_name)) && classes.getCount() == 5);
        // Writer, date, brief and class are those addWork sent. The NFC button shows the not-bound
        // text.
        assertEquals("作者 2016-01-02 简介旧名 油画 未绑定", text(edit, R.id.txtv_edit_writer) + " "
                + text(edit, R.id.txtv_edit_time) + " " + text(edit, R.id.txtv_edit_brief) + " "
                + classes.getSelectedItem() + " " + nfc.getText());
        GridView grid = (GridView) edit.findViewById(R.id.gridv_edit_photo);
        // The work's one server image plus the add cell.
        assertEquals(1 + 1, grid.getCount());

        click(edit, R.id.btn_bind_nfc);
        IntentForResult bind = shadowOf(edit).getNextStartedActivityForResult();
        // NFC binding is started with request code 7002, and the work id is in the NFCBind extra.
        assertEquals(7002, bind.requestCode);
        assertEquals(id, bind.intent.getStringExtra("NFCBind"));
        // NFC is switched on for the device before the reader screen is built from the bind
        // intent.
        shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(edit)).setEnabled(true);
        ActivityController<NFCActivity> reader = Robolectric.buildActivity(NFCActivity.class, bind.intent).setup();
        // The tag carries a single URI record: the server's anti page with chk set to tag plus the
        // work id.
        NdefMessage url = new NdefMessage(NdefRecord.createUri(host + "/index.php?g=Wap&m=Index&a=anti&chk=tag" + id));
        // The tag is delivered as a new NDEF_DISCOVERED intent with a mock tag, as a scan would
        // deliver it.
        reader.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{url}));
        TestServer.waitFor(reader.get()::isFinishing);
        assertEquals("作品绑定成功", ShadowToast.getTextOfLatestToast());
        back(edit, bind, reader.get());
        // After the reader's result, the button shows bound and can no longer be tapped.
        assertEquals("已绑定", nfc.getText().toString());
        assertFalse(nfc.isEnabled());

        modify(edit, R.id.linear_edit_name, 2004, "新名");
        // Entry 1 is the class the list later shows as 国画.
        classes.setSelection(1);
        pickImage(edit, grid);
        click(edit, R.id.btn_edit_sumbit);
        TestServer.waitFor(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        back(works, started, edit);
        TestServer.waitFor(() -> "新名".equals(title(list, 0)));
        AuthorWorkModel.AuthorWorkDataModel work = item(list, 0);
        assertEquals("国画", work.classname);
        // The server image stays first and the newly uploaded image follows it.
        assertEquals(host + "/uploads/none.jpg", work.pic_arr.get(0));
        assertTrue(work.pic_arr.get(1).startsWith(host + "/uploads/"));
    }

    /** Turned after an image was added: the grid keeps the server and picked images, each once. */
    @Test
    public void editTurnedKeepsImagesOnce() throws Exception {
        // The edit screen is opened directly, with the work id in the intent_work_id extra.
        Intent open = new Intent().putExtra("intent_work_id", addWork("旧名"));
        ActivityController<WorkEditActivity> first = Robolectric.buildActivity(WorkEditActivity.class, open).setup();
        GridView grid = (GridView) first.get().findViewById(R.id.gridv_edit_photo);
        // The server image has loaded once this shows 1 image plus the add cell.
        TestServer.waitFor(() -> grid.getCount() == 1 + 1);
        pickImage(first.get(), grid);
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        // The rebuilt screen gets no intent, so it loads the work from the saved state alone.
        WorkEditActivity edit = Robolectric.buildActivity(WorkEditActivity.class).setup(state).get();
        GridView turned = (GridView) edit.findViewById(R.id.gridv_edit_photo);
        TestServer.waitFor(() -> "旧名".equals(text(edit, R.id.txtv_edit_name)));
        // The server image and the picked image each appear once. Reloading from the server did
        // not add the server image again.
        assertEquals(2 + 1, turned.getCount());
        pickImage(edit, turned);
        assertEquals(3 + 1, turned.getCount());
    }

    /** The state as a device keeps it across a turn: written to a parcel and read back. */
    private static Bundle parceled(Bundle state) {
        Parcel parcel = Parcel.obtain();
        // After writing, the read must start from position 0. Otherwise it would begin after the
        // written data.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Bundle.CREATOR.createFromParcel(parcel);
    }

    private static void search(Activity screen, String key) {
        // Opens the search bar, types the key and taps search. Each tap is followed by idle().
        click(screen, R.id.module_search_first_layout);
        ((EditText) screen.findViewById(R.id.module_search_edit)).setText(key);
        click(screen, R.id.module_search_search);
    }
}
