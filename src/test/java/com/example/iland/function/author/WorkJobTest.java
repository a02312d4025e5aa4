package com.example.iland.function.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.model.AuthorWorkModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J13-J15: my works, publishing a work, editing a work. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobTest extends AuthorScreens {

    private static String title(ListView list, int position) {
        return ((AuthorWorkModel.AuthorWorkDataModel) list.getAdapter().getItem(position)).title;
    }

    /** J13: first page, more at the bottom, pull to refresh, search, page, trace, delete, no result. */
    @Test
    public void myWorksListPagesSearchesOpensAndDeletes() {
        String[] ids = new String[25];
        for (int i = 0; i < 25; i++) {
            ids[i] = addWork("作品" + i);
        }
        WorkManagementActivtiy works = Robolectric.buildActivity(WorkManagementActivtiy.class).setup().get();
        final ListView list = (ListView) works.findViewById(R.id.listv_work_manage);
        TestServer.waitFor(() -> list.getCount() > 1);
        assertEquals(20 + 1, list.getCount());
        assertEquals("作品24", title(list, 0));
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < 20; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        TestServer.waitFor(() -> list.getCount() == 25 + 1);
        assertEquals("作品0", title(list, 24));

        addWork("新作");
        for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
            drag(list, 10, list.getHeight() - 10);
        }
        View refresh = works.findViewById(R.id.act_work_manage_refresh);
        drag(refresh, 10, refresh.getHeight() - 10);
        TestServer.waitFor(() -> "新作".equals(title(list, 0)));

        search(works, "作品7");
        TestServer.waitFor(() -> list.getCount() == 1 + 1);
        clickRow(list, 0, 0);
        assertEquals(host + "/index.php?g=Wap&m=Index&a=art_content&id=" + ids[7] + "&token=article&wecha_id=" + wx,
                shadowOf(works).getNextStartedActivity().getStringExtra("FromWorkListUrl"));
        clickRow(list, 0, R.id.imgv_manage_appraisal);
        Intent trace = shadowOf(works).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals(host + "/index.php?g=Wap&m=Index&a=art_content_history&id=" + ids[7] + "&token=article&wecha_id=" + wx,
                trace.getStringExtra("intent_web_url"));
        clickRow(list, 0, R.id.imgv_manage_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_yes).performClick();
        TestServer.waitFor(() -> list.getCount() == 1);

        search(works, "作品7");
        TextView tips = (TextView) works.findViewById(R.id.tv_search_tips_work_management);
        TestServer.waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("未搜索到结果", tips.getText().toString());
    }

    private static void search(android.app.Activity screen, String key) {
        click(screen, R.id.module_search_first_layout);
        ((EditText) screen.findViewById(R.id.module_search_edit)).setText(key);
        click(screen, R.id.module_search_search);
    }
}
