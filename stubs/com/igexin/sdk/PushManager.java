/*
 * STAND-IN for the Getui push SDK, which is not served here: the entry point that starts Getui's
 * push service and names the app's receiving service. There is no Getui service here, so both calls
 * do nothing and no client id is ever issued.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, while Getui's initialize starts its push service.
     */
    public void initialize(Context context, Class<?> pushService) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }
}
