/*
 * Shows a paged, pull-to-refresh list of Tree posts for one of two feed types. It fetches them
 * through ContentService.notice2 and renders them with a BaseRecyclerAdapter into item_home_tree
 * cards. Every full reload (first creation, pull-down, the type buttons, an order event) goes
 * through onRefreshData, which clears the paging state and calls onDataLoaded(true); load-more
 * calls onDataLoaded(false), which sends lastId so the next page follows the last item received.
 * The type, order, lastId and isLoadAll fields are shared between the request builder and the
 * response handler. Sticky EventBus messages change type and order from outside, and scrolling
 * publishes whether the list has left the top.
 */
package com.talmetra.app.ui.home.tree;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Tree;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TreeFragment extends BaseFragment {

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_xmm)
    QMUIRoundButton btnXmm;
    @BindView(R.id.btn_xyw)
    QMUIRoundButton btnXyw;
    @BindView(R.id.btn_filter)
    LinearLayout btnFilter;
    @BindView(R.id.xmm_div)
    ConstraintLayout xmmDiv;
    @BindView(R.id.xyw_div)
    ConstraintLayout xywDiv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private View rootView;
    private BaseRecyclerAdapter<Tree> mAdapter;

    /**
     * Sent as tid. goXmm and goXyw switch it, and the sticky type event compares its payload
     * against this same default literal to pick between them; TreeColors also receives it when
     * colors are assigned.
     */
    private String type = "10000911";
    private Tree curData;

    /**
     * Sent as the order parameter. It starts at publish time and is replaced by the payload of
     * ebus_refresh_tree_order, which can be an empty string after a reset in TreeOrderFragment.
     */
    private String order = TreeOrderFragment.ORDER_PUBLISH_TIME;
    /**
     * Paging cursor: the id of the last item in the latest response whose id is non-empty. It is
     * only sent when non-empty, so after onRefreshData nulls it the request asks for the first
     * page.
     */
    private String lastId = "";
    /**
     * Set when a response holds fewer items than its pageSize. It then blocks load-more requests
     * until onRefreshData clears it.
     */
    private boolean isLoadAll = false;

    /**
     * Set by the pull-down listener so the next request skips the loading dialog, since the
     * refresh header already shows progress; onDataLoaded resets it.
     */
    private boolean isPullUp = false;
    private boolean isShowGoToTop = false;

    /**
     * Mirrors setUserVisibleHint; while it is false, requests run without showing the loading
     * dialog.
     */
    private boolean isVisibleToUser = false;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree, null);
        // Binding must come before initData, which uses the bound RecyclerView and refresh layout.
        ButterKnife.bind(this, view);

        // Because the subscription is sticky, any type or order message posted before now is
        // delivered during this call, which is before initData has set up the list.
        EventBus.getDefault().register(this);
        initData();

        return view;
    }

    /**
     * Checks each known key in turn. Any type payload other than the default literal, including
     * null, goes to goXyw.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_tree_type")) {
            String type = (String) msg.getMsg();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("10000911".equals(type)) {
                        goXmm();
                    } else {
                        goXyw();
                    }
                }
            });
        }

        if (msg.getKey().equals("ebus_refresh_tree_order")) {
            // Stored first so that the refresh below sends the new order.
            order = (String) msg.getMsg();
            onRefreshData();
        }

        if (msg.getKey().equals("ebus_feed_to_top")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            });
        }

        if (msg.getKey().equals("ebus_show_page_goTop")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowGoToTop) {
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", true));
                    }
                }
            });
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the translucent, light-mode status bar on every resume.
        QMUIStatusBarHelper.translucent(MainActivity.getMyActivity());
        QMUIStatusBarHelper.setStatusBarLightMode(MainActivity.getMyActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only records visibility, which onDataLoaded reads to decide on the loading dialog; it does
     * not start a load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }

    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Marks the request as pull-driven so no extra dialog covers the refresh header.
                isPullUp = true;
                onRefreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

    }

    private void initData() {
        initRefreshLayout();
        // The default row params make each card as wide as the list and as tall as its content.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        mAdapter = new BaseRecyclerAdapter<Tree>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, Tree item) {
                if (item.getUser() != null) {
                    holder.setText(R.id.card_view_label_nickname, item.getUser().getName());

                    MyImageView ivAvatar = holder.getNetImageView(R.id.card_view_avatar);
                    ViewGroup.LayoutParams avatarLayoutParams = ivAvatar.getLayoutParams();
                    // The avatar view's layout width becomes the thumbnail size; for example, a
                    // width of 120 yields the suffix thumbnail/120.
                    int avatarSiz = avatarLayoutParams.width;
                    holder.setNetImage(R.id.card_view_avatar, item.getUser().getIco(), "?imageMogr2/interlace/1/quality/75/thumbnail/" + avatarSiz);

                    // The color was put on the user in onDataLoaded from TreeColors;
                    // Color.parseColor throws on a string it cannot read.
                    ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(item.getUser().getColor()));
                    QMUIRoundLinearLayout qmuiRoundLinearLayout = (QMUIRoundLinearLayout) holder.getView(R.id.rootView);
                    QMUIRoundButtonDrawable mQMUIRoundButtonDrawable = (QMUIRoundButtonDrawable) qmuiRoundLinearLayout.getBackground();
                    // Recolors the card's existing round background in place, so the item layout's
                    // rootView must carry a QMUIRoundButtonDrawable background.
                    mQMUIRoundButtonDrawable.setBgData(colorStateList);

                }

                // Only the first image of a post is shown.
                MyImageView ivImg = holder.getNetImageView(R.id.card_view_img);
                if (item.getImages() != null && item.getImages().size() > 0) {
                    ivImg.setVisibility(View.VISIBLE);
                    // 是否为阅后即焚
                    if ("1".equals(item.getDestroy_after_reading())) {
                        // The value "1" loads a blurred 999 thumbnail and shows the cover view;
                        // any other value loads a 500 thumbnail and hides the cover.
                        ivImg.setImageURL((String) item.getImages().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/999/blur/50x50", true);
                        holder.getTextView(R.id.card_view_img_cover).setVisibility(View.VISIBLE);
                    } else {
                        String imgUrl = (String) item.getImages().get(0);
                        holder.setNetImage(R.id.card_view_img, (String) item.getImages().get(0), "?imageMogr2/interlace/1/quality/75/thumbnail/500");
                        holder.getTextView(R.id.card_view_img_cover).setVisibility(View.GONE);
                    }
                    // The image is square, the screen width minus 50 px; a 1080 px screen gives
                    // 1030 by 1030.
                    int imgWH = QMUIDisplayHelper.getScreenWidth(TreeFragment.this.getContext()) - 50;
                    ViewGroup.LayoutParams layoutParams = ivImg.getLayoutParams();
                    layoutParams.width = imgWH;
                    layoutParams.height = imgWH;
                } else {
                    // Rows without images hide both the image and the cover, so a recycled row
                    // does not keep the picture of an earlier post.
                    ivImg.setVisibility(View.GONE);
                    holder.getTextView(R.id.card_view_img_cover).setVisibility(View.GONE);
                }

                holder.setText(R.id.card_view_city, item.getCity_name());
                holder.setText(R.id.card_view_time, item.getTime());
                holder.setText(R.id.card_view_content, item.getContent());

                holder.setText(R.id.comment_count, item.getComment_num());
                holder.setText(R.id.dig_count, item.getDig_num());
                holder.setText(R.id.negative_count, item.getNegative_num());

            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_home_tree;
            }
        };
        // Opens the detail screen with the post id and its assigned card color. If the user is
        // null, getUser() throws, the catch logs it, and nothing opens.
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Tree item = mAdapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("color", item.getUser().getColor());
                    bundle.putString("id", item.getId());

                    BaseFragment mFragment = new TreeDetailFragment();
                    mFragment.setArguments(bundle);
                    startFragment(mFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // 不缓存类型为1的条目
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll event republishes whether the list can scroll up.
                checkIsTop();
            }
        });

        // The first load happens here, after the adapter and listeners are in place.
        onRefreshData();

    }

    /**
     * Serves both modes. With refresh true it replaces the list and ends the pull header; with
     * false it appends and ends the load-more footer. Only order, tid and the optional last_id
     * vary between requests.
     */
    private void onDataLoaded(boolean refresh) {
        try {
            JSONObject param = new JSONObject();
            param.put("type2", "0");
            param.put("page", "0");
            param.put("time", "0");
            param.put("last_reply_time", null);
            param.put("order", this.order);
            param.put("tid", this.type);

            if (StringUtils.isNotEmpty(lastId)) {
                param.put("last_id", this.lastId);
            }

            // The check runs before any dialog or request, so a load-more after the last short
            // page only shows a toast.
            if (!refresh && isLoadAll) {
                ToastUtil.show(getContext(), "没有更多数据了");

                return;
            }

            // Pull-down refreshes and hidden fragments skip the dialog. The pull flag is consumed
            // here, so a later refresh from a button shows the dialog again.
            if (isPullUp || !isVisibleToUser) {
                isPullUp = false;
            } else {
                showLoading(getContext());
            }

            ContentService.notice2(param, new DataServiceHandle() {
                @Override
                public void Success(JSONObject responseJson, String msg) {
                    // The indicator that started this request is ended before parsing, so it stops
                    // even if parsing throws.
                    if (refresh) {
                        finishPullAction(refreshLayout);
                    } else {
                        finishLoadMore(refreshLayout);
                    }

                    hideLoading();

                    try {
                        String datas = responseJson.getJSONArray("list").toString();
                        List<Tree> treeList = JSON.parseArray(datas, Tree.class);

                        // A page shorter than pageSize counts as the last one; for example, 7
                        // items with a pageSize of 10 sets isLoadAll. fastjson's getIntValue gives
                        // 0 for a missing key, so no page is then marked last.
                        if (treeList.size() < responseJson.getIntValue("pageSize")) {
                            isLoadAll = true;
                        }

                        // 最后一位的id赋值给 lastId
                        String preColor = "";
                        // One pass advances the cursor and gives each item's user a color. Each
                        // call passes the previous item's color into TreeColors. Items with an
                        // empty id leave lastId unchanged.
                        for (int i = 0; i < treeList.size(); i++) {
                            if (StringUtils.isNotEmpty(treeList.get(i).getId())) {
                                lastId = treeList.get(i).getId();
                            }

                            String rColor = TreeColors.getRandomColor(getContext(), type, preColor);
                            treeList.get(i).getUser().setColor(rColor);

                            preColor = rColor;
                        }

                        updateTreeList(treeList, refresh);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void Error(JSONObject responseJson) {
                    // On failure the list, lastId and isLoadAll stay as they were, so the next
                    // load-more asks for the same page again.
                    if (refresh) {
                        finishPullAction(refreshLayout, false);
                    } else {
                        finishLoadMore(refreshLayout, false);
                    }

                    hideLoading();

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateTreeList(final List<Tree> datas, final boolean refresh) {
        // The adapter is changed through runOnUiThread because the service callback may arrive on
        // another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }
            }
        });

    }

    /**
     * Clears the paging state before the request so the first page is fetched and isLoadAll cannot
     * block it, then jumps to the top without animation.
     */
    private void onRefreshData() {
        isLoadAll = false;
        lastId = null;

        onDataLoaded(true);
        mRecyclerView.scrollToPosition(0);
    }

    private void loadMore() {
        onDataLoaded(false);
    }

    @OnClick(R.id.btn_xmm)
    public void goXmm() {
        // The same literal the sticky type event compares against.
        type = "10000911";
        xmmDiv.setVisibility(View.VISIBLE);
        xywDiv.setVisibility(View.GONE);

        // A type switch always restarts from the first page.
        onRefreshData();
    }

    @OnClick(R.id.btn_xyw)
    public void goXyw() {
        // Selected by the type event for any payload other than the default literal.
        type = "1000091";
        xmmDiv.setVisibility(View.GONE);
        xywDiv.setVisibility(View.VISIBLE);

        onRefreshData();
    }

    @OnClick(R.id.btn_filter)
    public void go2Filter() {
        BaseFragment mFragment = new TreeOrderFragment();
        startFragment(mFragment);

        // Posted sticky so that TreeOrderFragment receives the current order when it registers,
        // even though the post comes after startFragment.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_tree_order", order));
    }

    /**
     * If the last visible row is past position 5, the list first jumps to 5 so the smooth scroll
     * covers only a few rows; for example, with row 40 last visible it jumps to 5, then animates
     * to 0.
     */
    @Override
    public void go2Top() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        int lastVisibleItemPosition = 0;
        // With any other layout manager the position stays 0, which takes the direct smooth-scroll
        // branch.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        if (lastVisibleItemPosition <= 5) {
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(5);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void checkIsTop() {
        // canScrollVertically(-1) is true when content lies above the viewport. An unbound list
        // posts false, which keeps the go-to-top button hidden.
        if (mRecyclerView != null && mRecyclerView.canScrollVertically(-1)) {
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_go2top", true));
        } else {
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_go2top", false));
        }
    }

}
