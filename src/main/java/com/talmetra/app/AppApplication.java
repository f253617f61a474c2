/*
 * Sets up process-wide state once at startup. It stores the application context for static access,
 * installs a crash handler and a logging delegate, then starts the IM kit, push registration, the
 * map SDK and the image loader. It also counts started activities to tell when the whole app
 * leaves the foreground and comes back. A return after at least two minutes opens WelcomeActivity;
 * a shorter one asks the main page to switch through a sticky EventBus message. Push clicks and IM
 * session loss become intents to MainActivity or sticky EventBus messages that other screens pick
 * up.
 */
package com.talmetra.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.talmetra.app.activity.WelcomeActivity;
import com.talmetra.app.pojo.User;
import com.talmetra.app.push.PushDto;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.mall.MallFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.log.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qmuiteam.qmui.QMUILog;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.mmkv.MMKV;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Date;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class AppApplication extends Application {
    public static String TAG = AppApplication.class
            .getSimpleName();
    public static boolean openSkinMake = false;
    private static Context context;

    /**
     * Cleared only when the last started activity stops, and set again on any resume. A return is
     * detected in onActivityStarted, which runs before onActivityResumed sets this back to true.
     */
    public static boolean isForeground;
    /**
     * Wall-clock milliseconds at which the started-activity count last dropped to zero; 0 until
     * the app first goes to the background.
     */
    private static long frontToBackTime = 0;

    private static int TTIM_SDKAPPID = 0;

    public static boolean forceUpdate = false;

    CrashHandler handler = null;

    /**
     * Returns the application context saved in onCreate; it is null if called before onCreate has
     * run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isForeground = true;
        // MMKV is initialized before everything else here, and the static context is set before
        // the push registrations that read it, such as the MiPush call below.
        String mmkvRootDir = MMKV.initialize(this);
        System.out.println("mmkv root: " + mmkvRootDir);
        context = getApplicationContext();
        handler = CrashHandler.getInstance();
        handler.init(getApplicationContext());

        // Debug, info and stack-trace calls are dropped, so only errors and warnings reach Logcat.
        QMUILog.setDelegete(new QMUILog.QMUILogDelegate() {
            @Override
            public void d(String tag, String msg, Object... obj) {
            }

            @Override
            public void e(String tag, String msg, Object... obj) {
                Log.e(tag, msg);
            }

            @Override
            public void i(String tag, String msg, Object... obj) {
            }

            @Override
            public void printErrStackTrace(String tag, Throwable tr, String format, Object... obj) {
            }

            @Override
            public void w(String tag, String msg, Object... obj) {
                Log.w(tag, msg);
            }
        });

        QMUISwipeBackActivityManager.init(this);

        initTpns();

        initTTIM();
        initUm();
        MiPushRegistar.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);

        initBaiduMap();

        initImageLoader();
        LCApplication.init(this);

        //watch the app status
        initBackApp();
    }

    /**
     * Number of activities between onStart and onStop. Going from 0 to 1 marks a return to the
     * foreground, and 0 marks that the app has gone to the background.
     */
    private int activityCount;

    /**
     * Time in the background, in milliseconds, after which a return opens WelcomeActivity: 1000 *
     * 60 * 2 = 120000, that is two minutes.
     */
    private long resumeTime = 1000 * 60 * 2;

    private void initBackApp() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                Log.e("#############", "onActivityStarted: " + frontToBackTime);
                Log.e("#############", "onActivityStarted: " + isForeground);
                // Only the first activity started after the app left the foreground counts as a
                // return. On the very first launch isForeground is already true from onCreate, so
                // this branch is skipped.
                if (activityCount == 1 && !isForeground) {
                    // Example: backgrounded at T and started again at T + 150000 gives 150000 >=
                    // 120000, so WelcomeActivity opens. At T + 60000 the else branch runs instead.
                    if ((new Date().getTime() - frontToBackTime) >= resumeTime) {
                        MallFragment.isLoaded = false;
                        Intent intent = new Intent(getContext(), WelcomeActivity.class);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A sticky message stays available to subscribers that register after this
                        // post, such as screens created by the new task.
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", null));
                        startActivity(intent);
                    } else {
                        // A non-empty value skips the page switch once. It is removed below, so
                        // only the next return is affected. A notification's link ("t", which
                        // MainActivity handles once back) skips it too: its target wins.
                        String noRefreshStart = (String) SPStorageUtils.get(getContext(), "storage_back_no_refresh", "");
                        if (StringUtils.isEmpty(noRefreshStart) && StringUtils.isEmpty(activity.getIntent().getStringExtra("t"))) {
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_goin_new_main_page", ""));
                        } else {
                            SPStorageUtils.remove(getContext(), "storage_back_no_refresh");
                        }
                    }
                    // Posted on every return to the foreground, short or long.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                isForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // During a switch, the next activity's started callback arrives before the
                // previous one's stopped callback. So the count reaches zero only when no activity
                // is left started.
                activityCount--;
                if (activityCount == 0) {
                    isForeground = false;
                    frontToBackTime = new Date().getTime();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Registers for Umeng push and reports the device token to the server together with the
     * logged-in user's uid. It also installs handlers for incoming notifications and for taps on
     * them.
     */
    private void initUm() {
        UMConfigure.init(this, "YOUR_UMENG_APPKEY"
                , "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationChannelName("普通通知");
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i("UMENG", "注册成功：deviceToken：-------->  " + deviceToken);
                // The token is stored before the user check, so it is kept even when no user is
                // logged in and nothing is sent to the server.
                SPStorageUtils.setGTcid(context, deviceToken);

                JSONObject params = new JSONObject();
                params.put("device_id", AuthService.getGTCID(MainActivity.getMyActivity()));
                JSONObject user = AuthService.getUserInfo(MainActivity.getMyActivity());
                if (user == null) {
                    return;
                }
                params.put("uid", user.getString("uid"));
                params.put("type", "umeng");
                // The server's reply and any exception are ignored, so a failed report does not
                // affect push registration.
                try {
                    CommonService.setClient(params, new DataServiceHandle() {
                        @Override
                        public void Success(JSONObject jo, String msg) {
                        }

                        @Override
                        public void Error(JSONObject jo) {
                        }
                    });
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("UMENG", "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
            }
        });

        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Log.e("#############notify", msg.getRaw().toString());
                if (null != msg.getRaw()) {
                    try {
                        // When the push's extra field t is MESSAGE_LIST, the stored unread flag is
                        // removed. A missing extra or t key throws JSONException, which is only
                        // printed, and the notification is still built.
                        org.json.JSONObject ext = msg.getRaw().getJSONObject("extra");
                        if (null != ext) {
                            String k = ext.getString("t");
                            if ("MESSAGE_LIST".equals(k)) {
                                SPStorageUtils.remove(getApplicationContext(), "storage_is_read_unread_msg");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Every incoming notification triggers a message-info refresh, whatever its
                // content.
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
                int builderId = msg.builder_id;
                // The library's default notification is returned unchanged.
                return super.getNotification(context, msg);
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Copies the t and v extras into a PushDto and opens MainActivity with them; a tap
                // on a push without extras does nothing.
                if (msg.extra != null) {
                    PushDto pushDto = new PushDto();
                    pushDto.setT(msg.extra.get("t"));
                    pushDto.setV(msg.extra.get("v"));
                    handlePush(pushDto);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Starts MainActivity with t and v as string extras. When this start is also a return from the
     * background, the t extra makes onActivityStarted skip its main-page switch.
     */
    private void handlePush(PushDto push) {
        Intent mainIntent = new Intent(getContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("t", push.getT());
        mainIntent.putExtra("v", push.getV());
        startActivity(mainIntent);
    }

    /**
     * One LayoutParams instance handed out by getMywmParams, so a change made by one caller is
     * seen by every other caller.
     */
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    private void initBaiduMap() {
        SDKInitializer.initialize(this);
        // Sets the map SDK's coordinate type to BD09LL for the whole process.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initTpns() {
    }

    private void initImageLoader() {
        // Uses the default configuration; ImageLoader must be initialized once before any display
        // call.
        ImageLoaderConfiguration defaultConfig = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(defaultConfig);
    }

    /**
     * Turns on read receipts in the IM UI kit and initializes it with TTIM_SDKAPPID. Both
     * forced-offline and expired-signature events lead to refreshIMToken.
     */
    private void initTTIM() {
        TUIKitConfigs configs = TUIKit.getConfigs();
        configs.setSdkConfig(new V2TIMSDKConfig());
        configs.setCustomFaceConfig(new CustomFaceConfig());
        GeneralConfig generalConfig = new GeneralConfig();
        generalConfig.setShowRead(true);
        configs.setGeneralConfig(generalConfig);

        TUIKit.init(this, TTIM_SDKAPPID, configs);
        TUIKit.addIMEventListener(new IMEventListener() {
            @Override
            public void onForceOffline() {
                super.onForceOffline();
                refreshIMToken();
            }

            @Override
            public void onUserSigExpired() {
                super.onUserSigExpired();
                refreshIMToken();
            }
        });
    }

    /**
     * With a stored user, it fetches user info and sets the new token on the stored user's Tencent
     * signature, then posts a sticky message for listeners to pick it up. Without a stored user,
     * it posts a request for the login screen instead. Errors from the info request are ignored.
     */
    private void refreshIMToken() {
        if (SPStorageUtils.getCurUser(getBaseContext()) != null) {
            HttpService.userInfoService.getInfo(new JSONObject(), new DataServiceHandle() {
                @Override
                public void Success(JSONObject jo, String msg) {
                    // The user is read again inside the callback rather than held from before the
                    // request, so the token is set on the user current at reply time.
                    User curUser = SPStorageUtils.getCurUser(getBaseContext());
                    JSONObject tencent_sig = jo.getJSONObject("tencent_sig");
                    curUser.getTencent_sig().setToken(tencent_sig.getString("token"));
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_token", ""));
                }

                @Override
                public void Error(JSONObject jo) {

                }
            });
        } else {
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_goto_login", ""));
        }
    }
}
