/*
 * Tests the browsing-history screen. One entry is inserted directly through HistoryDao on an old
 * date, and the web tab records two more today. The history screen is then opened from the side
 * menu. The test checks that days show as groups with today first, and that tapping a row returns
 * a result the main screen loads into its web view. It also checks that the clear icon, once
 * confirmed, empties both the store and the list. The list field is set once the history screen is
 * open, and text() reads through it.
 */
package com.example.iland.function.history;

import static com.example.iland.TestServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.database.HistoryDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.web.WebFragment;
import com.example.iland.model.HistoryPageModel;
import com.example.iland.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J23: pages the web tab opened, by day; a tap opens one in the web tab; the clear icon deletes all. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    private ExpandableListView list;

    /** A day's label (child -1) or a row's text, as the list shows them. */
    private String text(int day, int child, int id) {
        // Row views are built from the adapter rather than taken from the screen, so any group or
        // child can be read. A negative child asks for the group view.
        ExpandableListAdapter days = list.getExpandableListAdapter();
        View row = child < 0 ? days.getGroupView(day, true, null, list) : days.getChildView(day, child, false, null, list);
        return TestServer.text(row, id);
    }

    @Test
    public void historyByDayOpensAPageAndClears() {
        TestServer.newUser(null);
        // Each token appended to this base gives a distinct page.
        String page = TestServer.start() + "/index.php?g=Wap&m=Index&a=index&token=";
        // A page the web tab kept on an earlier day.
        HistoryPageModel older = new HistoryPageModel();
        older.setHistoryName("湖滨公园");
        older.setHistoryToken("lakepark");
        older.setHistoryUrl(page + "lakepark");
        // A date far in the past puts this entry in its own group after today's.
        older.setHistoryTime("2000/01/01");
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        dao.insertNewHistory(older);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The web tab is read from MainActivity's private mWebFragment field by reflection.
        WebFragment webTab = ReflectionHelpers.getField(main, "mWebFragment");
        WebView web = webTab.mWebvMain;
        String[] tokens = {"museum", "library"};
        for (int i = 0; i < tokens.length; i++) {
            webTab.jumpToUrl(page + tokens[i]);
            // onPageStarted is called by hand on the tab's WebViewClient after each jump, as a
            // page load would trigger it.
            shadowOf(web).getWebViewClient().onPageStarted(web, page + tokens[i], null);
            // One older entry plus i + 1 new ones: 2 rows after the first page and 3 after the
            // second.
            int rows = i + 2;
            // Counts rows across all days by summing each day's list size.
            TestServer.waitFor(() -> dao.queryAllHistory().stream().mapToInt(day -> day.size()).sum() == rows);
        }

        // Side menu, second row.
        View row = ((ListView) main.findViewById(R.id.listv_first_menu)).getChildAt(1).findViewById(R.id.linear_first_menu);
        row.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // The menu row starts the history screen for a result with request code 1008.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1008, open.requestCode);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open.intent).setup().get();
        idle();
        list = (ExpandableListView) history.findViewById(R.id.listv_webv_history);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Today's group label is DateUtil's current time, and it lists the two pages just opened.
        assertEquals(DateUtil.getIntance().getCurrentTime(), text(0, -1, R.id.txtv_history_group));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("2000/01/01", text(1, -1, R.id.txtv_history_group));
        assertEquals("湖滨公园", text(1, 0, R.id.txtv_history_child_title));
        assertEquals(page + "lakepark", text(1, 0, R.id.txtv_history_child_url));

        // Both days are open: the older day's row is the fifth line.
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // Flattened positions: 0 is today's label, 1–2 are today's pages, 3 is the older label and
        // 4 is its page.
        list.performItemClick(list.getChildAt(4), 4, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
        assertTrue(history.isFinishing());
        // The screen set RESULT_OK and finished. Its result is passed to the main screen, which
        // loads the chosen page into the web view.
        shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(history).getResultIntent());
        idle();
        assertEquals(page + "lakepark", shadowOf(web).getLastLoadedUrl());

        // A second history screen from the same intent, to test clearing.
        HistoryActivity again = Robolectric.buildActivity(HistoryActivity.class, open.intent).setup().get();
        again.findViewById(R.id.imgv_webv_history).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否要删除所有历史记录", ((TextView) dialog.findViewById(R.id.txtv_dialog_logout)).getText().toString());
        dialog.findViewById(R.id.btn_logout_yes).performClick();
        // Confirming empties the store and removes the list's adapter entirely.
        assertTrue(dao.queryAllHistory().isEmpty());
        assertNull(((ExpandableListView) again.findViewById(R.id.listv_webv_history)).getExpandableListAdapter());
    }
}
