/*
 * Plain mutable carrier whose no-argument constructor and setters let a message be built empty and
 * filled later. It does not override equals, so two messages with the same key and payload are
 * different objects.
 */
package com.talmetra.app.ui.base;

/**
 * 全局 EventBus 消息：key 是事件名（"ebus_..."），msg 是任意负载（可为 null、String、Integer、
 * JSONObject 等，由订阅方按 key 自行转换）。所有事件共用这一个类，所以粘性事件会互相覆盖。
 */
public class EventBusMsg {

    private String key;
    private Object msg;

    public EventBusMsg() {
    }

    public EventBusMsg(String key, Object msg) {
        this.key = key;
        this.msg = msg;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getMsg() {
        return msg;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }
}
