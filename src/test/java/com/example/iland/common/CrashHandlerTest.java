package com.example.iland.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J33: a crash is kept in a file and sent through the analytics SDK at the next start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CrashHandlerTest {

    private final Thread.UncaughtExceptionHandler mOriginal = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
    }

    @Test
    public void crashIsKeptThenSentOnceAtNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        final Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
            }
        });
        CrashHandler.getInstance().init(context);
        Throwable crash = new IllegalStateException("boom-42");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);

        // Next start: LoadingActivity calls init and upLoadError.
        int before = MobclickAgent.getReportedErrors().size();
        CrashHandler.getInstance().init(context);
        CrashHandler.getInstance().upLoadError();
        assertEquals(before + 1, MobclickAgent.getReportedErrors().size());
        String report = MobclickAgent.getReportedErrors().get(before);
        assertTrue(report, report.contains("IllegalStateException: boom-42"));

        CrashHandler.getInstance().upLoadError();
        assertEquals(before + 1, MobclickAgent.getReportedErrors().size());
    }
}
