/*
 * Lists points-store goods in pages, with a header showing the user's points and a sort toggle.
 * getInfoList is the single loader: scroll-to-bottom, pull-to-refresh and a change of sort all
 * call it. The fields mCurPage, mTotalPage, mType and isLoading decide what it requests and
 * whether it runs at all. Each reply either replaces or extends mInfoList, pushes that list to the
 * adapter and moves mCurPage on.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.AccumulateListAdapter;
import com.talmetra.app.utils.DialogUtil;

import java.util.List;

import org.json.JSONObject;

//积分商城
public class AccumulateMallActivity extends BaseActivity {
	
	// TOP
	private ImageView vBack = null;	
	private SwipeRefreshLayout vSwipeRefreshLayout = null;
	private ListView vList = null;	
	private View vHead = null;
	
	
	/**
	 * mCurPage is the next page to request. It starts at 1, goes up after each successful load and
	 * is reset to 1 by refresh or a sort change. mTotalPage comes from each reply.
	 */
	private int mCurPage = 1;
	private int mTotalPage = 1;
	/**
	 * Sort mode sent with every request: 0 default, 1 points high to low, 2 points low to high.
	 */
	private int mType =0;
	
	
	private AccumulateListAdapter mListAdapter = null;
	/**
	 * Null until the first reply arrives. After that, page 1 replaces it and later pages are
	 * appended to it.
	 */
	private List<JSONObject> mInfoList = null;
	
	
	public AccumulateMallActivity() {
		super(R.layout.activity_food_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// Top
		vBack = (ImageView) findViewById(R.id.back);
		// The header holds the score line and the sort toggle. It is added to the list as a header
		// view, so the ListView's item positions and counts include it.
		vHead = View.inflate(getApplicationContext(), R.layout.view_accumulate_detail, null);
		// Middle
		vList = (ListView) findView(R.id.list);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
		
		vList.addHeaderView(vHead);
		((TextView)findView(R.id.title)).setText("积分商城");
		ImageView vScan = (ImageView) findView(R.id.scan);
		vScan.setVisibility(View.GONE);
		TextView vScanDesc = (TextView) findView(R.id.scan_desc);
		vScanDesc.setVisibility(View.GONE);
			
		// The first page request starts here, while the views are being looked up.
		getInfoList();
	
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	
        //上拉加载更多
	    vList.setOnScrollListener(new AbsListView.OnScrollListener() {
		        
		        public void onScrollStateChanged(AbsListView view, int scrollState) {}
		        
		        // totalItemCount counts the header and footer too. Loading starts once the last
		        // visible row is within five of the end. For example, with total 22, first 12 and
		        // visible 6: 18 >= 17, so the next page is requested.
		        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    		
		        	// 接近列表底部时开始加载
		        	if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount-5)) {
		        		// After the last page loads, mCurPage becomes mTotalPage + 1, which stops
		        		// further scroll loads until something resets it to 1.
		        		if(mCurPage <= mTotalPage) { // 加载下一页
		        			getInfoList();
		        		}
		        	}
		        }
		    });


			// 下拉刷新
			vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A refresh reloads from page 1, and that reply replaces the whole list.
					mCurPage = 1;
					getInfoList();
				}
			});

	
	}
	
	private void showDetail(JSONObject info) {
		// With no extra info in the reply, the header is hidden.
		if(info == null) {
			vHead.setVisibility(View.GONE);
		} else {
			vHead.setVisibility(View.VISIBLE);
			TextView vMyAccumulate = (TextView) vHead.findViewById(R.id.my_accumulate);
			LinearLayout vSortChangeLayout = (LinearLayout) vHead.findViewById(R.id.sort_change_layout);
			final ImageView vSortChangeIcon = (ImageView) vHead.findViewById(R.id.sort_change_icon);
			final TextView vSortChangeText = (TextView) vHead.findViewById(R.id.sort_change_text);
			vMyAccumulate.setText(info.optString("myScore") +"积分");
			// The click listener is set again on each page load, replacing the old one, so only
			// one listener is ever active.
			vSortChangeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Each tap moves the sort through 0 → 1 → 2 → 0 and updates the label to
					// match.
					if (mType == 0) {
						mType = 1;
						vSortChangeText.setText("积分高到低");
						vSortChangeIcon.setImageResource(R.mipmap.icon_arrow);
					} else if(mType == 1){
						mType = 2;
						vSortChangeText.setText("积分低到高");
						vSortChangeIcon.setImageResource(R.mipmap.icon_arrow);
					}else if(mType == 2){
						mType = 0;
						vSortChangeText.setText("默认排序");
						vSortChangeIcon.setImageResource(R.mipmap.icon_arrow);
					}
					// A new sort order must start over from page 1 so the old order's pages are
					// not appended.
					mCurPage = 1;
					getInfoList();
				}
			});
				
		}
	}

	@Override
	protected void init() {
		TextView vFootView = new TextView(getApplicationContext());
		vFootView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.gray1));
		vFootView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		vFootView.setText("敬请期待更多酷炫商品");
		vFootView.setPadding(0, 24, 0, 24);
		vFootView.setGravity(Gravity.CENTER);
		vFootView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
	
		// The footer text sits after the last item and also counts toward totalItemCount in
		// onScroll.
		vList.addFooterView(vFootView);  //底部提示
		
		mListAdapter = new AccumulateListAdapter(getApplicationContext(), mInfoList);
		vList.setAdapter(mListAdapter);
		
	}
	
	//后台获取数据
	boolean	isLoading = false;
	/**
	 * Scroll events fire many times while a request is running. This flag lets only one request
	 * run at a time.
	 */
	private void getInfoList() {
		if(isLoading)
			return;
		
		NormalManager.instance().getAccumulateList(mType, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
			
			private Dialog vLoadingDialog =  null;
			
			@Override
			public void onPreExecute() {
				isLoading = true;
				// The blocking dialog appears only for the first load of an empty list. Refreshes
				// and later pages rely on the swipe indicator or nothing.
				if(mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
					vLoadingDialog = DialogUtil.createLoadingDialog(AccumulateMallActivity.this);	// Show loading animation
				}
			}
			
			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {	
				mTotalPage = result.getTotalPage();
				JSONObject joScore = result.getExtraInfo();
				showDetail(joScore);
				// Page 1, or an empty or missing list, replaces the data; any later page is added
				// to the end.
				if(mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
					mInfoList = result.getInfoList();
				} else {
					mInfoList.addAll(result.getInfoList());
				}
				mListAdapter.setDataSource(mInfoList);
				
				// The page number moves on only after a success, so a failed page is asked for
				// again by the next scroll or refresh.
				mCurPage++;		
				isLoading = false;
				
				if(vLoadingDialog != null)
					vLoadingDialog.dismiss();
				 // This stops the pull-to-refresh spinner whether or not a pull started the load.
				 vSwipeRefreshLayout.setRefreshing(false);

			}

			@Override
			public void onError(String msg) {
				// On error the page number stays the same and the flag is cleared, so a retry is
				// allowed.
				if(vLoadingDialog != null)
					vLoadingDialog.dismiss();
				isLoading = false;
				 vSwipeRefreshLayout.setRefreshing(false);

			}
		});
	}
	

	
}
