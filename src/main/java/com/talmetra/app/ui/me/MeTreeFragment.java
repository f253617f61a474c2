/*
 * Shows the user's list of tree-hole posts in a paged list with pull-to-refresh and
 * pull-to-load-more. The first page is requested on creation; a refresh resets to page 1 and
 * replaces the adapter data, while loading more moves to the next page and appends to it. The page
 * counter and the last known total page count are shared between these paths and decide whether a
 * request is sent at all. Image loading through Glide is paused while the list scrolls and resumed
 * when it stops.
 */
package com.talmetra.app.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.TreeHole;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

/**
 * 树洞
 *
 */
public class MeTreeFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    /**
     * page is the next page to request, and totalPage is the page count from the last response;
     * starting both at 1 lets the first load go through.
     */
    private int page = 1;
    private int totalPage = 1;

    private BaseRecyclerAdapter<TreeHole> mAdapter;

    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_tree, null);
        ButterKnife.bind(this, root);

        // 初始化顶部导航条
        initTopbar();

        initData();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_tree);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // Each pull runs its load only after a 3000 ms delay and marks the pull action
                // finished right after starting the load, not when the data arrives.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 2: 顶部下拉刷新, 8: 底部上拉加载更多
                        if (pullAction.getPullEdge() == 2) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == 8) {
                            onLoadMore();
                        }
                        mPullLayout.finishActionRun(pullAction);
                    }
                }, 3000);
            }
        });

        // Default rows fill the list's width and wrap their content's height.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // The adapter starts with no data; rows show only the title, attribute and content text of
        // each post.
        mAdapter = new BaseRecyclerAdapter<TreeHole>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, final TreeHole item) {
                holder.setText(R.id.me_tree_title, item.getTitle());
                holder.setText(R.id.me_tree_attribute, item.getAttribute());
                holder.setText(R.id.me_tree_content, item.getContent());
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_me_tree;
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    TreeHole item = mAdapter.getItem(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        // Up to 50 off-screen rows are kept ready for reuse, in addition to the drawing cache
        // enabled below.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                try {
                    // Requests are paused while the user drags or the list is still settling from
                    // a fling, and resumed once it is idle.
                    if (state == RecyclerView.SCROLL_STATE_SETTLING || state == RecyclerView.SCROLL_STATE_DRAGGING) {
                        LogUtil.i("停止加载图片", BaseRecyclerAdapter.class, 158);
                        // getContext is checked because scroll events can arrive when the fragment
                        // is no longer attached, and Glide.with needs a context.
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

        onDataLoaded(true);
    }

    private void onDataLoaded(final boolean refresh) {
        try {
            // Once page passes totalPage no request is sent; for example, with totalPage 3 a
            // load-more from page 3 asks for page 4 and nothing is fetched until a refresh resets
            // page to 1.
            if (page <= totalPage) {
                JSONObject form = new JSONObject();
                form.put("page", page);
                // The type value is sent as a fixed string with every page request.
                form.put("type", "1000091");

                ContentService.mynotice(form, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject resp, String msg) {
                        try {
                            setPage(resp.getIntValue("totalPage"));
                            // At least page 1 stays open, so a refresh still loads when the list was empty.
                            totalPage = Math.max(1, resp.getIntValue("totalPage"));
                            // Each element of "list" is parsed into a TreeHole; a missing list or
                            // a parse failure is caught below and the view is left as it was.
                            List<TreeHole> datas = JSON.parseArray(resp.getJSONArray("list").toString(), TreeHole.class);

                            updateFeedList(datas, refresh);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request changes nothing on screen and leaves page at its advanced
                    // value.
                    @Override
                    public void Error(JSONObject error) {
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFeedList(final List<TreeHole> datas, final boolean refresh) {
        // Adapter changes are posted to the UI thread, whatever thread the service callback uses.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    // The empty view is hidden only by a refresh that returns at least one post.
                    if(datas != null && datas.size() > 0){
                        emptyView.setVisibility(View.GONE);
                    }
                    mAdapter.setData(datas);
                } else {
                    // Load-more results are appended below the existing posts, even when the page
                    // was empty.
                    mAdapter.append(datas);
                }
            }
        });
    }

    private void onRefreshData() {
        // Resetting to page 1 reopens paging, since page 1 is always within the range checked in
        // onDataLoaded.
        page = 1;
        onDataLoaded(true);
        // The list scrolls to the top as soon as the refresh is requested, before any new data has
        // been set.
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        // The page is advanced before the request is made, so the range check in onDataLoaded
        // applies to the new page.
        page++;
        onDataLoaded(false);
    }
}
