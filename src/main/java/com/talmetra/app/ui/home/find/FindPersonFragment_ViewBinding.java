/*
 * Wires FindPersonFragment's top bar, list and pull-layout fields to views looked up by id in the
 * inflated root, and nulls the same fields on unbind. Unbind works only once per binding.
 */
package com.talmetra.app.ui.home.find;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public class FindPersonFragment_ViewBinding implements Unbinder {
  private FindPersonFragment target;

  public FindPersonFragment_ViewBinding(FindPersonFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent from source, so the layout must contain all
    // three views.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
  }

  @Override
  public void unbind() {
    FindPersonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
    target.mPullLayout = null;
  }
}
