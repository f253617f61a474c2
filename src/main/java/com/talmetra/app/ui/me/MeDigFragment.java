/*
 * Shows a paged list of users from userInfoService.diguserlist, with pull-to-refresh, load-more
 * and a per-row delete button that calls feedService.shield. onCreateView binds the views, then
 * sets up the top bar, then runs initData, which wires the pull layout, scroll listener and
 * adapter and requests page 1. onDataLoaded sends the request for the current page, and its
 * success callback passes the parsed users to updateFeedList, which changes the adapter on the UI
 * thread. The fields page and totalPage carry paging state between calls, and delete removes the
 * matching row from mAdapter once the server answers.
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
import com.talmetra.app.pojo.User;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

public class MeDigFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;
    /**
     * Created in initData with no data; rows are set or appended by updateFeedList and removed by
     * delete.
     */
    private BaseRecyclerAdapter<User> mAdapter;
    /**
     * Next page to request, counted from 1; reset to 1 on refresh and incremented after each
     * successful load.
     */
    private int page=1;

    /**
     * Page count last reported by the server; starting at 1 lets the first request pass the
     * page<=totalPage check.
     */
    private int totalPage=1;
    @Override
    protected View onCreateView() {
        View layout =  LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_dig, null);
        // Binding must come before initTopbar and initData, since both use the bound view fields.
        ButterKnife.bind(this,layout);
        initTopbar();
        initData();
        return layout;
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_dig_title);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // The load starts 3000 ms after the pull, and finishActionRun runs right after the
                // request is sent, so the indicator closes without waiting for the response.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                            onLoadMore();
                        }
                        mPullLayout.finishActionRun(pullAction);
                    }
                }, 3000);
            }
        });
        // Overriding the default layout params makes every row match the list's width and wrap its
        // height.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()){
            //重写layoutParam
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {

                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                return lp;

            }

        });
        (mAdapter = new BaseRecyclerAdapter<User>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, final int position, final User item) {
                holder.setNetImage(R.id.item_avatar, item.getHeadpic());
                holder.setText(R.id.item_nickname, item.getNickname());
                holder.setNetImage(R.id.item_level_img, item.getLevel().getLevel_ico());
                // The listener captures this row's item, so delete gets its uid whatever position
                // the row has later.
                holder.setClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(item.getUid());
                    }
                });
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_me_black;
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

            }

        });
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 50 off-screen item views bound, so scrolling back does not rebind them.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Image loading is paused while the list is dragged or settling and resumed when it goes
        // idle; the null check skips Glide once the fragment has no context.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    if ((newState == RecyclerView.SCROLL_STATE_DRAGGING) || (newState == RecyclerView.SCROLL_STATE_SETTLING)) {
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

        // Initial load of page 1.
        onDataLoaded(true);
    }
    /**
     * Always returns true; requests nothing once page has passed totalPage. Example: with
     * totalPage 3 and page 3, a load sends page 3 and success sets page to 4; the next load-more
     * finds 4>3 and shows no loader, while a refresh resets page to 1 and loads again.
     */
    private boolean onDataLoaded(boolean refresh) {
        try {
            if(refresh){
                page=1;
            }
            if(page<=totalPage){
                JSONObject params = new JSONObject();
                params.put("page", page);
                params.put("type", "");
                User user=AuthService.getParseUserInfo(getContext());
                // to_uid is sent only when AuthService yields a user; otherwise the request goes
                // without it.
                if(user!=null){
                    params.put("to_uid", user.getUid());
                }
                // The loader shown here is hidden in both Success and Error.
                showLoading(getContext());
                HttpService.userInfoService.diguserlist(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject object, String message) {

                        try {
                            hideLoading();
                            setPage(object.getIntValue("totalPage"));
                            // If "list" is missing or fails to parse, the exception is caught
                            // below and page and totalPage stay as they were, so the same page is
                            // requested next time.
                            List<User> users = JSON.parseArray(object.getJSONArray("list").toString(), User.class);
                            updateFeedList(users,refresh);
                            // totalPage is read again here after updateFeedList has queued the UI
                            // update; page then advances for the next load-more.
                            totalPage = object.getIntValue("totalPage");
                            page++;
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    }

                    @Override
                    public void Error(JSONObject object) {
                        hideLoading();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Callbacks may run off the main thread, so the adapter is only changed inside runOnUiThread.
     * A refresh replaces all rows and hides the empty view only when rows came back; a load-more
     * appends, and nothing here shows the empty view again.
     */
    public void updateFeedList(final List<User> datas, final boolean refresh){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    if (datas != null && datas.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    }
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    private void onRefreshData() {
        onDataLoaded(true);
        // Scrolls to the top as soon as the request is sent, before the new first page arrives.
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * 上拉加载更多
     */
    private void onLoadMore() {
        onDataLoaded(false);
    }

    /**
     * On success, the row of uid is removed on the UI thread and the server's "message" is shown
     * as a toast. On error, only the toast is shown.
     */
    public void delete(String uid){
        // status "0" is sent with the target uid to the shield call.
        JSONObject params = new JSONObject();
        params.put("to_uid",uid);
        params.put("status","0");
        HttpService.feedService.shield(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String message) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The row is found by uid, as rows above it may have gone since the tap.
                            List<User> items = mAdapter.getItems();
                            for (int i = 0; i < items.size(); i++) {
                                if (uid.equals(items.get(i).getUid())) {
                                    // Only the first row with this uid is removed;
                                    // notifyItemRemoved then updates just that position.
                                    mAdapter.remove(i);
                                    mAdapter.notifyItemRemoved(i);
                                    break;
                                }
                            }
                        }
                    });
                    // The toast is shown from the callback thread through showWithLooper, while
                    // the row removal is queued on the UI thread above.
                    ToastUtil.showWithLooper(getContext(),object.getString("message"));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void Error(JSONObject object) {
                // On error the row stays in the list.
                ToastUtil.showWithLooper(getContext(),object.getString("message"));
            }
        });
    }
}
