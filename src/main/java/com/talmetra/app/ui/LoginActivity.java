/*
 * Signs the user in either with a country code, mobile number and password or through WeChat
 * authorization. Text watchers copy the two fields into mMobile and mPwd, which login() checks
 * before calling UserManager. For WeChat, the button sends an auth request through the shared
 * LCApplication.mWXApi; a URL later stored in LCApplication.mHashMap under "wxurl" is picked up in
 * onResume, fetched by sendSimpleRequest, and its token fields are passed to the four-argument
 * login, which calls thirdLogin. Both success paths store the user through ConfigManager, save and
 * broadcast the account's city when both address and city id are present, then close the screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 功能描述: 登录界面
 */
public class LoginActivity extends BaseActivity {
    private ImageView vBack = null;
    private EditText vMobile = null;
    private EditText vPwd = null;
    private TextView vLogin = null;
    private TextView vForgetPwd = null;
    private TextView vReg = null;
    private ImageView vClear = null;
    private ImageView vShow = null;
    private ImageView vLoginWechat;
    private TextView vCountryCode;

    /**
     * Kept in step with the fields by the text watchers on every edit; login() reads these values,
     * not the views.
     */
    private String mMobile = null;
    private String mPwd = null;

    /**
     * Only sendSimpleRequest sets this, always to 4; the default 0 matches no branch, so the
     * four-argument login then sends no request.
     */
    private int mLoginType = 0;// 2:qq; 3:新浪微博; 4:微信


