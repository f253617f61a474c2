/*
 * Wires a MsgFragment to its inflated layout. The constructor looks up the top bar and two
 * RecyclerViews by id and assigns them to the fragment's fields. It also routes clicks on the
 * btn_qa view to go2QA. unbind reverses this and can succeed only once.
 */
package com.talmetra.app.ui.msg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MsgFragment_ViewBinding implements Unbinder {
  private MsgFragment target;

  /**
   * Kept so unbind can detach the click listener, since this view is not stored in any fragment
   * field.
   */
  private View btnQaView;

  public MsgFragment_ViewBinding(final MsgFragment target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.recyclerViewTop = Utils.findRequiredViewAsType(source, R.id.recyclerView_top, "field 'recyclerViewTop'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_qa, "method 'go2QA'");
    btnQaView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap calls go2QA once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2QA();
      }
    });
  }

  @Override
  public void unbind() {
    MsgFragment target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.mRecyclerView = null;
    target.recyclerViewTop = null;

    btnQaView.setOnClickListener(null);
    btnQaView = null;
  }
}
