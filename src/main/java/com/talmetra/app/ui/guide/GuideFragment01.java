/*
 * Shows the location-permission step of the guide. Cancel goes to the main screen and stores a
 * location reject count of 1. Confirm calls confirmPermission. For results with request code 0x0a,
 * the fragment goes to the main screen either way and stores the reject count only when
 * allPermissionsGranted reports false. Leaving always writes "storage_cur_first" as "1" and
 * finishes the hosting activity.
 */
package com.talmetra.app.ui.guide;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.arch.QMUILatestVisit;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class GuideFragment01 extends BaseFragment {
    @BindView(R.id.guide_bg)
    ImageView guideBg;
    @BindView(R.id.guide_btn_cancel)
    QMUIRoundButton guideBtnCancel;
    @BindView(R.id.guide_btn_confirm)
    QMUIRoundButton guideBtnConfirm;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_guide_01, null);
        ButterKnife.bind(this, root);
        setStatusBarColor(getActivity());
        initData();
        return root;
    }

    private void initData() {

    }

    @OnClick(R.id.guide_btn_cancel)
    public void cancel() {
        go2Main();
        SPStorageUtils.put(getContext(), "storage_permission_location_reject_count", 1);
    }

    @OnClick(R.id.guide_btn_confirm)
    public void confirm() {
        confirmPermission();
    }

    private void go2Main() {
        // Reopens the last visited screen recorded by QMUILatestVisit, and falls back to
        // MainActivity when none was recorded.
        Intent intent = QMUILatestVisit.intentOfLatestVisit(getActivity());
        if (intent == null) {
            intent = new Intent(getContext(), MainActivity.class);
        }
        startActivity(intent);
        SPStorageUtils.put(getContext(), "storage_cur_first", "1");
        Log.e("tttt", "是否开启: "+(String) SPStorageUtils.get(getContext(), "storage_cur_first", ""));
        // Finishing the hosting activity takes the guide off the back stack, so Back from the next
        // screen does not return here.
        getActivity().finish();

    }

    // 权限相关
    private static final int PERMISSIONS_REQUEST_CODE = 0x0a;
    private static final String[] PERMISSIONS_REQUIRED = {android.Manifest.permission.ACCESS_FINE_LOCATION};
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with any other request code are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (allPermissionsGranted()) {
                    go2Main();
                } else {
                    go2Main();
                    // Both outcomes leave the guide; a denial differs only by the reject count it
                    // stores.
                    SPStorageUtils.put(getContext(), "storage_permission_location_reject_count", 1);
                }
                break;
            default:
                break;
        }
    }
}
