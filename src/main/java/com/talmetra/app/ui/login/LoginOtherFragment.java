/*
 * Runs account-and-password login. login validates the two inputs, then sends them with the
 * current dialing-code text to the passport service. On success it stores the user JSON, posts the
 * same sticky refresh messages as the WeChat path and pops to MainFragment. The fragment registers
 * with EventBus in onCreateView and unregisters in onDestroy; while it is registered, a sticky
 * ebus_refresh_tel_code_data message makes it reload the code saved under storage_tel_code. The
 * other buttons toggle password visibility, open LoginFragment, open LoginForgetPasswordFragment
 * in forget or register mode, open TelCodeFragment, or pop back.
 */
package com.talmetra.app.ui.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.third.citySelect.TelCodeFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginOtherFragment extends BaseFragment {

    @BindView(R.id.login_account)
    EditText loginAccount;
    @BindView(R.id.login_password)
    EditText loginPassword;
    @BindView(R.id.login_password_show_btn)
    ImageView loginPasswordShowBtn;
    /**
     * Shows the dialing code; its text is sent as the code field on login.
     */
    @BindView(R.id.login_code)
    TextView loginCode;
    QMUITipDialog tipDialog;

    /**
     * Tracks whether the password is currently visible; showPassword flips it before choosing the
     * input type.
     */
    private boolean isShow = false;

    @Override
    protected View onCreateView() {
        FrameLayout fl = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_other, null);
        ButterKnife.bind(this, fl);
        // Registering with a sticky subscriber delivers the most recent sticky EventBusMsg
        // straight away, and onEvent acts on it only if its key is the tel-code one.
        EventBus.getDefault().register(this);

        return fl;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getKey().equals("ebus_refresh_tel_code_data")) {
            String sCode = (String) SPStorageUtils.get(getContext(), "storage_tel_code", "");
            loginCode.setText(sCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView; without it EventBus would keep delivering
        // messages to the destroyed fragment.
        EventBus.getDefault().unregister(this);
        QMUIKeyboardHelper.hideKeyboard(loginCode);
    }

    /**
     * Same search as in LoginFragment: each non-overlapping match of the fixed phrase gets a
     * touchable span that shows a toast, and content without the phrase returns with no spans.
     */
    private SpannableString generateSp(TextView tv, String content) {
        SpannableString sp = new SpannableString(content);
        String spForFind = "使用其他方式登录";
        int startIndex = 0;
        while (true) {
            int onceIndex = content.indexOf(spForFind, startIndex);// 每一次夸找到的文本的开始位置
            if (onceIndex <= -1) {
                return sp;
            }
            startIndex = onceIndex + spForFind.length();

            sp.setSpan(new QMUITouchableSpan(tv, R.color.colorWhite, R.color.colorWhite, R.color.qmui_s_transparent, R.color.qmui_s_transparent) {
                @Override
                public void onSpanClick(View widget) {
                    Toast.makeText(getContext(), "click @qmui", Toast.LENGTH_SHORT).show();
                }
            }, onceIndex, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Checks the account first, then the password, and stops at the first empty one with its
     * toast, so the dialog and request happen only when both are filled. For example, account "a"
     * with an empty password shows the password toast and sends nothing.
     */
    @OnClick(R.id.login_login_btn)
    public void login() {

        String account = loginAccount.getText().toString();
        if (StringUtils.isEmpty(account)) {
            Toast.makeText(getContext(), R.string.login_toast_account, Toast.LENGTH_SHORT).show();
            return;
        }
        String password = loginPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(getContext(), R.string.login_toast_password, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("password", password);
        // The current text of the code view goes in as it is, including when no code has been
        // chosen.
        params.put("code", loginCode.getText());

        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在登录...")
                .create();

        tipDialog.show();
        HttpService.passportService.login(params, new DataServiceHandle() {

            @Override
            public void Success(JSONObject data, String msg) {
                // An exception while saving, posting or navigating is printed here instead of
                // escaping the callback.
                try {
                    tipDialog.dismiss();
                    SPStorageUtils.put(getContext(), "storage_cur_user", data.toString());
                    //刷新用户数据
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_info", ""));
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_mall_info", ""));
                    //显示消息
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
                    //红包
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_money_packet", ""));
                    // 刷新Token
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_token", ""));
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_goin_new_main_page", ""));

                    goback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject data) {
                tipDialog.dismiss();
                // The server's message is not read here; a fixed failure text is always shown.
                ToastUtil.showWithLooper(getContext(), "登录失败");
            }
        });
    }

    /**
     * Pops to MainFragment first, then shows the success toast.
     */
    private void goback() {
        popBackStack(MainFragment.class);
        ToastUtil.showWithLooper(getContext(), "登录成功");
    }

    /**
     * Shown mode uses the visible-password variation; hidden mode combines the password variation
     * with the text class. The icon is switched to match in both cases.
     */
    @OnClick(R.id.login_password_show_btn)
    public void showPassword() {
        isShow = !isShow;
        if (isShow) {
            loginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            loginPasswordShowBtn.setImageDrawable(getResources().getDrawable(R.mipmap.ic_show));
        } else {
            loginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            loginPasswordShowBtn.setImageDrawable(getResources().getDrawable(R.mipmap.ic_hide));
        }
    }

    @OnClick(R.id.login_wx_btn)
    public void go2LoginOther() {
        startFragment(new LoginFragment());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.login_backbtn)
    public void close() {
        popBackStack();
    }

    /**
     * The sticky value tells LoginForgetPasswordFragment its mode: 2 here and 1 in register.
     * Because it is sticky, the message reaches the new fragment even if that fragment subscribes
     * after this post.
     */
    @OnClick(R.id.btn_forget)
    public void forgetPassword() {
        startFragment(new LoginForgetPasswordFragment());
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_verificaCode", "2"));
    }

    @OnClick(R.id.btn_register)
    public void register() {
        startFragment(new LoginForgetPasswordFragment());
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_verificaCode", "1"));
    }

    @OnClick(R.id.code_select)
    public void go2Code() {
        startFragment(new TelCodeFragment());
    }
}
