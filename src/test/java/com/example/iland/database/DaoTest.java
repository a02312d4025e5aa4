/*
 * Exercises the local scene, history, message and user info DAOs against a fresh Robolectric
 * SQLite database for each test. Each test checks a rule its table keeps: a scene token is stored
 * once, history holds one row per token per day, messages move between unread and read, and the
 * user table holds at most one row. A further test covers the upgrade path from a hand-built
 * first-version schema. The scene helper comes from MainShellJobTest, and rows reads the user
 * table directly through DBHelper to see a row count the DAO does not expose.
 */
package com.example.iland.database;

import static com.example.iland.function.main.MainShellJobTest.scene;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.iland.TestServer;
import com.example.iland.common.CommonDefind;
import com.example.iland.model.HistoryPageModel;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.MessageModel;
import com.example.iland.model.UserModel;
import com.example.iland.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The four tables on Robolectric's SQLite, as the web tab, drawer, push and login use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoTest {

    private Context ctx;

    @Before
    public void freshDatabase() {
        // Runs before each test, so every test starts from an empty database and no test sees
        // another's rows.
        TestServer.freshDb();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void localSceneSkipsAKnownToken() {
        LocalSceneDao dao = new LocalSceneDao(ctx);
        assertTrue(dao.insertNewScene(scene("h", "t1", "One", 0)));
        // Inserting a known token still returns true but changes nothing, so the title stays One,
        // as checked below.
        assertTrue(dao.insertNewScene(scene("h", "t1", "Again", 1)));
        // In a batch, only the new token t2 is added and the duplicate t1 is skipped, leaving two
        // scenes.
        dao.insertNewScene(new ArrayList<>(Arrays.asList(scene("h", "t2", "Two", 1), scene("h", "t1", "Dup", 1))));
        assertEquals(2, dao.queryAllLocalScene().size());
        assertEquals("One", dao.findSceneByToken("t1").getTitle());

        // Only t1 went in with 0 as its last argument, and it is the single scene not yet
        // uploaded.
        ArrayList<LocalSceneModel> pending = dao.queryNotUploadScene();
        assertEquals(1, pending.size());
        dao.modifySceneUpload(pending);
        assertTrue(dao.queryNotUploadScene().isEmpty());

        assertTrue(dao.deleteSceneByToken("t1"));
        assertNull(dao.findSceneByToken("t1"));
        assertEquals(1, dao.queryAllLocalScene().size());
    }

    /** An app updated from the first database version keeps its scenes and gains the later columns and the user table. */
    @Test
    public void upgradeFromTheFirstVersion() {
        // Builds by hand the database in its first-version form, with only the original columns,
        // under the name the DAO opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("ILandDB"), null);
        old.execSQL("create table localScene( mId integer primary key autoincrement, mPrefix varcher not null,"
                + " mToken varcher not null, mTitle varcher not null, mHasUpload integer not null)");
        old.execSQL("insert into localScene(mPrefix, mToken, mTitle, mHasUpload) values(?, ?, ?, ?)", new Object[]{"h", "t1", "One", 1});
        // Version 1 makes the helper upgrade this database rather than create it, so the old row
        // must survive and the new columns and tables must appear.
        old.setVersion(1);
        old.close();
        LocalSceneDao dao = new LocalSceneDao(ctx);
        LocalSceneModel typed = scene("h", "t2", "Two", 0);
        typed.setSceneType(6);
        assertTrue(dao.insertNewScene(typed));
        assertEquals("One", dao.queryAllLocalScene().get(0).getTitle());
        // Reading back 6 proves the sceneType column now exists, since the hand-built table lacked
        // it.
        assertEquals(6, dao.findSceneByToken("t2").getSceneType());
        UserModel user = new UserModel();
        user.setWechaId("wx1");
        // The hand-built database had no user table, so a successful insert shows the upgrade
        // created it.
        assertTrue(new UserInfoDao(ctx).insertUserinfo(user));
    }

    private static HistoryPageModel page(String token, String day) {
        HistoryPageModel m = new HistoryPageModel();
        m.setHistoryName("N" + token);
        m.setHistoryToken(token);
        m.setHistoryUrl("http://h/" + token);
        m.setHistoryTime(day);
        return m;
    }

    @Test
    public void historyKeepsOneRowPerTokenADay() {
        HistoryDao dao = new HistoryDao(ctx);
        String today = DateUtil.getIntance().getCurrentTime();
        // A row for the same token on an earlier day counts separately, so both this row and the
        // first row for today go in.
        assertTrue(dao.insertNewHistory(page("a", "2000/01/01")));
        assertTrue(dao.insertNewHistory(page("a", today)));
        // The same token on the same day is refused with false.
        assertFalse(dao.insertNewHistory(page("a", today)));
        assertTrue(dao.insertNewHistory(page("b", today)));

        // History comes back grouped by day, newest day first: today holds a and b, and the old
        // day holds a.
        ArrayList<ArrayList<HistoryPageModel>> days = dao.queryAllHistory();
        assertEquals(2, days.size());
        assertEquals(2, days.get(0).size());
        assertEquals(today, days.get(0).get(0).getHistoryTime());
        assertEquals("2000/01/01", days.get(1).get(0).getHistoryTime());

        assertTrue(dao.deleteAllHistory());
        assertTrue(dao.queryAllHistory().isEmpty());
    }

    private static MessageModel message(String url, String content) {
        MessageModel m = new MessageModel();
        m.setUserId("u");
        m.setUserName("N");
        m.setDate("2016/01/02");
        m.setContent(content);
        m.setContentUrl(url);
        m.setType(1);
        m.setCount(1);
        return m;
    }

    @Test
    public void messageReadAndUnread() {
        MessageDao dao = new MessageDao(ctx);
        assertTrue(dao.insertNoReadInfo(message("http://h/1", "first")));
        assertTrue(dao.insertNoReadInfo(message("http://h/2", "second")));
        // A message with null content is refused.
        assertFalse(dao.insertNoReadInfo(message("http://h/3", null)));

        ArrayList<MessageModel> unread = dao.queryAllNoReadInfo(10, 0);
        assertEquals(2, unread.size());
        // Unread messages come newest first, so the second insert leads.
        assertEquals("second", unread.get(0).getContent());
        // Asking with 1 and 1 returns one row of the two.
        assertEquals(1, dao.queryAllNoReadInfo(1, 1).size());
        // The lookup matches on the content URL: this probe has empty content and still finds the
        // stored message.
        assertTrue(dao.queryMessageExist(message("http://h/1", "")));

        // Marks a message read using the model read back from the table; the next line marks the
        // other one using a fresh model with the same URL.
        assertTrue(dao.updateNoToReadedNew(unread.get(0)));
        assertTrue(dao.updateNoToReaded(message("http://h/1", "first")));
        assertTrue(dao.queryAllNoReadInfo(10, 0).isEmpty());
        assertEquals(2, dao.getReadedCount());
        // A read message has its count set to 0.
        assertEquals(0, dao.queryAllReadedInfo(10, 0).get(0).getCount());

        MessageModel again = message("http://h/1", "");
        // A new push for an already-read URL moves it back to unread with its stored content and a
        // count of 1, leaving one read message.
        assertTrue(dao.updateNoReadInfo(again));
        MessageModel back = dao.queryAllNoReadInfo(10, 0).get(0);
        assertEquals("first", back.getContent());
        assertEquals(1, back.getCount());
        assertEquals(1, dao.getReadedCount());
    }

    private static int rows() {
        Cursor c = DBHelper.getDatabase().rawQuery("select count(*) from userInfo", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void userInfoIsOneRow() {
        UserInfoDao dao = new UserInfoDao(ctx);
        UserModel first = new UserModel();
        first.setWechaId("old");
        // Seeds a first row so the next insert shows that it replaces rather than adds.
        assertTrue(dao.insertUserinfo(first));

        UserModel user = new UserModel();
        user.setWechaId("wx1");
        user.setToken("utok");
        user.setUserIdentity(CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON);
        user.setSex(0);
        user.setAge(30);
        user.setCity("c");
        assertTrue(dao.insertUserinfo(user));
        // Two inserts leave one row, because an insert replaces the stored user.
        assertEquals(1, rows());

        UserModel read = dao.queryUserInfo();
        assertEquals("wx1", read.getWechaId());
        assertEquals("utok", read.geToken());
        assertEquals(CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON, read.getUserIdentity());
        assertEquals(30, read.getAge());

        UserModel change = new UserModel();
        change.setSex(1);
        change.setUserIdentity(CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR);
        // The change model sets only sex and identity, and the stored city survives, so unset
        // fields are not written.
        assertTrue(dao.modifyUserInfo(change));
        read = dao.queryUserInfo();
        assertEquals(1, read.getSex());
        assertEquals(CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR, read.getUserIdentity());
        assertEquals("c", read.getCity());

        dao.deleteUserInfo();
        assertEquals(0, rows());
        // After a delete, the query returns an empty model rather than null.
        assertNotNull(dao.queryUserInfo());
        assertNull(dao.queryUserInfo().getWechaId());
    }
}
