/*
 * STAND-IN for the RongCloud push SDK, which is not served here: the channel a push notification
 * came through. The stand-in has one: RongCloud's own.
 */
package io.rong.push;

public enum PushType {
    RONG("RONG");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
