/*
 * Base class for the author-screen Robolectric tests. Before each test it starts the test server
 * and logs in. It then deletes every work and activity the author already has, so each test sees
 * only the data it adds. The helpers drive the UI as a user would: tapping views and list rows,
 * dragging, picking dates and images, and typing field text. Each helper ends with idle() so
 * queued work has run before the next assertion. A screen started for a result is checked and
 * built from the parent's own intent. back() then hands the child's result to the parent, so a
 * test goes parent, child, parent in that order.
 */
package com.example.iland.function.author;

import static com.example.iland.TestServer.idle;
import static com.example.iland.function.showBigImg.ShowBigImageJobTest.image;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.modify.ModifyInfoActivity;
import com.example.iland.model.AuthorWorkModel;
import com.example.iland.model.WrokPublishResultModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** Logged in as the seeded author, as LoadingActivity logs in, with the author's shelf emptied. */
abstract class AuthorScreens {
    /**
     * Shared by every test. It calls the server directly without any screen. Each call passes one
     * Reply as both callbacks and reads it with await() before going on.
     */
    static final ConnectHelper HELPER = ConnectHelper.getInstance();
    /**
     * Base URL from TestServer.start(). It is used to build image URLs and the page links the
     * tests expect.
     */
    String host;
    /**
     * Id returned for the logged-in author. Every API call and every expected page link for this
     * author carries it.
     */
    String wx;

    /**
     * The order is required. The server must be up before login, and the cleanup needs wx from the
     * login.
     */
    @Before
    public void loginAsAuthor() {
        host = TestServer.start();
        // A finger on the screen: lists keep no selection that would scroll them.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        wx = TestServer.login("artist", "artist123").getWechaId();
        // Works and activities left by earlier tests in this JVM go, so the lists hold this test's data.
        for (boolean works : new boolean[]{true, false}) {
            // The first pass lists works and the second lists activities. Both replies parse as
            // AuthorWorkModel and are removed through deleteWork.
            Reply list = new Reply();
            if (works) HELPER.getAuthorWork(wx, "", 1000, null, list, list);
            else HELPER.getAuthorAction(wx, "", 1000, null, list, list);
            // Items are deleted one at a time, each delete awaited before the next, so the shelf
            // is empty when the loop ends.
            for (AuthorWorkModel.AuthorWorkDataModel item : new Gson().fromJson(list.await(), AuthorWorkModel.class).data) {
                Reply del = new Reply();
                HELPER.deleteWork(wx, item.id, del, del);
                del.await();
            }
        }
    }

    /** Publishes a work through the API (the data a test starts from); returns its id. */
    String addWork(String title) {
        // Both image URLs point at /uploads/none.jpg on the test server, and the brief is a fixed
        // prefix plus the title. The edit test reads these values back from the screen.
        Reply add = new Reply();
        HELPER.publishAuthorWork(wx, "1", "油画", host + "/uploads/none.jpg", "简介" + title, title, "作者",
                "2016-01-02", host + "/uploads/none.jpg", add, add);
        // The new work's id is the reply's in field.
        return new Gson().fromJson(add.await(), WrokPublishResultModel.class).in;
    }

    static void click(Activity activity, int id) {
        // idle() follows so that anything the click posted has run before the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the child view (or the row itself when childId is 0) of a list or grid row. */
    static void clickRow(AbsListView list, int position, int childId) {
        // Running idle() first lets the list lay out rows for its latest data before a child is
        // taken.
        idle();
        // getChildAt counts only on-screen rows, so the first visible position is subtracted. For
        // example, position 5 with row 3 first on screen gives child 2. The row must be on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (childId == 0) {
            // performItemClick fires the list's item listener as a tap on the row would, which
            // performClick on the row itself would not.
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.findViewById(childId).performClick();
        }
        idle();
    }

    /** A finger drag over the view, from one height to another. */
    static void drag(View view, float fromY, float toY) {
        // One time t is the down time of the whole gesture. The moves follow at t+10 … t+100 and
        // the up at t+110.
        long t = SystemClock.uptimeMillis();
        // The finger stays on the view's vertical centre line.
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps. For example, fromY 10 and toY 110 give moves at 20, 30, …, 110.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /** Taps a date row and sets the date in the picker (month from 0). */
    static void pickDate(Activity activity, int rowId, int year, int month, int day) {
        // The click must open a date picker. The latest dialog is cast to DatePickerDialog, so any
        // other dialog fails here.
        click(activity, rowId);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // The positive button delivers the date to the screen's listener. For example, month 4 is
        // May, shown as 2015-05-06 in the publish test.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The screen the parent started next, built from the parent's intent. */
    static <T extends Activity> T open(IntentForResult started, Class<T> screen) {
        // A wrong target fails on this assertion with both class names, before any screen is
        // built.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /** Hands the finished child's result back to the parent. */
    static void back(Activity parent, IntentForResult started, Activity child) {
        // Must run after the child has set its result. It passes the child's own result code and
        // intent to the parent's onActivityResult.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Taps a field row, types the text in ModifyInfoActivity, saves, and returns to the parent. */
    static void modify(Activity parent, int rowId, int type, String text) {
        click(parent, rowId);
        IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        // Every field edit is started with request code 2000. The ModifyType extra must match
        // type, and it reads 0 when absent.
        assertEquals(2000, started.requestCode);
        assertEquals(type, started.intent.getIntExtra("ModifyType", 0));
        ModifyInfoActivity modify = open(started, ModifyInfoActivity.class);
        ((EditText) modify.findViewById(R.id.edit_modify_input)).setText(text);
        // Saving sets the child's result, which back then delivers to the parent.
        click(modify, R.id.btn_modify_ok);
        back(parent, started, modify);
    }

    /** Taps the grid's "add" cell and picks a new image file in the gallery. */
    static void pickImage(Activity parent, AbsListView grid) throws Exception {
        // The add cell is the grid's last item, at count − 1.
        clickRow(grid, grid.getAdapter().getCount() - 1, 0);
        IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        // No gallery runs. The parent receives RESULT_OK with the file URI of image(320) as if one
        // had been picked.
        shadowOf(parent).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image(320)))));
        idle();
    }
}
