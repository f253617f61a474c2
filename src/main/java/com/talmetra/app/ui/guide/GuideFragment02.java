/*
 * Shows the notification step of the guide. Cancel goes to the main screen and stores a
 * notification reject count of 1. Confirm opens notification settings through the base class and
 * counts the visit in goinCount. When the fragment resumes after such a visit, it goes to the main
 * screen, storing the reject count if notifications are still off and removing it if they are on.
 */
package com.talmetra.app.ui.guide;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.utils.NotificationUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.arch.QMUILatestVisit;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class GuideFragment02 extends BaseFragment {

    @BindView(R.id.guide_bg)
    ImageView guideBg;
    @BindView(R.id.guide_btn_cancel)
    QMUIRoundButton guideBtnCancel;
    @BindView(R.id.guide_btn_confirm)
    QMUIRoundButton guideBtnConfirm;
    QMUIViewPager mViewPager;
    public GuideFragment02() {
    }

    public GuideFragment02(QMUIViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_guide_02, null);
        ButterKnife.bind(this, root);
        initData();
        return root;
    }

    private void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the page first shows, while goinCount is still 0, so this check
        // keeps the fragment from leaving before settings were opened.
        if(goinCount>0){
            go2Main();
            if(!NotificationUtil.isNotifyEnabled(getContext())) SPStorageUtils.put(getContext(), "storage_permission_notification_reject_count", 1);
            else SPStorageUtils.remove(getContext(), "storage_permission_notification_reject_count");
        }
    }

    private void go2Main() {
        // Reopens the last visited screen from QMUILatestVisit, or MainActivity when none was
        // recorded, and marks the guide as seen.
        Intent intent = QMUILatestVisit.intentOfLatestVisit(getActivity());
        if (intent == null) {
            intent = new Intent(getContext(), MainActivity.class);
        }
        startActivity(intent);
        SPStorageUtils.put(getContext(), "storage_cur_first", "1");

    }

    @OnClick(R.id.guide_btn_cancel)
    public void cancel() {
        go2Main();
        SPStorageUtils.put(getContext(), "storage_permission_notification_reject_count", 1);

    }

    @OnClick(R.id.guide_btn_confirm)
    public void confirm() {
        go2NotificationSetting();
    }

    private int goinCount = 0;
    @Override
    public void go2NotificationSetting() {
        super.go2NotificationSetting();
        // The counter rises after the settings screen is started, so the next onResume is the
        // return from settings.
        goinCount++;
    }
}
