/*
 * Builds and shows the upgrade dialog for one version-check result, held in immutable fields set
 * by the constructor. upgrade is the entry point: it posts showDialog to the UI thread, and
 * showDialog derives the message text, the cancel behaviour and the buttons from the forced flag.
 * A forced upgrade sets the shared AppApplication.forceUpdate flag before the dialog appears, and
 * nothing here resets it.
 */
package com.talmetra.app.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.talmetra.app.AppApplication;

import org.apache.commons.lang.StringUtils;

/**
 * 升级提示：弹出 "发现新版本" 对话框，"立即更新" 用浏览器打开下载地址。
 * upgradeNormalType 为 QDUpgradeManager.UPGRADE_TYPE_NORMAL_LOWESET（低于最低可用版本）时是强制升级：
 * 对话框不能关闭，并置 AppApplication.forceUpdate（MainActivity 按返回键时退出应用）。
 */
public class UpgradeTipTask {

    private final String mOldVersion;
    private final String mNewVersion;
    private final String mDownloadUrl;
    private final String mDownloadTip;
    private final boolean mShowDialogNoticeBar;
    private final int mUpgradeNormalType;

    public UpgradeTipTask(String oldVersion, String newVersion, String downloadUrl, String downloadTip,
                          boolean showDialogNoticeBar, int upgradeNormalType) {
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
        mDownloadUrl = downloadUrl;
        mDownloadTip = downloadTip;
        mShowDialogNoticeBar = showDialogNoticeBar;
        mUpgradeNormalType = upgradeNormalType;
    }

    /**
     * Shows the dialog on the activity's UI thread (the version check answers on a worker thread).
     */
    public void upgrade(final Activity activity) {
        // A null or finishing activity gets no dialog at all, because a dialog cannot be attached
        // to a window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // runOnUiThread runs the Runnable at once when the caller is already on the UI thread, and
        // otherwise posts it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity);
            }
        });
    }

    private void showDialog(final Activity activity) {
        final boolean force = mUpgradeNormalType == QDUpgradeManager.UPGRADE_TYPE_NORMAL_LOWESET;
        if (force) {
            AppApplication.forceUpdate = true;
        }

        // The message is assembled in three steps: the tip or a default text, then the
        // current-version line put in front, then the forced-upgrade notice appended. For example,
        // old version "1.2", tip "X" and forced give "当前版本：1.2", "X" and the stop notice on three
        // lines. The version line is left out when mOldVersion equals the invalid-version marker.
        String message = StringUtils.isNotEmpty(mDownloadTip) ? mDownloadTip : "新版本已发布，请更新后使用。";
        if (!QDUpgradeManager.INVALIDATE_VERSION_CODE.equals(mOldVersion)) {
            message = "当前版本：" + mOldVersion + "\n" + message;
        }
        if (force) {
            message = message + "\n当前版本已停止使用，请更新到最新版本。";
        }

        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        // The notice bar is the dialog's title line naming the new version.
        if (mShowDialogNoticeBar) {
            builder.setTitle("发现新版本 " + mNewVersion);
        }
        // With force set, neither the back key nor a touch outside closes the dialog, and the
        // "later" button below is not added.
        builder.setMessage(message)
                .setSkinManager(QMUISkinManager.defaultInstance(activity))
                .setCancelable(!force)
                .setCanceledOnTouchOutside(!force);
        if (!force) {
            builder.addAction("以后再说", new QMUIDialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();
                }
            });
        }
        builder.addAction(0, "立即更新", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
            @Override
            public void onClick(QMUIDialog dialog, int index) {
                // A forced upgrade keeps the dialog up, so the old version stays unusable.
                if (!force) {
                    dialog.dismiss();
                }
                // An empty download URL makes the button do nothing beyond dismissing a non-forced
                // dialog.
                if (StringUtils.isNotEmpty(mDownloadUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadUrl));
                    // NEW_TASK lets the browser open in its own task instead of on top of this
                    // activity's.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        });
        builder.show();
    }
}
