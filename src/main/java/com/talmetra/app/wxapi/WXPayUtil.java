/*
 * Hands a server-issued payment order to the WeChat client. It creates an API object for the
 * bean's app id, registers that id, and copies the bean's seven order fields into a PayReq before
 * sending it. The outcome arrives later through WeChat's callback, not here.
 */
package com.talmetra.app.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务端下发的 pay_data 交给微信客户端。支付结果由微信回调，这里不判断。
 */
public class WXPayUtil {

    public static void wechatPay(Context context, WXPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), bean.getAppid(), false);
        api.registerApp(bean.getAppid());

        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.packageValue = bean.getPackageValue();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();
        api.sendReq(req);
    }
}
