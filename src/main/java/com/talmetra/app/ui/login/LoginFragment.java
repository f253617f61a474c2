/*
 * Runs the entry login screen: a WeChat sign-in button, a button that opens LoginOtherFragment for
 * account login, and a back button. A WeChat tap goes to authorize, which shows a loading dialog
 * and asks the ShareSDK Wechat platform for the user's profile. On completion it copies the
 * platform's token data into a JSON object and hands it to login. login sends that object to the
 * passport service on the UI thread; on success it stores the returned user JSON under
 * storage_cur_user, posts sticky EventBus messages for other screens and pops back to
 * MainFragment. The tipDialog field is shared by authorize and every callback, and authorize
 * creates it before the listener is installed.
 */
package com.talmetra.app.ui.login;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Text view whose copy gets touchable spans from generateSp.
     */
    @BindView(R.id.login_otherway)
    QMUISpanTouchFixTextView loginOther;
    @BindView(R.id.login_other_btn)
    QMUIRoundButton otherLogin;
    @BindView(R.id.login_backbtn)
    ImageView loginbackBtn;
    /**
     * Loading dialog that each authorize or login path replaces; the error and cancel callbacks
     * and both server results dismiss it.
     */
    QMUITipDialog tipDialog;
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    @Override
    protected View onCreateView() {
        // Inflated without a parent, so the FrameLayout root is returned as the fragment's view
        // and ButterKnife binds the annotated fields from it.
        FrameLayout fl = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login, null);
        ButterKnife.bind(this, fl);
        //透明状态栏
        setStatusBarTransparent(getActivity());

        //设置文字变色
        loginOther.setMovementMethodDefault();
        // 由于我们在这个 TextView 里不仅仅是设置了 ClickableSpan，所以需要额外强调总是需要把 touch 事件交给 movementMethod
        loginOther.setNeedForceEventToParent(true);
        // generateSp scans the resource text, so only occurrences of its fixed phrase become
        // touchable; if the resource lacks the phrase, the text is set with no spans.
        loginOther.setText(generateSp(loginOther, getResources().getString(R.string.login_otherway)));

        return fl;
    }

    /**
     * Pops to MainFragment, then posts a sticky message so that a subscriber registering
     * afterwards still receives the request to show the feed.
     */
    @OnClick(R.id.login_backbtn)
    public void close() {
        popBackStack(MainFragment.class);
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_feed", ""));
    }

    /**
     * The back key goes through close, so hardware back also lands on MainFragment with the feed
     * message, and the method then returns false; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Marks every occurrence of the fixed phrase in content with a span that shows a short toast
     * when tapped. The search resumes just past each match, so matches never overlap: an
     * 8-character phrase found at index 3 gets a span from 3 to 11, and the next indexOf starts at
     * 11. The loop ends when indexOf returns -1, so content without the phrase comes back with no
     * spans.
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

            // The span takes four colour resource ids for its text and background states;
            // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join it, while text
            // inserted at its end does not.
            sp.setSpan(new QMUITouchableSpan(tv, R.color.colorWhite, R.color.colorWhite, R.color.qmui_s_transparent, R.color.qmui_s_transparent) {
                @Override
                public void onSpanClick(View widget) {
                    Toast.makeText(getContext(), "click @qmui", Toast.LENGTH_SHORT).show();
                }
            }, onceIndex, startIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @OnClick(R.id.login_other_btn)
    public void go2LoginOther() {
        startFragment(new LoginOtherFragment());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Each tap builds a new Wechat platform instance and starts authorization through authorize.
     */
    @OnClick(R.id.login_wx_btn)
    public void loginWx() {
        Platform wxplat = new Wechat();
        authorize(wxplat);
    }

    /**
     * Shows the loading dialog, installs the result listener and then requests the user's profile;
     * the outcome arrives only through the listener callbacks.
     */
    private void authorize(Platform plat) {
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在登录...")
                .create();

        tipDialog.show();

        // The listener is set before showUser so the callbacks are already in place when the
        // platform answers.
        plat.setPlatformActionListener(new PlatformActionListener() {
            public void onError(Platform platform, int action, Throwable t) {
                tipDialog.dismiss();
                t.printStackTrace();
                ToastUtil.showWithLooper(getContext(), "登录失败");
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
                // Login continues only when the WeChat client is valid and the stored user id is
                // non-empty; otherwise the callback does nothing more.
                if (platform.isClientValid()) {
                    String uId = platform.getDb().getUserId();
                    if (!TextUtils.isEmpty(uId)) {
                        String openId = platform.getDb().get("openid");
                        String token = platform.getDb().getToken();
                        // Concatenating with an empty string turns the numeric expiry into text
                        // for the JSON payload.
                        String expiresIn = platform.getDb().getExpiresIn() + "";
                        String unionId = platform.getDb().get("unionid");
                        JSONObject ob = new JSONObject();
                        ob.put("type", "wechat");
                        // The uid field carries the platform's unionid entry; uId and the platform
                        // name are passed to login only as separate arguments.
                        ob.put("uid", unionId);
                        ob.put("token", token);
                        ob.put("tokenExpire", expiresIn);
                        ob.put("openid", openId);
                        login(platform.getName(), uId, ob);
                        // The stored authorization is removed after its values have been copied
                        // into ob, so the next login starts without cached credentials.
                        platform.removeAccount(true);
                    }
                }
            }

            public void onCancel(Platform platform, int action) {
                tipDialog.dismiss();
                ToastUtil.showWithLooper(getContext(), "取消登录");
            }
        });

        // true不使用SSO授权方式登录
        plat.SSOSetting(true);
        //获取用户资料
        plat.showUser(null);
    }

    /**
     * Posts the WeChat data to associateLogin from the UI thread. On success it saves the
     * response, posts sticky messages asking for user, mall, message, red-packet and token
     * refreshes and for the new main page, then pops to MainFragment. On error it shows the
     * server's message field, or a default failure text when that field is empty.
     */
    private void login(String plat, String uId, JSONObject userInfo) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpService.passportService.associateLogin(userInfo, new DataServiceHandle() {

                    @Override
                    public void Success(JSONObject data, String msg) {
                        tipDialog.dismiss();
                        // The user JSON is saved before the events are posted, so handlers that
                        // read storage_cur_user find the new user.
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
                        popBackStack(MainFragment.class);
                    }

                    @Override
                    public void Error(JSONObject data) {
                        tipDialog.dismiss();
                        String msg = data.getString("message");
                        // StringUtils.isEmpty treats both null and the empty string as empty, so a
                        // missing message field also falls back to the default text.
                        if (StringUtils.isEmpty(msg)) {
                            msg = "登录失败";
                        }
                        ToastUtil.showWithLooper(getContext(), msg);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
