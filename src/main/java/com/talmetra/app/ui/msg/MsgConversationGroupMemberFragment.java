/*
 * Shows a group's members as a five-column grid of avatar and nickname tiles, loaded page by page
 * from IMService.groupMemberList. The group id comes from the "targetId" argument. onCreateView
 * binds the views, sets up the top bar and then the recycler, and the recycler setup fires the
 * first load. A pull at the top edge refreshes and a pull at the bottom edge loads more; both go
 * through onDataLoaded, and the base class keeps the page state. Each successful response either
 * replaces or extends the adapter's list on the UI thread.
 */
package com.talmetra.app.ui.msg;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.User;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.IMService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

public class MsgConversationGroupMemberFragment extends BaseFragment{
    public static final int TYPE_MSG = 2;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;
    /**
     * Starts with no data; setData replaces its list on a refresh and append adds each later page.
     */
    private BaseRecyclerAdapter<User> mAdapter;
    /**
     * Sent as "group_id" in every page request; stays null when the fragment was given no
     * arguments.
     */
    private String groupId;


    @Override
    protected View onCreateView() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_conversation_group_member, null);
        // Binding has to happen before initTopbar and initData, because both read the bound
        // mTopBar, mRecyclerView and mPullLayout fields.
        ButterKnife.bind(this, view);

        if (getArguments() != null){
            groupId = getArguments().getString("targetId");
        }

        initTopbar();
        initData();
        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle("群成员");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    private void initData() {
        initRecycleView();
    }


    /**
     * With refresh true the first page is requested and the list replaced; with false the next
     * page is requested and appended. The pull indicator is closed on success, on error, and when
     * no request is needed.
     */
    private void onDataLoaded(final boolean refresh){
        try {
            // When the base class says there is nothing to fetch, only the pull is finished, so
            // the indicator does not stay open with no request pending.
            if (resetPageOrLoadAll(refresh)){
                finishPullAction(mPullLayout);
                return;
            }
            JSONObject request = new JSONObject();
            request.put("page", page);
            request.put("group_id", groupId);
            IMService.groupMemberList(request, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    try {
                        finishPullAction(mPullLayout);
                        // The total page count is stored through setPage before the list is
                        // parsed, so it is kept even if parsing the list then throws.
                        setPage(data.getIntValue("totalPage"));
                        // A response without a "list" key makes getJSONArray return null, so
                        // toString throws; the catch then leaves the adapter unchanged.
                        List<User> datas = JSON.parseArray(data.getJSONArray("list").toString(), User.class);
                        //更新数据适配器，并刷新Fragment
                        updateView(datas, refresh);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject data) {
                    finishPullAction(mPullLayout);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRefreshData() {
        onDataLoaded(true);
        // The scroll happens at once, while the reloaded members arrive later through the service
        // callback.
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }

    private void initRecycleView() {

        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // Posting with zero delay runs the load after the pull layout's current callback
                // has returned.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                            onLoadMore();
                        }
                        // The triggered action is stored only after the load for its edge has been
                        // started.
                        setPullAction(pullAction);
                    }
                }, 0);
            }
        });

        // Five member tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new BaseRecyclerAdapter<User>(getContext(), null){
            @Override
            public void bindData(RecyclerViewHolder holder, int position, final User user) {
                holder.setNetImage(R.id.item_avatar, user.getAvatar());
                holder.setText(R.id.item_name, user.getNickname());
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_msg_member;
            }
        };
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 50 off-screen item views, so scrolling back over loaded members reuses views
        // without binding them again.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The first load runs only after mAdapter exists, because the response callback writes
        // into it.
        onDataLoaded(true);
    }

    private void updateView(List<User> datas, final boolean refresh) {
        // Adapter changes are posted to the UI thread, so updateView can be called from whatever
        // thread delivers the service callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //加载完成，更新数据适配器，并刷新
                if (refresh) {
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }

            }
        });
    }
}
