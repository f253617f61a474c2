/*
 * Connects MeOrdersFragment to its layout: the constructor looks up the top bar, pull layout,
 * list, load-more view and empty view by id and assigns them to the fragment's fields. unbind
 * clears those fields and marks the binding as used, so it may be called only once.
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
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;

public class MeOrdersFragment_ViewBinding implements Unbinder {
  private MeOrdersFragment target;

  public MeOrdersFragment_ViewBinding(MeOrdersFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has a different type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.loadMoreView = Utils.findRequiredViewAsType(source, R.id.load_more_view, "field 'loadMoreView'", QMUIPullLoadMoreView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
  }

  @Override
  public void unbind() {
    MeOrdersFragment target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means any later use of these views in the fragment, such as a late
    // network callback, sees null.
    target.mTopBar = null;
    target.mPullLayout = null;
    target.mRecyclerView = null;
    target.loadMoreView = null;
    target.emptyView = null;
  }
}
