/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * a snapshot of one one-to-one conversation of the logged-in user.
 */
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final String userID;
    private final String showName;
    private final String faceUrl;
    private final int unreadCount;
    private final V2TIMMessage lastMessage;

    public V2TIMConversation(String userID, String showName, String faceUrl, int unreadCount, V2TIMMessage lastMessage) {
        this.userID = userID;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.unreadCount = unreadCount;
        this.lastMessage = lastMessage;
    }

    public String getConversationID() {
        return "c2c_" + userID;
    }

    public int getType() {
        // Always V2TIM_C2C in this stub, unlike the real SDK, which gives V2TIM_GROUP for a group
        // conversation.
        return V2TIM_C2C;
    }

    /** The other user of the conversation. */
    public String getUserID() {
        return userID;
    }

    /** The other user's nickname, or the id when it has none. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** null when every message of it was deleted. */
    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
