/*
 * Exercises the image preview screen by building its intent by hand: a mode, a start position and
 * the image list, plus the server and gallery lists only when a server list is given. Each delete
 * goes through the confirmation dialog, and the screen's result, code 3003, carries the lists left
 * after the deletions, which result() reads back by key.
 */
package com.example.iland.function.imgdisplay;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.example.iland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** J24: the image preview the publish (3001) and edit (3002) screens open; deleting; result 3003 with the lists. */
@RunWith(RobolectricTestRunner.class)
public class ImgDisplayJobTest {

    private static ArrayList<String> list(String... paths) {
        return new ArrayList<>(Arrays.asList(paths));
    }

    private static ImgDisplayActivity open(int mode, int position, ArrayList<String> images, ArrayList<String> service,
            ArrayList<String> gallery) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImgDisplayActivity.class)
                .putExtra("intent_img_display_mode", mode).putExtra("intent_img_display_position", position)
                .putStringArrayListExtra("intent_img_display_img_list", images);
        // Edit mode takes both split lists; publish mode passes none, so a null server list leaves
        // both extras out.
        if (service != null) {
            intent.putStringArrayListExtra("intent_img_from_service", service).putStringArrayListExtra("intent_img_from_gallery", gallery);
        }
        return Robolectric.buildActivity(ImgDisplayActivity.class, intent).setup().get();
    }

    private static void delete(ImgDisplayActivity activity) {
        activity.findViewById(R.id.act_img_display_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要删除这张照片吗?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the yes click queued on the main looper before the test reads the
        // counter.
        idle();
    }

    private static ArrayList<String> result(ImgDisplayActivity activity, String key) {
        assertEquals(3003, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringArrayListExtra(key);
    }

    @Test
    public void counterDeleteAndResultInBothModes() {
        ImgDisplayActivity publish = open(3001, 1, list("/a.jpg", "/b.jpg"), null, null);
        // The position is zero-based and the counter one-based: position 1 of 2 reads 2/2.
        assertEquals("2/2", text(publish, R.id.act_img_display_num));
        delete(publish);
        assertEquals("1/1", text(publish, R.id.act_img_display_num));
        // Deleting the last image finishes the screen by itself and returns an empty list.
        delete(publish);
        assertTrue(publish.isFinishing());
        assertEquals(list(), result(publish, "intent_img_display_img_list"));

        // Edit: the server's images come first, then the picked ones.
        ImgDisplayActivity edit = open(3002, 2, list("http://s/1.jpg", "http://s/2.jpg", "/g1.jpg", "/g2.jpg"),
                list("http://s/1.jpg", "http://s/2.jpg"), list("/g1.jpg", "/g2.jpg"));
        assertEquals("3/4", text(edit, R.id.act_img_display_num));
        delete(edit);
        assertEquals("2/3", text(edit, R.id.act_img_display_num));
        delete(edit);
        // Here back, not a last delete, finishes the edit preview, and the result still carries
        // all three lists.
        edit.findViewById(R.id.act_img_display_back).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(list("http://s/1.jpg", "/g2.jpg"), result(edit, "intent_img_display_img_list"));
        assertEquals(list("http://s/1.jpg"), result(edit, "intent_img_from_service"));
        assertEquals(list("/g2.jpg"), result(edit, "intent_img_from_gallery"));

        // The builder opens the same preview.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // build() starts the preview from host, so the started intent is taken from host's shadow
        // and used to build the screen.
        new ImgDisplayConfig.Builder(host).mode(3001).position(1).content(list("/a.jpg", "/b.jpg")).build();
        ImgDisplayActivity built = Robolectric.buildActivity(ImgDisplayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("2/2", text(built, R.id.act_img_display_num));
    }
}
