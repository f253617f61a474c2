package com.talmetra.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.talmetra.app.manager.QDUpgradeManager;
import com.talmetra.app.ui.MainFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The app's application as the tests host it. Robolectric keeps the app's static fields from one
 * test to the next; a new process starts without them. And Android binds no service that the
 * manifest doesn't declare (aapt merges no library manifest, so the Umeng push SDK's services are
 * undeclared), while Robolectric calls back every bind: before the SDKs start, every bind is
 * answered with no service, which Umeng's dispatch takes as a failed bind.
 */
public class TestAppApplication extends AppApplication {

    @Override
    public void onCreate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field upgrade = QDUpgradeManager.class.getDeclaredField("sQDUpgradeManager");
            upgrade.setAccessible(true);
            upgrade.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainFragment.mainFragment = null;
        MainActivity.imIsLogin = false;
        forceUpdate = false;
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, "undeclared"), null);
        // As on a device, unbinding calls no onServiceDisconnected: Umeng's ACCS unbinds again from
        // that callback, and the two would call each other without end (a hang, then no heap left).
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        super.onCreate();
    }

    /**
     * As on a device, a bind to a service the manifest doesn't declare fails and calls nothing
     * back, also when an SDK's thread from an earlier test binds late.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return getPackageManager().resolveService(service, 0) != null && super.bindService(service, conn, flags);
    }
}
