/*
 * Reads the signed-in user and the stored client IDs back from shared storage through
 * SPStorageUtils. A missing or empty value becomes false or null. Every method reads storage again
 * on each call and keeps no state of its own, so each answer reflects whatever was last written
 * under the same key.
 */
package com.talmetra.app.service;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.pojo.User;
import com.talmetra.app.utils.SPStorageUtils;

import org.apache.commons.lang.StringUtils;

public class AuthService {

    public static boolean hasLogin(Context context) {
        // Any non-empty string under "storage_cur_user" counts as logged in; the text is not
        // parsed here.
        String curUser = (String) SPStorageUtils.get(context, "storage_cur_user", "");
        if (StringUtils.isEmpty(curUser))
            return false;
        return true;
    }

    public static String getGTCID(Context context) {
        String gtcid = (String) SPStorageUtils.get(context, "storage_gtcid", "");
        if (StringUtils.isEmpty(gtcid))
            return null;
        return gtcid;
    }

    public static String getUMCID(Context context) { //友盟的客户端ID
        String umcid = (String) SPStorageUtils.get(context, "storage_umen_device_token", "");
        if (StringUtils.isEmpty(umcid))
            return null;
        return umcid;
    }

    public static JSONObject getUserInfo(Context context) {
        String curUser = (String) SPStorageUtils.get(context, "storage_cur_user", "");
        if (StringUtils.isEmpty(curUser))
            return null;
        // Returns the stored text as a raw JSON object, while getParseUserInfo below maps the same
        // text onto User fields.
        JSONObject js = JSONObject.parseObject(curUser);
        return js;
    }

    public static User getParseUserInfo(Context context) {
        String curUser = (String) SPStorageUtils.get(context, "storage_cur_user", "");
        if (StringUtils.isEmpty(curUser))
            return null;
        User user = JSONObject.parseObject(curUser, User.class);
        return user;
    }

}
