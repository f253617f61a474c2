/*
 * Shows a paged, pull-to-refresh list of JSON items fetched through NoticeManager, with a filter
 * dialog that picks one of two sort orders. Every load goes through getHoleList. It is called when
 * the view is built, on swipe refresh, on filter commit, on a CityInfo event, and when scrolling
 * nears the end. mLastID is the paging cursor (null means "first page") and isLoading blocks
 * overlapping requests. HoleAdapter binds each item with a colour rotated by position and opens
 * HoleDetailActivity for a result, which onActivityResult uses to update or remove the matching
 * item by id. EventBus registration in onCreate is paired with unregistration in onDestroy.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.widget.MultipleTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoleListFragment extends BaseFragment {

    /**
     * Read from the "type" argument and passed as the second argument of every getNoticeListByType
     * call; stays null when the fragment is made by newInstance.
     */
    private String mTid = null;
    /**
     * Read from the "tip" argument; when empty, the tip banner is hidden.
     */
    private String mListTip = null;
    private HoleAdapter mAdapter = null;
    /**
     * Set true in onPreExecute and false in onSuccess and onError, so the many onScroll callbacks
     * near the end start at most one request at a time.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back empty, which stops scroll-triggered loading. refreshData and
     * the CityInfo handler set it back to true, and so does any non-empty result.
     */
    private boolean mHasMore = true;
    /**
     * All items loaded so far. A first-page result replaces it and later pages are appended. It is
     * also the list handed to the adapter.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Request code for the detail screen; onActivityResult tests for the literal 0, which is this
     * value.
     */
    private final int REQUEST_DETAIL = 0;
    /**
     * Paging cursor: after each successful load it holds the "id" of the last item in mInfoList.
     * Null makes the next success replace the list instead of appending.
     */
    private String mLastID = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private DialogUtil mDialogUtil;
    /**
     * Sort choice parsed from the tag of the filter option last clicked; getHoleList sends
     * "publish_time" for 2 and "reply_time" for anything else.
     */
    private int mType = 1;
    /**
     * Rebuilt each time the filter dialog opens, holding the two visible sort options for
     * setTypeStatus.
     */
    private List<TextView> vTypeViewList;

    /**
     * Sets no arguments, so mTid and mListTip stay null and the tip banner stays hidden.
     */
    public static HoleListFragment newInstance() {
        HoleListFragment newFragment = new HoleListFragment();
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Starts empty; the list is filled through setDataSource after the first successful load.
        mAdapter = new HoleAdapter(getActivity(), null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTid = bundle.getString("type");
            mListTip = bundle.getString("tip");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        final ListView vListView = (ListView) view.findViewById(R.id.list);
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
        // First-page load as soon as the view exists; mLastID is null on first creation.
        getHoleList();
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes the next success replace the list. If a next-page
                // request is already running, getHoleList returns at once, and onSuccess notices
                // the cleared cursor and asks for the first page.
                mLastID = null;
                getHoleList();
            }
        });
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vNoticeLayout.setVisibility(View.GONE);
            }
        });
        // Inflated once per view creation and reused by every opening of the dialog, so the
        // listeners below are attached again on each click.
        final View vFilter = View.inflate(getActivity(), R.layout.view_filter, null);
        vFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only on the first click; later clicks reuse the dialog that
                // DialogUtil already holds.
                if (mDialogUtil == null) {
                    mDialogUtil = new DialogUtil(getActivity());
                    mDialogUtil.showCustomDialog(getActivity(), vFilter);
                }
                final Dialog dialog = mDialogUtil.getCurDialog();
                // Not cancelable, so the dialog closes only through the reset or commit buttons.
                dialog.setCancelable(false);
                dialog.show();

                // Only the sort-type section of the shared filter layout is used: the time and
                // label sections, the third type option and the tag area are hidden.
                TextView vTimeTitle = (TextView) vFilter.findViewById(R.id.time_title);
                vTimeTitle.setVisibility(View.GONE);
                TextView vLabelTitle = (TextView) vFilter.findViewById(R.id.label_title);
                vLabelTitle.setVisibility(View.GONE);
                View vLine01 = vFilter.findViewById(R.id.line01);
                vLine01.setVisibility(View.GONE);
                View vLine02 = vFilter.findViewById(R.id.line02);
                vLine02.setVisibility(View.GONE);

                TextView vType01, vType02, vType03;
                TextView vTypeTitle = (TextView) vFilter.findViewById(R.id.type_title);
                vTypeTitle.setText("排序类型");
                vType01 = (TextView) vFilter.findViewById(R.id.type01);
                vType02 = (TextView) vFilter.findViewById(R.id.type02);
                vType03 = (TextView) vFilter.findViewById(R.id.type03);
                vType03.setVisibility(View.GONE);
                vTypeViewList = new ArrayList<>();
                vTypeViewList.add(vType01);
                vTypeViewList.add(vType02);

                TextView vTime01, vTime02, vTime03, vAllTime, vSelectAll;
                MultipleTextView vTagLayout;
                vTime01 = (TextView) vFilter.findViewById(R.id.time01);
                vTime01.setVisibility(View.GONE);
                vTime02 = (TextView) vFilter.findViewById(R.id.time02);
                vTime02.setVisibility(View.GONE);
                vTime03 = (TextView) vFilter.findViewById(R.id.time03);
                vTime03.setVisibility(View.GONE);
                vAllTime = (TextView) vFilter.findViewById(R.id.all_time);
                vAllTime.setVisibility(View.GONE);
                vSelectAll = (TextView) vFilter.findViewById(R.id.select_all);
                vSelectAll.setVisibility(View.GONE);
                vTagLayout = (MultipleTextView) vFilter.findViewById(R.id.tag_layout);
                vTagLayout.setVisibility(View.GONE);
                TextView vReset = (TextView) vFilter.findViewById(R.id.reset);
                TextView vCommit = (TextView) vFilter.findViewById(R.id.commit);

                vType01.setText("最近回复");
                vType02.setText("最新发布");
                // Clicking an option only changes mType and the highlight; nothing is requested
                // until commit.
                vType01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mType = Integer.valueOf((String) view.getTag());
                        setTypeStatus();
                    }
                });
                vType02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mType = Integer.valueOf((String) view.getTag());
                        setTypeStatus();
                    }
                });
                // Highlights the current mType each time the dialog opens.
                setTypeStatus();

                // Reset only closes the dialog and does not restore mType, so a later load,
                // including a scroll-triggered next page, uses the option last clicked.
                vReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                vCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resets paging and reloads the first page with the chosen order.
                        refreshData();
                        dialog.dismiss();
                    }
                });
            }
        });
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Prefetches when the last visible row is within five of the end. For example,
                // with 20 rows, 8 visible and the first visible at 7, 15 >= 15 triggers a load.
                // The totalItemCount > 0 test keeps an empty list from loading here.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= (totalItemCount - 5)) {//滑动到底部
                    if (mHasMore) {
                        getHoleList();
                    }
                }
            }
        });

        return view;
    }

    /**
     * For each option view, parses its tag as an integer and compares it with mType. The match
     * gets the selected background and text colour and the others get the normal ones; null
     * entries are skipped.
     */
    private void setTypeStatus() {
        for (int i = 0; i < vTypeViewList.size(); i++) {
            TextView vType = vTypeViewList.get(i);
            if (vType != null) {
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
    }

    /**
     * Public entry for a full reload; unlike swipe refresh, it also sets mHasMore again so paging
     * resumes after an empty page.
     */
    public void refreshData() {
        mHasMore = true;
        mLastID = null;
        getHoleList();
    }

    /**
     * Delivered on the main thread. The event's contents are not read: any CityInfo post reloads
     * the first page and re-enables paging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        mHasMore = true;
        mLastID = null;
        getHoleList();
    }

    /**
     * Does nothing while a request is running; otherwise requests the page after mLastID in the
     * current sort order.
     */
    private void getHoleList() {
        if (!isLoading) {
            String orderType = "reply_time";
            if (mType == 2) {
                orderType = "publish_time";
            }
            // Snapshot of the cursor this request was sent with, so onSuccess can tell that it was
            // a next-page request whose cursor was cleared in the meantime.
            final String requestID = mLastID;
            NoticeManager.instance().getNoticeListByType(0, mTid, 0, 0, orderType,
                    mLastID, null, null,
                    new ContentListener<ResultInfo<JSONObject>>() {
                        private Dialog vLoadingDialog = null;

                        @Override
                        public void onPreExecute() {
                            // The blocking loading dialog appears only while the list is empty;
                            // loads over existing content show none.
                            if (mInfoList == null || mInfoList.size() == 0) {
                                vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
                            }
                            isLoading = true;
                        }

                        @Override
                        public void onSuccess(ResultInfo<JSONObject> result) {
                            // Cleared before the cursor check so the getHoleList call in that
                            // branch is not blocked by its own flag.
                            isLoading = false;
                            // The cursor was cleared while this next page was loading, so the
                            // page is dropped and the first page is requested instead.
                            if (requestID != null && mLastID == null) {
                                if (vLoadingDialog != null) {
                                    vLoadingDialog.dismiss();
                                }
                                getHoleList();
                                return;
                            }
                            // A null result leaves the list, cursor and mHasMore unchanged, but
                            // the refresh spinner and dialog are still stopped below.
                            if (result != null) {
                                List<JSONObject> infoList = result.getInfoList();
                                // An empty or missing page ends paging; mLastID keeps pointing at
                                // the last item already shown.
                                if (infoList == null || infoList.size() == 0) {
                                    mHasMore = false;
                                } else {
                                    mHasMore = true;
                                }
                                // A null cursor means this was a first-page request, so the page
                                // replaces the whole list; otherwise it is appended.
                                if (mLastID == null) {
                                    mInfoList = infoList;
                                } else {
                                    if (mInfoList == null) {
                                        mInfoList = new ArrayList<>();
                                    }
                                    if (infoList != null) {
                                        mInfoList.addAll(infoList);
                                    }
                                }
                                mAdapter.setDataSource(mInfoList);
                                if (mInfoList != null && mInfoList.size() > 0) {
                                    // Advances the cursor: if the list now ends with an item whose
                                    // id is "t", the next scroll-triggered request sends "t".
                                    JSONObject lastInfo = mInfoList.get(mInfoList.size() - 1);
                                    mLastID = lastInfo.optString("id");
                                }
                            }
                            // Stops the pull-to-refresh spinner for every outcome except the
                            // re-request branch above.
                            vSwipeRefreshLayout.setRefreshing(false);
                            if (vLoadingDialog != null) {
                                vLoadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // The list, cursor and mHasMore are left as they were, so the next
                            // scroll near the end retries the same page.
                            isLoading = false;
                            vSwipeRefreshLayout.setRefreshing(false);
                            if (vLoadingDialog != null) {
                                vLoadingDialog.dismiss();
                            }
                        }
                    });
        }
    }

    /**
     * Picks the active icon when isFav is true and the plain one otherwise, and sets it as the
     * view's background.
     */
    private void setFavStatus(TextView vFav, boolean isFav) {
        int resId = R.mipmap.ic_fav;
        if (isFav) {
            resId = R.mipmap.ic_fav_active;
        }
        vFav.setBackgroundResource(resId);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Handles only successful returns from the detail screen started in bindView.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            final String id = data.getStringExtra("id");
            if (StringUtil.isEmpty(id) || mInfoList == null || mInfoList.size() == 0) {
                return;
            }
            // Missing count extras default to 0 and are written as such.
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            int iDigNum = data.getIntExtra("num", 0);
            int iBadNum = data.getIntExtra("numBad", 0);
            int iCommentNum = data.getIntExtra("numComment", 0);
            // Returns after the first item whose "id" matches, so removal by index cannot skip an
            // element, and only one entry changes even if ids repeat.
            for (int i = 0; i < mInfoList.size(); i++) {
                JSONObject jo = mInfoList.get(i);
                if (jo != null && id.equals(jo.optString("id"))) {
                    if (isDelete) {
                        mInfoList.remove(i);
                    } else {
                        try {
                            // Updates the counts in place on the same JSONObject the adapter binds
                            // from.
                            jo.put("dig_num", iDigNum);
                            jo.put("negative_num", iBadNum);
                            jo.put("comment_num", iCommentNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Puts the same object back at index i, so the item keeps its position.
                        mInfoList.remove(i);
                        mInfoList.add(i, jo);
                    }
                    // Pushes the changed list to the adapter so the row is redrawn.
                    mAdapter.setDataSource(mInfoList);
                    return;
                }
            }
        }
    }

    /**
     * Supplies the row layout, builds a ViewHolder once per row view in initView, and fills it
     * from the item's JSON in bindView.
     */
    private class HoleAdapter extends EfficientAdapter<JSONObject> {

        /**
         * Seven background colours, cycled by row position.
         */
        List<String> mColorList = new ArrayList<>();

        HoleAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
            // Stores the context in the fragment's mContext field.
            HoleListFragment.this.mContext = context;
            mColorList.add("#FDE995");
            mColorList.add("#F8C269");
            mColorList.add("#EAA189");
            mColorList.add("#EA8686");
            mColorList.add("#D3A3C7");
            mColorList.add("#A2D9E0");
            mColorList.add("#C3E0A1");
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_hole;
        }

        @Override
        protected void initView(View v) {

            // A view that already carries a tag keeps its holder, so lookups and the image sizing
            // run only once per row view.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vColorBg = (LinearLayout) v.findViewById(R.id.color_bg);
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vPublishTime = (TextView) v.findViewById(R.id.time);
                holder.vImg = (ImageView) v.findViewById(R.id.hole_img);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.vImg.getLayoutParams();
                // Square image whose side is the screen width minus two 26 dp margins. For
                // example, if 26 dp converts to 78 px on a 1080 px wide screen, the image is 924
                // by 924.
                lp.height = LCApplication.SCREEN_W - SystemUtil.dip2px(getActivity(), 26.0F) * 2;
                lp.width = lp.height;
                holder.vImg.setLayoutParams(lp);
                holder.vContent = (TextView) v.findViewById(R.id.content);
                holder.vCity = (TextView) v.findViewById(R.id.city_name);
                holder.vComments = (TextView) v.findViewById(R.id.comments);
                holder.vGood = (TextView) v.findViewById(R.id.good);
                holder.vBad = (TextView) v.findViewById(R.id.bad);
                v.setTag(holder);

            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int pos) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (info != null) {

                // Final so the click listener can send the row's colour to the detail screen as
                // "code".
                final int fillColor;
                int strokeWidth = 1;
                int roundRadius = 8;
                // Fully transparent one-pixel stroke, so only the rounded fill shows; the corner
                // radius is given in pixels.
                int strokeColor = Color.parseColor("#00000000");
                GradientDrawable mBgc = new GradientDrawable();
                mBgc.setCornerRadius(roundRadius);
                mBgc.setStroke(strokeWidth, strokeColor);
                mBgc.setShape(GradientDrawable.RECTANGLE);
                // Position modulo seven picks the colour; for example, position 9 gives index 2,
                // "#EAA189". A given position always gets the same colour.
                int index = pos % (mColorList.size());
                String colorValue = mColorList.get(index);
                fillColor = Color.parseColor(colorValue);
                mBgc.setColor(fillColor);
                holder.vColorBg.setBackgroundDrawable(mBgc);

                JSONObject joUser = info.optJSONObject("user");
                if (joUser != null) {
                    // When "is_self" is 1, the name is followed by a separator character and a
                    // suffix. The separator's start and start + 1 are passed to
                    // setTextViewMultiColor with main_red.
                    boolean isSelf = (info.optInt("is_self") == 1);
                    if (isSelf) {
                        String content = joUser.optString("name") + "\u3163" + "我";
                        int start = content.indexOf("\u3163");
                        int end = start + 1;
                        PublicFunction.setTextViewMultiColor(
                                holder.vName,
                                content,
                                start,
                                end,
                                ContextCompat.getColor(getActivity(), R.color.main_red)
                        );
                    } else {
                        holder.vName.setText(joUser.optString("name"));
                    }
                    // Avatar background is a circle filled with the user's "color" string, with
                    // the "ico" image loaded over it.
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(Color.parseColor(joUser.optString("color")));
                    holder.vAvatar.setBackgroundDrawable(circle);
                    ImageLoader.instance().displayImage(holder.vAvatar, joUser.optString("ico"));
                }
                holder.vPublishTime.setText(info.optString("time"));
                JSONArray jaImages = info.optJSONArray("images");
                // Only the first entry of "images" is shown, through get700Url; with no images,
                // the square is hidden.
                if (jaImages == null || jaImages.length() == 0) {
                    holder.vImg.setVisibility(View.GONE);
                } else {
                    holder.vImg.setVisibility(View.VISIBLE);
                    String imageUrl = ImageUrlUtil.get700Url(jaImages.optString(0));
                    ImageLoader.instance().displayImage(holder.vImg, imageUrl);
                }
                holder.vContent.setText(info.optString("content"));
                holder.vCity.setText(info.optString("city_name"));
                // These counts are the fields onActivityResult rewrites after the detail screen
                // returns.
                holder.vComments.setText(info.optString("comment_num"));
                holder.vGood.setText(info.optString("dig_num"));
                holder.vBad.setText(info.optString("negative_num"));
                // Set on every bind, so a recycled row opens the item it currently shows. The item
                // goes as a JSON string, and the result returns to this fragment's
                // onActivityResult.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), HoleDetailActivity.class);
                        intent.putExtra("info", info.toString());
                        intent.putExtra("code", fillColor);
                        startActivityForResult(intent, REQUEST_DETAIL);
                    }
                });
            }

        }

        /**
         * Caches the row's child views so bindView avoids repeated findViewById calls.
         */
        private class ViewHolder {
            private ImageView vAvatar;
            private TextView vName;
            private TextView vPublishTime;
            private ImageView vImg;
            private LinearLayout vColorBg;
            private TextView vContent;
            private TextView vCity;
            private TextView vComments;
            private TextView vGood;
            private TextView vBad;
        }
    }
}
