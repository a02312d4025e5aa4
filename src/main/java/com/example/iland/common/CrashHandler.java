/*
 * Installs a process-wide handler that writes each uncaught exception to a log file and then
 * passes it on, plus a later step that sends and deletes those files. init must run first: it
 * keeps the application context and chains behind the previous default handler. uncaughtException
 * saves the time, thread name, device model, SDK level and stack trace. upLoadError reads each
 * file in the crash folder, reports it and deletes it only if reporting did not throw.
 */
package com.example.iland.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：崩溃时把异常信息存成应用files目录下crash/里的一个文件，再交给原来的默认处理器；
 * 下次启动时upLoadError()把存下的报告发给统计服务并删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "crash";

    /**
     * One instance per process, so the handler chain has a single link of this class.
     */
    private static CrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * Synchronized, so two threads cannot create two instances.
     */
    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own predecessor, and
        // uncaughtException would then call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Failures while saving are only logged, so the previous handler still runs.
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable e) {
            Log.e(TAG, "保存错误日志失败", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is ended here, because returning would leave
            // it running after the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private File getCrashDir() {
        return new File(mContext.getFilesDir(), CRASH_DIR);
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // Local time with Locale.US, so the digits stay the same whatever the device language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        printer.println("time=" + time);
        printer.println("thread=" + thread.getName());
        printer.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(printer);
        printer.flush();

        File dir = getCrashDir();
        // If the folder cannot be made, the report is dropped and the crash still goes on to the
        // handler.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Named by milliseconds, so two saves overwrite each other only within the same
        // millisecond.
        File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(writer.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 发送存下的错误报告，发出后删除。
     */
    public void upLoadError() {
        // Before init has run there is no context and no folder to read.
        if (mContext == null) {
            return;
        }
        File[] files = getCrashDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                MobclickAgent.reportError(mContext, readFile(file));
                // The file is deleted only after reportError returns; if reading or reporting
                // throws, the file stays and is sent again on the next call.
                if (!file.delete()) {
                    Log.e(TAG, "删除错误日志失败 " + file);
                }
            } catch (Exception e) {
                Log.e(TAG, "发送错误日志失败 " + file, e);
            }
        }
    }

    /**
     * Reads the whole file into memory as UTF-8, matching how saveCrashInfo wrote it.
     */
    private static String readFile(File file) throws Exception {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
