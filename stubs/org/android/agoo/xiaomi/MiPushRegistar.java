/*
 * STAND-IN for Umeng push's Xiaomi vendor channel, which is not served here: registering does
 * nothing (there is no Xiaomi push service on this device; Umeng's own channel still works).
 */
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
