/*
 * STAND-IN for the Getui push SDK, which is not served here: the result of a push command. The app
 * reads nothing from it.
 */
package com.igexin.sdk.message;

/**
 * Empty, unlike Getui's class, which carries the command's action and ids.
 */
public class GTCmdMessage {
}
