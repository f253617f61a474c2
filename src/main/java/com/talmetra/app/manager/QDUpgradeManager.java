/*
 * Decides whether the app should prompt for an upgrade and hands the prompt to an UpgradeTipTask.
 * check takes the target version either from a fixed resource or from the server's newest and
 * minimum versions, then compares it with the installed version name. When the installed version
 * is older, it builds a task and runs it on the current Activity. One shared instance keeps the
 * download URL, tip text and upgrade type between calls.
 */
package com.talmetra.app.manager;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.manager.bean.AppVersion;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SystemUtil;
import com.talmetra.app.utils.uitools.ToastUtil;

import org.apache.commons.lang.StringUtils;

public class QDUpgradeManager {

    public static final String INVALIDATE_VERSION_CODE = "0";
    public static final int UPGRADE_TYPE_NORMAL = 1;
    //乐橙卡会
    public static final int UPGRADE_TYPE_LCKH = 2;

    // 普通升级时分类 最新版本
    public static final int UPGRADE_TYPE_NORMAL_LOWESET = 11;
    // 普通升级时分类 次新版本
    public static final int UPGRADE_TYPE_NORMAL_MIDDLE = 12;

    private Context mContext;
    private Activity mActivity;

    private static QDUpgradeManager sQDUpgradeManager;
    private String dowanloadUrl;
    private String dowanloadTip;
    private String newVersion;
    private int upgradeType = UPGRADE_TYPE_NORMAL;

    private UpgradeTipTask mUpgradeTipTask;

    //不是最新版本的普通升级
    private static int upgradeNormalType = UPGRADE_TYPE_NORMAL_MIDDLE;

    private QDUpgradeManager(Context context) {
        mContext = context.getApplicationContext();
        // The context is cast to Activity here, so the first getInstance call must pass an
        // Activity. The application context is kept separately for resource and version lookups.
        mActivity = (Activity) context;
    }

    /**
     * Later calls return the same instance and, when given an Activity, tie it to that Activity.
     */
    public static final QDUpgradeManager getInstance(Context context) {
        if (sQDUpgradeManager == null) {
            sQDUpgradeManager = new QDUpgradeManager(context);
        } else if (context instanceof Activity) {
            sQDUpgradeManager.mActivity = (Activity) context;
        }

        return sQDUpgradeManager;
    }

    /**
     * 判断升级状态
     */
    public static boolean checkUpgradeVersion(String oldVersion, String newVersion, String minVersion) {

        //如已经是强制升级版本
        if (StringUtils.isNotEmpty(minVersion) && compareVersion(oldVersion, minVersion) < 0) {

            upgradeNormalType = UPGRADE_TYPE_NORMAL_LOWESET;
            return true;
        } else if (compareVersion(oldVersion, newVersion) < 0) {

            upgradeNormalType = UPGRADE_TYPE_NORMAL_MIDDLE;
            return true;
        } else {

            return false;
        }
    }

    public void check(final int upgradeType) {

        this.upgradeType = upgradeType;

        //如果是乐橙卡会升级，从写死的路径下载
        if (upgradeType == UPGRADE_TYPE_LCKH) {

            // In this branch the target version comes from a string resource and no server call is
            // made. The empty minimum skips the forced-upgrade check.
            dowanloadUrl = mContext.getString(R.string.app_download_url);
            dowanloadTip = mActivity.getResources().getString(R.string.upgrade_des_lckh);

            final String versionName = SystemUtil.getVersionName(mContext);

            String appVersion = mActivity.getResources().getString(R.string.upgrade_version_lckh);

            if (checkUpgradeVersion(versionName, appVersion, "")) {
                onUpgrade(versionName, appVersion);
            }
        } else {

            HttpService.commonService.androidversion(new JSONObject(), new DataServiceHandle() {

                @Override
                public void Success(JSONObject result, String message) {

                    // The reply is mapped onto AppVersion. new_version is the newest version,
                    // version is the minimum, and des is the tip text.
                    AppVersion appVersion = JSONObject.parseObject(result.toJSONString(), AppVersion.class);
                    String appVersionStr = appVersion.getNew_version();

                    // 应该跟版本是同一格式
                    if (StringUtils.isNotEmpty(appVersionStr)) {

                        final String versionName = SystemUtil.getVersionName(mContext);
                        if (checkUpgradeVersion(versionName, appVersionStr, appVersion.getVersion())) {

                            dowanloadUrl = mContext.getString(R.string.app_download_url);
                            dowanloadTip = appVersion.getDes();

                            onUpgrade(versionName, appVersionStr);
                        }
                    }
                }

                @Override
                public void Error(JSONObject error) {

                    // On a server error only a toast showing the "message" field appears, and no
                    // task is created.
                    ToastUtil.showWithLooper(mContext, error.getString("message"));
                }
            });
        }
    }

