/*
 * Wires a MallStoreFragment1 to its store page layout. The constructor fills the fragment's fields
 * with views found under source, each cast to its field's type, and routes debounced clicks on
 * five views to showCart, goback, gosearch, share and go2Buy. Every view that carries a listener
 * is also stored in this binding. That lets unbind first clear the fragment's fields and then
 * detach each listener. A binding supports one unbind, and a second call throws.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

public class MallStoreFragment1_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means this binding has already been
   * released.
   */
  private  MallStoreFragment1 target;

  /**
   * This field and the four after it each hold a clicked view, so unbind can reach it after the
   * fragment's own fields are nulled. btnBuyView has no matching field in the fragment.
   */
  private View backBtnView;

  private View btnSearchView;

  private View btnShareView;

  private View btnBuyView;

  private View imageCartView;

  /**
   * Lookups run in this order, and the first missing or wrongly typed id throws with the field or
   * method named in the message. No field after that point is set.
   */
  public MallStoreFragment1_ViewBinding(final  MallStoreFragment1 target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.cartPrice = Utils.findRequiredViewAsType(source, R.id.cart_price, "field 'cartPrice'", TextView.class);
    target.cartExpressFee = Utils.findRequiredViewAsType(source, R.id.cart_express_fee, "field 'cartExpressFee'", TextView.class);
    target.cartProductCount = Utils.findRequiredViewAsType(source, R.id.cart_product_count, "field 'cartProductCount'", QMUIRoundButton.class);
    View view;
    // The cart image is both a field and a click target, so one lookup is cast for the field and
    // also given the listener.
    view = Utils.findRequiredView(source, R.id.image_cart, "field 'imageCart' and method 'showCart'");
    target.imageCart = Utils.castView(view, R.id.image_cart, "field 'imageCart'", MyImageView.class);
    imageCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCart();
      }
    });
    // The rootView field is taken from store_root_view and must be a CoordinatorLayout; any other
    // class under that id fails the cast here.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.store_root_view, "field 'rootView'", CoordinatorLayout.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.contentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'contentViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'goback'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // Clicks on back go through a debouncing listener that ignores a repeat click arriving before
    // the first is handled, so a double tap runs goback only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goback();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", LinearLayout.class);
    target.collapsingTopbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_topbar_layout, "field 'collapsingTopbarLayout'", QMUICollapsingTopBarLayout.class);
    target.storeImg = Utils.findRequiredViewAsType(source, R.id.store_img, "field 'storeImg'", MyImageView.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'storeName'", TextView.class);
    target.storeRemind = Utils.findRequiredViewAsType(source, R.id.store_remind, "field 'storeRemind'", TextView.class);
    target.topbarLayout = Utils.findRequiredViewAsType(source, R.id.topbar_layout, "field 'topbarLayout'", FrameLayout.class);
    target.collapsingLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_layout, "field 'collapsingLayout'", LinearLayout.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
    // The search entry is a LinearLayout rather than a button, yet it still receives the click
    // listener that calls gosearch.
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'gosearch'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", LinearLayout.class);
    btnSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gosearch();
      }
    });
    target.storeSearch = Utils.findRequiredViewAsType(source, R.id.store_search, "field 'storeSearch'", QMUIRoundLinearLayout.class);
    target.cartView = Utils.findRequiredViewAsType(source, R.id.cart_view, "field 'cartView'", ConstraintLayout.class);
    target.cartNumView = Utils.findRequiredViewAsType(source, R.id.cart_num_view, "field 'cartNumView'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'share'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", ImageView.class);
    btnShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    target.backImage = Utils.findRequiredViewAsType(source, R.id.back_image, "field 'backImage'", MyImageView.class);
    // The buy button is bound only for its click, so it is looked up without a cast and stored in
    // btnBuyView alone. The fragment gets no field for it.
    view = Utils.findRequiredView(source, R.id.btn_buy, "method 'go2Buy'");
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Buy();
      }
    });
  }

  @Override
  public void unbind() {
    MallStoreFragment1 target = this.target;
    // Taking target and clearing it before anything else makes a second call throw instead of
    // running the clearing steps again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to views that belong to the released
    // layout.
    target.mTopBar = null;
    target.cartPrice = null;
    target.cartExpressFee = null;
    target.cartProductCount = null;
    target.imageCart = null;
    target.rootView = null;
    target.mTabSegment = null;
    target.contentViewPager = null;
    target.backBtn = null;
    target.tabLayout = null;
    target.collapsingTopbarLayout = null;
    target.storeImg = null;
    target.storeName = null;
    target.storeRemind = null;
    target.topbarLayout = null;
    target.collapsingLayout = null;
    target.searchText = null;
    target.btnSearch = null;
    target.storeSearch = null;
    target.cartView = null;
    target.cartNumView = null;
    target.btnShare = null;
    target.backImage = null;

    // Each stored view loses its listener, because every listener holds the fragment and would
    // keep it reachable from that view.
    imageCartView.setOnClickListener(null);
    imageCartView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    btnSearchView.setOnClickListener(null);
    btnSearchView = null;
    btnShareView.setOnClickListener(null);
    btnShareView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
  }
}
