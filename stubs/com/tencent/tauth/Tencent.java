/*
 * STAND-IN for the QQ open SDK, which is not served here: the QQ entry point. No QQ client is
 * installed and it never signs anyone in; a share to QQ or Qzone reports an error to its listener
 * (on the main thread, after the call returns), and activity results carry nothing for it.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    private static final int ERROR_NO_CLIENT = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        // appId and context are ignored here, whereas the QQ SDK ties the instance it returns to
        // the given app id.
        return new Tencent();
    }

    /** Passes an activity result on to a pending QQ request; there never is one here. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Neither activity nor params is read here; the QQ SDK would open the QQ client with the
        // share content taken from params.
        reportNoClient(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNoClient(listener);
    }

    private void reportNoClient(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NO_CLIENT, "QQ 不可用"));
            }
        });
    }
}
