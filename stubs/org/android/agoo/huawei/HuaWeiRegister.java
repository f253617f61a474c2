/*
 * STAND-IN for Umeng push's Huawei vendor channel, which is not served here: registering does
 * nothing (there is no Huawei push service on this device; Umeng's own channel still works).
 */
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
