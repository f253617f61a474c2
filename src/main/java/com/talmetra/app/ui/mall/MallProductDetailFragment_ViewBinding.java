/*
 * Binds the product detail screen's views into the fields of a MallProductDetailFragment and wires
 * six views' clicks to its methods. The constructor looks up every view by id in the given root,
 * assigns it to the target and attaches listeners. It keeps each clicked view in a field of its
 * own. Calling unbind later clears the target's view fields and those listeners. Unbind may be
 * called only once per binding.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.common.QDWebView;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.youth.banner.Banner;

public class MallProductDetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind. Null afterwards, which is how a second unbind call is
   * detected.
   */
  private MallProductDetailFragment target;

  /**
   * The clicked views are kept here rather than read back from the target, because unbind has
   * already nulled the target's fields by the time it detaches the listeners.
   */
  private View view7f0900a0;

  private View view7f0900da;

  private View view7f0900a8;

  private View view7f0903d7;

  private View view7f090238;

  private View view7f090091;

  public MallProductDetailFragment_ViewBinding(final MallProductDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is absent from source or the view is not a Banner. The quoted
    // text names the field in that error.
    target.productBanner = Utils.findRequiredViewAsType(source, R.id.product_banner, "field 'productBanner'", Banner.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    target.productPrice = Utils.findRequiredViewAsType(source, R.id.product_price, "field 'productPrice'", TextView.class);
    // The view is fetched untyped first and cast separately, because the same view is needed both
    // as the btnClose field and as the click source. A missing id fails with a message naming both
    // roles.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'back'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", ImageView.class);
    view7f0900a0 = view;
    // The debouncing listener drops clicks that arrive before the previous one has been handled,
    // so a quick double tap calls back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'share'");
    target.btnShare = Utils.castView(view, R.id.btn_share, "field 'btnShare'", ImageView.class);
    view7f0900da = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btnContact' and method 'go2Contact'");
    target.btnContact = Utils.castView(view, R.id.btn_contact, "field 'btnContact'", ImageView.class);
    view7f0900a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Contact();
      }
    });
    target.cartPrice = Utils.findRequiredViewAsType(source, R.id.cart_price, "field 'cartPrice'", TextView.class);
    target.cartExpressFee = Utils.findRequiredViewAsType(source, R.id.cart_express_fee, "field 'cartExpressFee'", TextView.class);
    target.cartProductCount = Utils.findRequiredViewAsType(source, R.id.cart_product_count, "field 'cartProductCount'", QMUIRoundButton.class);
    // Add-to-cart follows the same pattern: the field is set and the click goes to add().
    view = Utils.findRequiredView(source, R.id.product_add_cart, "field 'productAddCart' and method 'add'");
    target.productAddCart = Utils.castView(view, R.id.product_add_cart, "field 'productAddCart'", QMUIRoundButton.class);
    view7f0903d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    target.productInfoDiv = Utils.findRequiredViewAsType(source, R.id.product_info_div, "field 'productInfoDiv'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.image_cart, "field 'imageCart' and method 'showCart'");
    target.imageCart = Utils.castView(view, R.id.image_cart, "field 'imageCart'", MyImageView.class);
    view7f090238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCart();
      }
    });
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", QDWebView.class);
    target.itemSourcePrice = Utils.findRequiredViewAsType(source, R.id.item_source_price, "field 'itemSourcePrice'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.product_root_view, "field 'rootView'", ConstraintLayout.class);
    // The buy button is bound only for its click. The fragment has no field for it, so
    // view7f090091 is the only place it is kept.
    view = Utils.findRequiredView(source, R.id.btn_buy, "method 'go2Buy'");
    view7f090091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Buy();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field cleared before the work starts. A repeated
    // call then hits the null check and throws instead of clearing again.
    MallProductDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to these views.
    target.productBanner = null;
    target.productName = null;
    target.productPrice = null;
    target.btnClose = null;
    target.btnShare = null;
    target.btnContact = null;
    target.cartPrice = null;
    target.cartExpressFee = null;
    target.cartProductCount = null;
    target.productAddCart = null;
    target.productInfoDiv = null;
    target.imageCart = null;
    target.webview = null;
    target.itemSourcePrice = null;
    target.rootView = null;

    // Each listener is an anonymous class that captures target. Setting it to null removes the
    // view's path back to the fragment, and the stored view is then released too.
    view7f0900a0.setOnClickListener(null);
    view7f0900a0 = null;
    view7f0900da.setOnClickListener(null);
    view7f0900da = null;
    view7f0900a8.setOnClickListener(null);
    view7f0900a8 = null;
    view7f0903d7.setOnClickListener(null);
    view7f0903d7 = null;
    view7f090238.setOnClickListener(null);
    view7f090238 = null;
    view7f090091.setOnClickListener(null);
    view7f090091 = null;
  }
}
