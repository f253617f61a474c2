/*
 * Hosts the app's fragment stack and routes work between screens through string-keyed EventBus
 * messages. onCreate adds the root fragment, registers for events, parses the launch intent and
 * loads app config. It posts a runnable that logs in to IM, loads wallet data, runs the upgrade
 * check and creates notification channels. Notification intents are routed by their "pushscheme"
 * data or by their "t"/"v" extras, mostly by starting a fragment and posting a sticky event. The
 * imIsLogin flag and the isPushing guard are shared between the IM login callbacks and pushIMMsg,
 * and onEvent lets other screens re-run login, page setup, logo changes or config loading by key.
 */
package com.talmetra.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.activity.BaseActivity;
import com.talmetra.app.manager.QDUpgradeManager;
import com.talmetra.app.pojo.User;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.mall.MallProductDetailFragment;
import com.talmetra.app.ui.mall.MallStoreFragment;
import com.talmetra.app.ui.third.floatingview.weight.FloatingView;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {


    public static String TAG = MainActivity.class.getSimpleName();
    private final static String KEY_FRAGMENT = "key_fragment";
    /**
     * Time of the last back press on the main screen, in ms; it starts at 0, so the first press
     * always shows the toast and never exits.
     */
    private long mExitTime;
    /**
     * Passed to goinMainPage from onEvent; the shown code never assigns it, so that path runs as
     * if there were no saved state.
     */
    Bundle savedInstanceState;
    /**
     * Set when onCreate starts; onResume logs how many ms have passed since then.
     */
    long time;
    /**
     * Static, so other classes can read it; only the TUIKit login callbacks in getTTIMUserInfo set
     * it.
     */
    public static boolean imIsLogin = false;

    //普通浮动框
    private FloatingView floatingView;

    /**
     * Stops pushIMMsg from sending a second firstIM request while one is still pending.
     */
    private boolean isPushing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: 打开:::");
        time = System.currentTimeMillis();
        QMUIStatusBarHelper.translucent(this);
        goinMainPage(savedInstanceState);
        EventBus.getDefault().register(this);
        final Activity meActivity = this;
        // A zero-delay post still runs only after onCreate returns and the current main-looper
        // message ends, so login, wallet lookup, upgrade check and channel setup come after the
        // root fragment transaction has been committed.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                getUserToken();
                getEoData();

                QDUpgradeManager.getInstance(meActivity).check(1);

                createNotifyChannels();
            }
        }, 0);

        Log.e(TAG, "onCreate: 解析参数");
        // Handles the intent that launched the activity; later intents arrive through onNewIntent.
        handleIntent(super.getIntent());

        getAppConfig();

    }

    /**
     * With saved state the fragment manager restores the stack itself, so nothing is added. If a
     * MainFragment instance is already held statically, a sticky feed-refresh event is posted
     * instead of adding a duplicate. Otherwise the root fragment is added and pushed on the back
     * stack, using its simple class name as both tag and back-stack name.
     */
    private void goinMainPage(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (MainFragment.mainFragment == null) {
                BaseFragment firstFragment = getFirstFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(getContextViewId(), firstFragment, firstFragment.getClass().getSimpleName())
                        .addToBackStack(firstFragment.getClass().getSimpleName())
                        .commit();
            } else {
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", 0));
            }
        }

    }

    @Override
    public int getContextViewId() {
        return R.id.liaocheng;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sticky subscription: on registration in onCreate, the last sticky EventBusMsg is delivered
     * at once. Each key is tested separately, and ebus_set_11logo_alpha must carry a Float or the
     * cast throws.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getKey().equals("ebus_refresh_user_token")) {
            getUserToken();
        }

        if (eventBusMsg.getKey().equals("ebus_goin_new_main_page")) {
            goinMainPage(savedInstanceState);
            getEoData();
        }

        if (eventBusMsg.getKey().equals("ebus_fobide_user")) {
            getUserToken();
        }

        if (eventBusMsg.getKey().equals("ebus_hide_11logo")) {
            remove11Logo();
        }

        if (eventBusMsg.getKey().equals("ebus_show_11logo")) {
            show11Logo();
        }

        if (eventBusMsg.getKey().equals("ebus_set_11logo_alpha")) {
            set11LogoAlpha((Float) eventBusMsg.getMsg());
        }

        if (eventBusMsg.getKey().equals("ebus_refresh_card_pay")) {
            getAppConfig();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("----------", "onResume: " + (System.currentTimeMillis() - time));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void createNotifyChannels() {
        // Notification channels exist only from API 26 (O), so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createUpgradeNotificationChannel("lc_upgrade", "lc_upgrade", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Creates the channel with the given id, name and importance, then deletes the channel with id
     * "normal".
     */
    @TargetApi(26)
    private void createUpgradeNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        notificationManager.deleteNotificationChannel("normal");
    }

    /**
     * Builds a channel that vibrates and shows a badge; setSound(null, null) makes it silent.
     */
    @TargetApi(26)
    private void createNormalNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        channel.setSound(null,null);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Protected so a subclass can supply a different root fragment for goinMainPage.
     */
    protected BaseFragment getFirstFragment() {
        return new MainFragment();
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the launch intent.
        setIntent(intent);
        // Handled once the activity is back: a return from the background posts its own sticky
        // events (feed tab, message refresh) in onStart, and the link's must come after them.
        new Handler().post(new Runnable() {
            public void run() {
                handleIntent(intent);
            }
        });
    }

    /**
     * IM 离线推送（pushscheme）打开消息列表，其他通知按 extras 跳转
     */
    private void handleIntent(Intent intent) {
        Log.e(TAG, "handleIntent: " + intent.getExtras());
        if (intent != null) {
            // A data URI with scheme "pushscheme" always opens the conversation list, whatever
            // extras it has; any other intent, including a plain launch, goes to getNotify, which
            // does nothing when "t" is empty.
            if (intent.getData() != null && "pushscheme".equals(intent.getData().getScheme())) {
                getIMNotify(intent);
            } else {
                getNotify(intent);
            }
        }
    }

    /**
     * "t" picks the destination and "v" carries its argument: a product id, store id, feed id or
     * web URL. For example, t="MALL_STORE" with v="42" starts MallStoreFragment and posts a sticky
     * ebus_get_store_data holding {"storeId":"42"}. Because the events are sticky, a subscriber
     * that registers after the post still gets the last value.
     */
    private void getNotify(Intent intent) {
        String t = intent.getStringExtra("t");
        String v = intent.getStringExtra("v");
        Log.e(TAG, "getNotify: " + t + v);
        if (!StringUtils.isEmpty(t)) {
            switch (t) {
                case "MALL_INDEX":
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_mall", ""));
                    break;
                case "MALL_PRODUCT":
                    MallProductDetailFragment mallProductDetailFragment = new MallProductDetailFragment();
                    startFragment(mallProductDetailFragment);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_product_id", v));
                    break;
                case "MALL_STORE":
                    MallStoreFragment mallStoreFragment = new MallStoreFragment();
                    startFragment(mallStoreFragment);
                    JSONObject jsonStore = new JSONObject();
                    jsonStore.put("storeId", v);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", jsonStore));
                    break;
                case "FEED":
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "全部");
                    bundle.putString("id", v);
                    BaseFragment qdFeedDetail = new FeedDetailFragment();
                    qdFeedDetail.setArguments(bundle);
                    startFragment(qdFeedDetail);
                    Log.e(TAG, "open FEED: " + v);
                    break;
                case "MESSAGE_LIST":
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_msg", ""));
                    break;
                case "W":
                    String url = v;
                    go2Webview(url);
                    break;
                default:
                    break;
            }
        }
        // Blanks both extras on this intent, so if the same intent object is handled again, "t" is
        // empty and no second jump happens.
        intent.putExtra("t", "");
        intent.putExtra("v", "");
    }

    private void getIMNotify(Intent intent) {
        Log.e(TAG, "------getIMNotify: " + intent.getDataString());
        go2ConversationList();
    }

    /**
     * 跳转到消息
     */
    private void go2ConversationList() {
        // Posts ebus_jump_msg on the main thread 1000 ms after the call rather than at once.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_msg", ""));
            }
        }, 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            // While a forced update is flagged, Back ends the process.
            if (AppApplication.forceUpdate) {
                System.exit(0);
            }

            Fragment mCurFragment = getCurrentFragment();

            if (mCurFragment != null) {
                if (mCurFragment.getClass() == MainFragment.class) {
                    // If the video player uses the Back press, all videos are released and the key
                    // is consumed before the exit check runs.
                    if (JCVideoPlayerStandard.backPress()) {
                        JCVideoPlayerStandard.releaseAllVideos();
                        return true;
                    }

                    // Double-press to exit: a press at 0 ms shows the toast and records the time,
                    // a press at 1500 ms exits, and a press at 2500 ms shows the toast again and
                    // resets the timer.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        System.exit(0);
                    }

                    return true;
                } else {
                    // On a feed detail page Back first goes to the video player; if it doesn't use
                    // the press, normal handling follows.
                    if (mCurFragment.getClass() == FeedDetailFragment.class && JCVideoPlayerStandard.backPress()) {
                        JCVideoPlayerStandard.releaseAllVideos();
                        return true;
                    }
                }
            }

        }
        // Every other key, and Back on any other fragment, gets the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when no user is stored. A stored user without a Tencent uid is removed and the
     * login screen is opened. Otherwise TUIKit login starts, and pushIMMsg is called right after,
     * without waiting for the login result.
     */
    public void getTTIMUserInfo() {
        if (SPStorageUtils.getCurUser(getBaseContext()) != null) {
            User curUser = SPStorageUtils.getCurUser(getBaseContext());
            String ttUserId = curUser.getTencent_uid();
            if (StringUtils.isEmpty(ttUserId)) {
                SPStorageUtils.remove(getBaseContext(), "storage_cur_user");
                startFragment(new LoginFragment());
            } else {
                TUIKit.login(ttUserId, curUser.getTencent_sig().getToken(), new IUIKitCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        Log.e(TAG, "onSuccess: " + ttUserId);
                        imIsLogin = true;
                        // After a successful login, offline push is switched on, and on Xiaomi or
                        // Huawei devices the vendor push token is registered too.
                        initTTIMPush();

                        if (QMUIDeviceHelper.isXiaomi()) {
                            initMiPush();
                        } else if (QMUIDeviceHelper.isHuawei()) {
                            initHWPush();
                        }


                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        Log.e(TAG, "onError: " + ttUserId);
                        // A failed login only clears the flag; no retry is made here.
                        imIsLogin = false;
                    }
                });

                pushIMMsg();
            }
        }
    }

    // 开启腾讯 IM 离线推送
    private void initTTIMPush() {
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        TIMManager.getInstance().setOfflinePushSettings(settings);
    }

    /**
     * Reads the device push token saved under storage_im_token and registers it with Tencent IM
     * under a fixed numeric id; an empty token skips registration. The result is only logged.
     */
    private void initMiPush() {
        String deviceToken = (String) SPStorageUtils.get(getBaseContext(), "storage_im_token", "");
        if (StringUtils.isNotEmpty(deviceToken)) {
            V2TIMOfflinePushConfig v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(15927,deviceToken);
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "腾讯IM集成小米推送成功: ");
                }

                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "腾讯IM集成小米推送失败: " + code + desc);
                }
            });
        }
    }

    /**
     * Same as initMiPush, but taken on Huawei devices and using a different fixed id.
     */
    private void initHWPush() {
        String deviceToken = (String) SPStorageUtils.get(getBaseContext(), "storage_im_token", "");
        if (StringUtils.isNotEmpty(deviceToken)) {
            V2TIMOfflinePushConfig v2TIMOfflinePushConfig = new V2TIMOfflinePushConfig(15928,deviceToken);
            V2TIMManager.getOfflinePushManager().setOfflinePushConfig(v2TIMOfflinePushConfig, new V2TIMCallback() {
                @Override
                public void onSuccess() {
                    Log.e(TAG, "腾讯IM集成华为推送成功: ");
                }

                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "腾讯IM集成华为推送失败: " + code + desc);
                }
            });
        }
    }

    /**
     * The caller must have a stored user, since user.getUid() is read without a null check.
     * firstIM is sent only while the per-uid flag "storage_im_first_push"+uid is empty; success
     * stores "1", so later calls skip the request. An error clears isPushing, so the next call can
     * try again.
     */
    public void pushIMMsg() {
        if (!isPushing) {
            isPushing = true;
            User user = SPStorageUtils.getCurUser(getBaseContext());
            final String isPush = (String) SPStorageUtils.get(getApplicationContext(), "storage_im_first_push" + user.getUid(), "");
            if (StringUtils.isEmpty(isPush)) {
                JSONObject params = new JSONObject();
                HttpService.imService.firstIM(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject jsonObject, String code) {
                        SPStorageUtils.put(getApplicationContext(), "storage_im_first_push" + user.getUid(), "1");
                        isPushing = false;
                    }

                    @Override
                    public void Error(JSONObject jsonObject) {
                        isPushing = false;
                        Log.e(TAG, "Error");
                    }
                });
            }
        }

    }

    /**
     * Only delegates to getTTIMUserInfo; the event handlers and the startup runnable call it under
     * this name.
     */
    public void getUserToken() {
        getTTIMUserInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment tagged "MsgConversationFragment"; if none is found,
        // nothing is forwarded.
        Fragment curFragment = getCurFragment();
        if (curFragment != null) {
            curFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scans the fragment manager's fragments in order and returns the first one tagged
     * "MsgConversationFragment", or null.
     */
    public Fragment getCurFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getTag().equals("MsgConversationFragment")) {
                fragment.getTag();
                return fragment;
            }
        }
        return null;
    }

    /**
     * Runs in two steps and only when a user is stored. The wallet's "status" field is parsed as
     * JSON. If its inner "status" is "ACTIVE", the same params object is filled with EUR to CNY
     * and an amount of 1000 and sent to fxb, and the returned "data" string is cached under
     * storage_eo_data. Any other status removes the cache, and a missing status or any error
     * leaves it unchanged.
     */
    public void getEoData() {
        if (SPStorageUtils.getCurUser(getBaseContext()) != null) {
            final JSONObject params = new JSONObject();
            HttpService.eoService.getWallet(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject jsonObject, String code) {
                    if (jsonObject != null) {
                        JSONObject status = JSONObject.parseObject(jsonObject.getString("status"));
                        if (status != null) {
                            if ("ACTIVE".equals(status.getString("status"))) {
                                params.put("source", "EUR");
                                params.put("target", "CNY");
                                params.put("sourceAmount", "1000");
                                HttpService.eoService.fxb(params, new DataServiceHandle() {
                                    @Override
                                    public void Success(JSONObject jsonObject, String code) {
                                        SPStorageUtils.put(getBaseContext(), "storage_eo_data", jsonObject.getString("data"));
                                    }

                                    @Override
                                    public void Error(JSONObject jsonObject) {

                                    }
                                });
                            } else {
                                SPStorageUtils.remove(getBaseContext(), "storage_eo_data");
                            }
                        }

                    }
                }

                @Override
                public void Error(JSONObject jsonObject) {

                }
            });
        }

    }

    /**
     * Places the floating ball 50 px past the right edge offset and 200 dp above the bottom. With
     * a 1080 px screen and a 150 px ball, x = 1080 - 150 + 50 = 980. Tapping the ball opens a web
     * page.
     */
    private void set11Logo() {
        floatingView = new FloatingView(this);
        WindowManager.LayoutParams layoutParams = floatingView.getFloatBallParams();
        FloatingView.mFloatBallParamsX = QMUIDisplayHelper.getScreenWidth(getApplicationContext()) - layoutParams.width + 50;
        FloatingView.mFloatBallParamsY = QMUIDisplayHelper.getScreenHeight(getApplicationContext()) - QMUIDisplayHelper.dpToPx(200);
        floatingView.showFloat();

        Glide.with(getApplicationContext()).load("https://p26-tt.byteimg.com/origin/pgc-image/6ffb4c43c75749dd9af820028871242b").into(floatingView.CircleImageView());


        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://testweb.example/ad";
                go2Webview(url);
            }
        });

    }

    /**
     * floatingView is created only in set11Logo, so this and the two methods below do nothing
     * until it exists.
     */
    private void show11Logo() {
        if (floatingView != null) {
            floatingView.setVisibility(View.VISIBLE);
        }
    }

    private void remove11Logo() {
        if (floatingView != null) {
            floatingView.setVisibility(View.GONE);
        }
    }

    private void set11LogoAlpha(float alpha) {
        if (floatingView != null) {
            floatingView.setAlpha(alpha);
        }
    }

    /**
     * Runs in onCreate and again on ebus_refresh_card_pay. It caches the "payoneshow" value under
     * storage_show_card_pay, and an error keeps the previous value.
     */
    private void getAppConfig() {
        HttpService.commonService.appconfig(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String code) {
                SPStorageUtils.put(getApplicationContext(), "storage_show_card_pay", jsonObject.getString("payoneshow"));
            }

            @Override
            public void Error(JSONObject jsonObject) {

            }
        });
    }



}
