/*
 * Binds the tree-hole fragment's top bar, pull layout, recycler view and empty view to the views
 * with matching ids in the inflated layout, and clears all four on unbind.
 */
package com.talmetra.app.ui.me;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

/**
 * 树洞
 */
public class MeTreeFragment_ViewBinding implements Unbinder {

    private MeTreeFragment target;

    /**
     * The fragment uses these fields as soon as its view is created, so this constructor must run
     * before they are read; each lookup throws if its id is missing from source or the view there
     * has another type.
     */
    public MeTreeFragment_ViewBinding(MeTreeFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'",
                QMUITopBarLayout.class);

        target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'",
                QMUIPullLayout.class);

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'",
                RecyclerView.class);

        target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'",
                QMUIEmptyView.class);
    }

    @Override
    public void unbind() {
        MeTreeFragment target = this.target;
        // Unbinding twice throws here, because the first call already cleared the target before
        // nulling the four view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTopBar = null;
        target.mPullLayout = null;
        target.mRecyclerView = null;
        target.emptyView = null;
    }
}
