/*
 * Shows a paged, location-based list of food venues for the current city, with a carousel of
 * recommended items as the list header. getInfoList requests the next page using the stored
 * location or a default one; each successful response sets the page total, rebuilds the banner
 * from the extra array, replaces or appends the list data and advances mCurPage. Scrolling near
 * the end and pull-to-refresh both call getInfoList, and the isLoading flag drops calls while a
 * request is pending. While the activity is resumed, a Timer posts a message to mHandler every
 * five seconds, and the handler moves the banner one page on, wrapping to the start.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.widget.TazuViewPager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodListActivity extends BaseActivity {
	private ImageView vBack, vScan;
	private ListView vList;
	private SwipeRefreshLayout vSwipeRefreshLayout;
	
	/**
	 * mCurPage is the next page to request and starts at 1; mTotalPage comes from the last
	 * successful response, and loading by scroll stops once mCurPage passes it.
	 */
	private int mCurPage = 1, mTotalPage = 1;
	private FoodListAdapter mListAdapter = null;
	/**
	 * Stays null until the first successful response; a page-1 response replaces it, and later
	 * pages are appended to it.
	 */
	private List<JSONObject> mInfoList = null;
	
	private View vHead;
	private TextView vTitle, vScanDesc;
	
	/**
	 * Banner page shown now; setBannerAndFlag writes it on swipes and mHandler advances it on
	 * timer ticks, so auto-scroll goes on from wherever the user left the carousel.
	 */
	private int mCurPageIndex = 0;
	private Timer mTimer = null;
	private TazuViewPager vViewPager = null;
	
	/**
	 * Banner items, read by ViewpagerAdapter for page count and content and by mHandler for
	 * wrap-around.
	 */
	private JSONArray mRecommendList;
	
	public FoodListActivity() {
		super(R.layout.activity_food_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vBack=(ImageView)findViewById(R.id.back);
		vTitle=(TextView)findViewById(R.id.title);
		vScan=(ImageView)findViewById(R.id.scan);
		vScanDesc=(TextView)findViewById(R.id.scan_desc);
		vList = (ListView) findView(R.id.list);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
		
		// Inflated once here; init adds it as the list header, and showHeaderView fills or hides
		// it on every successful response.
		vHead = View.inflate(getApplicationContext(), R.layout.view_food_reommend, null);
		
		getInfoList();
	}


	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoodListActivity.this.finish();
			}
		});
		vScan.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				startActivity(QrCodeActivity.class);
			}
		});
		vScanDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(QrCodeActivity.class);
			}
		});
		vList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last visible row is within five rows of the end; for example,
				// with 21 rows (header included), first visible 10 and 6 visible, 16 >= 16
				// triggers. After page 3 of 3 has loaded, mCurPage is 4 and the check fails, so
				// loading stops.
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
						&& mCurPage <= mTotalPage) {
					getInfoList();
				}
			}
		});
		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If a request is still pending, the getInfoList call below returns at once on
				// isLoading; the pending response then sees its page differ from mCurPage and
				// requests page 1 itself.
				mCurPage = 1;
				getInfoList();
			}
		});	}

	@Override
	protected void init() {
		CityInfo mCurCity = ConfigManager.getCurCity();
		// The city from ConfigManager is dereferenced with no null check.
		vTitle.setText("美食 · "+ mCurCity.nameCn);
		
		vList.addHeaderView(vHead);
		// mInfoList may still be null here; the data arrives later through setDataSource.
		mListAdapter=new FoodListAdapter(getApplicationContext(), mInfoList);
		vList.setAdapter(mListAdapter);
	}

	/**
	 * Set in onPreExecute and cleared in both onSuccess and onError, so at most one list request
	 * is in flight.
	 */
	boolean isLoading = false;

	/**
	 * A null or empty array hides the whole header; otherwise a fresh pager adapter is attached
	 * and the indicator dots are rebuilt for the new items.
	 */
	private void showHeaderView(JSONArray info) {
		if (info == null || info.length() == 0) {
			vHead.setVisibility(View.GONE);
			return;
		}
		vHead.setVisibility(View.VISIBLE);
		vViewPager = (TazuViewPager) vHead.findViewById(R.id.food_viewpager);
		final LinearLayout vFlagLayout = (LinearLayout) vHead.findViewById(R.id.banner_flag);
		final ViewpagerAdapter mViewpagerAdapter = new ViewpagerAdapter();
		vViewPager.setAdapter(mViewpagerAdapter);
		// The field is assigned after setAdapter, so notifyDataSetChanged is needed to make the
		// pager read the new count from getCount.
		mRecommendList = info;
		mViewpagerAdapter.notifyDataSetChanged();
		initBannerInfo(vFlagLayout, mRecommendList);
		
		vViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setBannerAndFlag(vFlagLayout, position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Builds one indicator ImageView per banner item, hiding the row when there are none, and then
	 * marks item 0 as current.
	 */
	private void initBannerInfo(LinearLayout vBannerFlag, JSONArray mJaAd) {
		if (mJaAd == null || vBannerFlag == null)
			return;

		int iLen = mJaAd.length();
		vBannerFlag.removeAllViews(); // 移除所有图片
		if (iLen == 0) {
			vBannerFlag.setVisibility(View.GONE);
		} else {
			vBannerFlag.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < iLen; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setPadding(5, 0, 5, 0);
			imageView.setBackgroundDrawable(null);

			vBannerFlag.addView(imageView);
		}
		setBannerAndFlag(vBannerFlag, 0);
	}

	/**
	 * Gives the dot at index the focus image and all others the plain one, and records index so
	 * the timer moves on from this page.
	 */
	private void setBannerAndFlag(LinearLayout vBannerFlag, int index) {
		if (vBannerFlag == null || vBannerFlag.getChildCount() == 0)
			return;

		// banner滑动，flag改变
		mCurPageIndex = index;
		int size = vBannerFlag.getChildCount();
		for (int i = 0; i < size; i++) {
			ImageView img = (ImageView) vBannerFlag.getChildAt(i);
			if (img == null) {
				continue;
			}
			if (i == index) {
				img.setImageResource(R.mipmap.point_focus);
			} else {
				img.setImageResource(R.mipmap.point);
			}
		}
	}
	
	/**
	 * Each message 0 moves the banner one page on. With 3 items and index 2, the index becomes 3
	 * and wraps to 0, and that jump back is made without animation; other moves are animated. The
	 * guard returns when there are no items or the index is past the end.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mRecommendList == null || mRecommendList.length() <= mCurPageIndex){
					return;
				}
				mCurPageIndex++;
				if (mCurPageIndex >= mRecommendList.length())
					mCurPageIndex = 0;
				
				if (mCurPageIndex==0) {
					vViewPager.setCurrentItem(mCurPageIndex, false);
				}else{
					vViewPager.setCurrentItem(mCurPageIndex, true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * One ImageView page per item in mRecommendList. getItemPosition returns POSITION_NONE, so
	 * every notifyDataSetChanged recreates all pages. saveState returns null, so no pager state is
	 * kept.
	 */
	private class ViewpagerAdapter extends PagerAdapter {
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		public int getItemPosition(Object object)
		{
			return POSITION_NONE;
		}
		
		public int getCount() {
			return mRecommendList == null? 0 : mRecommendList.length();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView imageView = new ImageView(getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A page whose item is missing stays an empty ImageView; otherwise its image is loaded
			// at the 750x320 size, and a tap opens FoodDetailActivity with the item's id.
			if (mRecommendList != null && mRecommendList.length() > position) {
				final JSONObject jo = mRecommendList.optJSONObject(position);
				if (jo != null) {
					String imgUrl = ImageUrlUtil.get750x320Url(jo.optString("image"));
					ImageLoader.instance().displayImage(imageView, imgUrl);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getApplicationContext(), FoodDetailActivity.class);
						intent.putExtra("id", jo.optString("id"));
						startActivity(intent);
					}
				});
			}
			
			container.addView(imageView, 0);
			return imageView;
		}

		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the view itself, as instantiateItem returns.
			return view == object;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * Requests mCurPage of the food list near the stored location, or near
	 * ConfigManager.DEFAULT_LOCATION when none is stored.
	 */
	private void getInfoList() {
		if (isLoading)
			return;
		
		double lat = ConfigManager.DEFAULT_LOCATION.getLatitude();
		double lng = ConfigManager.DEFAULT_LOCATION.getLongitude();
		Location location = ConfigManager.getLocation();
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		
		// Captured so that onSuccess can tell whether a refresh reset mCurPage while this request
		// was pending.
		final int requestPage = mCurPage;
		NormalManager.instance().getFoodList(lat, lng ,mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
			private Dialog vLoadingDialog = null;
			@Override
			public void onPreExecute() {
				isLoading = true;
				// The blocking dialog appears only for a first load into an empty list; refreshes
				// and scroll loads rely on the swipe indicator or show nothing.
				if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0))
					vLoadingDialog = DialogUtil.createLoadingDialog(FoodListActivity.this);
			}

			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {
				// A refresh reset the page counter while this request was pending, so this
				// response is dropped and page 1 is requested instead.
				if (requestPage != mCurPage) {
					isLoading = false;
					getInfoList();
					return;
				}
				mTotalPage = result.getTotalPage();
				
				JSONArray joRecommend = result.getExtraArrayInfo();
				// Every successful page, later pages included, replaces the banner, and a response
				// with no extra array hides it.
				showHeaderView(joRecommend);
				
				// A page-1 response, or any response while the list is empty, replaces the list;
				// later pages are appended, and a null page list leaves the data unchanged.
				if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
					mInfoList = result.getInfoList();
				} else if (result.getInfoList() != null) {
					mInfoList.addAll(result.getInfoList());
				}
				mListAdapter.setDataSource(mInfoList);
				mCurPage++;
				isLoading = false;
				if (vLoadingDialog != null)
				{
					vLoadingDialog.dismiss();
				}
				vSwipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onError(String msg) {
				// mCurPage is not advanced on error, so the next scroll or refresh requests the
				// same page again.
				if (vLoadingDialog != null)
				{
					vLoadingDialog.dismiss();
				}
				isLoading = false;
				vSwipeRefreshLayout.setRefreshing(false);
			}

		});
	}

	/**
	 * Binds each venue row: name, distance and a nested row for each meal in its "meallist".
	 */
	private class FoodListAdapter extends EfficientAdapter<JSONObject> {
		FoodListAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_food;
		}

		@Override
		protected void initView(View v) {
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				
				holder.vName = (TextView) v.findViewById(R.id.hotel_name);
				holder.vDistance = (TextView) v.findViewById(R.id.distance);
				holder.vFoodsLayout = (LinearLayout) v.findViewById(R.id.food_layout);
				
				// The holder is stored under the R.id.tag_view key, and bindView reads it back
				// with that same key.
				v.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, JSONObject info, int position) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

			if (info != null) {
				holder.vName.setText(info.optString("find"));
				holder.vDistance.setText(info.optString("distance"));
				
				JSONArray jaFood = info.optJSONArray("meallist");
				if (jaFood == null || jaFood.length() == 0) {
					holder.vFoodsLayout.setVisibility(View.GONE);
				} else {
					holder.vFoodsLayout.setVisibility(View.VISIBLE);
					// Recycled rows still hold the previous venue's meal views, so they are
					// removed before new ones are added.
					holder.vFoodsLayout.removeAllViews();
					for (int i = 0; i < jaFood.length(); i++) {
						JSONObject jo = jaFood.optJSONObject(i);
						if (jo != null) {
							View foodView = createSingleFoodView(jo);
							if (foodView != null) {
								holder.vFoodsLayout.addView(foodView);
							}
						}
					}
				}
			}
		}

		private class ViewHolder {
			private TextView vName, vDistance;
			private LinearLayout vFoodsLayout;
		}
		
		/**
		 * Inflates and fills one meal card; a tap on it opens FoodDetailActivity with the meal's
		 * id.
		 */
		private View createSingleFoodView(final JSONObject info)
		{
			View view = View.inflate(getApplicationContext(), R.layout.view_single_food, null);
			
			ImageView vThumb = (ImageView) view.findViewById(R.id.thumb);
			ImageView vFlag = (ImageView) view.findViewById(R.id.flag);
			TextView vName = (TextView) view.findViewById(R.id.name);
			TextView vAttach = (TextView) view.findViewById(R.id.attach);
			TextView vPrice = (TextView) view.findViewById(R.id.price);
			TextView vTag01 = (TextView) view.findViewById(R.id.tag01); 
			TextView vTag02 = (TextView) view.findViewById(R.id.tag02);
			TextView vType = (TextView) view.findViewById(R.id.type);
			RatingBar vScore = (RatingBar) view.findViewById(R.id.score);
			TextView vScoreDesc = (TextView) view.findViewById(R.id.score_desc);
			TextView vTime = (TextView) view.findViewById(R.id.time);
			TextView vSellCount = (TextView) view.findViewById(R.id.sell_count);
			
			String imgUrl = ImageUrlUtil.get376x280Url(info.optString("image"));
			ImageLoader.instance().displayImage(vThumb, imgUrl);
			vName.setText(info.optString("name"));
			vAttach.setText(info.optString("add_food"));
			String price = info.optString("price");
			// Long prices are cut to 8 characters before the suffix is added; for example,
			// "12.345678901" is shown as "12.34567€/份".
			if (!StringUtil.isEmpty(price) && price.length() > 8)
			{
				price = price.substring(0, 8); 
			}
			vPrice.setText(price+"€/份");
			ImageLoader.instance().displayImage(vFlag, info.optString("recomm_image"));
			JSONArray jaTag = info.optJSONArray("tag");
			// At most two tags are shown; with no tags, both views are hidden.
			if (jaTag == null || jaTag.length() == 0)
			{
				vTag01.setVisibility(View.GONE);
				vTag02.setVisibility(View.GONE);
			}
			else if (jaTag.length() == 1)
			{
				vTag01.setVisibility(View.VISIBLE);
				vTag01.setText(jaTag.optString(0));
				vTag02.setVisibility(View.GONE);
			}
			else if (jaTag.length() >= 2)
			{
				vTag01.setVisibility(View.VISIBLE);
				vTag01.setText(jaTag.optString(0));
				vTag02.setVisibility(View.VISIBLE);
				vTag02.setText(jaTag.optString(1));
			}
			vType.setText(info.optString("type_desc"));
			String timeDesc = info.optString("time_desc");
			if (StringUtil.isEmpty(timeDesc))
				timeDesc = "24小时供应";
			vTime.setText("畅享时段:" + timeDesc);
			int sellCount = info.optInt("sell_count");
			// optInt gives 0 for a missing count, so both a missing count and a count of zero show
			// a blank instead of a sold count.
			if (sellCount == 0)
				vSellCount.setText(" ");
			else
				vSellCount.setText("售出"+sellCount+"份");
			double score = info.optDouble("score");
			// A score of 0 hides both the stars and the text. Otherwise the text comes from
			// thresholds; for example, 4.5 is at least 4 and below 4.7, so it shows "很好".
			if (score == 0)
			{
				vScoreDesc.setVisibility(View.GONE);
				vScore.setVisibility(View.GONE);
			}
			else 
			{
				vScoreDesc.setVisibility(View.VISIBLE);
				vScore.setVisibility(View.VISIBLE);
				if (score > 0 && score < 1.3)
					vScoreDesc.setText("　　差");
				else if (score >= 1.3 && score < 3)
					vScoreDesc.setText("一般");
				else if (score >= 3 && score < 4)
					vScoreDesc.setText("　　好");
				else if (score >= 4 && score < 4.7)
					vScoreDesc.setText("很好");
				else if (score >= 4.7)
					vScoreDesc.setText("特好");
				vScore.setRating((float)score);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), FoodDetailActivity.class);
					intent.putExtra("id", info.optString("id"));
					startActivity(intent);
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Creates the timer only when none exists, with its first tick after 5 seconds and one every 5
	 * seconds after that. The task runs on the timer's own thread, so it only sends a message, and
	 * mHandler makes the page change.
	 */
	public void onResume(){
		if (mTimer == null) {
			mTimer = new Timer();
			TimerTask timeTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			};
			final int TIMER_INTERVAL = 5000;
			mTimer.scheduleAtFixedRate(timeTask, TIMER_INTERVAL, TIMER_INTERVAL);
		}
		
		super.onResume();
	}
	
	/**
	 * Cancels the timer and clears it so that the next onResume starts a new one; a cancelled
	 * Timer cannot be scheduled again.
	 */
	public void onPause(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		super.onPause();
	}
}
