/*
 * Shows a splash image with a five-second skip countdown, then opens MainActivity and finishes
 * itself. Each onResume reloads the image and restarts the timer, so coming back to this screen
 * starts the countdown again. There are three ways to reach MainActivity: the timer finishing, the
 * skip button, or a tap on the image. The image tap also posts a sticky EventBus message, which a
 * subscriber that registers later can still receive after this activity is gone.
 */
package com.talmetra.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.utils.BootPageUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import org.greenrobot.eventbus.EventBus;

public class WelcomeActivity extends Activity {

    @BindView(R.id.welcome_pic)
    MyImageView welcomePic;
    @BindView(R.id.btn_time)
    TextView btnTime;
    /**
     * Countdown length in seconds. Every initData call resets time from this value, and time is
     * the number shown on the skip button.
     */
    int defaultTime = 5;
    int time;
    Handler handler;
    CountDownTimer timer;
    @BindView(R.id.btn_jump)
    QMUIRoundLinearLayout btnJump;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Binding has to come after setContentView, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        QMUIStatusBarHelper.translucent(this);
        Log.e("-----", "onCreate: -----");
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        ///开始倒计时资源
        setImage();
        time = defaultTime;
        // Cancelling first stops a timer left over from an earlier resume from also firing
        // onFinish and opening MainActivity a second time.
        if (timer != null) {
            timer.cancel();
        }
        // Ticks once per second for defaultTime seconds. The guard in onTick keeps time from
        // dropping below 1, so the label never shows 0.
        timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnTime.setText("跳过" + time + "s");
                if (time > 1) {
                    --time;
                }
            }

            @Override
            public void onFinish() {
                go2MainPage();
            }
        };
        timer.start();
    }

    /**
     * 设置闪屏图片
     */
    private void setImage() {
        Bitmap bitmap = BootPageUtil.getBootpage(getBaseContext());
        //使用图片
        welcomePic.setImageBitmap(bitmap);
        welcomePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2BootPage();
            }
        });
    }

    public void go2BootPage() {
        // Stops the countdown so its onFinish cannot start MainActivity again. The sticky post
        // comes after finish(), and EventBus keeps it for subscribers that register later.
        if (timer != null) {
            timer.cancel();
        }
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_boopage_fragment", ""));
    }

    @OnClick(R.id.btn_jump)
    public void jump() {
        // Cancels the countdown before navigating, so onFinish cannot launch MainActivity a second
        // time.
        timer.cancel();
        go2MainPage();
    }

    public void go2MainPage() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * 初始化feed缓存
     */
    private void initFeedCache() {
        HttpService.feedService.list(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject result, String message) {
                // Stores the response's "list" array as a JSON string. The Error handler does
                // nothing, so a failed request leaves any earlier cached value in place.
                SPStorageUtils.put(getBaseContext(), "storage_cache_feed", result.getJSONArray("list").toString());
            }

            @Override
            public void Error(JSONObject error) {
            }
        });
    }
}
