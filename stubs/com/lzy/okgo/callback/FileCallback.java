/*
 * STAND-IN for OkGo 2.x (com.lzy.okgo), which is not served here: the callback that saves the
 * reply body to dir/fileName and reports the saved file. downloadProgress is called on the main
 * thread while the body is written (at most every 200 ms, and once at the end).
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

    private final String mDir;
    private final String mFileName;

    /**
     * Both arguments are required here: a null dir or fileName makes new File throw
     * NullPointerException, while OkGo falls back to its download folder and takes a name from the
     * reply or the URL.
     */
    public FileCallback(String dir, String fileName) {
        mDir = dir;
        mFileName = fileName;
    }

    @Override
    public File convertResponse(Response response) throws Exception {
        File dir = new File(mDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, mFileName);
        final long total = response.body().contentLength();
        long done = 0;
        long start = SystemClock.elapsedRealtime();
        long lastReport = 0;
        Handler main = new Handler(Looper.getMainLooper());
        InputStream in = response.body().byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport >= 200) {
                    lastReport = now;
                    postProgress(main, done, total, start, now);
                }
            }
            out.flush();
            postProgress(main, done, total, start, SystemClock.elapsedRealtime());
        } finally {
            out.close();
            in.close();
        }
        return file;
    }

    private void postProgress(Handler main, final long current, final long total, long start, long now) {
        final float progress = total > 0 ? (float) current / total : 0f;
        final long speed = now > start ? current * 1000 / (now - start) : 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(current, total, progress, speed);
            }
        });
    }

    /** Bytes written so far, the reply length (-1 when unknown), their ratio and bytes per second. */
    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }
}
