package com.talmetra.app.constant;

/**
 * desc   : 支付相关·
 */
public class PayConstants {

    /** 微信支付 APPID */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
