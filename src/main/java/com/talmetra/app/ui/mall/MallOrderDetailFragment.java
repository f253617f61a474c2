/*
 * Shows one mall order's details and drives its follow-up actions: paying, buying again, viewing
 * shipments and claiming money packets. An order id arrives through a sticky EventBus message,
 * which triggers getOrder; its response is parsed into curOrder, rendered by updateOrderInfo, and
 * then used to look up shipment tracking. The flags set by those messages (showPay, isShowPaypal,
 * payed, checkMoneyPacket) decide whether a load also opens the payment sheet, the PayPal page or
 * the money-packet check. While an order is awaiting payment, a ten-minute countdown runs from the
 * order timestamp. When it ends, the countdown cancels the order and reloads it.
 */
package com.talmetra.app.ui.mall;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Address;
import com.talmetra.app.pojo.Express;
import com.talmetra.app.pojo.Money;
import com.talmetra.app.pojo.MoneyDetail;
import com.talmetra.app.pojo.Order;
import com.talmetra.app.pojo.OrderInfoItem;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.PayUtil;
import com.talmetra.app.ui.components.dialog.MoneyPacketDialog;
import com.talmetra.app.ui.me.MeMoneyFragment;
import com.talmetra.app.ui.msg.MsgFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderDetailFragment extends BaseFragment {
    @BindView(R.id.status_pic)
    ImageView statusPic;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.order_status_div)
    ConstraintLayout orderStatusDiv;
    @BindView(R.id.order_status)
    TextView orderStatus;
    @BindView(R.id.order_addr)
    LinearLayout orderAddr;
    @BindView(R.id.store_name_div)
    LinearLayout storeNameDiv;
    @BindView(R.id.order_detail)
    LinearLayout orderDetail;
    @BindView(R.id.store_name)
    TextView storeName;
    @BindView(R.id.order_pay_lefttime)
    TextView orderPayLefttime;
    @BindView(R.id.pay_time_div)
    LinearLayout payTimeDiv;


    @BindView(R.id.addr_name)
    TextView addrName;
    @BindView(R.id.addr_mobile)
    TextView addrMobile;
    @BindView(R.id.addr_addr)
    TextView addrAddr;

    @BindView(R.id.product_group)
    LinearLayout productGroup;

    @BindView(R.id.order_price_title)
    TextView orderPriceTitle;
    @BindView(R.id.order_price_value)
    TextView orderPriceValue;

    @BindView(R.id.order_modify_addr)
    ImageView orderModifyAddr;

    @BindView(R.id.order_product_detail)
    LinearLayout orderProductDetail;
    @BindView(R.id.msg_line1)
    View msgLine1;
    @BindView(R.id.order_rate_detail)
    LinearLayout orderRateDetail;
    @BindView(R.id.btn_pay)
    QMUIRoundButton btnPay;
    @BindView(R.id.btn_order)
    ImageView btnOrder;
    @BindView(R.id.btn_contact)
    LinearLayout btnContact;
    @BindView(R.id.product_group_div)
    NestedScrollView productGroupDiv;
    @BindView(R.id.btn_buy)
    QMUIRoundButton btnBuy;


    @BindView(R.id.express_title)
    TextView expressTitle;
    @BindView(R.id.express_name_title)
    TextView expressNameTitle;
    @BindView(R.id.express_name)
    TextView expressName;
    @BindView(R.id.express_num)
    TextView expressNum;
    @BindView(R.id.express_view)
    LinearLayout expressView;

    @BindView(R.id.btn_express_detail)
    QMUIRoundButton btnExpressDetail;
    /**
     * Tracking page address, stored only after getExpress receives one that starts with "https";
     * go2Express does nothing while it is empty.
     */
    private String expressUrl;
    /**
     * Id of the order on screen, taken from the incoming EventBus message; every order, PayPal and
     * cancel request sends it as "order_id".
     */
    private String orderId;
    private BaseRecyclerAdapter<Product> mAdapter;
    /**
     * Last order parsed from the server, or null until the first successful load; go2Buy,
     * go2Products and getExpress read it.
     */
    private Order curOrder;
    /**
     * Seconds used by the payment countdown: elapsed seconds at first, then remaining seconds,
     * decremented once per tick by settime.
     */
    private int lefttime;
    private String noStorage;
    CountDownTimer timer;
    /**
     * When set, the next load of an order awaiting payment opens the payment sheet once and then
     * clears this flag.
     */
    private boolean showPay = false;
    private boolean isShowEuroTransfer = false;
    private boolean isShowPaypal = false;
    /**
     * Set from incoming messages; while true, a reload never opens the PayPal page even if
     * isShowPaypal is set.
     */
    private boolean payed = false;
    /**
     * Once set by a status-refresh message, every later successful load also checks for new money
     * packets; nothing in this class clears it.
     */
    private boolean checkMoneyPacket = false;

    @Override
    protected View onCreateView() {
        // Inflates the layout without a parent and binds the annotated views, so these fields are
        // only usable after this method runs.
        View future = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_mall_order_detail, null);
        ButterKnife.bind(this, future);

        setStatusBarTransparent(MainActivity.getMyActivity());
        // Registration must come after binding, because a sticky message delivered on registration
        // can start a load that touches the bound views.
        EventBus.getDefault().register(MallOrderDetailFragment.this);

        // Posted with an empty payload each time the view is created; this class has no handler
        // for this key.
        EventBus.getDefault().post(new EventBusMsg("ebus_refresh_card_pay", ""));
        return future;
    }

    /**
     * Sticky, so the message that opened this screen is delivered at registration even if it was
     * posted before the fragment existed. EventBus keeps one sticky event per class, so only the
     * latest sticky EventBusMsg is replayed. Keys not listed here are ignored.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {
        // Opening message: sets the order id and loads it. Any non-empty "showPay" value, even
        // "false", turns on the automatic payment sheet.
        if (event.getKey().equals("ebus_get_order_data")) {
            JSONObject msg = (JSONObject) event.getMsg();
            orderId = msg.getString("orderId");
            if (StringUtils.isNotEmpty(msg.getString("showPay")))
                showPay = true;
            onDataLoaded(true);
        }
        // Refresh after a payment step. The flags are read only from a JSONObject payload, and
        // only the keys present overwrite the current values. Without an order id no reload
        // happens.
        if (event.getKey().equals("ebus_refresh_order_status")) {
            if (event.getMsg() != null && event.getMsg() instanceof JSONObject) {
                JSONObject msg = (JSONObject) event.getMsg();
                if (msg.containsKey("isShowEuroTransfer"))
                    isShowEuroTransfer = msg.getBoolean("isShowEuroTransfer");
                if (msg.containsKey("isShowPaypal"))
                    isShowPaypal = msg.getBoolean("isShowPaypal");
                if (msg.containsKey("payed"))
                    payed = msg.getBoolean("payed");
            }

            if (StringUtils.isNotEmpty(orderId)) {
                checkMoneyPacket = true;
                onDataLoaded(true);
            }
        }
        // Like the refresh case, but it also supplies the order id, so it works before any order
        // has been loaded. It assumes a JSONObject payload.
        if (event.getKey().equals("ebus_get_refresh_order_status")) {
            checkMoneyPacket = true;
            JSONObject msg = (JSONObject) event.getMsg();
            orderId = msg.getString("orderId");
            if (msg.containsKey("isShowEuroTransfer"))
                isShowEuroTransfer = msg.getBoolean("isShowEuroTransfer");
            if (msg.containsKey("isShowPaypal"))
                isShowPaypal = msg.getBoolean("isShowPaypal");
            if (msg.containsKey("payed"))
                payed = msg.getBoolean("payed");
            onDataLoaded(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep ticking into destroyed views and could still send the
        // cancel request.
        if (timer != null)
            timer.cancel();
        EventBus.getDefault().unregister(MallOrderDetailFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarTransparent(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Public entry for the money-packet check; getOrder calls it after a load when
     * checkMoneyPacket is set.
     */
    public void refreshPacket() {
        //查询红包领取情况
        getUserBrokenMoney();
    }

    /**
     * Rebuilds the thumbnail strip from scratch: at most the first three products get a 60dp
     * image, and one extra "more" icon is added when there are over three. For example, five
     * products give three thumbnails plus the icon. Each product's image list must hold at least
     * one entry.
     */
    private void initProducts(List<Product> products, LinearLayout productGroup) {
        productGroup.removeAllViews();
        for (int i = 0; i < products.size(); i++) {
            if (i < 3) {
                Product product = products.get(i);
                MyImageView imageView = new MyImageView(getContext());
                imageView.setImageURL(product.getImage().get(0));
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(60), QMUIDisplayHelper.dpToPx(60));
                // The right margin is in raw pixels, not dp, unlike the 60dp size.
                layoutParams.setMargins(0, 0, 5, 0);
                productGroup.addView(imageView, layoutParams);
            }
        }
        if (products.size() > 3) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(60), QMUIDisplayHelper.dpToPx(60));
            layoutParams.setMargins(0, 0, 5, 0);
            productGroup.addView(imageView, layoutParams);
        }
    }

    /**
     * The refresh argument is not used. The catch only covers exceptions thrown while the request
     * is being sent, not failures reported later through the callback.
     */
    private void onDataLoaded(boolean refresh) {
        try {
            getOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking loading tip, then requests the order. On success it optionally checks money
     * packets, replaces curOrder, renders it and then queries tracking. On error it only hides the
     * tip, so the previous data stays on screen.
     */
    private void getOrder() {
        JSONObject param = new JSONObject();
        param.put("order_id", orderId);
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在查询订单状态...")
                .create();
        tipDialog.show();
        HttpService.mallService.orderDetail(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject msg, String token) {
                tipDialog.dismiss();
                if (checkMoneyPacket)
                    refreshPacket();
                Gson gson = new Gson();
                // curOrder is set before getExpress runs, because getExpress reads the tracking
                // number from it.
                MallOrderDetailFragment.this.curOrder = gson.fromJson(msg.toString(), Order.class);
                updateOrderInfo(curOrder);
                getExpress();
            }

            @Override
            public void Error(final JSONObject msg) {
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Renders an order on the UI thread so network callbacks can call it. Status -1, 1 and 3 hide
     * the countdown and show buy-again. Status 0 shows the pay button and starts the countdown.
     * Any other status leaves those views as a previous render left them.
     */
    public void updateOrderInfo(final Order order) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any old countdown is stopped first, so a reload never leaves two timers running
                // or keeps a countdown for an order that is no longer unpaid.
                if (timer != null)
                    timer.cancel();
                if (order.getOrder_status().getStatus() == -1) {//已取消
                    payTimeDiv.setVisibility(View.GONE);
                    statusPic.setImageResource(R.mipmap.shop_order_status_cancel);
                    btnBuy.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.GONE);
                } else if (order.getOrder_status().getStatus() == 0) {//待付款
                    payTimeDiv.setVisibility(View.VISIBLE);
                    statusPic.setImageResource(R.mipmap.list_ic_pay);
                    btnPay.setVisibility(View.VISIBLE);
                    btnBuy.setVisibility(View.GONE);
                    setLeftTime(order.getTimestamp());
                } else if (order.getOrder_status().getStatus() == 1) {//待发货
                    payTimeDiv.setVisibility(View.GONE);
                    statusPic.setImageResource(R.mipmap.list_ic_undeliver);
                    btnBuy.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.GONE);
                } else if (order.getOrder_status().getStatus() == 3) {//待收货
                    payTimeDiv.setVisibility(View.GONE);
                    statusPic.setImageResource(R.mipmap.list_ic_deliver);
                    btnBuy.setVisibility(View.VISIBLE);
                    btnPay.setVisibility(View.GONE);
                    // The express view is made visible only in this branch and is never hidden
                    // again by later renders.
                    expressView.setVisibility(View.VISIBLE);
                    expressNum.setText(order.getTracking_number());
                }
                orderStatus.setText(order.getOrder_status().getName());
                setAddress(order);
                showStoreAndProducts(order);
                showOrderInfo(order);
                // Runs after showStoreAndProducts and clears productGroup first, so the strip ends
                // up with the capped thumbnails built here.
                initProducts(order.getProduct_info(), productGroup);
                // The payable amount is formatted by CommonUtil and prefixed with the euro string
                // resource.
                orderPriceValue.setText(getString(R.string.money_euro) + CommonUtil.bigDecimal2fixed(order.getPrice_info().getPay_price_ou()));

                // tracking_info is a JSON string inside the order; only its "tracking_type" is
                // shown, as the carrier name.
                String tracking_info = order.getTracking_info();
                if (StringUtils.isNotEmpty(tracking_info)) {
                    JSONObject object = JSONObject.parseObject(tracking_info);
                    if (object != null) {
                        expressName.setText(object.getString("tracking_type"));
                    }
                }
                // Opens the payment sheet only while the fragment is visible and the order is
                // still unpaid. Otherwise showPay stays set for a later load.
                if (showPay && MallOrderDetailFragment.this.isVisible() && order.getOrder_status().getStatus() == 0) {
                    PayUtil.showPayBottomSheetGrid(MallOrderDetailFragment.this, orderId);
                    showPay = false;
                }

                // Like showPay, the PayPal page is asked for once per request; the reload that
                // follows leaving that page must not open it again.
                if (isShowPaypal && !payed && MallOrderDetailFragment.this.isVisible() && order.getOrder_status().getStatus() == 0) {
                    go2Paypal();
                    isShowPaypal = false;
                }
            }
        });
    }

    /**
     * Asks the server for PayPal payment data and opens the returned "pay_data.info" page in a web
     * view tagged "order_pay". A missing or empty value does nothing silently. Errors show the
     * server message through a looper-aware toast.
     */
    private void go2Paypal() {
        JSONObject param = new JSONObject();
        param.put("order_id", orderId);
        showLoading(getContext());
        HttpService.mallService.paypal(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject msg, String token) {
                hideLoading();
                JSONObject payData = msg.getJSONObject("pay_data");
                if (payData != null) {
                    String info = payData.getString("info");
                    if (StringUtils.isNotEmpty(info)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                go2Webview(info, "", "order_pay");
                            }
                        });
                    }
                }
            }

            @Override
            public void Error(final JSONObject msg) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), msg.getString("message"));
            }
        });
    }

    /**
     * lastTime is the order timestamp in epoch seconds. Elapsed time is now minus lastTime, and
     * the window is 600 seconds. Example: lastTime 1000 and now 1250 give 250 elapsed, so 350
     * remain and the timer runs 350000 ms. Past 600 seconds no timer starts and the label keeps
     * its previous text.
     */
    private void setLeftTime(String lastTime) {
        if (timer != null) {
            timer.cancel();
        }
        int last = Integer.parseInt(lastTime);
        int now = (int) (new Date().getTime() / 1000);
        lefttime = now - last;
        if (lefttime <= 600) {
            lefttime = 600 - lefttime;
            //支付倒计时，结束后取消订单并刷新
            timer = new CountDownTimer(lefttime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The label comes from the lefttime counter, not millisUntilFinished. The
                    // counter is decremented before formatting, so a 350-second start first shows
                    // 349.
                    String time = DateUtil.formatMinuteAndSecond(settime());
                    orderPayLefttime.setText(time);
                }

                @Override
                public void onFinish() {
                    orderPayLefttime.setText("00:00");
                    JSONObject param = new JSONObject();
                    param.put("order_id", orderId);
                    // The order is reloaded whether the cancel succeeds or fails, so the screen
                    // always shows the status the server reports afterwards.
                    HttpService.mallService.cancelOrder(param, new DataServiceHandle() {
                        @Override
                        public void Success(JSONObject msg, String token) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDataLoaded(true);
                                }
                            });
                        }

                        @Override
                        public void Error(final JSONObject msg) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onDataLoaded(true);
                                }
                            });
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Decrements and returns the remaining seconds; only the countdown's tick calls it.
     */
    private int settime() {
        lefttime--;
        return lefttime;
    }


    /**
     * The order must carry address info; its name, mobile and address fill the three address rows.
     */
    private void setAddress(Order order) {
        Address address = order.getAddress_info();
        addrName.setText(address.getName());
        addrMobile.setText(address.getMobile());
        addrAddr.setText(address.getAddress());
    }

    /**
     * Sets the store name and appends one image per product to productGroup without clearing it
     * first. Each product needs at least one image URL.
     */
    public void showStoreAndProducts(Order order) {
        storeName.setText(order.getStore_info().getStore_name());
        for (final Product product : order.getProduct_info()) {
            MyImageView imageView = new MyImageView(getContext());
            imageView.setImageURL(product.getImage().get(0));
            productGroup.addView(imageView);
        }
    }

    /**
     * Fills the three detail sections from the order's server-built title and value lists: order
     * info, price info and payment info.
     */
    public void showOrderInfo(Order order) {
        addItem(order.getOrder_info_list(), orderDetail);
        addItem(order.getPrice_info_list(), orderProductDetail);
        addItem(order.getPay_info_list(), orderRateDetail);
    }

    /**
     * Clears the target group and inflates one title/value row per item, in list order. The
     * order-number row gets a visible copy button that copies its value. The two discount titles
     * show their value in red unless it is exactly "0 €". Titles are compared as exact strings, so
     * wording changes on the server break these cases.
     */
    private void addItem(List<OrderInfoItem> list, final ViewGroup viewGroup) {
        viewGroup.removeAllViews();
        for (final OrderInfoItem item : list) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_mall_order_price, null);
            TextView title = (TextView) view.findViewById(R.id.item_name);
            title.setText(item.getTitle());
            TextView value = (TextView) view.findViewById(R.id.item_value);
            value.setText(item.getValue());
            if (item.getTitle().equals("订单编号")) {
                TextView copy = (TextView) view.findViewById(R.id.btn_copy);
                copy.setVisibility(View.VISIBLE);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUIutils.copyToClipboard(getContext(), item.getValue());
                    }
                });
            } else if ("运费减免".equals(item.getTitle()) || "零钱抵扣".equals(item.getTitle())) {
                if (!"0 €".equals(item.getValue()))
                    value.setTextColor(Color.RED);
            }
            viewGroup.addView(view);
        }


    }

    @OnClick(R.id.btn_back)
    public void back() {
        // Leaves this screen; any running countdown is stopped later, in onDestroy.
        popBackStack();
    }

    @OnClick(R.id.btn_pay)
    public void go2Pay() {
        // Ignores taps while the fragment is not visible, because the payment sheet is attached to
        // this fragment.
        if (this.isVisible())
            PayUtil.showPayBottomSheetGrid(MallOrderDetailFragment.this, orderId);
    }

    @OnClick(R.id.btn_buy)
    public void go2Buy() {
        // Asks for confirmation, then adds each product to the cart as many times as the number on
        // its first SKU. A product with SKU number "2" is added twice and counts 2. Products
        // without SKUs are skipped.
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle("再次购买")
                .setMessage("确定要再次购买吗？不可购买商品将不会加入购物车")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_POSITIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        int count = 0;
                        for (Product product : curOrder.getProduct_info()) {
                            List<ProductSku> skus = product.getProduct_sku();
                            if (skus != null && skus.size() > 0) {
                                int num = Integer.parseInt(skus.get(0).getNumber());
                                for (int i = 0; i < num; i++) {
                                    Cart.add2Cart(getContext(), product);
                                    count++;
                                }
                            }
                        }
                        // Sticky, so a cart screen created later still receives the refresh
                        // request.
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", ""));
                        // The toast reports the total number of add2Cart calls, not the number of
                        // distinct products.
                        ToastUtil.show(getContext(), CommonUtil.formatByParams("已成功向购物车加入{0}件商品", count));
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    @OnClick({R.id.btn_order, R.id.product_group})
    public void go2Products() {
        // Tapping before the first successful load does nothing.
        if (curOrder == null)
            return;
        // The product list is passed as a JSON string of the current product info, together with
        // the order's snapshot value.
        Bundle bundle = new Bundle();
        bundle.putString("productList", JSONArray.toJSONString(curOrder.getProduct_info_current()));
        bundle.putString("snapshot", curOrder.getSnapshot());

        MallOrderProductsFragment orderFragment = new MallOrderProductsFragment();
        orderFragment.setArguments(bundle);
        startFragment(orderFragment);
    }

    @OnClick(R.id.btn_contact)
    public void go2Contact() {
        // Opens the contact conversation supplied by MsgFragment.
        startFragment(MsgFragment.getContactFragment());
    }


    /**
     * Runs only when the order has a tracking number. Only a returned URL starting with "https" is
     * kept and reveals the detail button; any other result leaves the button in its previous
     * state.
     */
    private void getExpress() {
        if (StringUtils.isNotEmpty(curOrder.getTracking_number())) {
            JSONObject param = new JSONObject();
            param.put("tracking_number", curOrder.getTracking_number());
            showLoading(getContext());
            HttpService.mallService.tracking(param, new DataServiceHandle() {
                @Override
                public void Success(JSONObject msg, String token) {
                    hideLoading();
                    Express express = new Gson().fromJson(msg.toJSONString(), Express.class);
                    String res = express.getUrl();
                    if (StringUtils.isNotEmpty(res) && res.startsWith("https")) {
                        expressUrl = res;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btnExpressDetail.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                }

                @Override
                public void Error(final JSONObject msg) {
                    hideLoading();
                }
            });
        }
    }

    /**
     * expressUrl is empty until getExpress has accepted a URL, so early taps do nothing.
     */
    @OnClick(R.id.btn_express_detail)
    public void go2Express() {
        if (StringUtils.isNotEmpty(expressUrl))
            go2Webview(expressUrl);
    }

    @OnClick(R.id.expressLayout)
    public void copyExpress() {
        // Copies whatever tracking number is currently shown, which is set only for orders with
        // status 3.
        CommonUIutils.copyToClipboard(getContext(), expressNum.getText().toString());
    }


    /**
     * Fetches the user's money records and shows at most one new packet dialog per call. Records
     * of type "1", records created more than 24 hours ago, and records already marked read in
     * shared storage are skipped. The first remaining record is shown and marked read, then the
     * loop stops.
     */
    private void getUserBrokenMoney() {
        HttpService.mallService.getUserBrokenMoney(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject msg, String token) {
                Money money = JSONObject.parseObject(msg.toString(), Money.class);
                Log.e("TAG", "1111222333: ");
                if (money.getMoneydetail() != null && money.getMoneydetail().size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("TAG", "444445556666: ");
                            for (MoneyDetail detail : money.getMoneydetail()) {
                                if ("1".equals(detail.getType()))
                                    continue;
                                // Age is measured in milliseconds from the parsed create_time; 24
                                // * 60 * 60 * 1000 is 86400000 ms.
                                if (System.currentTimeMillis() - DateUtil.getDateTimeFromatString(detail.getCreate_time()) > 24 * 60 * 60 * 1000)//超过24小时
                                    continue;
                                if (StringUtils.isNotEmpty((String) SPStorageUtils.get(getContext(), "storage_money_packet_read" + detail.getId(), "")))
                                    continue;
                                // The tip string is split on ";", and its first part is both the
                                // dialog button text and the value the click check compares with.
                                final String[] arr = getString(R.string.money_packet_tip).split(";");
                                final MoneyPacketDialog dialog = new MoneyPacketDialog(getContext());
                                // The stored value is in hundredths, so dividing by 100 turns 1250
                                // into 12.5, formatted with the RMB suffix.
                                dialog.setData(CommonUtil.bigDecimal2fixed(detail.getValue().divide(new BigDecimal(100))) + getString(R.string.money_rmb), detail.getDes(), arr[0]);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancel(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setGo2Packet(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens the money screen only when the clicked view's text
                                        // matches the first tip part; other clicks leave the
                                        // dialog open.
                                        if (((TextView) v).getText().toString().equals(arr[0])) {
                                            startFragment(new MeMoneyFragment());
                                            dialog.dismiss();
                                        }
                                    }
                                });
                                dialog.show();

                                Log.e("TAG", "777778888999: ");
                                // The read marker is keyed by the record id and written as soon as
                                // the dialog is shown, so the same packet is never offered again,
                                // even if the user just cancels.
                                SPStorageUtils.put(getContext(), "storage_money_packet_read" + detail.getId(), detail.getId());
                                break;
                            }
                        }
                    });
                }
            }

            @Override
            public void Error(final JSONObject msg) {
                // Errors are ignored except the one whose message equals the forbidden-user
                // string, which posts a sticky message so another screen can react later.
                if (getString(R.string.text_forbide).equals(msg.getString("message"))) {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_fobide_user", ""));
                }
            }
        });
    }

    private void initTimer() {
    }
}
