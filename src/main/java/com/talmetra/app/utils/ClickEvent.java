/*
 * Single-method callback interface: implementers supply ClickCallBack, which takes no arguments.
 */
package com.talmetra.app.utils;

public interface ClickEvent {
    void ClickCallBack();
}
