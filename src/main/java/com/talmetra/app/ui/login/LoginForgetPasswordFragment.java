/*
 * Runs the phone-verification step shared by registration and password reset. A sticky event sets
 * the mode (register or forgotten password) and the title. The get-code button requests an SMS
 * code and starts a 60-second countdown on the button, and the next button checks the code with
 * the server. On success, the mobile number, dialing code and verification code go to the
 * following screen as a sticky event, posted right after that screen is started. The mode in type
 * decides both the type sent with the code request and which screen follows.
 */
package com.talmetra.app.ui.login;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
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
import com.talmetra.app.service.module.PassportService;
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

/**
 * 登陆注册页面
 */
public class LoginForgetPasswordFragment extends BaseFragment {
    /**
     * Mode values: they are sent to the server as the type of the code request and compared in
     * doNext to pick the next screen.
     */
    public static final String TYPE_REGISTER="1";
    public static final String TYPE_FOGET_PASSWORD="2";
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
    TextView btnGetCode;
    @BindView(R.id.code_div)
    LinearLayout codeDiv;
    @BindView(R.id.btn_next)
    QMUIRoundButton btnNext;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    /**
     * Stays as register until an ebus_refresh_verificaCode event supplies another value.
     */
    private String type=TYPE_REGISTER;
    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_forget_password, null);
        ButterKnife.bind(this, view);
        // Fills the dialing code with the value stored under storage_tel_code, passing the current
        // text of the view as the default.
        textCode.setText((String) SPStorageUtils.get(getContext(), "storage_tel_code", textCode.getText().toString()));
        // Registration must come after binding: a pending sticky event is delivered during
        // register, and its handler calls initTopbar, which uses topbar.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {
        if (event.getKey().equals("ebus_refresh_verificaCode")) {
            // The message of this event must be a String mode; any other type fails the cast.
            type= (String) event.getMsg();
            initTopbar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        // Any value other than TYPE_FOGET_PASSWORD gets the register title.
        if(type.equals(TYPE_FOGET_PASSWORD)){
            topbar.setTitle(R.string.me_setting_reset_password);
        }else{
            topbar.setTitle(R.string.login_user_register);
        }
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @OnClick(R.id.btn_get_code)
    public void getVericaCode() {
        doGetVericaCode();
    }

    /**
     * Checks the dialing code before the phone number. Returns false only when a check fails and a
     * toast was shown; true means the request was sent, not that it succeeded.
     */
    public boolean doGetVericaCode() {
        String code = textCode.getText().toString();
        if (StringUtils.isEmpty(code)){
            ToastUtil.show(getContext(), "请选择电信编码");
            return false;
        }
        String phone = textPhone.getText().toString();
        if (StringUtils.isEmpty(phone)){
            ToastUtil.show(getContext(), "请输入手机号");
            return false;
        }
        JSONObject parms = new JSONObject();
        parms.put("mobile", phone);
        parms.put("code", code);
        parms.put("type", type);
        // The server's message is toasted in both outcomes; only success starts the resend
        // countdown.
        PassportService.getMobileCode(parms, new DataServiceHandle() {
            @Override
            public void Success(JSONObject parms, String message) {
                startTimer();
                ToastUtil.showWithLooper(getContext(), parms.getString("message"));
            }

            @Override
            public void Error(JSONObject parms) {
                ToastUtil.showWithLooper(getContext(), parms.getString("message"));
            }
        });
        return true;
    }

    /**
     * Seconds left on the countdown, shown on btnGetCode; reset to inittime at every start.
     */
    int time;
    int inittime =60;
    CountDownTimer timer;

    private void startTimer() {
        // Creating the timer on the main thread ties its callbacks to the main looper, so the
        // button text can be changed even when the service callback runs on another thread.
        this.getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        time = inittime;
                        // Cancelling the previous timer keeps two countdowns from writing to the
                        // same button when a code is requested again.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // A 60000 ms timer ticking every 1000 ms: the first tick comes at start
                        // and lowers time from 60 to 59, so the button shows 59s, then 58s, and so
                        // on.
                        timer = new CountDownTimer(time * DateUtils.SECOND_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                setTime();
                                btnGetCode.setText(time + "s");
                            }

                            @Override
                            public void onFinish() {
                                // Restores the label once the countdown ends.
                                btnGetCode.setText("获取验证码");
                            }
                        }.start();
                    }
                }
        );

    }

    private void setTime() {
        time--;
    }

    @OnClick(R.id.btn_next)
    public void next() {
        doNext();
    }
    /**
     * Checks the phone, then the dialing code, then the verification code, returning false with a
     * toast at the first empty one; true only means the check request was sent.
     */
    public boolean doNext() {
        String phone = textPhone.getText().toString();
        if (StringUtils.isEmpty(phone)){
            ToastUtil.show(getContext(), "请输入手机号");
            return false;
        }
        String code = textCode.getText().toString();
        if (StringUtils.isEmpty(code)){
            ToastUtil.show(getContext(), "请选择电信编码");
            return false;
        }
        String verificaCode = textVerificaCode.getText().toString();
        if (StringUtils.isEmpty(verificaCode)){
            ToastUtil.show(getContext(), "请输入验证码");
            return false;
        }
        JSONObject parms = new JSONObject();
        parms.put("mobile", phone);
        parms.put("code", code);
        parms.put("verificaCode", verificaCode);
        // The same parms object is forwarded on success, so the next screen receives exactly
        // mobile, code and verificaCode.
        PassportService.validMobileCode(parms, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                // The fragment is started before the event is posted; because the event is sticky,
                // the new screen still gets it when it registers later in its onCreateView. A type
                // matching neither constant does nothing on success.
                if (TYPE_FOGET_PASSWORD.equals(type)) {
                    startFragment(new LoginForgetResetPasswordFragment());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_phone_data", parms));
                }else if(TYPE_REGISTER.equals(type)){
                    startFragment(new LoginRegisterFragment());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_register_data", parms));
                }
            }

            @Override
            public void Error(JSONObject data) {
                ToastUtil.showWithLooper(getContext(), data.getString("message"));
            }
        });
        return true;
    }
}
