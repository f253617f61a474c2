/*
 * Shows a paged list of users who liked an item, identified by the "id" and "type" extras and
 * loaded through NormalManager.getDigUserList. mCurPage counts pages loaded and mTotalPage holds
 * the server's total. Scrolling near the bottom fetches the next page, and pull-to-refresh resets
 * the count so the next response replaces the list. isLoading makes getUserList return early while
 * a request is pending. Each row shows an avatar, nickname, optional authentication icon and
 * description, and a level icon, and tapping a row opens that user's page.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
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
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.The6ImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * name: DigUserListActivity
 * 点赞用户列表
 */
public class DigUserListActivity extends BaseActivity {

	private ImageView vBack;
	private ListView vList = null;
	private TextView vTitle;
	private SwipeRefreshLayout vSwipeRefreshLayout;

	/**
	 * Null until the first successful response; page 0 replaces it and later pages append to it.
	 */
	private List<JSONObject> mInfoList;
	private int mTotalPage = 0;
	private int mCurPage = 0;
	private String mUid = null;
	private String mType = null;
	private UserListAdapter mAdapter;

	public DigUserListActivity() {
		// Reuses the food list layout; findViews hides its scan icon and filter text.
		super(R.layout.activity_food_list, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView)findView(R.id.back);
		vList = (ListView)findView(R.id.list);
		vSwipeRefreshLayout = (SwipeRefreshLayout)findView(R.id.swipe_container);
		vTitle = (TextView)findView(R.id.title);
		ImageView vScan = (ImageView)findView(R.id.scan);
		vScan.setVisibility(View.GONE);
		TextView vFilter = (TextView)findView(R.id.scan_desc);
		vFilter.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		vList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads ahead once the last visible row is within five of the end: with 20 items,
				// first visible 12 and 4 visible, 16 >= 15 triggers a fetch.
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount -5 )) {
					// Paging stops once the loaded page count reaches the server's total.
					if (mCurPage < mTotalPage) {
						getUserList();
					}
				}
			}
		});

		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 0 makes the next success replace the list instead of appending.
				mCurPage = 0;
				getUserList();
			}
		});
	}

	/**
	 * Set in onPreExecute and cleared on both success and error.
	 */
	boolean isLoading = false;
	@Override
	protected void init() {
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("typeName");
		if (StringUtil.isEmpty(title))
			title = "赞";
		// The image span covers the first "赞" character; for the default title, start is 0 and the
		// span covers [0, 1).
		int start = title.indexOf("赞");
		ImageSpan imageSpan = new The6ImageSpan(getApplication(), R.mipmap.user_page_dig);
		SpannableStringBuilder ssb = PublicFunction.getMultiColor(title, start, start + 1, imageSpan);
		vTitle.setText(ssb);
		
		mType = intent.getStringExtra("type");
		mUid = intent.getStringExtra("id");

		// mInfoList is still null here; rows arrive later through setDataSource.
		mAdapter = new UserListAdapter(getApplicationContext(), mInfoList);
		vList.setAdapter(mAdapter);

		// This uses vTitle and vList, so findViews must have run first.
		getUserList();
	}
	/*从服务端获取用户列表*/
	private void getUserList(){
		if (isLoading)
			return;
		// mCurPage counts the pages loaded; the server numbers its pages from 1.
		NormalManager.instance().getDigUserList(mCurPage + 1, mUid, mType, new ContentListener<ResultInfo<JSONObject>>() {

			private Dialog vLoadingDialog = null;
			@Override
			public void onPreExecute() {
				isLoading = true;
				// The blocking loading dialog appears only on the first load with an empty list;
				// refreshes and later pages rely on the swipe indicator.
				if (mCurPage == 0 && (mInfoList == null || mInfoList.size() == 0)) {
					vLoadingDialog = DialogUtil.createLoadingDialog(DigUserListActivity.this);
				}
			}

			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {
				if (result != null) {
					// The total page count is refreshed from every response.
					mTotalPage = result.getTotalPage();
					List<JSONObject> infoList = result.getInfoList();
					if (mCurPage == 0) {
						mInfoList = infoList;
					}else {
						// The list can still be null if an earlier page 0 response carried no
						// list.
						if (mInfoList == null) {
							mInfoList = new ArrayList<JSONObject>();
						}
						mInfoList.addAll(result.getInfoList());
					}
					mAdapter.setDataSource(mInfoList);
				}
				if (null != vLoadingDialog){
					vLoadingDialog.dismiss();
				}
				// The count advances after each success callback, so the next request asks for
				// page mCurPage + 1.
				mCurPage++;
				isLoading = false;
				// Stops the pull-to-refresh spinner whether or not a pull started this load.
				vSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String msg) {
				if (null != vLoadingDialog){
					vLoadingDialog.dismiss();
				}
				// On error mCurPage is unchanged, so the next scroll or refresh retries the same
				// page.
				isLoading = false;
				vSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}
	/*赞列表适配器*/
	private class UserListAdapter extends EfficientAdapter<JSONObject>{

		UserListAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_dig_user;
		}

		@Override
		protected void initView(View v) {
			if (v.getTag() == null){
				ViewHolder holder = new ViewHolder();
				holder.vAvatar = (ImageView)v.findViewById(R.id.avatar);
				holder.vNickname = (TextView) v.findViewById(R.id.nickname);
				holder.vAuth = (ImageView) v.findViewById(R.id.anther_type);
				holder.vLevel = (ImageView) v.findViewById(R.id.level_type);
				holder.vDesc = (TextView) v.findViewById(R.id.desc);
				
				// The holder is stored under the R.id.tag_view key, which bindView reads back.
				v.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, final JSONObject info, int position) {
			ViewHolder holder = (ViewHolder)view.getTag(R.id.tag_view);
			if (info != null) {
				
				ImageLoader.instance().displayRoundedImage(holder.vAvatar, info.optString("headpic"));
				holder.vNickname.setText(info.optString("nickname"));
				
				JSONObject joAuth = info.optJSONObject("authentication");
				// Every branch sets visibility explicitly because recycled rows keep the state of
				// their previous item.
				if (joAuth != null){
					String desc = joAuth.optString("desc");
					if (StringUtil.isEmpty(desc)){
						holder.vDesc.setVisibility(View.GONE);
					}
					else{
						holder.vDesc.setText(desc);
						holder.vDesc.setVisibility(View.VISIBLE);
					}
					String ico = joAuth.optString("ico");
					if (!StringUtil.isEmpty(ico)){
						holder.vAuth.setVisibility(View.VISIBLE);
						ImageLoader.instance().displayImage(holder.vAuth, ico);
					}
					else{
						holder.vAuth.setVisibility(View.GONE);
					}
				}
				else{
					holder.vAuth.setVisibility(View.GONE);
					holder.vDesc.setVisibility(View.GONE);
				}
				JSONObject joLevel = info.optJSONObject("level");
				// A missing level object yields null, which hides the level icon below.
				String levelIco = joLevel != null ? joLevel.optString("level_ico") : null;
				if (!StringUtil.isEmpty(levelIco)){
					holder.vLevel.setVisibility(View.VISIBLE);
					ImageLoader.instance().displayImage(holder.vLevel, levelIco);
				}
				else{
					holder.vLevel.setVisibility(View.GONE);
				}
				// The listener is rebuilt on each bind, so it always captures the row's current
				// item.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("isFav", false);
						// The target page gets the liker's "uid" as its "id".
						intent.putExtra("id", info.optString("uid"));
						startActivity(intent);
					}
				});
			}
		}

		private class ViewHolder{
			private ImageView vAvatar;
			private TextView vNickname;
			private ImageView vAuth;
			private ImageView vLevel;
			private TextView vDesc;
		}
	}
}
