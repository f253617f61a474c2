/*
 * Looks up every view MallOrderDetailFragment uses in the inflated source view, stores each one in
 * the fragment's fields, and attaches click listeners that call the fragment's handlers: back,
 * go2Pay, go2Buy, go2Products, go2Contact, go2Express and copyExpress. The constructor must run
 * after the layout is inflated. unbind reverses the work exactly once by nulling the fragment's
 * fields and detaching every listener, and a second call throws. The clickable views are also held
 * in this object's own fields, so unbind can still reach them after the fragment's fields are
 * cleared.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.talmetra.app.R;

/**
 * Binds MallOrderDetailFragment's status, address, store, products, price, parcel and action views,
 * and routes back, pay, buy again, products, contact, parcel detail and copy-number clicks.
 */
public class MallOrderDetailFragment_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the fragment's fields. It is set to null on unbind, which is also how
   * a repeated unbind is detected.
   */
  private MallOrderDetailFragment target;
  /**
   * Each of these fields holds a view that received a click listener. unbind detaches the listener
   * through it, because each listener captures the fragment and would otherwise keep it reachable
   * from the view tree.
   */
  private View btnBackView;
  private View btnPayView;
  private View btnBuyView;
  private View btnOrderView;
  private View productGroupView;
  private View btnContactView;
  private View btnExpressDetailView;
  private View expressLayoutView;

  /**
   * Every lookup is required. If the source lacks an id, or the view has a different type,
   * ButterKnife's Utils throws with the quoted field or method description naming the offender. A
   * layout change that drops or retypes one of these ids therefore fails here at bind time instead
   * of later as a null view.
   */
  public MallOrderDetailFragment_ViewBinding(final MallOrderDetailFragment target, View source) {
    this.target = target;

    // Reused for each view that both fills a field and gets a listener. The view is fetched
    // untyped once, cast for the field, and kept in its own field for unbinding.
    View view;
    target.statusPic = Utils.findRequiredViewAsType(source, R.id.status_pic, "field 'statusPic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until a reset it
    // posts to the main thread has run, so a quick double tap calls back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.orderStatusDiv = Utils.findRequiredViewAsType(source, R.id.order_status_div, "field 'orderStatusDiv'", ConstraintLayout.class);
    target.orderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'orderStatus'", TextView.class);
    target.orderAddr = Utils.findRequiredViewAsType(source, R.id.order_addr, "field 'orderAddr'", LinearLayout.class);
    target.storeNameDiv = Utils.findRequiredViewAsType(source, R.id.store_name_div, "field 'storeNameDiv'", LinearLayout.class);
    target.orderDetail = Utils.findRequiredViewAsType(source, R.id.order_detail, "field 'orderDetail'", LinearLayout.class);
    target.storeName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'storeName'", TextView.class);
    target.orderPayLefttime = Utils.findRequiredViewAsType(source, R.id.order_pay_lefttime, "field 'orderPayLefttime'", TextView.class);
    target.payTimeDiv = Utils.findRequiredViewAsType(source, R.id.pay_time_div, "field 'payTimeDiv'", LinearLayout.class);
    target.addrName = Utils.findRequiredViewAsType(source, R.id.addr_name, "field 'addrName'", TextView.class);
    target.addrMobile = Utils.findRequiredViewAsType(source, R.id.addr_mobile, "field 'addrMobile'", TextView.class);
    target.addrAddr = Utils.findRequiredViewAsType(source, R.id.addr_addr, "field 'addrAddr'", TextView.class);
    // product_group and btn_order further down both call go2Products, so tapping the product list
    // or that image opens the same screen.
    view = Utils.findRequiredView(source, R.id.product_group, "field 'productGroup' and method 'go2Products'");
    target.productGroup = Utils.castView(view, R.id.product_group, "field 'productGroup'", LinearLayout.class);
    productGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Products();
      }
    });
    target.orderPriceTitle = Utils.findRequiredViewAsType(source, R.id.order_price_title, "field 'orderPriceTitle'", TextView.class);
    target.orderPriceValue = Utils.findRequiredViewAsType(source, R.id.order_price_value, "field 'orderPriceValue'", TextView.class);
    target.orderModifyAddr = Utils.findRequiredViewAsType(source, R.id.order_modify_addr, "field 'orderModifyAddr'", ImageView.class);
    target.orderProductDetail = Utils.findRequiredViewAsType(source, R.id.order_product_detail, "field 'orderProductDetail'", LinearLayout.class);
    target.msgLine1 = Utils.findRequiredViewAsType(source, R.id.msg_line1, "field 'msgLine1'", View.class);
    target.orderRateDetail = Utils.findRequiredViewAsType(source, R.id.order_rate_detail, "field 'orderRateDetail'", LinearLayout.class);
    // The pay button calls go2Pay. Whether the button is shown is left to the fragment; this
    // binding only wires it.
    view = Utils.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'go2Pay'");
    target.btnPay = Utils.castView(view, R.id.btn_pay, "field 'btnPay'", QMUIRoundButton.class);
    btnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Pay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order, "field 'btnOrder' and method 'go2Products'");
    target.btnOrder = Utils.castView(view, R.id.btn_order, "field 'btnOrder'", ImageView.class);
    btnOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Products();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contact, "field 'btnContact' and method 'go2Contact'");
    target.btnContact = Utils.castView(view, R.id.btn_contact, "field 'btnContact'", LinearLayout.class);
    btnContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Contact();
      }
    });
    target.productGroupDiv = Utils.findRequiredViewAsType(source, R.id.product_group_div, "field 'productGroupDiv'", NestedScrollView.class);
    // btn_buy is bound the same way and calls go2Buy.
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btnBuy' and method 'go2Buy'");
    target.btnBuy = Utils.castView(view, R.id.btn_buy, "field 'btnBuy'", QMUIRoundButton.class);
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Buy();
      }
    });
    target.expressTitle = Utils.findRequiredViewAsType(source, R.id.express_title, "field 'expressTitle'", TextView.class);
    target.expressNameTitle = Utils.findRequiredViewAsType(source, R.id.express_name_title, "field 'expressNameTitle'", TextView.class);
    target.expressName = Utils.findRequiredViewAsType(source, R.id.express_name, "field 'expressName'", TextView.class);
    target.expressNum = Utils.findRequiredViewAsType(source, R.id.express_num, "field 'expressNum'", TextView.class);
    target.expressView = Utils.findRequiredViewAsType(source, R.id.express_view, "field 'expressView'", LinearLayout.class);
    // The parcel detail button calls go2Express. The parcel texts above it are bound only as
    // fields and have no listeners.
    view = Utils.findRequiredView(source, R.id.btn_express_detail, "field 'btnExpressDetail' and method 'go2Express'");
    target.btnExpressDetail = Utils.castView(view, R.id.btn_express_detail, "field 'btnExpressDetail'", QMUIRoundButton.class);
    btnExpressDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Express();
      }
    });
    // expressLayout gets no fragment field, only a listener for copyExpress. expressLayoutView is
    // therefore the only reference unbind has for detaching it.
    view = Utils.findRequiredView(source, R.id.expressLayout, "method 'copyExpress'");
    expressLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copyExpress();
      }
    });
  }

  /**
   * Must be called once, after the fragment's views are no longer used. The fragment must not
   * touch the bound fields afterwards, because they are all null.
   */
  @Override
  public void unbind() {
    MallOrderDetailFragment target = this.target;
    // A second call finds target already null and throws, so each binding may be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call hits the check above.
    this.target = null;

    // Nulling the view fields drops the fragment's references to the views of the destroyed
    // layout, so those views can be collected while the fragment object itself lives on.
    target.statusPic = null;
    target.btnBack = null;
    target.topbar = null;
    target.orderStatusDiv = null;
    target.orderStatus = null;
    target.orderAddr = null;
    target.storeNameDiv = null;
    target.orderDetail = null;
    target.storeName = null;
    target.orderPayLefttime = null;
    target.payTimeDiv = null;
    target.addrName = null;
    target.addrMobile = null;
    target.addrAddr = null;
    target.productGroup = null;
    target.orderPriceTitle = null;
    target.orderPriceValue = null;
    target.orderModifyAddr = null;
    target.orderProductDetail = null;
    target.msgLine1 = null;
    target.orderRateDetail = null;
    target.btnPay = null;
    target.btnOrder = null;
    target.btnContact = null;
    target.productGroupDiv = null;
    target.btnBuy = null;
    target.expressTitle = null;
    target.expressNameTitle = null;
    target.expressName = null;
    target.expressNum = null;
    target.expressView = null;
    target.btnExpressDetail = null;

    // Each anonymous listener holds the final target parameter. Removing the listeners breaks that
    // link from the views back to the fragment, and nulling the fields drops this object's own
    // hold on the views.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnPayView.setOnClickListener(null);
    btnPayView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
    btnOrderView.setOnClickListener(null);
    btnOrderView = null;
    productGroupView.setOnClickListener(null);
    productGroupView = null;
    btnContactView.setOnClickListener(null);
    btnContactView = null;
    btnExpressDetailView.setOnClickListener(null);
    btnExpressDetailView = null;
    expressLayoutView.setOnClickListener(null);
    expressLayoutView = null;
  }
}
