/*
 * STAND-IN for the Getui push SDK, which is not served here: a pass-through message, holding the
 * payload it was made with.
 */
package com.igexin.sdk.message;

/**
 * Holds only the payload; Getui's class also carries task and message ids.
 */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
