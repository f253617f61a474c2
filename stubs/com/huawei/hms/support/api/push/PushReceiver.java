/*
 * STAND-IN for the Huawei HMS push SDK, which is not served here: the BroadcastReceiver base an
 * app extends to get its push token. There is no Huawei push service on this device, so no token
 * ever comes: a received broadcast is ignored and onToken is not called.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    /**
     * Ignores every broadcast, so onToken never runs; HMS's receiver passes token broadcasts to
     * onToken.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    /** Called with a new push token; never, here. */
    public void onToken(Context context, String token, Bundle extras) {
    }
}
