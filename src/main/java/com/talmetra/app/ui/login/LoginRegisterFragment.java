/*
 * Collects a nickname and a password typed twice, checks them, and sends a registration request
 * that also carries the mobile number and codes received through a sticky EventBus message.
 * onCreateView binds the views, registers for events and sets up the top bar; onEvent stores the
 * registration data, and the register button calls save, which hands off to doSave. On success the
 * response is saved through SPStorageUtils and the stack pops back to MainFragment.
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
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginRegisterFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.text_nickname)
    EditText textNickname;
    @BindView(R.id.nickname)
    LinearLayout nickname;
    @BindView(R.id.text_password)
    EditText textPassword;
    @BindView(R.id.password)
    LinearLayout password;
    @BindView(R.id.text_confirm_new_password)
    EditText textConfirmNewPassword;
    @BindView(R.id.confirm_password)
    LinearLayout confirmPassword;
    @BindView(R.id.btn_register)
    QMUIRoundButton btnRegister;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;

    /**
     * Set only by onEvent from the registration message; they stay null if no message with that
     * key arrived, and are posted as they are.
     */
    private String mobile;
    private String code;
    private String verificaCode;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_register, null);
        // Binding must come before initTopbar, since topbar stays null until ButterKnife assigns
        // it.
        ButterKnife.bind(this, root);
        // Because onEvent is sticky, registering delivers the most recent sticky EventBusMsg at
        // once, which is how the registration fields get filled.
        EventBus.getDefault().register(this);
        initTopbar();
        return root;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {
        // Other keys are ignored; the payload is cast to a fastjson JSONObject, so a message with
        // this key must carry one.
        if (event.getKey().equals("ebus_get_register_data")) {
            JSONObject data = (JSONObject)event.getMsg();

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
        topbar.setTitle("用户注册");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @OnClick({R.id.btn_register})
    public void save() {
        doSave();
    }

    /**
     * Returns false when a check fails and true once the request is sent; true does not mean
     * registration succeeded, which only the callback learns. Checks run nickname, password,
     * match, so only the first problem is shown.
     */
    public boolean doSave() {
        String nicknameValue = textNickname.getText().toString();
        // isEmpty rejects only empty text, so a nickname of spaces passes.
        if ( StringUtils.isEmpty( nicknameValue ) ) {
            ToastUtil.show( getContext(), "请输入昵称" );
            return false;
        }

        String passwordValue = textPassword.getText().toString();
        if ( StringUtils.isEmpty( passwordValue ) ) {
            ToastUtil.show( getContext(), "请输入新密码" );
            return false;
        }

        String confirmValue = textConfirmNewPassword.getText().toString();
        // An empty confirmation is caught here too: with password "abc" and confirmation "" or
        // "abd", equals is false and the mismatch toast is shown.
        if ( !passwordValue.equals( confirmValue ) ) {
            ToastUtil.show( getContext(), "两次密码输入不一致" );
            return false;
        }

        JSONObject postData = new JSONObject();
        postData.put("mobile", mobile );
        postData.put("code", code );
        postData.put("verificaCode", verificaCode );
        postData.put("nickname", nicknameValue );
        postData.put("password", passwordValue );

        PassportService passportService = HttpService.passportService;
        //调用接口
        passportService.register( postData, new DataServiceHandle() {
            // Stores the whole response as a string under storage_cur_user, then pops back to
            // MainFragment and shows the remark that came with it.
            @Override
            public void Success(JSONObject responseObject, String remark) {
                //保存用户信息到本地存储的配置文件

                SPStorageUtils.put( getContext(), "storage_cur_user", responseObject.toString() );

                //注册成功 弹出本页面 回到首页
                popBackStack( MainFragment.class );

                ToastUtil.showWithLooper(getContext(), remark );

            }

            @Override
            public void Error(JSONObject errorObject) {
                ToastUtil.showWithLooper(getContext(), errorObject.getString( "message" ) );
            }
        }  );

        return true;
    }

}
