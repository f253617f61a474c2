/*
 * Final step of a password reset. It receives the mobile number, dialing code and verification
 * code from the previous screen through a sticky ebus_get_phone_data event, asks for the new
 * password twice, and sends all four values to the reset service. On success it returns to
 * LoginOtherFragment and shows the server message; on failure it shows the error message.
 */
package com.talmetra.app.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginForgetResetPasswordFragment extends BaseFragment {
    public static final int TYPE_MSG = 2;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.text_new_password)
    EditText textNewPassword;
    @BindView(R.id.new_password)
    LinearLayout newPassword;
    @BindView(R.id.text_confirm_new_password)
    EditText textConfirmNewPassword;
    @BindView(R.id.confirm_new_password)
    LinearLayout confirmNewPassword;
    @BindView(R.id.btn_reset)
    QMUIRoundButton btnReset;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    /**
     * Set only by onEvent; they stay null if no ebus_get_phone_data event arrived before the reset
     * is sent.
     */
    private String code;
    private String mobile;
    private String verificaCode;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_forget_reset_password, null);
        ButterKnife.bind(this, view);
        // Register delivers a pending sticky event at once, so these fields are filled as soon as
        // the view exists.
        EventBus.getDefault().register(this);
        initTopbar();
        return view;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {
        if (event.getKey().equals("ebus_get_phone_data")) {
            // The message must be the JSONObject posted by LoginForgetPasswordFragment.doNext,
            // holding the three keys read below.
            JSONObject data = (JSONObject) event.getMsg();
            mobile = data.getString("mobile");
            code = data.getString("code");
            verificaCode = data.getString("verificaCode");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        topbar.setTitle(R.string.me_setting_reset_password);
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @OnClick(R.id.btn_reset)
    public void save() {
        doSave();
    }

    /**
     * Returns false after a toast when the password is empty or the two entries differ; an empty
     * confirmation is caught by the comparison. true means the request was sent.
     */
    public boolean doSave() {
        String password = textNewPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show(getContext(), "请输入新密码");
            return false;
        }
        String confirmPassword = textConfirmNewPassword.getText().toString();
        // The comparison is exact, so "abc1" against "abc1 " with a trailing space is rejected.
        if (!password.equals(confirmPassword)) {
            ToastUtil.show(getContext(), "两次密码输入不一致");
            return false;
        }
        JSONObject parms = new JSONObject();
        parms.put("mobile", mobile);
        parms.put("code", code);
        parms.put("verificaCode", verificaCode);
        parms.put("password", password);
        PassportService.resetpassword(parms, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String message) {
                // Returns to LoginOtherFragment on the back stack, leaving the verification and
                // reset screens behind.
                popBackStack(LoginOtherFragment.class);
                // Success shows the message passed to the callback, whereas Error reads message
                // from the JSON.
                ToastUtil.showWithLooper(getContext(), message);
            }

            @Override
            public void Error(JSONObject data) {
                ToastUtil.showWithLooper(getContext(), data.getString("message"));
            }
        });
        return true;
    }
}
