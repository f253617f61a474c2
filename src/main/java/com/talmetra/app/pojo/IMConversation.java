/*
 * Holds one conversation entry for a list: display name, text, int type code, time, user id,
 * avatar and a V2TIMConversation reference, with Lombok-generated accessors, equals, hashCode and
 * toString.
 */
package com.talmetra.app.pojo;

import com.tencent.imsdk.v2.V2TIMConversation;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class IMConversation {
    public static final int TYPE_NOTIFY = 1;
    public static final int TYPE_IM = 2;
    private String showName;
    private String content;
    private int type;
    private long time;
    private String userId;
    private String avatar;
    private V2TIMConversation conversation;

    /**
     * Sets every field except avatar, which stays null until its setter is called.
     */
    public IMConversation(String userId, String showName, String content, int type, long time, V2TIMConversation conversation) {
        this.userId = userId;
        this.showName = showName;
        this.content = content;
        this.type = type;
        this.time = time;
        this.conversation = conversation;
    }
}
