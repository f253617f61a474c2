/*
 * Shows a paged list of the user's notice types and opens NoticeMineListActivity for the one
 * tapped. Scrolling near the list's end and swipe-to-refresh both call getInfoList. That method
 * and its callbacks share mCurPage, mTotalPage, isLoading and mRequestSeq with those listeners,
 * which decide which page is asked for next and whether a reply still counts. Each reply either
 * replaces the adapter's data or is appended to it, and TypeListAdapter draws each JSON object as
 * a row with an icon, a name and a count badge.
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

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;

import java.util.List;

import org.json.JSONObject;

public class NoticeTypeListActivity extends BaseActivity {

    private ImageView vBack;
    private ImageView vScan;
    private TextView vScanDesc;

    /**
     * Next page to request, starting at 1; it only advances after a successful reply, so a failed
     * page is asked for again on the next scroll.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;
    private TypeListAdapter mListAdapter = null;
    private List<JSONObject> mInfoList = null;
    private ListView vList;
    /**
     * Set in onPreExecute rather than before the call, and cleared by success, error or a refresh.
     */
    boolean isLoading = false;
    /**
     * Bumped on each refresh; a request remembers the value it started with and drops its result
     * if the two no longer match.
     */
    private int mRequestSeq = 0;

    private SwipeRefreshLayout vSwipeRefreshLayout;

    public NoticeTypeListActivity() {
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
        // Both scan views are hidden here, although setListeners still gives them click handlers.
        vScan.setVisibility(View.GONE);

        vScanDesc = (TextView) findViewById(R.id.scan_desc);
        vScanDesc.setVisibility(View.GONE);

        vList = (ListView) findView(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);

        TextView vTitle = (TextView) findView(R.id.title);
        vTitle.setText("我的同城布告");
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QrCodeActivity.class);
            }
        });

        vScanDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QrCodeActivity.class);
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Example: with 20 items, the first visible at 12 and 3 visible, 15 >= 15 triggers a
            // load. Once a successful reply raises mCurPage past mTotalPage, for example to 2 when
            // the total is 1, no more pages are requested.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page when within 5 items of the end
                if (totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
                    if (mCurPage <= mTotalPage) {
                        getInfoList();
                    }
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The sequence bump makes any in-flight reply stale, and clearing isLoading lets
                // this request through instead of being blocked by it.
                mCurPage = 1;
                mRequestSeq++;
                isLoading = false;
                getInfoList();
            }
        });
    }

    @Override
    protected void init() {
        // mInfoList is still null here; the adapter receives its data later through setDataSource.
        // This needs findViews to have run first, because vList is used.
        mListAdapter = new TypeListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mListAdapter);

        getInfoList();
    }

    private void getInfoList() {
        // onScroll fires repeatedly while the list moves, so this flag keeps one request in flight
        // at a time; a refresh supersedes any earlier request, whose result is then ignored.
        // It is cleared on both success and error so that paging can resume.
        if (isLoading) return;
        final int seq = mRequestSeq;

        NormalManager.instance().getMyNoticeTypeList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                isLoading = true;
                // The blocking dialog only appears for the first load into an empty list; a
                // refresh over existing rows relies on the swipe spinner instead.
                if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                    vLoadingDialog = DialogUtil.createLoadingDialog(NoticeTypeListActivity.this);
                }
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                // A stale reply closes its own dialog but leaves isLoading alone, since the
                // refresh that made it stale already reset that flag.
                if (seq != mRequestSeq) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    return;
                }
                mTotalPage = result.getTotalPage();
                // Page 1, as after a refresh, replaces the list; later pages are appended to it.
                if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                    mInfoList = result.getInfoList();
                } else {
                    mInfoList.addAll(result.getInfoList());
                }
                mListAdapter.setDataSource(mInfoList);
                mCurPage++;
                isLoading = false;
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                vSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                // The dialog is closed before the staleness check so it never stays open after a
                // superseded request fails.
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                if (seq != mRequestSeq) return;
                isLoading = false;
                vSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private class TypeListAdapter extends EfficientAdapter<JSONObject> {
        TypeListAdapter(Context ctx, List<JSONObject> DataSource) {
            super(ctx, DataSource);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_mine;
        }

        @Override
        protected void initView(View view) {
            // The holder is stored under the key R.id.tag_view, which is where bindView reads it
            // back from.
            Object tag = view.getTag();
            if (tag == null) {
                ViewHolder vh = new ViewHolder();
                vh.vName = (TextView) view.findViewById(R.id.name);
                vh.vIcon = (ImageView) view.findViewById(R.id.icon);
                vh.vNum = (TextView) view.findViewById(R.id.num);
                view.setTag(R.id.tag_view, vh);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            ViewHolder vh = (ViewHolder) view.getTag(R.id.tag_view);
            // Rows with no data keep whatever the recycled view last showed.
            if (info == null) return;

            ImageLoader.instance().displayImage(vh.vIcon, info.optString("notice_ico"));
            vh.vName.setText(info.optString("notice_name"));
            // optInt yields 0 when notice_num is missing, which hides the badge.
            int num = info.optInt("notice_num");
            if (num > 0) {
                vh.vNum.setVisibility(View.VISIBLE);
                vh.vNum.setText(num + "");
            } else {
                vh.vNum.setVisibility(View.GONE);
            }

            // The listener captures this row's info, so each bind replaces the previous handler on
            // a recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), NoticeMineListActivity.class);
                    intent.putExtra("type", info.optString("notice_id"));
                    intent.putExtra("id", info.optString("notice_name"));
                    startActivity(intent);
                }
            });
        }

        /**
         * Caches the row's icon, name and count views so bindView avoids repeated lookups.
         */
        private class ViewHolder {
            private ImageView vIcon;
            private TextView vName;
            private TextView vNum;
        }
    }
}
