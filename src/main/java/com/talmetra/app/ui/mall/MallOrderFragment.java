/*
 * Builds the checkout screen for one store's cart. A sticky EventBus message supplies the store id
 * and name. The fragment then reads that store's products from the local Cart, fetches the server
 * price breakdown, the saved address and the optional express-service products, and renders them.
 * Submitting first revalidates the cart with the server through getCartProducts(true):
 * checkProducts drops hidden, SKU-less or sold-out items and adjusts prices and quantities in the
 * stored cart, and goBuy creates the order only when no notice text results. A later status
 * message routes to euro transfer, the PayPal web page or the order detail screen. The static
 * SELECT_REASON and SET_REMARK keep the shortage choice and remark across fragment instances until
 * an order is created.
 */
package com.talmetra.app.ui.mall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.AddressDbDto;
import com.talmetra.app.pojo.AddressDto;
import com.talmetra.app.pojo.Order;
import com.talmetra.app.pojo.OrderInfoItem;
import com.talmetra.app.pojo.OrderPrice;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.PayUtil;
import com.talmetra.app.ui.components.dialog.AddressRecordDialog;
import com.talmetra.app.ui.components.dialog.IKnowDialog;
import com.talmetra.app.ui.me.MeAddrsFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallOrderFragment extends BaseFragment {

    @BindView(R.id.order_addr)
    LinearLayout orderAddr;

    @BindView(R.id.order_remark)
    LinearLayout orderRemark;

    @BindView(R.id.order_remark_image)
    ImageView orderRemarkImage;

    @BindView(R.id.order_remark_text)
    TextView orderRemarkText;

    @BindView(R.id.order_addr_div)
    ConstraintLayout orderAddrDiv;

    @BindView(R.id.order_create_addr_btn)
    QMUIRoundButton orderCreateAddrBtn;

    @BindView(R.id.order_product_list)
    RecyclerView orderProductList;

    @BindView(R.id.order_store_name)
    TextView orderStoreName;

    @BindView(R.id.order_price_group)
    LinearLayout orderPriceGroup;

    @BindView(R.id.order_submit_div)
    FrameLayout orderSubmitDiv;

    @BindView(R.id.order_submit_btn)
    TextView orderSubmitBtn;

    @BindView(R.id.addr_door)
    TextView addrDoor;

    @BindView(R.id.addr_city_zipcode)
    TextView addrCityZipcode;

    @BindView(R.id.addr_provice)
    TextView addrProvice;

    @BindView(R.id.addr_street)
    TextView addrStreet;

    @BindView(R.id.addr_name)
    TextView addrName;

    @BindView(R.id.addr_email)
    TextView addrEmail;

    @BindView(R.id.order_detail)
    CardView orderDetail;

    @BindView(R.id.product_total)
    TextView productTotal;

    @BindView(R.id.order_modify_addr)
    ImageView orderModifyAddr;

    @BindView(R.id.product_total_div)
    LinearLayout productTotalDiv;

    @BindView(R.id.lack_storage_text)
    TextView lackStorageText;

    @BindView(R.id.lack_storage)
    LinearLayout lackStorage;

    @BindView(R.id.express_service_layout)
    QMUIRoundLinearLayout expressServiceLayout;

    @BindView(R.id.express_service)
    LinearLayout expressService;

    /**
     * Holds only the first showProductNum products when the cart is longer; showAll appends the
     * rest to the same adapter.
     */
    private BaseRecyclerAdapter<Product> mAdapter;

    /**
     * Comes from the sticky store message; it keys every Cart lookup and is sent with the price,
     * order and express-product requests.
     */
    private String storeId;

    /**
     * Comma-terminated product ids rebuilt by getStoreProducts, e.g. "4,9,"; posted with
     * ebus_refresh_cart_data once an order is created.
     */
    private String productIds;

    private String storeName;

    /**
     * The order's product string built by getStoreProducts, e.g. sku 7 with quantity 2 and sku 9
     * with quantity 1 give "7,2|9,1"; goBuy refuses to create an order while it is empty.
     */
    private String productStr;

    /**
     * Parsed from locally stored JSON in showAddressInfo; while it is null, goBuy only shows
     * addOrChooseAddrText.
     */
    private AddressDto address;

    /**
     * Set only after createOrder succeeds; status messages are ignored while it is empty, and it
     * is passed to every payment route.
     */
    private String orderId;

    private List<Product> invalidProductList;

    private String invalidProductMsg;

    /**
     * Number of products shown before the "show all" total row appears.
     */
    int showProductNum = 3;

    /**
     * The cart product whose type, with commas removed, equals EXPRESS_TYPE; when several match,
     * the last one in cart order wins. It decides which express row starts selected.
     */
    private Product expressProduct;

    /**
     * Last option picked in the shortage bottom sheet; the same text also goes to lackStorageText
     * and SELECT_REASON.
     */
    private String noStorage;

    private boolean canBuy = true;

    /**
     * The full product list, kept only when it is longer than showProductNum so showAll can append
     * the tail.
     */
    List<Product> allProducts;

    /**
     * Filled in the no-address branch of showAddressInfo: the "choose" text when the server
     * returned saved addresses, the "create" text otherwise.
     */
    private String addOrChooseAddrText;

    /**
     * Product type used both to query express products and to recognise one already in the cart.
     */
    public final static String EXPRESS_TYPE = "10000932";

    /**
     * Static, so a recreated fragment restores the chosen shortage option in initData; cleared
     * after an order is created.
     */
    public static String SELECT_REASON = "";

    /**
     * Static remark text restored by initData and cleared with SELECT_REASON after a successful
     * order.
     */
    public static String SET_REMARK = "";

    @Override
    protected View onCreateView() {
        // Views must be bound before initData, because initData configures the list and labels.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order, null);
        ButterKnife.bind(this, rootView);
        setStatusBarTransparent(getActivity());
        initTopbar();
        initData();
        // Registration comes after initData because EventBus delivers a stored sticky event to a
        // sticky subscriber at registration, so the store message may call onDataLoaded right here
        // and needs the adapter and views ready.
        EventBus.getDefault().register(this);
        // A plain (non-sticky) post, so it reaches only subscribers already registered.
        EventBus.getDefault().post(new EventBusMsg("ebus_refresh_card_pay", ""));
        return rootView;
    }

    /**
     * Sticky subscriber: besides new posts, it receives the last sticky message for each key when
     * it registers. Each key is checked independently, and the payload type depends on the key.
     */
    @SuppressLint("ResourceType")
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        // Payload must be a JSONObject with storeId and storeName; it starts the product, price
        // and express loading.
        if (msg.getKey().equals("ebus_get_order_store_data")) {
            JSONObject jsonObject = (JSONObject) msg.getMsg();
            this.storeId = jsonObject.getString("storeId");
            this.storeName = jsonObject.getString("storeName");
            onDataLoaded(true);
        }
        if (msg.getKey().equals("ebus_refresh_order_addr")) {
            // The payload is ignored; passing null makes showAddressInfo re-read the locally
            // stored address rather than the server list.
            showAddressInfo(null);
        }
        if (msg.getKey().equals("ebus_refresh_order_remark")) {
            showRemark((String) msg.getMsg());
        }
        // Without an order id this status message is skipped, so a stale sticky status cannot
        // trigger payment navigation before createOrder succeeds.
        if (msg.getKey().equals("ebus_refresh_order_status") && StringUtils.isNotEmpty(orderId)) {
            Object jsonData = msg.getMsg();
            boolean isShowEuroTransfer = false;
            boolean isShowPaypal = false;
            boolean payed = false;
            // Missing keys and non-JSONObject payloads leave all three flags false, which leads to
            // the order detail route.
            if (jsonData != null && msg.getMsg() instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject)msg.getMsg();
                if (jsonObject.containsKey("isShowEuroTransfer")) {
                    isShowEuroTransfer = jsonObject.getBoolean("isShowEuroTransfer");
                }
                if (jsonObject.containsKey("isShowPaypal")) {
                    isShowPaypal = jsonObject.getBoolean("isShowPaypal");
                }
                if (jsonObject.containsKey("payed")) {
                    payed = jsonObject.getBoolean("payed");
                }
            }
            // Euro transfer has priority; PayPal opens only while unpaid. For example isShowPaypal
            // true with payed true falls through to the detail screen.
            if (isShowEuroTransfer) {
                go2EuroTansfer();
            } else if (isShowPaypal && !payed) {
                go2Paypal();
            } else {
                go2OrderDetail(orderId, isShowEuroTransfer, isShowPaypal, payed);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarTransparent(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void showRemark(String remarkContent) {
        // Stored statically so a recreated fragment can restore it. Empty text brings back the
        // placeholder string and icon, and goBuy and addRemark treat that placeholder as no
        // remark.
        SET_REMARK = remarkContent;
        if (StringUtils.isNotEmpty(remarkContent)) {
            orderRemarkImage.setVisibility(View.GONE);
            orderRemarkText.setText(remarkContent);
        } else {
            orderRemarkImage.setVisibility(View.VISIBLE);
            orderRemarkText.setText(getString(R.string.mall_order_remark));
        }
    }
    @SuppressLint("DrawAllocation")
    private void initData() {
        // The override makes each row's default layout params match the list width and wrap their
        // height.
        orderProductList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        // bindData reads the first image and the first SKU, so each product needs at least one of
        // each. Line total is first-SKU price times quantity, e.g. 2.50 x 3 gives 7.50, formatted
        // by CommonUtil with the euro string appended.
        mAdapter = new BaseRecyclerAdapter<Product>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, Product itemData) {
                holder.setNetImage(R.id.item_pic, itemData.getImage().get(0));
                holder.setText(R.id.item_name, itemData.getName());
                holder.setText(R.id.item_price, CommonUtil.bigDecimal2fixedEURO(MallOrderFragment.this.getContext(), itemData.getProduct_sku().get(0).getPrice()) + " x " + itemData.getNum());
                holder.setText(R.id.item_total_price, CommonUtil.bigDecimal2fixed(itemData.getProduct_sku().get(0).getPrice().multiply(new BigDecimal(itemData.getNum()))) + MallOrderFragment.this.getString(R.string.money_euro));
            }
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_mall_order_product;
            }
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {

            }

        });
        orderProductList.setAdapter(mAdapter);

        // Keeps up to 50 off-screen rows cached instead of rebinding them while scrolling.
        orderProductList.setItemViewCacheSize(50);
        orderProductList.setDrawingCacheEnabled(true);
        orderProductList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Image loading pauses while the list is dragged or settling and resumes once it is idle.
        // The context check guards callbacks that run after the fragment is detached.
        orderProductList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                try {
                    //RecyclerView滚动状态有三种：1）停止滚动，2）拖拽式滚动，3）惯性滚动
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        LogUtil.i("停止加载图片", BaseRecyclerAdapter.class, 158);
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } else {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Asynchronous; showAddressInfo runs later on the UI thread with the server's address
        // list.
        getAddressInfo();
        // The resource string is split on ';' into the shortage options; the first one is the
        // default label when no earlier choice was saved.
        storageArr = getString(R.string.mall_order_storage).split(";");
        if (StringUtils.isNotEmpty(SELECT_REASON)) {
            lackStorageText.setText(SELECT_REASON);
        } else {
            lackStorageText.setText(storageArr[0]);
        }
        if (StringUtils.isNotEmpty(SET_REMARK)) {
            // Only the text is restored here; the remark icon keeps its layout visibility.
            orderRemarkText.setText(SET_REMARK);
        }
    }

    @OnClick({R.id.img_btn_left})
    public void back() {
        popBackStack();
    }

    @OnClick(R.id.product_total)
    public void showAll() {
        // Appends items from index showProductNum onward, e.g. 5 products append indices 3 and 4.
        // Hiding the row afterwards prevents appending the same tail twice.
        mAdapter.append(allProducts.subList(showProductNum, allProducts.size()));
        productTotalDiv.setVisibility(View.GONE);
    }

    @OnClick({R.id.init_address, R.id.order_addr, R.id.order_modify_addr, R.id.order_create_addr_btn})
    public void showAddr() {
        // Opens the address list in choose mode.
        MeAddrsFragment meAddrsFragment = new MeAddrsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", MeAddrsFragment.FROM_CHOOSE);
        meAddrsFragment.setArguments(bundle);
        startFragment(meAddrsFragment);
    }
    @OnClick(R.id.order_remark)
    public void addRemark() {
        startFragment(new MallOrderRemarkFragment());
        final String remark = orderRemarkText.getText().toString();
        String remarkData = getString(R.string.mall_order_remark).equals(remark) ? "" : remark;
        // Posted sticky after the remark screen is started, so that screen still gets the current
        // remark when it registers. The placeholder is sent as an empty string.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_remark_data", remarkData));
    }

    @OnClick(R.id.lack_storage)
    public void lackStorage() {
        // Copies storageArr into a list because showBottomItems takes a List.
        List<String> storageList = new ArrayList<>();
        for (String storage : storageArr) {
            storageList.add(storage);
        }
        showBottomItems(getString(R.string.mall_order_storage_title), storageList);
    }

    @OnClick(R.id.order_submit_btn)
    public void go2Pay() {
        // Does not create the order directly: the cart is revalidated first, and goBuy runs only
        // if validation yields no notice text.
        getCartProducts(true);
    }

    private void goBuy() {
        // Three gates in order: an address exists, it has both first and last name, and a product
        // string was built.
        if (address == null) {
            ToastUtil.show(getContext(), addOrChooseAddrText);
        } else if (StringUtils.isEmpty(address.getFirstName()) || StringUtils.isEmpty(address.getLastName())) {
            checkName(address);

        } else {
            String temp = orderRemarkText.getText().toString();
            String remark = getString(R.string.mall_order_remark).equals(temp) ? "" : temp;
            if (!StringUtils.isEmpty(productStr)) {
                JSONObject params = new JSONObject();
                params.put("product", productStr);
                params.put("store_id", storeId);
                params.put("address", getAddress());
                params.put("user_remark", remark);
                // Sends whatever the label shows, either the default first option or the one
                // picked in the bottom sheet.
                params.put("lack_selection", lackStorageText.getText());
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.mall_order_loadding_tip))
                        .create();
                tipDialog.show();
                // Captured so the anonymous callback can pass the fragment itself to PayUtil.
                final MallOrderFragment fragment = this;
                HttpService.mallService.createOrder(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject jsonObject, String msg) {
                        tipDialog.dismiss();
                        // Clearing the statics makes the next checkout start without the old
                        // remark and shortage choice.
                        SELECT_REASON = "";
                        SET_REMARK = "";
                        final Order order = new Gson().fromJson(jsonObject.toJSONString(), Order.class);
                        orderId = order.getOrder_info().getOrder_id();
                        // Removes the whole store from the local cart, then tells cart screens
                        // which products were ordered.
                        Cart.remove(getContext(), storeId);
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", productIds));
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pay sheet is shown only if this fragment is still visible
                                // when the callback arrives.
                                if (isVisible()) {
                                    PayUtil.showPayBottomSheetGrid(fragment, orderId);
                                }
                            }
                        });
                    }

                    @Override
                    public void Error(JSONObject jsonObject) {
                        tipDialog.dismiss();
                        // The server's message field is shown as the error toast.
                        ToastUtil.showWithLooper(getContext(), jsonObject.getString("message"));
                    }
                });
            } else {
                reportErrorMsg();
            }
        }
    }

    private void go2OrderDetail(String orderId, boolean isShowEuroTransfer, boolean isShowPaypal, boolean payed) {
        // Shows a loading tip for 5000 ms before leaving for the order detail screen.
        final QMUITipDialog dialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍后...")
                .create();
        dialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                MallOrderDetailFragment fragment = new MallOrderDetailFragment();
                // This fragment is replaced, and the status is posted sticky afterwards so the
                // detail fragment still receives it when it registers.
                startFragmentAndDestroyCurrent(fragment);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("orderId", orderId);
                jsonObject.put("isShowEuroTransfer", isShowEuroTransfer);
                jsonObject.put("isShowPaypal", isShowPaypal);
                jsonObject.put("payed", payed);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_refresh_order_status", jsonObject));
            }
        }, 5000);
    }

    private void go2EuroTansfer() {
        // The order id travels as a fragment argument; this fragment is destroyed on navigation.
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        MallOrderEuroTransferFragment euroFragment = new MallOrderEuroTransferFragment();
        euroFragment.setArguments(bundle);
        startFragmentAndDestroyCurrent(euroFragment);
    }

    private void go2Paypal() {
        // Requests PayPal data for the current order and opens pay_data.info in the web view
        // tagged "order_pay". A missing pay_data or empty URL only hides the loading.
        JSONObject params = new JSONObject();
        params.put("order_id", orderId);
        showLoading(getContext());
        HttpService.mallService.paypal(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String msg) {
                hideLoading();
                JSONObject payData = data.getJSONObject("pay_data");
                if (payData != null) {
                    String url = payData.getString("info");
                    if (StringUtils.isNotEmpty(url)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                go2Webview(url, "", "order_pay");
                            }
                        });
                    }
                }
            }

            @Override
            public void Error(JSONObject jsonObject) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), jsonObject.getString("message"));
            }
        });
    }

    private JSONObject getAddress() {
        // Builds the address payload of createOrder from the current address, so it assumes
        // address is non-null, as goBuy checks first.
        JSONObject addressParams = new JSONObject();
        addressParams.put("email", address.getEmail());
        addressParams.put("mobile", address.getPhone());
        String name = address.getFirstName() + " " + address.getLastName();
        if (StringUtils.isNotEmpty(address.getOther())) {
            // E.g. first "A", last "B", other "Desk 2" give "A B C/O Desk 2"; without other the
            // name is just "A B".
            name = name + " " + "C/O" + " " + address.getOther();
        }
        addressParams.put("name", name);
        String addNo = StringUtils.isNotEmpty(address.getAddNo()) ? address.getAddNo() : "";
        // Four lines: street; house number, a space and addNo (empty when absent); zipcode and
        // city; province.
        String addrInfo = address.getStreet() + "\n" + address.getNo() + " " + addNo + "\n" + address.getZipcode() + " " + address.getCity() + "\n" + address.getProvince();
        addressParams.put("address", addrInfo);
        return addressParams;
    }

    private void showAddressInfo(List<AddressDbDto> addressDbList) {
        // Reads the stored address JSON from local storage, defaulting to an empty string.
        Object order_address_info = SPStorageUtils.get(getContext(), "storage_mall_address", "");
        // A non-empty server list forces the no-address branch even if an address is stored; a
        // null or empty list uses the stored one. E.g. two server addresses give the "choose"
        // button, while the refresh message (null) shows the stored address.
        String addrStr = (addressDbList != null && addressDbList.size() > 0) ? "" : (String)order_address_info;
        if (StringUtils.isNotEmpty(addrStr)) {
            orderAddr.setVisibility(View.VISIBLE);
            orderCreateAddrBtn.setVisibility(View.GONE);
            address = JSONObject.parseObject(addrStr, AddressDto.class);
            // Prompts for a missing first or last name before the fields are filled in.
            checkName(address);
            addrStreet.setText(address.getStreet());
            addrDoor.setText(address.getNo() + " " + address.getAddNo());
            addrCityZipcode.setText(address.getZipcode() + " " + address.getCity());
            addrProvice.setText(address.getProvince());
            addrEmail.setText(address.getEmail());
            // A null other part is shown as an empty string between name and phone.
            String orderAddrInfo = address.getOther() != null ? address.getOther() : "";
            String name = address.getFirstName() + " " + address.getLastName();
            addrName.setText(name + " " + orderAddrInfo + " " + address.getPhone());

        } else {
            // No usable address: the button replaces the address block, and its text reflects
            // whether the server had any addresses to choose from.
            orderCreateAddrBtn.setVisibility(View.VISIBLE);
            orderAddr.setVisibility(View.GONE);
            if (addressDbList != null && addressDbList.size() > 0) {
                addOrChooseAddrText = getString(R.string.mall_order_addr_choose);
            } else {
                addOrChooseAddrText = getString(R.string.mall_order_addr_create);
            }
            orderCreateAddrBtn.setText(addOrChooseAddrText);
        }
    }

    private void checkName(AddressDto address) {
        // Does nothing when both names are present. Otherwise a dialog that cannot be dismissed by
        // touching outside leads to the address list in choose mode.
        if (StringUtils.isEmpty(address.getFirstName()) || StringUtils.isEmpty(address.getLastName())) {
            final AddressRecordDialog dialog = new AddressRecordDialog(getContext());
            dialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    MeAddrsFragment meAddrsFragment = new MeAddrsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", MeAddrsFragment.FROM_CHOOSE);
                    meAddrsFragment.setArguments(bundle);
                    startFragment(meAddrsFragment);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void getAddressInfo() {
        // Sends empty parameters; the user's addresses come back under "data".
        JSONObject params = new JSONObject();
        HttpService.userInfoService.getUserAddr(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String msg) {
                try {
                    // Parse failures are only printed, and the error callback does nothing, so the
                    // address area then keeps its layout state.
                    List<AddressDbDto> addressJson = JSON.parseArray(jsonObject.getJSONArray("data").toString(), AddressDbDto.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAddressInfo(addressJson);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject jsonObject) {

            }
        });
    }

    private void initProducts(List<Product> products, LinearLayout layout) {
        // Inflates one recommendation view per product into the given layout, showing the first
        // image and the price with the euro string.
        for (final Product product : products) {
            final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_store_product_recommen, null);
            ((MyImageView)convertView.findViewById(R.id.item_img)).setImageURL(product.getImage().get(0));
            ((TextView)convertView.findViewById(R.id.item_price)).setText(CommonUtil.bigDecimal2fixed(product.getPrice()) + getString(R.string.money_euro));
            layout.addView(convertView);
        }
    }

    private void onDataLoaded(boolean success) {
        // Runs cart validation without order creation, then products and price, then express
        // options. One exception skips the steps after it.
        try {
            getCartProducts(false);
            getStoreProducts();
            showExpressService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortage options split from the resource string in initData; reused by lackStorage.
     */
    String[] storageArr;

    private void getStoreProducts() {
        // Re-run after each express selection, so the list, product string and price reflect the
        // current cart.
        List<Product> productList = Cart.getProductListFromStore(getContext(), storeId);
        if (productList != null && productList.size() > 0) {
            for (Product p : productList) {
                if (p.getType() != null && EXPRESS_TYPE.equals(p.getType().replace(",", ""))) {
                    expressProduct = p;
                }
            }
            orderStoreName.setText(storeName);

            final int size = productList.size();
            // E.g. 5 products with showProductNum 3: the adapter gets the first 3, the total row
            // shows 5, and allProducts keeps all 5.
            if (size > showProductNum) {
                allProducts = productList;
                mAdapter.setData(productList.subList(0, showProductNum));
                productTotalDiv.setVisibility(View.VISIBLE);
                productTotal.setText(CommonUtil.formatByParams("共计{0}件", productList.size()));
            } else {
                mAdapter.setData(productList);
                productTotalDiv.setVisibility(View.GONE);
            }
            String pStr = "";
            String productIdsStr = "";
            // Uses the first SKU of each product; the trailing '|' is removed below, but
            // productIds keeps its trailing comma.
            for (Product p : productList) {
                pStr += p.getProduct_sku().get(0).getSku_id() + ",";
                pStr += p.getNum() + "|";
                productIdsStr += p.getProduct_id() + ",";
            }
            if (pStr.endsWith("|")) {
                pStr = pStr.substring(0, pStr.length() - 1);
            }
            productStr = pStr;
            productIds = productIdsStr;
            JSONObject params = new JSONObject();
            params.put("store_id", storeId);
            params.put("product", pStr);
            // The fields are assigned before this check, so an empty productStr also makes goBuy
            // report the error later.
            if (StringUtils.isEmpty(pStr)) {
                reportErrorMsg();
                return;
            }

            // A failed price request is ignored, so the submit button keeps its previous text.
            HttpService.mallService.getPrice(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject jsonObject, String msg) {
                    final OrderPrice order_price = new Gson().fromJson(jsonObject.toString(), OrderPrice.class);
                    updatePriceInfo(order_price);
                }

                @Override
                public void Error(JSONObject jsonObject) {

                }
            });
        } else {
            // Reached when the store has no products in the local cart.
            reportErrorMsg();
        }
    }

    public void updatePriceInfo(final OrderPrice order_price) {
        // Views may only be touched on the UI thread, and the price callback may arrive on another
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<OrderInfoItem> priceItems = order_price.getPrice_list();
                addItem(priceItems);
                // The button text combines a fixed pay label with pay_price_ou formatted by
                // CommonUtil and the euro string.
                orderSubmitBtn.setText("去支付" + "（" + CommonUtil.bigDecimal2fixed(order_price.getPay_price_ou()) + getString(R.string.money_euro) + "）");
            }
        });
    }

    private void addItem(List<OrderInfoItem> itemList) {
        // Cleared first because prices are reloaded after each express change, which would
        // otherwise duplicate rows.
        orderPriceGroup.removeAllViews();
        for (OrderInfoItem item : itemList) {
            final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_order_price, null);
            TextView itemNameTxt = convertView.findViewById(R.id.item_name);
            itemNameTxt.setText(item.getTitle());
            TextView itemValueTxt = convertView.findViewById(R.id.item_value);
            itemValueTxt.setText(item.getValue());
            // The row with the exact actual-payment title is enlarged to 18 with fake bold. A
            // title containing the RMB settlement text moves title and value together into the
            // value column.
            if ("实际支付".equals(item.getTitle())) {
                itemNameTxt.setTextSize(18);
                itemNameTxt.getPaint().setFakeBoldText(true);
                itemValueTxt.setTextSize(18);
                itemValueTxt.getPaint().setFakeBoldText(true);
            } else if (item.getTitle().contains("人民币结算")) {
                itemNameTxt.setText("");
                itemValueTxt.setText(item.getTitle() + " " + item.getValue());
            }
            orderPriceGroup.addView(convertView);
        }
    }

    private void showBottomItems(String title, List<String> items) {
        // Maps to the grid-style (centred) sheet with no cancel button, no title flag, no dragging
        // and no right mark.
        showSimpleBottomSheetList(true, false, false, title, items.size(), false, false, items);
    }

    private void showSimpleBottomSheetList(
            boolean isGridStyle,
            boolean withCancelButton,
            boolean haveTitle,
            CharSequence title,
            final int count,
            boolean isCollapsible,
            boolean closeOtherSheetWhenShow,
            List<String> items) {
        // Each item's click dismisses the sheet and stores the tag in noStorage, the label and the
        // static SELECT_REASON.
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(isGridStyle)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title)
                .setAddCancelBtn(withCancelButton)
                .setAllowDrag(isCollapsible)
                .setNeedRightMark(closeOtherSheetWhenShow)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        noStorage = tag;
                        lackStorageText.setText(tag);
                        SELECT_REASON = noStorage;
                    }
                });
        // A checked index is set only when the right mark is enabled, which the only caller here
        // leaves off.
        if (closeOtherSheetWhenShow) {
            builder.setCheckedIndex(40);
        }
        for (String item : items) {
            builder.addItem(item);
        }
        builder.build().show();
    }

    private void showExpressService() {
        // Asks the server for this store's products of EXPRESS_TYPE with a fixed search word and
        // the current page value; results come under "list".
        JSONObject params = new JSONObject();
        params.put("store_id", storeId);
        params.put("product_type", EXPRESS_TYPE);
        params.put("page",page);
        params.put("q","物流");
        HttpService.mallService.productList(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String msg) {
                try {
                    List<Product> productList = JSON.parseArray(jsonObject.getJSONArray("list").toString(), Product.class);
                    updateExpressService(productList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject jsonObject) {

            }
        });
    }

    private void updateExpressService(final List<Product> datas) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null result hides the section. Otherwise the "no need" row goes
                // first, then one row per product using its first SKU's name, surcharge and
                // platform number.
                if (datas != null && datas.size() != 0) {
                    expressServiceLayout.setVisibility(View.VISIBLE);
                    addNoNeed();
                    for (final Product product : datas) {
                        final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_order_express_service, null);
                        TextView expressContent = convertView.findViewById(R.id.express_content);
                        ProductSku productSku = product.getProduct_sku().get(0);
                        expressContent.setText(productSku.getProduct_name() + "（附加费用" + CommonUtil.bigDecimal2fixedEURO(getContext(), productSku.getPrice()) + "）");
                        TextView expressRemark = convertView.findViewById(R.id.express_remark);
                        expressRemark.setText(productSku.getPlatform_number());
                        LinearLayout express_root = convertView.findViewById(R.id.express_root);
                        // Pre-selects the row whose product id matches the express product already
                        // in the cart.
                        if (expressProduct != null && expressProduct.getProduct_id().equals(product.getProduct_id())) {
                            ((ImageView)convertView.findViewById(R.id.btn_select)).setImageDrawable(getResources().getDrawable(R.mipmap.selected));
                        }

                        express_root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                List<Product> list = new ArrayList<>();
                                // Clears any current express product from the cart and unmarks
                                // every row before marking this one.
                                resetAll();
                                ((ImageView)convertView.findViewById(R.id.btn_select)).setImageDrawable(getResources().getDrawable(R.mipmap.selected));
                                // The product is added to the cart, posted with quantity 1, and
                                // then getStoreProducts reloads the list and price.
                                Cart.add2Cart(getContext(), product);
                                product.setNum(1);
                                list.add(product);
                                Map<String, Object> msg = new HashMap<>();
                                msg.put("invalidProductIds", "");
                                msg.put("updateProducts", list);
                                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_product_data", msg));
                                getStoreProducts();
                            }
                        });
                        expressService.addView(convertView);
                    }
                } else {
                    expressServiceLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void resetAll() {
        removeExpressFromStoreProducts();
        // Covers every row in the express container, including the "no need" row added first.
        final int size = expressService.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = expressService.getChildAt(i);
            ((ImageView)view.findViewById(R.id.btn_select)).setImageDrawable(getResources().getDrawable(R.mipmap.noselect));
        }
    }

    private void addNoNeed() {
        final View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_order_express_service, null);
        TextView expressContent = convertView.findViewById(R.id.express_content);
        expressContent.setText("不需要");
        // Starts selected when the cart holds no express product.
        if (expressProduct == null) {
            ((ImageView)convertView.findViewById(R.id.btn_select)).setImageDrawable(getResources().getDrawable(R.mipmap.selected));
        }
        LinearLayout express_root = convertView.findViewById(R.id.express_root);
        express_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing no express removes the current one and reloads products and price.
                resetAll();
                ((ImageView)convertView.findViewById(R.id.btn_select)).setImageDrawable(getResources().getDrawable(R.mipmap.selected));
                getStoreProducts();
            }
        });
        expressService.addView(convertView);
    }

    private void removeExpressFromStoreProducts() {
        if (expressProduct != null) {
            // Removes only the express product from this store's cart and posts it with quantity 0
            // as the product update.
            Cart.remove(getContext(), storeId, expressProduct.getProduct_id());
            Map<String, Object> msg = new HashMap<>();
            msg.put("invalidProductIds", "");
            expressProduct.setNum(0);
            List<Product> list = new ArrayList<>();
            list.add(expressProduct);
            msg.put("updateProducts", list);
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_product_data", msg));
        }
    }

    private void reportErrorMsg() {
        // Shows a toast, then sends an analytics event with the store id and the comma-terminated
        // product ids, which stay empty when the cart has none.
        ToastUtil.show(getContext(), "未获取到商品信息，请重新添加到购物车！");
        List<Product> list = Cart.getProductListFromStore(getContext(), storeId);
        String productIds = "";
        //如果订单异常则上报给行为分析
        if (list!=null && list.size()>0) {
            for (Product product : list) {
                productIds += product.getProduct_id() + ",";
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("storeId", storeId);
        map.put("productIds", productIds);
        MobclickAgent.onEvent(getContext(), "EVENT001", map);
    }

    private void showDeleteInvalidProductDialog(String msg) {
        // Confirming returns to MallStoreFragment in the back stack.
        final IKnowDialog dialog = new IKnowDialog(getContext());
        dialog.setData("提示", msg);
        dialog.setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                popBackStack(MallStoreFragment.class);
            }
        });
        dialog.show();
    }

    private void getCartProducts(boolean isTrigerCreateOrder){
        List<Product> list = Cart.getProductListFromStore(getContext(), storeId);
        // An empty cart does nothing: no loading is shown and goBuy is not reached.
        if (list != null && list.size() > 0) {
            String product_ids = "";
            String productIds = "";
            if (list != null && list.size() > 0) {
                for (Product product : list) {
                    productIds += product.getProduct_id() + ",";
                }
            }
            // Ids are joined without a trailing comma, e.g. "3,8".
            if (productIds.endsWith(",")) {
                productIds = productIds.substring(0, productIds.length() - 1);
            }
            product_ids = productIds;
            final JSONObject params = new JSONObject();
            params.put("product_ids", product_ids);
            final QMUITipDialog loading = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在校验购物车商品...")
                    .create();
            loading.show();
            HttpService.mallService.getCartProducts(params, new DataServiceHandle(){
                @Override
                public void Success(JSONObject jsonObject, String msg) {
                    loading.dismiss();
                    List<Product> products = JSONArray.parseArray(jsonObject.getString("list"), Product.class);
                    // checkProducts also edits the stored cart. Its text covers price changes and
                    // stock cuts as well as invalid items, so any of these shows the dialog and
                    // blocks order creation on this attempt.
                    Map<String, Object> invalidData = checkProducts(products);
                    final String invalidProducts = (String) invalidData.get("invalidProducts");
                    String invalidProductIds = (String) invalidData.get("invalidProductIds");
                    //检验失效商品，弹出提示框
                    if (StringUtils.isNotEmpty(invalidProducts)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeleteInvalidProductDialog(invalidProducts);
                            }
                        });

                    }
                    //刷新购物车数据
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", ""));

                    //发送刷新订单信息消息
                    Map<String, Object> productMsg = new HashMap<>();
                    productMsg.put("invalidProductIds", invalidProductIds);
                    productMsg.put("updateProducts", products);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_product_data", productMsg));

                    // Only a submit-triggered check with no notice text goes on to create the
                    // order.
                    if (isTrigerCreateOrder && StringUtils.isEmpty(invalidProducts)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                goBuy();
                            }
                        });
                    }
                }

                @Override
                public void Error(JSONObject jsonObject) {
                    loading.dismiss();
                    ToastUtil.showWithLooper(getContext(),  jsonObject.getString("message"));
                }
            });
        }
    }

    /**
     * 先对商品的有效性进行校验，有效性校验不通过的直接提示并清除商品的storage
     * 再对购物车进行最大库存和价格校验
     */
    public static Map<String, Object> checkProducts (List<Product> list) {
        // Marks a product invalid when is_show is "0" or it has no SKU, removes it from the cart
        // and numbers it in the notice. Every returned product, valid or not, goes into
        // newProductMap for the price and stock check.
        Map<String, Object> map = new HashMap<>();
        Map<String, Product> newProductMap = new HashMap<>();
        String invalidProducts = "";
        String invalidProductIds = "";
        int i = 1;
        for (Product product : list) {
            if ("0".equals(product.getIs_show()) || product.getProduct_sku() == null || product.getProduct_sku().size() == 0) {
                // Post-increment numbering: two invalid products give "1." and "2." lines and
                // leave i at 3, so the header reports i-1 = 2.
                invalidProducts += i++ + "." + product.getName() + "\n";
                invalidProductIds += product.getProduct_id() + ",";
                // These removals happen before checkPriceAndMaxNum reads the cart.
                Cart.removeAll(null, product.getStore_id(), product.getProduct_id());
            }
            newProductMap.put(product.getProduct_id(), product);
        }
        if (StringUtils.isNotEmpty(invalidProducts)) {
            invalidProducts = "您的购物车中有" + (i-1) + "件失效商品" + "下列商品已为您移除，请重新选购" + "\n" + "\n" + invalidProducts;
        }
        //价格和最大库存检验
        List<Product> outOfStockProducts = new ArrayList<>();
        Map<String, String> priceAndMax = MallOrderFragment.checkPriceAndMaxNum(newProductMap, outOfStockProducts);
        String maxSkuProductMsg = priceAndMax.get("maxSkuProductMsg");
        String priceSkuProductMsg = priceAndMax.get("priceSkuProductMsg");
        // Runs after checkPriceAndMaxNum has saved the cart, so that save does not put sold-out
        // products back.
        if (outOfStockProducts.size() > 0) {
            for (Product outOfStockProduct : outOfStockProducts) {
                Cart.removeAll(null, outOfStockProduct.getStore_id(), outOfStockProduct.getProduct_id());
            }
        }

        // Empty parts leave only newlines. E.g. all three empty give "\n\n", which is cut to "" so
        // callers see no problem; only an invalid part gives "\n" + text + "\n", whose leading
        // newline is cut.
        String msg = priceSkuProductMsg + "\n" + invalidProducts + "\n" + maxSkuProductMsg;
        if (msg.startsWith("\n\n")) {
            msg = msg.substring(2);
        } else if (msg.startsWith("\n")) {
            msg = msg.substring(1);
        }
        map.put("invalidProducts", msg);
        map.put("invalidProductIds", invalidProductIds);
        // Callers in this file read only invalidProducts and invalidProductIds.
        map.put("newProductMap", newProductMap);
        return map;
    }

    /**
     * 购物车中商品价格和售空校验
     */
    public static Map<String, String> checkPriceAndMaxNum (Map<String, Product> newProductMap, List<Product> outOfStockProductList) {
        // Walks every store in the cached cart, not only the current one, and compares each cached
        // product with the fresh copy of the same id.
        Map<String, String> map = new HashMap<>();
        String priceSkuProductMsg = "";
        String maxSkuProductMsg = "";
        //检验最大库存和价格
        List<Store> list = Cart.getCartData(MainActivity.getMyActivity());
        if (list != null && list.size() > 0) {
            int i = 1;
            int j = 1;
            for (Store store : list) {
                if (store == null || store.getProducts() ==null || store.getProducts().size() == 0) {
                    continue;
                }
                for (Product product : store.getProducts()) {
                    Product newProduct = newProductMap.get(product.getProduct_id());
                    if (newProduct != null) {
                        // compareTo ignores scale, so 2.5 and 2.50 count as equal. On a change,
                        // price, source price and SKU list are copied from the fresh product and
                        // it is numbered in the price notice.
                        if (product.getProduct_sku().get(0).getPrice().compareTo(newProduct.getProduct_sku().get(0).getPrice()) != 0) {
                            //如果商品价格变动,更新本地缓存商品数据
                            product.setPrice(newProduct.getPrice());
                            product.setSource_price(newProduct.getSource_price());
                            product.setProduct_sku(newProduct.getProduct_sku());
                            priceSkuProductMsg += i++ + "." + product.getName() + "\n";
                        }

                        // Stock comes from the fresh first SKU as a string. E.g. quantity 5 with
                        // stock 3 sets the quantity to 3; stock 0 lists the product as sold out so
                        // the caller removes it. Both cases are counted in the stock notice.
                        final int stock = Integer.parseInt(newProduct.getProduct_sku().get(0).getStock());
                        if (product.getNum() > stock) {
                            //库存不足
                            maxSkuProductMsg += j++ + "." + product.getName() + "\n";
                            if (stock == 0) {
                                outOfStockProductList.add(product);
                            } else {
                                product.setNum(stock);
                            }

                        }
                    }
                }
            }

            if (StringUtils.isNotEmpty(priceSkuProductMsg)) {
                // The headers use i-1 and j-1, the number of listed products.
                priceSkuProductMsg = "您的购物车中有" + (i-1) + "件商品价格变动，已为您调整" + "\n\n" + priceSkuProductMsg;
            }
            if (StringUtils.isNotEmpty(maxSkuProductMsg)) {
                maxSkuProductMsg = "您的购物车中有" + (j-1) + "件商品库存不足，已设置为最大库存" + "\n\n" + maxSkuProductMsg;
            }

        }

        // The edited list is written back so price, SKU and quantity changes persist; this runs
        // even when the list was null or empty.
        Cart.setCartData(MainActivity.getMyActivity(), list);

        map.put("priceSkuProductMsg", priceSkuProductMsg);
        map.put("maxSkuProductMsg", maxSkuProductMsg);
        return map;

    }
}
