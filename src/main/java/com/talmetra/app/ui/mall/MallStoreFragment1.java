/*
 * Shows one store's page: a collapsing header whose colours follow the store image, two pager
 * pages (a category list beside a product list, and a store description), and a cart bar with a
 * bottom sheet listing that store's cart items. A sticky bus message must set storeId, productType
 * and productId before the first page is built, because that page fires the category and
 * store-detail requests. Category results trigger the full product load, which parseProductData
 * turns into one flat list with a title row per category; category taps scroll that list, and list
 * scrolling moves the category selection back. Cart edits post a sticky refresh message that this
 * fragment also receives, and server cart checks may rewrite prices and stock or drop rows.
 */
package com.talmetra.app.ui.mall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductType;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseListAdapter;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.ListViewHolder;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.ScrollSpeedLinearLayoutManger;
import com.talmetra.app.ui.components.ShareUtil;
import com.talmetra.app.ui.components.dialog.IKnowDialog;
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
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallStoreFragment1 extends BaseFragment {
    private static final String TAG = "MallStoreFragment";
    @BindView(R.id.collapsing_topbar_layout)
    QMUICollapsingTopBarLayout collapsingTopbarLayout;
    @BindView(R.id.tabSegment)
    QMUITabSegment mTabSegment;
    @BindView(R.id.topbar)
    QMUITopBar mTopBar;
    @BindView(R.id.contentViewPager)
    ViewPager contentViewPager;
    @BindView(R.id.image_cart)
    MyImageView imageCart;
    @BindView(R.id.collapsing_layout)
    LinearLayout collapsingLayout;
    @BindView(R.id.back_image)
    MyImageView backImage;

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.btn_share)
    ImageView btnShare;
    @BindView(R.id.topbar_layout)
    FrameLayout topbarLayout;
    @BindView(R.id.tab_layout)
    LinearLayout tabLayout;
    @BindView(R.id.store_search)
    QMUIRoundLinearLayout storeSearch;
    @BindView(R.id.store_remind)
    TextView storeRemind;
    @BindView(R.id.store_name)
    TextView storeName;
    @BindView(R.id.store_img)
    MyImageView storeImg;
    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.btn_search)
    LinearLayout btnSearch;
    @BindView(R.id.store_root_view)
    CoordinatorLayout rootView;
    @BindView(R.id.cart_product_count)
    QMUIRoundButton cartProductCount;
    @BindView(R.id.cart_express_fee)
    TextView cartExpressFee;
    @BindView(R.id.cart_price)
    TextView cartPrice;
    @BindView(R.id.cart_view)
    ConstraintLayout cartView;
    /**
     * Set only by the "ebus_get_store_data" message; every request body and cart lookup in this
     * class reads storeId.
     */
    private String storeId;
    private String productType;
    private String productId;
    /**
     * Turned on at the end of parseProductData and never turned off; until then the recycler
     * scroll listener leaves the category selection alone.
     */
    private boolean productIsLoaded = false;
    /**
     * Gates updateProducts: row updates from cart checks apply only once initCart or a product
     * refresh message has set this.
     */
    private boolean isUpdateProduct = false;

    /**
     * The two pager pages; position is the pager index, and the tab titles built in
     * initTabAndPager follow the same order.
     */
    public enum ContentPage {
        Item1(0), Item2(1);

        public static final int SIZE = 2;

        private final int position;

        ContentPage(int i) {
            position = i;
        }

        /**
         * Any index other than 1, negatives included, maps to Item1, so the pager never gets a
         * null page.
         */
        public static ContentPage getPage(int i) {
            switch (i) {
                case 0:
                default:
                    return Item1;
                case 1:
                    return Item2;
            }
        }

        public int getPosition() {
            return this.position;
        }
    }

    /**
     * Parsed in updateCartView from the store-detail response; null until that response arrives,
     * which is why share and search check it.
     */
    private Store storeDetail;
    /**
     * The same list object that lAdapter holds, so a list-row index is also an index into this
     * list.
     */
    private List<ProductType> pTypeList;
    QMUIPullLoadMoreView loadMoreView;
    @BindView(R.id.cart_num_view)
    ConstraintLayout cartNumView;

    /**
     * Dominant colour picked from the blurred store image; it stays 0 until the palette callback
     * in updateCartView runs.
     */
    private int bgcolor;
    private boolean isLoadingMore = false;
    /**
     * Caches each page's view so getPageView inflates and initialises a page only once.
     */
    private Map<ContentPage, View> mPageMap = new HashMap<>();
    /**
     * Page views come from getPageView, which builds them lazily and caches them; destroyItem only
     * detaches the view, so a page that is recreated reuses its cached view and does not reload
     * data.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {


        @Override
        public int getCount() {
            return ContentPage.SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are returned as their own view, so the view itself is the key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ContentPage page = ContentPage.getPage(position);
            // For Item1 this first call also starts the data load through initData.
            View view = getPageView(page);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * mListView and mRecyclerView are assigned only when page 0 is built in getPageView; every
     * method that uses them runs after that.
     */
    QMUIPullLayout mPullLayout;
    ListView mListView;
    NestedScrollView mNestView;
    RecyclerView mRecyclerView;

    @Override
    protected View onCreateView() {
        // Inflated with no parent; the base fragment attaches the returned root.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_store, null);
        ButterKnife.bind(this, root);
        // Registering here, before initTabAndPager, matters: EventBus hands sticky events to a new
        // subscriber during registration, so the store message fills storeId before any page view
        // is created and its requests go out.
        EventBus.getDefault().register(this);
        QMUIStatusBarHelper.translucent(getActivity());
        initTopbar();
        initTabAndPager();
        // The scrim listener only logs the animated value.
        collapsingTopbarLayout.setScrimUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.i(TAG, "scrim: " + animation.getAnimatedValue());
            }
        });
        collapsingTopbarLayout.addOnOffsetUpdateListener(new QMUICollapsingTopBarLayout.OnOffsetUpdateListener() {
            @Override
            public void onOffsetChanged(QMUICollapsingTopBarLayout collapsingTopBarLayout, int offset, float fraction) {
                // fraction runs from 0 when expanded to 1 when collapsed; the int cast truncates,
                // so only a fully collapsed bar counts, for example 0.99 becomes 0 and keeps the
                // expanded colours.
                if (((int) fraction) == 1) {
                    setColors();
                } else {
                    // Re-shows the header views that the collapsed branch hid, then tints for the
                    // image colour.
                    collapsingLayout.setVisibility(View.VISIBLE);
                    backImage.setVisibility(View.VISIBLE);
                    setColors(bgcolor);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * One sticky handler for three keys; each key is checked independently, and EventBus delivers
     * the last sticky post of this type at registration.
     */
    @Subscribe(sticky = true)
    public void onEvent(final EventBusMsg eventBusMsg) {
        if (eventBusMsg.getKey().equals("ebus_get_store_data")) {
            // The message body must be a JSONObject; missing keys leave the fields null.
            JSONObject store = (JSONObject) eventBusMsg.getMsg();
            storeId = store.getString("storeId");
            productType = store.getString("productType");
            productId = store.getString("productId");
        }
        // Cart refresh: a String body lists product ids joined by commas, and each non-empty id
        // rebinds its row, so "12,,34" rebinds rows 12 and 34. notifyRefreshCart sends an empty
        // string and getCartProducts sends a Map, so in those cases only the cart bar below is
        // redrawn.
        if (eventBusMsg.getKey().equals("ebus_refresh_cart_data")) {
            if (eventBusMsg.getMsg() != null && eventBusMsg.getMsg() instanceof String) {
                String ids = (String) eventBusMsg.getMsg();
                if (StringUtils.isNotEmpty(ids)) {
                    String[] products = ids.split(",");
                    for (String p : products) {
                        if (StringUtils.isNotEmpty(p)) {
                            updateProduct(p);
                        }
                    }
                }

            }

            // Cart bar views must be changed on the main thread, so this part is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCartInfo(storeId);
                    // cartDetail exists only after showCart has opened the sheet once.
                    // refreshCartWithoutNotify does not post a new refresh message; refreshCart
                    // would, and this handler would then receive its own message again.
                    if (cartDetail != null) {
                        refreshCartWithoutNotify(cartDetail);
                    }

                }
            });

        }

        // A null body reloads the whole product list. Otherwise the body is a map with
        // "invalidProductIds" as a comma-joined String and "updateProducts" as a product list,
        // which is keyed by product id before the shared update path runs.
        if (eventBusMsg.getKey().equals("ebus_refresh_product_data")) {
            if (eventBusMsg.getMsg() == null) {
                getAllProducts();
            } else {
                // Set before calling updateProducts, whose posted runnable checks it.
                isUpdateProduct = true;
                Map<String, Object> resultMap = (Map<String, Object>) eventBusMsg.getMsg();
                String invalidProductIds = (String) resultMap.get("invalidProductIds");
                List<Product> updateProducts = (List<Product>) resultMap.get("updateProducts");
                Map<String, Product> productMap = new HashMap<>();
                for (Product p : updateProducts) {
                    productMap.put(p.getProduct_id(), p);
                }
                updateProducts(invalidProductIds, productMap);
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Collapsed state: white bar, grey search box, dark icons and a light status bar, with the
     * header image and store info hidden.
     */
    private void setColors() {
        if (isAttachedToActivity()) {
            int color = getResources().getColor(R.color.colorLightGray);
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            storeSearch.setBackgroundTintList(colorStateList);
            collapsingTopbarLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            collapsingLayout.setVisibility(View.INVISIBLE);
            backImage.setVisibility(View.INVISIBLE);
            QMUIStatusBarHelper.setStatusBarLightMode(MainActivity.getMyActivity());
            backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back));
            btnShare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share_black));
        }
    }

    /**
     * Expanded state: the bar takes the image colour, and icons and status-bar mode are chosen to
     * contrast with it, dark icons on a light colour and white icons on a dark one.
     */
    private void setColors(int bgcolor) {
        if (isAttachedToActivity()) {
            if (CommonUtil.isLightColor(bgcolor)) {
                //深色
                backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.ic_back));
                btnShare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share_black));
                QMUIStatusBarHelper.setStatusBarLightMode(getActivity());
            } else {
                //浅色
                backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_white_back));
                btnShare.setImageDrawable(getResources().getDrawable(R.mipmap.ic_share));
                QMUIStatusBarHelper.setStatusBarDarkMode(getActivity());
            }
            collapsingTopbarLayout.setBackgroundColor(bgcolor);
            int color = getResources().getColor(R.color.colorWhite);
            ColorStateList colorStateList = ColorStateList.valueOf(color);
            storeSearch.setBackgroundTintList(colorStateList);
        }
    }

    private void initTopbar() {
        // Alpha 0 hides the top bar's bottom divider.
        mTopBar.setBottomDividerAlpha(0);
    }

    @OnClick(R.id.back_btn)
    public void goback() {
        popBackStack();
    }

    /**
     * The search page is started first and its parameters follow as a sticky post, which it
     * receives when it registers; the placeholder is the current search hint and the store name
     * may be null.
     */
    @OnClick(R.id.store_search)
    public void gosearch() {
        startFragment(new SearchFragment());

        JSONObject data = new JSONObject();
        data.put("type", 3);
        data.put("placeholder", searchText.getText());
        data.put("storeId", storeId);
        // storeDetail is set only after the store detail request returns, so it may still be null.
        data.put("storeName", storeDetail != null ? storeDetail.getStore_name() : null);

        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data", data));
    }

    @OnClick(R.id.btn_share)
    public void share() {
        // Does nothing until the store detail has loaded.
        if (storeDetail != null) {
            ShareUtil.showSimpleBottomSheetGrid(getContext(), storeDetail.getShare());
        }
    }


    /**
     * Builds the two tabs and ties them to the pager.
     */
    private void initTabAndPager() {


        // Setting the adapter lets the pager instantiate page 0 through getPageView, which starts
        // the data load.
        contentViewPager.setAdapter(mPagerAdapter);
        contentViewPager.setCurrentItem(0, true);


        int mTabNormalColor = getResources().getColor(R.color.app_color_select);
        int mTabSelectedColor = getResources().getColor(R.color.app_color_btn_red);
        QMUITabBuilder tabBuilder = mTabSegment.tabBuilder();
        tabBuilder
                .setNormalColor(mTabNormalColor)
                .setSelectColor(mTabSelectedColor);

        tabBuilder.setGravity(Gravity.LEFT);
        tabBuilder.setTypeface(Typeface.DEFAULT, Typeface.DEFAULT_BOLD);
        tabBuilder.setSelectedIconScale(1.1f).setColor(mTabNormalColor, mTabNormalColor).setTextSize(
                QMUIDisplayHelper.sp2px(getContext(), 14), QMUIDisplayHelper.sp2px(getContext(), 16)
        );

        final int tabTextHeight = QMUIDisplayHelper.dp2px(getContext(), 2);
        final int space = QMUIDisplayHelper.dp2px(getContext(), 16);

        // Scrollable mode with fixed spacing and padding on both sides, no indicator, and a
        // visible bottom divider.
        mTabSegment.setMode(QMUITabSegment.MODE_SCROLLABLE);
        QMUITabIndicator indicator = new QMUITabIndicator(tabTextHeight, false, false);
        mTabSegment.setIndicator(null);
        mTabSegment.updateIndicatorPosition(0, 0.5f);

        mTabSegment.setItemSpaceInScrollMode(space);
        mTabSegment.setPadding(space, 0, space, 0);
        mTabSegment.setBottomDividerAlpha(1);
        // Tab order must match ContentPage: the first tab shows the product page (Item1) and the
        // second the description page (Item2).
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("全部商品");
        tabTitle.add("商家");
        for (int i = 0; i < tabTitle.size(); i++) {
            QMUITab tab = tabBuilder.setText(tabTitle.get(i)).build(getContext());
            mTabSegment.addTab(tab);
        }

        // The false argument keeps the two tabs built above rather than taking titles from the
        // pager adapter, which defines none.
        mTabSegment.selectTab(0);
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
        // A permission check runs each time the page becomes visible; its result is not used here.
        if (isVisibleToUser) {
            checkPermission(getContext());
        }
    }

    /**
     * The adapters must exist before the requests start, since the response callbacks write into
     * lAdapter and mAdapter.
     */
    private void initData() {
        initListView();
        initRecycleView();
        onDataLoaded(true);
    }


    /**
     * Sends the category and store-detail requests at the same time with the same body; isFirst is
     * not read.
     */
    private void onDataLoaded(boolean isFirst) {

        try {

            JSONObject data = new JSONObject();
            data.put("store_id", storeId);

            HttpService.mallService.productTypes(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String msg) {
                    try {
                        // Starts the product load before the category list reaches the adapter;
                        // parseProductData takes its category order from lAdapter when the product
                        // response arrives.
                        onDataLoadedProducts(true);
                        JSONArray array = data.getJSONArray("list");
                        // Parsing failures are caught and printed, which leaves the category list
                        // empty.
                        List<ProductType> typeList = JSON.parseArray(array.toString(), ProductType.class);
                        updateListView(typeList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject res) {

                }
            });


            // The store detail fills the header, the delivery-fee text and the description, or
            // opens the closed-store dialog.
            HttpService.mallService.storeDetail(data, new DataServiceHandle() {
                @Override
                public void Success(final JSONObject data, String msg) {
                    updateCartView(data);

                }

                @Override
                public void Error(JSONObject res) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads storeDetail's service message, so it expects storeDetail to be set; the dialog is
     * built on the main thread.
     */
    private void showStoreCloseDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final IKnowDialog dialog = new IKnowDialog(getContext());
                dialog.setData("店铺关闭中", storeDetail.getServicemsg());
                dialog.setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    private void updateCartView(JSONObject data) {
        // An is_onservice value of "0" means closed and opens the dialog; "1", any other value or
        // null counts as open, while a null parse result also opens the dialog.
        storeDetail = JSONObject.parseObject(data.toJSONString(), Store.class);
        if (storeDetail != null && !"0".equals(storeDetail.getIs_onservice())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Name, reminder, fee values and image come from the raw JSON, but the
                    // description comes from the parsed Store.
                    storeName.setText(data.getString("name"));
                    storeRemind.setText(data.getString("shopping_remind"));
                    descTextView.setText(storeDetail.getDesc());
                    // full and basicFreight are kept in fields; basicFreight is rounded by
                    // bigString2fixed before both fill the express-fee string resource.
                    full = data.getString("full");
                    basicFreight = data.getString("basic_freight");
                    basicFreight = CommonUtil.bigString2fixed(basicFreight);
                    String express = CommonUtil.formatByParams(getString(R.string.mall_cart_express), basicFreight, full);
                    cartExpressFee.setText(express);

                    // The image view's layout width in pixels is appended to a fixed query suffix
                    // for the thumbnail URL.
                    int wi = storeImg.getLayoutParams().width;
                    storeImg.setImageURL(data.getString("image") + "?imageMogr2/interlace/1/quality/75/thumbnail/" + wi);
                    // Blur of radius 25 with sampling 3, followed by a transparent colour filter,
                    // for the header background.
                    MultiTransformation multi = new MultiTransformation(new BlurTransformation(25, 3), new ColorFilterTransformation(Color.TRANSPARENT));
                    Glide.with(getContext()).load(data.getString("image")).error(R.drawable.loading_bg)
                            .apply(RequestOptions.bitmapTransform(multi))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // Take the background colour from the blurred store image
                                    Palette.from(CommonUIutils.drawable2Bitmap(resource)).generate(new Palette.PaletteAsyncListener() {
                                        @Override
                                        public void onGenerated(Palette palette) {
                                            Palette.Swatch vibrantSwatch = palette.getDominantSwatch();
                                            bgcolor = vibrantSwatch.getRgb();
                                            setColors(bgcolor);
                                        }
                                    });

                                    // Returning false lets Glide also put the drawable into
                                    // backImage.
                                    return false;
                                }
                            }).into(backImage);
                }
            });

        } else {
            showStoreCloseDialog();
        }

    }


    private BaseListAdapter lAdapter;

    /**
     * The selected row gets a left marker, a white background and the highlight text colour; all
     * other rows are transparent and grey.
     */
    private void initListView() {
        lAdapter = new BaseListAdapter<ProductType>(getContext(), R.layout.item_mall_store_producttype) {
            @Override
            public void bindView(ListViewHolder holder, ProductType obj, int position) {
                holder.setText(R.id.item_name, obj.getName());
                int select = lAdapter.getSelectItem();
                TextView textView = holder.getTextView(R.id.item_name);
                if (select == position) {
                    holder.getView(R.id.left_line).setVisibility(View.VISIBLE);
                    holder.getView(R.id.item_layout).setBackgroundColor(Color.WHITE);
                    textView.setTextColor(getResources().getColor(R.color.color_store_type_select));
                } else {
                    holder.getView(R.id.left_line).setVisibility(View.GONE);
                    holder.getView(R.id.item_layout).setBackgroundColor(Color.TRANSPARENT);
                    textView.setTextColor(getResources().getColor(R.color.qmui_config_color_gray_6));
                }
            }
        };
        mListView.setAdapter(lAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Valid because pTypeList and the adapter hold the same list, so row i is the same
                // category in both.
                ProductType productType = pTypeList.get(i);
                MallStoreFragment1.this.productType = productType.getProduct_type();
                // isJump is false because the tapped row is already visible, so only the product
                // list scrolls.
                setSelectProductType(MallStoreFragment1.this.productType, i, false);


            }
        });
    }

    /**
     * pos is used as a child index among the visible rows, not an adapter position. The result
     * assumes equal row heights: first visible row 3, height 50 and child top 20 give 20 + 3 * 50
     * = 170. It returns 0 when no such child exists.
     */
    public int getScrollY(int pos) {
        //获取选定的item相对整个listview的高度
        View v = mListView.getChildAt(pos);//可显item的view
        if (v == null) {
            return 0;
        }
        int nItemHei = v.getHeight();//item的高度

        int temp = mListView.getFirstVisiblePosition();//返回可见的第一个item的position
        return v.getTop() + (temp * nItemHei);
    }

    private void setSelectProductType(String productType, int i, boolean isJump) {

        // Does nothing until parseProductData has built allProductMap.
        if (allProductMap != null) {
            lAdapter.setSelectItem(i);
            if (isJump) {
                int y = getScrollY(i);
                mListView.scrollTo(0, y);
            }

            // The map value is the index of the category's title row, so scrolling there shows the
            // category header first; categories with no entry are ignored.
            Integer position = allProductMap.get(productType);
            if (position != null) {

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (position != -1)
                    smoothMoveToPosition(mRecyclerView, position);
                else
                    smoothMoveToPosition(mRecyclerView, position + 1);
            }
        }
    }

    /**
     * Moves the requested category to the front of the list, so [A, B, C] with productType "C"
     * becomes [C, A, B]. The passed list itself is changed and then shared as pTypeList and as the
     * adapter data.
     */
    private void updateListView(final List<ProductType> typeList) {

        if (StringUtils.isNotEmpty(productType)) {
            int position = getPTypePosition(productType, typeList);
            if (position > -1) {
                ProductType tmpP = typeList.get(position);
                typeList.remove(position);
                typeList.add(0, tmpP);
            }
        }

        pTypeList = typeList;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lAdapter.setData(typeList);
            }
        });


    }

    /**
     * Returns the index of the first product with this id, or -1 for an empty id, a null or empty
     * list, or no match.
     */
    private int getProductPosition(String productId, List<Product> productList) {
        if (StringUtils.isEmpty(productId) || productList == null || productList.size() == 0) {
            return -1;
        } else {
            for (int i = 0; i < productList.size(); i++) {
                Product product = productList.get(i);
                if (product.getProduct_id().equals(productId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 when the type is empty or not found, so callers can tell a miss apart.
     */
    private int getPTypePosition(String productType, List<ProductType> pTypeList) {
        if (StringUtils.isEmpty(productType)) {
            return -1;
        } else {
            for (int i = 0; i < pTypeList.size(); i++) {
                ProductType pType = pTypeList.get(i);
                if (pType.getProduct_type().equals(productType)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Searches pTypeList and falls back to 0 for an empty or unknown type, so callers always get
     * the first row instead of -1.
     */
    private int getPTypePosition(String productType) {
        if (StringUtils.isEmpty(productType)) {
            return 0;
        } else {
            for (int i = 0; i < pTypeList.size(); i++) {
                ProductType pType = pTypeList.get(i);
                if (pType.getProduct_type().equals(productType)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Always returns true. The cart check is posted to the main thread because it opens a progress
     * dialog.
     */
    private boolean onDataLoadedProducts(boolean isFirst) {
        getAllProducts();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCartProducts();
            }
        });

        return true;
    }


    /**
     * Flat list of synthetic title rows and products, built by parseProductData.
     */
    private BaseRecyclerAdapter<Product> mAdapter;
    /**
     * Maps each category type to the index of its title row in mAdapter's list.
     */
    private Map<String, Integer> allProductMap;


    /**
     * Requests every product of the store in one call ("all" set to 1, empty type) behind a
     * loading dialog; the result is parsed together with the current category list.
     */
    private boolean getAllProducts() {

        try {

            JSONObject data = new JSONObject();
            data.put("store_id", storeId);
            data.put("product_type", "");
            data.put("all", "1");
            data.put("page", page);
            data.put("q", null);
            showLoading(getContext());
            HttpService.mallService.productList(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String msg) {
                    hideLoading();
                    JSONArray array = data.getJSONArray("list");
                    String product = array.toString();
                    // The adapter's categories are serialised to JSON so that parseProductData can
                    // parse both lists the same way.
                    String ptype = JSON.toJSONString(lAdapter.getItems());
                    parseProductData(product, ptype);
                }

                @Override
                public void Error(JSONObject res) {
                    isLoadingMore = false;
                    hideLoading();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Groups products by the first part of their type, then lays out categories in list order as a
     * title row followed by that category's products. With categories [A, B] and products p1 (A),
     * p2 (B,A) and p3 (C), the result is [title A, p1, title B, p2] with A→0 and B→2; p3 matches
     * no category and is left out.
     */
    private void parseProductData(String product, String ptype) {
        List<Product> products1 = JSON.parseArray(product, Product.class);
        List<ProductType> ptypes1 = JSON.parseArray(ptype, ProductType.class);

        Map<String, List<Product>> productMap1 = new HashMap<>();
        for (Product product1 : products1) {
            String pType = getProductType(product1.getType());
            if (!productMap1.containsKey(pType)) {
                List<Product> pList = new ArrayList<>();
                productMap1.put(pType, pList);
            }
            List<Product> tempList = productMap1.get(pType);
            tempList.add(product1);

            // Products with no SKU are reported as an analytics event carrying their id.
            if (product1.getProduct_sku() == null || product1.getProduct_sku().size() == 0) {
                String productId = product1.getProduct_id();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("productId", product1.getProduct_id());
                MobclickAgent.onEvent(getContext(), "EVENT002", map);
            }
        }

        if (ptypes1 != null) {
            List<Product> productList = new ArrayList<>();
            Map<String, Integer> allProductMap = new HashMap<>();

            for (ProductType productType : ptypes1) {
                // Stored before the title row is added, so the value is the title row's index.
                allProductMap.put(productType.getProduct_type(), productList.size());
                List<Product> tmpList = productMap1.get(productType.getProduct_type());

                Product titleProduct1 = new Product();
                titleProduct1.setName(productType.getName());
                titleProduct1.setType(productType.getProduct_type());
                titleProduct1.setTitle(true);
                productList.add(titleProduct1);

                if (tmpList != null) {
                    // In the requested category the requested product is moved to the front, right
                    // after the title row.
                    if (productType.getProduct_type().equals(this.productType) && StringUtils.isNotEmpty(this.productId)) {
                        //将productId对应的商品排列到第一条
                        int position1 = getProductPosition(this.productId, tmpList);
                        if (position1 > -1) {
                            Product tmpP = tmpList.get(position1);
                            tmpList.remove(position1);
                            tmpList.add(0, tmpP);
                        }
                    }

                    productList.addAll(tmpList);
                }
            }



            // The adapter data changes on the main thread; allProductMap is assigned after this is
            // posted.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setData(productList);
                }
            });

            this.allProductMap = allProductMap;
            productIsLoaded = true;
            // When a category was requested, the list jumps to it once the data is in place, with
            // isJump true so the category row is scrolled to.
            if (StringUtils.isNotEmpty(this.productType)) {
                final int pos = getPTypePosition(getProductType(this.productType));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSelectProductType(MallStoreFragment1.this.productType, pos, true);
                    }
                });
            }
        }
    }

    /**
     * Returns the first non-empty part of a comma-separated type string, or null for null, empty
     * or all-comma input: ",12,34" gives "12" and ",," gives null.
     */
    public static String getProductType(String type) {
        String product = null;
        if (StringUtils.isNotEmpty(type)) {
            String[] types = type.split(",");
            for (String t : types) {
                if (StringUtils.isNotEmpty(t)) {
                    product = t;
                    break;
                }
            }
        }
        return product;
    }

    private void initRecycleView() {
        mRecyclerView.setLayoutManager(new ScrollSpeedLinearLayoutManger(getContext()));
        // One adapter with two row types: synthetic title rows and product rows.
        mAdapter = new BaseRecyclerAdapter<Product>(getContext(), null) {

            public static final int ITEM_VIEW_TYPE_TITLE = 0x01;
            public static final int ITEM_VIEW_TYPE_PRODUCT = 0x02;

            @Override
            public int getItemViewType(int position) {
                // Title rows are the Product objects made in parseProductData with isTitle set.
                Product product = mAdapter.getItem(position);
                if (product.isTitle()) {
                    return ITEM_VIEW_TYPE_TITLE;
                } else {
                    return ITEM_VIEW_TYPE_PRODUCT;
                }
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, final Product item) {
                if (getItemViewType(position) == ITEM_VIEW_TYPE_TITLE) {
                    holder.setText(R.id.product_type_title, item.getName());
                } else {
                    if (item.getImage() != null && item.getImage().size() > 0) {
                        int wi = holder.getView(R.id.item_pic_layout).getLayoutParams().width;
                        holder.getNetImageView(R.id.item_pic).setImageURL(item.getImage().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/" + wi);
                    }
                    holder.setText(R.id.item_name, item.getName());
                    // Price with the euro suffix; the original price is struck through below it.
                    holder.setText(R.id.item_price, CommonUtil.bigDecimal2fixed(item.getPrice()) + getResources().getString(R.string.money_euro));
                    holder.setText(R.id.item_source_price, CommonUtil.parseSourcePrice(getContext(), item.getSource_price()));
                    holder.getTextView(R.id.item_source_price).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // The count comes from the cart on each bind, which is why updateProduct
                    // rebinding a row is enough to show a new count.
                    final int temp = Cart.getProductNum(getContext(), item.getProduct_id());
                    setBuyNum(holder, temp, item.getStore_id(), item.getProduct_id());

                    // Stock comes from the first SKU only; a product without SKUs counts as stock
                    // 0 and shows the out-of-stock tip.
                    int storeNum = 0;
                    if (item.getProduct_sku() != null && item.getProduct_sku().size() > 0) {
                        storeNum = Integer.parseInt(item.getProduct_sku().get(0).getStock());
                    }
                    TextView textView1 = holder.getTextView(R.id.stock_tip);
                    if (storeNum == 0) {
                        textView1.setVisibility(View.VISIBLE);
                        textView1.setText(getResources().getString(R.string.mall_stock_tip_1));

                    } else {
                        textView1.setVisibility(View.GONE);
                    }

                    holder.setClickListener(R.id.item_jia_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Stock is read again at click time because updateChangeProduct may
                            // have replaced this item's SKUs after the row was bound.
                            int storeNum = 0;
                            if (item.getProduct_sku() != null && item.getProduct_sku().size() > 0) {
                                storeNum = Integer.parseInt(item.getProduct_sku().get(0).getStock());
                            }
                            if (storeNum == 0) {
                                ToastUtil.show(getContext(), getResources().getString(R.string.mall_stock_tip_1));
                            } else {
                                int temp = Cart.getProductNum(getContext(), item.getProduct_id());
                                Log.e(TAG, "@@@@@@@@@@@@@@@get: " + temp);
                                // An add is allowed only while the cart count is below stock: with
                                // stock 3 and 3 in the cart it shows the shortage toast.
                                // checkHasExpress can block the add itself, but the fly animation
                                // still runs.
                                if (temp < storeNum) {
                                    if (!checkHasExpress(getContext(), item)) {
                                        int num = Cart.add2Cart(getContext(), item);
                                        setBuyNum(holder, num, item.getStore_id(), item.getProduct_id());
                                        notifyRefreshCart();
                                    }

                                    showAnimate(holder.getImageView(R.id.item_jia_btn), item, holder);
                                } else {
                                    ToastUtil.show(getContext(), "库存不足");
                                }
                            }

                        }
                    });

                    holder.setClickListener(R.id.item_jian_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cart.remove returns the new count; at 0 setBuyNum hides the minus
                            // button and clears the count.
                            int num = Cart.remove(getContext(), item.getStore_id(), item.getProduct_id());
                            setBuyNum(holder, num, item.getStore_id(), item.getProduct_id());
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
        };

        // Opens the detail page, then posts the product id as a sticky message for it to read on
        // registration; any exception is caught and printed.
        mAdapter.setOnItemClickListener((view, position) -> {
            try {
                //获取参数信息
                Product item = mAdapter.getItem(position);
                MallProductDetailFragment mallProductDetailFragment = new MallProductDetailFragment();
                startFragment(mallProductDetailFragment);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_product_id", item.getProduct_id()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Keeps the category list in step with the product list, and finishes far jumps started by
        // smoothMoveToPosition.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Once products are loaded, the category of the first visible row is compared with
                // the selected category and the selection moves if they differ.
                if (productIsLoaded && mAdapter.getItemCount() > 0) {
                    Product item = mAdapter.getItem(firstVisibleItemPosition);
                    String pType = getProductType(item.getType());
                    int position = lAdapter.getSelectItem();
                    ProductType select = (ProductType) lAdapter.getItem(position);
                    if (select != null && !select.getProduct_type().equals(pType)) {
                        // The one-argument lookup falls back to row 0 for an unknown type.
                        int i = getPTypePosition(pType);
                        scrollToType(i);

                    }

                }


                Log.e(TAG, "onScrollStateChanged: " + firstVisibleItemPosition);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断是否需要滑动
                if (mShouldScroll) {
                    mShouldScroll = false;
                    //滚动到指定位置
                    smoothMoveToPosition(recyclerView, mToPosition);
                }
            }
        });
    }

    /**
     * Selects the category row, and when its computed offset is past half the scroll view's height
     * the list is scrolled to that half-height point.
     */
    private void scrollToType(int i) {
        int lastVisiblePosition = mListView.getLastVisiblePosition();
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int height = mNestView.getHeight();
        lAdapter.setSelectItem(i);
        int y = getScrollY(i);
        if (y > height / 2) {
            mListView.scrollTo(0, height / 2);
        }


    }

    /**
     * Shared between smoothMoveToPosition and onScrolled for the two-step jump.
     */
    private int mToPosition;
    private boolean mShouldScroll;

    /**
     * 滑动到指定位置
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // With rows 5 to 12 visible: target 2 uses scrollToPosition; target 8 scrolls by the top
        // of child 8 - 5 = 3 so it reaches the top; target 20 is first brought into view and then
        // aligned by onScrolled on the next scroll callback.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Guards the child lookup, since the child count may differ from the computed span.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.scrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.scrollToPosition(position);
            // 这里这个变量是用在RecyclerView滚动监听里面的
            mToPosition = position;
            // The flag is cleared in onScrolled before the second call, so the jump cannot repeat.
            mShouldScroll = true;
        }
    }

    /**
     * 判断是否滑动到底
     * 判断RecyclerView处于什么状态
     *
     * @param recyclerView
     * @return 底部 true
     */
    protected boolean isSlideToBottom(RecyclerView recyclerView) {
        // True once the visible extent plus the scroll offset reaches the full range, for example
        // 800 + 1200 >= 2000; a sum of 0 counts as not at the bottom.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                > 0 && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    private void setBuyNum(RecyclerViewHolder holder, int num, String storeId, String productId) {


        // A zero count hides the minus button and clears the count text.
        if (num > 0) {
            holder.setText(R.id.item_buy_num, num + "");
            holder.getImageView(R.id.item_jian_btn).setVisibility(View.VISIBLE);
        } else {
            holder.setText(R.id.item_buy_num, "");
            holder.getImageView(R.id.item_jian_btn).setVisibility(View.GONE);
        }

    }

    private String basicFreight;
    private String full;

    /**
     * Shows the item count and the summed price for the store; with no items the badge is hidden
     * and the price reads 0 with the euro suffix.
     */
    private void updateCartInfo(String stroeId) {
        int temp = Cart.getStoreProductNum(stroeId);
        String EURO = getString(R.string.money_euro);
        if (temp > 0) {
            cartProductCount.setVisibility(View.VISIBLE);
            cartProductCount.setText(temp + "");
            BigDecimal price = Cart.getStoreProductPrice(stroeId);

            cartPrice.setText(CommonUtil.bigDecimal2fixed(price) + EURO);


        } else {
            cartPrice.setText("0" + EURO);
            cartProductCount.setVisibility(View.GONE);
        }

    }


    @OnClick(R.id.cart_view)
    public void go2Buy() {
        // Proceeds only with permission, an open store and a non-empty cart for this store; a
        // missing storeDetail counts as closed.
        if (checkPermission(getContext())) {
            if (storeDetail != null && !"0".equals(storeDetail.getIs_onservice())) {
                List<Product> productList = Cart.getProductListFromStore(getContext(), storeId);
                if (productList != null && productList.size() > 0) {
                    // The order page starts first and gets the store id and name through a sticky
                    // post it reads on registration.
                    startFragment(new MallOrderFragment());
                    final JSONObject store = new JSONObject();
                    store.put("storeId", storeId);
                    if (storeDetail != null)
                        store.put("storeName", storeDetail.getName());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_store_data", store));
                }
            } else {
                showStoreCloseDialog();
            }

        }

    }

    /**
     * The empty-string body makes onEvent redraw only the cart bar, without rebinding any rows.
     */
    private void notifyRefreshCart() {
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", ""));
    }

    /**
     * Kept in fields so onEvent can refresh the sheet's content and refreshCart can dismiss it.
     */
    QMUIBottomSheet sheet;
    private View cartDetail;

    @OnClick(R.id.cart_num_view)
    public void showCart() {
        // A new sheet and content view are built on every open, and only when this store's cart
        // has items.
        final List<Product> productList = Cart.getProductListFromStore(getContext(), storeId);
        if (productList != null && productList.size() > 0) {
            sheet = new QMUIBottomSheet(getContext());
            cartDetail = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_cart_detail, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            View btnClear = cartDetail.findViewById(R.id.btn_clear);

            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ids are read before the cart is emptied, because afterwards the store's list
                    // would be empty; each row is rebound so its count clears.
                    List<Product> productList = Cart.getProductListFromStore(getContext(), storeId);
                    for (Product p : productList) {
                        updateProduct(p.getProduct_id());
                    }
                    Cart.remove(getContext(), storeId);
                    refreshCart(cartDetail);
                }
            });

            View btnClose = cartDetail.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sheet.dismiss();
                }
            });

            // Fills the product list before the content is added to the sheet; this also starts a
            // server cart check.
            initCart(cartDetail);
            sheet.addContentView(cartDetail, layoutParams);
            sheet.setRadius(0);
            sheet.show();
            set11Logo();

        }
    }

    /**
     * Each cart product gets a row built from the product-list layout; image and prices come from
     * the first entry of the image and SKU lists, so both must be non-empty.
     */
    private void addProduct(List<Product> productList, LinearLayout linearLayout, View rootView) {
        for (final Product product : productList) {
            View productV = LayoutInflater.from(getActivity()).inflate(R.layout.item_mall_store_product, null);
            ((MyImageView) productV.findViewById(R.id.item_pic)).setImageURL(product.getImage().get(0));
            ((TextView) productV.findViewById(R.id.item_name)).setText(product.getName());
            ((TextView) productV.findViewById(R.id.item_price)).setText(CommonUtil.bigDecimal2fixedEURO(getContext(), product.getProduct_sku().get(0).getPrice()));
            TextView item_source_price = productV.findViewById(R.id.item_source_price);
            item_source_price.setText(CommonUtil.parseSourcePrice(getContext(), product.getProduct_sku().get(0).getSource_price()));
            item_source_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            final TextView buyNum = productV.findViewById(R.id.item_buy_num);
            // getNum is the quantity held in the cart object.
            buyNum.setText(product.getNum() + "");
            productV.findViewById(R.id.item_jian_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int num = Cart.remove(getContext(), product.getStore_id(), product.getProduct_id());
                    if (num > 0) {
                        buyNum.setText(num + "");
                    } else {
                        // When the count reaches 0 the row is hidden and the whole sheet is
                        // rebuilt, and refreshCart dismisses the sheet once the cart is empty.
                        buyNum.setVisibility(View.GONE);
                        refreshCart(rootView);
                    }
                    notifyRefreshCart();
                    // Rebinds the matching row in the main list so its count matches the sheet.
                    updateProduct(product.getProduct_id());
                }
            });
            productV.findViewById(R.id.item_jia_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int temp = Cart.getProductNum(getContext(), product.getProduct_id());
                    if (product.getProduct_sku() != null && product.getProduct_sku().size() != 0) {
                        // Same rule as the main list: adding is allowed only while the cart count
                        // is below the first SKU's stock.
                        if (temp < Integer.parseInt(product.getProduct_sku().get(0).getStock())) {
                            if (!checkHasExpress(getContext(), product)) {
                                int num = Cart.add2Cart(getContext(), product);
                                buyNum.setText(num + "");
                                notifyRefreshCart();
                                updateProduct(product.getProduct_id());
                            }

                        } else {
                            ToastUtil.show(getContext(), "库存不足");
                        }

                    } else {
                        // A product with no SKU is treated as out of stock and reported as an
                        // analytics event.
                        ToastUtil.show(getContext(), "库存不足");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("productId", product.getProduct_id());
                        MobclickAgent.onEvent(getContext(), "EVENT002", map);
                    }
                }
            });
            // Every row has a fixed height of 100dp.
            linearLayout.addView(productV, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100)));
        }
    }

    /**
     * Allows only one product of the fixed type code in a store's cart: when adding such a product
     * and the cart already holds one, it shows a toast and returns true so the caller skips the
     * add. It is static so other pages can use the same rule.
     */
    public static boolean checkHasExpress(Context context, Product product) {
        if ("10000932".equals(getProductType(product.getType()))) {
            List<Product> productList = Cart.getProductListFromStore(context, product.getStore_id());
            if (productList != null && productList.size() != 0) {
                for (Product p : productList) {
                    String ptype = getProductType(p.getType());
                    if ("10000932".equals(ptype)) {
                        String msg = "已添加物流增值服务，请从购物车中删除再添加！";
                        ToastUtil.show(context, msg);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the sheet rows from the cart, dismisses the sheet when the cart is empty, and posts
     * a cart refresh so the bar and other listeners update.
     */
    private void refreshCart(View rootView) {
        final LinearLayout linearLayout = rootView.findViewById(R.id.product_list);
        linearLayout.removeAllViews();
        List<Product> mproductList = Cart.getProductListFromStore(getContext(), storeId);
        if (mproductList != null && mproductList.size() > 0) {
            addProduct(mproductList, linearLayout, rootView);
        } else {
            if (sheet != null) {
                sheet.dismiss();
            }

        }
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", ""));
    }

    /**
     * Same rebuild as refreshCart but without posting; it then turns on row updates and asks the
     * server to check the cart items.
     */
    private void initCart(View rootView) {
        final LinearLayout linearLayout = rootView.findViewById(R.id.product_list);
        linearLayout.removeAllViews();
        List<Product> productList = Cart.getProductListFromStore(getContext(), storeId);
        if (productList != null && productList.size() > 0) {
            addProduct(productList, linearLayout, rootView);
        } else {
            if (sheet != null) {
                sheet.dismiss();
            }

        }
        isUpdateProduct = true;
        getCartProducts();
    }

    /**
     * Rebuilds the sheet rows without posting a message and without dismissing, for use from
     * onEvent, where posting would make the handler receive its own message again.
     */
    private void refreshCartWithoutNotify(View rootView) {
        final LinearLayout linearLayout = rootView.findViewById(R.id.product_list);
        linearLayout.removeAllViews();
        List<Product> mproductList = Cart.getProductListFromStore(getContext(), storeId);
        if (mproductList != null && mproductList.size() > 0) {
            addProduct(mproductList, linearLayout, rootView);
        }
    }

    /**
     * Removing and re-adding the same item at the same position makes the adapter bind that row
     * again, which reads the new cart count; ids not in the list are ignored.
     */
    private void updateProduct(String productId) {
        int position = getPosition(productId);
        if (position > -1) {

            Product product = mAdapter.getItem(position);
            mAdapter.remove(position);
            mAdapter.add(position, product);
        }
    }

    /**
     * Returns the first row with this product id or -1; title rows do not match a real id.
     * productId must not be null.
     */
    private int getPosition(String productId) {
        int position = -1;
        List<Product> products = mAdapter.getItems();
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (productId.equals(product.getProduct_id())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }


    /**
     * A 20dp icon flies from the plus button to the cart icon, with linear X and accelerating Y
     * for a curved path. With a start of (100, 800) and a 60px cart at (40, 1500), the target
     * becomes (70, 1470), so it moves -30 and 670 in 300ms.
     */
    private void showAnimate(ImageView itemJiaBtn, Product product, RecyclerViewHolder holder) {
        ImageButton flyBut = new ImageButton(getContext());
        flyBut.setBackgroundResource(R.mipmap.shop_kinson);
        final int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
        itemJiaBtn.getLocationInWindow(start_location);
        final int[] to_location = new int[2];
        imageCart.getLocationInWindow(to_location);
        // The target is shifted right and up by half the cart width so the icon lands over the
        // cart's upper middle.
        to_location[0] += imageCart.getWidth() / 2;
        to_location[1] -= imageCart.getWidth() / 2;
        flyBut.setX(start_location[0]);
        flyBut.setY(start_location[1]);
        // Placed in the root view at window coordinates, so it can draw over the pager and the
        // list.
        rootView.addView(flyBut, QMUIDisplayHelper.dpToPx(20), QMUIDisplayHelper.dpToPx(20));
        int endX = to_location[0] - start_location[0];// 动画位移的X坐标
        int endY = to_location[1] - start_location[1];// 动画位移的y坐标
        AnimationSet animationSet = new AnimationSet(false);
        TranslateAnimation translateAnimationX = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, endX, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f);

        TranslateAnimation translateAnimationY = new TranslateAnimation(Animation.ABSOLUTE, 0f,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                +endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(translateAnimationX);// 添加刚才的移动动画
        animationSet.addAnimation(translateAnimationY);
        animationSet.setDuration(300);// 动画的执行时间
        flyBut.startAnimation(animationSet);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().post(new Runnable() { // 动画结束时view尚未刷新，所以post到下一次消息循环再删除
                    public void run() {
                        rootView.removeView(flyBut);
                    }

                });
            }
        });


    }

    /**
     * Page 0 needs mListView and mRecyclerView assigned before initData builds adapters on them;
     * page 1 provides descTextView, which updateCartView fills.
     */
    private View getPageView(ContentPage page) {
        View view = mPageMap.get(page);
        if (view == null) {
            if (page.getPosition() == 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_mall_store, null);
                mListView = view.findViewById(R.id.mall_store_produnct_type);
                mRecyclerView = view.findViewById(R.id.mall_store_produnct_list);
                initData();
                updateCartInfo(storeId);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.pager_mall_store_desc, null);
                descTextView = view.findViewById(R.id.store_desc);
            }
            mPageMap.put(page, view);
        }
        return view;
    }
    private TextView descTextView;

    private void getCartProducts() {
        //从购物车中获取所有商品
        List<Product> productList = Cart.getProductListFromStore(getContext(), storeId);
        if (productList != null && productList.size() > 0) {
            // Ids are joined with commas and the trailing comma is dropped, so 7 and 9 give "7,9".
            String ids = "";
            if (productList != null && productList.size() > 0) {
                for (Product product : productList) {
                    ids += product.getProduct_id() + ",";
                }
            }
            if (ids.endsWith(",")) {
                ids = ids.substring(0, ids.length() - 1);
            }

            JSONObject data = new JSONObject();
            data.put("product_ids", ids);
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在校验购物车商品...")
                    .create();

            tipDialog.show();
            HttpService.mallService.getCartProducts(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String msg) {
                    tipDialog.dismiss();
                    List<Product> products = JSONArray.parseArray(data.getString("list"), Product.class);
                    // checkProducts returns a map holding the invalid-product message, the
                    // comma-joined invalid ids and a map of changed products by id.
                    Map<String, Object> resultMap = MallOrderFragment.checkProducts(products);
                    final String invalidProducts = (String) resultMap.get("invalidProducts");

                    if (StringUtils.isNotEmpty(invalidProducts)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeleteInvalidProductDialog(invalidProducts);
                            }
                        });

                    }
                    // The Map body makes onEvent redraw only the cart bar and open sheet, with no
                    // row rebinding.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", resultMap));
                    updateProducts(resultMap);


                }

                @Override
                public void Error(JSONObject res) {
                    tipDialog.dismiss();
                    // The server's "message" text is shown as a toast.
                    ToastUtil.showWithLooper(getContext(), res.getString("message"));
                }
            });
        }

    }

    /**
     * Shows the message in a dialog with a confirm button; empty messages are skipped.
     */
    private void showDeleteInvalidProductDialog(String message) {
        if (StringUtils.isNotEmpty(message)) {
            final IKnowDialog dialog = new IKnowDialog(getContext());
            dialog.setData("提示", message);
            dialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads the keys produced by MallOrderFragment.checkProducts.
     */
    private void updateProducts(Map<String, Object> resultMap) {
        String invalidProductIds = (String) resultMap.get("invalidProductIds");
        Map<String, Product> newProductMap = (Map<String, Product>) resultMap.get("newProductMap");

        updateProducts(invalidProductIds, newProductMap);
    }

    private void updateProducts(final String invalidProductIds, final Map<String, Product> newProductMap) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Changed products are updated before invalid ones are removed, so positions found
                // during the update are not shifted by removals.
                if (isUpdateProduct) {
                    updateChangeProduct(newProductMap);
                    deleteInvalidProduct(invalidProductIds);
                }

            }
        });
    }

    /**
     * Each id removes its first matching row and refreshes the list; a category title stays even
     * when all its products are removed.
     */
    private void deleteInvalidProduct(String invalidProductIds) {
        if (StringUtils.isNotEmpty(invalidProductIds)) {
            String[] invalidIds = invalidProductIds.split(",");
            for (String id : invalidIds) {
                int i = getPosition(id);
                if (i >= 0) {
                    mAdapter.remove(i);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Copies price, original price and SKUs from the checked products into the adapter's own
     * objects, so later binds and stock checks see the new values.
     */
    private void updateChangeProduct(Map<String, Product> newProductMap) {
        if (newProductMap != null && newProductMap.size() > 0) {
            List<Product> products = mAdapter.getItems();
            for (Product o : products) {
                if (newProductMap.containsKey(o.getProduct_id())) {
                    int position = getPosition(o.getProduct_id());
                    if (position >= 0) {
                        Product newProduct = newProductMap.get(o.getProduct_id());
                        o.setPrice(newProduct.getPrice());
                        o.setSource_price(newProduct.getSource_price());
                        o.setProduct_sku(newProduct.getProduct_sku());
                        // The holder is looked up by adapter position so only the row at that
                        // position binds again. Rows off screen show the new values when they
                        // next bind.
                        RecyclerViewHolder holder = (RecyclerViewHolder) mRecyclerView.findViewHolderForAdapterPosition(position);
                        if (holder != null) {
                            mAdapter.bindData(holder, position, o);
                        }
                    }
                }
            }
        }
    }

    private void set11Logo() {
    }
}
