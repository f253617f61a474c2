/*
 * Looks up the notification screen's top bar, recycler view, pull layout and load-more view in the
 * inflated root, stores them on the fragment's fields, and clears those fields again on unbind.
 */
package com.talmetra.app.ui.msg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;

public class MsgNotifyFragment_ViewBinding implements Unbinder {
  private MsgNotifyFragment target;

  /**
   * Each lookup throws when the layout lacks that id or the found view is not of the declared
   * class, so the layout and these field types must agree.
   */
  public MsgNotifyFragment_ViewBinding(MsgNotifyFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
    target.loadMoreView = Utils.findRequiredViewAsType(source, R.id.load_more_view, "field 'loadMoreView'", QMUIPullLoadMoreView.class);
  }

  @Override
  public void unbind() {
    MsgNotifyFragment target = this.target;
    // A second unbind throws here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
    target.mPullLayout = null;
    target.loadMoreView = null;
  }
}
