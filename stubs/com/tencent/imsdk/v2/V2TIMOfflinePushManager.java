/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * keeps the offline push channel of the logged-in client. The in-process IM delivers every message while the
 * app runs, so nothing is pushed through the channel; it is only recorded.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.LocalIMService;

public class V2TIMOfflinePushManager {
    private static final V2TIMOfflinePushManager INSTANCE = new V2TIMOfflinePushManager();
    private V2TIMOfflinePushConfig config;

    static V2TIMOfflinePushManager getInstance() {
        return INSTANCE;
    }

    public void setOfflinePushConfig(final V2TIMOfflinePushConfig config, final V2TIMCallback callback) {
        final LocalIMService.Result r = LocalIMService.checkSession();
        if (r.ok()) {
            this.config = config;
        }
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (r.ok()) {
                    callback.onSuccess();
                } else {
                    callback.onError(r.code, r.desc);
                }
            }
        });
    }
}
