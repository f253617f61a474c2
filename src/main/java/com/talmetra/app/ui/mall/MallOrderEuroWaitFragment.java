/*
 * Shows the confirmation screen reached after a transfer receipt is uploaded. It receives the
 * order id, sets an empty top bar without a divider, and its only action replaces itself with the
 * orders list. EventBus registration is paired across onCreateView and onDestroy.
 */
package com.talmetra.app.ui.mall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.me.MeOrdersFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderEuroWaitFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    private String orderId;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_euro_wait, null);
        ButterKnife.bind(this, view);
        initTopbar();
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // The order id is stored here, although nothing on this screen reads it.
            orderId = getArguments().getString("orderId");
        }
        initData();
        setStatusBarColor(MainActivity.getMyActivity());
        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle("");
        mTopBar.setBottomDividerAlpha(0);
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy() matches the register call in onCreateView, so the
        // bus keeps no reference after destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
    }

    private void updateView() {

    }

    @OnClick(R.id.btn_my_order)
    public void go2MyOrder() {
        MeOrdersFragment meOrdersFragment = new MeOrdersFragment();
        // Replaces this screen rather than stacking on top of it, so going back does not return to
        // the confirmation.
        startFragmentAndDestroyCurrent(meOrdersFragment);
    }
}
