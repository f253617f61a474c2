/*
 * STAND-IN for the RongCloud push SDK, which is not served here: the BroadcastReceiver base an app
 * extends to hear of push notifications. A broadcast with the action MESSAGE_ARRIVED or
 * MESSAGE_CLICKED (the actions the app's manifest registers the receiver for) is passed to
 * onNotificationMessageArrived / onNotificationMessageClicked, through the RONG channel; other
 * actions are ignored. No push service here sends them by itself.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    static final String MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (MESSAGE_ARRIVED.equals(action)) {
            // The broadcast's extras are never read: the message is always empty and the channel
            // always RONG, whereas the SDK's receiver builds both from the push.
            onNotificationMessageArrived(context, PushType.RONG, new PushNotificationMessage());
        } else if (MESSAGE_CLICKED.equals(action)) {
            onNotificationMessageClicked(context, PushType.RONG, new PushNotificationMessage());
        }
    }

    /** Returns true when the app showed the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType,
                                                         PushNotificationMessage message);

    /** Returns true when the app handled the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType,
                                                         PushNotificationMessage message);
}
