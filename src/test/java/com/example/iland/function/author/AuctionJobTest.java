/*
 * Drives the auction and author settings screens against the test server. A work is put up for
 * auction through the selection list and the set screen, where begin and end are each chosen with
 * a date dialog followed by a time dialog. The same screen then shows the auction read-only. A
 * second test checks the empty-field, end-before-begin and server-refusal paths, and the last test
 * checks which screens the settings open. Helpers from AuthorScreens and TestServer add works,
 * click, and wait on asynchronous replies.
 */
package com.example.iland.function.author;

import static com.example.iland.TestServer.idle;
import static com.example.iland.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.iland.R;
import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J17 auctions, J18 author settings. */
@RunWith(RobolectricTestRunner.class)
public class AuctionJobTest extends AuthorScreens {

    /** Taps a begin/end field and picks its date, then its time. */
    private static void pickDateTime(Activity activity, int id, int year, int month, int day, int hour, int minute) {
        pickDate(activity, id, year, month, day);
        // The date pick opens a time dialog next, which is then the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the chosen time reaches the field before the caller reads it.
        idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String caption(ListView list, int position) {
        // getChildAt counts visible children, so the position matches the adapter only while the
        // list sits at its top.
        return text(list.getChildAt(position), R.id.txtv_auction_select_photo);
    }

    /** J17: the works with their auction state; one put up for auction; then shown read-only. */
    @Test
    public void workPutUpForAuctionShowsItsAuction() {
        String id = addWork("拍品");
        addWork("另一件");
        AuctionSelectionActivity selection = Robolectric.buildActivity(AuctionSelectionActivity.class).setup().get();
        ListView list = (ListView) selection.findViewById(R.id.frg_auction_select_list);
        // Two works plus the extra row.
        TestServer.waitFor(() -> list.getCount() == 2 + 1);
        // Lets the rows bind before their captions are read.
        idle();
        assertEquals("我要竞拍", caption(list, 1));
        assertEquals("拍品", text(list.getChildAt(1), R.id.txtv_auction_select_name));

        clickRow(list, 1, 0);
        IntentForResult started = shadowOf(selection).getNextStartedActivityForResult();
        // The work row opens the set screen for result with code 5002, passing the work id in
        // intent_auction_id.
        assertEquals(5002, started.requestCode);
        assertEquals(id, started.intent.getStringExtra("intent_auction_id"));
        AuctionSetActivity auction = open(started, AuctionSetActivity.class);
        TestServer.waitFor(() -> "拍品".equals(text(auction, R.id.act_auction_set_works_name)));
        assertEquals("作者 油画 简介拍品", text(auction, R.id.act_auction_set_works_writer) + " "
                + text(auction, R.id.act_auction_set_works_class) + " " + text(auction, R.id.act_auction_set_works_info));
        // Months count from 0, so month 0, day 1 at 10:00 shows later as 2030-01-01 10:00:00.
        pickDateTime(auction, R.id.act_auction_set_date_begain, 2030, 0, 1, 10, 0);
        pickDateTime(auction, R.id.act_auction_set_date_finish, 2030, 0, 2, 12, 30);
        type(auction, R.id.act_auction_set_price_from, "1000");
        type(auction, R.id.act_auction_set_price_spacing, "50");
        type(auction, R.id.act_auction_set_auction_descr, "名家山水");
        // The tip follows the description's length: four characters typed gives 4 in the tip.
        assertEquals("已输入4字", text(auction, R.id.act_auction_set_info_tips));
        click(auction, R.id.act_auction_set_publish);
        TestServer.waitFor(auction::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Delivers the set screen's result so the list reloads.
        back(selection, started, auction);
        TestServer.waitFor(() -> {
            // Idles on every poll so the reloaded rows are rebound before the caption is read.
            idle();
            return "竞拍中".equals(caption(list, 1));
        });

        clickRow(list, 1, 0);
        AuctionSetActivity shown = open(shadowOf(selection).getNextStartedActivityForResult(), AuctionSetActivity.class);
        TestServer.waitFor(() -> "1000".equals(text(shown, R.id.act_auction_set_price_from)));
        assertEquals("50 名家山水 2030-01-01 10:00:00 2030-01-02 12:30:00", text(shown, R.id.act_auction_set_price_spacing)
                + " " + text(shown, R.id.act_auction_set_auction_descr) + " " + text(shown, R.id.act_auction_set_date_begain)
                + " " + text(shown, R.id.act_auction_set_date_finish));
        // An auction already set opens read-only, with publish hidden and the date fields not
        // clickable.
        assertEquals(View.GONE, shown.findViewById(R.id.act_auction_set_publish).getVisibility());
        assertFalse(shown.findViewById(R.id.act_auction_set_date_begain).isClickable());
    }

    /** The auction needs its fields, and its end must come after its begin. */
    @Test
    public void auctionNeedsFieldsAndEndAfterBegin() {
        String id = addWork("规则");
        AuctionSetActivity auction = Robolectric.buildActivity(AuctionSetActivity.class,
                new Intent().putExtra("intent_auction_id", id)).setup().get();
        TestServer.waitFor(() -> "规则".equals(text(auction, R.id.act_auction_set_works_name)));
        click(auction, R.id.act_auction_set_publish);
        // The expected toast ends with a space and must match exactly.
        assertEquals("请完善信息 ", ShadowToast.getTextOfLatestToast());

        pickDateTime(auction, R.id.act_auction_set_date_begain, 2030, 0, 2, 10, 0);
        // Kept so the refused pick below can be shown to leave the field unchanged.
        String finish = text(auction, R.id.act_auction_set_date_finish);
        // An end equal to the begin is refused, not only an earlier one.
        pickDateTime(auction, R.id.act_auction_set_date_finish, 2030, 0, 2, 10, 0);
        assertEquals("结束时间不得早于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(finish, text(auction, R.id.act_auction_set_date_finish));
        pickDateTime(auction, R.id.act_auction_set_date_finish, 2030, 0, 2, 10, 1);
        // One minute later is accepted, and the field shows minutes but no seconds.
        assertEquals("2030-01-02 10:01", text(auction, R.id.act_auction_set_date_finish));

        // A begin picked after the finish is not published.
        pickDateTime(auction, R.id.act_auction_set_date_begain, 2030, 0, 3, 10, 0);
        type(auction, R.id.act_auction_set_price_from, "1000");
        type(auction, R.id.act_auction_set_price_spacing, "50");
        type(auction, R.id.act_auction_set_auction_descr, "山水");
        // Clears the last toast so the assertion sees only the one publish makes.
        ShadowToast.reset();
        click(auction, R.id.act_auction_set_publish);
        assertEquals("结束时间不得早于开始时间", ShadowToast.getTextOfLatestToast());

        // Refused by the server (the work went to auction meanwhile): the screen is unblocked and says so.
        Reply taken = new Reply();
        // Puts the same work up for auction directly on the server, so the screen's own publish
        // will be refused.
        HELPER.addAuction(wx, id, "规则", "山水", "2030-01-01 10:00:00", "2030-01-02 10:00:00", "1", "1", taken, taken);
        taken.await();
        // Moves the begin back before the end so the local check passes and the request reaches
        // the server.
        pickDateTime(auction, R.id.act_auction_set_date_begain, 2030, 0, 1, 10, 0);
        click(auction, R.id.act_auction_set_publish);
        TestServer.waitFor(() -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is dismissed on failure, so the screen is usable again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J18: the settings screen opens my works and my small videos; the video screen closes on back. */
    @Test
    public void authorSettingsOpenWorksAndVideos() {
        AuthorSetActivity settings = Robolectric.buildActivity(AuthorSetActivity.class).setup().get();
        click(settings, R.id.linear_author_work_management);
        assertEquals(WorkManagementActivtiy.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.linear_author_small_video);
        Intent videos = shadowOf(settings).getNextStartedActivity();
        assertEquals(VideoManagementActivity.class.getName(), videos.getComponent().getClassName());
        VideoManagementActivity video = Robolectric.buildActivity(VideoManagementActivity.class, videos).setup().get();
        assertEquals("我的微视频", text(video, R.id.txtv_action_title));
        // The back control finishes the video screen.
        click(video, R.id.linear_action_back);
        assertEquals(true, video.isFinishing());
    }
}
