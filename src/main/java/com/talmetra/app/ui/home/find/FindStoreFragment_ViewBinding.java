/*
 * Fills FindStoreFragment's view fields from the source view and wires the location button to
 * go2ChooseCity. unbind nulls those fields and removes the click listener. It works only once: a
 * second call throws because the target is already cleared.
 */
package com.talmetra.app.ui.home.find;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.talmetra.app.R;

/**
 * Binds FindStoreFragment's top bar, category tabs and pager, and routes btn_choose_location
 * clicks to go2ChooseCity().
 */
public class FindStoreFragment_ViewBinding implements Unbinder {
  private FindStoreFragment target;

  /**
   * Kept here so unbind can remove the click listener after the fragment's field has been cleared.
   */
  private View btnChooseLocationView;

  public FindStoreFragment_ViewBinding(final FindStoreFragment target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.mContentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'mContentViewPager'", QMUIViewPager.class);
    // findRequiredView throws, naming the quoted field and method, when the id is missing, so a
    // layout without the button fails at bind time.
    view = Utils.findRequiredView(source, R.id.btn_choose_location, "field 'btnChooseLocation' and method 'go2ChooseCity'");
    target.btnChooseLocation = Utils.castView(view, R.id.btn_choose_location, "field 'btnChooseLocation'", TextView.class);
    btnChooseLocationView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2ChooseCity();
      }
    });
  }

  @Override
  public void unbind() {
    FindStoreFragment target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.mTabSegment = null;
    target.mContentViewPager = null;
    target.btnChooseLocation = null;

    btnChooseLocationView.setOnClickListener(null);
    btnChooseLocationView = null;
  }
}
