/*
 * Attaches MsgFindGroupFragment's top bar and group list fields to views in an inflated layout,
 * and releases them. The constructor requires topbar and msg_findgroup_listview to exist in source
 * with matching types. unbind clears both fields and the stored target, and it throws if it is
 * called twice.
 */
package com.talmetra.app.ui.msg;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MsgFindGroupFragment_ViewBinding implements Unbinder {
  private MsgFindGroupFragment target;

  @UiThread
  public MsgFindGroupFragment_ViewBinding(MsgFindGroupFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.msg_findgroup_listview, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgFindGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding no views from the released layout.
    target.mTopBar = null;
    target.mListView = null;
  }
}
