/*
 * Shows a paged, pull-to-refresh list of users from NormalManager, optionally narrowed by a tag
 * picked in TagsActivity. Every reload path calls getUserList: the scroll listener, swipe refresh,
 * clearing the filter and the filter result. mLastID drives paging: null asks for the first page
 * and replaces the list, while any other value asks for rows after it and appends them. isLoading
 * drops calls while a request is running, and mHasMore stops scroll paging after an empty page.
 * The inner adapter draws each JSON user row and opens either a private chat or UserPageActivity.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.widget.TagView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends BaseActivity {

    private ImageView vBack;
    private ListView vList;
    private LinearLayout vFilterLayout;
    private RelativeLayout vFilterTagLayout;
    private TextView vFilter;
    private ImageView vGuide;

    // 加载控件
    private SwipeRefreshLayout vSwipeRefreshLayout;

    // 数据
    private boolean mHasMore = true;
    /**
     * Paging cursor: null means load from the start; after each successful load it holds the
     * "sign" value of the last row in mInfoList.
     */
    private String mLastID = null;
    private TopicListAdapter mAdapter;
    private List<JSONObject> mInfoList;
    /**
     * Current filter tag, whose id is sent with every request; null means no filter.
     */
    private BaseInfo<JSONObject> mTag = null;

    // 筛选标志
    private static final int REQUEST_FILTER_SELECT = 0;

    /**
     * Set in onPreExecute and cleared in both onSuccess and onError, so getUserList ignores calls
     * while a request is in flight, such as repeated onScroll events.
     */
    boolean isLoading = false;

    /**
     * The view fields are nulled here and filled later in findViews.
     */
    public UserListActivity() {
        super(R.layout.activity_user_list, false, false);
        vList = null;
        vFilterLayout = null;
        vFilterTagLayout = null;
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vFilterLayout = (LinearLayout) findView(R.id.filter_layout);
        vFilterTagLayout = (RelativeLayout) findView(R.id.filter_tag_layout);
        vList = (ListView) findView(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        ((TextView)findView(R.id.title)).setText("找人");
        ((ImageView)findView(R.id.scan)).setVisibility(View.GONE);
        vFilter = (TextView) findView(R.id.scan_desc);
        vFilter.setText("筛选");

        vGuide = (ImageView) findViewById(R.id.guide);
    }

    @Override
    protected void setListeners() {

        vGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vGuide.setVisibility(View.GONE);
            }
        });

        // 返回
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 筛选
        vFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen filter comes back through onActivityResult under
                // REQUEST_FILTER_SELECT.
                Intent intent = new Intent(getApplicationContext(), TagsActivity.class);
                intent.putExtra("type", "在");
                intent.putExtra("typeName", "寻找身边的小伙伴");
                intent.putExtra("isFav", true);
                startActivityForResult(intent, REQUEST_FILTER_SELECT);
            }
        });

        // 分页加载
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Skips paging while the list is empty, so an empty adapter cannot trigger loads
                // by itself; init makes the first request.
                if (totalItemCount > 0) {
                    // Loads more when the last visible row is within five rows of the end. For
                    // example, with 20 rows and 8 visible, this fires once firstVisibleItem
                    // reaches 7, because 7 + 8 = 15 >= 20 - 5.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                        if (mHasMore) {
                            // 加载数据
                            getUserList();
                        }
                    }
                }
            }
        });

        // 下拉刷新
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the cursor makes onSuccess replace the list instead of appending to it.
                mLastID = null;
                getUserList();
            }
        });

        // 清除筛选条件
        vFilterTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dropping the tag and cursor reloads the unfiltered list from its first page.
                mTag = null;
                mLastID = null;
                vFilterLayout.setVisibility(View.GONE);
                getUserList();
            }
        });

    }

    @Override
    protected void init() {

        // The guide overlay shows only while the stored flag is 0. Writing 1 straight afterwards
        // means later openings of this screen skip the overlay.
        int showFlg = StorageUtil.getIntDataFromSharedPreferences(getApplicationContext(), "lcFile", "user_filter_guide");
        if (showFlg == 0) {
            vGuide.setVisibility(View.VISIBLE);
        } else {
            vGuide.setVisibility(View.GONE);
        }

        StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(), "lcFile", "user_filter_guide", 1);

        // mInfoList is still null at this point; the first onSuccess supplies the rows through
        // setDataSource.
        mAdapter = new TopicListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);

        getUserList();
    }

    /**
     *
     * 取得用户列表
     *
     */
    private void getUserList() {

        // Returns at once while a request runs. A refresh or filter change made meanwhile is
        // therefore not queued.
        if (isLoading)
            return;

        // The filter id stays null when no tag is selected.
        String id = null;
        if (mTag != null)
            id = mTag.getId();

        NormalManager.instance().getUserList(mLastID, id, new ContentListener<ResultInfo<JSONObject>>() {

            // Each request gets its own dialog field, so onSuccess and onError dismiss only the
            // dialog this request opened.
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {

                isLoading = true;

                // The blocking dialog appears only for a first-page load onto an empty list.
                // Refreshes rely on the swipe spinner, and page loads show no indicator.
                if (StringUtil.isEmpty(mLastID)) {
                    if (mInfoList == null || mInfoList.size() == 0) {
                        vLoadingDialog = DialogUtil.createLoadingDialog(UserListActivity.this);
                    }
                }
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {

                if (result != null) {

                    List<JSONObject> infoList = result.getInfoList();

                    // 有无数据
                    if (infoList == null || infoList.size() == 0) {
                        // An empty page ends scroll paging. If it was a first-page load, the list
                        // is cleared, so a filter with no matches shows no rows.
                        mHasMore = false;
                        if (mLastID == null) {
                            mInfoList = new ArrayList<>();
                        }
                    } else {
                        mHasMore = true;

                        if (mLastID == null) {
                            // A first page replaces the list outright; later pages are appended.
                            mInfoList = infoList;
                        } else {
                            if (mInfoList == null) {
                                mInfoList = new ArrayList<>();
                            }
                            mInfoList.addAll(result.getInfoList());
                        }
                    }

                    // The adapter is handed the list even when nothing changed, keeping it in step
                    // after a replace.
                    mAdapter.setDataSource(mInfoList);

                    // 获得最后一条ID
                    if (mInfoList != null && mInfoList.size() > 0) {
                        JSONObject lastInfo = mInfoList.get(mInfoList.size() - 1);
                        // optString returns an empty string, not null, when "sign" is absent, so
                        // the next response is still appended rather than treated as a first page.
                        // After an empty first page the list is empty, and mLastID stays null.
                        mLastID = lastInfo.optString("sign");
                    }
                }

                // Cleanup runs even when result is null, so the spinner, dialog and loading flag
                // never stay stuck after a successful call.
                vSwipeRefreshLayout.setRefreshing(false);
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                isLoading = false;
            }

            @Override
            public void onError(String msg) {

                // Errors keep the current list and cursor, so a later scroll or refresh retries
                // from the same point.
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                vSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks leave the filter and list untouched.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_FILTER_SELECT:

                    // The picked city arrives in the "info" extra and is shown as the preferred
                    // city label.
                    CityInfo mCity = (CityInfo) data.getSerializableExtra("info");

                    // 显示优先城市
                    TextView vFirstCity = (TextView) findViewById(R.id.first_city);
                    vFirstCity.setText("优先: " + mCity.nameCn);

                    // The tag travels through the shared static map under "info" and is removed
                    // once read, so it is used only once. If it is absent, the previous mTag
                    // remains in effect.
                    if (LCApplication.mHashMap.containsKey("info")) {
                        mTag = (BaseInfo<JSONObject>) LCApplication.mHashMap.get("info");
                        LCApplication.mHashMap.remove("info");
                    }

                    // The filter bar appears only when the tag carries a JSON payload, whose
                    // "name" is shown with the outlined yellow style.
                    if (mTag != null) {

                        JSONObject info = mTag.getInfo();
                        if (info != null) {
                            vFilterLayout.setVisibility(View.VISIBLE);

                            TextView vTag = (TextView) findViewById(R.id.filter_tag);
                            vTag.setText(info.optString("name"));
                            vTag.setBackgroundDrawable(getBgColor());
                            vTag.setTextColor(getResources().getColor(R.color.txt_yellow));
                        }
                    }

                    // A new filter always reloads from the first page.
                    mLastID = null;
                    getUserList();
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     *
     * 圆角边框
     *
     */
    private GradientDrawable getBgColor() {

        // Builds an outline badge with a 4 px corner radius, a 2 px yellow stroke and a
        // transparent fill; GradientDrawable takes these sizes in pixels.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(4);
        drawable.setStroke(2, getResources().getColor(R.color.txt_yellow));
        drawable.setColor(getResources().getColor(R.color.transparent));

        return drawable;
    }

    /**
     *
     * 用户列表适配器
     *
     */
    private class TopicListAdapter extends EfficientAdapter<JSONObject> {

        /**
         * Caches the row's child views so bindView avoids repeated findViewById lookups.
         */
        private class ViewHolder {
            private ImageView vAvatar;
            private TextView vName;
            private TextView vSendMsg;
            private TextView vBaseInfo;
            private ImageView vSexIcon;
            private TagView vTagLayout;
        }

        TopicListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_user;
        }

        @Override
        protected void initView(View v) {
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vSendMsg = (TextView) v.findViewById(R.id.send_msg);
                holder.vBaseInfo = (TextView) v.findViewById(R.id.base_info);
                holder.vSexIcon = (ImageView) v.findViewById(R.id.icon_sex);
                holder.vTagLayout = (TagView) v.findViewById(R.id.tag_layout);

                holder.vTagLayout.setShowType(0);

                // The tag row gets the screen width minus 112 dp of side space. For example, if
                // dip2px returns 336, a 1080 px screen leaves 744 px for tags.
                int bank = SystemUtil.dip2px(getApplicationContext(), 112);
                int width = LCApplication.SCREEN_W - bank;
                holder.vTagLayout.setLayoutWidth(width);

                // The holder is stored under the R.id.tag_view key, and bindView reads it back
                // with that same key.
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int position) {

            // The holder here is the one initView stored on this row view.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                ImageLoader.
                        instance().
                        displayRoundedImage(holder.vAvatar, info.optString("headpic"));

                // 昵称
                holder.vName.setText(info.optString("nickname"));

                // 基本信息描述
                String address = info.optString("address");
                String ageTag = info.optString("tag_age");

                // The four branches cover each mix of empty and non-empty address and age tag. For
                // example, address "X" with age "Y" gives "X·Y". When both are empty, a single
                // space is set rather than leaving the row's old text.
                if (StringUtil.isEmpty(address) && StringUtil.isEmpty(ageTag)) {

                    holder.vBaseInfo.setText(" ");

                } else if (StringUtil.isEmpty(address) && !StringUtil.isEmpty(ageTag)) {

                    holder.vBaseInfo.setText(ageTag);

                } else if (!StringUtil.isEmpty(address) && StringUtil.isEmpty(ageTag)) {

                    holder.vBaseInfo.setText(address);

                } else if (!StringUtil.isEmpty(address) && !StringUtil.isEmpty(ageTag)) {

                    holder.vBaseInfo.setText(address + "·" + ageTag);

                }

                // optInt yields 0 for a missing "sex". The icon is made visible first because a
                // recycled row may still have it hidden.
                int sex = info.optInt("sex");
                holder.vSexIcon.setVisibility(View.VISIBLE);
                if (sex == 1) {
                    holder.vSexIcon.setImageResource(R.mipmap.sex_boy);
                } else if (sex == 2) {
                    holder.vSexIcon.setImageResource(R.mipmap.sex_girl);
                } else if (sex == 0) {
                    holder.vSexIcon.setVisibility(View.GONE);
                }

                // 标签内容
                JSONArray jaTag = info.optJSONArray("tags");
                // Blank entries are skipped, but each tag's id is its original array index, so ids
                // can have gaps. For example, ["a","","b"] gives ids "0" and "2".
                if (jaTag != null) {
                    List<BaseInfo<JSONObject>> tags = new ArrayList<>();

                    for (int i = 0; i < jaTag.length(); i++) {

                        String strTag = jaTag.optString(i);
                        if (!StringUtil.isEmpty(strTag)) {
                            JSONObject data = new JSONObject();

                            try {
                                data.putOpt("name", strTag);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            BaseInfo<JSONObject> tag = new BaseInfo<>("" + i, data);
                            tags.add(tag);
                        }
                    }

                    holder.vTagLayout.setDataSource(tags);
                }

                // 发消息
                holder.vSendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The chat opens with "rong_uid" as the target and the nickname as its
                        // title; the slide transition follows the chat launch.
                        String rongID = info.optString("rong_uid");
                        String nickName = info.optString("nickname");

                        Bundle bundle = new Bundle();
                        bundle.putString("title", rongID);
                        bundle.putString("targetId", nickName);

                        RongIM.getInstance().startPrivateChat(getApplicationContext(), rongID, nickName);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                // 跳转到用户首页
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the tapped user's page with isFav false and the row's "uid" as the
                        // id.
                        Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", info.optString("uid"));
                        startActivity(intent);
                    }
                });

            }
        }
    }

}
