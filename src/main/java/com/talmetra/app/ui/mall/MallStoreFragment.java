/*
 * Shows one store's page: a collapsing header with the store image, name and reminder over a
 * blurred copy of that image, plus a two-tab pager whose first page pairs a category list with a
 * product list and whose second page holds the store description. A sticky EventBus message
 * supplies storeId and an optional preselected category and product. Building page 0 starts the
 * loading chain: categories, then all products, which parseProductData flattens into title rows
 * and product rows and indexes per category. The plus and minus buttons change the cart, and the
 * cart bar, the cart sheet and the product rows are refreshed through ebus_refresh_cart_data,
 * which this fragment both posts and receives. getCartProducts checks the cart against the server
 * and applies new prices and stock or removes invalid rows, but only once isUpdateProduct is true.
 */
package com.talmetra.app.ui.mall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.pojo.ProductType;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.ScrollSpeedLinearLayoutManger;
import com.talmetra.app.ui.components.ShareUtil;
import com.talmetra.app.ui.components.dialog.IKnowDialog;
import com.talmetra.app.ui.third.floatingview.weight.FloatingView;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers with EventBus in onCreateView and unregisters in onDestroy. The shared field
 * selectedProductTypePosition keeps the category list and the product list pointing at the same
 * category while either one scrolls.
 */
public class MallStoreFragment extends BaseFragment {
    private static final String TAG = "MallStoreFragment";
    @BindView(R.id.store_img)
    MyImageView     storeImg;
    @BindView(R.id.store_name)
    TextView        storeName;
    @BindView(R.id.store_remind)
    TextView        storeRemind;
    @BindView(R.id.store_search)
    QMUIRoundLinearLayout storeSearch;
    @BindView(R.id.image_cart)
    MyImageView     imageCart;
    @BindView(R.id.cart_express_fee)
    TextView        cartExpressFee;
    @BindView(R.id.cart_product_count)
    QMUIRoundButton cartProductCount;
    @BindView(R.id.cart_price)
    TextView        cartPrice;
    @BindView(R.id.cart_view)
    ConstraintLayout cartView;
    @BindView(R.id.cart_num_view)
    ConstraintLayout cartNumView;
    @BindView(R.id.contentViewPager)
    ViewPager       contentViewPager;
    @BindView(R.id.tab_layout)
    LinearLayout    tabLayout;
    @BindView(R.id.back_image)
    MyImageView     backImage;
    @BindView(R.id.back_btn)
    ImageView       backBtn;
    @BindView(R.id.btn_search)
    LinearLayout btnSearch;
    @BindView(R.id.btn_share)
    ImageView       btnShare;
    @BindView(R.id.topbar)
    QMUITopBar      mTopBar;
    @BindView(R.id.tabSegment)
    QMUITabSegment  mTabSegment;
    @BindView(R.id.store_root_view)
    CoordinatorLayout     rootView;
    @BindView(R.id.search_text)
    TextView                searchText;
    @BindView(R.id.topbar_layout)
    FrameLayout             topbarLayout;
    @BindView(R.id.collapsing_topbar_layout)
    QMUICollapsingTopBarLayout collapsingTopbarLayout;
    @BindView(R.id.collapsing_layout)
    LinearLayout            collapsingLayout;
    
    /**
     * Store id sent with every request in this class and used as the key for every Cart lookup; it
     * is set only by the ebus_get_store_data event.
     */
    private String       storeId;
    /**
     * Parsed store details; null until the storeDetail request succeeds, so search, share and buy
     * all check for null before reading it.
     */
    private Store        storeDetail;
    /**
     * Preselected product id: its row gets a highlight background and it is moved to the front of
     * its category.
     */
    private String       productId;
    /**
     * Category to select: first the first non-empty entry of the id list in the event, later the
     * category the user clicked.
     */
    private String       productType;
    /**
     * Description text view on page 1; it is assigned only when getPageView builds that page.
     */
    private TextView     descTextView;
    /**
     * Freight shown in the cart bar, formatted from basic_freight, or "0" when the server sends it
     * empty.
     */
    private String basicFreight;
    /**
     * Raw "full" value from the store details, inserted next to the freight in the cart bar text.
     */
    private String full;
    /**
     * Category list in display order, after updateListView has moved the preselected category to
     * the front; parseProductData lays out the product rows in this order.
     */
    private List<ProductType> pTypeList;
    /**
     * Becomes true once the flattened product list and allProductMap exist; until then scrolling
     * the product list does not move the category selection.
     */
    private boolean      productIsLoaded = false;
    /**
     * Gate for updateProducts: price and stock changes and invalid-product removals are applied to
     * the rows only after it has been set true.
     */
    private boolean      isUpdateProduct = false;
    /**
     * Adapter for the flattened product list: a title row for each category, each followed by that
     * category's product copies.
     */
    private BaseRecyclerAdapter<Product> mAdapter;
    private BaseRecyclerAdapter<ProductType> lAdapter;
    
    /**
     * Maps a category id to the adapter index of that category's title row.
     */
    private Map<String, Integer> allProductMap;
    
    /**
     * Assigned in getPageView when page 0 is inflated; initData needs them to be set first.
     */
    RecyclerView mRecyclerView;
    RecyclerView mListView;
    
    QMUIPullLayout mPullLayout;
    QMUIPullLoadMoreView loadMoreView;
    private boolean      isLoadingMore   = false;
    private boolean isShowGoToTop = false;

    /**
     * Root view of the cart bottom sheet; kept so that a cart refresh event can rebuild the rows
     * of a sheet that is already open.
     */
    private View cartDetail;
    private FloatingView cartFloatingView;
    
