/*
 * STAND-IN for ShareSDK, which is not served here: the listener a Platform reports the outcome of
 * a sign-in or share request to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
