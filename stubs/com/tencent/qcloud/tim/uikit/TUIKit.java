/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * init, login with a user's signature, logout and the session listeners. The IM itself is the process-wide
 * com.tencent.imsdk.LocalIMService (see there for how the app's server stand-in issues signatures).
 */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.LocalIMService;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKit {
    private static final String MODULE = "TUIKit";
    private static Context sAppContext;
    private static TUIKitConfigs sConfigs;
    private static final List<IMEventListener> sListeners = new CopyOnWriteArrayList<>();
    private static boolean sSessionHooked;

    public static synchronized TUIKitConfigs getConfigs() {
        if (sConfigs == null) {
            sConfigs = new TUIKitConfigs();
        }
        return sConfigs;
    }

    /**
     * sdkAppID is ignored in this stub, while the real TUIKit hands it to the IM SDK when it
     * initializes.
     */
    public static synchronized void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfigs = configs;
        LocalIMService.initSDK();
        if (!sSessionHooked) {
            sSessionHooked = true;
            LocalIMService.addSessionListener(new LocalIMService.SessionListener() {
                @Override
                public void onUserSigExpired() {
                    for (IMEventListener l : sListeners) {
                        l.onUserSigExpired();
                    }
                }
            });
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        final LocalIMService.Result r = LocalIMService.login(userid, usersig);
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (r.ok()) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(MODULE, r.code, r.desc);
                }
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        LocalIMService.logout();
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The callback always gets onSuccess here, whatever LocalIMService.logout did,
                    // while the real TUIKit passes a failed logout on as onError.
                    callback.onSuccess(null);
                }
            }
        });
    }
}
