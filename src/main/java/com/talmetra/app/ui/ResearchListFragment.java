/*
 * Shows a paged, swipe-refreshable list of research entries loaded through NormalManager, by
 * category when a "type" argument is given and otherwise by the "id" argument. getTopicDetail is
 * the single loading path. It runs once when the view is built, again on pull-to-refresh after the
 * page is reset to 1, and again whenever scrolling nears the end. The shared fields mCurPage,
 * mTotalPage, isLoading and mInfoList tie these calls together. Tapping a row opens
 * ResearchDetailActivity, and its result patches that row's comment and dig counts in place.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.The6ImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ResearchListFragment extends BaseFragment {

	/**
	 * Filled from the "id" argument and used for loading only when mType is null.
	 */
	private String mAuthorID = null;
	// ResearchMainActivity hands a category under "type": its research, not an author's.
	private String mType = null;

	private ResearchAdapter mAdapter=null;
	/**
	 * Page count reported by the server. Starting at 1 lets the first scroll check pass before any
	 * response arrives.
	 */
	private int mTotalPage = 1;


	/**
	 * Next page to request. It is reset to 1 on refresh and advanced after each successful
	 * response.
	 */
	private int mCurPage = 1;
	/**
	 * Set while a request is in flight, so repeated onScroll calls and refreshes do not start
	 * overlapping loads.
	 */
	private boolean isLoading = false;

	/**
	 * All rows loaded so far. Page 1 replaces it and later pages are appended.
	 */
	private List<JSONObject> mInfoList = null;
	private SwipeRefreshLayout vSwipeRefreshLayout;

	private final int REQUEST_DETAIL=0;

	public static ResearchListFragment newInstance() {
		ResearchListFragment newFragment = new ResearchListFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapter starts empty so onCreateView can attach it before any data arrives.
		mAdapter= new ResearchAdapter(getActivity(),null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAuthorID = bundle.getString("id");
			mType = bundle.getString("type");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic_list, container,false);
		ListView vListView = (ListView)view.findViewById(R.id.list);
		vSwipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
		vListView.setAdapter(mAdapter);
		getTopicDetail();
		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Page 1 makes onSuccess replace the list rather than append. If a load is still
				// running, this call is skipped by isLoading and that load's onSuccess notices the
				// page mismatch and reloads page 1.
				mCurPage=1;
				getTopicDetail();
			}
		});
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
				// Ignores clicks whose position has no matching loaded row.
				if (position < 0 || mInfoList == null || position >= mInfoList.size()) {
					return;
				}
				JSONObject hotelInfo = mInfoList.get(position);
				if (hotelInfo != null) {
					Intent intent = new Intent(getActivity(),ResearchDetailActivity.class);
					String id = hotelInfo.optString("id");
					intent.putExtra("id", id);
					startActivityForResult(intent,REQUEST_DETAIL);
				}

			}
		});
		vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the visible window reaches the last five rows. Example: 20 rows with
				// 6 visible from index 9 gives 15 >= 15. After the last page loads, mCurPage is
				// mTotalPage + 1 (4 when there are 3 pages), so loading stops.
				if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
					if (mCurPage<=mTotalPage){
						getTopicDetail();
					}
				}
			}
		});
		return view;
	}

	private void getTopicDetail() {
		if (!isLoading) {
			// Captures the page this request is for, so onSuccess can tell whether a refresh
			// happened meanwhile.
			final int requestedPage = mCurPage;
			ContentListener<ResultInfo<JSONObject>> listener = new ContentListener<ResultInfo<JSONObject>>() {
				private Dialog vLoadingDialog = null;

				@Override
				public void onPreExecute() {
					// The blocking dialog appears only for a first load with nothing on screen.
					// Later pages and refreshes of a filled list load without it.
					if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
						vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
					}
					isLoading = true;
				}

				@Override
				public void onSuccess(ResultInfo<JSONObject> result) {
					isLoading = false;
					if (requestedPage != mCurPage) {
						// A refresh reset the page while this one was loading, so this result is
						// dropped and page 1 is requested instead.
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						getTopicDetail();
						return;
					}
					if (result != null) {
						if (mCurPage == 1) {
							mInfoList = result.getInfoList();
						} else {
							if (mInfoList == null) {
								mInfoList = new ArrayList<JSONObject>();
							}
							mInfoList.addAll(result.getInfoList());
						}
						// Taken from every response, so the scroll check follows the latest server
						// count.
						mTotalPage = result.getTotalPage();
						// After page 1 an empty list is not pushed to the adapter, so rows already
						// shown stay visible.
						if (mCurPage == 1 || (mInfoList != null && mInfoList.size() > 0)) {
							mAdapter.setDataSource(mInfoList);
						}
						// When hosted by TopicDetailActivity, the response's extra info and info
						// are handed up to it.
						if (getActivity() instanceof TopicDetailActivity)
							((TopicDetailActivity)getActivity()).setTopicInfo(result.getExtraInfo(),result.getInfo());
					}
					// Advances even when result is null, so the next request asks for the
					// following page.
					mCurPage++;
					vSwipeRefreshLayout.setRefreshing(false);
					if (vLoadingDialog != null) {
						vLoadingDialog.dismiss();
					}
				}

				@Override
				public void onError(String msg) {
					// mCurPage is not advanced here, so the next scroll or refresh asks for the
					// same page again.
					isLoading = false;
					vSwipeRefreshLayout.setRefreshing(false);
					if (vLoadingDialog != null) {
						vLoadingDialog.dismiss();
					}
				}
			};
			// A category type takes precedence over the author id when both arguments are present.
			if (mType != null)
				NormalManager.instance().getResearchListByType(mCurPage, mType, listener);
			else
				NormalManager.instance().getTopicDetail(mCurPage, mAuthorID, listener);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the detail screen is handled. Missing "count" or "num"
		// extras become 0.
		if (requestCode==REQUEST_DETAIL&&resultCode==Activity.RESULT_OK){
			String id=data.getStringExtra("id");
			if (StringUtil.isEmpty(id)||mInfoList==null||mInfoList.size()==0){
				return;
			}
			int iCommentNum=data.getIntExtra("count",0);
			int iDigNum=data.getIntExtra("num",0);
			// Linear search by id. Only the first matching row is updated, then the whole list is
			// pushed back to the adapter to redraw it.
			for (int i=0;i<mInfoList.size();i++){
				JSONObject jo= mInfoList.get(i);
				if (jo!=null&&id.equals(jo.optString("id"))){
					try {
						jo.put("comment_num",iCommentNum);
						jo.put("dig_num",iDigNum);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Removing and re-adding at index i keeps the row in the same position.
					mInfoList.remove(i);
					mInfoList.add(i,jo);
					mAdapter.setDataSource(mInfoList);
					break;
				}
			}
		}
	}


	/**
	 * Row adapter: initView prepares a row view and caches its children, and bindView fills them
	 * from one JSON entry.
	 */
	class ResearchAdapter extends EfficientAdapter<JSONObject> {

		public ResearchAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
			ResearchListFragment.this.mContext=context;
		}

		@Override
		protected int getItemLayout() {
			return R.layout.topic_observation;
		}

		@Override
		protected void initView(View v) {
			// A holder is built only for views without a tag, so recycled rows reuse their lookups
			// and thumbnail sizing.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vTitle = (TextView) v.findViewById(R.id.title);
				holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
				// The thumbnail is half the screen wide with a 188:140 ratio. Example: SCREEN_W
				// 1080 gives w = 540 and h = 140 * 540 / 188 = 402 with integer division.
				final int D_W = 188;
				final int D_H = 140;
				int w = LCApplication.SCREEN_W / 2;
				int h = D_H * w / D_W;
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.vThumb.getLayoutParams();
				lp.height = h;
				lp.width = w;
				holder.vThumb.setLayoutParams(lp);
				holder.vThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.vTag = (TextView) v.findViewById(R.id.tag);
				holder.vComments = (TextView) v.findViewById(R.id.comments);
				holder.vGood = (TextView) v.findViewById(R.id.good);
				holder.vTime = (TextView) v.findViewById(R.id.time);
				v.setTag(holder);
			}
		}

		@Override
		protected void bindView(View view, JSONObject jo, int pos) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (jo != null) {
				String imgUrl = ImageUrlUtil.get550x300Url(jo.optString("thumb"));
				ImageLoader.instance().displayImage(holder.vThumb, imgUrl);
				holder.vTag.setText(jo.optString("tag"));
				holder.vTitle.setText(jo.optString("title"));
				holder.vComments.setText(jo.optString("comment_num"));
				holder.vGood.setText(jo.optString("dig_num"));
				// The timestamp field is in seconds and is scaled to milliseconds for the
				// formatter.
				holder.vTime.setText(PublicFunction.getPublishTimeByMillisForIndex(jo.optLong("timestamp") * 1000));
				boolean isNew = false;
				if (jo.optInt("is_new") == 1) {
					isNew = true;
				}
				String title = jo.optString("title");
				// For new entries, NEW_FLAG is prefixed to the title, and the range 0 to
				// NEW_FLAG's length is passed with the ImageSpan so the tip icon takes that
				// prefix's place.
				if (isNew) {
					String content = ConfigManager.NEW_FLAG + " " + title;
					ImageSpan imageSpan = new The6ImageSpan(getActivity(),R.mipmap.ic_new_tip);
					SpannableStringBuilder ssb = PublicFunction.getMultiColor(content, 0, ConfigManager.NEW_FLAG.length(), imageSpan);
					holder.vTitle.setText(ssb);
				} else {
					holder.vTitle.setText(title);
				}
			}
		}

		private class ViewHolder {
			TextView vTitle;
			ImageView vThumb;
			TextView vTag;
			TextView vComments;
			TextView vGood;
			TextView vTime;
		}
	}


}
