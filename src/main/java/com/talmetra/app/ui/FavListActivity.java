/*
 * Lists the user's favourites of one type page by page. The "typeName" extra picks a row adapter,
 * and pages come from NormalManager.getFavList as the list scrolls near its end. mCurPage,
 * mTotalPage and mLoading are shared between the scroll listener and the request callbacks to step
 * through pages and avoid overlapping requests. In the inner adapter, tapping the heart flips a
 * row's favourite flag locally and sends a fav request. An empty result shows a blank layout with
 * a button back to the main screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.AccumulateListAdapter;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.FavFoodListAdapter;
import com.talmetra.app.utils.FavTipListAdapter;
import com.talmetra.app.utils.NewsListAdapter;
import com.talmetra.app.utils.NoticeAdapter;
import com.talmetra.app.utils.ResearchListAdapter;
import com.talmetra.app.utils.UIUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavListActivity extends BaseActivity {
	private ImageView vBack;//返回
	private TextView vTitle = null;//标题
	private ListView vList = null;//列表
	private LinearLayout vBlankLayout = null;
	private EfficientAdapter<JSONObject> mAdapter;
	private List<JSONObject> mInfoList = null;
	/**
	 * Next page to request; starts at 1 and advances after each non-null response.
	 */
	private int mCurPage = 1;
	/**
	 * Total pages reported by the last response; loading stops once mCurPage passes it.
	 */
	private int mTotalPage = 1;
	private String mTypeID;
	/**
	 * onScroll fires many times while scrolling, so this flag drops calls while a request is in
	 * flight.
	 */
	private boolean mLoading = false;

	public FavListActivity() {
		super(R.layout.activity_favlist, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findView(R.id.back);
		vTitle = (TextView) findView(R.id.title);
		vList = (ListView) findView(R.id.list);
		vBlankLayout = (LinearLayout) findView(R.id.blank_layout);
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
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads when the last visible row is within five of the end; for example, with 20
				// rows, 10 first visible and 6 visible, 16 >= 15 triggers a load. The
				// totalItemCount > 0 check leaves the first page to init.
				if (totalItemCount > 0 && 
						(firstVisibleItem + visibleItemCount >= totalItemCount-5)) {
					// For example, after page 3 of 3 loads, mCurPage is 4, which exceeds 3, so no
					// further request is made.
					if (mCurPage > mTotalPage) // 总页数判断
						return;
					getFavList();
				}				
			}
		});
	}

	@Override
	protected void init() {

		// The "type" extra is the ID sent to the server, "id" supplies the title text, and
		// "typeName" below chooses the adapter.
		mTypeID = getIntent().getStringExtra("type");
		String name = getIntent().getStringExtra("id");
		vTitle.setText("收藏 · "+name);

		String type = getIntent().getStringExtra("typeName");
		// mInfoList is still null here; adapters get their rows later through setDataSource in the
		// page callback.
		if("observation".equals(type)){
			// "observation" and "find" both use the inner FavListAdapter, whose row click opens
			// the matching detail screen.
			mAdapter = new FavListAdapter(getApplicationContext(), mInfoList);
		}else if("research".equals(type)){
			mAdapter=new ResearchListAdapter(getApplicationContext(), mInfoList);
		}else if("find".equals(type)){
			mAdapter = new FavListAdapter(getApplicationContext(), mInfoList);
		}else if("notice".equals(type) || "notice_house".equals(type) || "notice_secondhand".equals(type) || "notice_recruit".equals(type)){
			mAdapter=new NoticeAdapter(getApplicationContext(), mInfoList);
		}else if("tip".equals(type)){
			mAdapter=new FavTipListAdapter(getApplicationContext(), mInfoList);
		}else if("news".equals(type)){
			mAdapter=new NewsListAdapter(getApplicationContext(), mInfoList);
		}else if("score_goods".equals(type)){
			mAdapter=new AccumulateListAdapter(getApplicationContext(), mInfoList);
		}else if("meal".equals(type)){
			mAdapter=new FavFoodListAdapter(getApplicationContext(), mInfoList);
		}
		vList.setAdapter(mAdapter);
		getFavList();
	}

	private class FavListAdapter extends EfficientAdapter<JSONObject> {

		FavListAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_fav;
		}

		@Override
		protected void initView(View v) {

			// Each row view's holder is stored under the R.id.tag_view key and read back by that
			// key in bindView.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
				holder.vFav=(ImageView)v.findViewById(R.id.fav);
				holder.vTitle =(TextView) v.findViewById(R.id.title);
				holder.vDesc=(TextView)v.findViewById(R.id.desc);
				holder.vFavDesc=(TextView) v.findViewById(R.id.fav_desc);//描述
				v.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, final JSONObject info, int position) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			if (info != null) {
				// A row without "is_fav" counts as favourited, since every row starts out in the
				// favourites list.
				boolean isFav=true;//是否收藏
				if(info.has("is_fav")){
					isFav=info.optBoolean("is_fav");
				}
				if (isFav) {
					holder.vFav.setImageResource(R.mipmap.ic_fav_red);
					holder.vFavDesc.setText("");
				} else {
					holder.vFav.setImageResource(R.mipmap.ic_fav_gray);
					holder.vFavDesc.setText("已取消收藏");
				}
				final boolean finalFav = isFav;
				holder.vTitle.setText(info.optString("title"));
				String openDesc=info.optString("open_desc");
				String desc=info.optString("desc");
				String showStr="";
				// For example, open_desc "A" and desc "B" give "A | B", only one present gives
				// that one alone, and both empty leave the text blank.
				if(StringUtil.isEmpty(openDesc) && !StringUtil.isEmpty(desc)){
					showStr=desc;
				}else if(StringUtil.isEmpty(desc) && !StringUtil.isEmpty(openDesc)){
					showStr=openDesc;
				}else if(!StringUtil.isEmpty(desc)&&!StringUtil.isEmpty(openDesc)){
					showStr=openDesc+ " | " + desc;
				}
				holder.vDesc.setText(showStr);
				
				ImageLoader.instance().displayImage(holder.vThumb, info.optString("thumb"));
				holder.vFav.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The tap flips is_fav on the row's own JSON, so the icon and "cancelled"
						// label change when the list redraws; the same fav call with the row's
						// type and oid is sent in either direction.
						try {
							if (finalFav) {
								info.putOpt("is_fav", false);
							} else {
								info.putOpt("is_fav", true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						fav(info.optString("type"),info.optString("oid"));
						mAdapter.notifyDataSetChanged();
					}
				});

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The detail screen is chosen by the row's "type", and the row's "id" is
						// passed to it.
						Intent intent = new Intent();
						String type=info.optString("type");
						if("observation".equals(type)){
							intent.setClass(getApplicationContext(), GenericDetailActivity.class);
						}else if("find".equals(type)){
							intent.setClass(getApplicationContext(), FindDetailActivity.class);
						}
						intent.putExtra("id", info.optString("id"));
						startActivity(intent);
					}
				});
			}
		}
		
		private class ViewHolder {
			private ImageView vThumb;// 左侧图片
			private ImageView vFav;
			private TextView vTitle;
			private TextView vDesc;
			private TextView vFavDesc;//描述
		}
	}


	/**
	 * 获取收藏列表
	 **/
	private void getFavList() {
		if (mLoading)
			return;

		// Fetches mCurPage for mTypeID; the callbacks below update the shared page state.
		NormalManager.instance().getFavList(mTypeID, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

			private Dialog vLoadingDialog = null;

			@Override
			public void onPreExecute() {
				mLoading = true;
				// The blocking dialog appears only for the first page while nothing is listed, so
				// later page loads happen without it.
				if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
					vLoadingDialog = DialogUtil.createLoadingDialog(FavListActivity.this);
				}
			}

			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {
				mLoading = false;
				if (result != null) {
					mTotalPage = result.getTotalPage();
					// The first page, or any page arriving while the list is empty, replaces the
					// list; later pages are appended.
					if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
						mInfoList = result.getInfoList();
					} else {
						mInfoList.addAll(result.getInfoList());
					}

					if (mInfoList == null || mInfoList.size() == 0) {
						setBlankLayoutStatus(0);
					} else {
						setBlankLayoutStatus(1);
						mAdapter.setDataSource(mInfoList);
					}

					// The page advances only on a non-null result, so the next scroll asks for the
					// following page.
					mCurPage++;
					if (vLoadingDialog != null)
						vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onError(String msg) {
				// On error the page number is unchanged, so the next scroll near the end retries
				// the same page.
				mLoading = false;
				if (vLoadingDialog != null)
					vLoadingDialog.dismiss();
			}
		});
	}

	/**
	 * 收藏/取消收藏
	 * @param type
	 * @param id
	 */
	private void fav(String type,String id){
		NormalManager.instance().fav(type, id, new ContentListener<String>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onSuccess(String result) {
				UIUtil.showShortMessage(result);
			}

			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
			}
		});
	}

	/**
	 * 无数据时界面
	 *
	 * @param status 0无数据
	 */
	private void setBlankLayoutStatus(int status) {
		// Status 0 shows the blank layout and wires its go-index button; 1 hides it.
		switch (status) {
			case 0:
				vBlankLayout.setVisibility(View.VISIBLE);
				TextView vToIndex = (TextView) vBlankLayout.findViewById(R.id.go_index);
				vToIndex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						// Leaves "mainIndex" set to 0 in the shared map for the screen shown after
						// this one finishes.
						LCApplication.mHashMap.put("mainIndex", 0);
					}
				});
				break;
			case 1:
				vBlankLayout.setVisibility(View.GONE);
				break;
		}
	}
}
