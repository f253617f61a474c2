/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * the SDK's settings handed to TUIKit; the in-process IM has none to set.
 */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
