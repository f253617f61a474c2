/*
 * Wraps the two /y/eo endpoints. Each posts the caller's body through the inherited HttpPost with
 * isAuth true and reports back through BaseService's shared Success and Error handling.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class EOService extends BaseService {

    public static final class URL_EO {

        public static final String getWallet = "/y/eo/getWallet";//用户钱包
        public static final String fxb = "/y/eo/fxb";//币兑换话费

    }

    public static void getWallet(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_EO.getWallet, jsonobject, handle, true);
    }

    public static void fxb(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_EO.fxb, jsonobject, handle, true);
    }








}
