/*
 * Loads a paged notice list from NormalManager.getMyNoticeList for the type passed in the intent,
 * and shows it in a ListView. Taps open a detail screen, and long presses offer deletion.
 * getNoticeList requests page mCurPage, then replaces or appends to mInfoList, advances the page
 * and switches between the list and the blank layout. onResume starts the first load whenever
 * nothing is held, and the scroll listener asks for further pages near the end. mIsLoading stops
 * overlapping requests. Deletions, whether from a long press or from a detail result, remove the
 * entry from mInfoList and hand the list back to the adapter.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.List;

import org.json.JSONObject;

public class NoticeMineListActivity extends BaseActivity {
    private ListView vList = null;
    private LinearLayout vBlankLayout = null;

    private ImageView vBack;
    private TextView vTitle;

    private NoticeListAdapter mAdapter;

    /**
     * Null until the first successful load. After that it is the list returned by
     * result.getInfoList(), which later pages append into and deletions remove from before it is
     * passed back through setDataSource.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Next page to request, starting at 1. mTotalPage comes from the latest response, and paging
     * continues while mCurPage <= mTotalPage. For example, with 3 pages the requests are 1, 2 and
     * 3, and at 4 they stop.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;
    /**
     * Set in onPreExecute and cleared in onSuccess or onError, so scroll events during a request
     * do not start another one.
     */
    private boolean mIsLoading = false;
    private String mType = null;

    public NoticeMineListActivity() {
        super(R.layout.activity_mynotoicelist, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vTitle = (TextView) findView(R.id.title);

        vList = (ListView) findView(R.id.list);
        vBlankLayout = (LinearLayout) findView(R.id.blank_layout);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position is checked against mInfoList because the list is null before the
                // first load completes.
                if (position >= 0 && mInfoList != null && position < mInfoList.size()) {
                    JSONObject info = mInfoList.get(position);
                    if (info != null) {
                        // A non-empty jump_error is shown as a message instead of opening any
                        // detail screen.
                        String jump_err = info.optString("jump_error");
                        if (!StringUtil.isEmpty(jump_err)) {
                            UIUtil.showShortMessage(jump_err);
                        } else {
                            //如果是匿名公告就跳匿名公告详情
                            String type = info.optString("type");
                            Intent intent = new Intent(getApplicationContext(), NoticeDetailActivity.class);
                            // Both targets receive the notice id and are started with
                            // REQUEST_DETAIL, so onActivityResult can remove an entry deleted on
                            // the detail screen.
                            if ("notice_anonymous".equals(type)) {
                                intent = new Intent(getApplicationContext(), HoleDetailActivity.class);
                            }
                            intent.putExtra("id", info.optString("id"));
                            startActivityForResult(intent, REQUEST_DETAIL);
                        }
                    }
                }
            }
        });

        vList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Returning true consumes an out-of-range long press. A null entry returns false
                // instead, leaving the event unconsumed.
                if (mInfoList == null || mInfoList.size() <= position) {
                    return true;
                }

                final JSONObject jo = mInfoList.get(position);
                if (jo == null)
                    return false;

                final ConfirmDialog dialog = new ConfirmDialog(NoticeMineListActivity.this, "确认删除这条告示?");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The server delete is sent and the row is removed at the position
                        // captured when the long press happened, without waiting for the callback.
                        delNotice(jo.optString("id"));
                        mInfoList.remove(position);
                        mAdapter.setDataSource(mInfoList);
                        dialog.dismiss();
                    }
                });

                dialog.show();
                return true;
            }
        });


        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible index, i1 the visible count and i2 the total. For
                // example, with 20 items, first 10 and 6 visible, 16 >= 15 triggers the next page.
                // The i2 > 0 check leaves the first page to onResume.
                if (i2 > 0 && i + i1 >= i2 - 5) {// 剩余n项时开始获取下一页
                    if (mCurPage <= mTotalPage && !mIsLoading) {
                        getNoticeList();
                    }
                }
            }
        });
    }


    @Override
    protected void init() {
        // The "id" extra is used as the title text.
        mType = getIntent().getStringExtra("type");
        String name = getIntent().getStringExtra("id");
        vTitle.setText(name);
        // mInfoList is still null here, so the adapter starts empty and gets its rows later
        // through setDataSource.
        mAdapter = new NoticeListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);
    }

    private void delNotice(String id) {
        //删除
        NormalManager.instance().delNotice(id, new ContentListener<String>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String result) {
                UIUtil.showShortMessage(result);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private final int REQUEST_DETAIL = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            String id = data.getStringExtra("id");
            boolean isDelete = data.getBooleanExtra("isDelete", false);

            if (isDelete && !StringUtil.isEmpty(id) && mInfoList != null && mInfoList.size() != 0) {
                // Only the first entry whose id matches is removed, and the method then returns.
                for (int i = 0; i < mInfoList.size(); i++) {
                    JSONObject jo = mInfoList.get(i);
                    if (jo != null && id.equals(jo.optString("id"))) {
                        mInfoList.remove(i);
                        mAdapter.setDataSource(mInfoList);
                        return;
                    }
                }
            }
        }
    }

    private class NoticeListAdapter extends EfficientAdapter<JSONObject> {

        NoticeListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
            // Stores the given context in the activity's own mContext field.
            NoticeMineListActivity.this.mContext = context;
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_my_notice;
        }

        @Override
        protected void initView(View v) {
            // The holder is created only for a view with no tag, so recycled rows keep their
            // lookups. bindView depends on this tag being set.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vTitle = (TextView) v.findViewById(R.id.title);

                holder.vStatus = (TextView) v.findViewById(R.id.status);
                holder.vCityTime = (TextView) v.findViewById(R.id.city_time);
                holder.vContent = (TextView) v.findViewById(R.id.content);

                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View v, JSONObject info, int pos) {
            ViewHolder holder = (ViewHolder) v.getTag();

            if (info != null) {
                holder.vTitle.setText(info.optString("title"));

                holder.vCityTime.setText(info.optString("attribute"));
                holder.vContent.setText(info.optString("content"));

                /* 审核状态 0=审核中 1=通过 2=不通过 3=过期*/
                int status = info.optInt("status");

                //初始化状态
                holder.vTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black0));
                // The title color and status visibility are reset on every bind because rows are
                // recycled. Without the reset, a row hidden for status 1 would stay hidden when it
                // is reused for another status.
                holder.vStatus.setVisibility(View.VISIBLE);

                // optInt returns 0 when "status" is missing, so such items show the in-progress
                // label.
                switch (status) {
                    case 0:
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray3));
                        holder.vStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                        holder.vStatus.setText("处理中");
                        break;
                    case 1:
                        holder.vStatus.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
                        holder.vStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                        holder.vStatus.setText("未通过审核");
                        break;
                    case 3:
                        holder.vStatus.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray3));
                        holder.vStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                        holder.vStatus.setText("已过期");
                        break;
                }
            }
        }

        private class ViewHolder {
            private TextView vTitle;
            private TextView vStatus;
            private TextView vCityTime;
            private TextView vContent;
        }
    }


    private void getNoticeList() {
        NormalManager.instance().getMyNoticeList(mType, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
            // Belongs to this single request. It is created only for an initial load, and it is
            // dismissed on success or error.
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                mIsLoading = true;
                // The loading dialog appears only when page 1 is requested with nothing loaded
                // yet. Later pages load without it.
                if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                    vLoadingDialog = DialogUtil.createLoadingDialog(NoticeMineListActivity.this);
                }
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                mIsLoading = false;
                if (result != null) {
                    mTotalPage = result.getTotalPage();

                    // Page 1, or an empty or missing list, replaces mInfoList. Otherwise the new
                    // page is appended to the existing entries.
                    if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                        mInfoList = result.getInfoList();
                    } else {
                        mInfoList.addAll(result.getInfoList());
                    }

                    // An empty result shows the blank layout. Otherwise the list is shown and the
                    // adapter is refreshed with the merged list.
                    if (mInfoList == null || mInfoList.size() == 0) {
                        setBlankLayoutStatus(0);
                    } else { // 显示有内容界面
                        setBlankLayoutStatus(1);
                        mAdapter.setDataSource(mInfoList);
                    }

                    // Advanced only after a non-null result, so a failed request retries the same
                    // page on the next scroll.
                    mCurPage++;

                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                mIsLoading = false;
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 only when nothing is held, so returning from a detail screen keeps
        // the current list and page.
        if (mInfoList == null || mInfoList.size() == 0) {
            mCurPage = 1;
            getNoticeList();
        }

        super.onResume();
    }

    /**
     * 设置空白界面状态
     *
     * @param status 0=无内容 1=有内容
     */
    private void setBlankLayoutStatus(int status) {

        // Case 0 shows the blank view and wires its go_publish button to close this screen and put
        // 2 under "mainIndex" in LCApplication.mHashMap. Case 1 hides the blank view.
        switch (status) {
            case 0:
                vBlankLayout.setVisibility(View.VISIBLE);
                TextView vToPublish = (TextView) vBlankLayout.findViewById(R.id.go_publish);
                vToPublish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) { //去发布
                        finish(); //跳发布
                        LCApplication.mHashMap.put("mainIndex", 2);
                    }
                });
                break;
            case 1:
                vBlankLayout.setVisibility(View.GONE);
                break;
        }
    }
}
