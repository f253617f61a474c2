/*
 * Shows the user's favourite categories as a paged, pull-to-refresh list, where each row shows a
 * name and, when present and not "0", a favourite count. Tapping a row opens FavListActivity for
 * that category. The scroll listener, the refresh listener and the request callbacks all share
 * mCurPage, mTotalPage, isLoading and mInfoList. Together these decide which page is fetched next
 * and whether the result replaces or extends the list. The adapter is bound once in init and
 * afterwards only receives new data through setDataSource.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;

import java.util.List;

import org.json.JSONObject;

public class FavTypeListActivity extends BaseActivity {

    private ImageView vBack;
    private ImageView vScan;
    private TextView vScanDesc;
    private ListView vList;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    /**
     * 1-based number of the next page to request; onSuccess advances it, and a pull-to-refresh
     * resets it to 1.
     */
    private int mCurPage = 1;
    /**
     * Page count reported by the last successful response; scroll paging stops once mCurPage
     * passes it.
     */
    private int mTotalPage = 1;
    private TypeListAdapter mListAdapter = null;
    /**
     * Null until the first successful response; onSuccess replaces it on page 1 and appends to it
     * on later pages.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Guards getInfoList so only one request is in flight; set in onPreExecute and cleared in
     * onSuccess and onError.
     */
    boolean isLoading = false;

    public FavTypeListActivity() {
        super(R.layout.activity_food_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vScan = (ImageView) findViewById(R.id.scan);
        // The scan controls are hidden on this screen, so the listeners attached to them in
        // setListeners cannot be reached by a tap here.
        vScan.setVisibility(View.GONE);
        vScanDesc = (TextView) findViewById(R.id.scan_desc);
        vScanDesc.setVisibility(View.GONE);
        vList = (ListView) findView(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        TextView vCenterTitle = (TextView) findView(R.id.title);
        vCenterTitle.setText("我的收藏");
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavTypeListActivity.this.finish();
            }
        });
        vScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(QrCodeActivity.class);
            }
        });
        vScanDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(QrCodeActivity.class);
            }
        });
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Prefetches once the visible window is within 5 rows of the end; e.g. 20 rows
                // with first 10 and 6 visible gives 16 >= 15, so it loads, while mCurPage <=
                // mTotalPage stops it after the last page.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
                    getInfoList();
                }
            }
        });
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A request is already running, so the spinner is stopped straight away instead of
                // waiting; that running request is not restarted.
                if (isLoading) {
                    vSwipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Requesting page 1 makes onSuccess replace the list instead of appending to it.
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    @Override
    protected void init() {
        // mInfoList is still null here, so the adapter starts empty and is filled later by
        // onSuccess through setDataSource.
        mListAdapter = new TypeListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mListAdapter);
        getInfoList();
    }

    private void getInfoList() {
        if (!isLoading) {
            NormalManager.instance().getFavTypeList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                // Each request gets its own dialog field, so one callback only ever dismisses the
                // dialog its own onPreExecute created.
                private Dialog vLoadingDialog = null;
                @Override
                public void onPreExecute() {
                    isLoading = true;
                    // The blocking dialog appears only for a first load with nothing on screen;
                    // later pages and refreshes over existing rows rely on the list or swipe
                    // spinner instead.
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vLoadingDialog = DialogUtil.createLoadingDialog(FavTypeListActivity.this);
                    }
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    mTotalPage = result.getTotalPage();
                    // Replaces the list on page 1 or when nothing is held yet, otherwise appends;
                    // e.g. after page 1 held 10 rows, page 2 with 10 more gives 20.
                    if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                        mInfoList = result.getInfoList();
                    } else {
                        mInfoList.addAll(result.getInfoList());
                    }

                    mListAdapter.setDataSource(mInfoList);
                    // Advances only on success, so the next scroll or refresh asks for the
                    // following page.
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
    }

    private class TypeListAdapter extends EfficientAdapter<JSONObject> {

        TypeListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_mine;
        }

        @Override
        protected void initView(View v) {
            // Builds the holder once per row view and stores it under the R.id.tag_view key, which
            // is where bindView reads it back.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vIcon = (ImageView) v.findViewById(R.id.icon);
                holder.vIcon.setVisibility(View.GONE);
                holder.vNum = (TextView) v.findViewById(R.id.num);
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                holder.vName.setText(info.optString("name"));

                String num = info.optString("fav_total");
                // A missing or "0" count hides the badge; e.g. "3" is shown, while "" and "0" are
                // hidden.
                if (StringUtil.isEmpty(num) || num.equals("0")) {
                    holder.vNum.setVisibility(View.GONE);
                } else {
                    holder.vNum.setVisibility(View.VISIBLE);
                    holder.vNum.setText(num);
                }

                // The listener is set again on every bind, so a recycled row view always opens the
                // item it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes type_id, type and name from the row's JSON under the extras
                        // "type", "typeName" and "id".
                        Intent intent = new Intent(getApplicationContext(), FavListActivity.class);
                        intent.putExtra("type", info.optString("type_id"));
                        intent.putExtra("typeName", info.optString("type"));
                        intent.putExtra("id", info.optString("name"));
                        startActivity(intent);
                    }
                });
            }
        }

        private class ViewHolder {
            private TextView vName, vNum;
            private ImageView vIcon;
        }
    }
}
