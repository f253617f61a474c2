/*
 * Lets the user change the password: the top bar gets a back button and a save text button, and
 * save checks the current, new and confirmation fields before sending oldpwd and newpwd through
 * the user info service. The result is only reported with a toast; the fragment stays open either
 * way.
 */
package com.talmetra.app.ui.login;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.apache.commons.lang.StringUtils;

public class LoginResetPasswordFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    public static final int TYPE_MSG = 2;

    @BindView(R.id.text_old_password)
    EditText textOldPassword;
    @BindView(R.id.text_new_password)
    EditText textNewPassword;
    @BindView(R.id.text_confirm_password)
    EditText textConfirmPassword;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_reset_password, null);
        // Must precede initTopbar, which uses mTopBar.
        ButterKnife.bind(this, root);
        initTopbar();
        return root;
    }


    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_reset_password );
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });

        // generateViewId supplies an id for this button created in code; the click goes straight
        // to save and its return value is ignored.
        mTopBar.addRightTextButton( "保存", QMUIViewHelper.generateViewId()).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        } );
    }

    /**
     * Returns false on the first failed check and true once the request is sent, whether or not
     * the server accepts it.
     */
    private boolean save() {

        String oldPassword = textOldPassword.getText().toString();
        if ( StringUtils.isEmpty( oldPassword ) ) {
            ToastUtil.show( getContext(), "请输入当前密码" );
            return false;
        }

        String newPassword = textNewPassword.getText().toString();
        if ( StringUtils.isEmpty( newPassword ) ) {
            ToastUtil.show( getContext(), "请输入新密码" );
            return false;
        }

        String confirmPassword = textConfirmPassword.getText().toString();
        // A blank confirmation fails this comparison, since the new password is already known to
        // be non-empty.
        if ( !newPassword.equals( confirmPassword ) ) {
            ToastUtil.show( getContext(), "两次输入密码不一致" );
            return false;
        }

        JSONObject postData = new JSONObject();
        postData.put( "newpwd", newPassword );
        postData.put( "oldpwd", oldPassword );

        UserInfoService userInfoService = HttpService.userInfoService;
        //调用接口
        userInfoService.resetpassword( postData, new DataServiceHandle() {
            @Override
            public void Success(JSONObject responseObject, String remark) {

                // Success only shows the server's remark; the fields keep their text and the
                // screen is not closed.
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
