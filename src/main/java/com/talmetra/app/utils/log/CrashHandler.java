/*
 * Catches exceptions that no thread handled. It logs each one, writes its stack trace to a
 * timestamped file under files/crash/, and then passes it on to the handler that was the default
 * before init. init must run once, normally at application start; until then mContext is null and
 * nothing is written to disk.
 */
package com.talmetra.app.utils.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局未捕获异常处理：记录日志并把堆栈写入 files/crash/ 下的文件，然后交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Created lazily by getInstance; getInstance is synchronized so concurrent first calls share
     * one instance.
     */
    private static CrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    /**
     * Installs this handler as the default one, keeping the previous handler to defer to.
     */
    public void init(Context context) {
        // The application context is kept when there is one, so the singleton does not hold an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // On a second init the current default is already this handler; keeping it as
        // mDefaultHandler would make uncaughtException call itself forever.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        // The file is written before delegating, because the previous handler usually ends the
        // process.
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        // Without init there is no files directory to write to, so only the log line is left.
        if (mContext == null) {
            return;
        }
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The name has one-second resolution, so two crashes in the same second write the same
            // file, and FileWriter truncates it.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            File file = new File(dir, "crash-" + time + ".log");
            PrintWriter pw = new PrintWriter(new FileWriter(file));
            try {
                ex.printStackTrace(pw);
            } finally {
                pw.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to save crash info", e);
        }
    }
}
