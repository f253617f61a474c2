/*
 * Shows the user's own messages as a paged list: pulling down reloads it and pulling up extends
 * it. Data flows from msgService.myMsg through onDataLoaded, which stores the server's totalPage
 * and parses the list, to updateView, which replaces or appends adapter rows on the UI thread.
 * Tapping a row opens a feed or tree detail screen and then marks that message read on the server.
 * readAll and clearAll act on messages of type 2 and then reload. The fields page and the methods
 * resetPageOrLoadAll, setPage, finishPullAction and setPullAction come from BaseFragment and hold
 * the paging and pull state shared with it.
 */
package com.talmetra.app.ui.msg;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Msg;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.home.feed.FeedDetailFragment;
import com.talmetra.app.ui.home.tree.TreeDetailFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class MsgMyFragment extends BaseFragment {

    /**
     * Sent as the integer "type" parameter of readAll and clearAll.
     */
    public static final int TYPE_MSG = 2;//消息

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    /**
     * Created in initRecycleView. Every load, click and bulk action reads or changes rows through
     * it, so it must exist before onDataLoaded's callback reaches updateView.
     */
    private BaseRecyclerAdapter<Msg> mAdapter;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_my, null);
        // Binding must come after inflation and before initTopbar and initData, because both use
        // the bound views mTopBar, mPullLayout and mRecyclerView.
        ButterKnife.bind(this, root);
        initTopbar();
        initData();
        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("我的消息");
        // The back button only pops this fragment off the fragment stack.
        mTopBar.addLeftBackImageButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                }
        );
    }

    /**
     * Offers the two bulk actions in a bottom sheet. Positions follow the order of the addItem
     * calls: 0 runs readAll and 1 runs clearAll. The sheet is dismissed after either choice.
     */
    private void showBottomSheet() {
        new QMUIBottomSheet.BottomListSheetBuilder(getContext())
                .addItem("全部已读")
                .addItem("消息清空")
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        switch (position) {
                            case 0:
                                readAll();
                                break;
                            case 1:
                                clearAll();
                                break;
                        }
                        dialog.dismiss();
                    }
                }).build().show();
    }

    private void initData() {
        initRecycleView();
    }

    /**
     * Loads one page. refresh is true for the first load and for pull-down, and false for pull-up.
     * If resetPageOrLoadAll returns true, only the pull indicator is finished and no request is
     * sent.
     */
    private void onDataLoaded(final boolean refresh) {
        try{
            if (resetPageOrLoadAll(refresh)) {
                finishPullAction(mPullLayout);
                return;
            }
            // The request carries only the base class's current page value, as left by
            // resetPageOrLoadAll.
            JSONObject param = new JSONObject();
            param.put("page", page);

            HttpService.msgService.myMsg(param, new DataServiceHandle() {
                @Override
                public void Success(JSONObject obj, String msg) {
                    try {
                        // The pull indicator is finished first, so it stops even if parsing below
                        // throws. totalPage is also stored before the list is parsed.
                        finishPullAction(mPullLayout);
                        setPage(obj.getIntValue("totalPage"));
                        // The "list" array is turned back into text and parsed into Msg objects. A
                        // missing key throws and is caught below, which leaves the adapter
                        // unchanged.
                        List<Msg> datas = JSON.parseArray(obj.getJSONArray("list").toString(), Msg.class);
                        updateView(datas, refresh);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject obj) {
                    // On failure only the pull indicator is finished, and the existing rows stay
                    // as they are.
                    finishPullAction(mPullLayout);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests a refresh, which replaces the rows once the response arrives. The jump to the top
     * happens right away, before that response.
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
                // Posting with zero delay runs the handling on a later turn of the UI message
                // loop, not inside the pull layout's own callback.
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

        // Default layout params apply only to children added without their own; such rows fill the
        // list in both directions.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                //强制宽高
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        });
        mAdapter = new BaseRecyclerAdapter<Msg>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, Msg item) {
                // Feed messages carry the sender's picture and nickname on the message itself.
                // Other types read them from the nested user, and if that user is null the avatar
                // and name are left unset.
                if("feed".equals(item.getType())){
                    holder.setNetImage(R.id.msg_avatar,item.getHeadpic());
                    holder.setText(R.id.msg_name,item.getNick_name());
                }else{
                    if(item.getUser() != null){
                        holder.setNetImage(R.id.msg_avatar,item.getUser().getIco());
                        holder.setText(R.id.msg_name, item.getUser().getName());
                    }
                }
                // Content is rendered as HTML, so markup sent by the server shows as styled text.
                holder.setText(R.id.msg_content, Html.fromHtml(item.getContent()));
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_msg_my;
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int pos) {
                try{
                    final Msg item = (Msg) mAdapter.getItem(pos);
                    // A non-empty jump_error blocks navigation: its text is shown as a toast and
                    // the message is not marked read.
                    if(StringUtils.isNotEmpty(item.getJump_error())){
                        ToastUtil.show(getContext(),item.getJump_error());
                    }else{
                        // Example: type "feed" with article_id "42" opens FeedDetailFragment with
                        // id "42". Any other type, null included, opens TreeDetailFragment with
                        // the same id and an empty color.
                        if("feed".equals(item.getType())){
                            Bundle bundle = new Bundle();
                            bundle.putString("title","全部");
                            bundle.putString("id",item.getArticle_id());
                            BaseFragment fragment = new FeedDetailFragment();
                            fragment.setArguments(bundle);
                            startFragment(fragment);
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putString("color","");
                            bundle.putString("id",item.getArticle_id());
                            BaseFragment fragment = new TreeDetailFragment();
                            fragment.setArguments(bundle);
                            startFragment(fragment);
                        }
                        // The read request is sent after the detail screen has been started, so
                        // navigation does not wait for it.
                        JSONObject param = new JSONObject();
                        param.put("message_id",item.getMessage_id());
                        HttpService.msgService.read(param, new DataServiceHandle() {
                            @Override
                            public void Success(JSONObject obj, String msg) {
                                // The item is marked read locally only after the server confirms,
                                // which keeps the row's state in step with the server.
                                item.setIs_new(0);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Removing and re-adding the same item at pos makes the
                                        // adapter rebind that row. pos is the position captured
                                        // when the row was clicked.
                                        mAdapter.remove(pos);
                                        mAdapter.add(pos,item);
                                    }
                                });
                                // Posted as sticky, so a subscriber that registers later still
                                // receives the latest refresh signal.
                                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
                            }
                            // A failed read is ignored and the row keeps its unread state.
                            @Override
                            public void Error(JSONObject obj) {
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Keeps up to 50 off-screen rows bound, so scrolling back over them does not rebind them.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The first load runs as a refresh once the adapter is attached.
        onDataLoaded(true);
    }

    /**
     * Called from network callbacks, so adapter changes are posted to the UI thread. With refresh
     * the page replaces all rows; otherwise it is appended.
     */
    private void updateView(final List<Msg> datas, final boolean refresh){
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
     * Reachable from the btn_readall button through the generated binding and from the bottom
     * sheet.
     */
    @OnClick(R.id.btn_readall)
    public void readAll(){
        try{
            JSONObject param = new JSONObject();
            param.put("type",TYPE_MSG);

            // On success the sticky refresh event is posted, the list is reloaded on the UI thread
            // and the server's msg is shown. On failure the response's "message" text is shown.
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
                    ToastUtil.showWithLooper(getContext(),msg);
                }
                @Override
                public void Error(JSONObject obj) {
                    ToastUtil.showWithLooper(getContext(),obj.getString("message"));
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_clear)
    public void clearAll(){
        JSONObject param = new JSONObject();
        param.put("type",TYPE_MSG);

        HttpService.msgService.delAll(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject obj, String msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshData();
                    }
                });
                ToastUtil.showWithLooper(getContext(),msg);
            }
            @Override
            public void Error(JSONObject obj) {
                ToastUtil.showWithLooper(getContext(),obj.getString("message"));
            }
        });
    }
}
