/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * the image of an image message (a local path or URI, as picked on the device).
 */
package com.tencent.imsdk.v2;

public class V2TIMImageElem {
    private final String path;

    public V2TIMImageElem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
