package com.example.iland.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.iland.database.DBHelper;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.web.WebFragment;
import com.example.iland.model.LocalSceneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J7: a swipe on the web page opens the next or previous stored scene. */
@RunWith(RobolectricTestRunner.class)
public class DrawerModuleTest {

    private static final String PAGE = "http://127.0.0.1:8080/index.php?g=Wap&m=Index&a=index&token=";

    private static LocalSceneModel scene(String prefix, String token) {
        LocalSceneModel model = new LocalSceneModel();
        model.setPrefix(prefix);
        model.setToken(token);
        model.setTitle(token);
        return model;
    }

    @Test
    public void swipeOpensNextAndPreviousSceneAroundTheCurrentOne() {
        LocalSceneDao dao = new LocalSceneDao(RuntimeEnvironment.getApplication());
        DBHelper.cleanAllDb();
        dao.insertNewScene(scene("127.0.0.1:8080", "s1"));
        dao.insertNewScene(scene("127.0.0.1:8080", "s2"));
        dao.insertNewScene(scene("", "http://127.0.0.1:8081/other.html"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebFragment web = ReflectionHelpers.getField(activity, "mWebFragment");

        // A page inside scene s2 (same token) counts as s2.
        web.mWebvMain.loadUrl(PAGE.replace("a=index", "a=content&id=7") + "s2");
        activity.changePage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8081/other.html", shadowOf(web.mWebvMain).getLastLoadedUrl());

        activity.changePage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE + "s1", shadowOf(web.mWebvMain).getLastLoadedUrl());

        activity.changePage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8081/other.html", shadowOf(web.mWebvMain).getLastLoadedUrl());
        activity.changePage(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE + "s2", shadowOf(web.mWebvMain).getLastLoadedUrl());
    }
}
