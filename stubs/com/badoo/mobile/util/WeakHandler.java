/*
 * STAND-IN for badoo's android-weak-handler, which is not served here: a Handler wrapper on the
 * looper of the thread that builds it. The Handler underneath reaches the callback only through a
 * weak reference, so queued messages do not keep the callback's owner (e.g. an Activity) alive; the
 * wrapper itself holds the callback strongly, so it lives as long as the wrapper does.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler {

    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        this.handler = new WeakCallbackHandler(Looper.myLooper(), callback);
    }

    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    private static class WeakCallbackHandler extends Handler {
        private final WeakReference<Handler.Callback> ref;

        WeakCallbackHandler(Looper looper, Handler.Callback callback) {
            super(looper);
            this.ref = new WeakReference<>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback cb = ref.get();
            if (cb != null) {
                cb.handleMessage(msg);
            }
        }
    }
}
