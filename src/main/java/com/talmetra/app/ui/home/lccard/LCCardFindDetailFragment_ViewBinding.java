/*
 * Connects the detail fragment's fields and click methods to its layout. The constructor finds
 * each view by id, assigns it to the matching field, and attaches listeners for the opening-hours,
 * look-more, phone and navigation buttons. The four clickable views are kept in fields so that
 * unbind can detach their listeners, and unbind clears every field it assigned. Bind once and
 * unbind once, since a second unbind throws.
 */
package com.talmetra.app.ui.home.lccard;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyNineGridLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

public class LCCardFindDetailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a repeat call.
   */
  private LCCardFindDetailFragment target;

  /**
   * Kept only so unbind can remove this view's listener; the other three view fields serve the
   * same purpose.
   */
  private View btnOpentimeView;

  private View btnLookMoreView;

  private View btnTelView;

  private View btnNavView;

  public LCCardFindDetailFragment_ViewBinding(final LCCardFindDetailFragment target,
      View source) {
    this.target = target;

    // One reusable local for the views that carry listeners.
    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.btnRule = Utils.findRequiredViewAsType(source, R.id.btn_rule, "field 'btnRule'", QMUIRoundLinearLayout.class);
    target.itemScore = Utils.findRequiredViewAsType(source, R.id.item_score, "field 'itemScore'", TextView.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'storeName'", TextView.class);
    target.itemType = Utils.findRequiredViewAsType(source, R.id.item_type, "field 'itemType'", TextView.class);
    target.itemOpen = Utils.findRequiredViewAsType(source, R.id.item_open, "field 'itemOpen'", TextView.class);
    // Found as a plain View and then cast, because the same view is both a field and a click
    // source; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.btn_opentime, "field 'btnOpentime' and method 'showOpentime'");
    target.btnOpentime = Utils.castView(view, R.id.btn_opentime, "field 'btnOpentime'", ImageView.class);
    btnOpentimeView = view;
    // Debouncing listeners suppress repeated clicks in quick succession, so a double tap does not
    // open two popups or start two fragments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOpentime(p0);
      }
    });
    target.itemDistance = Utils.findRequiredViewAsType(source, R.id.item_distance, "field 'itemDistance'", TextView.class);
    target.itemAddress = Utils.findRequiredViewAsType(source, R.id.item_address, "field 'itemAddress'", TextView.class);
    target.bmapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'bmapView'", MapView.class);
    target.commentNum = Utils.findRequiredViewAsType(source, R.id.comment_num, "field 'commentNum'", TextView.class);
    target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags_view, "field 'tagsView'", FlexboxLayout.class);
    target.storeDesc = Utils.findRequiredViewAsType(source, R.id.store_desc, "field 'storeDesc'", TextView.class);
    target.storePics = Utils.findRequiredViewAsType(source, R.id.store_pics, "field 'storePics'", LinearLayout.class);
    target.storePicsView = Utils.findRequiredViewAsType(source, R.id.store_pics_view, "field 'storePicsView'", HorizontalScrollView.class);
    target.itemLcDesc = Utils.findRequiredViewAsType(source, R.id.item_lc_desc, "field 'itemLcDesc'", TextView.class);
    target.itemFeedContent = Utils.findRequiredViewAsType(source, R.id.item_feed_content, "field 'itemFeedContent'", TextView.class);
    target.itemFeedView = Utils.findRequiredViewAsType(source, R.id.item_feed_view, "field 'itemFeedView'", LinearLayout.class);
    target.itemFeedImgs = Utils.findRequiredViewAsType(source, R.id.item_feed_imgs, "field 'itemFeedImgs'", MyNineGridLayout.class);
    // This button has a click method but no field, so it is found without a cast.
    view = Utils.findRequiredView(source, R.id.btn_look_more, "method 'lookMore'");
    btnLookMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lookMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tel, "method 'go2Tel'");
    btnTelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Tel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_nav, "method 'go2Nav'");
    btnNavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Nav();
      }
    });
  }

  @Override
  public void unbind() {
    LCCardFindDetailFragment target = this.target;
    // Detects a repeat unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.btnRule = null;
    target.itemScore = null;
    target.storeName = null;
    target.itemType = null;
    target.itemOpen = null;
    target.btnOpentime = null;
    target.itemDistance = null;
    target.itemAddress = null;
    target.bmapView = null;
    target.commentNum = null;
    target.tagsView = null;
    target.storeDesc = null;
    target.storePics = null;
    target.storePicsView = null;
    target.itemLcDesc = null;
    target.itemFeedContent = null;
    target.itemFeedView = null;
    target.itemFeedImgs = null;

    // The listeners are detached so the views no longer reach the fragment through the inner
    // listener classes, and then the cached views are released.
    btnOpentimeView.setOnClickListener(null);
    btnOpentimeView = null;
    btnLookMoreView.setOnClickListener(null);
    btnLookMoreView = null;
    btnTelView.setOnClickListener(null);
    btnTelView = null;
    btnNavView.setOnClickListener(null);
    btnNavView = null;
  }
}
