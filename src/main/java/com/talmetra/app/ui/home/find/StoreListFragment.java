/*
 * Shows a pull-to-refresh list of stores for the category id passed to the constructor, fetched
 * page by page from the content service. initData wires the pull layout, the RecyclerView and its
 * adapter, then requests the first page. A top pull reruns that request with refresh true, and a
 * bottom pull runs it with refresh false. onDataLoaded builds the request from the cached
 * location, the inherited page value and tid. Its callback finishes the pull action and hands the
 * parsed list to updateStoreList, which replaces or appends rows on the UI thread. Tapping a row
 * opens StoreDetailFragment for that store.
 */
package com.talmetra.app.ui.home.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.FindStore;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoreListFragment extends BaseFragment {

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<FindStore> mAdapter;
    private QMUIPullLayout.PullAction pullAction;
    private int mCurrentItemCount = 4;
    private String tid;
    private FindStore curData;

    /**
     * The category id passed here is sent as "tid" with every list request, so one instance only
     * lists one category.
     */
    public StoreListFragment(String tid) {
        this.tid = tid;
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_find_store_list, null);
        ButterKnife.bind(this, root);
        //订阅事件 注册eventbus
        EventBus.getDefault().register(this);
        // Views must be bound before initData runs, since it uses mPullLayout and mRecyclerView
        // right away.
        initData();
        return root;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(sticky = true)//订阅事件接收事件
    public void onEvent(EventBusMsg event) {//参数是接收到的事件
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void initData() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction action) {
                // Posting with zero delay runs the load on a later pass of the main message queue
                // instead of inside the pull callback. The action is stored through setPullAction
                // only after the load has been started.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (action.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            // 下拉刷新
                            onRefreshData();
                        } else if (action.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                            // 上拉加载更多
                            onLoadMore();
                        }
                        setPullAction(action);
                    }
                }, 0);
            }
        });
        // 初始化Adapter
        // 配置RecyclerView为线性布局，并为其设置Adapter等
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // Up to 200 off-screen item views are kept without being rebound, so scrolling back over
        // loaded stores rebinds fewer rows.
        mRecyclerView.setItemViewCacheSize(200);
        // The adapter starts with no data; rows appear only after the first response reaches
        // updateStoreList.
        mAdapter = new BaseRecyclerAdapter<FindStore>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, FindStore store) {
                holder.setNetImage(R.id.item_pic, store.getThumb()); // 图片
                holder.setText(R.id.item_name, store.getTitle());//标题
                holder.setText(R.id.item_open, store.getOpen_desc());//营业时间
                holder.setText(R.id.item_type, store.getProject_type_desc());//主要项目
                holder.setText(R.id.item_distance, store.getDistance());//距离
                holder.setText(R.id.item_park, store.getParking_info());// 停车场

            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_find_store;
            }
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Any failure while building or starting the detail screen is printed and
                // swallowed, and the list stays in place.
                try {
                    FindStore store = (FindStore) mAdapter.getItem(position);
                    Bundle bundle = new Bundle();
                    // The detail screen receives type 1 and the store's id as a string.
                    bundle.putInt("type", 1);
                    bundle.putString("id", store.getId());
                    BaseFragment fragment = new StoreDetailFragment();
                    fragment.setArguments(bundle);
                    startFragment(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // No recycled holders are kept for view type 1, so such rows are always inflated afresh.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Image loading is paused while the user drags or a fling settles, and it
                    // resumes once scrolling is idle. The null checks skip this when the fragment
                    // has no context.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // 停止加载图片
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
        // The first page is requested as a refresh, so its result replaces the empty adapter.
        onDataLoaded(true);
    }

    /**
     * 加载数据
     *
     * @param refresh true 重新加载
     **/
    protected void onDataLoaded(final boolean refresh) {
        try {
            JSONObject data = new JSONObject();
            // When the inherited resetPageOrLoadAll returns true, no request is sent and only the
            // pull indicator is finished.
            if (resetPageOrLoadAll(refresh)) {
                finishPullAction(mPullLayout);
            } else {
                // 获取当前位置经纬度
                String location = (String) SPStorageUtils.get(getContext(), "storage_current_location", "");
                // The cached location is read as "lng,lat": for "120.5,30.2", lng is "120.5" and
                // lat is "30.2". Without a comma, arr[1] throws, the outer catch swallows it and
                // no request is sent. An empty value sends the request without coordinates.
                if (StringUtils.isNotEmpty(location)) {
                    String[] arr = location.split(",");
                    data.put("lng", arr[0]);
                    data.put("lat", arr[1]);
                }
                data.put("page", page);
                data.put("tid", tid);
                HttpService.contentService.findlist(data, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject content, String message) {
                        // Both callbacks finish the pull before doing anything else, so the
                        // indicator stops whatever the payload holds.
                        finishPullAction(mPullLayout);
                        List<FindStore> list = JSON.parseArray(content.getJSONArray("list").toString(), FindStore.class);
                        updateStoreList(list, refresh);
                    }

                    @Override
                    public void Error(JSONObject content) {
                        finishPullAction(mPullLayout);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新数据
    public void updateStoreList(final List<FindStore> datas, final boolean refresh) {
        // Changes are posted to the UI thread so the adapter is only modified on the main thread,
        // whichever thread delivers the response.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    mAdapter.setData(datas);
                } else {
                    // Appending inserts each item after the current last one, keeping their order.
                    // With 10 rows and 3 new stores, they land at positions 10, 11 and 12.
                    int index = mAdapter.getItemCount();
                    for (FindStore item : datas) {
                        mAdapter.add(index, item);
                        index++;
                    }
                }
            }
        });
    }

    private void onRefreshData() {
        onDataLoaded(true);
        // The scroll to the top happens as soon as the request is sent, before the new page
        // arrives.
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }


}
