/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * the custom emoji groups; the stand-in's input has no emoji panel, so there is nothing to configure.
 */
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
