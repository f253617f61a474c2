/*
 * Shows a paged, pull-to-refresh list of notices of one kind, with a filter dialog for type, time
 * range and tags, and keeps list rows in step with the detail screen. onCreate builds the adapter
 * and reads the kind, tip text and tag array from the arguments; onCreateView wires the views and
 * starts the first load. Every load goes through getNoticesList, which sends mCurPage, the kind,
 * the chosen type and time, the selected tags and the last row's reply_time to NoticeManager; its
 * callback either replaces or appends to mInfoList and advances the page. A pull, a filter commit,
 * refreshData and a posted CityInfo event each reset the page to 1 and clear mLastReplyTime before
 * loading, so the next result replaces the list. Favourite taps in rows and results from the
 * detail screen edit the matching JSONObject in mInfoList and hand the list back to the adapter.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.LCListItemImageShowView;
import com.talmetra.app.widget.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging cursor, filter choices and loaded rows are plain fields that the load callback, the
 * scroll listener, the filter dialog and the row handlers all read and write.
 */
public class NoticeListFragment extends BaseFragment {

    /**
     * Notice kind from the "type" argument; sent with every list request and compared with
     * ConfigManager constants to pick the filter labels.
     */
    private String mTid = null;
    /**
     * Optional tip text from the "tip" argument; when empty the tip banner is hidden.
     */
    private String mListTip = null;

    private NoticeAdapter mAdapter = null;
    /**
     * Total page count from the last successful response; it starts at 1 so that page 1 counts as
     * loadable before any reply arrives.
     */
    private int mTotalPage = 1;
    /**
     * Next page to request, not the last page shown: it starts at 1, each successful load adds
     * one, and every reload sets it back to 1. With mTotalPage 3, pages 1, 2 and 3 are fetched and
     * the counter ends at 4, which stops scroll paging.
     */
    private int mCurPage = 1;
    /**
     * Keeps getNoticesList from starting a second request; set in the request's onPreExecute and
     * cleared on success or error.
     */
    private boolean isLoading = false;
    /**
     * Rows shown in the list; a page-1 result replaces it, later pages append to it, and favourite
     * and detail results edit rows in place.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    private final int REQUEST_DETAIL = 0;

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private List<TextView> vTypeViewList;
    /**
     * Selected type filter; compared with the integer value of each type button's string tag, so
     * those tags must parse as integers.
     */
    private int mType = 0;
    private List<TextView> vTimeViewList;
    /**
     * Selected time filter, matched against the time buttons' string tags in the same way as
     * mType.
     */
    private int mTime = 0;
    /**
     * Tag picker inside the filter dialog; it stays null until the dialog is opened once, and
     * while it is null requests carry no tags.
     */
    private MultipleTextView vTagLayout;
    /**
     * Created on the first filter tap and then kept, so later taps show the same dialog and the
     * filter view keeps its widget state.
     */
    private DialogUtil mDialogUtil;
    /**
     * Tag names from the "info" argument, offered as choices in the filter dialog; stays null when
     * the argument is absent or not a JSON array.
     */
    private JSONArray mJaTag;
    /**
     * reply_time of the last loaded row, sent with the next request as a paging key; cleared
     * whenever the list restarts from page 1.
     */
    private String mLastReplyTime = null;

