/*
 * Binds the pull layout and recycler view of a StoreListFragment from its inflated root by id,
 * failing if either view is missing or of the wrong type. unbind clears both fields and the
 * target, so a second call throws IllegalStateException.
 */
package com.talmetra.app.ui.home.find;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public class StoreListFragment_ViewBinding implements Unbinder {
  private StoreListFragment target;

  public StoreListFragment_ViewBinding(StoreListFragment target, View source) {
    this.target = target;

    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    StoreListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullLayout = null;
    target.mRecyclerView = null;
  }
}
