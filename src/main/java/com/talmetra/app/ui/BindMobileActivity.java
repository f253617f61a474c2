/*
 * Binds a mobile number to the account through a form of mobile, auth code, password and repeated
 * password. Text watchers copy each field into mMobile, mAuthCode, mPwd and mPwd2 and recompute
 * whether the submit button vReg is shown. The get-code button requests a code from UserManager
 * and starts a 60-second countdown that mRunnable runs on mHandler. vReg compares the passwords
 * before register() sends the bind request, which on success records the country code plus mobile
 * in LCApplication.mHashMap and closes the screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;

public class BindMobileActivity extends BaseActivity {
    private TextView vCountryCode;
    private ImageView vBack = null;
    private EditText vMobile = null;
    private EditText vPwd = null;
    private EditText vPwd2 = null;
    private EditText vAuthCode = null;
    private TextView vGetAuthCode = null;
    private TextView vReg = null;
    /**
     * Seconds left before another auth code may be requested: 60 when a countdown starts, 0 or
     * below when idle. The mobile watcher and mRunnable read it to decide whether vGetAuthCode may
     * be enabled.
     */
    private int mSec = 0;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, which is the main thread; this lets mRunnable touch views directly.
     */
    private Handler mHandler = new Handler();

    /**
     * Last text seen in each field, written only by the text watchers below; they stay null until
     * the user types.
     */
    private String mMobile = null;
    private String mAuthCode = null;
    private String mPwd = null;
    private String mPwd2 = null;

    public BindMobileActivity() {
        super(R.layout.activity_bindmobile, false, false);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vMobile = (EditText) findViewById(R.id.edit_mobile);
        vAuthCode = (EditText) findViewById(R.id.edit_authcode);
        vGetAuthCode = (TextView) findViewById(R.id.get_authcode);
        vPwd = (EditText) findViewById(R.id.edit_pwd);
        vPwd2 = (EditText) findViewById(R.id.edit_pwd_again);
        vReg = (TextView) findViewById(R.id.reg);
        vCountryCode = findView(R.id.country_code);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CodeListActivity.class);
            }
        });

        vGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = vMobile.getText().toString();
                if (StringUtil.isEmpty(mobile)) {
                    UIUtil.showShortMessage("请输入正确的手机号");
                } else {
                    // Disables the button at once and schedules the first tick one second later;
                    // the label keeps its text until that tick shows "59s", then counts down to
                    // "1s" before mRunnable restores it.
                    vGetAuthCode.setEnabled(false);
                    mSec = 60;
                    mHandler.postDelayed(mRunnable, 1000);

                    UserManager.instance().getAuthCode(1, vCountryCode.getText().toString(), mobile, new ContentListener<String>() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            UIUtil.showShortMessage(result);
                        }

                        @Override
                        public void onError(String msg) {
                            // Zeroing mSec makes the next tick of mRunnable decrement it to -1 and
                            // take the reset branch, re-enabling the button if a mobile is still
                            // entered, so a failed request ends the wait within about a second.
                            mSec = 0;
                            UIUtil.showShortMessage(msg);
                        }
                    });
                }
            }
        });

        vReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration goes ahead when the first password is empty or both match exactly;
                // for example "abc" and "abd" show the mismatch message instead.
                if (StringUtil.isEmpty(mPwd) || mPwd.equals(mPwd2)) {
                    register();
                } else {
                    UIUtil.showShortMessage("两次密码不一致，请重新输入");
                }
            }
        });

        vMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mMobile = s.toString();
                setRegButtonStatus();
                // While a countdown runs (mSec above 0), editing the number keeps vGetAuthCode
                // disabled, so typing cannot skip the wait; once idle the button follows whether
                // the field has text.
                if (!StringUtil.isEmpty(mMobile) && mSec <= 0) {
                    vGetAuthCode.setEnabled(true);
                } else {
                    vGetAuthCode.setEnabled(false);
                }
            }
        });
        vAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAuthCode = s.toString();
                setRegButtonStatus();
            }
        });
        vPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwd = s.toString();
                setRegButtonStatus();
            }
        });
        vPwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwd2 = s.toString();
                setRegButtonStatus();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, including after the screen opened from
        // vCountryCode, so the view shows the nameCn of whatever ConfigManager holds; that shown
        // text is what the requests send as the country code.
        CityInfo info = ConfigManager.getCurCode();
        vCountryCode.setText(info.nameCn);
        super.onResume();
    }

    // Counts down the auth code resend delay once per second
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick removes one second and reposts itself only while time remains, so one
            // countdown keeps one pending callback; at zero it restores the label and enables the
            // button only if the mobile field has text.
            mSec--;
            if (mSec <= 0) {
                vGetAuthCode.setText("获取验证码");
                String mobile = vMobile.getText().toString();
                if (!StringUtil.isEmpty(mobile)) {
                    vGetAuthCode.setEnabled(true);
                } else {
                    vGetAuthCode.setEnabled(false);
                }
            } else {
                vGetAuthCode.setText(mSec + "s");
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void register() {
        final String countryCode = vCountryCode.getText().toString();
        UserManager.instance().bindMobile(
                countryCode,
                mMobile,
                mAuthCode,
                mPwd,
                new ContentListener<String>() {
                    // Kept in the listener so both callbacks can dismiss the dialog that
                    // onPreExecute created.
                    private Dialog vLoadingDialog = null;

                    @Override
                    public void onSuccess(String result) {
                        if (vLoadingDialog != null)
                            vLoadingDialog.dismiss();
                        // Country code text and mobile are joined with no separator, so "X" and
                        // "123" give "X123", stored under the "code" key. mPwd2 is used only for
                        // the local comparison and is not sent.
                        LCApplication.mHashMap.put("code", countryCode + mMobile);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        if (vLoadingDialog != null)
                            vLoadingDialog.dismiss();
                        UIUtil.showShortMessage("绑定失败：" + msg);
                    }

                    @Override
                    public void onPreExecute() {
                        vLoadingDialog = DialogUtil.createLoadingDialog(BindMobileActivity.this);
                    }
                });

    }

    /**
     * vReg is shown and enabled only when all four fields are non-empty; each failing check hides
     * and disables it the same way, so the order of checks changes nothing. Every watcher calls
     * this, so the button follows the form after each edit.
     */
    private void setRegButtonStatus() {
        if (StringUtil.isEmpty(mMobile)) {
            vReg.setVisibility(View.INVISIBLE);
            vReg.setEnabled(false);
        } else if (StringUtil.isEmpty(mAuthCode)) {
            vReg.setVisibility(View.INVISIBLE);
            vReg.setEnabled(false);
        } else if (StringUtil.isEmpty(mPwd)) {
            vReg.setVisibility(View.INVISIBLE);
            vReg.setEnabled(false);
        } else if (StringUtil.isEmpty(mPwd2)) {
            vReg.setVisibility(View.INVISIBLE);
            vReg.setEnabled(false);
        } else {
            vReg.setVisibility(View.VISIBLE);
            vReg.setEnabled(true);
        }
    }
}
