/*
 * Shows the same paged topic list as a fragment, adding a city label, pull-to-refresh and a "new"
 * badge on rows. The fragment registers with EventBus in onCreate and unregisters in onDestroy; a
 * CityInfo event in between updates the city label on the main thread. getTopicList loads page
 * mCurPage unless a request is already running. Page 1 replaces the rows and later pages are
 * appended; each success then advances mCurPage. A pull-to-refresh resets mCurPage to 1. Each
 * request records its page, so a result that arrives after such a reset is dropped and page 1 is
 * loaded instead. Every finished request stops the refresh spinner.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 专栏列表
 */
public class TopicListFragment extends BaseFragment {

    private SwipeRefreshLayout vSwipeRefreshLayout;

    private TextView vCity = null;
    private List<JSONObject> mInfoList;
    /**
     * Next page to request; set back to 1 by pull-to-refresh and advanced after each accepted
     * result.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;
    private TopicListAdapter mAdapter;
    /**
     * Guards against overlapping requests; set in onPreExecute and cleared when a request finishes
     * or its result is dropped.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroy, so onMessageEvent receives
        // city events for the fragment's whole life.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_main, container, false);
        vSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        ListView vList = (ListView) view.findViewById(R.id.list);// listview
        mAdapter = new TopicListAdapter(getActivity(), mInfoList);
        vList.setAdapter(mAdapter);

        // 当前城市
        vCity = (TextView) view.findViewById(R.id.city);
        // The label starts from the current city's nameCn; later changes arrive through
        // onMessageEvent.
        CityInfo mCurCity = ConfigManager.getCurCity();
        vCity.setText(mCurCity.nameCn);
        vCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(CityListActivity.class);
            }
        });

        // 分页监听器
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Same trigger as in the activity list: with 20 rows and 10 visible from row 5, 5
                // + 10 = 15 >= 15 requests the next page.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {// 是不是最后一页
                    // Once mCurPage passes mTotalPage, for example 4 after page 3 of 3, scrolling
                    // requests nothing more.
                    if (mCurPage <= mTotalPage){
                        getTopicList();
                    }
                }
            }
        });

        // 下拉刷新
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onSuccess replace the list instead of appending. If a
                // request is already running, page 1 is requested once it completes.
                mCurPage = 1;
                getTopicList();
            }
        });

        // load data
        getTopicList();
        return view;
    }

    /**
     * 获取专栏列表
     */
    private void getTopicList() {
        if (!isLoading) {
            // Worked case: page 3 is in flight, a pull refresh sets mCurPage to 1, then the page 3
            // result arrives; 3 != 1, so the result is discarded and page 1 is requested.
            final int page = mCurPage;
            NormalManager manager = NormalManager.instance();

            manager.getTopicList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

                private Dialog vLoadingDialog = null;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    // The blocking dialog appears only when the first page loads into an empty
                    // list; refreshes of a filled list rely on the swipe spinner.
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());// 加载动画
                    }
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    if (page != mCurPage) {
                        // A pull refresh reset mCurPage while this page was loading; load page 1 instead.
                        isLoading = false;
                        getTopicList();
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Page 1 (first load or after a refresh) replaces the whole list; later
                        // pages are appended unless there is no list yet.
                        if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                            mInfoList = result.getInfoList();
                        } else {
                            mInfoList.addAll(result.getInfoList());
                        }

                        mAdapter.setDataSource(mInfoList);
                        // The following scroll trigger or retry asks for the next page.
                        mCurPage++;

                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                        isLoading = false;

                        vSwipeRefreshLayout.setRefreshing(false);// 获取完成后，取消刷新动画
                    }
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);// 获取完成后，取消刷新动画
                }
            });
        }
    }

    /**
     * Unregisters from the event bus
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Catches city change event from eventbus
     * 
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        // Only the label changes; the loaded topic list is not reloaded here. The MAIN thread mode
        // means the view is touched on the UI thread.
        vCity.setText(event.nameCn);
    }

    /**
     * 专栏列表适配器
     * 
     */
    private class TopicListAdapter extends EfficientAdapter<JSONObject> {

        TopicListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_topic;
        }

        @Override
        protected void initView(View v) {

            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vCountTime = (TextView) v.findViewById(R.id.count_time);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);
                // Badge shown only for topics flagged is_new.
                holder.vNewFlag = (TextView) v.findViewById(R.id.new_flag);
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, JSONObject info, int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                ImageLoader.instance().displayImage(holder.vAvatar, info.optString("image"));
                holder.vName.setText(info.optString("name"));
                holder.vDesc.setText(info.optString("desc"));
                holder.vCountTime.setText(info.optString("count_desc"));
                // An is_new of 1 shows the badge; any other value, or a missing field (which
                // optInt reads as 0), hides it, so a recycled row never keeps a stale badge.
                if (info.optInt("is_new") == 1) {
                    holder.vNewFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.vNewFlag.setVisibility(View.GONE);
                }

                // A new listener is set on every bind, so a recycled row opens the topic it
                // currently shows, using its author_id as the "id" extra.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                        intent.putExtra("id", info.optString("author_id"));
                        startActivity(intent);
                    }
                });
            }
        }

        private class ViewHolder {
            private ImageView vAvatar;
            private TextView vName;
            private TextView vDesc;
            private TextView vCountTime;
            private TextView vNewFlag;
        }
    }
}
