/*
 * Shows feed search results for one keyword, reusing the paging and list handling inherited from
 * FeedFragment. onCreateView binds the views and registers the fragment with EventBus. The keyword
 * then arrives as a sticky ebus_get_search_text event, which sets searchTag before the top bar,
 * refresh layout and first load are built, so none of them run without a keyword. Each load sends
 * sign and the keyword to FeedService.list and keeps the last returned sign as the cursor for the
 * next page. Going back posts the keyword to the search screen so it can rebuild itself.
 */
package com.talmetra.app.ui.common;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.service.module.FeedService;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.home.feed.FeedFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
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

/**
 * 搜索结果页
 */
public class SearchFeedFragment extends FeedFragment {


    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private String searchTag;


    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_feed, null);
        ButterKnife.bind(this, view);
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_get_search_text")) {
            searchTag = (String) msg.getMsg();
            initTopbar();
            initRefreshLayout();
            initData();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // 需要注销订阅者
        EventBus.getDefault().unregister(this);
    }

    /**
     * actionbar for home
     */
    private void initTopbar() {
        mTopBar.setTitle("搜索结果：" + searchTag);
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pops back first, then posts a sticky ebus_get_search_data event so the
                        // search screen sets itself up as a home search with the last keyword as
                        // its hint.
                        popBackStack();
                        JSONObject msgContent = new JSONObject();
                        msgContent.put("type",SearchFragment.SEARCH_TYPE_HOME);
                        msgContent.put("placeholder",searchTag);
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data",msgContent));
                    }
                });
    }

    @Override
    protected void initRefreshLayout() {

        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clearing sign makes a pull refresh start from the first page instead of
                // continuing from the cursor left by earlier loads.
                sign = "";
                //清空页面数据
                onRefreshData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();

            }
        });
    }

    @Override
    protected void onDataLoaded(final boolean refresh) {
        try {
            JSONObject data = new JSONObject();
            // sign is the paging cursor: empty for the first page, otherwise the value taken from
            // the previous response.
            data.put("sign", sign);
            data.put("q",searchTag);
            showLoading(getContext());
            FeedService.list(data, new DataServiceHandle() {
                @Override
                public void Success(JSONObject body, String message) {
                    try {
                        if (refresh) {
                            // The pull or load-more indicator is finished before parsing, so it
                            // stops even if the parsing below throws.
                            finishPullAction(refreshLayout);
                        } else {
                            finishLoadMore(refreshLayout);
                        }
                        hideLoading();
                        String listJson = body.getJSONArray("list").toString();
                        List<Feed> feedList = JSON.parseArray(listJson, Feed.class);
                        // Keeps the sign of the last item that has one: with signs "a", "", "c"
                        // the cursor becomes "c". If no item has a sign, the old cursor stays.
                        for (int i = 0; i < feedList.size(); i++) {
                            if (StringUtils.isNotEmpty(feedList.get(i).getSign())) {
                                sign = feedList.get(i).getSign();
                            }
                        }
                        updateFeedList(feedList, refresh);
                    } catch (Exception e) {
                        // A parse failure only hides loading and logs the error; the list is not
                        // updated.
                        hideLoading();
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject body) {
                    if (refresh) {
                        // On a failed request the indicator is finished with success false and the
                        // list is left unchanged.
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


}
