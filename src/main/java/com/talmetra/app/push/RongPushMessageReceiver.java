/*
 * Handles push notifications from the Rong push SDK. When a notification arrives, it deletes the
 * stored "storage_is_read_unread_msg" entry and posts an "ebus_refresh_msg_info" event so that
 * message views reload. A click on a notification is only logged.
 */
package com.talmetra.app.push;

import android.content.Context;
import android.util.Log;

import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.SPStorageUtils;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

public class RongPushMessageReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.i(pushType.getName(), "onNotificationMessageArrived: " + pushType.getName());
        SPStorageUtils.remove(context, "storage_is_read_unread_msg");
        // The event is posted sticky so that a subscriber registering after the notification, such
        // as a screen opened later, still receives it.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.i(pushType.getName(), "onNotificationMessageClicked: " + pushType.getName());
        return false;
    }
}
