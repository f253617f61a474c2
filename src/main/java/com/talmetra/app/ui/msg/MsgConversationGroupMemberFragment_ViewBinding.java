/*
 * Attaches MsgConversationGroupMemberFragment's top bar, recycler and pull layout fields to views
 * in an inflated layout, and detaches them again. The constructor looks up topbar, recyclerView
 * and pull_layout in source; findRequiredViewAsType fails if a view is missing or has another
 * type. unbind nulls the three fields and the stored target.
 */
package com.talmetra.app.ui.msg;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public class MsgConversationGroupMemberFragment_ViewBinding implements Unbinder {
  private MsgConversationGroupMemberFragment target;

  @UiThread
  public MsgConversationGroupMemberFragment_ViewBinding(MsgConversationGroupMemberFragment target,
      View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgConversationGroupMemberFragment target = this.target;
    // A second unbind finds the target already cleared and throws, so unbinding happens once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
    target.mPullLayout = null;
  }
}
