/*
 * Shows a list of mall stores in one of two modes, chosen by a sticky EventBus message: the stores
 * of one category, or the results of a text search, optionally within one store. onCreateView
 * binds the views, registers for events and sets up the refresh layout and the adapter. onEvent
 * then stores the mode and query fields, restyles the top bar and starts the first load.
 * onDataLoaded calls the category or search service, and updateView parses the reply on the UI
 * thread and fills the adapter, appending rows for later search pages. Taps on a store, a product
 * or the search bar open another fragment and hand it its input through a sticky event.
 */
package com.talmetra.app.ui.mall;

import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.pojo.RecommonProduct;
import com.talmetra.app.pojo.StoreSearch;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.components.BannerImageAdapter;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.QMUIVerticalTextView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallStoreListFragment extends BaseFragment {

    /**
     * Mode of the list, taken from the last refresh event. initTopbar, the adapter's bind step,
     * loadMore, onDataLoaded and updateView all branch on it, and any value other than STORE_TYPE
     * takes the search branch.
     */
    int type;

    public static final int STORE_TYPE = 1;
    public static final int STORE_SEARCH = 2;


    String storeType;//店铺大类
    String storeName;//店铺大类名称
    String q;//搜索词
    /**
     * Store to search within, sent as store_id next to the query; only search-mode events set it.
     */
    String storeId;

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.store_search)
    LinearLayout storeSearch;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.search_bar_view)
    QMUIRoundLinearLayout searchBarView;
    @BindView(R.id.topbar_title)
    TextView topbarTitle;
    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.root_view)
    ConstraintLayout rootView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /**
     * Rows are StoreSearch objects held as Object; bindData and the item click listener cast them
     * back.
     */
    private BaseRecyclerAdapter<Object> mAdapter;

    /**
     * Search page number sent to indexSearch. Refresh resets it to 1, loadMore raises it in search
     * mode, and a failed load-more lowers it again.
     */
    private int page = 1;
    private int totalPage = 1;

    @Override
    protected View onCreateView() {
        /**加载UI*/
        View _rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_store_list, null);
        // Views are bound before registering because a matching sticky event is delivered during
        // register, and onEvent writes to the top bar and refresh layout.
        ButterKnife.bind(this, _rootView);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        return _rootView;
    }

    /**
     * 接收事件
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg eBusMsg) {
        // Other keys on the bus are ignored. The message body is cast to a JSONObject: type 1
        // reads store_type and store_name, and any other type reads q and storeId. For example,
        // {"type":2,"q":"tea"} gives the title "搜索：tea".
        if (eBusMsg.getKey().equals("ebus_refresh_store_list")) {
            JSONObject params = (JSONObject) eBusMsg.getMsg();
            String title = "";
            // fastjson's getIntValue reads a missing key as 0, so such a message takes the search
            // branch.
            type = params.getIntValue("type");
            if (STORE_TYPE == type) {
                storeType = params.getString("store_type");
                storeName = params.getString("store_name");
                title = storeName;
            } else {
                q = params.getString("q");
                storeId = params.getString("storeId");
                title = "搜索：" + q;
            }
            // The top bar is restyled first, then a full reload starts with page reset to 1.
            initTopbar(title);
            onDataLoaded(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Category mode shows a white page with a plain title and a 100dp top margin for the list.
     * Search mode shows a grey page whose search bar holds the query, with a 49dp margin. The
     * margin is written into the refresh layout's existing LayoutParams object.
     */
    private void initTopbar(String title) {
        if (STORE_TYPE == type) {
            rootView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            topbar.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            searchBarView.setVisibility(View.GONE);
            topbarTitle.setVisibility(View.VISIBLE);
            topbarTitle.setText(title);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            lp.topMargin = QMUIDisplayHelper.dpToPx(100);
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            topbar.setBackgroundColor(getResources().getColor(R.color.colorLightGray));
            topbarTitle.setVisibility(View.GONE);
            searchBarView.setVisibility(View.VISIBLE);
            searchText.setText(q);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) refreshLayout.getLayoutParams();
            lp.topMargin = QMUIDisplayHelper.dpToPx(49);
        }
    }

    /**
     * 初始化刷新组件
     */
    private void initRefreshLayout() {
        //下拉刷新头部
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        //下拉刷新底部
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Pull-down reloads from page 1 and scrolls to the top; pull-up goes through loadMore.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                onRefreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        // Plays only the header animation without calling the refresh listener; the first request
        // comes from onEvent.
        refreshLayout.autoRefreshAnimationOnly();
    }

    @OnClick(R.id.btn_back)
    public void goBack() {
        popBackStack();
    }

    /**
     * 初始化数据数据源
     */
    private void initData() {
        initRefreshLayout();

        // Overridden so that each row defaults to full width and wraps its height.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        (mAdapter = new BaseRecyclerAdapter<Object>(getContext(), null) {
            public static final int ITEM_VIEW_TYPE_BANNER = 1;
            public static final int ITEM_VIEW_TYPE_STORE = 2;

            // Every position reports the store view type, so each row is inflated from
            // item_mall_store.
            @Override
            public int getItemViewType(int position) {
                return ITEM_VIEW_TYPE_STORE;
            }

            @Override
            public int getItemLayoutId(int viewType) {
                if (ITEM_VIEW_TYPE_BANNER == viewType) {
                    return R.layout.item_mall_store_list_banner;
                }
                return R.layout.item_mall_store;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Object item_store) {
                StoreSearch item = (StoreSearch) item_store;
                holder.setNetImage(R.id.store_img, item.getImage());
                holder.setText(R.id.store_name, item.getName());
                LinearLayout score_list = (LinearLayout) holder.getView(R.id.score_list);
                // intValue drops the fraction, so a score of 4.7 draws 4 stars while the text
                // beside them still shows 4.7.
                int score = item.getScore().intValue();
                // Rows are recycled, so the old children are cleared first. That keeps the row at
                // one star image per point of the score, at most five, instead of adding more on each bind.
                score_list.removeAllViews();
                for (int i = 0; i < 5 && i < score; i++) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.star_small_on));
                    score_list.addView(imageView);
                }
                holder.setText(R.id.score_score, item.getScore() + "");
                // If getFull returns a number, MessageFormat formats {0} with the default locale's
                // number format, so 1000 shows as "1,000" in an English locale.
                holder.setText(R.id.store_price, MessageFormat.format("满{0}€包邮|基础运费{1}€", item.getFull(), CommonUtil.bigDecimal2fixed(item.getBasic_freight())));
                holder.setText(R.id.store_desc, item.getDesc());
                holder.setClickListener(R.id.store_img, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        go2Store(item.getStore_id(), null);
                    }
                });
                holder.setClickListener(R.id.store_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        go2Store(item.getStore_id(), null);
                    }
                });
                holder.setClickListener(R.id.store_desc, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        go2Store(item.getStore_id(), null);
                    }
                });
                // Both branches run on every bind of a recycled row, so each one resets the views
                // it owns.
                if (STORE_TYPE == type) {
                    QMUIFloatLayout qmuiFloatLayout = (QMUIFloatLayout) holder.getView(R.id.store_recommen_products);
                    qmuiFloatLayout.setVisibility(View.VISIBLE);
                    initRemommenProducts(item.getRecommen_products(), qmuiFloatLayout);
                } else {

                    // Search branch. The product list is read without a null check, so it must be
                    // non-null. A non-empty list rebuilds the strip; an empty one hides it.
                    if (item.getProducts().size() > 0) {
                        LinearLayout goMore = new LinearLayout(getContext());
                        goMore.setOrientation(LinearLayout.HORIZONTAL);
                        ImageView imageView = new ImageView(getContext());
                        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.left_arrow));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(16));
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        lp.setMargins(0, 0, QMUIDisplayHelper.dpToPx(5), 0);
                        goMore.addView(imageView, lp);
                        QMUIVerticalTextView textView = new QMUIVerticalTextView(getContext());
                        textView.setText("进店更多");
                        textView.setTextColor(getResources().getColor(R.color.color_comment_text_all));
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lpText.gravity = Gravity.CENTER_VERTICAL;
                        textView.setLayoutParams(lpText);
                        goMore.addView(textView);
                        // The "more" tile opens the store filtered by the first product's type.
                        String productType = item.getProducts().get(0).getProduct_type();
                        goMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                go2Store(item.getStore_id(), productType);
                            }
                        });
                        HorizontalScrollView store_products_div = (HorizontalScrollView) holder.getView(R.id.store_products_div);
                        store_products_div.setVisibility(View.VISIBLE);
                        LinearLayout store_products = (LinearLayout) holder.getView(R.id.store_products);
                        initProducts(item.getProducts(), store_products);
                        // The tile is 50 by 100dp with a 10dp top margin and is added after
                        // initProducts, so it stays last in the strip.
                        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(50), QMUIDisplayHelper.dpToPx(100));
                        lp1.setMargins(0, QMUIDisplayHelper.dpToPx(10), 0, 0);
                        store_products.addView(goMore, lp1);
                    } else {
                        // Hidden explicitly because a recycled row may still show the previous
                        // store's strip.
                        holder.getView(R.id.store_products_div).setVisibility(View.GONE);
                    }
                }
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap on the row itself opens the store with no product-type filter.
                StoreSearch item_store = (StoreSearch) mAdapter.getItem(position);
                go2Store(item_store.getStore_id(), null);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Keeps up to 50 off-screen rows bound, so scrolling back to them reuses them without
        // rebinding.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Glide requests are paused while the list is dragged or flinging and resumed when it is
        // idle. The null checks skip this when the fragment has no context, and any exception is
        // printed and swallowed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    /**停止加载*/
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
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts MallStoreFragment first and posts its input afterwards. Because the event is sticky,
     * the new fragment still receives it when it registers. productType is added only when
     * non-empty.
     */
    private void go2Store(String storeId, String productType) {
        startFragment(new MallStoreFragment());
        JSONObject params = new JSONObject();
        params.put("storeId", storeId);
        if (StringUtils.isNotEmpty(productType)) {
            params.put("productType", productType);
        }
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", params));
    }

    /**
     * Reloads page 1 and jumps to the top at once, before the reply arrives.
     */
    private void onRefreshData() {
        onDataLoaded(true);
        recyclerView.scrollToPosition(0);
    }

    /**
     * Only search mode advances the page. Category mode re-requests the whole list, and updateView
     * then replaces the rows rather than appending.
     */
    private void loadMore() {
        if (STORE_TYPE != type) {
            page++;
        }
        onDataLoaded(false);
    }

    /**
     * 加载店铺列表
     */

    private void onDataLoaded(boolean refresh) {
        // A refresh resets paging; a load-more relies on loadMore having already set the page.
        if (refresh) {
            page = 1;
        }
        try {
            JSONObject params = new JSONObject();
            // The category request sends only store_type, with no page number.
            if (STORE_TYPE == type) {
                params.put("store_type", storeType);
                HttpService.mallService.storeList(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject data, String toast) {
                        finishRefreshLaout(refreshLayout, refresh);
                        updateView(data);
                    }

                    @Override
                    public void Error(JSONObject data) {
                        finishRefreshLaout(refreshLayout, refresh, false);
                    }
                });
            } else {
                // Search mode hides the storeSearch view before the request.
                storeSearch.setVisibility(View.GONE);
                params.put("q", q);
                params.put("store_id", storeId);
                // For example, after two pull-ups from a fresh search this sends page 3.
                params.put("page", page);
                HttpService.mallService.indexSearch(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject data, String toast) {
                        finishRefreshLaout(refreshLayout, refresh);
                        updateView(data);
                    }

                    @Override
                    public void Error(JSONObject data) {
                        finishRefreshLaout(refreshLayout, refresh, false);
                        // Undoes the increment from loadMore, so the next pull-up asks for the
                        // same page again: if page 2 fails, page goes back to 1 and the next try
                        // requests 2.
                        if (!refresh) {
                            page--;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 渲染页面
     *
     * @param data
     */
    private void updateView(JSONObject data) {
        // Applies the reply on the main thread; getActivity must be non-null here. The reply's
        // "list" string is parsed into StoreSearch rows and "banners" into banner entries.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<StoreSearch> results = JSONArray.parseArray(data.getString("list"), StoreSearch.class);
                List<BannerDto> banners = JSONArray.parseArray(data.getString("banners"), BannerDto.class);
                List<Object> allData = new ArrayList<>();
                if (STORE_TYPE == type) {
                    // In category mode, a result of exactly one store opens that store at once.
                    // The list is still filled below, so going back shows it.
                    if (results.size() == 1) {
                        StoreSearch storeSearch = results.get(0);
                        go2Store(storeSearch.getStore_id(), null);
                    }
                    initBanner(banner, banners);
                }
                // Later search pages copy the current rows first. For example, with 10 rows shown,
                // a page 2 reply of 10 gives setData 20 rows.
                if (STORE_TYPE != type && page > 1) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        allData.add(mAdapter.getItem(i));
                    }
                }
                allData.addAll(results);
                // setData replaces all rows; later search pages keep the earlier rows ahead of this response.
                mAdapter.setData(allData);
            }
        });
    }

    private void initBanner(Banner banner, List<BannerDto> banners) {
        // A new adapter replaces the banner's content on every category load.
        BannerImageAdapter adapter = new BannerImageAdapter(banners);
        banner.setAdapter(adapter);
    }


    /**
     * 店铺最近新品，不要求分类
     */
    private void initRemommenProducts(List<RecommonProduct> products, QMUIFloatLayout qmuiFloatLayout) {
        // Clears the layout, then adds one tile per recommended product; a null or empty list
        // leaves it empty.
        qmuiFloatLayout.removeAllViews();
        if (products != null && products.size() > 0) {
            int length = products.size();
            int size = QMUIDisplayHelper.dpToPx(50);
            for (int i = 0; i < length; i++) {
                addImageToFloatLayout(qmuiFloatLayout, products.get(i));
            }
        }
    }

    /**
     * Overload for QMUIFloatLayout. It inflates a recommended-product tile with a 1dp grey border
     * and a red price, with the euro sign after the amount.
     */
    private void addImageToFloatLayout(QMUIFloatLayout qmuiFloatLayout, RecommonProduct recommonProduct) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_store_product_recommen, null);
        MyImageView itemImg = view.findViewById(R.id.item_img);
        itemImg.setImageURL(recommonProduct.getImage());
        itemImg.setBorderWidth(QMUIDisplayHelper.dpToPx(1));
        itemImg.setBorderColor(getResources().getColor(R.color.colorLightGray));
        TextView itemPrice = view.findViewById(R.id.item_price);
        itemPrice.setText(CommonUtil.bigDecimal2fixed(recommonProduct.getPrice()) + getString(R.string.money_euro));
        itemPrice.setTextColor(getResources().getColor(R.color.colorRed));
        itemPrice.setTextSize(12);
        qmuiFloatLayout.addView(view);
    }

    /**
     * 店铺商品列表
     */
    private void initProducts(List<RecommonProduct> products, LinearLayout qmuiFloatLayout) {
        // Clears the strip and adds a blank 85 by 80dp view as a leading spacer, then one tile per
        // product. bindData appends the "more" tile afterwards.
        qmuiFloatLayout.removeAllViews();
        qmuiFloatLayout.addView(new LinearLayout(getContext()), QMUIDisplayHelper.dpToPx(85), QMUIDisplayHelper.dpToPx(80));
        if (products != null && products.size() > 0) {
            int length = products.size();
            int size = QMUIDisplayHelper.dpToPx(50);
            for (int i = 0; i < length; i++) {
                addImageToFloatLayout(qmuiFloatLayout, products.get(i));
            }
        }
    }

    /**
     * Overload chosen by the static LinearLayout type passed from initProducts. The border here is
     * 1 pixel, not 1dp, and the price puts the euro sign first.
     */
    private void addImageToFloatLayout(LinearLayout qmuiFloatLayout, RecommonProduct item) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_store_search_product, null);
        MyImageView itemImg = view.findViewById(R.id.item_pic);
        itemImg.setImageURL(item.getImage());
        itemImg.setBorderWidth(1);
        itemImg.setBorderColor(getResources().getColor(R.color.colorMiddleGray));
        TextView itemPrice = view.findViewById(R.id.item_name);
        itemPrice.setText(item.getName());
        TextView itemSourcePrice = view.findViewById(R.id.item_price);
        itemSourcePrice.setText(getString(R.string.money_euro) + CommonUtil.bigDecimal2fixed(item.getPrice()));
        // The original price is shown struck through only when its integer part is non-zero, so
        // 0.50 is not shown. getSource_price must be non-null.
        if (item.getSource_price().intValue() != 0) {
            TextView itemPrices = view.findViewById(R.id.item_source_price);
            itemPrices.setText(CommonUtil.bigDecimal2fixed(item.getSource_price()) + getString(R.string.money_euro));
            itemPrices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a product tile opens its store filtered by that product's type.
                go2Store(item.getStore_id(), item.getProduct_type());
            }
        });
        qmuiFloatLayout.addView(view);
    }

    /**
     * All four search views route here, so any tap on the search bar area opens the search screen.
     */
    @OnClick({R.id.search_bar, R.id.search_bar_text, R.id.search_text, R.id.search_bar_view})
    public void go2Search() {
        search();
    }

    /**
     * Starts SearchFragment and posts type STORE_SEARCH as a sticky event, so the search screen
     * receives it after it registers.
     */
    public void search() {
        startFragment(new SearchFragment());
        JSONObject search = new JSONObject();
        search.put("type", STORE_SEARCH);
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data", search));
    }
}
