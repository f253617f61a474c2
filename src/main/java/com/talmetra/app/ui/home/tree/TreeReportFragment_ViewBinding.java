/*
 * Binds TreeReportFragment's top bar and report text field from the inflated layout, and throws if
 * either id is missing or has the wrong type. unbind clears both fields.
 */
package com.talmetra.app.ui.home.tree;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TreeReportFragment_ViewBinding implements Unbinder {
  private TreeReportFragment target;

  public TreeReportFragment_ViewBinding(TreeReportFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.treeReport = Utils.findRequiredViewAsType(source, R.id.tree_report, "field 'treeReport'", EditText.class);
  }

  @Override
  public void unbind() {
    TreeReportFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.treeReport = null;
  }
}
