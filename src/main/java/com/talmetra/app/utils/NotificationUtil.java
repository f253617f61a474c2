/*
 * Reports whether the user allows this app's notifications through NotificationManagerCompat,
 * which covers the differences between Android versions.
 */
package com.talmetra.app.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationUtil {

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isNotifyEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
