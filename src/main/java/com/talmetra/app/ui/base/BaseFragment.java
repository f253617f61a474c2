/*
 * Common base of the QMUI screens, gathering helpers that subclasses call from list screens and
 * network callbacks. Every helper that touches the UI (loading dialog, refresh finishing, web and
 * login navigation) posts to a Handler on the main looper, so it may be called from any thread and
 * runs in call order after the current main-thread task. Paging keeps page and totalPage in step
 * through setPage and resetPageOrLoadAll. A QMUIPullLayout action must be recorded with
 * setPullAction before finishPullAction(QMUIPullLayout) can end it.
 */
package com.talmetra.app.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.talmetra.app.activity.BaseActivity;
import com.talmetra.app.constant.Code;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.ui.home.lccard.LCCardMainFragment;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.mall.MallProductDetailFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.SPStorageUtils;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 新版所有页面（QMUIFragment）的基类：加载框、下拉刷新 / 加载更多的收尾与分页计数、登录检查、
 * 打开内置浏览器、banner / 菜单跳转、状态栏颜色、运行时权限。
 * 网络回调在子线程里调用的方法（加载框、刷新收尾、页面跳转）都转到主线程执行。
 */
public abstract class BaseFragment extends QMUIFragment {

    /** 上级页面（由创建它的页面设置）。 */
    public BaseFragment pfragment;
    /** 页面标题（首页各 tab 用它区分类型）。 */
    public String title;
    public String name;
    public String pic;
    /** 在首页 tab 中的下标。 */
    public int homeTabIndex;

    /** 当前请求的页码，从 1 开始。 */
    protected int page = 1;
    /** 服务端返回的总页数（setPage）；没有设置过的页面（服务端不给总页数）一直加载到返回空页为止。 */
    private int totalPage = Integer.MAX_VALUE;

    /** 所在的 Activity（onAttach 时记下）。 */
    protected Activity mMainActivity;

    /** confirmPermission / allPermissionsGranted 针对的权限，子类可以换成别的。默认定位。 */
    protected String[] PERMISSIONS_REQUIRED = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Subclasses that override onRequestPermissionsResult match on this code to tell this request
     * apart from others.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 10;

    /** 服务端"请先登录"类错误信息里都有这个词。 */
    private static final String LOGIN_HINT_WORD = "登录";

