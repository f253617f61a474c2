/*
 * Detects MIUI by reading a system property through reflection on android.os.SystemProperties; any
 * non-empty value counts as MIUI.
 */
package com.talmetra.app.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 系统 ROM 判断
 */
public class RomUtil {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * MIUI sets the system property ro.miui.ui.version.name (e.g. "V12").
     */
    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    private static String getSystemProperty(String key) {
        // Any reflection failure returns null, which isMiui treats as not MIUI.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
