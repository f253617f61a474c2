/*
 * Connects MallOrderEuroWaitFragment's top bar and its "my orders" click to the inflated views.
 * The constructor binds the field and a debounced listener that calls go2MyOrder(). unbind()
 * clears both, and throws if it is called twice.
 */
package com.talmetra.app.ui.mall;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MallOrderEuroWaitFragment_ViewBinding implements Unbinder {
    private MallOrderEuroWaitFragment target;

    private View btnMyOrderView;

    @UiThread
    public MallOrderEuroWaitFragment_ViewBinding(final MallOrderEuroWaitFragment target, View source) {
        this.target = target;

        View view;
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        // The "my orders" view has no field, so it is kept in btnMyOrderView so that unbind can
        // detach its listener.
        view = Utils.findRequiredView(source, R.id.btn_my_order, "method 'go2MyOrder'");
        btnMyOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2MyOrder();
            }
        });
    }

    @Override
    public void unbind() {
        MallOrderEuroWaitFragment target = this.target;
        // A null target means the bindings were already cleared, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;

        btnMyOrderView.setOnClickListener(null);
        btnMyOrderView = null;
    }
}
