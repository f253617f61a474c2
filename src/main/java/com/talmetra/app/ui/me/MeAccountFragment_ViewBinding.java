/*
 * Connects MeAccountFragment to its layout: the constructor looks up the top bar and group list,
 * which must exist with the expected types, and attaches a debounced click listener that calls
 * logout() on the logout button. unbind drops these references and detaches the listener. A second
 * unbind throws, because target is already null.
 */
package com.talmetra.app.ui.me;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class MeAccountFragment_ViewBinding implements Unbinder {
  private MeAccountFragment target;

  private View btnLogout;

  @UiThread
  public MeAccountFragment_ViewBinding(final MeAccountFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'logout'");
    btnLogout = view;
    // The debouncing base class discards rapid repeat clicks, so one burst of taps opens a single
    // logout sheet.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind() {
    MeAccountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mGroupListView = null;

    btnLogout.setOnClickListener(null);
    btnLogout = null;
  }
}
