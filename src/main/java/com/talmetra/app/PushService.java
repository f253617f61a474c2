/*
 * A bare Service that starts and binds to nothing. START_NOT_STICKY means the system does not
 * recreate it after killing it, and the null from onBind means no client can bind to it.
 */
package com.talmetra.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service StartActivity names to Getui as the one its push connection runs in (process
 * ":pushservice"). The Getui SDK here runs no push connection, so the service only exists; the
 * messages themselves reach LcIntentService.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
