/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): the older API's
 * offline push switch.
 */
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
