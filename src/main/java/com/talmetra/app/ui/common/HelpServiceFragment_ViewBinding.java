/*
 * Binds HelpServiceFragment's top bar, customer button and help list from the source view, and
 * routes customer-button clicks to go2Contact through a debouncing click listener. unbind clears
 * the three fields, detaches that listener and throws if called a second time.
 */
package com.talmetra.app.ui.common;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.NestedListView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class HelpServiceFragment_ViewBinding implements Unbinder {
  private HelpServiceFragment target;

  /**
   * The button view is kept so unbind can remove the click listener set in the constructor.
   */
  private View btnCustomerView;

  public HelpServiceFragment_ViewBinding(final HelpServiceFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    View view;
    // The view is looked up once and used for both the field cast and the click listener, so both
    // refer to the same button.
    view = Utils.findRequiredView(source, R.id.btn_customer, "field 'btnCustomer' and method 'go2Contact'");
    target.btnCustomer = Utils.castView(view, R.id.btn_customer, "field 'btnCustomer'", LinearLayout.class);
    btnCustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Contact();
      }
    });
    target.helpListview = Utils.findRequiredViewAsType(source, R.id.help_listview, "field 'helpListview'", NestedListView.class);
  }

  @Override
  public void unbind() {
    HelpServiceFragment target = this.target;
    // target is nulled right after, so any second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.btnCustomer = null;
    target.helpListview = null;

    // Removing the listener drops its reference to the fragment, which the anonymous listener
    // otherwise keeps through target.
    btnCustomerView.setOnClickListener(null);
    btnCustomerView = null;
  }
}