    /**
     * Creates the fragment with no arguments; since onCreate reads kind, tip and tags from
     * getArguments, a caller needing them must set the Bundle on the returned fragment.
     */
    public static NoticeListFragment newInstance() {
        NoticeListFragment newFragment = new NoticeListFragment();
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with the default EventBus so onMessageEvent receives CityInfo posts; onDestroy
        // unregisters, pairing the two over the fragment's life.
        EventBus.getDefault().register(this);
        // The adapter starts with no data so onCreateView can attach it before any load finishes.
        mAdapter = new NoticeAdapter(getActivity(), null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTid = bundle.getString("type");
            mListTip = bundle.getString("tip");
            String tags = bundle.getString("info");
            if (tags != null) {
                try {
                    // A malformed tag string is only logged, leaving mJaTag null.
                    mJaTag = new JSONArray(tags);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so no further events reach this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Inflates the list layout, shows or hides the tip banner, starts a load and wires
     * pull-to-refresh, the tip close button, the filter dialog, row taps and scroll paging.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        ListView vListView = (ListView) view.findViewById(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);


        vListView.setAdapter(mAdapter);
        final TextView vFilterButton = (TextView) view.findViewById(R.id.filter);
        final RelativeLayout vNoticeLayout = (RelativeLayout) view.findViewById(R.id.tip_layout);
        TextView vClose = (TextView) view.findViewById(R.id.close);
        TextView vTip = (TextView) view.findViewById(R.id.tip);
        if (StringUtil.isEmpty(mListTip)) {
            vNoticeLayout.setVisibility(View.GONE);
        } else {
            vNoticeLayout.setVisibility(View.VISIBLE);
            vTip.setText(mListTip);
        }

        // Requests page mCurPage, which is 1 on a fresh fragment, so the reply fills the empty
        // list.
        getNoticesList();
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 with no reply_time makes the reply replace mInfoList instead of appending
                // to it.
                mCurPage = 1;
                mLastReplyTime = null;
                getNoticesList();
            }
        });
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the banner only hides it for this view; nothing is stored.
                vNoticeLayout.setVisibility(View.GONE);
            }
        });
        // The filter view is inflated once per created view and handed to the dialog on the first
        // filter tap.
        final View vFilter = View.inflate(getActivity(), R.layout.view_filter, null);
        vFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap builds the dialog around vFilter; later taps show that same
                // dialog again.
                if (null == mDialogUtil) {
                    mDialogUtil = new DialogUtil(getActivity());
                    mDialogUtil.showCustomDialog(getActivity(), vFilter);
                }

                final Dialog dialog = mDialogUtil.getCurDialog();
                // Not cancelable, so the dialog closes only through the reset and commit handlers
                // below.
                dialog.setCancelable(false);
                dialog.show();

                TextView vType01 = (TextView) vFilter.findViewById(R.id.type01);
                TextView vType02 = (TextView) vFilter.findViewById(R.id.type02);
                TextView vType03 = (TextView) vFilter.findViewById(R.id.type03);
                // The button lists are rebuilt on each opening; setTypeStatus and setTimeStatus
                // walk them to highlight the current choice.
                vTypeViewList = new ArrayList<>();
                vTypeViewList.add(vType01);
                vTypeViewList.add(vType02);
                vTypeViewList.add(vType03);

                TextView vTime01 = (TextView) vFilter.findViewById(R.id.time01);
                TextView vTime02 = (TextView) vFilter.findViewById(R.id.time02);
                TextView vTime03 = (TextView) vFilter.findViewById(R.id.time03);
                TextView vAllTime = (TextView) vFilter.findViewById(R.id.all_time);
                vTimeViewList = new ArrayList<>();
                vTimeViewList.add(vTime01);
                vTimeViewList.add(vTime02);
                vTimeViewList.add(vTime03);
                vTimeViewList.add(vAllTime);

                TextView vSelectAll = (TextView) vFilter.findViewById(R.id.select_all);
                vTagLayout = (MultipleTextView) vFilter.findViewById(R.id.tag_layout);
                TextView vReset = (TextView) vFilter.findViewById(R.id.reset);
                TextView vCommit = (TextView) vFilter.findViewById(R.id.commit);
                // Labels depend on the notice kind; for any other kind the buttons keep the text
                // from the layout.
                if (mTid.equals(ConfigManager.NOTICE_HOUSE)) {
                    vType01.setText("房源信息");
                    vType02.setText("求房信息");
                    vType03.setText("全部信息");

                    vTime01.setText("最近一周");
                    vTime02.setText("最近两周");
                    vTime03.setText("近一个月");
                    vAllTime.setText("全部时间");
                } else if (mTid.equals(ConfigManager.NOTICE_SECOND)) {
                    vType01.setText("出二手");
                    vType02.setText("找二手");
                    vType03.setText("全部信息");

                    vTime01.setText("最近一周");
                    vTime02.setText("最近两周");
                    vTime03.setText("近一个月");
                    vAllTime.setText("全部时间");
                } else if (mTid.equals(ConfigManager.NOTICE_RECRUIT)) {
                    vType01.setText("兼职信息");
                    vType02.setText("全职信息");
                    vType03.setText("全部信息");

                    vTime01.setText("最近一周");
                    vTime02.setText("最近两周");
                    vTime03.setText("近一个月");
                    vAllTime.setText("全部时间");
                }

                // Each type button's string tag is its filter value; a tap stores that value in
                // mType and repaints the group so only the matching button looks selected.
                vType01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mType = Integer.valueOf((String) v.getTag());
                        setTypeStatus();
                    }
                });
                vType02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mType = Integer.valueOf((String) v.getTag());
                        setTypeStatus();
                    }
                });
                vType03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mType = Integer.valueOf((String) v.getTag());
                        setTypeStatus();
                    }
                });
                // Time buttons follow the same pattern, with the all-time button as a fourth
                // choice in the same group.
                vTime01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTime = Integer.valueOf((String) v.getTag());
                        setTimeStatus();
                    }
                });
                vTime02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTime = Integer.valueOf((String) v.getTag());
                        setTimeStatus();
                    }
                });
                vTime03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTime = Integer.valueOf((String) v.getTag());
                        setTimeStatus();
                    }
                });
                vAllTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTime = Integer.valueOf((String) v.getTag());
                        setTimeStatus();
                    }
                });
                // Repaints both groups from the stored mType and mTime, so a reopened dialog shows
                // the previous choices.
                setTypeStatus();
                setTimeStatus();

                // Show type 1 is used for the filter picker, while list rows use 0.
                vTagLayout.setShowType(1);
                final List<BaseInfo<String>> dataList = new ArrayList<>();

                // Blank names are skipped, but each kept entry keeps its array index as key, so
                // keys can have gaps: for ["a", "", "c"] the keys are "0" and "2".
                for (int i = 0; i < mJaTag.length(); i++) {
                    String name = mJaTag.optString(i);
                    if (StringUtil.isEmpty(name)) {
                        continue;
                    }

                    BaseInfo<String> baseInfo = new BaseInfo<>(i + "", name);
                    dataList.add(baseInfo);
                }
                vTagLayout.setDataSource(dataList);
                vSelectAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks every offered tag as selected.
                        vTagLayout.setSelectedData(dataList);
                    }
                });
                vReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reset only closes the dialog; mType, mTime and the tag selection stay as
                        // they are and no reload is made.
                        dialog.dismiss();
                    }
                });
                vCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commit reloads from page 1; getNoticesList reads the tag selection from
                        // vTagLayout and the type and time from the fields the buttons set.
                        refreshData();
                        dialog.dismiss();
                    }
                });
            }
        });
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only taps that map to a loaded row open the detail screen; it gets that row's id
                // and reports back through onActivityResult under REQUEST_DETAIL.
                if (position >= 0 && mInfoList != null && position < mInfoList.size()) {
                    JSONObject hotelInfo = mInfoList.get(position);
                    if (hotelInfo != null) {
                        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                        String id1 = hotelInfo.optString("id");
                        intent.putExtra("id", id1);
                        startActivityForResult(intent, REQUEST_DETAIL);
                    }
                }
            }
        });
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page once the last visible row comes within five of the end. With
                // 20 rows and 8 visible from index 7, 7 + 8 = 15 >= 15 starts a load; mCurPage <=
                // mTotalPage stops paging past the last page, and isLoading in getNoticesList
                // drops repeat calls once a request has started.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount
                        >= totalItemCount - 5 && mCurPage <= mTotalPage) {//不足5条自动加载
                    getNoticesList();
                }
            }
        });
        return view;
    }

    /**
     * Paints the type button whose integer tag equals mType as selected and every other one as
     * normal, skipping null entries; it relies on vTypeViewList, which is built when the dialog
     * opens.
     */
    private void setTypeStatus() {

        for (int i = 0; i < vTypeViewList.size(); i++) {
            TextView vType = vTypeViewList.get(i);
            if (vType == null) {
                continue;
            }

            int tag = Integer.valueOf((String) vType.getTag());
            if (tag == mType) {
                vType.setBackgroundResource(R.drawable.filter_type_bg_select);
                vType.setTextColor(ContextCompat.getColor(getActivity(), R.color.filter_select_text_color));
            } else {
                vType.setBackgroundResource(R.drawable.filter_type_bg_normal);
                vType.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray1));
            }
        }
    }

    /**
     * Same painting rule for the time buttons, compared against mTime.
     */
    private void setTimeStatus() {

        for (int i = 0; i < vTimeViewList.size(); i++) {
            TextView vTime = vTimeViewList.get(i);
            if (vTime == null) {
                continue;
            }

            int tag = Integer.valueOf((String) vTime.getTag());
            if (tag == mTime) {
                vTime.setBackgroundResource(R.drawable.filter_type_bg_select);
                vTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.filter_select_text_color));
            } else {
                vTime.setBackgroundResource(R.drawable.filter_type_bg_normal);
                vTime.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray1));
            }
        }
    }

    /**
     * Full reload from outside: page 1 and no reply_time, so the reply replaces the list.
     */
    public void refreshData() {

        mCurPage = 1;
        mLastReplyTime = null;
        getNoticesList();
    }

    // This method will be called when one event happens
    // 当被调用的方法发布事件时，该方法会接到该事件推送，然后执行
    // Update the UI in MAIN THREAD.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        // Any posted CityInfo starts a reload from page 1; the event's fields are not read.
        mCurPage = 1;
        mLastReplyTime = null;
        getNoticesList();
    }

    /**
     * Requests page mCurPage with the current filters and folds the reply into mInfoList; a call
     * while a request is running returns at once. On success a page-1 reply replaces the list and
     * a later page is appended, the total page count and the last row's reply_time are saved for
     * the next request, and mCurPage moves on by one. Success and error both stop the swipe
     * spinner and close the loading dialog if one was shown.
     */
    private void getNoticesList() {
        if (isLoading) {
            return;
        }

        // No tags are sent until the filter dialog has been opened once.
        List<BaseInfo<String>> tags = null;
        if (vTagLayout != null) {
            tags = vTagLayout.getSelectedData();
        }
        NoticeManager.instance().getNoticeListByType(mCurPage, mTid, mType, mTime, tags, mLastReplyTime,
                new ContentListener<ResultInfo<JSONObject>>() {
                    private Dialog vLoadingDialog = null;

                    @Override
                    public void onPreExecute() {
                        // The blocking loading dialog appears only for page 1 on an empty list;
                        // refreshes with rows showing and later pages use the swipe spinner or no
                        // indicator.
                        if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                            vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
                        }
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(ResultInfo<JSONObject> result) {

                        isLoading = false;
                        if (result != null) {
                            // mCurPage still holds the requested page here, because the increment
                            // comes after this block.
                            if (mCurPage == 1) {
                                mInfoList = result.getInfoList();
                            } else {
                                if (mInfoList == null) {
                                    mInfoList = new ArrayList<>();
                                }
                                mInfoList.addAll(result.getInfoList());
                            }
                            mTotalPage = result.getTotalPage();
                            mAdapter.setDataSource(mInfoList);
                            if (mInfoList != null && mInfoList.size() > 0) {
                                // The last row's reply_time is taken after the new rows are in
                                // place, so the next request continues from the end of the
                                // combined list.
                                JSONObject lastInfo = mInfoList.get(mInfoList.size() - 1);
                                mLastReplyTime = lastInfo.optString("reply_time");
                            }
                        }
                        // Advanced even when result is null, so a null reply still moves paging on
                        // by one page.
                        ++mCurPage;

                        vSwipeRefreshLayout.setRefreshing(false);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // On error the page counter stays put, so the next scroll or refresh asks
                        // for the same page again.
                        isLoading = false;
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Paints the favourite icon red when isFav is true and gray otherwise, through the view's
     * background.
     */
    private void setFavStatus(TextView vFav, boolean isFav) {

        int resId = R.mipmap.ic_fav_gray;
        if (isFav) {
            resId = R.mipmap.ic_fav_red;
        }
        vFav.setBackgroundResource(resId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies what the detail screen returns: the row with the returned id is removed when
        // isDelete is set, otherwise its fav field becomes 1 or 0. The break limits the change to
        // the first matching row.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {

            String id = data.getStringExtra("id");
            if (StringUtil.isEmpty(id) || mInfoList == null || mInfoList.size() == 0) {
                return;
            }
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            boolean isFav = data.getBooleanExtra("isFav", false);
            for (int i = 0; i < mInfoList.size(); i++) {
                JSONObject jo = mInfoList.get(i);
                if (jo != null && id.equals(jo.optString("id"))) {
                    if (isDelete) {
                        mInfoList.remove(i);
                    } else {
                        try {
                            if (isFav) {
                                jo.putOpt("fav", 1);
                            } else {
                                jo.putOpt("fav", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Removing and reinserting at i keeps the row at the same position before
                        // the list is handed back to the adapter.
                        mInfoList.remove(i);
                        mInfoList.add(i, jo);
                    }
                    mAdapter.setDataSource(mInfoList);
                    break;
                }
            }
        }
    }

    /**
     * Binds each notice JSONObject to an item_notice row; initView caches the child views in a
     * ViewHolder stored as the view tag, and bindView reads that holder to fill the row.
     */
    private class NoticeAdapter extends EfficientAdapter<JSONObject> {

        NoticeAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
            // Also stores the context in the fragment's mContext.
            NoticeListFragment.this.mContext = context;
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_notice;
        }

        @Override
        protected void initView(View v) {
            // The holder is built only when the view has no tag yet, so recycled rows keep their
            // cached lookups.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vNew = (TextView) v.findViewById(R.id.notice_new);
                holder.vTitle = (TextView) v.findViewById(R.id.title);
                holder.vStatus = (TextView) v.findViewById(R.id.status);
                holder.vPublishTime = (TextView) v.findViewById(R.id.publish_time);
                holder.vNoticeTime = (TextView) v.findViewById(R.id.notice_time);
                holder.vLocation = (TextView) v.findViewById(R.id.location);
                holder.vTagLayout = (MultipleTextView) v.findViewById(R.id.tag_layout);
                holder.vTagLayout.setShowType(0);
                holder.vContent = (TextView) v.findViewById(R.id.content);
                holder.vImages = (LCListItemImageShowView) v.findViewById(R.id.samecity_img);
                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, final int pos) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            if (info != null) {
                final String id = info.optString("id");
                final boolean isNew;
                // An is_new of exactly 1 shows the new badge; any other or missing value hides it.
                if (info.optInt("is_new") == 1) {
                    isNew = true;
                } else {
                    isNew = false;
                }
                if (isNew) {
                    holder.vNew.setVisibility(View.VISIBLE);
                } else {
                    holder.vNew.setVisibility(View.GONE);
                }

                JSONArray jaTag = info.optJSONArray("tags");
                if (jaTag == null || jaTag.length() == 0) {
                    holder.vTagLayout.setVisibility(View.GONE);
                } else {
                    // Row tags are shown all selected with show type 0; blank names are skipped as
                    // in the filter dialog.
                    List<BaseInfo<String>> dataList = new ArrayList<>();
                    for (int i = 0; i < jaTag.length(); i++) {
                        String tagStr = jaTag.optString(i);
                        if (StringUtil.isEmpty(tagStr)) {
                            continue;
                        }

                        BaseInfo<String> baseInfo = new BaseInfo<>(i + "", tagStr);
                        dataList.add(baseInfo);
                    }
                    holder.vTagLayout.setVisibility(View.VISIBLE);
                    holder.vTagLayout.setDataSource(dataList);
                    holder.vTagLayout.setSelectedData(dataList);
                }

                holder.vTitle.setText(info.optString("title"));
                String city = info.optString("publish_city");
                // Without a city only the publish time is shown. With one, the text is the city, a
                // separator and the time; when the city differs from the current city's name, its
                // first city.length() characters are coloured main_red, so a two-character city
                // colours exactly the first two characters.
                if (StringUtil.isEmpty(city)) {
                    String attribute = info.optString("publish_time");
                    holder.vPublishTime.setText(attribute);
                } else {
                    String attribute = city + " \u3163 " + info.optString("publish_time");
                    String curCity = ConfigManager.getCurCity().nameCn;
                    if (city.equals(curCity)) {
                        holder.vPublishTime.setText(attribute);
                    } else {
                        PublicFunction.setTextViewMultiColor(holder.vPublishTime,
                                attribute, 0, city.length(),
                                ContextCompat.getColor(getActivity(), R.color.main_red));
                    }
                }

                if (StringUtil.isEmpty(info.optString("position"))) {
                    holder.vLocation.setVisibility(View.GONE);
                } else {
                    holder.vLocation.setVisibility(View.VISIBLE);
                    holder.vLocation.setText("大致位置：" + info.optString("position"));
                }

                // The start-date line appears only for rows of type "notice_house" that have a
                // start_time; time_desc is appended when present.
                if (StringUtil.isEmpty(info.optString("start_time")) || !"notice_house".equals(info.optString("type"))) {
                    holder.vNoticeTime.setVisibility(View.GONE);
                } else {
                    holder.vNoticeTime.setVisibility(View.VISIBLE);
                    String time_desc = info.optString("time_desc");
                    if (StringUtil.isEmpty(time_desc)) {
                        holder.vNoticeTime.setText("起租日期：" + info.optString("start_time"));
                    } else {
                        holder.vNoticeTime.setText("起租日期：" + info.optString("start_time") + "      租期：" + time_desc);
                    }
                }

                JSONArray jaImages = info.optJSONArray("images");
                // With at least one image entry the content gets one line, otherwise two; blank
                // URLs are dropped before the list goes to the image view.
                if (jaImages != null && jaImages.length() > 0) {
                    holder.vImages.setVisibility(View.VISIBLE);
                    List<String> imgList = new ArrayList<>();
                    String imgUrl;
                    for (int i = 0; i < jaImages.length(); i++) {
                        imgUrl = jaImages.optString(i);
                        if (!StringUtil.isEmpty(imgUrl)) {
                            imgList.add(imgUrl);
                        }
                    }
                    holder.vImages.setSource(imgList);
                    holder.vContent.setMaxLines(1);
                } else {
                    holder.vImages.setVisibility(View.GONE);
                    holder.vContent.setMaxLines(2);
                }
                holder.vContent.setText(info.optString("content"));

                int status = info.optInt("status");
                int isSelf = info.optInt("is_self");
                int isFav = info.optInt("fav");
                // For the user's own notices the status view is a non-clickable label picked by
                // status 0 to 3, and other status values set nothing. For other notices it becomes
                // a favourite toggle.
                if (isSelf == 1) {
                    // Cleared because a recycled row may carry the favourite listener set in the
                    // other branch.
                    holder.vStatus.setOnClickListener(null);
                    holder.vStatus.setClickable(false);
                    switch (status) {
                        case 0:
                            holder.vStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray1));
                            holder.vStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                            holder.vStatus.setText("处理中...");
                            break;
                        case 1:
                            holder.vStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_red));
                            holder.vStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                            holder.vStatus.setText("我的告示");
                            break;
                        case 2:
                            holder.vStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray3));
                            holder.vStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray1));
                            holder.vStatus.setText("未通过");
                            break;
                        case 3:
                            holder.vStatus.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray3));
                            holder.vStatus.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray1));
                            holder.vStatus.setText("已过期");
                            break;
                    }
                } else {
                    holder.vStatus.setText("");
                    if (isFav == 1) {
                        holder.vStatus.setBackgroundResource(R.mipmap.ic_fav_red);
                    } else {
                        holder.vStatus.setBackgroundResource(R.mipmap.ic_fav_gray);
                    }
                    holder.vStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            User user = ConfigManager.getUser();
                            // Without a logged-in user the tap opens the login screen. Otherwise
                            // the icon flips at once and the request is sent; on success the new
                            // value is written into the row's JSON, while on error only the
                            // message is shown.
                            if (user == null) {
                                startActivity(LoginBeforeActivity.class);
                            } else {
                                // The new state is the opposite of the stored fav, so fav 1 gives
                                // false and any other value gives true.
                                boolean isFav = info.optInt("fav") != 1;
                                setFavStatus(holder.vStatus, isFav);
                                final boolean finalIsFav = isFav;
                                NormalManager.instance().fav("notice", id, new ContentListener<String>() {
                                    @Override
                                    public void onPreExecute() {

                                    }

                                    @Override
                                    public void onSuccess(String result) {

                                        UIUtil.showShortMessage(result);
                                        try {
                                            if (finalIsFav) {
                                                info.putOpt("fav", 1);
                                            } else {
                                                info.putOpt("fav", 0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // The row is put back at the bound position pos and the
                                        // adapter is given the list again.
                                        mInfoList.remove(pos);
                                        mInfoList.add(pos, info);
                                        mAdapter.setDataSource(mInfoList);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        UIUtil.showShortMessage(msg);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        /**
         * Cached child views of one row, kept in the row view's tag so bindView avoids repeated
         * lookups.
         */
        private class ViewHolder {
            private TextView vNew;
            private TextView vTitle;
            private TextView vStatus;
            private MultipleTextView vTagLayout;
            private TextView vPublishTime;
            private TextView vNoticeTime;
            private TextView vLocation;
            private TextView vContent;
            private LCListItemImageShowView vImages;
        }
    }
}
