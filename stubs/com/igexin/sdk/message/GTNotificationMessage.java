/*
 * STAND-IN for the Getui push SDK, which is not served here: a notification shown by the push
 * service. The app reads nothing from it.
 */
package com.igexin.sdk.message;

/**
 * Empty, unlike Getui's class, which carries title, content and ids.
 */
public class GTNotificationMessage {
}
