package com.talmetra.app.utils.uitools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * One shared toast: each show cancels the one still on screen.
     */
    private static Toast toast;

    public static void show(Context context, String msg) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void show(Context context, int errorCode) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, Constant.getErrorMessageInfo(errorCode), Toast.LENGTH_LONG);
        toast.show();

    }

    public static void showWithLooper(Context context, final String msg) {
        // For threads without a looper: the toast is shown on the main looper, and the calling
        // thread goes on at once. A failed call's reply has no message: nothing is shown.
        if (msg == null) return;
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(app, msg);
            }
        });
    }

    public static void showWithLooper(Context context, int errorCode) {
        showWithLooper(context, Constant.getErrorMessageInfo(errorCode));
    }
}
