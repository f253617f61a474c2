/*
 * Shows the user's favorites as a paged list loaded from NormalManager.getInfoFavList, fetching
 * the next page as the list nears its end. The scroll listener and getFavList share mCurPage,
 * mTotalPage and mLoading: mLoading blocks overlapping requests, and mCurPage advances after each
 * successful response. Tapping a feed item opens InfoDetailActivity, and its result deletes or
 * replaces that item in place.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.InfoListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFavListActivity extends BaseActivity {
	private TextView vTitle = null;
	private ListView vList = null;
	private InfoListAdapter mAdapter;
	private LinearLayout vBlankLayout = null;
	private List<JSONObject> mInfoList = null;
	/**
	 * The next page to request, counted from 1.
	 */
	private int mCurPage = 1;
	private int mTotalPage = 1;
	private boolean mLoading = false;

	public InfoFavListActivity() {
		super(R.layout.activity_favlist, false, false);
	}

	private ImageView vBack;

	@Override
	protected void findViews() {
		vBack = (ImageView) findView(R.id.back);
		vTitle = (TextView) findView(R.id.title);
		vList = (ListView) findView(R.id.list);
		vBlankLayout = (LinearLayout) findView(R.id.blank_layout);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoFavListActivity.this.finish();
			}
		});
		vList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// Positions outside the loaded list are ignored.
				if (pos < 0 || mInfoList == null || pos >= mInfoList.size()) {
					return;
				}
				JSONObject info = mInfoList.get(pos);
				if (info == null)
					return;

				String type = info.optString("type");
				// Only items of type "feed" open a detail screen; other types do nothing when
				// tapped.
				if ("feed".equals(type)) {
					Intent intent = new Intent(mContext, InfoDetailActivity.class);
					intent.putExtra("id", info.optString("id"));
					startActivityForResult(intent, 0);
				}
			}
		});
		vList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Loads when the last visible row is within five of the end; for example, 20 rows with
			// first 12 and 3 visible gives 15 >= 15. Repeated scroll events are absorbed by the
			// mLoading check in getFavList.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 接近列表底部时加载下一页
				if (totalItemCount > 0
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
						&& (mCurPage <= mTotalPage))
					getFavList();
			}
		});
	}

	@Override
	protected void init() {
		vTitle.setText("我的收藏");
		// The adapter starts with a null list; data arrives later through setDataSource.
		mAdapter = new InfoListAdapter(this, mInfoList);
		vList.setAdapter(mAdapter);
		getFavList();
	}

	private void getFavList() {
		// Scroll events fire often, so this guard keeps at most one request in flight.
		if (mLoading) {
			return;
		}

		NormalManager.instance().getInfoFavList(mCurPage,
				new ContentListener<ResultInfo<JSONObject>>() {
					private Dialog vLoadingDialog = null;

					@Override
					public void onPreExecute() {
						mLoading = true;
						// The blocking dialog appears only for the first load into an empty list;
						// later pages load without it.
						if (mCurPage == 1
								&& (mInfoList == null || mInfoList.size() == 0)) {
							vLoadingDialog = DialogUtil
									.createLoadingDialog(InfoFavListActivity.this);
						}
					}

					@Override
					public void onSuccess(ResultInfo<JSONObject> result) {
						mLoading = false;
						if (result != null) {
							mTotalPage = result.getTotalPage();
							// Page 1, or an empty current list, replaces the data; later pages are
							// appended.
							if (mCurPage == 1
									|| (mInfoList == null || mInfoList.size() == 0)) {
								mInfoList = result.getInfoList();
							} else if (result.getInfoList() != null) {
								mInfoList.addAll(result.getInfoList());
							}
							if (mInfoList == null || mInfoList.size() == 0) {
								setBlankLayoutStatus(0);
							} else {
								setBlankLayoutStatus(1);
								mAdapter.setDataSource(mInfoList);
							}
							// Advanced only after a non-null result, so an error or a null result
							// requests the same page again on the next scroll.
							mCurPage++;
							if (null != vLoadingDialog) {
								vLoadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onError(String msg) {
						mLoading = false;
						if (null != vLoadingDialog) {
							vLoadingDialog.dismiss();
						}
					}
				});

	}

	/**
	 * Status 0 shows the empty view and 1 hides it; other values do nothing.
	 */
	private void setBlankLayoutStatus(int status) {
		switch (status) {
		case 1:
			vBlankLayout.setVisibility(View.GONE);
			break;
		case 0:
			vBlankLayout.setVisibility(View.VISIBLE);
			TextView vToIndex = (TextView) vBlankLayout
					.findViewById(R.id.go_index);
			vToIndex.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					InfoFavListActivity.this.finish();
					// Leaves a "mainIndex" of 0 in the shared map as this screen finishes.
					LCApplication.mHashMap.put("mainIndex", 0);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0: {
			if (resultCode == RESULT_OK && mInfoList != null
					&& mInfoList.size() != 0) {
				// The detail screen returns the item as a JSON string under "info". The entry with
				// the same id is removed when "isDelete" is set; otherwise it is replaced at the
				// same position, so the list order is kept.
				boolean isDelete = data.getBooleanExtra("isDelete", false);
				String strInfo = data.getStringExtra("info");
				try {
					JSONObject info = new JSONObject(strInfo);
					String id = info.optString("id");
					for (int i = 0; i < mInfoList.size(); i++) {
						JSONObject jo = mInfoList.get(i);
						if (jo != null && id.equals(jo.optString("id"))) {
							if (isDelete) {
								mInfoList.remove(i);
							} else {
								mInfoList.remove(i);
								mInfoList.add(i, info);
							}
							mAdapter.setDataSource(mInfoList);
							break;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		}
		}

	}
}
