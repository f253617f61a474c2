/*
 * Binds MeFavFragment's top bar, list and empty view by id after the superclass binding has bound
 * the FeedFragment fields, and on unbind clears these three fields before the superclass clears
 * its own.
 */
package com.talmetra.app.ui.me;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.home.feed.FeedFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeFavFragment_ViewBinding extends FeedFragment_ViewBinding {
  private MeFavFragment target;

  public MeFavFragment_ViewBinding(MeFavFragment target, View source) {
    // The superclass binding runs first, so the inherited view fields are set before this class's
    // ones.
    super(target, source);

    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
  }

  @Override
  public void unbind() {
    MeFavFragment target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
    target.emptyView = null;

    // The superclass unbind runs last, after this class's fields are nulled.
    super.unbind();
  }
}
