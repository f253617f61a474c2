/*
 * Shows the account settings screen as one grouped list with three rows: reset password, clear
 * cache and the app version. A single click listener picks the action by comparing the tapped
 * row's title text with string resources. Clearing the cache and logging out each go through a
 * bottom sheet that must be confirmed. The clear-cache row is kept in a field, so setCacheSize can
 * rewrite its detail text after a clear. The logout button is wired through ButterKnife's
 * @OnClick, and the binding class calls logout().
 */
package com.talmetra.app.ui.me;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.login.LoginFragment;
import com.talmetra.app.ui.login.LoginResetPasswordFragment;
import com.talmetra.app.utils.CleanDataUtils;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.SystemUtil;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

public class MeAccountFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    public static final int TYPE_MSG = 2;
    /**
     * Kept as a field, not a local, because the clear-cache sheet's callback updates this row's
     * size text after clearing.
     */
    QMUICommonListItemView itemClearCache;
    public static String TAG = "MeAccountFragment";

    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_account, null);
        // Binding must happen before initTopbar and initGroupListView, which dereference mTopBar
        // and mGroupListView.
        ButterKnife.bind(this,rootView);

        initTopbar();
        initGroupListView();
        return rootView;
    }


    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_account);
        mTopBar.addLeftBackImageButton().setOnClickListener(view -> {
            popBackStack();
        });
    }

    private void initGroupListView() {
        // Despite the variable name, this row opens the reset-password screen; the shared listener
        // recognises it by this exact title string.
        QMUICommonListItemView itemWithRedPoint = mGroupListView.createItemView(getResources().getString(R.string.me_setting_reset_password));
        itemWithRedPoint.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        itemClearCache = mGroupListView.createItemView(getResources().getString(R.string.me_setting_clear_cache));
        itemClearCache.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        // Runs after itemClearCache is assigned, since setCacheSize writes into that field.
        setCacheSize();
        itemClearCache.setTipPosition(QMUICommonListItemView.TIP_POSITION_LEFT);

        QMUICommonListItemView itemWithMsg = mGroupListView.createItemView(getResources().getString(R.string.me_setting_version));
        itemWithMsg.setDetailText(SystemUtil.getVersionName(getContext()));


        // Dispatch is by visible title text, so the three titles must stay distinct; a row whose
        // title matches none of the branches does nothing when tapped.
        View.OnClickListener listener = view -> {
                String title = ((QMUICommonListItemView) view).getText().toString();
                if (title.equals(getResources().getString(R.string.me_setting_reset_password))) {
                    startFragment(new LoginResetPasswordFragment());
                } else if (title.equals(getResources().getString(R.string.me_setting_clear_cache))) {
                    // The temp and addGrid arguments are passed along but the sheet builder never
                    // reads them.
                    showSimpleBottomSheetList(true,true,false, getResources().getString(R.string.me_setting_clear_cache_tip), 3, false, false);
                } else if (title.equals("友盟Token")) {
                    // Reads the stored device token, defaulting to an empty string, so an empty
                    // value is copied when none was saved.
                    String deviceToken = (String) SPStorageUtils.get(getContext(), "storage_umen_device_token", "");
                    CommonUIutils.copyToClipboard(getContext(),deviceToken);
                    ToastUtil.show(getContext(),"复制成功！");
                }

        };
        // Converts 20dp to pixels for the section's left icon width; icon height wraps content.
        int size = QMUIDisplayHelper.dp2px(getContext(), 20);
        QMUIGroupListView.newSection(getContext())
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(itemWithRedPoint, listener)
                .addItemView(itemClearCache, listener)
                .addItemView(itemWithMsg, listener)
                .setMiddleSeparatorInset(QMUIDisplayHelper.dp2px(getContext(), 16), 0)
                .addTo(mGroupListView);

    }

    /**
     * Shows whatever CleanDataUtils returns, concatenated into a string; if sizing throws, the
     * message is logged and the row keeps its previous detail text.
     */
    private void setCacheSize(){
        try {
            itemClearCache.setDetailText(""+CleanDataUtils.getTotalCacheSize(getContext()));
        } catch (Exception e) {
            LogUtil.e(e.getMessage(),MeAccountFragment.class,61);
        }
    }

    /**
     * Builds a vertically laid out row with an icon drawable, a title resource, no detail text and
     * a chevron, passing type through as the row's custom type.
     */
    private QMUICommonListItemView getItemView(int res, int drawable, int type) {
        QMUICommonListItemView item = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), drawable),
                getResources().getString(res), null,
                QMUICommonListItemView.VERTICAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON, type);
        return item;
    }


    /**
     * Builds a centered yes/no sheet in which position 0 is the first item, "是", so only that
     * choice clears the cache.
     */
    private void showSimpleBottomSheetList(boolean sign, boolean addCancel, boolean addGrid, CharSequence title,
                                           int temp, boolean allowDrag,
                                           boolean addMark) {
        final String[] items = new String[]{"是", "否"};

        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(sign)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title).setAddCancelBtn(addCancel).setAllowDrag(allowDrag)
                .setNeedRightMark(addMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        // The sheet is dismissed on every tap, so picking "否" simply closes it.
                        dialog.dismiss();
                        if (position == 0) {
                            CleanDataUtils.clearAllCache(getContext());
                            // Recomputing right after clearing makes the row show the new, usually
                            // smaller, size without reopening the screen.
                            setCacheSize();
                        }
                    }
                });

        if (addMark) {
            // The checked index is set only when addMark is true, and every caller in this class
            // passes false.
            builder.setCheckedIndex(2 * 20);
        }
        for (String item : items) {
            builder.addItem(item);
        }
        builder.build().show();
    }

    @OnClick(R.id.btn_logout)
    public void logout() {
        // Opens a one-item confirmation sheet; logging out happens only if that item is tapped.
        showLogoutBottomSheetList(true,true,false, getResources().getString(R.string.me_setting_logout_tip), 3, false, false);
    }

    private void showLogoutBottomSheetList(boolean sign, boolean addCancel, boolean addGrid, CharSequence title,
                                           int temp, boolean allowDrag,
                                           boolean addMark) {
        final String[] items = new String[]{"退出账号"};

        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(sign)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title).setAddCancelBtn(addCancel).setAllowDrag(allowDrag)
                .setNeedRightMark(addMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        if (position == 0) {
                            // The saved user is removed before the IM logout starts. TUIKit.logout
                            // is asynchronous and its result is only logged, so the login screen
                            // below opens whether the IM logout succeeds or fails.
                            SPStorageUtils.remove(getContext(), "storage_cur_user");
                            TUIKit.logout(new IUIKitCallBack() {
                                @Override
                                public void onSuccess(Object data) {
                                    Log.i(TAG, "onSuccess: 腾讯IM退出成功");
                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {
                                    Log.i(TAG, "onSuccess: 腾讯IM退出失败" + errCode + errMsg);
                                }
                            });
                            startFragment(new LoginFragment());
                        }
                    }
                });

        if (addMark){
            builder.setCheckedIndex(2 * 20);
        }
        for (String item : items) {
            builder.addItem(item);
        }
        builder.build().show();
    }




}
