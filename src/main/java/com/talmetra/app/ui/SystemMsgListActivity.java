/*
 * Shows the paged list of system messages, loading pages from NormalManager.getSysMsgList and
 * adding each one to mInfoList, which backs SysMsgListAdapter. init fetches page 1, and the scroll
 * listener asks for the next page as the user nears the end, while isLoading keeps at most one
 * request running. Tapping a message that has a url marks it read in memory and opens it in
 * UrlActivity. The set read button asks the server to mark everything read and clears every is_new
 * flag in the list. An empty result shows the blank layout instead of the list.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息列表
 */
public class SystemMsgListActivity extends BaseActivity {

    private ListView vList = null;
    private SysMsgListAdapter mAdapter;
    /**
     * Messages shown so far. It is null until the first successful response, replaced for page 1
     * and appended to for later pages.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Next page to request, starting at 1 and incremented after each successful response;
     * scrolling stops requesting once it passes mTotalPage.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;

    private LinearLayout vBlankLayout = null;
    private ImageView vBack;
    private TextView vSetRead;
    private LinearLayout vOpLayout;
    /**
     * Set in onPreExecute and cleared on success or error, so scroll events that fire during a
     * load do not start a second request.
     */
    boolean isLoading = false;

    public SystemMsgListActivity() {
        super(R.layout.activity_msglist, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vList = (ListView) findView(R.id.list);
        vOpLayout = (LinearLayout) findView(R.id.op_layout);
        vOpLayout.setVisibility(View.GONE);
        vSetRead = (TextView) findView(R.id.set_read);
        vSetRead.setVisibility(View.VISIBLE);
        TextView vTitle = (TextView) findView(R.id.title);
        vTitle.setText("系统消息");
        LinearLayout vSysMsgLayout = (LinearLayout) findView(R.id.sys_msg_layout);
        vSysMsgLayout.setVisibility(View.GONE);
        vBlankLayout = (LinearLayout) findView(R.id.blank_layout);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores a position that mInfoList no longer holds.
                if (mInfoList != null && mInfoList.size() > position) {
                    JSONObject jo = mInfoList.get(position);
                    // Only messages with a non-empty url respond to a tap; the rest stay unread.
                    if (jo != null && !StringUtil.isEmpty(jo.optString("url"))) {
                        try {
                            // Marks the message read in memory only, with no server call, so the
                            // change is local to this list.
                            jo.put("is_new", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mInfoList.remove(position);
                        mInfoList.add(position, jo);
                        // Refreshing the adapter redraws the row with the read background before
                        // the detail screen opens.
                        mAdapter
                            .setDataSource(mInfoList);
                        Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
                        intent.putExtra("url", jo.optString("url"));
                        startActivity(intent);
                    }
                }
            }
        });

        vSetRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // readAll runs asynchronously; the local flags below are cleared at once, whatever
                // that request returns.
                readAll();
                if (mInfoList != null) {
                    List<JSONObject> list = new ArrayList<>();
                    for (int i = 0; i < mInfoList.size(); i++) {
                        JSONObject jo = mInfoList.get(i);
                        try {
                            jo.put("is_new", 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        list.add(jo);
                    }
                    mInfoList = list;
                    mAdapter.setDataSource(mInfoList);
                }
            }
        });
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Prefetches when the last visible row is within five rows of the end. With 20
                // rows, the first visible at 10 and 6 visible, 16 >= 15, so the next page is
                // requested.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
                    // mCurPage has already moved past the last loaded page. With mTotalPage 3,
                    // pages 1 to 3 are requested and this check fails once mCurPage reaches 4.
                    if (mCurPage <= mTotalPage) {
                        getMsgList();
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        // The adapter starts with mInfoList, which is still null here, and gets its data through
        // setDataSource once a page arrives.
        mAdapter = new SysMsgListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);
        getMsgList();
    }

    private void getMsgList() {
        // Skips the call while an earlier page request is still running.
        if (!isLoading) {
            NormalManager.instance().getSysMsgList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

                private Dialog vLoadingDialog = null;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    // The loading dialog appears only for the first load into an empty list, not
                    // for later pages fetched while scrolling.
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vLoadingDialog = DialogUtil.createLoadingDialog(SystemMsgListActivity.this);
                    }
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    if (result != null) {
                        // Each response updates the total page count that limits further scroll
                        // requests.
                        mTotalPage = result.getTotalPage();
                        // Later pages are appended. For page 1, or when the current list is null
                        // or empty, the response list replaces it.
                        if (mCurPage != 1 && (mInfoList != null && mInfoList.size() != 0)) {
                            mInfoList.addAll(result.getInfoList());
                        } else {
                            mInfoList = result.getInfoList();
                        }
                        if (mInfoList != null && (mInfoList.size() != 0)) {
                            setBlankLayoutStatus(1);
                            mAdapter.setDataSource(mInfoList);
                        } else {
                            setBlankLayoutStatus(0);
                        }
                        // Advanced only on success, so a failed page is requested again on the
                        // next qualifying scroll.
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
     * Status 0 shows the blank layout and 1 hides it so the list is visible; any other value
     * changes nothing.
     */
    private void setBlankLayoutStatus(int status) {
        switch (status) {
        case 0:// 空布局
            vBlankLayout.setVisibility(View.VISIBLE);
            break;
        case 1:// 显示列表
            vBlankLayout.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    private class SysMsgListAdapter extends EfficientAdapter<JSONObject> {

        SysMsgListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_sys_msg;
        }

        @Override
        protected void initView(View v) {
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vTime = (TextView) v.findViewById(R.id.time);
                holder.vTitle = (TextView) v.findViewById(R.id.title);
                holder.vLine = v.findViewById(R.id.line);
                holder.vToDetail = (LinearLayout) v.findViewById(R.id.to_detail);
                holder.vMsgLayout = (LinearLayout) v.findViewById(R.id.msg_layout);
                // The holder is stored under the R.id.tag_view key, which bindView reads back to
                // reach the row's views.
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, JSONObject info, int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                holder.vTitle.setText(info.optString("content"));
                // The time field is read as seconds and multiplied by 1000 to get the milliseconds
                // that getPublishTimeByMillis takes.
                holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000));
                // An is_new of 1 gets the unread background. Any other value, including a missing
                // field read as 0, gets the normal one.
                boolean isNew = (info.optInt("is_new") == 1);
                if (isNew) {
                    holder.vMsgLayout.setBackgroundResource(R.drawable.sys_msg_bg_unread);
                } else {
                    holder.vMsgLayout.setBackgroundResource(R.drawable.sys_msg_bg);
                }
                // The divider and detail link show only when the message has a url, the same rows
                // that respond to a tap.
                if (StringUtil.isEmpty(info.optString("url"))) {
                    holder.vLine.setVisibility(View.GONE);
                    holder.vToDetail.setVisibility(View.GONE);
                } else {
                    holder.vLine.setVisibility(View.VISIBLE);
                    holder.vToDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        private class ViewHolder {
            private TextView vTime;
            private TextView vTitle;
            private View vLine;
            private LinearLayout vToDetail;
            private LinearLayout vMsgLayout;

        }
    }

    private void readAll() {
        // Sends "1" to NormalManager.readAll and shows the server's text on success or the error
        // text on failure.
        NormalManager.instance().readAll("1", new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String result) {
                UIUtil.showShortMessage(result);
            }

            @Override
            public void onError(String msg) {
                UIUtil.showShortMessage(msg);
            }
        });
    }

}
