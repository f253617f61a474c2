/*
 * STAND-IN for ShareSDK, which is not served here: the WeChat platform (see Platform: no one is
 * signed in by it).
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    @Override
    public String getName() {
        return "Wechat";
    }
}
