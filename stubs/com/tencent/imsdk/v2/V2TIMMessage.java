/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * one message of a one-to-one conversation, as kept by the in-process IM (com.tencent.imsdk.LocalIMService).
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.LocalIMService;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;

    public static final int V2TIM_MSG_STATUS_SENDING = 1;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_SEND_FAIL = 3;

    private final int elemType;
    private V2TIMTextElem textElem;
    private V2TIMCustomElem customElem;
    private V2TIMImageElem imageElem;
    private V2TIMFileElem fileElem;
    private String sender;
    private String userID;
    private long seq;
    private long timestamp;
    private volatile int status = V2TIM_MSG_STATUS_SENDING;

    /**
     * Messages are built directly with this constructor here; the real SDK creates them through
     * its message manager's create methods.
     */
    public V2TIMMessage(int elemType) {
        this.elemType = elemType;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public void setTextElem(V2TIMTextElem textElem) {
        this.textElem = textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public void setCustomElem(V2TIMCustomElem customElem) {
        this.customElem = customElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public void setImageElem(V2TIMImageElem imageElem) {
        this.imageElem = imageElem;
    }

    public V2TIMFileElem getFileElem() {
        return fileElem;
    }

    public void setFileElem(V2TIMFileElem fileElem) {
        this.fileElem = fileElem;
    }

    /** The user who sent it. */
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /** The user it was sent to. */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMsgID() {
        // Built from seq alone in this stub, so two messages with the same seq share an ID, while
        // the real SDK gives each message its own ID.
        return "msg_" + seq;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Whether the logged-in user sent it. */
    public boolean isSelf() {
        return sender != null && sender.equals(LocalIMService.getLoginUser());
    }

    public boolean isPeerRead() {
        return LocalIMService.isPeerRead(this);
    }
}
