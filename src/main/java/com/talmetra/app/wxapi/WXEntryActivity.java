/*
 * Receives WeChat SDK callbacks. Each incoming intent is passed to a shared API object, which then
 * calls onResp with login or share results. onResp picks a toast message by error code and
 * response type, stores a token-exchange URL after a successful login, and always finishes the
 * activity.
 */
package com.talmetra.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.utils.UIUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with resp.getType() to tell a login response apart from a share response.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() in initData handles the new intent
        // instead of handling the first one again.
        setIntent(intent);
        initData();
    }
    private void initData() {
        // Creates and registers the API object only if LCApplication does not have one yet. Later
        // instances reuse it.
        if (LCApplication.mWXApi == null) {
            LCApplication.mWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
            LCApplication.mWXApi.registerApp("YOUR_WX_APP_ID");
        }
        LCApplication.mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Stays null for any other error code or response type, so no toast is shown in those
        // cases.
        String result = null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        result = "取消登录";
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        result = "取消分享";
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        result = "授权失败";
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        result = "授权失败";
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // After a successful login the response is a SendAuth.Resp. Its code goes
                        // into the access_token URL, which is stored under "wxurl" in
                        // LCApplication.mHashMap for other code to read.
                        String code = ((SendAuth.Resp) resp).code;
                        /*换取access_token的地址*/
                        String urlString = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                                + "YOUR_WX_APP_ID" + "&secret="
                                + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
                        LCApplication.mHashMap.put("wxurl", urlString);
                        result = "微信授权成功";
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        result = "成功分享到微信";
                        break;
                }
                break;
            default:
                break;
        }
        if (!StringUtil.isEmpty(result)) {
            UIUtil.showShortMessage(result);
        }
        // Runs for every response, so the activity closes even when no message was shown.
        finish();
    }
}
