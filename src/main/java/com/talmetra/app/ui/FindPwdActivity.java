/*
 * Lets the user set a new password at the end of a password-recovery flow. The code, mobile number
 * and auth code arrive as intent extras in init, and text watchers keep mPwd and mPwd2 in step
 * with the two input fields. Tapping the find button submits only when both entries match and are
 * non-empty. The request goes through UserManager.findPwd, which shows a loading dialog while it
 * runs and closes the screen on success.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;

public class FindPwdActivity extends BaseActivity {

    private EditText vPwd = null;
    private EditText vPwd2 = null;
    private TextView vFindPwd = null;
    private String mCode = null;
    private String mMobile = null;
    private String mAuthCode = null;
    /**
     * Copies of the two fields' text, updated on every edit; both stay null until the user first
     * types in that field.
     */
    private String mPwd = null;
    private String mPwd2 = null;

    public FindPwdActivity() {
        super(R.layout.activity_findpwd, false, false);
    }

    @Override
    protected void init() {
        // getStringExtra returns null for a missing key, so any of these three values can be null;
        // they are passed to findPwd without a check.
        Intent intent = getIntent();
        mCode = intent.getStringExtra("code");
        mMobile = intent.getStringExtra("id");
        mAuthCode = intent.getStringExtra("info");
    }

    @Override
    protected void findViews() {
        vPwd = (EditText) findViewById(R.id.edit_pwd);
        vPwd2 = (EditText) findViewById(R.id.edit_pwd_again);
        vFindPwd = (TextView) findView(R.id.find);
    }

    @Override
    protected void setListeners() {
        vFindPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check runs before equals, so equals is reached only when isEmpty
                // reports false; an empty first password gets the same mismatch message as two
                // different entries.
                if (!StringUtil.isEmpty(mPwd) && mPwd.equals(mPwd2)) {
                    findPwd();
                } else {
                    UIUtil.showShortMessage("两次密码不一致，请重新输入");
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
                // Reading the text in afterTextChanged keeps mPwd current, so the click handler
                // never has to query the EditText.
                mPwd = s.toString();
            }
        });

        vPwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPwd2 = s.toString();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findPwd() {
        // Only mPwd is sent, because the click handler has already checked that mPwd2 matches it.
        UserManager.instance().findPwd(mCode, mMobile, mAuthCode, mPwd,
                new ContentListener<String>() {

                    // Created in onPreExecute and held by this listener, so each request has its
                    // own dialog.
                    private Dialog vLoadingDialog = null;

                    @Override
                    public void onSuccess(String result) {
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                        UIUtil.showShortMessage(result);
                        // On success the server's message is shown and the screen closes; on error
                        // it stays open so the user can retry.
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                        UIUtil.showShortMessage(msg);
                    }

                    @Override
                    public void onPreExecute() {
                        vLoadingDialog = DialogUtil.createLoadingDialog(FindPwdActivity.this);
                    }
                });
    }
}
