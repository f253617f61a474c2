/*
 * Completes phone binding. The user opens TelCodeFragment to pick a dialing code, and an
 * ebus_refresh_tel_code_data message makes this screen read the chosen code from stored
 * preferences. Requesting an SMS code starts a 60-second countdown on the button. Binding submits
 * phone, dialing code, SMS code and password to PassportService.perfect, and success posts a
 * sticky ebus_refresh_mobile message. The EventBus registration made in onCreateView is dropped in
 * onDestroy, which also hides the keyboard.
 */
package com.talmetra.app.ui.login;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.PassportService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.third.citySelect.TelCodeFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginBindPhoneFragment extends BaseFragment {
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.text_code)
    TextView textCode;
    @BindView(R.id.text_phone)
    EditText textPhone;
    @BindView(R.id.phone_div)
    LinearLayout phoneDiv;
    @BindView(R.id.text_verificaCode)
    EditText textVerificaCode;
    @BindView(R.id.btn_get_code)
    QMUIRoundButton btnGetCode;
    @BindView(R.id.code_div)
    LinearLayout codeDiv;
    @BindView(R.id.text_password)
    EditText textPassword;
    @BindView(R.id.password_div)
    LinearLayout passwordDiv;
    @BindView(R.id.text_confirm_password)
    EditText textConfirmPassword;
    @BindView(R.id.conform_password_div)
    LinearLayout conformPasswordDiv;
    @BindView(R.id.btn_bind)
    QMUIRoundButton btnBind;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    /**
     * Length of the countdown in seconds; time holds the seconds left while it runs, and timer the
     * running countdown, if any.
     */
    int inittime = 60;
    int time;
    CountDownTimer timer;

    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_bind_phone, null);
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);

        initTopbar();
        return rootView;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_tel_code_data")) {
            // The code is read from storage under storage_tel_code rather than from the message,
            // with an empty string when nothing is stored.
            String city = (String) SPStorageUtils.get(getContext(), "storage_tel_code", "");
            textCode.setText(city);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The top bar serves only as a view handle for the keyboard helper here.
        QMUIKeyboardHelper.hideKeyboard(topbar);
    }

    private void initTopbar() {
        topbar.setTitle("绑定手机号");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @OnClick(R.id.btn_code_div)
    public void getTelCode() {
        LoginBindPhoneFragment.this.startFragment(new TelCodeFragment());
    }

    @OnClick(R.id.btn_get_code)
    public void getVericaCode() {
        doGetVericaCode();
    }

    /**
     * Returns false when a check fails and true once the request is sent, before the server has
     * answered; the dialing code is checked before the phone number.
     */
    public boolean doGetVericaCode() {
        String code = textCode.getText().toString();
        if (StringUtils.isEmpty(code)) {
            ToastUtil.show(getContext(), "请选择电信编码");
            return false;
        }
        String mobile = textPhone.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtil.show(getContext(), "请输入手机号");
            return false;
        }
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        param.put("code", code);
        param.put("type", "1");

        PassportService passportService = HttpService.passportService;
        PassportService.getMobileCode(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String method) {
                // The countdown starts only when the server accepts the request, so a failed send
                // shows no countdown.
                startTimer();
                ToastUtil.showWithLooper(getContext(), object.getString("message"));
            }

            @Override
            public void Error(JSONObject object) {
                ToastUtil.showWithLooper(getContext(), object.getString("message"));
            }
        });
        return true;
    }

    private void startTimer() {
        // The countdown and the button text are set up on the main thread, whichever thread calls
        // this from the network callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                time = inittime;
                // A second tap's countdown replaces the running one.
                if (timer != null) {
                    timer.cancel();
                }
                // With time at 60 this runs for 60000 ms and ticks each second; onTick decrements
                // before drawing, so the first tick, which CountDownTimer fires at start, shows
                // 59s.
                timer = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        setTime();
                        btnGetCode.setText(time + "s");
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the button text returns to the get-code prompt.
                        btnGetCode.setText("获取验证码");
                    }
                }.start();
            }
        });
    }

    private void setTime() {
        time--;
    }

    @OnClick(R.id.btn_bind)
    public void next() {
        doBind();
    }

    /**
     * Checks run in this order: phone, dialing code, SMS code, password, confirmation. The first
     * failure toasts and returns false; true means only that the request was sent.
     */
    public boolean doBind() {
        String mobile = textPhone.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtil.show(getContext(), "请输入手机号");
            return false;
        }
        String code = textCode.getText().toString();
        if (StringUtils.isEmpty(code)) {
            ToastUtil.show(getContext(), "请选择电信编码");
            return false;
        }
        String verificaCode = textVerificaCode.getText().toString();
        if (StringUtils.isEmpty(verificaCode)) {
            ToastUtil.show(getContext(), "请输入验证码");
            return false;
        }
        String password = textPassword.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show(getContext(), "请输入密码");
            return false;
        }
        String confirmPassword = textConfirmPassword.getText().toString();
        // An empty confirmation counts as a mismatch, since the password is already known to be
        // non-empty here.
        if (!password.equals(confirmPassword)) {
            ToastUtil.show(getContext(), "两次输入密码不一致");
            return false;
        }
        JSONObject param = new JSONObject();
        param.put("mobile", mobile);
        param.put("code", code);
        param.put("verificaCode", verificaCode);
        param.put("password", password);

        PassportService passportService = HttpService.passportService;
        PassportService.perfect(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String method) {
                // The sticky post lets a screen that subscribes later still receive the refresh.
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_mobile", ""));
                // The toast shows the callback's method argument rather than a field of the reply.
                ToastUtil.showWithLooper(getContext(), method);
            }

            @Override
            public void Error(JSONObject object) {
                ToastUtil.showWithLooper(getContext(), object.getString("message"));
            }
        });
        return true;
    }
}
