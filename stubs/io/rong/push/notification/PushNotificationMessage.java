/*
 * STAND-IN for the RongCloud push SDK, which is not served here: a push notification handed to a
 * PushMessageReceiver. The app reads nothing from it, so it carries nothing.
 */
package io.rong.push.notification;

public class PushNotificationMessage {
}
