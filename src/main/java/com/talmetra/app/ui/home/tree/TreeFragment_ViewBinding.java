/*
 * Connects TreeFragment to its inflated layout. The constructor looks up each required view by id,
 * stores it in the fragment's fields, and gives the two feed buttons and the filter button click
 * listeners that call goXmm, goXyw and go2Filter. The three clickable views are also kept here so
 * that unbind can detach their listeners after it clears the fragment's fields. unbind works once
 * per binding.
 */
package com.talmetra.app.ui.home.tree;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class TreeFragment_ViewBinding implements Unbinder {
  private TreeFragment target;

  /**
   * These three fields hold the clickable views only so that unbind can remove their listeners.
   */
  private View view7f0900e2;

  private View view7f0900e3;

  private View view7f0900b4;

  @UiThread
  public TreeFragment_ViewBinding(final TreeFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw, citing the quoted field and method, when the id is missing
    // from the layout, so a layout that drops one of these views fails at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_xmm, "field 'btnXmm' and method 'goXmm'");
    target.btnXmm = Utils.castView(view, R.id.btn_xmm, "field 'btnXmm'", QMUIRoundButton.class);
    view7f0900e2 = view;
    // The debouncing listener drops a click that comes right after one it has just handled, so a
    // double tap does not start two refreshes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goXmm();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_xyw, "field 'btnXyw' and method 'goXyw'");
    target.btnXyw = Utils.castView(view, R.id.btn_xyw, "field 'btnXyw'", QMUIRoundButton.class);
    view7f0900e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goXyw();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_filter, "field 'btnFilter' and method 'go2Filter'");
    target.btnFilter = Utils.castView(view, R.id.btn_filter, "field 'btnFilter'", LinearLayout.class);
    view7f0900b4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Filter();
      }
    });
    target.xmmDiv = Utils.findRequiredViewAsType(source, R.id.xmm_div, "field 'xmmDiv'", ConstraintLayout.class);
    target.xywDiv = Utils.findRequiredViewAsType(source, R.id.xyw_div, "field 'xywDiv'", ConstraintLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TreeFragment target = this.target;
    // A second call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.btnXmm = null;
    target.btnXyw = null;
    target.btnFilter = null;
    target.xmmDiv = null;
    target.xywDiv = null;
    target.refreshLayout = null;

    view7f0900e2.setOnClickListener(null);
    view7f0900e2 = null;
    view7f0900e3.setOnClickListener(null);
    view7f0900e3 = null;
    view7f0900b4.setOnClickListener(null);
    view7f0900b4 = null;
  }
}
