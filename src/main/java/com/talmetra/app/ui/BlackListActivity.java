/*
 * Shows the list returned by NormalManager.getBlackList as a paged, pull-to-refresh list and lets
 * each user be removed from it. getUserList() fetches page mCurPage + 1, replaces the rows for a
 * first page and appends later pages, then advances mCurPage. The scroll listener calls it near
 * the bottom while pages remain, and the refresh listener resets mCurPage to 0 first. isLoading
 * keeps it from starting a new request while one is running. UserListAdapter renders each
 * JSONObject row and, after a confirmation dialog, asks NormalManager.shieldUser to remove the
 * user, dropping that row from mInfoList on success.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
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
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlackListActivity extends BaseActivity {
    private ImageView vBack;
    private ListView vList = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private UserListAdapter mAdapter;
    /**
     * Rows currently shown, null until the first page arrives; a first-page load replaces it,
     * later pages append to it, and it reaches the adapter through setDataSource.
     */
    private List<JSONObject> mInfoList;
    /**
     * Set from each response; paging stops once mCurPage, the count of pages loaded so far,
     * reaches it.
     */
    private int mTotalPage = 0;
    private int mCurPage = 0;
    private TextView vTitle;

    public BlackListActivity() {
        // Reuses a list layout whose scan icon and scan description are hidden in findViews.
        super(R.layout.activity_food_list, false, false);
    }
    
    /**
     * Set in onPreExecute and cleared in both callbacks; getUserList returns early while it is
     * true, because onScroll fires many times during one scroll.
     */
    boolean isLoading = false;

    @Override
    protected void findViews() {
        vBack = findView(R.id.back);
        vList = findView(R.id.list);
        vSwipeRefreshLayout = findView(R.id.swipe_container);
        vTitle = findView(R.id.title);
        ImageView vScan = findView(R.id.scan);
        vScan.setVisibility(View.GONE);
        TextView vFilter = findView(R.id.scan_desc);
        vFilter.setVisibility(View.GONE);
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Loads the next page once the last visible row is within five of the end: with 20
                // rows and rows 8 to 15 visible, 8 + 8 = 16 ≥ 15, so it fetches while mCurPage <
                // mTotalPage. The totalItemCount check keeps an empty list from triggering loads.
                if (totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)
                        && mCurPage < mTotalPage) {
                    getUserList();
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the request ask for page 1 and makes its success replace
                // the rows instead of appending.
                mCurPage = 0;
                getUserList();
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("黑名单");
        // mInfoList is still null here; the first successful load hands the real list to the
        // adapter.
        mAdapter = new UserListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);
        getUserList();
    }

    private void getUserList() {
    	if(isLoading){
    		return;
    	}
        // mCurPage counts the pages loaded; the server numbers its pages from 1.
        NormalManager.instance().getBlackList(mCurPage + 1, new ContentListener<ResultInfo<JSONObject>>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
            	isLoading = true;
                // The blocking dialog appears only for a first load into an empty list; refreshes
                // rely on the swipe spinner, and appended pages load without one.
                if (mCurPage == 0 && (mInfoList == null || mInfoList.size() == 0)) {
                    vLoadingDialog = DialogUtil.createLoadingDialog(BlackListActivity.this);
                }
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                if (result != null) {
                    mTotalPage = result.getTotalPage();
                    List<JSONObject> infoList = result.getInfoList();
                    // mCurPage 0 means a first load or a refresh, so the whole list is swapped;
                    // otherwise rows are appended, creating the list if an earlier response left
                    // it null.
                    if (mCurPage == 0) {
                        mInfoList = infoList;
                    } else {
                        if (mInfoList == null) {
                            mInfoList = new ArrayList<JSONObject>();
                        }
                        mInfoList.addAll(result.getInfoList());
                    }
                    mAdapter.setDataSource(mInfoList);
                }

                if (vLoadingDialog != null)
                    vLoadingDialog.dismiss();

                // Advances only in onSuccess, including when result is null; after an error
                // mCurPage is unchanged, so the next scroll or refresh asks for the same page
                // again.
                mCurPage++;
                isLoading = false;
                vSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null)
                    vLoadingDialog.dismiss();
                isLoading = false;
                vSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private class UserListAdapter extends EfficientAdapter<JSONObject> {

        UserListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_dig_user;
        }

        @Override
        protected void initView(View v) {
            // Builds the holder for a new row view and stores it under R.id.tag_view, the key
            // bindView reads it back with.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vNickname = (TextView) v.findViewById(R.id.nickname);
                holder.vAuth = (ImageView) v.findViewById(R.id.anther_type);
                holder.vLevel = (ImageView) v.findViewById(R.id.level_type);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);
                holder.vRemove = (ImageView) v.findViewById(R.id.remove);
                // The remove button is made visible on every row of this screen.
                holder.vRemove.setVisibility(View.VISIBLE);
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(final View view, final JSONObject info, int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                // ListView reuses row views, so each branch below sets every optional view's
                // visibility explicitly; otherwise a reused row could keep a previous user's icon
                // or description.
                ImageLoader.instance().displayRoundedImage(holder.vAvatar, info.optString("headpic"));
                holder.vNickname.setText(info.optString("nickname"));

                JSONObject joAuth = info.optJSONObject("authentication");
                if (joAuth != null) {
                    String desc = joAuth.optString("desc");
                    if (StringUtil.isEmpty(desc)) {
                        holder.vDesc.setVisibility(View.GONE);
                    } else {
                        holder.vDesc.setText(desc);
                        holder.vDesc.setVisibility(View.VISIBLE);
                    }
                    String ico = joAuth.optString("ico");
                    if (!StringUtil.isEmpty(ico)) {
                        holder.vAuth.setVisibility(View.VISIBLE);
                        ImageLoader.instance().displayImage(holder.vAuth, ico);
                    } else {
                        holder.vAuth.setVisibility(View.GONE);
                    }
                } else {
                    holder.vAuth.setVisibility(View.GONE);
                    holder.vDesc.setVisibility(View.GONE);
                }

                JSONObject joLevel = info.optJSONObject("level");
                // A missing "level" object is treated like an empty "level_ico" and hides the
                // level icon.
                String levelIco = joLevel != null ? joLevel.optString("level_ico") : "";
                if (!StringUtil.isEmpty(levelIco)) {
                    holder.vLevel.setVisibility(View.VISIBLE);
                    ImageLoader.instance().displayImage(holder.vLevel, levelIco);
                } else {
                    holder.vLevel.setVisibility(View.GONE);
                }
                holder.vRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ConfirmDialog dialog = new ConfirmDialog(BlackListActivity.this.mContext, "确认将该用户从屏蔽列表中移除吗？",
                                "确定");
                        dialog.setOkBtnClicklistener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            	// Sends the row's "uid" with the flag "0"; the confirmation dialog
                            	// stays open until the request answers and is dismissed on either
                            	// outcome.
                            	NormalManager.instance().shieldUser(info.optString("uid"), "0", new ContentListener<String>() {
									@Override
									public void onPreExecute() {
									}

									@Override
									public void onSuccess(String result) {
										// org.json's JSONObject does not override equals, so
										// remove drops exactly the object bound to this row; the
										// list is then handed back to the adapter to redraw.
										mInfoList.remove(info);
                                        mAdapter.setDataSource(mInfoList);
                                        UIUtil.showShortMessage(result);
                                        dialog.dismiss();
									}

									@Override
									public void onError(String msg) {
										UIUtil.showShortMessage(msg);
                                        dialog.dismiss();
									}
								});
                            }
                        });
                        dialog.show();

                    }
                });
            }
        }

        /**
         * Holds the row's child views so bindView does not look them up again on each rebind.
         */
        private class ViewHolder {
            private ImageView vAvatar;
            private TextView vNickname;
            private ImageView vAuth;
            private ImageView vLevel;
            private TextView vDesc;
            private ImageView vRemove;
        }
    }
}
