/*
 * Shows a paged list of topic columns in a ListView. init loads the first page, and later pages
 * load whenever the user scrolls within five rows of the end. getTopicList skips the request while
 * isLoading is set and asks for page mCurPage. Page 1 replaces the rows and later pages are
 * appended; each success then advances mCurPage and updates mTotalPage from the response. Tapping
 * a row opens TopicDetailActivity with that row's author_id passed as the "id" extra.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 专栏主页
 */
public class TopicListActivity extends BaseActivity {

    private ImageView vBack;
    private ListView vList = null;
    /**
     * Starts null; the first successful load replaces it with the server's list, and later pages
     * are appended to it.
     */
    private List<JSONObject> mInfoList;
    /**
     * Next page to request; it goes up by one after each successful load.
     */
    private int mCurPage = 1;
    /**
     * Taken from every response; paging stops once mCurPage passes it.
     */
    private int mTotalPage = 1;
    private TopicListAdapter mAdapter;
    /**
     * Set in onPreExecute and cleared when a request completes, so scroll events while a page is
     * in flight don't start duplicate requests.
     */
    boolean isLoading = false;

    public TopicListActivity() {
        super(R.layout.activity_topiclist, false, false);
    }
    
    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vList = (ListView) findView(R.id.list);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // 分页监听器
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within five of the end: with 20 rows and 10
                // visible from row 5, 5 + 10 = 15 >= 15, so the next page loads.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {// 是不是最后一页
                    // After page 3 of 3 loads, mCurPage becomes 4; 4 <= 3 fails and no further
                    // requests are made.
                    if(mCurPage <= mTotalPage){
                        getTopicList();
                    }
                    
                }
            }
        });
    }

    @Override
    protected void init() {
        // The adapter starts with a null list; setDataSource in onSuccess supplies the rows later.
        mAdapter = new TopicListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);
        getTopicList();
    }
    
    /**
     * 获取专栏列表
     */
    private void getTopicList() {
        if (!isLoading) {
            NormalManager manager = NormalManager.instance();
            manager.getTopicList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

                private Dialog vLoadingDialog = null;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    // The blocking loading dialog appears only for the first page on an empty
                    // list; later pages load without it.
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vLoadingDialog = DialogUtil.createLoadingDialog(TopicListActivity.this);// 加载动画
                    }
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Page 1 replaces the list; any later page is appended, unless there is no
                        // list yet to append to.
                        if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                            mInfoList = result.getInfoList();
                        } else {
                            mInfoList.addAll(result.getInfoList());
                        }

                        mAdapter.setDataSource(mInfoList);
                        // The next scroll trigger asks for the following page.
                        mCurPage++;

                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                        isLoading = false;
                    }
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                }
            });
        }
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

            // Looks up the row's child views once and caches them in a holder under the
            // R.id.tag_view key.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vCountTime = (TextView) v.findViewById(R.id.count_time);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);

                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, JSONObject info, int position) {
            // Reads back the holder that initView stored under R.id.tag_view.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                
                // Avatars here are drawn circular, unlike the square images in the fragment
                // version of this list.
                ImageLoader.instance().displayCircleImage(holder.vAvatar, info.optString("image"));
                
                holder.vName.setText(info.optString("name"));
                holder.vDesc.setText(info.optString("desc"));
                holder.vCountTime.setText(info.optString("count_desc"));

                // A new listener is set on every bind, so a recycled row opens the topic it
                // currently shows.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), TopicDetailActivity.class);
                        // TopicDetailActivity reads this extra as its author id.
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
        }
    }
}
