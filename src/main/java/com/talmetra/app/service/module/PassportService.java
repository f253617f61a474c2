/*
 * Wraps the account-entry endpoints as static methods. Each one forwards a JSON parameter object
 * and a result handle to BaseService.HttpPost, using a route from URL_PASSPORT. Every call returns
 * at once, and outcomes arrive only through the handle's Success or Error. Only login and register
 * pass false as HttpPost's last argument; every other route here passes true.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class PassportService extends BaseService {

    /**
     * 路由
     */
    public static final class URL_PASSPORT {
        public static final String login = "/y/passport/login";
        public static final String register = "/y/passport/register";
        public static final String resetpassword = "/y/passport/resetpassword";
        public static final String validMobileCode = "/y/passport/validMobileCode";
        public static final String getMobileCode = "/y/passport/getMobileCode";
        public static final String associateLogin = "/y/passport/associateLogin";
        public static final String perfect = "/y/passport/perfect";
    }

    /**
     * 登录
     */
    public static void login(JSONObject params, DataServiceHandle dataServiceHandle) {
        // One of the two routes that send false as the last argument. Each method picks its own
        // flag, so changing it here alters only this route.
        HttpPost(URL_PASSPORT.login, params, dataServiceHandle, false);
    }

    /**
     * 注册
     */
    public static void register(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_PASSPORT.register, params, dataServiceHandle, false);
    }

    /**
     * 用户找回密码重置密码
     */
    public static void resetpassword(JSONObject params, DataServiceHandle dataServiceHandle) {
        // Shares its method name with UserInfoService.resetpassword but posts to the /y/passport
        // route, not the /y/userinfo one.
        HttpPost(URL_PASSPORT.resetpassword, params, dataServiceHandle, true);
    }

    /**
     * 注册-验证手机验证码是否通过
     */
    public static void validMobileCode(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_PASSPORT.validMobileCode, params, dataServiceHandle, true);
    }

    /**
     * 注册-获取手机验证码
     */
    public static void getMobileCode(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_PASSPORT.getMobileCode, params, dataServiceHandle, true);
    }

    /**
     * 第三方登录-检测用户是否登录
     */
    public static void associateLogin(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_PASSPORT.associateLogin, params, dataServiceHandle, true);
    }

    /**
     * 注册-完善资料
     */
    public static void perfect(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_PASSPORT.perfect, params, dataServiceHandle, true);
    }


}
