/*
 * Shows a points screen: a header with the current score and a link to the points mall, above a
 * paged list of point changes. getInfoList asks NormalManager for one page at a time. Scrolling
 * near the end requests the next page, and swipe-to-refresh resets to page 1. mCurPage,
 * mTotalPage, mInfoList and isLoading are shared by the scroll listener, the refresh listener and
 * the request callback. isLoading makes getInfoList return at once while a request is marked as
 * running, and each success refills the header from the response's extra info.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccumulateActivity extends BaseActivity {
    private ImageView vBack = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private ListView vList;
    /**
     * Next page to request, starting at 1; it goes up by one only after a successful load, so
     * after page 3 arrives it is 4.
     */
    private int mCurPage = 1;
    /**
     * Page count reported by the last successful response; next-page loads continue only while
     * mCurPage <= mTotalPage.
     */
    private int mTotalPage = 1;
    private MyAccumulateAdapter mListAdapter = null;
    /**
     * Rows given to the adapter; null until the first page arrives, then replaced by each page-1
     * load and appended to by later pages.
     */
    private List<JSONObject> mInfoList = null;

    //头部视图
    private View vHead;

    public MyAccumulateActivity() {
        super(R.layout.activity_food_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vList = (ListView) findView(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);

        // Inflated without a parent here; it is attached to the list only in init, before the
        // adapter is set.
        vHead = View.inflate(getApplicationContext(), R.layout.view_accumulate_mine, null);

        ImageView vScan = (ImageView) findViewById(R.id.scan);
        vScan.setVisibility(View.GONE);

        TextView vScanDesc = (TextView) findViewById(R.id.scan_desc);
        vScanDesc.setVisibility(View.GONE);

        TextView vTitle = (TextView) findView(R.id.title);
        vTitle.setText("我的积分");
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads ahead once the last visible position is within five of the end: with 30
                // items, first visible 20 and 6 visible, 26 >= 25 starts a request. After the last
                // page loads, mCurPage exceeds mTotalPage and no further requests start.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)
                        && mCurPage <= mTotalPage) {
                    getInfoList();
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess replace the rows instead of appending. If a request is
                // already running, getInfoList returns, and that request loads page 1 once it
                // succeeds, or stops the spinner on error.
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    @Override
    protected void init() {
        // The header is added before setAdapter, since older ListView versions refuse header views
        // added after an adapter is set.
        vList.addHeaderView(vHead);
        // mInfoList is still null here; the adapter gets a real list through setDataSource on the
        // first success.
        mListAdapter = new MyAccumulateAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mListAdapter);
        getInfoList();
    }

    /**
     * Fills the header from a response's extra info; a missing or empty object hides the whole
     * header rather than showing old values.
     */
    private void showHeaderView(JSONObject info) {
        if (info == null || info.length() == 0) {
            vHead.setVisibility(View.GONE);
            return;
        }
        vHead.setVisibility(View.VISIBLE);
        TextView vScore = (TextView) vHead.findViewById(R.id.score);
        TextView vScoreDesc = (TextView) vHead.findViewById(R.id.score_desc);
        TextView vToMall = (TextView) vHead.findViewById(R.id.to_mall);
        TextView vListDesc = (TextView) vHead.findViewById(R.id.list_desc);

        //积分
        vScore.setText(info.optString("my_score"));
        vScoreDesc.setText(info.optString("score_desc"));

        //积分商城
        vToMall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(AccumulateMallActivity.class);
            }
        });

        //积分列表
        JSONArray list = info.optJSONArray("list");
        // The caption above the rows is shown only when the extra info carries a non-empty "list"
        // array; the rows themselves come from the response's info list, not from this array.
        if (list == null || list.length() == 0) {
            vListDesc.setVisibility(View.GONE);
        } else {
            vListDesc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set in onPreExecute and cleared on each success and error path, so a getInfoList call made
     * while it is set does nothing.
     */
    boolean isLoading = false;

    private void getInfoList() {
        if (isLoading) return;
        // Captured so onSuccess can tell whether a refresh reset mCurPage while this request was
        // running.
        final int page = mCurPage;

        //请求列表
        NormalManager.instance().getAccumlateList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                isLoading = true;
                // The blocking loading dialog appears only for a first-page load onto an empty
                // list; later pages and refreshes of a filled list rely on the list itself or the
                // swipe spinner.
                if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                    vLoadingDialog = DialogUtil.createLoadingDialog(MyAccumulateActivity.this);
                }
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                if (page != mCurPage) {
                    // A refresh arrived while this page was loading. Drop it and load page 1.
                    isLoading = false;
                    getInfoList();
                    return;
                }
                mTotalPage = result.getTotalPage();
                JSONObject jo = result.getExtraInfo();
                showHeaderView(jo);
                // Page 1 replaces the rows and later pages are appended; a null or empty list is
                // also replaced, so addAll is never called on null.
                if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                    mInfoList = result.getInfoList();
                } else {
                    mInfoList.addAll(result.getInfoList());
                }
                mListAdapter.setDataSource(mInfoList);
                // Advanced only here, so a page that failed is requested again on the next
                // qualifying scroll.
                mCurPage++;
                isLoading = false;
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                vSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                isLoading = false;
                vSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Binds one point-change row per JSONObject, keeping the row's views in a ViewHolder stored in
     * the view's tag under R.id.tag_view.
     */
    private class MyAccumulateAdapter extends EfficientAdapter<JSONObject> {

        public MyAccumulateAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_my_accumulate;
        }

        @Override
        protected void initView(View v) {
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.vTime = (TextView) v.findViewById(R.id.time);
                holder.vTitle = (TextView) v.findViewById(R.id.title);
                holder.vScoreValue = (TextView) v.findViewById(R.id.score_change);
                holder.vOpen = (ImageView) v.findViewById(R.id.open);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);

                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, JSONObject info, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            // Below, create_time is multiplied by 1000L before formatting, so 1,700,000,000
            // becomes 1,700,000,000,000 in long arithmetic without int overflow; the opt getters
            // do not throw on missing keys.
            if (info == null) return;
            //时间戳
            holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("create_time") * 1000L));
            //标题
            holder.vTitle.setText(info.optString("comment"));
            //积分变化
            holder.vScoreValue.setText(info.optString("val"));
            //描述
            holder.vDesc.setText(info.optString("desc"));
            //展开收起
            holder.vOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle reads the description's current visibility, so the expanded state
                    // lives in the row view, not in the JSON data.
                    if (holder.vDesc.getVisibility() == View.VISIBLE){
                        //当前为打开，需要收起
                        holder.vDesc.setVisibility(View.GONE);
                        holder.vOpen.setImageResource(R.mipmap.icon_arrow);
                    }else {
                        //当前为收起，需要打开
                        holder.vDesc.setVisibility(View.VISIBLE);
                        holder.vOpen.setImageResource(R.mipmap.icon_arrow_up);
                    }
                }
            });
        }

        private class ViewHolder {
            private TextView vTime;
            private TextView vTitle;
            private TextView vScoreValue;
            private ImageView vOpen;
            private TextView vDesc;
        }
    }
}
