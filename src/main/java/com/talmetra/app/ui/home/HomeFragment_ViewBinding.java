/*
 * Finds the views of HomeFragment's layout, stores them in its fields and connects three click
 * handlers, then undoes all of it in unbind. Each lookup is required, so a missing id or a wrong
 * view type fails here with the quoted field or method name in the message. Clicks go through
 * DebouncingOnClickListener, which filters out rapid repeat clicks before calling the fragment
 * method.
 */
package com.talmetra.app.ui.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept only so unbind can remove the click listeners from these views.
   */
  private View refreshBtnView;
  private View goTopBtnView;
  private View searchBtnView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.feedLoading = Utils.findRequiredViewAsType(source, R.id.feedLoading, "field 'feedLoading'", ImageView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);
    // refresh_btn is both a field and a click target: it is found once, cast for the field and
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'reloadFeed'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", QMUIRoundButton.class);
    refreshBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadFeed();
      }
    });
    target.topHeader = Utils.findRequiredViewAsType(source, R.id.top_header, "field 'topHeader'", LinearLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.go_top_btn, "field 'goTopBtn' and method 'go2Top'");
    target.goTopBtn = Utils.castView(view, R.id.go_top_btn, "field 'goTopBtn'", ImageView.class);
    goTopBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Top();
      }
    });
    // search_btn has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.search_btn, "method 'go2Search'");
    searchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Search();
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A binding may be cleared once; a second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabSegment = null;
    target.mContentViewPager = null;
    target.topbar = null;
    target.feedLoading = null;
    target.loadingView = null;
    target.refreshBtn = null;
    target.topHeader = null;
    target.rootView = null;
    target.goTopBtn = null;

    // Removing the listeners stops these views from holding the fragment through the anonymous
    // click listeners.
    refreshBtnView.setOnClickListener(null);
    refreshBtnView = null;
    goTopBtnView.setOnClickListener(null);
    goTopBtnView = null;
    searchBtnView.setOnClickListener(null);
    searchBtnView = null;
  }
}
