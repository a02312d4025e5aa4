/*
 * Runs the activity management screen against the test server from end to end. The steps seed
 * twenty activities, then cover paging, publishing with images and a picked date, searching with
 * paging, opening and editing an item, a failed upload, deleting and refreshing. The test leans on
 * AuthorScreens for the server helper, the user id, the host, and the gesture and picker helpers.
 * Because replies arrive asynchronously, it waits on list counts or toasts between steps. Every
 * list count carries one row beyond the items.
 */
package com.example.iland.function.author;

import static com.example.iland.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.model.AuthorActionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: social activities listed, paged, refreshed, searched, published, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ActionJobTest extends AuthorScreens {

    private static AuthorActionModel.AuthorActionDataModel item(ListView list, int position) {
        // Reads the item at a position from the adapter, so it works for rows that are not on
        // screen.
        return (AuthorActionModel.AuthorActionDataModel) list.getAdapter().getItem(position);
    }

    private void addAction(String title) {
        Reply add = new Reply();
        // Publishes straight through the server helper rather than the screen, and blocks until
        // the reply arrives so the seeds exist before the list loads.
        HELPER.publishAction(wx, "", "", title, "", "2016-01-02", "", add, add);
        add.await();
    }

    @Test
    public void activitiesListPublishEditSearchAndDelete() throws Exception {
        for (int i = 0; i < 20; i++) {
            addAction("活动" + i);
        }
        ActionManagementActivity actions = Robolectric.buildActivity(ActionManagementActivity.class).setup().get();
        ListView list = (ListView) actions.findViewById(R.id.listv_action_manage);
        TestServer.waitFor(() -> list.getCount() == 20 + 1);

        click(actions, R.id.toolbar_publish);
        IntentForResult started = shadowOf(actions).getNextStartedActivityForResult();
        // Publish and edit are both started for result with request code 5001, which back uses to
        // deliver the result.
        assertEquals(5001, started.requestCode);
        // A picked image stays in the grid when the screen is rebuilt, once, whatever results follow.
        ActivityController<ActionPublishActivity> publishing = Robolectric.buildActivity(ActionPublishActivity.class, started.intent).setup();
        pickImage(publishing.get(), (GridView) publishing.get().findViewById(R.id.gridv_action_publish_photo));
        ActionPublishActivity publish = publishing.recreate().get();
        GridView photos = (GridView) publish.findViewById(R.id.gridv_action_publish_photo);
        // One image plus the grid's extra cell; the image survived the rebuild and was not added
        // twice.
        assertEquals(1 + 1, photos.getCount());
        modify(publish, R.id.linear_action_publish_name, 2007, "画展");
        modify(publish, R.id.linear_action_publish_writer, 2008, "众人");
        modify(publish, R.id.linear_action_publish_brief, 2009, "春季画展");
        // Months count from 0, so month 2 shows as 2016-03-01 below.
        pickDate(publish, R.id.linear_action_publish_time, 2016, 2, 1);
        assertEquals(1 + 1, photos.getCount());
        pickImage(publish, photos);
        assertEquals(2 + 1, photos.getCount());
        click(publish, R.id.btn_action_publish_sumbit);
        TestServer.waitFor(publish::isFinishing);
        assertEquals("社会活动发布成功", ShadowToast.getTextOfLatestToast());
        // Returns the publish result to the list screen, which reloads with the new activity at
        // the top.
        back(actions, started, publish);
        TestServer.waitFor(() -> "画展".equals(item(list, 0).title));
        assertEquals("众人 春季画展 2016-03-01", item(list, 0).writer + " " + item(list, 0).info + " " + item(list, 0).create_prod_time);
        // The image was uploaded, so its URL points into the server's uploads folder.
        assertTrue(item(list, 0).pic.startsWith(host + "/uploads/"));

        // Drags upward until the last row comes into view, at most ten times; the oldest seed is
        // the 21st item and arrives only by loading more.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 20; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        TestServer.waitFor(() -> list.getCount() == 21 + 1);
        // The list runs newest first, so the first seed is last.
        assertEquals("活动0", item(list, 20).title);

        // Loading more of a search result pages on within the search: "1" is in 11 titles, not in 活动0.
        click(actions, R.id.module_search_first_layout);
        ((EditText) actions.findViewById(R.id.module_search_edit)).setText("1");
        click(actions, R.id.module_search_search);
        TestServer.waitFor(() -> list.getCount() == 11 + 1);
        ShadowToast.reset();
        // A pull down refreshes the search result before the paging below.
        drag(list, 10, list.getHeight() - 10);
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 11; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        TestServer.waitFor(() -> "没有更多社会活动".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11 + 1, list.getCount());

        click(actions, R.id.module_search_first_layout);
        ((EditText) actions.findViewById(R.id.module_search_edit)).setText("画展");
        click(actions, R.id.module_search_search);
        TestServer.waitFor(() -> list.getCount() == 1 + 1);
        String id = item(list, 0).id;
        clickRow(list, 0, 0);
        // The row click opens the activity's page, built from the host, the item id and the user
        // id.
        assertEquals(host + "/index.php?g=Wap&m=Index&a=art_content_activity&id=" + id + "&token=article&wecha_id=" + wx,
                shadowOf(actions).getNextStartedActivity().getStringExtra("FromActionListUrl"));

        clickRow(list, 0, R.id.imgv_action_manage_edit);
        started = shadowOf(actions).getNextStartedActivityForResult();
        assertEquals(5001, started.requestCode);
        // The rebuilt edit screen shows the activity's images once, whatever results follow.
        ActivityController<ActionEditActivity> editing = Robolectric.buildActivity(ActionEditActivity.class, started.intent).setup();
        TestServer.waitFor(() -> "画展".equals(text(editing.get(), R.id.txtv_action_edit_name)));
        ActionEditActivity edit = editing.recreate().get();
        TestServer.waitFor(() -> "画展".equals(text(edit, R.id.txtv_action_edit_name)));
        assertEquals("春季画展", text(edit, R.id.txtv_action_edit_brief));
        photos = (GridView) edit.findViewById(R.id.gridv_action_edit_photo);
        assertEquals(2 + 1, photos.getCount());
        // The cell after the two images opens the image picker, and a cancelled pick must leave
        // the grid unchanged.
        clickRow(photos, 2, 0);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2 + 1, photos.getCount());
        pickImage(edit, photos);
        assertEquals(3 + 1, photos.getCount());
        // A failed upload unblocks the screen and says so; the next submit goes through.
        System.setProperty("iland.host.upload", "http://127.0.0.1:1");
        try {
            click(edit, R.id.btn_action_edit_sumbit);
            TestServer.waitFor(() -> "编辑失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("iland.host.upload", host);
        }
        modify(edit, R.id.linear_action_edit_name, 2007, "秋季画展");
        click(edit, R.id.btn_action_edit_sumbit);
        TestServer.waitFor(edit::isFinishing);
        back(actions, started, edit);
        TestServer.waitFor(() -> "秋季画展".equals(item(list, 0).title));
        // After the edit, the cover image is the first entry of the image array.
        assertEquals(item(list, 0).pic, item(list, 0).pic_arr.get(0));

        View refresh = actions.findViewById(R.id.act_action_manage_refresh);
        clickRow(list, 0, R.id.imgv_action_manage_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        // The confirm button of the delete dialog removes the row, leaving nineteen.
        TestServer.waitFor(() -> list.getCount() == 19 + 1);
        addAction("新活动");
        // A pull down on the refresh layout reloads from the server, which brings in the activity
        // added directly through the helper.
        drag(refresh, 10, refresh.getHeight() - 10);
        TestServer.waitFor(() -> "新活动".equals(item(list, 0).title));
        assertEquals("活动19", item(list, 1).title);

        // Two deletes confirmed before either reply each take their own row.
        clickRow(list, 0, R.id.imgv_action_manage_delete);
        Dialog first = ShadowDialog.getLatestDialog();
        clickRow(list, 1, R.id.imgv_action_manage_delete);
        first.findViewById(R.id.btn_logout_yes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        TestServer.waitFor(() -> list.getCount() == 18 + 1);
        // The top row is now 活动18, so the two deletes took 新活动 and 活动19 rather than one row twice.
        assertEquals("活动18", item(list, 0).title);
    }
}
