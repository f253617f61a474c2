/*
 * Shows one mall product's detail page (name, prices, image banner, HTML description) and a cart
 * bar that sums up the current store's cart. The product id arrives in a sticky EventBus message.
 * onDataLoaded then fetches the product, updateView renders it on the UI thread, the store detail
 * is fetched next, and getCartProducts can optionally check the cart against the server. Add and
 * plus handlers check stock and the purchase limit before changing Cart, then refresh the cart bar
 * and post a sticky refresh event for other pages. Network callbacks fill product, storeId and
 * storeDetail, and the click handlers read them, so buying and the cart sheet only work once those
 * loads have finished.
 */
package com.talmetra.app.ui.mall;

import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.common.QDWebView;
import com.talmetra.app.ui.components.BannerImageAdapter;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.ShareUtil;
import com.talmetra.app.ui.components.dialog.IKnowDialog;
import com.talmetra.app.ui.msg.MsgFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallProductDetailFragment extends BaseFragment {

    @BindView(R.id.btn_close)
    ImageView btnClose;
    @BindView(R.id.btn_share)
    ImageView btnShare;
    @BindView(R.id.product_banner)
    Banner productBanner;
    @BindView(R.id.product_price)
    TextView productPrice;
    @BindView(R.id.product_name)
    TextView productName;
    @BindView(R.id.item_source_price)
    TextView itemSourcePrice;
    @BindView(R.id.webview)
    QDWebView webview;

    /**
     * Comes from the sticky id message. It is sent in the product detail request and compared
     * against ids in the refresh events.
     */
    private String productId;
    @BindView(R.id.cart_price)
    TextView cartPrice;
    @BindView(R.id.cart_product_count)
    QMUIRoundButton cartProductCount;
    @BindView(R.id.image_cart)
    MyImageView imageCart;
    @BindView(R.id.cart_express_fee)
    TextView cartExpressFee;
    @BindView(R.id.product_info_div)
    ConstraintLayout productInfoDiv;
    @BindView(R.id.btn_contact)
    ImageView btnContact;
    @BindView(R.id.product_add_cart)
    QMUIRoundButton productAddCart;
    @BindView(R.id.product_root_view)
    ConstraintLayout rootView;


    /**
     * The product last passed to updateView, or null before the first load. add, share, showCart,
     * refreshCart's callers and getCartProducts all read it.
     */
    private Product product;
    /**
     * Set by getStoreDetail before its request is sent. The cart refresh event uses it to redraw
     * the cart bar.
     */
    private String storeId;
    /**
     * Null until the store request succeeds, and go2Buy treats null as a closed store. It is only
     * set after a product has been parsed, so whenever it is non-null, product is non-null too.
     */
    private Store storeDetail;

    @Override
    protected View onCreateView() {
        // The layout is inflated with no parent, so its root layout params come from the XML
        // alone.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_product_detail, null);
        ButterKnife.bind(this, root);

        // Registering here lets the sticky subscriber receive the last sticky EventBusMsg straight
        // away. EventBus keeps only one sticky event per event class, so only the most recently
        // posted key is replayed, whichever key that is.
        EventBus.getDefault().register(this);


        initTopbar();
        initData();
        return root;
    }


    /**
     * The handler branches on the message key. It runs on the posting thread, which is why UI work
     * inside it goes through runOnUiThread.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {
        if (event.getKey().equals("ebus_get_product_id")) {

            // A new id triggers a full load with isCheck true, so the cart is checked against the
            // server once the product arrives.
            productId = (String) event.getMsg();
            onDataLoaded(true, true);

        }
        if (event.getKey().equals("ebus_refresh_cart_data")) {
            // The product is only reloaded while this page is hidden, because this fragment also
            // receives its own cart notifications. The id match is a substring test, not an
            // equality test.
            if (event.getMsg() != null && !isVisible() && event.getMsg() instanceof String) {
                String id = (String) event.getMsg();
                if (StringUtils.isNotEmpty(id) && id.contains(productId)) {
                    onDataLoaded(true, false);
                }
            }

            // The cart bar is redrawn for every cart event, matched or not, using the store id
            // from the last store load.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCartInfo(storeId);
                }
            });
        }
        if (event.getKey().equals("ebus_refresh_product_data")) {
            // A null message reloads with isCheck false. That matters because getCartProducts
            // posts this exact event, and checking the cart again here would start another round
            // of validation.
            if (event.getMsg() == null) {
                onDataLoaded(true, false);
            } else {
                // Otherwise the message is a map. Only its "updateProducts" list is scanned, and
                // the first entry with this id is rendered locally without a network request.
                Map<String, List<Product>> map = (Map<String, List<Product>>) event.getMsg();
                Map<String, Object> tipMaps = new HashMap<>();
                if (map.get("updateProducts") != null) {
                    List<Product> products = map.get("updateProducts");
                    for (Product p : products) {
                        if (p.getProduct_id().equals(productId)) {
                            updateView(p);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregister pairs with the register in onCreateView. Without it, the destroyed
        // fragment would keep receiving events.
        EventBus.getDefault().unregister(this);
    }

    private void initData() {

    }

    /**
     * A null or empty list leaves the banner as it was. Otherwise each URL becomes one banner
     * page, and the banner height is set to the screen width so it shows square.
     */
    private void initBanner(List<String> bannerList) {
        if (bannerList != null && bannerList.size() > 0) {

            List<BannerDto> banners = new ArrayList<>();
            for (String i : bannerList) {
                BannerDto bannerDto = new BannerDto();
                bannerDto.setImage(i);
                banners.add(bannerDto);
            }

            productBanner.setAdapter(new BannerImageAdapter(banners));
            ViewGroup.LayoutParams layout = productBanner.getLayoutParams();
            layout.height = QMUIDisplayHelper.getScreenWidth(getContext());
        }
    }


    /**
     * On success the data is parsed into a Product, rendered, and used to fetch its store. When
     * isCheck is true, the cart check is queued on the UI thread because it shows a loading
     * dialog. Server errors are ignored, and parse or render exceptions are only printed.
     */
    private void onDataLoaded(boolean showLoading, boolean isCheck) {
        try {
            JSONObject request = new JSONObject();
            request.put("product_id", productId);
            HttpService.mallService.productDetail(request, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    try {

                        Product p = JSONObject.parseObject(data.toString(), Product.class);

                        updateView(p);
                        // The store request starts after updateView has set product. This ordering
                        // is what keeps the rule that storeDetail is only non-null when product
                        // is.
                        getStoreDetail(p.getStore_id());
                        if (isCheck) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getCartProducts();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getStoreDetail(String storeId) {
        // The id is stored before the request, so cart bar updates still use the right store even
        // if the store request fails.
        this.storeId = storeId;
        JSONObject request = new JSONObject();
        request.put("store_id", storeId);
        HttpService.mallService.storeDetail(request, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                // Only replaced on success. After an error the previous value, initially null,
                // stays in place.
                storeDetail = JSONObject.parseObject(data.toJSONString(), Store.class);
            }

            @Override
            public void Error(JSONObject data) {

            }
        });
    }


    /**
     * Shows the product's data on the UI thread.
     *
     * @param product
     */
    private void updateView(Product product) {
        // Assigned on the calling thread before the UI work is queued, so click handlers see the
        // new product at once.
        this.product = product;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCartInfo(product.getStore_id());
                productName.setText(product.getName());
                productPrice.setText(getString(R.string.money_euro) + CommonUtil.bigDecimal2fixed(product.getPrice()));
                // The original price is only shown when it exists and its integer part is
                // non-zero. For example, 0.50 gives intValue 0 and is not shown.
                if (product.getSource_price() != null && product.getSource_price().intValue() != 0) {
                    itemSourcePrice.setText(getResources().getString(R.string.money_euro) + CommonUtil.bigDecimal2fixed(product.getSource_price()));
                    // Makes the original price draw struck through.
                    itemSourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                List<String> images = product.getImage();
                initBanner(images);
                initRichText(product.getContent());

                // Defaults to zero freight and a zero threshold when the product carries no store
                // info.
                BigDecimal basicFreight = new BigDecimal(0);
                int full = 0;
                if (product.getStore_info() != null) {
                    full = product.getStore_info().getFull();
                    basicFreight = product.getStore_info().getBasic_freight();
                }
                String freight = CommonUtil.bigDecimal2fixed(basicFreight);
                // The freight string and the threshold are passed in that order as the two
                // arguments of the express-fee template.
                String expressFee = CommonUtil.formatByParams(getString(R.string.mall_cart_express), new Object[]{freight, full});
                cartExpressFee.setText(expressFee);
            }
        });
    }


    private void initRichText(String richText) {
        // Returning true after loadUrl keeps link clicks inside this WebView instead of handing
        // them to another app.
        webview.setWebViewClient(new QMUIWebViewClient(true, true) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The product content is loaded as HTML with an empty base URL, so relative links have no
        // origin to resolve against.
        webview.loadDataWithBaseURL("", richText,
                "text/html", "utf-8", null);
    }


    /**
     * Tells other pages that the cart has changed.
     */
    private void notifyRefreshCart(String id) {

        // Posted sticky so pages created later still get it. This fragment receives it too, and
        // its handler skips the reload while the page is visible.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", id));
    }

    /**
     * Reads the item count and total for the store from Cart. The currency string is appended
     * after the amount. A count of zero hides the badge and shows "0" followed by the unit.
     */
    private void updateCartInfo(String storeId) {
        int productNum = Cart.getStoreProductNum(storeId);

        String unit = getString(R.string.money_euro);
        if (productNum > 0) {
            cartProductCount.setText("" + productNum);
            cartProductCount.setVisibility(View.VISIBLE);

            BigDecimal price = Cart.getStoreProductPrice(storeId);
            cartPrice.setText(CommonUtil.bigDecimal2fixed(price) + getString(R.string.money_euro));


        } else {
            cartPrice.setText("0" + unit);
            cartProductCount.setVisibility(View.GONE);
        }
    }

    /**
     * If no product has loaded, nothing happens. With no SKUs the out-of-stock toast is shown and
     * an analytics event records the product id. Only the first SKU's stock is checked. Stock and
     * limit_buy must be numeric strings, because parseInt throws otherwise.
     */
    @OnClick(R.id.product_add_cart)
    public void add() {
        if (product != null) {
            int buy_num = Cart.getProductNum(getContext(), product.getProduct_id());
            if (product.getProduct_sku() == null || product.getProduct_sku().size() == 0) {
                ToastUtil.show(getContext(), "\u5e93\u5b58\u4e0d\u8db3");
                String productId = product.getProduct_id();
                Map<String, String> params = new HashMap<>();
                params.put("productId", product.getProduct_id());
                MobclickAgent.onEvent(getContext(), "EVENT002", params);
                return;
            }
            int stock = Integer.parseInt(product.getProduct_sku().get(0).getStock());
            int limit = Integer.parseInt(product.getLimit_buy().trim());
            // A limit of 0 means unlimited. For example, limit 2 with 2 already in the cart shows
            // the limit toast, while limit 0, stock 5 and 4 in the cart goes on to add.
            if (limit != 0 && buy_num >= limit) {
                ToastUtil.show(getContext(), "\u8be5\u5546\u54c1\u9650\u8d2d" + limit + "\u4ef6");
                return;
            }
            if (buy_num < stock) {
                // The product is only added when MallStoreFragment.checkHasExpress returns false.
                if (!MallStoreFragment.checkHasExpress(getContext(), product)) {
                    int num = Cart.add2Cart(getContext(), product);
                    updateCartInfo(product.getStore_id());

                    notifyRefreshCart(product.getProduct_id());

                    // The flying-icon animation runs after the cart bar has already been updated.
                    showAnimate(productAddCart, product);
                }
            } else {
                ToastUtil.show(getContext(), "\u5e93\u5b58\u4e0d\u8db3");
            }


        }


    }


    /**
     * The permission check comes first, then store state, and the order page only opens if this
     * store's cart has products.
     */
    @OnClick(R.id.product_buy)
    public void go2Buy() {

        if (!checkPermission(getContext())) {
            return;
        }
        // A store that is not loaded or not in service cannot take orders
        if (storeDetail == null || "0".equals(storeDetail.getIs_onservice())) {
            showStoreCloseDialog();
            return;
        }

        // product is non-null here because the guard above passed with a loaded storeDetail.
        List<Product> products = Cart.getProductListFromStore(getContext(), product.getStore_id());

        if (products != null && products.size() > 0) {

            BaseFragment fragment = new MallOrderFragment();
            startFragment(fragment);

            JSONObject order = new JSONObject();
            order.put("storeId", product.getStore_id());
            order.put("storeName", storeDetail.getName());


            // Posted sticky after starting the order page, so that page receives the store data
            // whenever it registers.
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_store_data", order));
        }
    }


    @OnClick(R.id.btn_close)
    public void back() {
        popBackStack();
    }


    @OnClick(R.id.btn_share)
    public void share() {
        // When no product has loaded, null share data is passed.
        ShareUtil.showSimpleBottomSheetGrid(getContext(), product != null ? product.getShare() : null);

    }

    @OnClick(R.id.btn_contact)
    public void go2Contact() {
        BaseFragment fragment = MsgFragment.getContactFragment();
        startFragment(fragment);
    }

    /**
     * Nothing opens when this store's cart is empty or the product has not loaded.
     */
    @OnClick(R.id.cart_shop)
    public void showCart() {
        // The cart sheet only lists products of the displayed product's store.
        List<Product> products = product != null ? Cart.getProductListFromStore(getContext(), product.getStore_id()) : null;
        if (products == null || products.size() <= 0) {
            return;
        }
        // The sheet is kept in a field so refreshCart can dismiss it when the list becomes empty.
        sheet = new QMUIBottomSheet(getContext());
        View cartView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_cart_detail, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        // Clearing removes every product of this store. refreshCart then finds the list empty and
        // dismisses the sheet.
        cartView.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cart.remove(getContext(), product.getStore_id());
                updateCartInfo(product.getStore_id());
                refreshCart(cartView);
                notifyRefreshCart(product.getProduct_id());
            }
        });
        cartView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });


        // Building the list also calls getCartProducts, so opening the sheet triggers a server
        // check with a loading dialog.
        refreshCart(cartView);
        sheet.addContentView(cartView, lp);
        sheet.setRadius(0);
        sheet.show();

    }

    /**
     * The most recently opened cart sheet, or null before the first one.
     */
    QMUIBottomSheet sheet;


    /**
     * Adds one 100dp row per cart product, showing the first image, the first SKU's price and the
     * quantity stored on the product. Each row gets its own minus and plus handlers, which capture
     * that row's product.
     */
    private void addProduct(List<Product> products, LinearLayout parent, View cartView) {
        for (Product p : products) {
            View productView = LayoutInflater.from(getActivity()).inflate(R.layout.item_mall_store_product, null);
            MyImageView screenShot = productView.findViewById(R.id.item_pic);
            if (p.getImage() != null && p.getImage().size() > 0) {
                screenShot.setImageURL(p.getImage().get(0));
            }
            TextView title = productView.findViewById(R.id.item_name);
            title.setText(p.getName());
            TextView price = productView.findViewById(R.id.item_price);
            if (p.getProduct_sku() != null && p.getProduct_sku().size() > 0) {
                ProductSku sku = p.getProduct_sku().get(0);
                price.setText(CommonUtil.bigDecimal2fixedEURO(getContext(), sku.getPrice()));
            }

            TextView buyNum = productView.findViewById(R.id.item_buy_num);
            buyNum.setText("" + p.getNum());

            productView.findViewById(R.id.item_jian_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cart.remove returns the quantity left for this product after removing one.
                    int num = Cart.remove(getContext(), p.getStore_id(), p.getProduct_id());
                    // 0 means the product is no longer in the cart
                    if (num > 0) {
                        buyNum.setText("" + num);
                    } else {
                        buyNum.setVisibility(View.GONE);
                        // The whole list is rebuilt so the emptied row disappears, and the sheet
                        // closes if nothing is left.
                        refreshCart(cartView);
                    }
                    updateCartInfo(p.getStore_id());
                    notifyRefreshCart(p.getProduct_id());

                }
            });
            productView.findViewById(R.id.item_jia_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the same limit and first-SKU stock rules as add, but without the
                    // express check or the animation. The product must have at least one SKU.
                    int buy_num = Cart.getProductNum(getContext(), p.getProduct_id());
                    int stock = Integer.parseInt(p.getProduct_sku().get(0).getStock());
                    int limit = Integer.parseInt(p.getLimit_buy().trim());
                    if (limit != 0 && buy_num >= limit) {
                        ToastUtil.show(getContext(), "\u8be5\u5546\u54c1\u9650\u8d2d" + limit + "\u4ef6");
                        return;
                    }
                    if (buy_num < stock) {
                        int num = Cart.add2Cart(getContext(), p);
                        buyNum.setText("" + num);
                        updateCartInfo(p.getStore_id());
                        notifyRefreshCart(p.getProduct_id());
                    } else {
                        ToastUtil.show(getContext(), "\u5e93\u5b58\u4e0d\u8db3");
                    }
                }
            });

            parent.addView(productView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100)));
        }
    }


    /**
     * Rebuilds the cart list of the sheet and validates the cart again.
     *
     * @param cartProductCount
     */
    private void refreshCart(View cartProductCount) {
        LinearLayout product_list = (LinearLayout) cartProductCount.findViewById(R.id.product_list);
        product_list.removeAllViews();
        // product must be loaded here. Both callers are only reached after showCart has passed its
        // product check.
        List<Product> products = Cart.getProductListFromStore(getContext(), product.getStore_id());
        if (products != null && products.size() > 0) {
            addProduct(products, product_list, cartProductCount);
        } else {
            if (sheet != null) {
                sheet.dismiss();
            }
        }

        // The cart is checked again after every rebuild. getCartProducts returns early once the
        // store's cart is empty.
        getCartProducts();
    }


    private void showStoreCloseDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IKnowDialog dialog = new IKnowDialog(getContext());
                // The store's service message is used as the body, or an empty string when the
                // store has not loaded.
                dialog.setData("\u5e97\u94fa\u5173\u95ed\u4e2d", storeDetail != null ? storeDetail.getServicemsg() : "");
                dialog.setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Asks the server about the cart products of this store and reports invalid ones.
     */
    private void getCartProducts() {


        if (product == null) {
            return;
        }

        List<Product> products = Cart.getProductListFromStore(getContext(), product.getStore_id());
        if (products == null || products.size() <= 0) {
            return;
        }

        String productIds = "";
        if (products != null && products.size() > 0) {
            for (Product p : products) {
                // The ids are joined with a comma after each one. For example, ids a and b build
                // "a,b," and the trim below turns that into "a,b".
                productIds += p.getProduct_id() + ",";
            }
        }
        // Drop the trailing comma
        if (productIds.endsWith(",")) {
            productIds = productIds.substring(0, productIds.length() - 1);
        }

        JSONObject request = new JSONObject();
        request.put("product_ids", productIds);
        QMUITipDialog dialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("\u6b63\u5728\u6821\u9a8c\u8d2d\u7269\u8f66\u5546\u54c1...")
                .create();
        // The loading dialog is dismissed in both the success and error callbacks.
        dialog.show();

        HttpService.mallService.getCartProducts(request, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                dialog.dismiss();
                String result = data.getString("list");
                List<Product> carts = JSONArray.parseArray(result, Product.class);
                // checkProducts sorts the returned products. Its "invalidProducts" entry is the
                // message text shown to the user, and a non-empty value means at least one cart
                // item is invalid.
                Map<String, Object> tipsMap = MallOrderFragment.checkProducts(carts);
                String tips = (String) tipsMap.get("invalidProducts");
                String invalidProductIds = (String) tipsMap.get("invalidProductIds");

                if (StringUtils.isNotEmpty(tips)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteInvalidProductDialog(tips);
                        }
                    });

                    // The cart event with null redraws cart bars without a reload here. The
                    // product event with null reloads this page with isCheck false, so the check
                    // does not loop.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", null));
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_product_data", null));
                }
            }

            @Override
            public void Error(JSONObject data) {
                dialog.dismiss();
                // The server's message field is shown as a toast.
                ToastUtil.showWithLooper(getContext(), data.getString("message"));
            }
        });
    }

    private void showDeleteInvalidProductDialog(String tip) {
        if (StringUtils.isNotEmpty(tip)) {
            IKnowDialog dialog = new IKnowDialog(getContext());
            dialog.setData("\u63d0\u793a", tip);

            dialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    // Confirming closes the dialog and leaves this page.
                    popBackStack();
                }
            });
            dialog.show();
        }
    }


    /**
     * Flies a small icon from the add button to the cart icon.
     *
     * @param v
     */
    private void showAnimate(QMUIRoundButton v, Product product) {

        ImageButton ib = new ImageButton(getContext());
        ib.setBackgroundResource(R.mipmap.shop_kinson);


        int[] start_location = new int[2];
        int[] cart_location = new int[2];

        v.getLocationInWindow(start_location);
        imageCart.getLocationInWindow(cart_location);
        // Target position
        cart_location[0] = cart_location[0] + imageCart.getWidth() / 2;
        // The target is the cart icon's horizontal center and half its width above its top. For
        // example, a cart at (300,1000) with width 40 gives (320,980). From a button at (100,900)
        // the deltas are 220 and 80.
        cart_location[1] = cart_location[1] - imageCart.getWidth() / 2;

        // The animation starts at the button
        ib.setX(start_location[0]);
        ib.setY(start_location[1]);

        rootView.addView(ib, QMUIDisplayHelper.dpToPx(20), QMUIDisplayHelper.dpToPx(20));

        // false lets each child keep its own interpolator: horizontal motion is linear and
        // vertical motion accelerates, which gives a curved path.
        AnimationSet animationSet = new AnimationSet(false);

        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, cart_location[0] - start_location[0],
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);


        TranslateAnimation translateAnimation2 = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, cart_location[1] - start_location[1]);

        translateAnimation2.setInterpolator(new AccelerateInterpolator());

        animationSet.addAnimation(translateAnimation1);
        animationSet.addAnimation(translateAnimation2);
        // The 300ms duration is applied to both child translations.
        animationSet.setDuration(300);

        ib.startAnimation(animationSet);
        // Setting the listener after startAnimation still works, because the animation only begins
        // on the next frame.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Removal is posted because onAnimationEnd is called during the parent's draw
                // pass, and removing a child at that point can break the draw. The Handler uses
                // the current thread's looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(ib);
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void initTopbar() {
    }
}
