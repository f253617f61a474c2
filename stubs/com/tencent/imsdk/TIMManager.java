/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): the older API's entry,
 * used for the offline push switch. The in-process IM delivers every message while the app runs, so the switch
 * is only kept.
 */
package com.tencent.imsdk;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private TIMOfflinePushSettings offlinePushSettings;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }
}
