/*
 * Connects StoreDetailFragment's annotated fields and click handlers to views in its inflated
 * layout. The constructor looks up each required id, checks its type and stores the view on the
 * fragment. It then gives the opening-hours and score buttons debouncing listeners that forward to
 * showOpentime and showScore. unbind clears every field and listener, and it can succeed only once
 * per binding.
 */
package com.talmetra.app.ui.home.find;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.talmetra.app.R;
import com.talmetra.app.ui.common.QDWebView;
import com.talmetra.app.ui.components.RadarView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.youth.banner.Banner;

public class StoreDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. It is set to null in unbind so that a second unbind can be detected.
   */
  private StoreDetailFragment target;

  /**
   * The button views are kept only so that unbind can detach their listeners.
   */
  private View btnOpentime;

  private View btnScore;

  public StoreDetailFragment_ViewBinding(final StoreDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the field name in its message if the id is missing from
    // the layout or the view has another type.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'storeName'", TextView.class);
    target.itemType = Utils.findRequiredViewAsType(source, R.id.item_type, "field 'itemType'", TextView.class);
    target.itemOpen = Utils.findRequiredViewAsType(source, R.id.item_open, "field 'itemOpen'", TextView.class);
    target.itemDistance = Utils.findRequiredViewAsType(source, R.id.item_distance, "field 'itemDistance'", TextView.class);
    target.itemAddress = Utils.findRequiredViewAsType(source, R.id.item_address, "field 'itemAddress'", TextView.class);
    target.bmapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'bmapView'", MapView.class);
    target.storePhone = Utils.findRequiredViewAsType(source, R.id.store_phone, "field 'storePhone'", TextView.class);
    target.storeWeb = Utils.findRequiredViewAsType(source, R.id.store_web, "field 'storeWeb'", TextView.class);
    target.itemScore = Utils.findRequiredViewAsType(source, R.id.item_score, "field 'itemScore'", TextView.class);
    target.itemScoreNum = Utils.findRequiredViewAsType(source, R.id.item_score_num, "field 'itemScoreNum'", TextView.class);
    target.radarview = Utils.findRequiredViewAsType(source, R.id.radarview, "field 'radarview'", RadarView.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", QDWebView.class);
    target.lcIndicatorView = Utils.findRequiredViewAsType(source, R.id.lc_indicator_view, "field 'lcIndicatorView'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_opentime, "method 'showOpentime'");
    btnOpentime = view;
    // A debouncing listener ignores a click that arrives while a previous click is still being
    // handled, so a fast double tap does not open two popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOpentime(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_score, "method 'showScore'");
    btnScore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showScore(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StoreDetailFragment target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.banner = null;
    target.storeName = null;
    target.itemType = null;
    target.itemOpen = null;
    target.itemDistance = null;
    target.itemAddress = null;
    target.bmapView = null;
    target.storePhone = null;
    target.storeWeb = null;
    target.itemScore = null;
    target.itemScoreNum = null;
    target.radarview = null;
    target.webview = null;
    target.lcIndicatorView = null;

    // Removing the listeners stops the button views from keeping the fragment reachable through
    // the anonymous listener classes.
    btnOpentime.setOnClickListener(null);
    btnOpentime = null;
    btnScore.setOnClickListener(null);
    btnScore = null;
  }
}
