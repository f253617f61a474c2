/*
 * Hosts the main screen: five child pages in a non-swipeable pager, driven by a QMUI tab segment,
 * plus location, red-packet and permission prompts. onCreateView builds the child list, tabs and
 * pager, then registers for sticky EventBus messages. onEvent turns keys such as ebus_jump_mall
 * into tab switches and follow-up sticky posts. Each tab click and each ebus_show_money_packet
 * event calls getUserBrokenMoney again. Each resume schedules a location-permission dialog 10 s
 * later. Granting or denying that permission chains into the notification-permission dialog, and
 * reject counts kept in SPStorageUtils limit how often each dialog appears.
 */
package com.talmetra.app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.pojo.Money;
import com.talmetra.app.pojo.MoneyDetail;
import com.talmetra.app.service.module.MallService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.dialog.MoneyPacketDialog;
import com.talmetra.app.ui.home.HomeFragment;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.mall.MallFragment;
import com.talmetra.app.ui.mall.MallStoreFragment;
import com.talmetra.app.ui.me.MeFragment;
import com.talmetra.app.ui.me.MeMoneyFragment;
import com.talmetra.app.ui.msg.MsgFragment;
import com.talmetra.app.ui.publish.PublishFragment;
import com.talmetra.app.ui.third.floatingview.weight.FloatingView;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.NotificationUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDeviceHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIPagerAdapter;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainFragment extends BaseFragment {

    /**
     * Counts onResume calls. It is zero only on the first resume, so the notification reject count
     * advances only on later resumes, when the user may be back from settings.
     */
    private int goinCount = 0;


    @BindView(R.id.tabs)
    QMUITabSegment mTabSegment;
    @BindView(R.id.pager)
    QMUIViewPager mViewPager;

    /**
     * TYPE_LOCATION and TYPE_NOTIFICATION are the two values stored in notificationType. The
     * permission-result handlers act only when it holds TYPE_LOCATION.
     */
    private static int TYPE_LOCATION = 1;
    private static int TYPE_NOTIFICATION = 2;
    private int notificationType;

    /**
     * Compared with the requestCode in onRequestPermissionsResult; results carrying any other code
     * are ignored there.
     */
    private static int PERMISSIONS_REQUEST_CODE = 10;

    private static String[] PERMISSIONS_REQUIRED = new String[]{
            //定位权限
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Created in getLocation and stopped by stopLocation after the first usable fix, or in
     * onDestroy. It stays null if onCreateView never ran, hence the null check in onDestroy.
     */
    public LocationClient mLocationClient = null;

    /**
     * The order matches the tabs: index 0 home, 1 mall, 2 publish, 3 messages, 4 me. The pager
     * adapter reads pages from this list by position.
     */
    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Points to the most recently created instance, set at the end of onCreateView.
     */
    public static MainFragment mainFragment;

    /**
     * Receives fixes from mLocationClient. Only a GPS or network fix is kept. Other result types
     * are ignored, so the client keeps polling on its 5000 ms scan span.
     */
    private BDAbstractLocationListener myLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            int result = bdLocation.getLocType();
            if (result == BDLocation.TypeGpsLocation || result == BDLocation.TypeNetWorkLocation) {

                double latitude = bdLocation.getLatitude();
                double longitude = bdLocation.getLongitude();

                // Stored as "longitude,latitude", longitude first. For example, a fix at latitude
                // 39.9 and longitude 116.4 is saved as "116.4,39.9".
                SPStorageUtils.put(getContext(), "storage_current_location", longitude + "," + latitude);

                String city = bdLocation.getCity();//获取城市

                SPStorageUtils.put(getContext(), "storage_location_city", city);

                // One good fix is enough, so the periodic requests started in getLocation end
                // here.
                stopLocation();
            }
        }
    };

    @Override
    protected View onCreateView() {
        // The view is inflated with no parent, so the layout's root is the ConstraintLayout
        // returned to the base class.
        ConstraintLayout container = (ConstraintLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_layout, null);
        // Must run before initTabs and initPagers, which use the bound mTabSegment and mViewPager.
        ButterKnife.bind(this, container);

        //初始化fragment
        HomeFragment homeFragment = new HomeFragment();
        // Gives the home page a back reference to this host fragment.
        homeFragment.pfragment = this;
        fragments.add(homeFragment);
        fragments.add(new MallFragment());
        fragments.add(new PublishFragment());
        fragments.add(new MsgFragment());
        fragments.add(new MeFragment());

        // Tabs are built before the pager because initPagers ends by linking the segment to the
        // pager.
        initTabs();
        initPagers();

        // Registering is done after the tabs exist. A sticky message posted earlier is delivered
        // during register, and its handler calls mTabSegment.selectTab.
        EventBus.getDefault().register(this);

        // Checks for unseen red packets as soon as the screen is built.
        getUserBrokenMoney();

        mainFragment = this;

        getLocation();

        return container;
    }

    /**
     * Sets up high-accuracy location with address details and a 5000 ms request interval. The
     * listener stops the client after the first GPS or network fix.
     */
    private void getLocation() {
        mLocationClient = new LocationClient(getActivity());
        //声明LocationClient类
        mLocationClient.registerLocationListener(myLocationListener);
        //注册监听函数
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要
        option.setScanSpan(5000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        mLocationClient.setLocOption(option);
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用

        mLocationClient.start();
    }

    private void stopLocation() {

        mLocationClient.stop();
    }

    /**
     * Checks fine-location permission and, if it is missing, asks for it with request code 1.
     */
    private void checkUserAllPermissions() {

        // 检查用户是否已经开启了定位权限
        int hasLocationPerm = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasLocationPerm != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);

        // Request code 2 triggers a fresh check of the location permission.
        if (i == 2) {

            // 再次检查用户是否已经开启了所有的权限
            checkUserAllPermissions();
        }
    }

    /**
     * Sticky subscription: besides live posts, the latest sticky EventBusMsg is delivered as soon
     * as register runs in onCreateView. The handler may run on the poster's thread, so each UI
     * action is wrapped in runOnUiThread. Keys are tested one after another, and each event
     * matches at most one.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {

        // Three different keys (refresh feed, refresh tree, jump feed) all just select the home
        // tab at index 0.
        if (event.getKey().equals("ebus_refresh_feed")) {
            Log.e("MainFragment", "onEvent: 1111111111111111111111");

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(0);
                }
            });
        }

        if (event.getKey().equals("ebus_refresh_tree")) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(0);
                }
            });
        }

        if (event.getKey().equals("ebus_jump_feed")) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(0);
                }
            });
        }

        if (event.getKey().equals("ebus_jump_mall")) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(1);
                    // Tells the mall page to set its top bar. It is sticky, so a page that
                    // registers later still receives it.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_set_topbar_background", ""));

                }
            });
        }

        if (event.getKey().equals("ebus_jump_msg")) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Index 3 is the messages page. It is then asked to refresh and to clear its
                    // unread count, the same two posts a click on tab 3 makes.
                    mTabSegment.selectTab(3);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));

                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_clear_msg_unread_count", ""));

                }
            });
        }

        if (event.getKey().equals("ebus_show_money_packet")) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUserBrokenMoney();
                }
            });
        }

        if (event.getKey().equals("ebus_jump_mall_store")) {
            // For this key the payload is the store id. Its toString is copied into a final local
            // so the Runnable can use it.
            final String storeId = event.getMsg().toString();
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTabSegment.selectTab(1);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("storeId", storeId);
                    // The store page is opened first and then sent a sticky ebus_get_store_data
                    // with {"storeId": id}. Because the post is sticky, the page still gets the id
                    // if it subscribes only after this post.
                    startFragment(new MallStoreFragment());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", jsonObject));
                }
            });
        }

        if (event.getKey().equals("ebus_show_to_top_btn")) {
            // The payload must be a Boolean here; true shows the to-top control and false hides
            // it.
            final boolean isShow = (Boolean) event.getMsg();
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShow) {
                        showToTop();
                    } else {
                        hideToTop();
                    }
                }
            });
        }

        if (event.getKey().equals("ebus_show_goto_login")) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startFragment(new LoginFragment());
                }
            });
        }


        if (event.getKey().equals("ebus_jump_boopage_fragment")) {

            // The stored boot page is a JSON object whose "t" and "v" fields become the banner
            // type and value. An empty string means no boot page is stored, so nothing happens.
            final String bootPage = (String) SPStorageUtils.get(getContext(), "storage_bootpage", "");

            if (StringUtils.isNotEmpty(bootPage)) {

                    JSONObject jsonObject = JSONObject.parseObject(bootPage);
                    final BannerDto bannerDto = new BannerDto();
                    bannerDto.setType(jsonObject.getString("t"));
                    bannerDto.setVal(jsonObject.getString("v"));

                    // The jump to the boot page's target runs one second (1000 ms) later and then
                    // moves onto the UI thread for goBannerOrMenu.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                            goBannerOrMenu(bannerDto);
                                }
                            });
                        }
                    }, 1000);

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops sticky and live events from reaching a destroyed fragment. Stopping
        // the client ends any polling that never got a usable fix.
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) mLocationClient.stop();
    }

    @Override
    public void onPause() {
        super.onPause();

        hideToTop();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e(MainFragment.class.getName(), "&&&&&&&&&&&&&&&&&onResume: " + isFragmentsDetachedOrDestroyed());

        showToTop();

        // The notification reject count drives two things: onResume advances it, and
        // showNotificationPermissionDialog shows only for the values 1 and 2.
        int reject_notification_count = (int) SPStorageUtils.get(getContext(), "storage_permission_notification_reject_count", 0);

        if (goinCount != 0) {
            // On a later resume, a count of 1 or 2 is cleared if notifications are now enabled;
            // otherwise it moves up by one. For example 1 becomes 2, then 2 becomes 3, and at 3
            // the dialog no longer shows.
            if (reject_notification_count == 1 || reject_notification_count == 2) {
                if (NotificationUtil.isNotifyEnabled(getContext())) {
                    SPStorageUtils.remove(getContext(), "storage_permission_notification_reject_count");
                } else {
                    SPStorageUtils.put(getContext(), "storage_permission_notification_reject_count", reject_notification_count + 1);
                }
            }

        }
        goinCount += 1;

        // The unread-message store and the launcher badge are cleared unless
        // QMUIDeviceHelper.isXiaomi is true on an SDK below Oreo (26). On those devices both are
        // left as they are.
        if (!QMUIDeviceHelper.isXiaomi() || QMUIDeviceHelper.isXiaomi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SPStorageUtils.remove(getContext(), "storage_unread_msg");
            ShortcutBadger.removeCount(getContext());

        }

        // Resets the mall page's static loaded flag on every resume of this screen.
        MallFragment.isLoaded = false;

        // Each resume schedules one location-permission prompt, run 10000 ms (10 s) later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                showPermissionDialog();
            }
        }, 10000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Records this screen's name under "last_fragment" in the saved state.
        outState.putString("last_fragment", "MainFragment");
    }

    /**
     * Returns true if the list is null or empty, or if any child is null, detached or not added.
     * The pager uses it to decide between re-attaching a fragment found by tag and adding the
     * list's instance.
     */
    public boolean isFragmentsDetachedOrDestroyed() {

        if (fragments == null || fragments.size() <= 0) {
            return true;
        }

        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == null || fragments.get(i).isDetached() || !fragments.get(i).isAdded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the user's money details from MallService. For each detail whose type is not "1",
     * created within the last day and not yet shown, it opens a MoneyPacketDialog and records the
     * detail id. If several details qualify, one dialog opens per detail.
     */
    private void getUserBrokenMoney() {
        MallService.getUserBrokenMoney(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject result, String msg) {

                final Money money = JSONObject.parseObject(result.toString(), Money.class);

                // An empty or null detail list skips the UI-thread step entirely.
                if (money.getMoneydetail() != null && money.getMoneydetail().size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (MoneyDetail moneyDetail : money.getMoneydetail()) {

                                // The 24 * 60 * 60 * 1000 limit is 86,400,000 ms. A detail created
                                // 25 hours ago is past it and skipped.
                                if (!"1".equals(moneyDetail.getType())) {

                                    //大于一天的不再显示
                                    if ((System.currentTimeMillis() - DateUtil.getDateTimeFromatString(moneyDetail.getCreate_time())) > 24 * 60 * 60 * 1000) {
                                        continue;
                                    }


                                    // A non-empty value under "storage_money_packet_read" plus the
                                    // id marks a packet already shown. The id itself is written as
                                    // that value after the dialog opens.
                                    String haveShow = (String) SPStorageUtils.get(getContext(), "storage_money_packet_read" + moneyDetail.getId(), "");

                                    if (StringUtils.isNotEmpty(haveShow)) {
                                        continue;
                                    }

                                    // Only the first ';'-separated piece of money_packet_tip is
                                    // used. It is both the dialog's link text and the text matched
                                    // on click.
                                    final String[] moneyPacketTipArr = getString(R.string.money_packet_tip).split(";");
                                    final MoneyPacketDialog dialog = new MoneyPacketDialog(getContext());
                                    // The value is divided by 100 before formatting. Dividing a
                                    // BigDecimal by 100 always ends, so this never throws; for
                                    // example 1234 becomes 12.34 before bigDecimal2fixed and the
                                    // money_rmb suffix.
                                    dialog.setData(CommonUtil.bigDecimal2fixed(moneyDetail.getValue().divide(new BigDecimal(100))) + getString(R.string.money_rmb), moneyDetail.getDes(), moneyPacketTipArr[0]);
                                    dialog.setCanceledOnTouchOutside(false);
                                    // Cancel and confirm share one listener that only dismisses
                                    // the dialog.
                                    View.OnClickListener close = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    };
                                    dialog.setCancel(close);
                                    dialog.setConfirm(close);
                                    dialog.setGo2Packet(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            String cont = ((TextView) view).getText().toString();
                                            // The clicked view's text must equal the first tip
                                            // piece; only then is the money page opened and the
                                            // dialog closed.
                                            if (cont.equals(moneyPacketTipArr[0])) {
                                                startFragment(new MeMoneyFragment());
                                                dialog.dismiss();
                                            }

                                        }
                                    });
                                    dialog.show();
                                    SPStorageUtils.put(getContext(), "storage_money_packet_read" + moneyDetail.getId(), moneyDetail.getId());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void Error(JSONObject result) {
                // getString needs the fragment to be attached, so an error that arrives after
                // detach is dropped. A "message" equal to text_forbide leads to a sticky
                // ebus_fobide_user post.
                if (isAdded()) {
                    if (getString(R.string.text_forbide).equals(result.getString("message"))) {
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_fobide_user", ""));
                    }
                }
            }
        });
    }

    private void showPermissionDialog() {

        showLocationPermissionDialog();
    }

    /**
     * Sets notificationType first so that the permission result is handled as a location request.
     * The dialog appears only when the location reject count is exactly 1, the value
     * onRequestPermissionsResult writes after a first denial from a stored 0.
     */
    private void showLocationPermissionDialog() {

        notificationType = TYPE_LOCATION;

        if (this.getActivity() != null) {
            int reject_count = (int) SPStorageUtils.get(this.getActivity(), "storage_permission_location_reject_count", 0);

            if (reject_count == 1) {
                new QMUIDialog.MessageDialogBuilder(this.getActivity())
                        .setTitle("定位权限")
                        .setMessage("打开定位权限？")
                        .setSkinManager(QMUISkinManager.defaultInstance(this.getActivity()))
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {

                                dialog.dismiss();
                                // Cancelling sets the count to 2, which the reject_count == 1
                                // check no longer matches, so this dialog will not show again.
                                SPStorageUtils.put(MainFragment.this.getActivity(), "storage_permission_location_reject_count", 2);
                            }
                        })
                        .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Confirming goes through the inherited confirmPermission; its
                                // outcome comes back through onRequestPermissionsResult.
                                confirmLocationPermission();
                            }
                        }).create(R.style.QMUI_Dialog).show();
            }
        }


    }

    /**
     * Shows only for a notification reject count of 1 or 2, and only while notifications are
     * disabled. Cancel re-reads the stored count and adds one, so from 2 it reaches 3 and the
     * dialog stops appearing.
     */
    private void showNotificationPermissionDialog() {

        notificationType = TYPE_NOTIFICATION;

        if (this.getActivity() != null) {
            int reject_count = (int) SPStorageUtils.get(this.getActivity(), "storage_permission_notification_reject_count", 0);

            if (reject_count == 1 || reject_count == 2) {
                if (!NotificationUtil.isNotifyEnabled(getActivity())) {
                    new QMUIDialog.MessageDialogBuilder(this.getActivity())
                            .setTitle("通知权限")
                            .setMessage("打开通知权限？")
                            .setSkinManager(QMUISkinManager.defaultInstance(this.getActivity()))
                            .addAction("取消", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {

                                    dialog.dismiss();
                                    int reject_count = (int) SPStorageUtils.get(MainFragment.this.getActivity(), "storage_permission_notification_reject_count", 0);
                                    SPStorageUtils.put(MainFragment.this.getActivity(), "storage_permission_notification_reject_count", reject_count + 1);

                                }
                            })
                            .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    go2NotificationSetting();
                                }
                            }).create(R.style.QMUI_Dialog).show();
                }
            }
        }
    }

    @Override
    public void go2NotificationSetting() {
        super.go2NotificationSetting();
    }

    public void confirmLocationPermission() {
        confirmPermission();
    }

    /**
     * A location grant clears its reject count and then moves on to the notification prompt.
     * Nothing happens for TYPE_NOTIFICATION.
     */
    @Override
    public void doAfterPermissionsGranted() {

        if (notificationType == TYPE_LOCATION) {

            SPStorageUtils.remove(this.getActivity(), "storage_permission_location_reject_count");
            showNotificationPermissionDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 10 (PERMISSIONS_REQUEST_CODE) is handled. The inherited allPermissionsGranted
        // decides between the grant and denial paths.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (allPermissionsGranted()) {

                doAfterPermissionsGranted();
            } else {
                // On a location denial the reject count goes up by one. A first denial turns 0
                // into 1, which arms the location dialog for the next resume. The notification
                // prompt follows either way.
                if (notificationType == TYPE_LOCATION) {

                    int reject_count = (int) SPStorageUtils.get(this.getActivity(), "storage_permission_location_reject_count", 0);

                    SPStorageUtils.put(MainFragment.this.getActivity(), "storage_permission_location_reject_count", reject_count + 1);

                    showNotificationPermissionDialog();
                }
            }
        }
    }

    private void initTabs() {
        // One builder is reused for all five tabs and keeps its settings between builds. So the
        // sign-count margin set for the fourth tab also applies to the fifth.
        QMUITabBuilder builder = mTabSegment.tabBuilder();
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD)
                .setColorAttr(R.attr.color_tabbar_normal, R.attr.color_tabbar_select);

        // Text is 14 sp when unselected and 16 sp when selected, converted to pixels for this
        // context.
        builder.setTextSize(QMUIDisplayHelper.sp2px(getContext(), 14), QMUIDisplayHelper.sp2px(getContext(), 16));

        QMUITab home = builder
                .setText(getString(R.string.title_home))
                .build(getContext());
        QMUITab square = builder
                .setText(getString(R.string.title_mall))
                .build(getContext());

        // The third tab has empty text. Publishing is reached through the tab_publish view and
        // go2Publish.
        QMUITab message = builder
                .setText("")
                .build(getContext());

        QMUITab notifications = builder
                .setSignCountMarginInfo(2, 0, 0)
                .setText(getString(R.string.title_notifications))
                .build(getContext());
        QMUITab me = builder
                .setText(getString(R.string.title_me))
                .build(getContext());

        // Selected at once: a tab still fading in while the tabs are rebuilt (a message count
        // shown or cleared) would fall back to the tab before it.
        mTabSegment.setSelectNoAnimation(true);
        mTabSegment.addTab(home)
                .addTab(square)
                .addTab(message)
                .addTab(notifications)
                .addTab(me);

        // Runs before the segment's own handling. Returning false at the end lets the normal tab
        // selection go on.
        mTabSegment.setOnTabClickListener(new QMUIBasicTabSegment.OnTabClickListener() {
            @Override
            public boolean onTabClick(com.qmuiteam.qmui.widget.tab.QMUITabView tabView, int index) {

                hideToTop();
                // Tabs 2 to 4 hide the logo and call the inherited checkPermission, whose result
                // is not used here. Tabs 0 and 1 show the logo.
                if(index>1)
                {
                    checkPermission(getContext());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_hide_11logo", null));

                }
                else
                {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_11logo", null));
                }

                if (index == 1) {

                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_set_topbar_background", ""));
                }

                if (index == 3) {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));

                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_clear_msg_unread_count", ""));
                }

                // The "storage_is_read_unread_msg" flag survives only while the messages tab
                // (index 3) is being clicked.
                if (index != 3) {
                    SPStorageUtils.remove(getContext(), "storage_is_read_unread_msg");

                }

                if(index==4)
                {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_info", ""));
                }

                // Every tab click also re-runs the red-packet check. Already-shown packets are
                // filtered out by their stored ids.
                getUserBrokenMoney();
                return false;
            }
        });
        mTabSegment.addOnTabSelectedListener(new QMUIBasicTabSegment.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {

            }

            @Override
            public void onTabUnselected(int index) {

            }

            @Override
            public void onTabReselected(int index) {

            }

            @Override
            public void onDoubleTap(int index) {

            }
        });
    }

    private void initPagers() {
        QMUIPagerAdapter adapter = new QMUIPagerAdapter() {
            // Child-fragment operations from populate and destroy are collected in
            // mCurrentTransaction and committed together in finishUpdate.
            private FragmentTransaction mCurrentTransaction;
            private Fragment mCurrentPrimaryItem = null;

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == ((Fragment) o).getView();
            }

            @Override
            protected Object hydrate(ViewGroup container, int position) {
                // Pages are never created here; the fixed instances from the fragments list are
                // handed back by position.
                return fragments.get(position);
            }

            @Override
            protected void populate(ViewGroup container, Object item, int position) {
                // The tag has the form "QDFitSystemWindowViewPagerFragment:<container
                // id>:<position>", so each position maps to one tag in the child manager.
                String name = makeFragmentName(container.getId(), position);

                if (mCurrentTransaction == null) {
                    mCurrentTransaction = getChildFragmentManager().beginTransaction();
                }

                Fragment fragment = getChildFragmentManager().findFragmentByTag(name);

                // A fragment found by tag is only re-attached while every listed child is still
                // added. Otherwise the list's instance is added under the tag.
                if (fragment != null && !isFragmentsDetachedOrDestroyed()) {
                    mCurrentTransaction.attach(fragment);
                } else {
                    fragment = (Fragment) item;
                    mCurrentTransaction.add(container.getId(), fragment, name);
                }
                // New pages start with their menu hidden until setPrimaryItem makes them the
                // current page.
                if (fragment != mCurrentPrimaryItem) {
                    fragment.setMenuVisibility(false);
                }
            }

            @Override
            protected void destroy(ViewGroup container, int position, Object object) {
                if (mCurrentTransaction == null) {
                    mCurrentTransaction = getChildFragmentManager().beginTransaction();
                }
                mCurrentTransaction.remove((Fragment) object);
            }

            @Override
            public void startUpdate(ViewGroup container) {
                // A container without a view id cannot be used, because the id is part of each
                // fragment tag and is the add target.
                if (container.getId() == View.NO_ID) {
                    throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
                }
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                if (mCurrentTransaction != null) {
                    // commitNowAllowingStateLoss applies the batch right away and does not fail
                    // after state has been saved. Clearing the field lets the next update begin a
                    // new transaction.
                    mCurrentTransaction.commitNowAllowingStateLoss();
                    mCurrentTransaction = null;
                }
            }

            @Override
            public int getCount() {
                // Fixed at five pages, the same count as fragments and the tabs.
                return 5;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                Fragment fragment = (Fragment) object;
                // Moves menu visibility and the user-visible hint from the old current page to the
                // new one. A repeat call for the same page changes nothing.
                if (fragment != mCurrentPrimaryItem) {
                    if (mCurrentPrimaryItem != null) {
                        mCurrentPrimaryItem.setMenuVisibility(false);
                        mCurrentPrimaryItem.setUserVisibleHint(false);
                    }
                    if (fragment != null) {
                        fragment.setMenuVisibility(true);
                        fragment.setUserVisibleHint(true);
                    }
                    mCurrentPrimaryItem = fragment;
                }
            }

            private String makeFragmentName(int viewId, long id) {
                return "QDFitSystemWindowViewPagerFragment:" + viewId + ":" + id;
            }
        };


        mViewPager.setAdapter(adapter);
        // Swiping is turned off, so the pages change only through tab selection.
        mViewPager.setSwipeable(false);

        mViewPager.setEnableLoop(false);
        //设置预加载页面数目
        mViewPager.setOffscreenPageLimit(4);
        // false keeps the titles built in initTabs instead of taking titles from the adapter.
        mTabSegment.setupWithViewPager(mViewPager, false);
    }

    @OnClick(R.id.tab_publish)
    public void go2Publish() {

        // The logo is hidden even when checkPermission returns false and the publish page is not
        // opened.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_hide_11logo", null));


        if (checkPermission(getContext())) {
            startFragment(new PublishFragment());
        }

    }

    public QMUITabSegment getTab() {
        return mTabSegment;
    }

    private FloatingView floatingView;
    private AlertDialog mDialog;
    /**
     * Icon size in dp; setPosition converts the width to pixels.
     */
    int topPicWidth = 34;
    int topPicHeight = 34;

    /**
     * Has an empty body, so the calls from onResume and onEvent do nothing.
     */
    private void showToTop() {
    }

    /**
     * Centers the floating view's X over the selected tab, with the screen split into five equal
     * tab slots. For example, with a width of 1080 px each slot is 216 px. If 34 dp is 102 px, tab
     * 2 gives (216 - 102) / 2 + 2 * 216 = 489.
     */
    private void setPosition() {
        if (floatingView != null) {
            floatingView.getFloatBallParams();


            int screenWidth = QMUIDisplayHelper.getScreenWidth(getContext());
            int splitWidth = screenWidth / 5;

            FloatingView.mFloatBallParamsX = (splitWidth - QMUIDisplayHelper.dpToPx(this.topPicWidth)) / 2 + getTab().getSelectedIndex() * splitWidth;
            FloatingView.mFloatBallParamsY = 0;

        }
    }


    /**
     * Has an empty body, so the calls from onPause and tab clicks do nothing.
     */
    public void hideToTop() {
    }
}
