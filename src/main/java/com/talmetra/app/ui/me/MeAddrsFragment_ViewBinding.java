/*
 * Connects a MeAddrsFragment to its inflated layout. The constructor looks up four required views,
 * stores them in the fragment's fields and wires the add-address button to go2AddAddr. unbind
 * later undoes all of that, so the constructor must run before those fields are used, and unbind
 * may run only once per binding.
 */
package com.talmetra.app.ui.me;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

public class MeAddrsFragment_ViewBinding implements Unbinder {
  private MeAddrsFragment target;

  /**
   * Kept so that unbind can remove the click listener from the same button view it was attached
   * to.
   */
  private View view2131296339;

  public MeAddrsFragment_ViewBinding(final MeAddrsFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
    view = Utils.findRequiredView(source, R.id.add_addr_btn, "method 'go2AddAddr'");
    view2131296339 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click has been
    // handled, so a quick double tap calls go2AddAddr once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2AddAddr();
      }
    });
  }

  @Override
  public void unbind() {
    MeAddrsFragment target = this.target;
    // A second call fails here instead of clearing a fragment that has already been released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mPullLayout = null;
    target.mRecyclerView = null;
    target.emptyView = null;

    view2131296339.setOnClickListener(null);
    view2131296339 = null;
  }
}
