/*
 * Stands in for the app's Application in every Robolectric test. The constructor configures the
 * shadow application so that binds to the push SDK's services fail; because it runs before
 * onCreate, a bind arriving from a leftover SDK thread already meets these refusals. onCreate
 * clears static state a previous test left behind before the app's own startup runs. bindService
 * then refuses any intent the package manager cannot resolve, so binds made through this
 * application get no callback.
 */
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

    /** As early as can be: an SDK thread of the test before may still bind once this test starts. */
    public TestAppApplication() {
        // The Umeng push SDK's own services are refused, as a device refuses undeclared ones.
        for (String service : UMENG_SERVICES) {
            // Explicit binds that name one of these components are refused by component.
            shadowOf(this).declareComponentUnbindable(new ComponentName(PACKAGE, service));
        }
        for (String action : UMENG_SERVICE_ACTIONS) {
            // Binds that carry only an action are refused by action as well, since they name no
            // component to match.
            shadowOf(this).declareActionUnbindable(action);
        }
        // A bind Robolectric does answer for the component named undeclared receives a null
        // service.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(PACKAGE, "undeclared"), null);
        // As on a device, unbinding calls no onServiceDisconnected (Umeng's unbinds again in it: no end).
        shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Override
    public void onCreate() {
        // Clears the statics the app sets while running, so each test begins as a new process
        // would.
        MainFragment.mainFragment = null;
        MainActivity.imIsLogin = false;
        forceUpdate = false;
        // The older screens keep their signed-in user, IM token and hand-offs in static fields.
        LCApplication.mHashMap.clear();
        try {
            // Nulling EventBus's private default instance makes the next getDefault build a new
            // bus, which drops subscribers registered by the previous test's screens.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // Dropping the singleton makes the next getInstance create the upgrade manager afresh
            // for this test's context.
            Field upgrade = QDUpgradeManager.class.getDeclaredField("sQDUpgradeManager");
            upgrade.setAccessible(true);
            upgrade.set(null, null);
            // The signed-in user and the IM token start empty, so a test is signed out until it
            // signs in itself.
            for (String name : new String[]{"mUser", "mRongYunToken"}) {
                Field f = ConfigManager.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
            // The loading flag starts false, as it would in a new process.
            Field loading = ConfigManager.class.getDeclaredField("isLoading");
            loading.setAccessible(true);
            loading.setBoolean(null, false);
            // The file providers keep the roots of the data folder of the test before.
            for (Class<?> provider : new Class<?>[]{android.support.v4.content.FileProvider.class, androidx.core.content.FileProvider.class}) {
                // sCache is the providers' static map of path strategies by authority. Both the
                // support and the AndroidX copy are cleared so that roots are worked out again for
                // this test's data folder.
                Field cache = provider.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
            // PictureSelector ignores a second opening within 800 ms of the test before's (on the restarted clock).
            Field lastOpened = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
            lastOpened.setAccessible(true);
            // A last time of zero makes the next opening count as the first.
            lastOpened.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails each test at start rather than leaving stale state
            // in place silently.
            throw new IllegalStateException(e);
        }
        // The app's own onCreate runs last, so its setup starts from the cleared values.
        super.onCreate();
    }

    /**
     * As on a device, a bind to a service the manifest doesn't declare fails and calls nothing
     * back, also when an SDK thread binds through this application between two tests.
     */
    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // && short-circuits, so the shadow's bind, and with it any callback to conn, is reached
        // only for an intent that some declared service matches.
        return getPackageManager().resolveService(service, 0) != null && super.bindService(service, conn, flags);
    }

    /**
     * Must equal the app's package, because the unbindable components are named under it.
     */
    private static final String PACKAGE = "com.talmetra.app";
    private static final String[] UMENG_SERVICES = {"com.taobao.accs.ChannelService",
            "com.taobao.accs.ChannelService$KernelService", "com.taobao.accs.data.MsgDistributeService",
            "com.taobao.accs.internal.AccsJobService", "com.umeng.message.UmengIntentService",
            "com.umeng.message.UmengMessageCallbackHandlerService", "com.umeng.message.UmengMessageIntentReceiverService",
            "com.umeng.message.UmengDownloadResourceService", "com.umeng.message.XiaomiIntentService",
            "org.android.agoo.accs.AgooService", "org.android.agoo.client.MessageReceiverService"};
    private static final String[] UMENG_SERVICE_ACTIONS = {"com.taobao.accs.intent.action.SERVICE",
            "com.taobao.accs.intent.action.RECEIVE", "com.taobao.accs.intent.action.COMMAND",
            "com.taobao.accs.intent.action.ELECTION", "com.taobao.accs.intent.action.START_FROM_AGOO",
            "org.agoo.android.intent.action.RECEIVE"};
}
