/*
 * Shows the user's list of blocked users in a paged pull-to-refresh list and lets each entry be
 * unblocked. onCreateView binds the views and sets up the top bar, then initData installs the pull
 * listener, the adapter and the scroll listener and starts the first load. Every load goes through
 * onDataLoaded, which shares page and totalPage with the pull handlers. A refresh resets page to
 * 1, a load-more continues from the current page, and each successful response advances page and
 * updates totalPage before updateFeedList replaces or appends rows on the UI thread. Unblocking
 * goes through a confirmation dialog in delete, which removes the row only after the server call
 * succeeds.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.User;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

public class MeBlackFragment extends BaseFragment {

    /**
     * The next page number to request, counting from 1. It is incremented after each successful
     * response and reset to 1 by a refresh.
     */
    private int page = 1;
    /**
     * The page count from the last response. It starts at 1 so the first request is allowed, and
     * onDataLoaded sends nothing once page exceeds it.
     */
    private int totalPage = 1;

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    /**
     * Created with no rows in initData. Its contents change only through updateFeedList and the
     * removal in delete.
     */
    private BaseRecyclerAdapter<User> mAdapter;

    @Override
    protected View onCreateView() {
        // Binding must happen before initTopbar and initData, because both of them use the
        // injected views.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_black, null);
        ButterKnife.bind(this, view);

        this.initTopbar();

        this.initData();

        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_black);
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
                // Waits 3 seconds before running the action and then tells the pull layout it has
                // finished. finishActionRun is called right after the load request starts, not
                // when its response arrives.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The pulled edge picks the action: the top edge reloads from page 1 and
                        // the bottom edge requests the next page.
                        if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            //下拉刷新
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                            //上拉更多
                            onLoadMore();
                        }
                        mPullLayout.finishActionRun(pullAction);
                    }
                }, 3000);
            }
        });

        // Overridden so that each row created without its own layout params fills the list's width
        // and wraps its height.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        (mAdapter = new BaseRecyclerAdapter<User>(getContext(), null) {

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, final User data) {
                // Each row shows the User's avatar, nickname and level icon. Its delete button
                // captures this row's uid and adapter position for delete.
                holder.setNetImage(R.id.item_avatar, data.getHeadpic());
                holder.setText(R.id.item_nickname, data.getNickname());
                holder.setNetImage(R.id.item_level_img, data.getLevel().getLevel_ico());

                holder.setClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete(data.getUid(), position);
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

        //RCV性能优化
        mRecyclerView.setItemViewCacheSize(50);//设置缓存大小
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        //暂停加载图片，解决卡顿
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Glide stops issuing image requests while the list is being dragged or is
                    // settling after a fling, and resumes them once scrolling goes idle.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING ||
                            newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        LogUtil.i("停止加载图片", BaseRecyclerAdapter.class, 158);
                        // getContext() returns null once the fragment is detached, so Glide is
                        // skipped in that case rather than given a null context.
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } else {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The first load runs as a refresh, so it requests page 1 and replaces the adapter's data.
        onDataLoaded(true);
    }

    /**
     * A refresh restarts at page 1 and replaces the rows, while a load-more requests the current
     * page and appends. For example, if the first response reports totalPage 3, page becomes 2.
     * Two load-mores then fetch pages 2 and 3 and leave page at 4, and any later load-more sends
     * no request because 4 > 3.
     */
    private void onDataLoaded(final boolean refresh) {
        try {
            if (refresh) {
                page = 1;
            }
            if (page <= totalPage) {
                JSONObject param = new JSONObject();
                param.put("page", page);

                //加载中
                showLoading(getContext());

                HttpService.feedService.shieldList(param, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject object, String msg) {
                        try {
                            //隐藏加载中
                            hideLoading();

                            // Both the base page state and this fragment's own limit take
                            // totalPage from the same response. page advances only here, so a
                            // failed request leaves it unchanged and the next attempt asks for the
                            // same page again.
                            setPage(object.getIntValue("totalPage"));
                            totalPage = object.getIntValue("totalPage");
                            page++;

                            // Rows come from the response's list array, parsed into User objects.
                            // A missing list makes jsonArray null, and the resulting exception is
                            // caught below, so no rows are shown.
                            JSONArray jsonArray = object.getJSONArray("list");
                            List<User> feedItemList = JSON.parseArray(jsonArray.toString(), User.class);

                            //显示数据
                            updateFeedList(feedItemList, refresh);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void Error(JSONObject err) {
                        //隐藏加载中
                        hideLoading();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The adapter change goes through runOnUiThread, so it happens on the main thread whichever
     * thread calls this. A refresh that returns rows hides the empty view, any refresh replaces
     * the data, and a load-more appends to it.
     */
    public void updateFeedList(final List<User> datas, final boolean refresh) {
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

    private void onRefreshData() {
        this.onDataLoaded(true);

        // Jumps back to the first row right after the reload starts. The rows themselves are
        // replaced later, when the response arrives.
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        this.onDataLoaded(false);
    }

    /**
     * 删除屏蔽用户
     *
     * @param pos
     */
    public void delete(final String uid, final int pos) {
        // The cancel action only closes the dialog. The confirm action closes it, then sends the
        // row's uid as to_uid with status "0" through the same shield call, showing a loading
        // indicator until a callback hides it.
        new QMUIDialog.MessageDialogBuilder(getActivity())
                .setTitle("取消屏蔽")
                .setMessage("确定要取消屏蔽该用户吗？")
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .addAction("取消", new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();

                        JSONObject param = new JSONObject();
                        param.put("to_uid", uid);
                        param.put("status", "0");

                        //加载中
                        showLoading(getContext());

                        HttpService.feedService.shield(param, new DataServiceHandle() {
                            @Override
                            public void Success(JSONObject object, String msg) {
                                try {
                                    hideLoading();

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // pos was captured when the row was bound, so it is
                                            // checked against the current item count in case the
                                            // list has shrunk since, for example after a refresh.
                                            // notifyItemRemoved then animates just that row away.
                                            if (pos < mAdapter.getItemCount()) {
                                                mAdapter.remove(pos);
                                                mAdapter.notifyItemRemoved(pos);
                                            }
                                        }
                                    });

                                    // Success and failure both report the server's message field
                                    // in a toast.
                                    ToastUtil.showWithLooper(getContext(), object.getString("message"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void Error(JSONObject err) {
                                //隐藏加载中
                                hideLoading();

                                ToastUtil.showWithLooper(getContext(), err.getString("message"));
                            }
                        });
                    }
                }).create(R.style.QMUI_Dialog).show();
    }
}
