/*
 * Binds MainFragment's views in the constructor and releases them in unbind, which may run at most
 * once because a second call throws. The constructor writes the looked-up views straight into the
 * fragment's fields, so those fields are set only between construction and unbind.
 */
package com.talmetra.app.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

/**
 * Binds MainFragment's tab bar and pager, and routes tab_publish clicks to go2Publish().
 */
public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  private View tabPublishView;

  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from source or the view is not of the requested type, so a
    // layout change fails here and not at first use.
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabSegment'", QMUITabSegment.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", QMUIViewPager.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tab_publish, "method 'go2Publish'");
    tabPublishView = view;
    // The debouncing listener drops further clicks until the main thread runs its posted
    // re-enable, so a quick double tap calls go2Publish once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Publish();
      }
    });
  }

  @Override
  public void unbind() {
    MainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabSegment = null;
    target.mViewPager = null;

    // Removing the listener drops the view's path back to the fragment that the anonymous listener
    // captured.
    tabPublishView.setOnClickListener(null);
    tabPublishView = null;
  }
}
