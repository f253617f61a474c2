package com.talmetra.app.utils.uitools;

import android.content.Context;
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

    public static void showWithLooper(Context context, String msg) {
        // For threads without a looper. prepare throws if the thread already has one, and loop
        // blocks until that looper quits.
        Looper.prepare();
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
        Looper.loop();
    }

    public static void showWithLooper(Context context, int errorCode) {
        Looper.prepare();
        if (toast != null) toast.cancel();
        toast = Toast.makeText(context, Constant.getErrorMessageInfo(errorCode), Toast.LENGTH_LONG);
        toast.show();
        Looper.loop();
    }
}
