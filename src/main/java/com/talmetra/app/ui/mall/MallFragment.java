/*
 * Builds the mall home screen from one index request and keeps its top bar, status bar and cart
 * badge in step with scrolling and events. onDataLoaded calls HttpService.mallService.index, and
 * on success updateMallInfo parses the reply into banners, a tip image, store types and
 * recommendation blocks. It also precomputes their pixel sizes and hands one list to a single
 * RecyclerView adapter, which picks each row's view type by position alone. EventBus messages
 * trigger cart refreshes, reloads, recoloring and scroll-to-top. Clicks start another fragment and
 * then post a sticky EventBus message carrying its parameters, so the new screen can still receive
 * them when it registers later.
 */
package com.talmetra.app.ui.mall;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.pojo.Recommon;
import com.talmetra.app.pojo.RecommonProduct;
import com.talmetra.app.pojo.StoreType;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.HelpServiceFragment;
import com.talmetra.app.ui.common.SearchFragment;
import com.talmetra.app.ui.components.BannerImageAdapter;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.ResizableImageView;
import com.talmetra.app.ui.me.MeOrdersFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallFragment extends BaseFragment {
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.mall_recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.mall_loading)
    ImageView mallLoading;
    @BindView(R.id.cart_product_count)
    QMUIRoundButton cartProductCount;
    @BindView(R.id.mall_search)
    LinearLayout mallSearch;
    @BindView(R.id.search_text)
    TextView searchText;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.mall_help_btn)
    ImageView mallHelpBtn;
    @BindView(R.id.mall_cart_btn)
    ImageView mallCartBtn;
    @BindView(R.id.loading_view)
    FrameLayout loadingView;
    @BindView(R.id.refresh_btn)
    QMUIRoundButton refreshBtn;
    @BindView(R.id.mall_header)
    LinearLayout mallHeader;

    /**
     * Set when the banner row is bound, and stays null until then, so setBannerLayoutColor has a
     * view to recolor whenever bgcolor changes.
     */
    private LinearLayout bannerLayout;
    private BaseRecyclerAdapter<Object> mAdapter;
    private List<ImageView> imageViewList;



    private static String TAG = "MallFragment";

    /**
     * Current color for the status bar, top bar and banner gradient. It starts as color_mall_back,
     * and the scroll listener switches it to colorLightGray while the list is away from the top.
     */
    private int bgcolor;
    /**
     * True while the list is at the top, so the gray color is applied only once per scroll away
     * from the top instead of on every scroll event.
     */
    private boolean isChangeColor = true;

    private int curBannerIndex = 0;

    /**
     * Static, so it outlives this fragment instance; initBanner starts the banner only while it is
     * false.
     */
    public static  boolean isLoaded = false;

    /**
     * Shared by the scroll listener, which sets it, and the ebus_show_mall_goTop handler, which
     * reads it to decide whether to re-post the show-to-top message.
     */
    public static boolean isShowGoToTop = false;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall, null);
        ButterKnife.bind(this, view);
        // bgcolor is read before registering, because a sticky ebus_set_topbar_background event
        // can be delivered during register and setBgColor uses this value.
        bgcolor = getResources().getColor(R.color.color_mall_back);
        EventBus.getDefault().register(this);
        topbar.setBottomDividerAlpha(0);
        // Runs after EventBus registration and view binding, since initData wires the list and
        // starts the first network load.
        initData();
        return view;
    }

    /**
     * Sticky with the default thread mode, so the handler may run on the poster's thread; that is
     * why the view work below is wrapped in runOnUiThread.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg){
        if(msg.getKey().equals("ebus_refresh_cart_data")){
            updateCartInfo();
        }

        if(msg.getKey().equals("ebus_refresh_mall_info")){
            // A mall-info refresh updates the badge first and then reloads the whole index,
            // replacing every row of the list.
            updateCartInfo();
            onDataLoaded(true);
        }

        if(msg.getKey().equals("ebus_set_topbar_background")){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setBgColor();
                }
            });
        }

        if(msg.getKey().equals("ebus_mall_to_top")){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            });
        }

        // Only re-announces the go-to-top button if the list was already scrolled far enough, as
        // recorded by the onScrolled listener.
        if(msg.getKey().equals("ebus_show_mall_goTop")){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isShowGoToTop){
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", true));
                    }
                }
            });
        }
    }

    private void initRefreshLayout(){
        // A pull-down gesture reloads the full index through onRefreshData; the footer is
        // installed, but only the refresh listener is wired here.
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                onRefreshData();
            }
        });
    }

    private void setBgColor(){
        // Colors the window through MainActivity's static accessor rather than this fragment's own
        // activity reference.
        MainActivity.getMyActivity().getWindow().setStatusBarColor(bgcolor);
        topbar.setBackgroundColor(bgcolor);
        setBannerLayoutColor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Index 1 of the main tab bar is treated as this mall tab; its colors are reapplied only
        // when that tab is selected.
        if(MainFragment.mainFragment.getTab().getSelectedIndex() == 1) {
            setColors(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen hands the status bar to the inherited setStatusBarColor, so the mall
        // color does not stay on other tabs.
        setStatusBarColor(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hide transition changes the status bar here; becoming visible is handled in
        // onResume.
        if (!isVisibleToUser){
            setStatusBarColor(getActivity());
        }
    }

    private void setColors(boolean highLight){
        // Same tab-1 check as onResume, so scroll events while another tab is shown do not repaint
        // the shared status bar.
        if(MainFragment.mainFragment.getTab().getSelectedIndex() == 1) {
            setBgColor();
            // Light mode switches the status bar icons to dark, to stay readable on the light
            // backgrounds set above.
            QMUIStatusBarHelper.setStatusBarLightMode(MainActivity.getMyActivity());
        }
    }

    private void setBannerLayoutColor(){
        if(bannerLayout != null){
            // The gradient runs from the current bgcolor at the top to light gray at the bottom,
            // so the banner area blends from the top bar into the page.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{bgcolor, getResources().getColor(R.color.colorLightGray)});
            bannerLayout.setBackground(gradientDrawable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void updateCartInfo() {
        // The badge reads the total only after Cart.refresh has reloaded it from the context.
        Cart.refresh(getContext());
        int total_cnt = Cart.getTotalProductNum();
        // A zero or negative total hides the badge. Counts over 100 use smaller text so three
        // digits fit, so 150 shows "150" at size 10 while 100 shows at size 12.
        if(total_cnt > 0){
            if(total_cnt > 100){
                cartProductCount.setTextSize(10f);
            }else{
                cartProductCount.setTextSize(12f);
            }
            cartProductCount.setText(total_cnt + "");
            cartProductCount.setVisibility(View.VISIBLE);
        }else{
            cartProductCount.setVisibility(View.GONE);
        }
    }

    private void initData(){
        initRefreshLayout();
        updateCartInfo();
        // The overridden default params give each row full width and its own height, since the
        // adapter inflates some rows with a null parent.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        (mAdapter = new BaseRecyclerAdapter<Object>(getContext(), null) {
            public static final int ITEM_VIEW_TYPE_BANNER = 1;
            public static final int ITEM_VIEW_TYPE_TIP = 2;
            public static final int ITEM_VIEW_TYPE_STORETYPE = 3;
            public static final int ITEM_VIEW_TYPE_RECOMMON = 4;
            public static final int ITEM_VIEW_TYPE_BIG = 5;

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Object item) {
                // Each item is cast by its position's view type, so the list built in
                // updateMallInfo must keep the order banners, placeholder, tip, store types, then
                // recommendations.
                if(getItemViewType(position) == ITEM_VIEW_TYPE_BANNER) {
                    List<BannerDto> banners = (List<BannerDto>)item;
                    initBanner(holder, banners);
                }else if(getItemViewType(position) == ITEM_VIEW_TYPE_TIP) {
                    BannerDto tipImage = (BannerDto)item;
                    holder.setClickListener(R.id.mall_tip_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goBannerOrMenu(tipImage);
                        }
                    });
                    Glide.with(getContext())
                            .load(tipImage.getImage()) // 图片地址
                            .placeholder(R.drawable.loading_bg)  // 占位图
                            .error(R.drawable.loading_bg) // 错误占位图
                            .into((ImageView) holder.getImageView(R.id.mall_tip_img)); // 目标ImageView
                }else if(getItemViewType(position) == ITEM_VIEW_TYPE_STORETYPE){
                    List<StoreType> storeTypes = (List<StoreType>)item;
                    // An empty store-type list leaves the row as inflated, because initStoreTypes
                    // divides the width by the count and adds tiles.
                    if(storeTypes.size() > 0){
                        initStoreTypes(holder, storeTypes);
                    }
                }else if(getItemViewType(position) == ITEM_VIEW_TYPE_RECOMMON){
                    Recommon recommon = (Recommon)item;
                    MyImageView recommon_img = holder.getNetImageView(R.id.recommon_img);

                    ViewGroup.LayoutParams param = recommon_img.getLayoutParams();  //获得ImageView的当前布局参数
                    ((LinearLayout.LayoutParams) param).height = recommon.getViewHeight();
                    Glide.with(getContext())
                            .load(recommon.getImage() + "?imageMogr2/interlace/1/quality/75/thumbnail/" + recommon.getViewWidth()) // 图片地址
                            .placeholder(R.drawable.loading_bg)  // 占位图
                            .centerCrop()
                            .error(R.drawable.loading_bg) // 错误占位图
                            .into(recommon_img);
                    initRecommonProducts(holder.getView(R.id.mall_recommon_floatlayout), recommon.getProducts());
                }else if(getItemViewType(position) == ITEM_VIEW_TYPE_BIG){
                    BannerDto bannerDto = (BannerDto) item;
                    ResizableImageView bigImg = (ResizableImageView) holder.getView(R.id.mall_big_img);
                    ViewGroup.LayoutParams param = bigImg.getLayoutParams();  //获得ImageView的当前布局参数
                    ((LinearLayout.LayoutParams) param).height = (int) (Double.valueOf(QMUIDisplayHelper.getScreenWidth(getContext())) / 2.1428);
                    bigImg.setVisibility(View.GONE);
                    bigImg.setImageDrawable(getResources().getDrawable(R.mipmap.big_image));
                    bigImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            go2Webview("http://testweb.mall-demo.example/ad");
                        }
                    });
                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                // These literals match the ITEM_VIEW_TYPE constants; any other value, including 4
                // for recommendations, falls through to the recommendation layout.
                if(viewType == 1){
                    return R.layout.item_mall_main_banner;
                }else if(viewType == 2){
                    return R.layout.item_mall_main_tip;
                }else if(viewType == 3){
                    return R.layout.item_mall_main_store;
                }else if(viewType == 5){
                    return R.layout.item_mall_main_big;
                }
                return R.layout.item_mall_main_item_recommon;
            }

            @Override
            public int getItemViewType(int position) {
                // Positions 0 to 3 are fixed single rows; every position from 4 on is one
                // recommendation block.
                if(position == 0){
                    return ITEM_VIEW_TYPE_BANNER;
                }else if(position == 1){
                    return ITEM_VIEW_TYPE_BIG;
                }else if(position == 2){
                    return ITEM_VIEW_TYPE_TIP;
                }else if(position == 3){
                    return ITEM_VIEW_TYPE_STORETYPE;
                }
                return ITEM_VIEW_TYPE_RECOMMON;
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Only recommendation rows hold a Recommon. Clicks on rows 0 to 3 hold a list or a
                // BannerDto, so the cast throws and the catch ignores the click.
                try{
                    Recommon recommon = (Recommon)mAdapter.getItem(pos);
                    if(StringUtils.isNotEmpty(recommon.getStore_id())) {
                        // The store fragment is started before the sticky post; the sticky message
                        // waits for it to register and read the storeId.
                        startFragment(new MallStoreFragment());
                        JSONObject msg = new JSONObject();
                        msg.put("storeId", recommon.getStore_id());
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", msg));
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // View.setOnScrollChangeListener exists only from API 23, so older devices keep the
        // initial colors while scrolling.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (mRecyclerView != null && isAttachedToActivity() && MainFragment.mainFragment.getTab().getSelectedIndex() == 1) {
                        // canScrollVertically(-1) is true when content lies above the viewport,
                        // meaning the list is not at its top.
                        if (mRecyclerView.canScrollVertically(-1)) {
                            if (isChangeColor) {
                                //设置颜色
                                isChangeColor = false;
                                bgcolor = getResources().getColor(R.color.colorLightGray);
                                setColors(false);
                            }
                        } else {
                            // At the top the flag is reset and the mall color is reapplied on
                            // every scroll event, so the next scroll down turns the bar gray
                            // again.
                            isChangeColor = true;
                            bgcolor = getResources().getColor(R.color.color_mall_back);
                            setColors(true);
                        }

                    }
                }
            });
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try{
                    // While the list is moving, the logo alpha drops to 0.1; once scrolling
                    // settles to idle it returns to fully opaque. These posts are not sticky.
                    switch (newState){
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            EventBus.getDefault().post(new EventBusMsg("ebus_set_11logo_alpha", (float)0.1));
                            break;
                        default:
                            EventBus.getDefault().post(new EventBusMsg("ebus_set_11logo_alpha", (float)1));
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        //监听滚动并显示按钮,回到顶部按钮
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // totalDy is the running vertical offset built from scroll deltas. With a usable
                // height of 2000 pixels, scrolling down 2100 shows the button once, and scrolling
                // back to 1500 hides it.
                totalDy += dy;
                if (totalDy > QMUIDisplayHelper.getUsefulScreenHeight(mRecyclerView)) {
                    // The flag stops a repeat show message on every scroll step past the
                    // threshold, while the hide message is posted on every step below it.
                    if (!isShowGoToTop) {
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", true));
                        isShowGoToTop = true;
                    }
                } else {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", false));
                    isShowGoToTop = false;
                }
            }
        });
        // The first load runs only after the adapter and listeners are installed, so its result
        // has somewhere to go.
        onDataLoaded(true);
    }

    // 上啦刷新或者下拉加载
    private void onRefreshData() {
        onDataLoaded(true);
        // Jumps to the top right away; the reloaded rows replace the data later, when the request
        // returns.
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * 数据加载
     */
    private void onDataLoaded(boolean isRefresh) {
        try{
            JSONObject data = new JSONObject();
            // The stored mall country is sent as scountry only when it is non-empty; otherwise the
            // request body stays an empty JSON object.
            String scountry = (String) SPStorageUtils.get(getContext(), "storage_default_mall_country", "");
            if(StringUtils.isNotEmpty(scountry)) {
                data.put("scountry", scountry);
            }
            HttpService.mallService.index(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject msg, String rtncode) {
                    // Ends any overlay shown by reloadFeed before the list is revealed.
                    hideLoading();
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);

                            }
                        });

                        // Stops the pull-to-refresh animation whether the refresh came from a
                        // gesture, the button or an event.
                        finishPullAction(refreshLayout);
                        // Parsing runs on the callback's thread, and only the final setData is
                        // moved onto the UI thread inside updateMallInfo.
                        updateMallInfo(msg);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject msg) {
                    hideLoading();
                    finishPullAction(refreshLayout);
                    Activity activity = getActivity();
                    // If the fragment is no longer attached there is no activity to post to, so
                    // the retry button is not shown.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshBtn.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @OnClick(R.id.refresh_btn)
    public void reloadFeed() {
        // The overlay shown here is removed by hideLoading in either callback of the request that
        // onRefreshData starts.
        showLoading(getContext());
        onRefreshData();
    }

    /**
     * Expects the keys banners, new, store_types and recommons in the reply. A missing key makes
     * the parse throw, and the caller's try/catch prints that exception.
     */
    public void updateMallInfo(JSONObject data) {
        List<BannerDto> banner_list = JSON.parseArray(data.getJSONArray("banners").toString(), BannerDto.class);
        List<BannerDto>  banners = new ArrayList<BannerDto>();
        for(BannerDto banner : banner_list){
            // Banners without an image URL are dropped, so the carousel only receives entries it
            // can display.
            if(StringUtils.isNotEmpty(banner.getImage())) {
                banners.add(banner);
            }
        }

        BannerDto tip_image =
                JSON.parseObject(data.getJSONObject("new").toString(), BannerDto.class);
        List<StoreType> store_types =
                JSON.parseArray(data.getJSONArray("store_types").toString(), StoreType.class);

        for(JSONObject recommon_obj : (List<JSONObject>) (List) data.getJSONArray("recommons")){
            // A missing or non-array products value is replaced by an empty array before parsing,
            // so each Recommon gets a product list that later loops and size checks can walk.
            if(!(recommon_obj.get("products") instanceof  JSONArray)) {
                recommon_obj.put("products", new JSONArray[]{});
            }
        }
        List<Recommon> recommons =
                JSON.parseArray(data.getJSONArray("recommons").toString(), Recommon.class);
        // With a 1080-pixel screen at density 3, 20dp is 60 pixels, so contentWidth is 1020 and
        // each recommendation image is 340 pixels high.
        int contentWidth = QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dpToPx(20);
        int heightPerImg = contentWidth / 3;
        for(Recommon recommon : recommons){
            recommon.setViewHeight(heightPerImg);
            recommon.setViewWidth(contentWidth);

            for(RecommonProduct product : recommon.getProducts()){
                int perRowNum;
                // Blocks with two or more products lay them out two per row; a single product
                // takes the full card width.
                if (recommon.getProducts().size() > 1) {
                    perRowNum = 2;
                } else {
                    perRowNum = 1;
                }
                int screenWidth = QMUIDisplayHelper.getScreenWidth(getActivity());
                int cardContentWidth = screenWidth - QMUIDisplayHelper.dpToPx(30);
                int widthPerImg = cardContentWidth / perRowNum;
                int halfCardWidth = cardContentWidth / 2;
                // The height is capped at half the card width. At density 3, cardContentWidth is
                // 1080 - 90 = 990, so widthPerImg is 495 or 990, and side is 495 in both cases.
                int side = (widthPerImg <= halfCardWidth) ? widthPerImg : halfCardWidth;
                product.setViewWidth(widthPerImg);
                product.setViewHeight(side);
            }
        }

        List<Object> dataList = new ArrayList<>();
        // The list order here sets the rows: banner list at 0, a blank BannerDto filling the
        // position-1 row, the tip at 2, store types at 3, and recommendations from 4.
        dataList.add(banners);
        BannerDto tmp = new BannerDto();
        tmp.setType("");
        dataList.add(tmp);
        dataList.add(tip_image);
        dataList.add(store_types);
        dataList.addAll(recommons);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the whole adapter data at once, so every row is rebound against the new
                // list.
                mAdapter.setData(dataList);
            }
        });
    }

    private void initBanner(RecyclerViewHolder holder, List<BannerDto> banners) {
        // Keeping the banner's container lets later color changes recolor it without rebinding the
        // row.
        bannerLayout = (LinearLayout) holder.getView(R.id.banner_layout);
        setBannerLayoutColor();
        Banner banner = (Banner) holder.getView(R.id.banner);

        ViewGroup.LayoutParams param = banner.getLayoutParams();
        ((LinearLayout.LayoutParams) param).height = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dpToPx(20)) / 3;

        //设置图片加载器
        banner.setAdapter(new BannerImageAdapter(banners));
        banner.setIndicator(new CircleIndicator(getContext()));

        //设置点击事件，下标是从0开始
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(Object o, int position) {
                // The carousel hands back the BannerDto from the list given to BannerImageAdapter,
                // so the cast matches that list's type.
                BannerDto bannerDto = (BannerDto)o;
                goBannerOrMenu(bannerDto);
            }
        });

        banner.setBannerRound(4.0F);

        // The static flag lets start run only on the first bind, so later binds in any fragment
        // instance only set the adapter, indicator and listeners.
        if (!isLoaded) {
            banner.start();
            isLoaded = true;
        }
    }

    private void initStoreTypes(RecyclerViewHolder holder, List<StoreType> storeTypes){
        FlexboxLayout floatLayout = (FlexboxLayout) holder.getView(R.id.mall_store_floatlayout);
        // Removing old tiles first keeps a rebind of the same holder from adding a second set.
        floatLayout.removeAllViews();
        int typeNumFloat = storeTypes.size();
        int imgWidth = QMUIDisplayHelper.getScreenWidth(getActivity()) -
                QMUIDisplayHelper.dpToPx(30);
        if(typeNumFloat > 1){
            // With more than one type, each tile is a fifth of screen - 30dp; at 990 pixels that
            // is 198, so three types plus the two fixed tiles fill five slots. A single type keeps
            // the full width.
            imgWidth = imgWidth / 5;
        }
        for(int i = 0; i < typeNumFloat; i++){
            addImageToFloatLayout(floatLayout, storeTypes.get(i), imgWidth, imgWidth);
        }
        // The help tile and the orders tile follow the store types in this order and use the same
        // tile size.
        addQAToFloatLayout(floatLayout, imgWidth, imgWidth);
        addMyOrderToFloatLayout(floatLayout, imgWidth, imgWidth);
    }

    private void addImageToFloatLayout(FlexboxLayout floatLayout, StoreType storeType,
                                       int imgWidth, int imgHeight){
        View storeItem = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_main_store_item,
                null);
        MyImageView image = storeItem.findViewById(R.id.item_img);
        image.setImageURL(storeType.getImage());
        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // A non-empty desc is used as a store id and opens that store directly; otherwise
                // the store list opens, filtered by this type's store_type and name.
                if(StringUtils.isNotEmpty(storeType.getDesc())){
                    startFragment(new MallStoreFragment());
                    JSONObject msg = new JSONObject();
                    msg.put("storeId", storeType.getDesc());
                    msg.put("productType", null);
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", msg));
                }else {
                    startFragment(new MallStoreListFragment());
                    EventBusMsg ebusMsg = new EventBusMsg();
                    ebusMsg.setKey("ebus_refresh_store_list");
                    JSONObject msg = new JSONObject();
                    // The store list message carries type 1 along with store_type and store_name,
                    // while the direct store message carries a null productType.
                    msg.put("type", 1);
                    msg.put("store_type", storeType.getStore_type());
                    msg.put("store_name", storeType.getName());
                    ebusMsg.setMsg(msg);
                    EventBus.getDefault().postSticky(ebusMsg);
                }
            }
        });

        TextView itemName = storeItem.findViewById(R.id.item_name);
        itemName.setText(storeType.getName());
        itemName.setWidth(imgWidth);
        // The same value is passed as width and height, so each tile is square and its label is as
        // wide as the tile.
        floatLayout.addView(storeItem, imgWidth, imgHeight);
    }

    private void addMyOrderToFloatLayout(FlexboxLayout floatLayout,
                                       int imgWidth, int imgHeight){
        View storeItem = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_main_store_item,
                null);
        MyImageView image = storeItem.findViewById(R.id.item_img);
        image.setImageDrawable(getResources().getDrawable(R.mipmap.my_order));
        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The orders screen opens only when the inherited checkPermission check passes;
                // otherwise the tap does nothing here.
                if(checkPermission(getContext())) {
                    startFragment(new MeOrdersFragment());
                }
            }
        });

        TextView itemName = storeItem.findViewById(R.id.item_name);
        itemName.setText(getString(R.string.me_setting_orders));
        itemName.setWidth(imgWidth);
        floatLayout.addView(storeItem, imgWidth, imgHeight);
    }

    private void addQAToFloatLayout(FlexboxLayout floatLayout,
                                    int imgWidth, int imgHeight){
        View storeItem = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_main_store_item,
                null);
        MyImageView image = storeItem.findViewById(R.id.item_img);
        image.setImageDrawable(getResources().getDrawable(R.mipmap.mall_qa));
        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Unlike the orders tile, the help tile opens without a permission check.
                startFragment(new HelpServiceFragment());
            }
        });

        TextView itemName = storeItem.findViewById(R.id.item_name);
        itemName.setText(getString(R.string.me_order_contact));
        itemName.setWidth(imgWidth);
        floatLayout.addView(storeItem, imgWidth, imgHeight);
    }

    private void addBugReportToFloatLayout(FlexboxLayout floatLayout,
                                       int imgWidth, int imgHeight){
        View storeItem = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_main_store_item,
                null);
        MyImageView image = storeItem.findViewById(R.id.item_img);
        image.setImageDrawable(getResources().getDrawable(R.mipmap.mall_bug));
        image.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                BannerDto bannerDto = new BannerDto();
                bannerDto.setVal("25123");
                bannerDto.setType("FEED");
                goBannerOrMenu(bannerDto);
            }
        });

        TextView itemName = storeItem.findViewById(R.id.item_name);
        itemName.setText("问题反馈");
        itemName.setWidth(imgWidth);
        floatLayout.addView(storeItem, imgWidth, imgHeight);
    }

    private void initRecommonProducts(View view, List<RecommonProduct> images){
        FlexboxLayout floatLayout = (FlexboxLayout)view;
        // Clearing first keeps a recycled recommendation row from keeping the previous block's
        // cards.
        floatLayout.removeAllViews();
        int imgNum = images.size();
        // a recommendation may come without products
        if(imgNum == 0){
            return;
        }
        // The first product's size is used for all cards; updateMallInfo gives every product in
        // one recommendation the same width and height.
        int imgWidth = images.get(0).getViewWidth();
        int imgHeight = images.get(0).getViewHeight();
        for(int i = 0; i < imgNum; i++){
            addRecommonProductsToFloatLayout(floatLayout, images, i, imgWidth, imgHeight);
        }
    }

    private void addRecommonProductsToFloatLayout(FlexboxLayout floatLayout,
                                        List<RecommonProduct> images, int index,
                                        int imgWidth, int imgHeight){
        QMUIRoundLinearLayout linearLayout = new QMUIRoundLinearLayout(getContext());
        ColorStateList bgColorStateList = ColorStateList.valueOf(getResources().getColor(R.color.colorWhite));
        // The cast relies on QMUIRoundLinearLayout using a QMUIRoundButtonDrawable as its
        // background, which is then given a 4dp radius and a white fill.
        QMUIRoundButtonDrawable roundButtonDrawable = (QMUIRoundButtonDrawable) linearLayout.getBackground();
        roundButtonDrawable.setCornerRadius(QMUIDisplayHelper.dpToPx(4));
        roundButtonDrawable.setBgData(bgColorStateList);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = QMUIDisplayHelper.dpToPx(5);
        params.setMargins(margin, margin, margin, margin);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = QMUIDisplayHelper.dpToPx(10);
        linearLayout.setPadding(padding, padding, padding, padding);

        MyImageView image = new MyImageView(getActivity());
        // The image is square and sized to the card width minus padding on both sides; at density
        // 3 a 495-pixel card gives 495 - 60 = 435 pixels, and the thumbnail asks for that size.
        int realImgWidth = imgWidth - (padding * 2);

        image.setLayoutParams(new ViewGroup.LayoutParams(realImgWidth, realImgWidth));
        image.setImageURL(images.get(index).getImage() + "?imageMogr2/interlace/1/quality/75/thumbnail/" + realImgWidth);
        image.setRadius(QMUIDisplayHelper.dpToPx(3));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startFragment(new MallStoreFragment());
                JSONObject msg = new JSONObject();
                // The store page gets store id, name, product type and product id, read from the
                // list at this card's index when the tap happens.
                msg.put("storeId", images.get(index).getStore_id());
                msg.put("storeName", images.get(index).getName());
                msg.put("productType", images.get(index).getProduct_type());
                msg.put("productId", images.get(index).getProduct_id());
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", msg));
            }
        });
        linearLayout.addView(image);

        // 创建TextView，设置其属性
        TextView title = new TextView(getContext());
        title.setText(images.get(index).getName());
        title.setTextSize(12);

        title.setEllipsize(TextUtils.TruncateAt.END);
        // Titles take exactly two lines, cut with an ellipsis, so cards in a row keep matching
        // heights.
        title.setLines(2);

        linearLayout.addView(title);

        LinearLayout priceLayout = new LinearLayout(getContext());
        priceLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView priceTxt = new TextView(getContext());
        // The sale price is formatted by CommonUtil and followed by the euro label, both in red.
        priceTxt.setText(CommonUtil.bigDecimal2fixed(images.get(index).getPrice()));
        priceTxt.setTextSize(18);
        priceTxt.setTextColor(getResources().getColor(R.color.colorRed));
        priceTxt.setPadding(0, 0, QMUIDisplayHelper.dpToPx(5), 0);
        priceLayout.addView(priceTxt);

        TextView priceFlag = new TextView(getContext());
        priceFlag.setText(getString(R.string.money_euro));
        priceFlag.setTextSize(14);
        priceFlag.setTextColor(getResources().getColor(R.color.colorRed));
        priceFlag.setPadding(0, 0, QMUIDisplayHelper.dpToPx(5), QMUIDisplayHelper.dpToPx(5));
        priceLayout.addView(priceFlag);

        TextView sourcePrice = new TextView(getContext());
        sourcePrice.setText(CommonUtil.parseSourcePrice(getContext(), images.get(index).getSource_price()));
        sourcePrice.setTextSize(14);
        sourcePrice.setTextColor(getResources().getColor(R.color.font_color_gray));
        // Setting only the strike-through flag on the paint draws the source price crossed out
        // next to the sale price.
        sourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        priceLayout.addView(sourcePrice);
        linearLayout.addView(priceLayout);

        // These params replace the earlier WRAP_CONTENT params when the card is added, fixing the
        // width to imgWidth.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Even-index cards drop the left margin and odd ones drop the right margin, so in
        // two-per-row blocks the outer edges line up with the row.
        if(index % 2 == 0){
            lParams.setMargins(0, margin, margin, margin);
        }else{
            lParams.setMargins(margin, margin, 0, margin);
        }
        floatLayout.addView(linearLayout, lParams);
    }

    @OnClick(R.id.mall_help_btn)
    public void go2Help(){
        // Opens a fixed web page through the inherited go2Webview.
        go2Webview("http://www.mall-shop.example/m/default/mall/logisticsdesc");
    }

    @OnClick(R.id.mall_cart_btn)
    public void go2Cart(){
        startFragment(new MallCartFragment());
    }

    @OnClick(R.id.mall_search)
    public void go2Search(){
        startFragment(new SearchFragment());
        JSONObject msg = new JSONObject();
        // The search screen gets type 2 and the current search text as its placeholder, sent as a
        // sticky message after the fragment is started.
        msg.put("type", 2);
        msg.put("placeholder", searchText.getText());
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data", msg));
    }
}
