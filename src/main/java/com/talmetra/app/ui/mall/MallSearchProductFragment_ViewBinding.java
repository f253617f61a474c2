/*
 * Binds a MallSearchProductFragment's view fields and two click handlers to the views found under
 * a given root, and undoes this on unbind. The constructor looks up each required id in source,
 * casts it to the field's declared type and assigns it straight into the fragment. It also
 * attaches debouncing listeners that forward clicks on the buy button to go2Buy and on the cart
 * image to showCart. Both clicked views are kept in this binding's own fields, so unbind can
 * detach their listeners after the fragment's fields are cleared. Each binding can be unbound
 * once.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class MallSearchProductFragment_ViewBinding implements Unbinder {
  private MallSearchProductFragment target;

  /**
   * Held only so unbind can still reach the buy button and remove its listener after the
   * fragment's btnBuy field is nulled.
   */
  private View btnBuyView;

  private View imageCartView;

  /**
   * Each lookup throws if source has no view with that id or the view is of another class, quoting
   * the description string in the message. A layout change that drops or retypes a view therefore
   * fails here, not later with a null.
   */
  public MallSearchProductFragment_ViewBinding(final MallSearchProductFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.loadMoreView = Utils.findRequiredViewAsType(source, R.id.load_more_view, "field 'loadMoreView'", QMUIPullLoadMoreView.class);
    target.mPullLayout = Utils.findRequiredViewAsType(source, R.id.pull_layout, "field 'mPullLayout'", QMUIPullLayout.class);
    target.cartPrice = Utils.findRequiredViewAsType(source, R.id.cart_price, "field 'cartPrice'", TextView.class);
    target.cartExpressFee = Utils.findRequiredViewAsType(source, R.id.cart_express_fee, "field 'cartExpressFee'", TextView.class);
    View view;
    // One lookup serves both the field and the click binding, so the same view object is cast for
    // btnBuy and given the listener.
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'go2Buy'");
    target.btnBuy = Utils.castView(view, R.id.btn_buy, "field 'btnBuy'", Button.class);
    btnBuyView = view;
    // The debouncing listener ignores a second click that arrives before the first is handled, so
    // a quick double tap runs go2Buy only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Buy();
      }
    });
    target.cartView = Utils.findRequiredViewAsType(source, R.id.cart_view, "field 'cartView'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.image_cart, "field 'imageCart' and method 'showCart'");
    target.imageCart = Utils.castView(view, R.id.image_cart, "field 'imageCart'", MyImageView.class);
    imageCartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCart();
      }
    });
    target.cartProductCount = Utils.findRequiredViewAsType(source, R.id.cart_product_count, "field 'cartProductCount'", QMUIRoundButton.class);
    target.cartNumView = Utils.findRequiredViewAsType(source, R.id.cart_num_view, "field 'cartNumView'", ConstraintLayout.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    MallSearchProductFragment target = this.target;
    // Reading and clearing target first makes a second unbind throw instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mRecyclerView = null;
    target.loadMoreView = null;
    target.mPullLayout = null;
    target.cartPrice = null;
    target.cartExpressFee = null;
    target.btnBuy = null;
    target.cartView = null;
    target.imageCart = null;
    target.cartProductCount = null;
    target.cartNumView = null;
    target.rootView = null;

    // Listeners are removed because each one holds the fragment, and the views would otherwise
    // keep it reachable.
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
    imageCartView.setOnClickListener(null);
    imageCartView = null;
  }
}
