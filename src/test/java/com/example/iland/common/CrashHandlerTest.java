/*
 * Drives two app starts around a simulated uncaught exception. It checks that the crash is handed
 * on to the earlier default handler, reported once at the next start, and not reported again after
 * that. Each start builds LoadingActivity and blocks until the request queue drains, so any report
 * made during start-up is counted before the assertions run.
 */
package com.example.iland.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.example.iland.TestServer;
import com.example.iland.data.ConnectHelper;
import com.example.iland.function.main.LoadingActivity;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;

/** J33: a crash is kept in a file and sent through the analytics SDK at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Captured when the test instance is built, before any test replaces the default handler, so
     * it can be put back after each test.
     */
    private final Thread.UncaughtExceptionHandler mOriginal = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        // Restores the process-wide default handler; without this, the handler installed by the
        // app start would carry over into later tests.
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
    }

    /** A start of the app: LoadingActivity, until its requests (register or login, scene sync) are answered. */
    private static void start() {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // Reaches the queue's in-flight request set through reflection; waiting for it to empty
        // means the start-up requests have all been answered.
        Set<?> pending = ReflectionHelpers.getField(ReflectionHelpers.getField(ConnectHelper.getInstance(), "mRequestQueue"), "mCurrentRequests");
        TestServer.waitFor(pending::isEmpty);
    }

    /** The start installs the handler, which keeps a crash and hands it on; the next start sends it, once. */
    @Test
    public void crashIsKeptThenSentOnceAtNextStart() {
        TestServer.freshDb();
        TestServer.start();
        final Throwable[] handedOn = new Throwable[1];
        // Set before the start, so the handler the start installs finds this one as the previous
        // default and hands crashes on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        start();
        Throwable crash = new IllegalStateException("boom-42");
        // Calls whatever is default now, which is the handler the start installed, as the runtime
        // would for a crash on this thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);

        List<String> reports = MobclickAgent.getReportedErrors();
        // Counted after the crash, so the next start's report lands at index before.
        int before = reports.size();
        start();
        assertEquals(before + 1, reports.size());
        assertTrue(reports.get(before), reports.get(before).contains("IllegalStateException: boom-42"));
        // A third start adds nothing, so the kept crash is sent only once.
        start();
        assertEquals(before + 1, reports.size());
    }
}
