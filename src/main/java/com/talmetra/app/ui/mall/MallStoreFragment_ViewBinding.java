/*
 * Connects a MallStoreFragment to its store page layout. The constructor assigns each of the
 * fragment's view fields from source by id, cast to the field's class. It also hooks debounced
 * click listeners on the cart image, back button, search entry, share button and buy button,
 * calling showCart, goback, gosearch, share and go2Buy. The binding keeps those five views itself,
 * so unbind can null the fragment's fields and still reach each view to detach its listener.
 * unbind works once; a repeat call throws.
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

public class MallStoreFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is what makes a second unbind fail.
   */
  private  MallStoreFragment target;

  /**
   * This and the next four fields exist only for teardown: they keep each clicked view reachable
   * after the fragment's references are cleared.
   */
  private View backBtnView;

  private View btnSearchView;

  private View btnShareView;

  private View btnBuyView;

  private View imageCartView;

  /**
   * The fragment's fields are written directly, so they must be accessible from this package. Any
   * id absent from source, or holding a view of another class, throws at its lookup and stops
   * binding there.
   */
  public MallStoreFragment_ViewBinding(final  MallStoreFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.cartPrice = Utils.findRequiredViewAsType(source, R.id.cart_price, "field 'cartPrice'", TextView.class);
    target.cartExpressFee = Utils.findRequiredViewAsType(source, R.id.cart_express_fee, "field 'cartExpressFee'", TextView.class);
    target.cartProductCount = Utils.findRequiredViewAsType(source, R.id.cart_product_count, "field 'cartProductCount'", QMUIRoundButton.class);
    View view;
    // A single lookup yields the cart image for both the imageCart field and the showCart
    // listener.
    view = Utils.findRequiredView(source, R.id.image_cart, "field 'imageCart' and method 'showCart'");
    target.imageCart = Utils.castView(view, R.id.image_cart, "field 'imageCart'", MyImageView.class);
    imageCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCart();
      }
    });
    // rootView is read from store_root_view, not root_view, and must be a CoordinatorLayout.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.store_root_view, "field 'rootView'", CoordinatorLayout.class);
    target.mTabSegment = Utils.findRequiredViewAsType(source, R.id.tabSegment, "field 'mTabSegment'", QMUITabSegment.class);
    target.contentViewPager = Utils.findRequiredViewAsType(source, R.id.contentViewPager, "field 'contentViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'goback'");
    target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", ImageView.class);
    backBtnView = view;
    // The debouncing listener drops clicks that arrive while an earlier click is still pending, so
    // goback runs once per tap burst.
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
    // The share button is found, cast to ImageView for btnShare, and given the listener that calls
    // share.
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
    // No fragment field is bound for the buy button; the view is found without a cast only to
    // attach go2Buy and is remembered in btnBuyView.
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
    MallStoreFragment target = this.target;
    // Capturing then clearing target up front means a second unbind sees null and throws rather
    // than touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are released so it does not keep views from a layout that is
    // being discarded.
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

    // Detaching listeners breaks the link from each view to the listener that holds the fragment.
    // The stored view fields are cleared after that.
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
