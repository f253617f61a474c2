/*
 * Binds SearchFragment's views for ButterKnife. The constructor looks up each required view in
 * source and casts it into the matching field of target. It also attaches debounced click
 * listeners that forward to the fragment's handler methods. The clickable views are also kept in
 * private fields so that unbind can detach their listeners. unbind is meant to run once after
 * construction: it clears every target field, removes the listeners and drops the references, and
 * a second call throws.
 */
package com.talmetra.app.ui.common;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.talmetra.app.R;

/**
 * Binds SearchFragment's search bar, find links, history, all-tags and hot-word blocks, and routes
 * the back, search, clear-history and find clicks to their methods.
 */
public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  private SearchFragment target;

  /**
   * These references exist only so unbind can remove the click listeners; each is the same object
   * that was cast into the matching target field.
   */
  private View btnBackView;
  private View btnSearchView;
  private View searchFindPersonView;
  private View searchFindStoreView;
  private View serachHistoryClearView;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    // The same local is reused for each clickable view: it is found once, cast into the target
    // field, kept in a private field, and then given its listener.
    View view;
    // findRequiredView fails with an error naming this description if the id is absent from
    // source, so a layout missing a view fails at bind time.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'goback'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // DebouncingOnClickListener collapses rapid repeated taps, so a double tap does not call
    // goback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goback();
      }
    });
    // Views without click handlers use findRequiredViewAsType, which does the lookup and the cast
    // in one step.
    target.searchPlaceholder = Utils.findRequiredViewAsType(source, R.id.search_placeholder, "field 'searchPlaceholder'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'go2Search'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", TextView.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Search();
      }
    });
    target.searchFindGroup = Utils.findRequiredViewAsType(source, R.id.search_find_group, "field 'searchFindGroup'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_find_person, "field 'searchFindPerson' and method 'findPerson'");
    target.searchFindPerson = Utils.castView(view, R.id.search_find_person, "field 'searchFindPerson'", TextView.class);
    searchFindPersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findPerson();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_find_store, "field 'searchFindStore' and method 'findStore'");
    target.searchFindStore = Utils.castView(view, R.id.search_find_store, "field 'searchFindStore'", TextView.class);
    searchFindStoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findStore();
      }
    });
    target.searchAllLabel = Utils.findRequiredViewAsType(source, R.id.search_all_label, "field 'searchAllLabel'", FlexboxLayout.class);
    target.searchAll = Utils.findRequiredViewAsType(source, R.id.search_all, "field 'searchAll'", LinearLayout.class);
    target.searchHotLabel = Utils.findRequiredViewAsType(source, R.id.search_hot_label, "field 'searchHotLabel'", FlexboxLayout.class);
    target.searchHot = Utils.findRequiredViewAsType(source, R.id.search_hot, "field 'searchHot'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.serach_history_clear, "field 'serachHistoryClear' and method 'clearHistory'");
    target.serachHistoryClear = Utils.castView(view, R.id.serach_history_clear, "field 'serachHistoryClear'", ImageView.class);
    serachHistoryClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearHistory();
      }
    });
    target.searchHistory = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'searchHistory'", ConstraintLayout.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.searchHistoryLabel = Utils.findRequiredViewAsType(source, R.id.search_history_label, "field 'searchHistoryLabel'", FlexboxLayout.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is nulled before the rest of the cleanup, so any later call fails the check above.
    this.target = null;

    target.btnBack = null;
    target.searchPlaceholder = null;
    target.btnSearch = null;
    target.searchFindGroup = null;
    target.searchFindPerson = null;
    target.searchFindStore = null;
    target.searchAllLabel = null;
    target.searchAll = null;
    target.searchHotLabel = null;
    target.searchHot = null;
    target.serachHistoryClear = null;
    target.searchHistory = null;
    target.topbar = null;
    target.searchHistoryLabel = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable after unbind.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    searchFindPersonView.setOnClickListener(null);
    searchFindPersonView = null;
    searchFindStoreView.setOnClickListener(null);
    searchFindStoreView = null;
    serachHistoryClearView.setOnClickListener(null);
    serachHistoryClearView = null;
  }
}