    private void onUpgrade(String oldVersion, String appVersion) {

        boolean showDialogNoticeBar;

        // The notice bar is shown only for upgrade types other than UPGRADE_TYPE_LCKH.
        showDialogNoticeBar = upgradeType == UPGRADE_TYPE_LCKH ? false : true;

        mUpgradeTipTask = new UpgradeTipTask(oldVersion, appVersion, dowanloadUrl, dowanloadTip, showDialogNoticeBar, upgradeNormalType);
        // The task runs immediately on the stored Activity and also stays in mUpgradeTipTask, so
        // runUpgradeTipTaskIfExist can run it again later.
        mUpgradeTipTask.upgrade(mActivity);
    }

    private void onNewInstall(String newVersion) {

        boolean showDialogNoticeBar;

        showDialogNoticeBar = upgradeType == UPGRADE_TYPE_LCKH ? false : true;

        // Builds the task with "0" as the old version but does not run it. It waits in
        // mUpgradeTipTask until runUpgradeTipTaskIfExist is called.
        mUpgradeTipTask = new UpgradeTipTask(INVALIDATE_VERSION_CODE, newVersion, dowanloadUrl, dowanloadTip, showDialogNoticeBar, upgradeNormalType);
    }

    public void runUpgradeTipTaskIfExist(Activity activity) {

        // Runs the pending task at most once, then clears it so a second call does nothing.
        if (mUpgradeTipTask != null) {
            mUpgradeTipTask.upgrade(activity);
            mUpgradeTipTask = null;
        }
    }

    /**
     * 比较版本号的大小,前缀一样
     *
     * @param version1
     * @param version2
     * @return 如果 version1 > version2 返回 1, 如果 equal = 0,如果 version1 < version2 返回 -1。
     */
    public static int compareVersion(String version1, String version2) {

        // Parts are compared as integers from left to right, and a missing part counts as 0. For
        // example, 1.10 against 1.9 gives 1 because 10 > 9, and 1.0 against 1 gives 0. A null
        // argument throws here, before the try block.
        String[] versionArray1 = version1.split("\\.");//注意此处为正则匹配，不能用"."；
        String[] versionArray2 = version2.split("\\.");
        int idx = 0;

        // A parse failure ends the whole comparison. Any earlier parts were equal, since a
        // difference would already have returned, so 1.2 against 1.2.x yields 0.
        try {
            while (idx < versionArray1.length || idx < versionArray2.length) {

                int value1 = 0;
                int value2 = 0;

                if (idx < versionArray1.length) {

                    value1 = Integer.parseInt(versionArray1[idx]);
                }
                if (idx < versionArray2.length) {

                    value2 = Integer.parseInt(versionArray2[idx]);
                }
                if (value1 > value2) {
                    return 1;
                } else if (value1 != value2) {
                    return -1;
                }

                ++idx;

            }

        } catch (Exception e) {
            // 无法解析的版本号视为相等
        }

        return 0;
    }
}
