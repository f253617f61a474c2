/*
 * Shows a paged news list for the category id and title passed in the starting intent. Scrolling
 * within five rows of the end requests the next page, and swipe-to-refresh resets mCurPage to 1.
 * isLoading makes getInfoList return at once while a request is marked as running. Each request
 * captures its page, and both callbacks start a page-1 load instead when a refresh changed
 * mCurPage meanwhile.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.NewsListAdapter;

import java.util.List;

import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {

	private ImageView vBack = null;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	private ListView vList;
	private TextView vTitle = null;
	private String mID;
	/**
	 * Next page to request; raised by one after each successful load and reset to 1 by refresh.
	 */
	private int mCurPage = 1;
	private int mTotalPage = 1;
	private NewsListAdapter mListAdapter = null;
	private List<JSONObject> mInfoList = null;

	public NewsListActivity() {
		super(R.layout.activity_food_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vList = (ListView) findView(R.id.list);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
		vTitle = (TextView) findView(R.id.title);

		ImageView vScan = (ImageView) findView(R.id.scan);
		vScan.setVisibility(View.GONE);

		TextView vScanDesc = (TextView) findView(R.id.scan_desc);
		vScanDesc.setVisibility(View.GONE);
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requests the next page once the last visible row is within five of the end,
				// while pages remain: with 20 items, first visible 12 and 4 visible, 16 >= 15
				// triggers.
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)
						&& mCurPage <= mTotalPage) {
					getInfoList();
				}
			}
		});

		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				mCurPage = 1;
				getInfoList();
			}
		});
	}

	@Override
	protected void init() {
		// "type" supplies the screen title and "id" the category sent with every request;
		// getStringExtra gives null for either if the caller left it out.
		String title = getIntent().getStringExtra("type");
		mID = getIntent().getStringExtra("id");
		vTitle.setText(title);
		mListAdapter = new NewsListAdapter(getApplicationContext(), mInfoList);
		vList.setAdapter(mListAdapter);
		getInfoList();
	}

	boolean isLoading = false;

	private void getInfoList() {
		if (isLoading)
			return;
		
		// Captured so the callbacks can detect a refresh that reset mCurPage while this request
		// ran.
		final int page = mCurPage;
		NormalManager.instance().getNewsList(page, mID, new ContentListener<ResultInfo<JSONObject>>() {
			private Dialog vLoadingDialog = null;

			@Override
			public void onPreExecute() {
				isLoading = true;
				// The loading dialog appears only for a first-page load onto an empty list.
				if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
					vLoadingDialog = DialogUtil.createLoadingDialog(NewsListActivity.this);
				}
			}

			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {
				if (page != mCurPage) {
					// A refresh reset the page while this request ran; load page 1 instead.
					isLoading = false;
					getInfoList();
					return;
				}
				mTotalPage = result.getTotalPage();
				// Page 1 or an empty list is replaced; later pages are appended.
				if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
					mInfoList = result.getInfoList();
				} else {
					mInfoList.addAll(result.getInfoList());
				}
				mListAdapter.setDataSource(mInfoList);
				// Advanced only on success, so a failed page is asked for again on the next
				// scroll.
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
				// As in onSuccess, a refresh that arrived during a failed request starts the
				// page-1 load instead of only stopping the spinner.
				if (page != mCurPage) {
					getInfoList();
					return;
				}
				vSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}

}
