/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * session events of the logged-in user, on the main thread. onUserSigExpired comes when the login signature
 * runs out (the session has then ended); the in-process IM has a single client, so no other device ever
 * forces this one offline and onForceOffline does not come.
 */
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }
}