    public LoginActivity() {
        super(R.layout.activity_login, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView)findViewById(R.id.back);
        vMobile = (EditText)findViewById(R.id.edit_mobile);
        vPwd = (EditText)findViewById(R.id.edit_pwd);
        vLogin = (TextView)findViewById(R.id.login);
        vForgetPwd = (TextView)findViewById(R.id.forget_pwd);
        vReg = (TextView)findViewById(R.id.reg);
        vClear = (ImageView)findViewById(R.id.clear);
        vShow = (ImageView)findViewById(R.id.show_pwd);
        vLoginWechat = (ImageView)findViewById(R.id.login_wechat);
        vCountryCode = (TextView) findViewById(R.id.country_code);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        vForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CheckMobileActivity.class);
                // The type extra is 2 for the forgotten-password link and 1 for the register link,
                // letting CheckMobileActivity tell the two flows apart.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        vReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login screen closes before registration starts, so going back from
                // registration does not return here.
                finish();
                Intent intent = new Intent(getApplicationContext(), CheckMobileActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        vClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vMobile.setText("");
            }
        });

        vShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = vPwd.getInputType();
                // Compares the exact input type: text with the password variation switches to the
                // visible-password variation, and any other type goes back to hidden text, with
                // the icon swapped to match.
                if (type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    vPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    vShow.setImageResource(R.mipmap.ic_hide);
                } else {
                    vPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    vShow.setImageResource(R.mipmap.ic_show);
                }
            }
        });


        vCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CodeListActivity.class);
            }
        });


        vLoginWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The API object is created and registered once, then kept in the application-wide
                // static so later taps and other components reuse it.
                if (LCApplication.mWXApi == null) {
                    LCApplication.mWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
                    LCApplication.mWXApi.registerApp("YOUR_WECHAT_APP_ID");
                }

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                LCApplication.mWXApi.sendReq(req);
            }
        });

        vMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mMobile = s.toString();
                // The clear button shows only while the mobile field has text.
                if (StringUtil.isEmpty(mMobile)) {
                    vClear.setVisibility(View.GONE);
                } else {
                    vClear.setVisibility(View.VISIBLE);
                }
            }
        });


        vPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwd = s.toString();
            }
        });

    }

    @Override
    protected void init() {

    }

    /**
     * Requests the given URL through NormalManager and turns the JSON reply into arguments for the
     * four-argument login; a null reply shows a retry message, and an error shows nothing.
     */
    private void sendSimpleRequest(String url) {
        NormalManager.instance().requestUrl(url, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response == null) {
                    UIUtil.showShortMessage("获取微信信息失败，请重试");
                } else {
                    String token = response.optString("access_token");
                    String uid = response.optString("unionid");
                    // The expiry is multiplied by 1000 and passed as a string; for example an
                    // expires_in of 7200 becomes "7200000", and a missing value becomes "0".
                    String tokenExpire = "" + (response.optInt("expires_in") * 1000);
                    String openid = response.optString("openid");
                    // Setting the type to 4 makes the four-argument login choose the "wechat"
                    // type.
                    mLoginType = 4;
                    login(token, uid, tokenExpire, openid);
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    protected void onResume() {
        // The country code label is refreshed on every resume, so a choice made in
        // CodeListActivity shows once the user comes back.
        CityInfo info = ConfigManager.getCurCode();
        vCountryCode.setText(info.nameCn);
        // The "wxurl" entry is handled once: it is removed even when empty, so a later resume does
        // not repeat the request.
        if (LCApplication.mHashMap.containsKey("wxurl")) {
            String url = (String) LCApplication.mHashMap.get("wxurl");
            if (!StringUtil.isEmpty(url)) {
                sendSimpleRequest(url);
            }
            LCApplication.mHashMap.remove("wxurl");
        }
        super.onResume();
    }

    private void login() {
        // Checks run in order: empty mobile, empty password, then a password under six characters;
        // for example "12345" is refused with the six-character message.
        if (StringUtil.isEmpty(mMobile)) {
            UIUtil.showShortMessage("请输入手机号");
            vMobile.findFocus();
        } else if (StringUtil.isEmpty(mPwd)) {
            UIUtil.showShortMessage("请输入密码");
            vMobile.findFocus();
        } else if (mPwd.length() < 6) {
            UIUtil.showShortMessage("请输入至少6位数密码");
            vMobile.findFocus();
        } else {
            // The country code is taken from the label text, which onResume fills from
            // ConfigManager.getCurCode.
            UserManager.instance().login(vCountryCode.getText().toString(), mMobile, mPwd, new ContentListener<User>() {
                // Each request's listener keeps its own dialog, created in onPreExecute and
                // dismissed on success or error.
                private Dialog vLoadingDialog = null;
                @Override
                public void onSuccess(User result) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    // The third argument is 0 for password login, while the third-party path
                    // passes 1.
                    ConfigManager.setUser(result, true, 0);
                    JSONObject data = result.getData();
                    if (data != null) {
                        CityInfo info = new CityInfo();
                        info.nameCn = data.optString("address");
                        info.id = data.optString("city_id");
                        // The city is saved and posted on EventBus only when both address and city
                        // id are present; either one empty leaves the stored city unchanged.
                        if (!StringUtil.isEmpty(info.nameCn) && !StringUtil.isEmpty(info.id)) {
                            ConfigManager.saveCurCity(info);
                            EventBus.getDefault().post(info);
                        }
                    }
                    finish();
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    UIUtil.showShortMessage("登录失败：" + msg);
                }

                @Override
                public void onPreExecute() {
                    vLoadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this);
                }
            });
        }
    }

    /**
     * Maps mLoginType to the server's type string: 2 gives "qq", 3 gives "sina" and 4 gives
     * "wechat".
     */
    private void login(String token, String uid, String tokenExpire, String openid) {
        String type = null;
        if (mLoginType == 2) {
            type = "qq";
        } else if (mLoginType == 3) {
            type = "sina";
        } else if (mLoginType == 4) {
            type = "wechat";
        }

        // With no matching type the method returns without a request or a message.
        if (type != null) {
            UserManager.instance().thirdLogin(type, token, uid, openid, tokenExpire, new ContentListener<User>() {
                private Dialog vLoadingDialog = null;

                @Override
                public void onSuccess(User result) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    // Stores the user with mode 1, marking the session as a third-party login,
                    // unlike the 0 used for password login.
                    ConfigManager.setUser(result, true, 1);

                    JSONObject data = result.getData();
                    if (data != null) {
                        CityInfo info = new CityInfo();
                        info.nameCn = data.optString("address");
                        info.id = data.optString("city_id");
                        if (!StringUtil.isEmpty(info.nameCn) && !StringUtil.isEmpty(info.id)) {
                            ConfigManager.saveCurCity(info);
                            EventBus.getDefault().post(info);
                        }
                    }
                    finish();
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    UIUtil.showShortMessage("登录失败：" + msg);
                }

                @Override
                public void onPreExecute() {
                    vLoadingDialog = DialogUtil.createLoadingDialog(LoginActivity.this);
                }
            });
        }
    }
}
