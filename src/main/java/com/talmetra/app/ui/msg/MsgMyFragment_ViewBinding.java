/*
 * Connects a MsgMyFragment to its layout. The constructor finds the top bar, RecyclerView and pull
 * layout by id and stores them in the fragment. It then routes clicks on btn_readall to readAll
 * and clicks on btn_clear to clearAll. unbind clears those fields and listeners and can succeed
 * only once.
 */
package com.talmetra.app.ui.msg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public class MsgMyFragment_ViewBinding implements Unbinder {
  private MsgMyFragment target;

  /**
   * Both button views are held only so that unbind can remove their listeners.
   */
  private View btnReadAllView;

  private View btnClearView;

  public MsgMyFragment_ViewBinding(final MsgMyFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so a mismatched layout fails at bind time.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_readall, "method 'readAll'");
    btnReadAllView = view;
    // Debounced, so a quick double tap sends one readAll request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.readAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "method 'clearAll'");
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearAll();
      }
    });
  }

  @Override
  public void unbind() {
    MsgMyFragment target = this.target;
    // target is nulled first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
    target.mPullLayout = null;

    // Removing the listeners drops the anonymous classes that hold a reference to the fragment.
    btnReadAllView.setOnClickListener(null);
    btnReadAllView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
  }
}
