/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * told when the logged-in user's conversations change (on the main thread).
 */
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMConversationListener {
    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