    @Override
    protected View onCreateView() {
        // Inflated without a parent; BaseFragment attaches the returned view.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_store, null);
        ButterKnife.bind(this, root);
        // Registering before initTabAndPager matters: the last sticky store event is delivered
        // during register, so storeId is already set when page 0 starts loading data.
        EventBus.getDefault().register(this);
        setStatusBarTransparent(getActivity());
        initTopbar();
        initTabAndPager();
        // The scrim listener only logs the scrim value.
        collapsingTopbarLayout.setScrimUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.i(TAG,"scrim: "+animation.getAnimatedValue());
            }
        });

        // The cast truncates progress, so only a fully collapsed bar (progress 1.0) switches to
        // the white style; at 0.99 the cast gives 0 and the header is restored with bgcolor.
        // bgcolor stays 0 until the palette of the store image has been generated.
        collapsingTopbarLayout.addOnOffsetUpdateListener(new QMUICollapsingTopBarLayout.OnOffsetUpdateListener() {
            @Override
            public void onOffsetChanged(QMUICollapsingTopBarLayout layout, int verticalOffset, float progress) {
                if((int) progress==1){
                    setColors();
                }else {
                    collapsingLayout.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.VISIBLE);
                    setColors(bgcolor);
                }
            }
        });
        return root;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * Sticky subscriber, called on the posting thread, which can be a network callback; for that
     * reason the UI work below goes through runOnUiThread. A single message can match only one of
     * the three keys.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg event) {
        if (event.getKey().equals("ebus_get_store_data")) {
            JSONObject jsonObject = (JSONObject) event.getMsg();

            storeId = jsonObject.getString("storeId");
            // The event can carry a comma-separated list; only the first non-empty id is kept,
            // e.g. ",12,34" becomes "12".
            productType = jsonObject.getString("productType");
            if (StringUtils.isNotEmpty(productType)){
                productType = getProductType(productType);
            }
            productId = jsonObject.getString("productId");
        }
        if (event.getKey().equals("ebus_refresh_cart_data")) {
            // The message is "" from notifyRefreshCart, a comma-separated id list, or the map
            // posted by getCartProducts; only a non-empty String is split into ids, but in every
            // case the cart bar is refreshed below.
            if (event.getMsg() != null && event.getMsg() instanceof String){
                String msg = (String) event.getMsg();
                if (StringUtils.isNotEmpty(msg)){
                    String[] productIds = msg.split(",");
                    for (String productId : productIds) {
                        if (StringUtils.isNotEmpty(productId)) {
                            // Rebinds every row of each listed product so its buy count matches
                            // the cart again.
                            updateProduct(productId);
                        }
                    }

                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCartInfo(storeId);
                    // Rebuilds an open cart sheet without posting another refresh event, which
                    // this same handler would receive again.
                    if (cartDetail != null) {
                        refreshCartWithoutNotify(cartDetail);
                    }
                }
            });

        }
        if (event.getKey().equals("ebus_refresh_product_data")) {
            // A null message reloads the whole product list; a map carries invalid ids and fresh
            // product data that are applied to the existing rows.
            if (event.getMsg() == null){
                getAllProducts();
            }else {
                // Setting the flag first lets updateProducts apply the changes even when no
                // product list load has set it yet.
                isUpdateProduct = true;
                Map<String,Object> map = (Map<String,Object>) event.getMsg();
                String invalidProductIds = (String) map.get("invalidProductIds");
                List<Product> updateProducts = (List<Product>) map.get("updateProducts");
                // Changed products are keyed by product id, the shape that updateChangeProduct and
                // updateCartProduct look up.
                Map<String,Product> newProductMap = new HashMap<>();
                if (map.get("updateProducts") != null){
                    for (Product product : updateProducts) {
                        newProductMap.put(product.getProduct_id(),product);
                    }
                }
                updateProducts(invalidProductIds,newProductMap);
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Collapsed style: white bar, gray search field, hidden header content, dark icons and light
     * status bar mode.
     */
    private void setColors() {
        if (isAttachedToActivity()){
            storeSearch.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGray)));
            collapsingTopbarLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            collapsingLayout.setVisibility(View.INVISIBLE);
            backImage.setVisibility(View.INVISIBLE);
            QMUIStatusBarHelper.setStatusBarLightMode(MainActivity.getMyActivity());
            backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back));
            btnShare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share_black));
        }
    }
    /**
     * Expanded style: the bar takes the image's dominant color, and the icons and status bar mode
     * are chosen by its lightness so they stay visible on it.
     */
    private void setColors(int bgcolor) {
        if (isAttachedToActivity()) {
            if (CommonUtil.isLightColor(bgcolor)) {
                backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back));
                btnShare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share_black));
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
            } else {
                backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_white_back));
                btnShare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share));
                QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
            }
            collapsingTopbarLayout.setBackgroundColor(bgcolor);
            storeSearch.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorWhite)));
        }
    }

    private void initTopbar(){
        // Hides the top bar's bottom divider.
        mTopBar.setBottomDividerAlpha(0);
    }
    
    @OnClick(R.id.back_btn)
    public void goback() {
        popBackStack();
    }

    @OnClick(R.id.btn_search)
    public void gosearch() {
        startFragment(new SearchFragment());
        JSONObject data = new JSONObject();
        data.put("type", 3);
        data.put("placeholder", searchText.getText());
        data.put("storeId", storeId);
        data.put("storeName", storeDetail != null ? storeDetail.getStore_name() : null);
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data", data));
    }
    
    @OnClick(R.id.btn_share)
    public void share() {
        // Passes null share data while the store details are not loaded.
        ShareUtil.showSimpleBottomSheetGrid(getContext(),storeDetail != null ? storeDetail.getShare() : null);
    }
    
    /**
     * Binds the pager adapter, then builds two scrollable tabs with bold 16sp selected text and
     * 14sp normal text, and links them to the pager.
     */
    private void initTabAndPager() {
        contentViewPager.setAdapter(mPagerAdapter);
        contentViewPager.setCurrentItem(0, true);
        int normalColor = getResources().getColor(R.color.app_color_select);
        int selectColor = getResources().getColor(R.color.app_color_btn_red);
        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        tabBuilder.setNormalColor(normalColor)
                .setSelectColor(selectColor);
        tabBuilder.setGravity(Gravity.LEFT);
        tabBuilder.setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD);
        tabBuilder.setSelectedIconScale(1.1f)
                .setColor(normalColor, normalColor)
                .setTextSize(QMUIDisplayHelper.sp2px(getContext(), 14), QMUIDisplayHelper.sp2px(getContext(), 16));
        int indicatorHeight = QMUIDisplayHelper.dp2px(getContext(), 2);
        int itemSpace = QMUIDisplayHelper.dp2px(getContext(), 16);
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        QMUITabIndicator indicator = new QMUITabIndicator(indicatorHeight, false, false);
        // The tab segment runs with no indicator.
        mTabSegment.setIndicator(null);
        mTabSegment.updateIndicatorPosition(0,0.5f);
        mTabSegment.setItemSpaceInScrollMode(itemSpace);
        mTabSegment.setPadding(itemSpace, 0, itemSpace, 0);
        mTabSegment.setBottomDividerAlpha(1);
        // Tab 0 lists all products, tab 1 the merchant; this order matches ContentPage.
        List<String> names = new ArrayList<String>();
        names.add("全部商品");
        names.add("商家");
        for (int i = 0; i < names.size(); i++) {
            mTabSegment.addTab(tabBuilder.setText(names.get(i)).build(getContext()));
        }
        mTabSegment.selectTab(0);
        // With false, the tab segment keeps the two tabs added above instead of taking titles from
        // the pager adapter, which defines none.
        mTabSegment.setupWithViewPager(contentViewPager, false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            checkPermission(getContext());
        }
    }
    
    /**
     * Dominant color of the store image; 0 until the palette callback sets it, and reapplied by
     * the collapse listener whenever the bar expands.
     */
    private int                 bgcolor;
    /**
     * Both adapters are created before the request is sent, because the request callbacks call
     * setData on them.
     */
    private void initData() {
        initListView();
        initRecycleView();
        onDataLoaded(true);
    }

    /**
     * Loads categories and store details in parallel with the same body. The product list is
     * requested from the category callback once the categories are kept (pTypeList), and its rows
     * follow their order. The loading indicator is hidden by the product
     * request, or by the category request's Error.
     */
    private void onDataLoaded(final boolean restart) {
        try {
            JSONObject post = new JSONObject();
            post.put("store_id", storeId);
            showLoading(getContext());
            // The callback may run off the UI thread, so updateListView posts its adapter update.
            // If parsing throws, the exception is only printed and the product list is never
            // requested.
            HttpService.mallService.productTypes(post, new DataServiceHandle() {
                @Override
                public void Success(JSONObject response, String msg) {
                    try {
                        String arr = response.getJSONArray("list").toString();
                        List<ProductType> pTypes = JSON.parseArray(arr, ProductType.class);
                        updateListView(pTypes);
                        onDataLoadedProducts(restart);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void Error(JSONObject response) {
                    hideLoading();
                }
            });
            // Sent with the same body as the category request; on error storeDetail stays null, so
            // buying shows the store-closed dialog.
            HttpService.mallService.storeDetail(post, new DataServiceHandle() {
                @Override
                public void Success(JSONObject response, String msg) {
                    updateCartView(response);
                }
                
                @Override
                public void Error(JSONObject response) {
                
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the closed-store dialog with the server's service message; when storeDetail is null
     * nothing is shown.
     */
    private void showStoreCloseDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (storeDetail != null){
                    IKnowDialog dialog = new IKnowDialog(getContext());
                    dialog.setData("店铺关闭中", storeDetail.getServicemsg());
                    dialog.setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    private void updateCartView(JSONObject response) {
        // The response is reparsed as a Store; when the parse gives null or is_onservice is "0"
        // the header is not filled and the closed dialog opens instead.
        storeDetail = JSONObject.parseObject(response.toJSONString(), Store.class);
        if (storeDetail == null || "0".equals(storeDetail.getIs_onservice())){
            showStoreCloseDialog();
        }else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The header views are written on the UI thread because this runs inside the
                    // network callback.
                    storeName.setText(response.getString("name"));
                    storeRemind.setText(response.getString("shopping_remind"));
                    descTextView.setText(storeDetail.getDesc());
                    full = response.getString("full");
                    basicFreight = "0";
                    // An empty basic_freight keeps the "0" default; otherwise bigString2fixed
                    // formats the value.
                    if (StringUtils.isNotEmpty(response.getString("basic_freight"))){
                        basicFreight = CommonUtil.bigString2fixed(response.getString("basic_freight"));
                    }
                    String text_show = getString(R.string.mall_cart_express);
                    // The freight and the "full" value fill the placeholders of the
                    // mall_cart_express string in that order.
                    String text = CommonUtil.formatByParams(text_show, new Object[]{basicFreight,full});
                    cartExpressFee.setText(text);
                    // The layout width in pixels becomes the thumbnail size, e.g. a width of 240
                    // asks the image service for ".../thumbnail/240".
                    int width = storeImg.getLayoutParams().width;
                    storeImg.setImageURL(response.getString("image") + "?imageMogr2/interlace/1/quality/75/thumbnail/"+ width);
                    // Blur with radius 25 and sampling 3, followed by a color filter with color
                    // value 0, for the backdrop behind the header.
                    MultiTransformation multi = new MultiTransformation(new BlurTransformation(25, 3), new ColorFilterTransformation(0));
                    RequestBuilder load = Glide.with(getContext()).load(response.getString("image")).error(R.drawable.loading_bg);
                    load.apply(RequestOptions.bitmapTransform(multi)).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Bitmap bitmap = CommonUIutils.drawable2Bitmap(resource);
                    //创建Palette对象
                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(@Nullable Palette p) {
                            //取主色调作为背景色
                                    Palette.Swatch vibrantSwatch = p.getDominantSwatch();
                                    bgcolor = vibrantSwatch.getRgb();
                                    setColors(bgcolor);
                                }
                            });
                            return false;
                        }
                    }).into(backImage);
                }
            });
        }
    }

    private void initListView() {
        // Gives each category row match-parent width instead of the default layout parameters.
        mListView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        (lAdapter = new BaseRecyclerAdapter<ProductType>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder viewHolder, int position, ProductType item) {
                viewHolder.setText(R.id.item_name,item.getName());
                int currentTypePosition = MallStoreFragment.this.selectedProductTypePosition;
                TextView itemName =viewHolder.getTextView(R.id.item_name);
                if (currentTypePosition == position) {
                    viewHolder.getView(R.id.left_line).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.item_layout).setBackgroundColor(Color.WHITE);
                    itemName.setTextColor(mMainActivity.getResources().getColor(R.color.color_store_type_select));
                } else {
                    viewHolder.getView(R.id.left_line).setVisibility(View.GONE);
                    viewHolder.getView(R.id.item_layout).setBackgroundColor(Color.TRANSPARENT);
                    itemName.setTextColor(mMainActivity.getResources().getColor(R.color.qmui_config_color_gray_6));
                }

            }
            
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_mall_store_producttype;
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Moves the selection, rebinds the previous row if it is on screen, scrolls the
                // products to the clicked category, then rebinds the clicked row.
                int oldSelectedPosition = selectedProductTypePosition;
                selectedProductTypePosition = position;
                RecyclerViewHolder viewHolderForAdapterPosition = (RecyclerViewHolder) mListView.findViewHolderForAdapterPosition(oldSelectedPosition);
                if (viewHolderForAdapterPosition != null) {
                    lAdapter.bindData((RecyclerViewHolder) mListView.findViewHolderForAdapterPosition(oldSelectedPosition),oldSelectedPosition,lAdapter.getItem(oldSelectedPosition));
                }
                // The clicked category also becomes productType, so later rebuilds of the product
                // list select it again.
                productType = lAdapter.getItem(position).getProduct_type();
                setSelectProductType(productType,position,false);

                RecyclerViewHolder holder = (RecyclerViewHolder) mListView.getChildViewHolder(view);
                if (holder != null) {
                    lAdapter.bindData((RecyclerViewHolder) mListView.getChildViewHolder(view),position,lAdapter.getItem(position));
                }
            }
        });
        mListView.setAdapter(lAdapter);

        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only logs the first visible position.
                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                Log.e(TAG, "onScrollStateChanged: " + firstVisibleItemPosition);
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Second step of a category scroll whose target lay below the visible rows: once
                // the smooth scroll has brought it into view, the row is centred.
                if (mTypeShouldScroll) {
                    mTypeShouldScroll = false;
                    smoothMoveToTypePosition(recyclerView, mTypeToPosition);
                }
            }
        });
    }

    /**
     * 设置分类选中
     * @param productTypeId
     * @param position
     * @param selectByClick 加载商品后自动选中时为true，点击选中分类时为false
     */
    private void setSelectProductType(String productTypeId, final int position,boolean selectByClick) {
        if (allProductMap != null){
            // Highlights the category in the left list before the product list is moved.
            scrollToType(position);
            // The map value is the index of the category's title row, so the product list scrolls
            // that title to the top; categories that are not in the map leave the product list
            // where it is.
            Integer pos = allProductMap.get(productTypeId);
            if (pos != null) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (pos != -1) {
                    smoothMoveToPosition(mRecyclerView,pos);
                }else {
                    smoothMoveToPosition(mRecyclerView,pos + 1);
                }

            }
        }
    }

    private void updateListView(List<ProductType> pTypes) {
        // 将选中的分类移到首位
        if (StringUtils.isNotEmpty(productType)){
            int selected = getPTypePosition(productType,pTypes);
            if (selected > -1) {
                ProductType selectedType = pTypes.get(selected);
                pTypes.remove(selected);
                pTypes.add(0,selectedType);
            }
        }
        // Stored before the adapter update so getAllProducts, called right after this, lays out
        // products in the same order.
        pTypeList = pTypes;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lAdapter.setData(pTypes);
            }
        });

    }

    private int getProductPosition(String productId,List<Product> products){
        // Returns -1 for an empty id, a null list or an empty list, as well as when nothing
        // matches.
        if (StringUtils.isEmpty(productId) || products == null || products.size() == 0) {
            return -1;
        }
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getProduct_id().equals(productId)) {
                return i;
            }
        }
        return -1;
    }
    private int getPTypePosition(String productType,List<ProductType> pTypes){
        // Searches the given list and returns -1 when the type is empty or not found; callers
        // check for -1 before moving anything.
        if (StringUtils.isEmpty(productType)) {
            return -1;
        }
        for (int i = 0; i < pTypes.size(); i++) {
            if (pTypes.get(i).getProduct_type().equals(productType)) {
                return i;
            }
        }
        return -1;
    }
    private int getPTypePosition(String productType) {
        // Searches pTypeList and falls back to index 0 instead of -1, so the first category is
        // used for an empty or unknown type.
        if (StringUtils.isEmpty(productType)) {
            return 0;
        }
        for (int i = 0; i < pTypeList.size(); i++) {
            if (pTypeList.get(i).getProduct_type().equals(productType)) {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Loads the product list; the restart flag is not passed on, and the result is always true.
     */
    private boolean onDataLoadedProducts(final boolean restart) {
        getAllProducts();
        return true;
    }
    private boolean getAllProducts() {
        try {
            JSONObject post = new JSONObject();
            post.put("store_id", storeId);
            // The empty product_type together with all=1 asks for every product of the store in
            // one response.
            post.put("product_type", "");
            post.put("all", "1");
            post.put("page", page);
            post.put("q", null);
            HttpService.mallService.productList(post, new DataServiceHandle() {
                @Override
                public void Success(JSONObject response, String msg) {
                    // From here on, cart validation results may change the rows.
                    isUpdateProduct = true;
                    // The cart is validated only after the product list has been requested, so the
                    // validation results have rows to update.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getCartProducts();
                        }
                    });
                    hideLoading();
                    String pArr = response.getJSONArray("list").toString();
                    // The category order is serialized here and parsed back in parseProductData,
                    // which builds one title block per category in this order.
                    String qaArr = JSON.toJSONString(pTypeList);
                    parseProductData(pArr,qaArr);
                }
                
                @Override
                public void Error(JSONObject response) {
                    // A failed load still validates the cart, and only when the fragment is still
                    // attached to an activity.
                    isLoadingMore = false;
                    hideLoading();
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getCartProducts();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Groups products under every id in their comma-separated type field, then emits one title row
     * per category followed by that category's products. e.g. categories [A, B], p1 with type
     * "A,B" and p2 with "B" give rows [title A, p1, title B, p1, p2] and the map A→0, B→2.
     */
    private void parseProductData(String pArr,String qaArr) {
        List<Product> products = JSON.parseArray(pArr, Product.class);
        List<ProductType> productTypes = JSON.parseArray(qaArr, ProductType.class);
        Map<String, List> datas = new HashMap<>();
        for (Product product : products) {
            String productTypeStr = product.getType();
            String[] typeArr = productTypeStr.split(",");
            for (String type : typeArr) {
                // 深拷贝
                Gson gson = new Gson();
                String json = gson.toJson(product);
                Product product2 = gson.fromJson(json, Product.class);
                product2.setCurType(type);
                // Empty entries such as the first element of ",A" are skipped, and the copy made
                // for them is dropped.
                if (StringUtils.isEmpty(type)) continue;
                if (!datas.containsKey(type)) {
                    List<Product> products2 = new ArrayList<>();
                    datas.put(type, products2);
                }
                datas.get(type).add(product2);
            }
        }

        // When productTypes is null nothing is built, and productIsLoaded stays false.
        if (productTypes != null) {
            final List<Product> productList = new ArrayList<>();
            final Map<String,Integer> allProductMap = new HashMap<>();
            for (ProductType undt : productTypes) {
                // The index is recorded before the title row is added, so it points at the title.
                allProductMap.put(undt.getProduct_type(),productList.size());
                List<Product> list = datas.get(undt.getProduct_type());
                // Title rows are plain Product objects flagged isTitle; the adapter uses the flag
                // to choose the title layout.
                Product product = new Product();
                product.setName(undt.getName());
                product.setType(undt.getProduct_type());
                product.setCurType(undt.getProduct_type());
                product.setTitle(true);
                productList.add(product);
                // A category without products still gets its title row.
                if (list == null){
                    continue;
                }
                // 如果分类为当前选中的分类，将选中的商品移到首位
                if (undt.getProduct_type().equals(productType) && StringUtils.isNotEmpty(productId)){
                    int selected = getProductPosition(productId,list);
                    if (selected > -1) {
                        Product selectedType = list.get(selected);
                        list.remove(selected);
                        list.add(0,selectedType);
                    }
                }
                productList.addAll(list);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The rows are set on the UI thread, while allProductMap and productIsLoaded
                    // below are assigned on the calling thread.
                    mAdapter.setData(productList);
                }
            });
            this.allProductMap = allProductMap;
            productIsLoaded = true;
            if (StringUtils.isNotEmpty(productType)) {
                // After updateListView the preselected category is normally first, so this index
                // is usually 0.
                int selectTypeId = getPTypePosition(getProductType(productType));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSelectProductType(productType,selectTypeId,true);
                    }
                });

            }
        }
    }

    /**
     * Returns the first non-empty comma-separated part, or null when there is none, e.g. ",,7,8"
     * gives "7".
     */
    public static String getProductType(String s) {
        if (StringUtils.isNotEmpty(s)){
            String[] split = s.split(",");
            for (String s1 : split) {
                if (StringUtils.isNotEmpty(s1)){
                    return s1;
                }
            }
        }
        return null;
    }

    private void initRecycleView() {
        // The custom layout manager drives the smooth scrolls used when jumping to a category.
        mRecyclerView.setLayoutManager(new ScrollSpeedLinearLayoutManger(getContext()));
        (mAdapter = new BaseRecyclerAdapter<Product>(getContext(), null) {

            // Title rows and product rows use different layouts; getItemLayoutId maps these values
            // to them.
            public final static int ITEM_VIEW_TYPE_TITLE = 1;
            public final static int ITEM_VIEW_TYPE_PRODUCT = 2;

            @Override
            public int getItemViewType(int position) {
                Product item = mAdapter.getItem(position);
                if (item.isTitle()) {
                    return ITEM_VIEW_TYPE_TITLE;
                } else {
                    return ITEM_VIEW_TYPE_PRODUCT;
                }
            }

            @Override
            public void bindData(@NonNull RecyclerViewHolder holder, int position, Product item) {
                int itemViewType = getItemViewType(position);
                if (itemViewType == ITEM_VIEW_TYPE_TITLE) {
                    holder.setText(R.id.product_type_title, item.getName());
                } else {
                    // Only the preselected product gets the tinted background; every other row is
                    // reset to white, because recycled holders keep their old color.
                    if (StringUtils.isNotEmpty(productId) && productId.equals(item.getProduct_id())) {
                        ConstraintLayout layout = (ConstraintLayout) holder.getView(R.id.mall_store_product_layout);
                        layout.setBackgroundColor(Color.parseColor("#FFF5F0"));

                    } else {
                        ConstraintLayout layout = (ConstraintLayout) holder.getView(R.id.mall_store_product_layout);
                        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                    // The first image is requested at the width of its container in pixels.
                    if (item.getImage() != null && item.getImage().size() > 0) {
                        int width = holder.getView(R.id.item_pic_layout).getLayoutParams().width;
                        holder.getNetImageView(R.id.item_pic)
                                .setImageURL(item.getImage().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/" + width);
                    }
                    holder.setText(R.id.item_name,item.getName());
                    // The price gets a euro suffix; the source price is shown struck through next
                    // to it.
                    holder.setText(R.id.item_price,CommonUtil.bigDecimal2fixed(item.getPrice())+getResources().getString(R.string.money_euro));
                    holder.setText(R.id.item_source_price,CommonUtil.parseSourcePrice(getContext(),item.getSource_price()));
                    holder.getTextView(R.id.item_source_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

                    int buyNum = Cart.getProductNum(getContext(), item.getProduct_id());
                    MallStoreFragment.this.setBuyNum(holder, buyNum, item.getStore_id(), item.getProduct_id());
                    // Stock comes from the first SKU only; a product without SKUs counts as stock
                    // 0 and shows the out-of-stock tip.
                    int stock = item.getProduct_sku() != null && item.getProduct_sku().size() > 0 ? Integer.parseInt(item.getProduct_sku().get(0).getStock()):0;
                    TextView tip = holder.getTextView(R.id.stock_tip);
                    if (stock == 0) {
                        tip.setVisibility(View.VISIBLE);
                        tip.setText(getResources().getString(R.string.mall_stock_tip_1));
                    } else {
                        tip.setVisibility(View.GONE);
                    }
                    // Checks in order: out of stock, then purchase limit (0 means no limit; e.g.
                    // limit 2 with 2 in the cart is refused), then whether the cart already holds
                    // as many as the stock, then the single-item type rule; only then is the item
                    // added and the cart broadcast.
                    holder.setClickListener(R.id.item_jia_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<ProductSku> product_sku = item.getProduct_sku();
                            int stock = product_sku != null && item.getProduct_sku().size() > 0 ? Integer.parseInt(item.getProduct_sku().get(0).getStock()):0;
                            if (stock == 0) {
                                ToastUtil.show(getContext(), getResources().getString(R.string.mall_stock_tip_1));
                            } else {
                                int buyNum = Cart.getProductNum(getContext(), item.getProduct_id());
                                int limitBuy = Integer.parseInt(item.getLimit_buy().trim());
                                if (limitBuy != 0 && buyNum >= limitBuy) {
                                    ToastUtil.show(getContext(), "该商品限购" + limitBuy + "件");
                                } else {
                                    if (buyNum < stock) {
                                        boolean hasExpress = checkHasExpress(getContext(), item);
                                        if (!hasExpress){
                                            int count = Cart.add2Cart(getContext(), item);
                                            MallStoreFragment.this.setBuyNum(holder, count, item.getStore_id(), item.getProduct_id());
                                            notifyRefreshCart();
                                        }
                                        MallStoreFragment.this.showAnimate(holder.getImageView(R.id.item_jia_btn),item,holder);
                                    } else {
                                        ToastUtil.show(getContext(), "库存不足");
                                    }
                                }
                            }
                        }
                    });
                    
                    // Cart.remove returns the remaining count; at 0 setBuyNum clears the number
                    // and hides the minus button.
                    holder.setClickListener(R.id.item_jian_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int count = Cart.remove(getContext(), item.getStore_id(), item.getProduct_id());
                            MallStoreFragment.this.setBuyNum(holder, count, item.getStore_id(), item.getProduct_id());

                            notifyRefreshCart();

                        }
                    });
                }
            }
            
            @Override
            public int getItemLayoutId(int viewType) {
                if (viewType == ITEM_VIEW_TYPE_TITLE) {
                    return R.layout.item_mall_store_product_title;
                } else {
                    return R.layout.item_mall_store_product;
                }
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            // Opens the detail page, then posts the product id as a sticky event so the new
            // fragment can read it; a title row has no product id to send.
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Product item = mAdapter.getItem(position);
                    startFragment(new MallProductDetailFragment());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_product_id", item.getProduct_id()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Second step of a jump whose target was below the visible rows: once it is on
                // screen, its top is aligned.
                if (mShouldScroll) {
                    mShouldScroll = false;
                    smoothMoveToPosition(recyclerView, mToPosition);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // Keeps the category list in step with the products: when the first visible row
                // belongs to a different category than the selected one, that category is
                // highlighted and scrolled into view.
                if (productIsLoaded && mAdapter.getItemCount() > 0) {
                    Product item = mAdapter.getItem(firstVisibleItemPosition);
                    // Title rows carry their category id in curType too, so a visible title row
                    // also moves the selection.
                    String curType = getProductType(item.getCurType());
                    int selectType = selectedProductTypePosition;
                    ProductType productType = lAdapter.getItem(selectType);
                    if (productType != null) {
                        if (!productType.getProduct_type().equals(curType)) {
                            int selectTypeId = getPTypePosition(curType);
                            scrollToType(selectTypeId);
                        }
                    }
                }
                Log.e(TAG, "onScrollStateChanged: " + firstVisibleItemPosition);
            }
        });
    }

    /**
     * Moves the category highlight to selectTypeId, rebinding the old and new rows when they are
     * on screen, and scrolls the list so the new one is visible.
     */
    private void scrollToType(int selectTypeId) {
        int oldSelectedPosition = selectedProductTypePosition;
        selectedProductTypePosition = selectTypeId;
        RecyclerViewHolder viewHolderForAdapterPosition = (RecyclerViewHolder) mListView.findViewHolderForAdapterPosition(oldSelectedPosition);
        if (viewHolderForAdapterPosition != null) {
            lAdapter.bindData((RecyclerViewHolder) mListView.findViewHolderForAdapterPosition(oldSelectedPosition),oldSelectedPosition,lAdapter.getItem(oldSelectedPosition));
        }

        smoothMoveToTypePosition(mListView, selectTypeId);
        RecyclerViewHolder holder = (RecyclerViewHolder) mListView.findViewHolderForAdapterPosition(selectTypeId);
        if (holder != null) {
            lAdapter.bindData((RecyclerViewHolder) mListView.findViewHolderForAdapterPosition(selectTypeId),selectTypeId,lAdapter.getItem(selectTypeId));
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mListView.getLayoutManager();
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();
    }

    /**
     * Scrolls the category list so the target row ends up near the middle of the visible rows,
     * using a smooth scroll plus a follow-up when the target is off screen.
     */
    private void smoothMoveToTypePosition(RecyclerView mRecyclerView, final int position) {
        int visibleHeader = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int firstItemPosition = visibleHeader;
        int lastItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        int len = lastItemPosition - firstItemPosition;
        // Above the visible rows a plain smooth scroll is used, which stops once the row just
        // becomes visible.
        if (position < firstItemPosition) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItemPosition) {
            // 第二种可能:跳转位置在第一个可见项之后，最后一个可见项之前
            // smoothScrollBy来滑动到指定位置
            int movePosition = position - firstItemPosition;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                // e.g. visible positions 3..9 (len 6) and target 8: movePosition 5 > 3, so the
                // list scrolls by top(child 5) − top(child 3), moving the target to where the
                // middle row was.
                if (movePosition > (len + 1) / 2){
                    int top = mRecyclerView.getChildAt(movePosition).getTop();
                    int top2 = mRecyclerView.getChildAt(len / 2).getTop();
                    int top1 = top - top2;
                    mRecyclerView.smoothScrollBy(0, top1);
                }else {
                    // A target in the upper half is also centred (the offset is negative, so the
                    // list scrolls up), but only when the list is not at its start; at the start
                    // nothing moves.
                    if (firstItemPosition != 0) {  //第一个可见项不在首位
                        int top = mRecyclerView.getChildAt(movePosition).getTop();
                        int top2 = mRecyclerView.getChildAt(len / 2).getTop();
                        int top1 = top - top2;
                        mRecyclerView.smoothScrollBy(0, top1);

                    }else if (movePosition == 0 && firstItemPosition == 0){
                        mRecyclerView.smoothScrollBy(0,0);
                    }
                }
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            // The target lies below the visible rows; after the smooth scroll brings it into view,
            // the category list's onScrolled calls back here once to centre it.
            mTypeToPosition = position;
            mTypeShouldScroll = true;
        }
    }

    /**
     * Pending follow-up targets for the product list and the category list, each consumed once by
     * its own onScrolled listener.
     */
    private int mToPosition,mTypeToPosition;
    private boolean mShouldScroll,mTypeShouldScroll;

    /**
     * Puts the target row at the top of the product list without animation.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        //最后一个可见的位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // A target above the visible rows is brought in by scrollToPosition, which already aligns
        // it at the top.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见项之后，最后一个可见项之前
            // scrollBy来滑动到指定位置
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                // Scrolling by the target child's top moves it flush to the top, e.g. first
                // visible 10 and target 13 with that child's top at 420px scrolls by 420.
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                //最后的移动
                mRecyclerView.scrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.scrollToPosition(position);
            // scrollToPosition only makes a lower row visible at the bottom, so onScrolled calls
            // back here once to align it at the top.
            mToPosition = position;
            mShouldScroll = true;
        }
    }
    
    
    /**
     * True once extent plus offset is positive and reaches the scroll range, i.e. the list is
     * scrolled to its end.
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return false;
        }
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() > 0 && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }
    
    private void setBuyNum(RecyclerViewHolder holder, int count, String storeId, String productId) {
        // A positive count shows the number and the minus button; zero clears the number and hides
        // the minus button.
        if (count > 0) {
            holder.setText(R.id.item_buy_num,count + "");
            holder.getImageView(R.id.item_jian_btn).setVisibility(View.VISIBLE);
        } else {
            holder.setText(R.id.item_buy_num,"");
            holder.getImageView(R.id.item_jian_btn).setVisibility(View.GONE);
        }

    }

    private void updateCartInfo(String storeId) {
        // The count badge appears only when the store's cart is non-empty; otherwise the total
        // reads "0" with the euro suffix.
        int productNum = Cart.getStoreProductNum(storeId);
        String moneyUnit = getString(R.string.money_euro);
        if (productNum > 0) {
            cartProductCount.setVisibility(View.VISIBLE);
            cartProductCount.setText(productNum + "");
            cartPrice.setText(CommonUtil.bigDecimal2fixed(Cart.getStoreProductPrice(storeId)) + moneyUnit);
        } else {
            cartPrice.setText("0" + moneyUnit);
            cartProductCount.setVisibility(View.GONE);
        }
    }
    
    @OnClick(R.id.btn_buy)
    public void go2Buy() {
        // Requires the permission check, an open store and a non-empty cart for this store before
        // the order page opens.
        if (checkPermission(getContext())) {
            if (storeDetail == null || "0".equals(storeDetail.getIs_onservice())){
                showStoreCloseDialog();
            }else {
                List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
                if (products != null && products.size() > 0) {
                    startFragment(new MallOrderFragment());
                    JSONObject param = new JSONObject();
                    param.put("storeId", storeId);
                    if (storeDetail != null){
                        param.put("storeName",storeDetail.getName());
                    }
                    // Posted sticky after startFragment so the order page still receives it when
                    // it registers.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_store_data", param));
                }
            }
        }
    }

    private void notifyRefreshCart(){
        // Sticky with an empty message; this fragment receives it too, and in response refreshes
        // the cart bar and any open cart sheet.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data",""));
    }
    
    QMUIBottomSheet sheet;
    
    @OnClick(R.id.cart_view)
    public void showCart() {
        // The sheet opens only when this store has items in the cart; each open inflates a new
        // sheet view and keeps it in cartDetail.
        List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
        if (products != null && products.size() > 0) {

            sheet = new QMUIBottomSheet(getContext());
            cartDetail = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_cart_detail, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cartDetail.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
                    // Each cleared product's rows are rebound so their counts follow the cleared
                    // cart, and then the sheet is rebuilt, which closes it once the cart is empty.
                    for (Product product : products){
                        updateProduct(product.getProduct_id());
                    }
                    Cart.remove(getContext(), storeId);
                    refreshCart(cartDetail);
                }
            });
            cartDetail.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                }
            });
            // Fills the rows and starts a server check of the cart items, which may update prices
            // or remove invalid rows.
            initCart(cartDetail);
            sheet.addContentView(cartDetail, layoutParams);

            sheet.setRadius(0);
            sheet.show();
            set11Logo();
        }
    }

    /**
     * Builds one fixed-height (100dp) row per cart product, reusing the list item layout; price
     * and source price come from the first SKU, the count from the stored cart entry.
     */
    private void addProduct(List<Product> list, LinearLayout linearLayout,View cartDetail) {
        for (Product product : list) {
            View root2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_mall_store_product, null);
            MyImageView itemPic = root2.findViewById(R.id.item_pic);
            if (product.getImage() != null && product.getImage().size() > 0){
                itemPic.setImageURL(product.getImage().get(0));
            }
            TextView itemName = root2.findViewById(R.id.item_name);
            itemName.setText(product.getName());
            TextView itemPrice = root2.findViewById(R.id.item_price);
            TextView itemSourcePrice = root2.findViewById(R.id.item_source_price);
            if (product.getProduct_sku() != null && product.getProduct_sku().size() > 0){
                itemPrice.setText(CommonUtil.bigDecimal2fixedEURO(getContext(),product.getProduct_sku().get(0).getPrice()));
                itemSourcePrice.setText(CommonUtil.parseSourcePrice(getContext(),product.getProduct_sku().get(0).getSource_price()));
                itemSourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                int stock = Integer.parseInt(product.getProduct_sku().get(0).getStock());
            }
            int count = product.getNum();
            TextView itemBuyNum = root2.findViewById(R.id.item_buy_num);
            itemBuyNum.setText(count + "");
            root2.findViewById(R.id.item_jian_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While items remain only the number changes; at 0 the number is hidden and
                    // the sheet is rebuilt, which closes it when the store's cart is now empty.
                    int count = Cart.remove(getContext(), product.getStore_id(), product.getProduct_id());
                    if (count > 0) {
                        itemBuyNum.setText(count + "");
                    }else {
                        itemBuyNum.setVisibility(View.GONE);
                        refreshCart(cartDetail);
                    }
                    notifyRefreshCart();
                    // The main list row is rebound so its count matches the sheet.
                    updateProduct(product.getProduct_id());
                }
            });
            root2.findViewById(R.id.item_jia_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int buyNum = Cart.getProductNum(getContext(), product.getProduct_id());
                    // The same limit, stock and single-item type checks as the main list; a
                    // product without SKUs gets an out-of-stock toast and is reported as analytics
                    // event EVENT002 with its id.
                    if (product.getProduct_sku() != null && product.getProduct_sku().size() != 0) {
                        int stock = Integer.parseInt(product.getProduct_sku().get(0).getStock());
                        int limitBuy = Integer.parseInt(product.getLimit_buy().trim());
                        if (limitBuy != 0 && buyNum >= limitBuy) {
                            ToastUtil.show(getContext(), "该商品限购" + limitBuy + "件");
                        } else {
                            if (buyNum < stock) {

                                boolean hasExpress = checkHasExpress(getContext(), product);

                                if (!hasExpress) {
                                    // 添加到购物车并显示购买数量
                                    int count2 = Cart.add2Cart(getContext(), product);
                                    itemBuyNum.setText(count2 + "");
                                    notifyRefreshCart();
                                    updateProduct(product.getProduct_id());
                                }
                            } else {
                                ToastUtil.show(getContext(), "库存不足");
                            }
                        }
                    } else {
                        ToastUtil.show(getContext(), "库存不足");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("productId", product.getProduct_id());
                        MobclickAgent.onEvent(getContext(), "EVENT002", map);
                    }
                }
            });
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100));
            linearLayout.addView(root2, params);

        }
    }

    /**
     * Applies only to a product whose first type id is 10000932: it returns true with a toast when
     * the store's cart already holds any product of that type, which blocks adding a second one.
     * For other products, or an empty cart, it returns false.
     */
    public static boolean checkHasExpress(Context context, Product product) {
        if ("10000932".equals(getProductType(product.getType()))){
            List<Product> productListFromStore = Cart.getProductListFromStore(context, product.getStore_id());
            if (productListFromStore == null || productListFromStore.size() == 0){
                return false;
            } else {
                for (Product product1 : productListFromStore) {
                    if ("10000932".equals(getProductType(product1.getType()))){
                        ToastUtil.show(context, "已添加物流增值服务，请从购物车中删除再添加！");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the sheet rows from the cart, closes the sheet when the cart is empty, and
     * broadcasts a cart refresh.
     */
    private void refreshCart(View cartDetail) {
        LinearLayout linearLayout = cartDetail.findViewById(R.id.product_list);
        linearLayout.removeAllViews();
        List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
        if (products != null && products.size() > 0) {
            addProduct(products, linearLayout,cartDetail);
        }else {
            if (sheet != null){
                sheet.dismiss();
            }
        }
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data",""));
    }

    /**
     * Like refreshCart but posts nothing; instead it turns on row updates and validates the cart
     * against the server.
     */
    private void initCart(View cartDetail) {
        LinearLayout linearLayout = cartDetail.findViewById(R.id.product_list);
        linearLayout.removeAllViews();
        List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
        if (products != null && products.size() > 0) {
            addProduct(products, linearLayout,cartDetail);
        }else {
            if (sheet != null){
                sheet.dismiss();
            }
        }
        isUpdateProduct = true;
        getCartProducts();
    }

    /**
     * Rebuilds rows only and posts nothing, because it runs from the cart refresh event handler,
     * and posting from there would deliver the same event back to it.
     */
    private void refreshCartWithoutNotify(View cartDetail) {
        LinearLayout linearLayout = cartDetail.findViewById(R.id.product_list);
        linearLayout.removeAllViews();
        List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
        if (products != null && products.size() > 0) {
            addProduct(products, linearLayout,cartDetail);
        }

    }

    private void updateProduct(String productId){
        // Removing the row and adding it back at the same index makes the adapter rebind it, which
        // rereads the buy count from the cart.
        int selectedPosition = getPosition(productId);
        if (selectedPosition > -1){
            Product item = mAdapter.getItem(selectedPosition);
            mAdapter.remove(selectedPosition);
            mAdapter.add(selectedPosition,item);

        }
    }
    /**
     * Returns the first row with this id; a product listed under several categories has more than
     * one row, and only the first is found. Title rows carry no product id and never match.
     */
    private int getPosition(String productId) {
        List<Product> mAdapterItems = mAdapter.getItems();
        if (mAdapterItems != null && mAdapterItems.size() > 0) {
            for (int i = 0; i < mAdapterItems.size(); i++) {
                if (productId.equals(mAdapterItems.get(i).getProduct_id())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 动画效果
     *
     * @param view 动画起始View
     */
    private void showAnimate(final ImageView view, Product item, RecyclerViewHolder holder){

        final ImageButton flayingView = new ImageButton(getContext());
        flayingView.setBackgroundResource(R.mipmap.shop_kinson);
        flayingView.bringToFront();

        final int[] startLocation = new int[2];
        final int[] endLocation = new int[2];

        // Both positions are window coordinates; the icon starts at the button's position within
        // the root view.
        view.getLocationInWindow(startLocation);
        imageCart.getLocationInWindow(endLocation);

        endLocation[0] += imageCart.getWidth()/2;
        endLocation[1] -= imageCart.getWidth()/2;

        flayingView.setX(startLocation[0]);
        flayingView.setY(startLocation[1]);

        rootView.addView(flayingView, QMUIDisplayHelper.dpToPx(20), QMUIDisplayHelper.dpToPx(20));

        AnimationSet set = new AnimationSet(false);

        TranslateAnimation endAnimationX = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endLocation[0] - startLocation[0],
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        TranslateAnimation endAnimationY = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, endLocation[1] - startLocation[1]);

        endAnimationY.setInterpolator(new AccelerateInterpolator());
        set.addAnimation(endAnimationX);
        set.addAnimation(endAnimationY);
        set.setDuration(300);
        flayingView.startAnimation(set);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is removed in a posted runnable, after the animation callback has
                // returned.
                new Handler().post(new Runnable() {
                    public void run() {
                        rootView.removeView(flayingView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.d("BruceZhang", "Animation Repeat!" + animation.getRepeatCount());
            }
        });
    }
    
    /**
     * Pager with the two ContentPage views; views are cached in mPageMap, so a destroyed page is
     * re-added with its earlier view and state instead of being rebuilt.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
        
        @Override
        public int getCount() {
            return ContentPage.SIZE;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 is the product page and position 1 the description page.
            ContentPage page = ContentPage.getPage(position);
            View view = getPageView(page);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(view, layoutParams);
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
    
    private Map<ContentPage, View>   mPageMap = new HashMap<>();
    
    private View getPageView(ContentPage page) {
        // Each page is inflated once; for page 0 this also means the data load in initData runs
        // once.
        View view = mPageMap.get(page);
        if (view == null) {
            if (page.getPosition() == 0){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_mall_store, null);
                mListView = view.findViewById(R.id.mall_store_produnct_type);
                // The lists are assigned before initData, which configures them and starts the
                // requests.
                mRecyclerView = view.findViewById(R.id.mall_store_produnct_list);
                initData();
                // The cart bar is filled from the stored cart at once, without waiting for the
                // network.
                updateCartInfo(storeId);
            }else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_mall_store_desc, null);
                descTextView = view.findViewById(R.id.store_desc);
            }

            mPageMap.put(page, view);
        }
        return view;
    }
    
    public enum ContentPage {
        /**
         * SIZE must match the number of constants; getPage maps every position except 1 to Item1.
         */
        Item1(0), Item2(1);
        public static final int SIZE = 2;
        
        private final int position;
        
        ContentPage(int position) {
            this.position = position;
        }
        
        public static ContentPage getPage(int position) {
            switch (position) {
                case 1:
                    return Item2;
                case 0:
                default:
                    return Item1;
            }
        }
        
        public int getPosition() {
            return position;
        }
    }

    /**
     * Index into the category adapter's rows; the click handler, scrollToType and the product
     * list's scroll listener all read and write it.
     */
    private int selectedProductTypePosition = 0;

    private void getCartProducts(){
        // Nothing is sent when the store's cart is empty; otherwise the ids are joined with
        // commas, e.g. products 5 and 9 give "5,9".
        List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
        if (products != null && products.size() > 0){
            String productIds = "";
            if (products != null && products.size() > 0) {
                for (Product product1 : products) {
                    productIds += product1.getProduct_id() + ",";
                }
            }
            if (productIds.endsWith(",")) {
                productIds = productIds.substring(0, productIds.length() - 1);
            }
            JSONObject post = new JSONObject();
            post.put("product_ids",productIds);
            // A loading tip stays up until either callback dismisses it.
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在校验购物车商品...")
                    .create();
            tipDialog.show();
            HttpService.mallService.getCartProducts(post, new DataServiceHandle() {
                @Override
                public void Success(JSONObject response, String msg) {
                    tipDialog.dismiss();
                    String list = response.getString("list");
                    List<Product> productList = JSONArray.parseArray(list, Product.class);
                    // checkProducts splits the server's answer into invalid ids, a message about
                    // invalid products and a map of changed products, which the rest of this
                    // callback uses.
                    Map<String, Object> map = MallOrderFragment.checkProducts(productList);
                    String invalidProductIds = (String) map.get("invalidProductIds");
                    String invalidProducts = (String) map.get("invalidProducts");
                    if (StringUtils.isNotEmpty(invalidProducts)){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeleteInvalidProductDialog(invalidProducts);
                            }
                        });
                    }
                    // Rows are updated here, and the same map is broadcast; because the message is
                    // a map, the event handler only refreshes the cart bar and the sheet.
                    updateProducts(map);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data",map));
                }

                @Override
                public void Error(JSONObject response) {
                    tipDialog.dismiss();
                    ToastUtil.showWithLooper(getContext(), response.getString("message"));
                }
            });
        }
    }

    /**
     * The dialog is shown only for a non-empty message.
     */
    private void showDeleteInvalidProductDialog(String meg) {
        if (StringUtils.isNotEmpty(meg)){
            IKnowDialog dialog = new IKnowDialog(getContext());
            dialog.setData("提示", meg);
            dialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Unpacks the map built by checkProducts into its two update lists.
     */
    private void updateProducts(Map<String, Object> map) {
        String invalidProductIds = (String) map.get("invalidProductIds");
        Map<String, Product> newProductMap = (Map<String, Product>) map.get("newProductMap");
        updateProducts(invalidProductIds,newProductMap);
    }

    /**
     * Runs on the UI thread and does nothing until isUpdateProduct is set; the stored cart is
     * updated first, then visible rows, then invalid rows are removed.
     */
    private void updateProducts(String invalidProductIds, Map<String, Product> newProductMap) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isUpdateProduct) {
                    updateCartProduct(newProductMap);
                    updateChangeProduct(newProductMap);
                    deleteInvalidProduct(invalidProductIds);
                }
            }
        });
    }

    private void deleteInvalidProduct(String invalidProductIds) {
        // Each invalid id removes the first row found by getPosition and refreshes the whole
        // adapter.
        if (StringUtils.isNotEmpty(invalidProductIds)) {
            String[] invalidIds = invalidProductIds.split(",");
            for (String invalidId : invalidIds) {
                int selectedPosition = getPosition(invalidId);
                if (selectedPosition >= 0){
                    mAdapter.remove(selectedPosition);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Copies price, source price and SKUs into every row whose id has fresh data; a row is rebound
     * only when it is on screen at the position returned by getPosition.
     */
    private void updateChangeProduct(Map<String, Product> newProductMap) {
        if (newProductMap != null && newProductMap.size() > 0) {
            List<Product> items = mAdapter.getItems();
            for (Product product : items) {
                if (newProductMap.containsKey(product.getProduct_id())) {
                    int selectedPosition = getPosition(product.getProduct_id());
                    if (selectedPosition >= 0){
                        Product item = newProductMap.get(product.getProduct_id());
                        product.setPrice(item.getPrice());
                        product.setSource_price(item.getSource_price());
                        product.setProduct_sku(item.getProduct_sku());
                        RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(selectedPosition);
                        if (holder != null) {
                            mAdapter.bindData((RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(selectedPosition),selectedPosition,product);
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the stored cart copies with the fresh price, source price and SKUs and writes the
     * list back to the store's cart.
     */
    private void updateCartProduct(Map<String, Product> newProductMap) {
        if (newProductMap != null && newProductMap.size() > 0) {
            List<Product> products = Cart.getProductListFromStore(getContext(), storeId);
            if (products != null && products.size() > 0) {
                for (Product product : products) {
                    if (newProductMap.containsKey(product.getProduct_id())){
                        Product item = newProductMap.get(product.getProduct_id());
                        product.setPrice(item.getPrice());
                        product.setSource_price(item.getSource_price());
                        product.setProduct_sku(item.getProduct_sku());
                    }
                }
            }
            Cart.setProductListFromStore(getContext(), storeId, products);
        }
    }

    private void set11Logo() {
    }
}
