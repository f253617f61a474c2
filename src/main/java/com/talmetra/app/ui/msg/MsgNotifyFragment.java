/*
 * Lists system notifications in pages through msgService.getMessage: pulling down reloads the list
 * and pulling up appends to it, along the same onDataLoaded to updateView path. Opening the screen
 * first loads the list and then marks all notifications of type "1" read on the server. When that
 * succeeds the list is loaded again, so the first unread highlighting gets replaced. The top bar's
 * right button repeats the mark-all-read after a confirmation dialog, and tapping a row opens its
 * url through go2Webview and marks it read only locally.
 */
package com.talmetra.app.ui.msg;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.MsgNotify;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MsgNotifyFragment extends BaseFragment {

    /**
     * Sent as the string "type" parameter of readAll.
     */
    public static final String TYPE_MSG = "1";//系统通知

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;
    /**
     * Hidden when resetPageOrLoadAll reports there is nothing to request.
     */
    @BindView(R.id.load_more_view)
    QMUIPullLoadMoreView loadMoreView;

    private BaseRecyclerAdapter<MsgNotify> mAdapter;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_notify, null);
        ButterKnife.bind(this, root);
        initTopbar();
        initData();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("系统消息");
        mTopBar.addLeftBackImageButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                }
        );

        // The button gets a freshly generated id rather than one from the layout.
        mTopBar.addRightTextButton("全部已读", QMUIViewHelper.generateViewId()).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation first. Only the confirm action calls
                        // readAll(true), and both actions dismiss the dialog.
                        new QMUIDialog.MessageDialogBuilder(getActivity())
                                .setTitle("确认")
                                .setMessage("确认将所有消息设置为已读吗？")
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
                                        readAll(true);
                                    }
                                })
                                .create(R.style.QMUI_Dialog)
                                .show();
                    }
                }
        );
    }

    /**
     * Order matters: initRecycleView creates the adapter and starts the first load before readAll
     * can trigger a reload through onRefreshData.
     */
    private void initData() {
        initRecycleView();
        // With flag false this automatic call stays silent, with no toast on success or failure.
        readAll(false);
    }

    /**
     * Same flow as the personal message list but against getMessage. When resetPageOrLoadAll
     * returns true, the load-more view is also hidden.
     */
    private void onDataLoaded(final boolean refresh) {
        try{
            if (resetPageOrLoadAll(refresh)) {
                finishPullAction(mPullLayout);
                loadMoreView.setVisibility(View.GONE);
                return;
            }
            JSONObject param = new JSONObject();
            param.put("page", page);

            HttpService.msgService.getMessage(param, new DataServiceHandle() {
                @Override
                public void Success(JSONObject obj, String msg) {
                    try {
                        finishPullAction(mPullLayout);
                        setPage(obj.getIntValue("totalPage"));
                        // A missing "list" key throws and is caught, which leaves the current rows
                        // in place.
                        List<MsgNotify> datas = JSON.parseArray(obj.getJSONArray("list").toString(), MsgNotify.class);
                        updateView(datas, refresh);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject obj) {
                    finishPullAction(mPullLayout);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The jump to the top happens right away, not after the reload completes.
     */
    private void onRefreshData() {
        onDataLoaded(true);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }

    private void initRecycleView() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // The zero-delay post moves the handling out of the pull layout's callback and
                // onto the UI queue.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 2: pulled from the top edge, 8: pulled from the bottom edge
                        if (pullAction.getPullEdge() == 2) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == 8) {
                            onLoadMore();
                        }
                        setPullAction(pullAction);
                    }
                }, 0);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //强制宽高
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
        mAdapter = new BaseRecyclerAdapter<MsgNotify>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, MsgNotify item) {
                // is_new is a string here. Only exactly "1" gets the unread color, so null or any
                // other value shows white.
                if("1".equals(item.getIs_new())){//1未读
                    holder.getView(R.id.msg_card).setBackgroundColor(getResources().getColor(R.color.color_unread));
                }else{
                    holder.getView(R.id.msg_card).setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
                holder.setText(R.id.msg_content,Html.fromHtml(item.getContent()));
                holder.setText(R.id.msg_time,DateUtil.format(item.getTime()));
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_msg_notify;
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {
                try{
                    final MsgNotify item = (MsgNotify) mAdapter.getItem(pos);
                    // The url is opened first, then the item is marked read locally without any
                    // server call.
                    go2Webview(item.getUrl());

                    item.setIs_new("0");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing and re-adding at the same pos forces that row to rebind
                            // with the white background.
                            mAdapter.remove(pos);
                            mAdapter.add(pos,item);
                        }
                    });
                    // Posted as sticky, so a later subscriber still gets the refresh signal, even
                    // though nothing was sent to the server.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Up to 50 off-screen rows stay bound before being recycled.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        onDataLoaded(true);
    }

    /**
     * Network callbacks may run off the UI thread, so adapter changes are posted to it.
     */
    private void updateView(final List<MsgNotify> datas, final boolean refresh){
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
     * With flag true (from the dialog), the server's msg or error message is shown as a toast;
     * with false (from initData), nothing is shown. Either way, success posts the sticky event and
     * reloads the list.
     */
    public void readAll(final boolean flag){
        try{
            JSONObject param = new JSONObject();
            param.put("type",TYPE_MSG);

            HttpService.msgService.readAll(param, new DataServiceHandle() {
                @Override
                public void Success(JSONObject obj, String msg) {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRefreshData();
                        }
                    });
                    if (flag) {
                        ToastUtil.showWithLooper(getContext(), msg);
                    }
                }
                @Override
                public void Error(JSONObject obj) {
                    // Failures leave the list unchanged.
                    if (flag) {
                        ToastUtil.showWithLooper(getContext(), obj.getString("message"));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