    /**
     * Bound to the main looper when the fragment object is created, so posts from any thread run
     * on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one loading dialog is tracked; showLoading leaves a showing one in place and
     * hideLoading clears the reference.
     */
    private QMUITipDialog mLoadingDialog;
    /**
     * Set by setPullAction and cleared once it is finished, so each recorded action is ended once.
     */
    private QMUIPullLayout.PullAction mPullAction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity host is kept; for any other context mMainActivity keeps its previous
        // value.
        if (context instanceof Activity) {
            mMainActivity = (Activity) context;
        }
    }

    /** 放到主线程的消息队列里执行（从任何线程调用都按调用顺序执行）。 */
    private void postToMain(Runnable runnable) {
        // Runnables run later even when the caller is already on the main thread, so the fields
        // they read are read at run time.
        mMainHandler.post(runnable);
    }

    // ---------------------------------------------------------------- 加载框

    public void showLoading(final Context context) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // A null context or an already showing dialog makes the call a no-op; for example,
                // show, show, hide shows one dialog and then dismisses it.
                if (context == null || (mLoadingDialog != null && mLoadingDialog.isShowing())) {
                    return;
                }
                mLoadingDialog = new QMUITipDialog.Builder(context)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("加载中")
                        .create();
                mLoadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // The field is cleared even when the dialog was already dismissed, so the next
                    // showLoading builds a fresh dialog on its own context.
                    mLoadingDialog = null;
                }
            }
        });
    }

    // ---------------------------------------------------------------- 下拉刷新 / 加载更多

    /** 结束 SmartRefreshLayout 的下拉刷新。 */
    public void finishPullAction(RefreshLayout refreshLayout) {
        finishPullAction(refreshLayout, true);
    }

    public void finishPullAction(final RefreshLayout refreshLayout, final boolean success) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // refreshLayout must be non-null; it is only used inside the posted task, so a
                // null one fails on the main thread, not at the call site.
                refreshLayout.finishRefresh(success);
            }
        });
    }

    /** 结束 SmartRefreshLayout 的上拉加载。 */
    public void finishLoadMore(RefreshLayout refreshLayout) {
        finishLoadMore(refreshLayout, true);
    }

    public void finishLoadMore(final RefreshLayout refreshLayout, final boolean success) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishLoadMore(success);
            }
        });
    }

    /** refresh 为 true 结束下拉刷新，否则结束上拉加载。 */
    public void finishRefreshLaout(RefreshLayout refreshLayout, boolean refresh) {
        finishRefreshLaout(refreshLayout, refresh, true);
    }

    public void finishRefreshLaout(RefreshLayout refreshLayout, boolean refresh, boolean success) {
        // Example: finishRefreshLaout(layout, false) ends the load-more footer with success true,
        // so a list screen can pass its own refresh flag straight through.
        if (refresh) {
            finishPullAction(refreshLayout, success);
        } else {
            finishLoadMore(refreshLayout, success);
        }
    }

    /** 记下 QMUIPullLayout 正在进行的拉动动作，finishPullAction(QMUIPullLayout) 时结束它。 */
    public void setPullAction(QMUIPullLayout.PullAction pullAction) {
        // Only one action is kept; a second call before finishing replaces the first.
        mPullAction = pullAction;
    }

    /**
     * 结束 setPullAction 记下的拉动动作。在主线程队列里执行，所以在同一轮里先调用本方法、
     * 后调用 setPullAction 时结束的也是刚记下的动作。
     */
    public void finishPullAction(final QMUIPullLayout pullLayout) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // mPullAction is read at run time, and if nothing is recorded nothing happens;
                // clearing it stops a second call from ending the same action again.
                if (mPullAction != null) {
                    pullLayout.finishActionRun(mPullAction);
                    mPullAction = null;
                }
            }
        });
    }

    // ---------------------------------------------------------------- 分页

    /** 记下服务端返回的总页数。 */
    public void setPage(int totalPage) {
        // Until this is called totalPage stays Integer.MAX_VALUE, so load more never reports that
        // everything is loaded.
        this.totalPage = totalPage;
    }

    /**
     * 刷新：page 回到 1，返回 false（去请求）。加载更多：page 加 1，超过总页数时返回 true
     * （已全部加载，不用再请求）。
     */
    public boolean resetPageOrLoadAll(boolean refresh) {
        if (refresh) {
            page = 1;
            return false;
        }
        // Worked example: after setPage(3) with page at 3, load more makes page 4 and returns
        // true; page stays 4 until a refresh resets it to 1. After setPage(0) every load more
        // returns true.
        page++;
        return page > totalPage;
    }

    // ---------------------------------------------------------------- 登录检查

    /** 已登录返回 true；未登录时打开登录页并返回 false。 */
    public boolean checkPermission(Context context) {
        // Login state comes from AuthService.hasLogin; a logged-in user gets true with no side
        // effects.
        if (AuthService.hasLogin(context)) {
            return true;
        }
        // Opening the login screen is posted, so false is returned before that screen appears and
        // the caller should simply stop its action.
        postToMain(new Runnable() {
            @Override
            public void run() {
                startFragment(new LoginFragment());
            }
        });
        return false;
    }

    /**
     * 请求出错时调用：服务端说要登录（登录态失效）时清掉本地保存的用户，然后同 checkPermission(Context)。
     */
    public boolean checkPermission(Context context, String message) {
        // Only a non-empty message that contains the login word clears the stored user; a message
        // without it leaves the user in place, and the plain check runs in both cases.
        if (StringUtils.isNotEmpty(message) && message.contains(LOGIN_HINT_WORD)) {
            SPStorageUtils.remove(context, SPStorageUtils.STORAGE_KEY_CUR_USER);
        }
        return checkPermission(context);
    }

    // ---------------------------------------------------------------- 内置浏览器

    public void go2Webview(String url) {
        // A missing title and tag go into the bundle as empty strings, not null.
        go2Webview(url, "");
    }

    public void go2Webview(String url, String title) {
        go2Webview(url, title, "");
    }

    /** tag 标记页面用途（如 "order_pay"：支付页，离开时通知订单页刷新状态）。 */
    public void go2Webview(String url, String title, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString(BaseActivity.EXTRA_URL, url);
        bundle.putString(BaseActivity.EXTRA_TITLE, title);
        bundle.putString(QDWebExplorerFragment.EXTRA_TAG, tag);
        openWebExplorer(bundle);
    }

    /** 用内置浏览器显示一段 HTML。 */
    public void go2WebviewContent(String content, String title) {
        Bundle bundle = new Bundle();
        bundle.putString(QDWebExplorerFragment.EXTRA_CONTENT, content);
        bundle.putString(BaseActivity.EXTRA_TITLE, title);
        openWebExplorer(bundle);
    }

    private void openWebExplorer(final Bundle bundle) {
        // Creating and starting the web fragment is posted, which is what lets the go2Webview
        // methods be called from network callbacks.
        postToMain(new Runnable() {
            @Override
            public void run() {
                QDWebExplorerFragment fragment = new QDWebExplorerFragment();
                fragment.setArguments(bundle);
                startFragment(fragment);
            }
        });
    }

    // ---------------------------------------------------------------- banner / 菜单跳转

    /**
     * 按 banner / 菜单的类型跳转，val 是目标（商品 id、店铺 id、动态 id、网址）。
     * 与推送（MainActivity.getNotify）的类型一致；未知类型有 url 时打开网页。
     */
    public void goBannerOrMenu(BannerDto banner) {
        // defaultString turns a null type into an empty string, because switching on a null String
        // throws; an empty type ends in the default branch.
        String type = StringUtils.defaultString(banner.getType());
        String val = banner.getVal();
        // The web branches post their work, but the startFragment branches run directly, so this
        // method must be called on the main thread.
        switch (type) {
            case Code.MENU_TYPE_MALL_INDEX:
                // Sticky posts stay in EventBus until replaced, so a subscriber that registers
                // later still gets them; all events share EventBusMsg, so this replaces any
                // earlier sticky message.
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_mall", ""));
                break;
            case Code.MENU_TYPE_MALL_PRODUCT:
                startFragment(new MallProductDetailFragment());
                // The id reaches the product page through a sticky event and not through
                // arguments, so it is still delivered if the page subscribes after this post.
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_product_id", val));
                break;
            case Code.MENU_TYPE_MALL_STORE:
                // MainFragment 切到商城 tab 再打开这个店铺
                EventBus.getDefault().post(new EventBusMsg("ebus_jump_mall_store", StringUtils.defaultString(val)));
                break;
            case Code.MENU_TYPE_FEED:
                // Feed detail gets its id through arguments, with a fixed title.
                Bundle bundle = new Bundle();
                bundle.putString("title", "全部");
                bundle.putString("id", val);
                BaseFragment feedDetail = new FeedDetailFragment();
                feedDetail.setArguments(bundle);
                startFragment(feedDetail);
                break;
            case Code.NOTIFICATION_TYPE_MESSAGE_LIST:
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_jump_msg", ""));
                break;
            case Code.MENU_TYPE_LCCARD:
                startFragment(new LCCardMainFragment());
                break;
            case Code.MENU_TYPE_W:
            case Code.MENU_TYPE_GENERIC:
                // A non-empty val wins; for example, an empty val opens the banner url, and if
                // both are empty an empty URL is passed.
                go2Webview(StringUtils.isNotEmpty(val) ? val : banner.getUrl());
                break;
            default:
                // An unknown or empty type without a url does nothing.
                if (StringUtils.isNotEmpty(banner.getUrl())) {
                    go2Webview(banner.getUrl());
                }
                break;
        }
    }

    // ---------------------------------------------------------------- 列表回到顶部（由列表页覆盖）

    public void go2Top() {
    }

    /**
     * go2Top and checkIsTop are empty defaults, so callers can invoke them on any screen and only
     * list screens that override them react.
     */
    public void checkIsTop() {
    }

    // ---------------------------------------------------------------- 状态栏

    /** 默认状态栏：白底深色图标。 */
    public void setStatusBarColor(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
    }

    /** 状态栏底色；浅色底用深色图标，深色底用白色图标。 */
    public void setStatusBarColor(Activity activity, int color) {
        // A null activity, for example before attach, makes this a no-op.
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(color);
        // Light mode means dark icons; CommonUtil.isLightColor decides which side the colour falls
        // on, so icons stay readable on the chosen background.
        if (CommonUtil.isLightColor(color)) {
            QMUIStatusBarHelper.setStatusBarLightMode(activity);
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        }
    }

    /** 透明状态栏（内容顶到状态栏下面），白色图标。 */
    public void setStatusBarTransparent(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Dark mode is always used here, so the icons are white whatever lies behind the
        // transparent bar.
        QMUIStatusBarHelper.setStatusBarDarkMode(activity);
    }

    // ---------------------------------------------------------------- 运行时权限

    /** PERMISSIONS_REQUIRED 是否都已授予。 */
    public boolean allPermissionsGranted() {
        for (String permission : PERMISSIONS_REQUIRED) {
            // getContext() is only non-null while attached, so call this between attach and
            // detach; the first missing permission ends the loop with false.
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 申请 PERMISSIONS_REQUIRED，结果回到 onRequestPermissionsResult（请求码 10）。 */
    public void confirmPermission() {
        // Requesting through the fragment, not the activity, keeps the result callback on this
        // fragment.
        requestPermissions(PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE);
    }

    /** 权限都授予之后要做的事，由子类覆盖。 */
    public void doAfterPermissionsGranted() {
    }

    /** 打开系统里本应用的通知设置。 */
    public void go2NotificationSetting() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // Android 8.0 (API 26) added a per-app notification settings screen; older versions fall
        // back to the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Uses the fragment's startActivity, so the fragment must be attached when this runs.
        startActivity(intent);
    }
}
