/*
 * Binds the top bar and the product container of MallOrderProductsFragment by id. There are no
 * click handlers, so unbind only clears these two fields, and a second unbind throws
 * IllegalStateException.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MallOrderProductsFragment_ViewBinding implements Unbinder {
    private MallOrderProductsFragment target;


    public MallOrderProductsFragment_ViewBinding(MallOrderProductsFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.productGroup = Utils.findRequiredViewAsType(source, R.id.product_group, "field 'productGroup'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MallOrderProductsFragment target = this.target;
        // The target is nulled right after this check, so only the first unbind gets through.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.productGroup = null;

    }
}
