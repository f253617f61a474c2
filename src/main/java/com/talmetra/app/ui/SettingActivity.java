/*
 * Settings screen offering password reset, image-cache clearing and logout, and showing the app
 * version and the current cache size. The cache size and version are read once in init. Clearing
 * runs through ClearCacheTask, so the disk work stays off the main thread while a loading dialog
 * is shown. Logout clears the session through ConfigManager, notifies subscribers, and returns to
 * MainActivity before closing this screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.widget.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {

    private ImageView vBack;
    private TextView vSize;
    private LinearLayout vResetPassword, vClearCache;
    private TextView vLogout;
    private TextView vVerInfo;

    public SettingActivity() {
        super(R.layout.activity_setting, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vClearCache = (LinearLayout) findView(R.id.cache_layout);
        vSize = (TextView) findView(R.id.size);

        vResetPassword = (LinearLayout) findView(R.id.pwd_layout);
        vLogout = (TextView) findView(R.id.logout);
        vVerInfo = (TextView) findView(R.id.verInfo);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vResetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(ResetPwdActivity.class);
            }
        });

        vClearCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cache clearing only starts after confirmation. The dialog closes as soon as the
                // task is started, not when the task finishes.
                final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this, "您确定要清除缓存?");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new ClearCacheTask().execute();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        vLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this,
                        "退出账号不会改变任何数据信息，下次登录你依然可以愉快的使用本账号，期待你的回归!", "退出账号");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Logout order: the session is cleared first, then an empty CityInfo is
                        // posted on the default EventBus, and only after that is MainActivity
                        // brought to the front and this screen finished.
                        ConfigManager.logout(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除MainActivity之上的activity并跳转到MainActivity
                        EventBus.getDefault().post(new CityInfo());
                        startActivity(intent);
                        dialog.dismiss();
                        SettingActivity.this.finish();
                    }

                });
                dialog.show();
            }
        });
    }

    @Override
    protected void init() {
        // Both values are read once when the screen is set up. The size shown only changes when
        // the cache task completes or the screen is built again.
        vSize.setText(ImageLoader.instance().getCacheSize(getApplicationContext()));
        VersionBaseInfo info = SystemUtil.getAppVerInfo(getApplicationContext());
        if (info != null) {
            // The version name is shown with a "v" prefix. If no version info is returned, the
            // text view keeps its layout value.
            vVerInfo.setText("v" + info.mVerName);
        }
    }

    /**
     * Runs clearDiskCache on a background thread. The loading dialog is created on the main thread
     * before the work starts and dismissed after it ends.
     */
    private class ClearCacheTask extends AsyncTask<String, Integer, String> {

        private Dialog vLoadingDialog = null;

        @Override
        protected void onPreExecute() {
            vLoadingDialog = DialogUtil.createLoadingDialog(SettingActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            ImageLoader.instance().clearDiskCache(
                    getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The label is set to zero rather than read again through getCacheSize.
            vSize.setText("0Byte");
            if (vLoadingDialog != null)
                vLoadingDialog.dismiss();
        }
    }
}
