/*
 * Shows the detail screen for one meal offer. The id from the launching intent is sent, with the
 * device location or a default location, to fetch a detail JSON object. showDetail fills a list
 * header from that object: image pager, prices, rating, dishes, reward points, venue info, map
 * marker, tags, extras and payment icons. After the detail arrives, the first page of comments is
 * loaded into the list. mInfo, mId, mIsFav, mInfoList and mCommentCount are shared by the click
 * handlers, the network callbacks and finish, which returns the id and favourite state to the
 * caller.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.FoodCommentListAdapter;
import com.talmetra.app.utils.FoodCommentListAdapter.CommentCallback;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.The6ImageSpan;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.TazuViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The map view's lifecycle calls are forwarded from the activity's own callbacks at the bottom of
 * the class.
 */
public class FoodDetailActivity extends BaseActivity {

	private ImageView vBack = null;

	private ListView vList;
	private View vHead;
	private View vFoot;

	// head layout item
	private ImageView vFav;
	private TextView vCommentCount;
	private MapView vMapView; // 地图
	private AMap mAMap = null;

	/**
	 * Holds the shown comment rows; its data is replaced through setDataSource after each load or
	 * delete.
	 */
	private FoodCommentListAdapter mListAdapter = null;

	/**
	 * Stays null until the first comment load succeeds. It may then be a subList view of the
	 * server list, capped at COMMENT_MAX_COUNT.
	 */
	private List<JSONObject> mInfoList = null;
	private String mId;
	/**
	 * The last non-null detail object passed to showDetail. The publish and comment-list screens
	 * receive it as a JSON string.
	 */
	private JSONObject mInfo;
	/**
	 * Image URLs for the header pager, with empty entries skipped. It is rebuilt only when the
	 * detail has an "images" array.
	 */
	private List<String> mImages;
	/**
	 * The server's total comment count, not the size of mInfoList. Local deletes decrement it.
	 */
	private int mCommentCount = 0;

	private TextView vToCommentPublish;

	private ImageView vScan;
	private TextView vScanDesc;

	/**
	 * The "share" object from the detail. While it is null, the share button does nothing.
	 */
	private JSONObject mShareJson;

	// 分享的图片路径
	private String mPath;

	// 是否喜欢这个美食
	private boolean mIsFav;

	public FoodDetailActivity() {
		super(R.layout.activity_food_detail);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on vMapView having been assigned by findViews before this line runs. The map view
		// must receive the saved state here to restore itself.
		vMapView.onCreate(savedInstanceState);
	}

	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vScan = (ImageView) findViewById(R.id.scan);
		vScanDesc = (TextView) findViewById(R.id.scan_desc);

		vList = (ListView) findView(R.id.list);

		// The header and footer are inflated separately and attached to the list, so they scroll
		// with the comments. Their child views are looked up on vHead and vFoot, not on the
		// activity.
		vHead = View.inflate(getApplicationContext(),
				R.layout.view_food_detail, null);
		vFoot = View.inflate(getApplicationContext(),
				R.layout.view_comment_foot, null);
		vList.addHeaderView(vHead);
		vList.addFooterView(vFoot);

		vFav = (ImageView) vHead.findViewById(R.id.ic_fav);
		vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);
		vMapView = (MapView) vHead.findViewById(R.id.map_view);

		vToCommentPublish = (TextView) findViewById(R.id.comment_edit);
	}

	protected void setListeners() {
		vBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vScan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 扫一扫功能
				startActivity(QrCodeActivity.class);
			}
		});
		vScanDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 扫一扫功能
				startActivity(QrCodeActivity.class);
			}
		});
		vToCommentPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mInfo == null) {
					return;
				}
				Intent intent = new Intent(getApplicationContext(),
						FoodCommentPublishActivity.class);
				intent.putExtra("info", mInfo.toString());
				startActivityForResult(intent, 0);
			}
		});
		vFoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FoodCommentListActivity.class);
				intent.putExtra("id", mId);
				intent.putExtra("type", "meal");
				// mInfo is read here without a null check. It is set once a detail has been shown.
				intent.putExtra("info", mInfo.toString());
				startActivity(intent);
			}

		});
	}

	/**
	 * Passes the meal id and the current favourite flag back with RESULT_OK, so the calling screen
	 * can update its own state.
	 */
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("id", mId);
		intent.putExtra("isFav", mIsFav);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	protected void init() {
		// The map object is fetched only once. Later calls reuse the same AMap instance for
		// markers and camera moves.
		if (mAMap == null) {
			mAMap = vMapView.getMap();
			UiSettings uiSettings = mAMap.getUiSettings();
			uiSettings.setZoomControlsEnabled(false);
			AMapOptions aOptions = new AMapOptions();
			aOptions.zoomGesturesEnabled(false);
			aOptions.scrollGesturesEnabled(false);
		}

		// 加载世界网格地图
		MapsInitializer.loadWorldGridMap(true);

		// Hides the header until the detail request succeeds; the null branch of showDetail
		// touches no data.
		showDetail(null);

		mId = getIntent().getStringExtra("id");

		// mInfoList is still null at this point, so the adapter starts empty until getCommentList
		// sets data.
		mListAdapter = new FoodCommentListAdapter(this, mId,
				getApplicationContext(), mInfoList);
		mListAdapter.setCommentCallback(new CommentCallback() {
			@Override
			public void delClick(JSONObject info, int pos) {
				delComment(info, pos);
			}

			@Override
			public void replyClick(JSONObject info) {
				Intent intent = new Intent(getApplicationContext(),
						WriteReportActivity.class);
				// The type 3, the "meal" type name, the meal id and the comment id in "code" tell
				// the report screen which comment the reply targets. "info" is the prefilled reply
				// prefix with the commenter's nickname.
				intent.putExtra("type", 3);
				intent.putExtra("typeName", "meal");
				intent.putExtra("id", mId);
				intent.putExtra("code", info.optString("id"));
				intent.putExtra("info", "回复 " + info.optString("nickname")
						+ " : ");
				startActivity(intent);
			}
		});
		vList.setAdapter(mListAdapter);

		getDetail(mId);

	}

	/**
	 * Null hides the header. A non-null object is stored in mInfo, and every header widget and
	 * click handler is filled from it and from its "find_detail" child.
	 */
	private void showDetail(JSONObject jo) {
		if (jo == null) {
			vHead.setVisibility(View.GONE);
		} else {
			vHead.setVisibility(View.VISIBLE);

			mInfo = jo;

			JSONArray jaImg = jo.optJSONArray("images");
			if (jaImg != null) {
				mImages = new ArrayList<String>();
				for (int i = 0; i < jaImg.length(); i++) {
					String imgUrl = jaImg.optString(i);
					if (!StringUtil.isEmpty(imgUrl)) {
						mImages.add(imgUrl);
					}
				}
			}

			// 初始化控件
			TazuViewPager vViewPager = (TazuViewPager) findView(R.id.food_viewpager);
			TextView vName = (TextView) vHead.findViewById(R.id.name);
			vName.setText(jo.optString("meal_name"));

			ViewpagerAdapter mAdapter = new ViewpagerAdapter();
			vViewPager.setAdapter(mAdapter);

			TextView vPrice = (TextView) vHead.findViewById(R.id.price);
			TextView vPriceSrc = (TextView) vHead.findViewById(R.id.price_src);
			ImageView vShare = (ImageView) vHead.findViewById(R.id.ic_share);
			RatingBar vScore = (RatingBar) vHead.findViewById(R.id.score);
			TextView vScoreDesc = (TextView) vHead
					.findViewById(R.id.score_desc);
			TextView vTime = (TextView) vHead.findViewById(R.id.time);
			LinearLayout vContentLayout = (LinearLayout) vHead
					.findViewById(R.id.content);
			TextView vUseRule = (TextView) vHead.findViewById(R.id.use_rule);
			TextView vAccumulate = (TextView) vHead
					.findViewById(R.id.accumulate);
			ImageView vAccumulateThumb = (ImageView) vHead
					.findViewById(R.id.accumulate_thumb);
			TextView vAccumulateDesc = (TextView) vHead
					.findViewById(R.id.accumulate_desc);
			TextView vToAccumulateMall = (TextView) vHead
					.findViewById(R.id.go_accumulate_mall);
			TextView vHotelName = (TextView) vHead
					.findViewById(R.id.hotel_name);
			TextView vIndexValue = (TextView) vHead
					.findViewById(R.id.index_value);
			TextView vOpenStatus = (TextView) vHead
					.findViewById(R.id.open_status);
			TextView vPerCapita = (TextView) vHead
					.findViewById(R.id.per_capita);
			LinearLayout vMobileLayout = (LinearLayout) vHead
					.findViewById(R.id.mobile_layout);
			TextView vMobile = (TextView) vHead.findViewById(R.id.mobile);
			TextView vAddress = (TextView) vHead.findViewById(R.id.address);
			LinearLayout vSpecLayout = (LinearLayout) vHead
					.findViewById(R.id.spec_layout);
			LinearLayout vPayLayout = (LinearLayout) vHead
					.findViewById(R.id.pay_layout);
			TextView vShowMore = (TextView) vHead.findViewById(R.id.show_more);
			MultipleTextView vTagLayout = (MultipleTextView) vHead
					.findViewById(R.id.tag_layout);

			// 价格
			String price = jo.optString("price");
			// Both prices are cut to at most 8 characters before the currency sign is added. For
			// example, "12.3456789" becomes "12.34567".
			if (!StringUtil.isEmpty(price) && price.length() > 8) {
				price = price.substring(0, 8);
			}
			vPrice.setText(price + " €");

			String priceSrc = jo.optString("price_source");
			if (!StringUtil.isEmpty(priceSrc) && priceSrc.length() > 8) {
				priceSrc = priceSrc.substring(0, 8);
			}
			vPriceSrc.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			vPriceSrc.setText("原价:" + priceSrc + "€");

			// 评分
			long score = jo.optLong("score");
			vScore.setRating(score);
			if (score > 0 && score < 1.3) {
				vScoreDesc.setText("　　差");
			} else if (score >= 1.3 && score < 3) {
				vScoreDesc.setText("一般");
			} else if (score >= 3 && score < 4) {
				vScoreDesc.setText("　　好");
			} else if (score >= 4 && score < 4.7) {
				vScoreDesc.setText("很好");
			} else if (score >= 4.7) {
				vScoreDesc.setText("特好");
			}

			// 时间
			String timeDesc = jo.optString("time_desc");
			if (StringUtil.isEmpty(timeDesc)) {
				timeDesc = "不限";
			}
			vTime.setText(timeDesc);

			// 使用规则
			vUseRule.setText(jo.optString("need_know"));

			// 套餐内容 items
			JSONArray jaItems = jo.optJSONArray("items");
			if (jaItems != null && jaItems.length() > 0) {
				for (int i = 0; i < jaItems.length(); i++) {
					JSONObject joItem = jaItems.optJSONObject(i);
					if (joItem != null) {
						View view = View.inflate(getApplicationContext(),
								R.layout.view_single_dish, null);
						TextView vDishName = (TextView) view
								.findViewById(R.id.dish_name);
						vDishName.setText(joItem.optString("name"));
						TextView vDishCount = (TextView) view
								.findViewById(R.id.dish_count);
						// A dish without "num" counts as one portion.
						int num = joItem.optInt("num", 1);
						vDishCount.setText(num + "份");

						vContentLayout.addView(view);
					}
				}
			}
			// 奖励积分
			JSONObject joGift = jo.optJSONObject("gift");
			// optJSONObject returns null when "gift" is absent, so an empty object stands in.
			if (joGift == null) {
				joGift = new JSONObject();
			}
			String rewardScore = joGift.optString("reward_score");
			String strShow = "-- 体验此套餐可获得 " + rewardScore + " 撩城积分 --";
			// Only the reward number is coloured: from its first index in the sentence to that
			// index plus its length. With "50", only those two characters turn red. An empty value
			// gives a zero-length range at index 0.
			PublicFunction.setTextViewMultiColor(
					vAccumulate,
					strShow,
					strShow.indexOf(rewardScore),
					strShow.indexOf(rewardScore) + rewardScore.length(),
					ContextCompat.getColor(getApplicationContext(),
							R.color.main_red));
			// 奖励积分图
			String giftImg = joGift.optString("image");
			// A bundled gift image is shown when the gift has no image URL.
			if (StringUtil.isEmpty(giftImg)) {
				vAccumulateThumb.setImageResource(R.mipmap.image_gift);
			} else {
				ImageLoader.instance().displayImage(vAccumulateThumb, giftImg);
			}
			vAccumulateDesc.setText(joGift.optString("desc"));

			// find_detail对象的描述
			final JSONObject joDetail = jo.optJSONObject("find_detail");

			// 是否喜欢
			mIsFav = joDetail.optInt("fav") == 1;
			setFavStatus();

			// 分享
			mShareJson = jo.optJSONObject("share");
			if (mShareJson != null) {
				String imageUrl = mShareJson.optString("image");
				// The share image is downloaded to ConfigManager.IMG_PATH under a name built from
				// the meal id. mPath is set only on success, so a share made before the download
				// ends passes a null path.
				NormalManager.instance().downLoadFile(imageUrl,
						ConfigManager.IMG_PATH, "food_" + mId + ".lcjpg",
						new ContentListener<String>() {

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onSuccess(String result) {
								mPath = result;
							}

							@Override
							public void onError(String msg) {
							}
						});
			}

			// 酒店名称
			final String hotelName = joDetail.optString("title");
			vHotelName.setText(hotelName);
			// 指数值
			vIndexValue.setText(joDetail.optString("exponential"));
			// 菜系类型
			String cuisineType = joDetail.optString("project_type_desc") + " | ";
			String isOpen = joDetail.optString("open_desc");
			String openTime = joDetail.optString("current_open_time");
			String openStatus = isOpen + " " + openTime;
			// The cuisine part, up to and including " | ", keeps the default colour. Everything
			// after it, the open description and current hours, is drawn blue.
			String text = cuisineType + openStatus;
			PublicFunction
					.setTextViewMultiColor(vOpenStatus, text,
							cuisineType.length(), text.length(),
							ContextCompat.getColor(getApplicationContext(),
									R.color.main_blue));
			final JSONArray jaOpenTime = joDetail.optJSONArray("opentime");
			// The weekly hours dialog is wired only when an "opentime" list exists. Otherwise the
			// status text's compound drawables are removed.
			if (jaOpenTime != null && jaOpenTime.length() > 0) {
				vOpenStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showOpenTime(jaOpenTime);
					}

				});
			} else {
				vOpenStatus.setCompoundDrawables(null, null, null, null);
			}
			// 人均消费
			String perCapita = jo.optString("per_capita");
			if (StringUtil.isEmpty(perCapita)) {
				vPerCapita.setVisibility(View.GONE);
			} else {
				// pay_level marks where grey colouring starts in "€€€ | ..." and always ends at
				// index 3. Level 1 greys the second and third signs, level 0 greys all three, and
				// level 3 or above greys none.
				int start = jo.optInt("pay_level");
				String showStr = "€€€ | " + perCapita;
				int end = 3;
				if (start >= 3) {
					vPerCapita.setText(showStr);
				} else {
					PublicFunction.setTextViewMultiColor(vPerCapita, showStr,
							start, end, ContextCompat.getColor(
									getApplicationContext(), R.color.gray1));
				}
				vPerCapita.setVisibility(View.VISIBLE);
			}
			// 电话
			final String mobile = joDetail.optString("contact_phone");
			if (StringUtil.isEmpty(mobile)) {
				vMobileLayout.setVisibility(View.GONE);
			} else {
				vMobileLayout.setVisibility(View.VISIBLE);
				vMobile.setText(mobile);
				vMobileLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PublicFunction.call(getApplicationContext(), mobile);
					}
				});
			}
			// 定位地址
			final String distance = joDetail.optString("distance");
			final String address = joDetail.optString("project_address");
			final double lat = joDetail.optDouble("lat");
			final double lng = joDetail.optDouble("lng");
			text = distance + " | " + address;
			vAddress.setText(text);
			vAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Builds a "geo:lat,lng,address" URI for the system ACTION_VIEW intent, using
					// the venue coordinates and raw address text.
					Uri uri = Uri.parse("geo:" + lat + "," + lng + ","
							+ address);
					intent.setData(uri);
					startActivity(intent);
				}
			});

			// 地图
			MarkerOptions markerOption = new MarkerOptions();
			LatLng latLng = new LatLng(lat, lng);
			markerOption.position(latLng).title(hotelName);
			markerOption.draggable(false);
			markerOption.icon(BitmapDescriptorFactory
					.fromBitmap(BitmapFactory.decodeResource(getResources(),
							R.mipmap.ic_hole_location)));
			// Each call adds one non-draggable marker titled with the venue name at the venue
			// coordinates.
			mAMap.addMarker(markerOption);
			CameraUpdate update = CameraUpdateFactory
					.newCameraPosition(new CameraPosition(latLng, 18, 0, 30));
			mAMap.moveCamera(update);

			// tags
			JSONArray jaTag = jo.optJSONArray("tags");
			if (jaTag == null || jaTag.length() == 0) {
				vTagLayout.setVisibility(View.GONE);
			} else {
				List<BaseInfo<String>> dataList = new ArrayList<BaseInfo<String>>();
				for (int i = 0; i < jaTag.length(); i++) {
					JSONObject joSingle = jaTag.optJSONObject(i);
					if (joSingle != null) {
						// Each tag shows its name and count separated by a space, keyed by the tag
						// id. Tags that are not objects are skipped.
						BaseInfo<String> baseInfo = new BaseInfo<String>(
								joSingle.optString("id"),
								joSingle.optString("name") + " "
										+ joSingle.optString("num"));
						dataList.add(baseInfo);
					}
				}
				vTagLayout.setVisibility(View.VISIBLE);
				vTagLayout.setDataSource(dataList);
				// Every tag is passed as selected, so all are drawn in the selected state.
				vTagLayout.setSelectedData(dataList);
			}

			// extra
			JSONArray jaExtra = joDetail.optJSONArray("extra");
			if (jaExtra != null) {
				for (int i = 0; i < jaExtra.length(); i++) {
					String info = jaExtra.optString(i);
					if (!StringUtil.isEmpty(info)) {
						TextView tvInfo = new TextView(getApplicationContext());
						tvInfo.setPadding(0, 0,
								SystemUtil.dip2px(getApplicationContext(), 8),
								0);
						// ConfigManager.NEW_FLAG is placed in front of the text, and its
						// characters are covered by the image span. The line shows an icon
						// followed by the extra info.
						String content = ConfigManager.NEW_FLAG + " " + info;
						ImageSpan imageSpan = new The6ImageSpan(getApplication(),
								R.mipmap.ic_has);
						SpannableStringBuilder ssb = PublicFunction
								.getMultiColor(content,
										0,
										ConfigManager.NEW_FLAG.length(),
										imageSpan);
						tvInfo.setText(ssb);

						vSpecLayout.addView(tvInfo);
					}
				}
			}

			// pay type
			JSONArray jaPay = joDetail.optJSONArray("pay_type");
			if (jaPay != null) {
				for (int i = 0; i < jaPay.length(); i++) {
					JSONObject pay = jaPay.optJSONObject(i);
					if (pay != null) {
						ImageView tvPay = new ImageView(
								getApplicationContext());
						tvPay.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// Padding here is in raw pixels, unlike the dip-converted padding used for
						// the extras.
						tvPay.setPadding(0, 0, 16, 0);
						ImageLoader.instance()
								.displayImage(tvPay,
										pay.optString("icon"));
						vPayLayout.addView(tvPay);
					}
				}

			}

			// 显示更多详情
			vShowMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							FindDetailActivity.class);
					intent.putExtra("type", joDetail.optString("type"));
					intent.putExtra("id", joDetail.optString("id"));
					startActivity(intent);
				}
			});

			// 撩城积分商城
			vToAccumulateMall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(AccumulateMallActivity.class);
				}
			});

			// 分享套餐
			vShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mShareJson != null) {
						ShareUtil shareUtil = new ShareUtil(FoodDetailActivity.this);
						String shareUrl = mShareJson.optString("url");
						// The image URL is sent through ImageUrlUtil.get210Url. mPath, the local
						// downloaded copy, is passed along with it.
						String imgUrl = ImageUrlUtil
								.get210Url(mShareJson.optString("image"));
						String title = mShareJson.optString("title");
						String desc = mShareJson.optString("desc");
						shareUtil.showShareDialog(FoodDetailActivity.this, title, desc,
								shareUrl, mPath, imgUrl);
					}
				}
			});

			// 喜欢套餐
			vFav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = ConfigManager.getUser();
					// Without a logged-in user, the login screen is opened and the favourite state
					// is left unchanged.
					if (user == null) {
						startActivity(LoginBeforeActivity.class);
					} else {
						// The flag and icon are flipped before the request is sent. The reply is
						// shown only as a short message.
						mIsFav = !mIsFav;
						setFavStatus();
						fav();
					}
				}
			});

		}
	}

	/**
	 * Builds a dialog with one row per day from the opentime array, skipping entries that are not
	 * objects. Open days are shown in blue.
	 */
	private void showOpenTime(JSONArray jaOpenTime) {
		if (jaOpenTime == null || jaOpenTime.length() == 0) {

		} else {
			LinearLayout view = (LinearLayout) View.inflate(
					getApplicationContext(), R.layout.view_open_time, null);
			ImageView vClose = (ImageView) view
					.findViewById(R.id.view_close);
			for (int i = 0; i < jaOpenTime.length(); i++) {
				JSONObject jo = jaOpenTime.optJSONObject(i);
				if (jo != null) {
					View item = View.inflate(getApplicationContext(),
							R.layout.item_open_time, null);
					TextView vDay = (TextView) item.findViewById(R.id.day);
					TextView vOpenTime = (TextView) item
							.findViewById(R.id.open_time);

					String name = jo.optString("name");// 周几
					boolean isToday = jo.optInt("is_today") == 1;
					boolean isOpen = jo.optInt("open_status") == 1;
					JSONArray jaTime = jo.optJSONArray("time");
					String time = null;
					if (jaTime != null) {
						// Time slots are joined with line breaks. On today's row, the today marker
						// goes after the last slot. For example, ["11:00-14:00","18:00-22:00"] on
						// today gives "11:00-14:00\n18:00-22:00(今天)". A missing or empty time
						// array leaves the text null.
						if (jaTime.length() == 1) {
							time = jaTime.optString(0);
							if (isToday)
								time = jaTime.optString(0) + "(今天)";
						} else if (jaTime.length() > 1) {
							for (int j = 0; j < jaTime.length(); j++) {
								if (j == 0) {
									time = jaTime.optString(j);
								} else {
									if (j == jaTime.length() - 1 && isToday) {
										time += "\n" + jaTime.optString(j)
												+ "(今天)";
									} else {
										time += "\n" + jaTime.optString(j);
									}
								}
							}
						}
					}

					if (isOpen) {
						vOpenTime.setTextColor(getResources().getColor(
								R.color.main_blue));
					}
					vDay.setText(name);
					vOpenTime.setText(time);

					view.addView(item);
				}
			}
			DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
			dialogUtil.showCustomDialog(this, view);
			// The dialog is read only after showCustomDialog has shown it, so the close button
			// dismisses that same dialog.
			final Dialog dialog = dialogUtil.getCurDialog();
			vClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 更改是否喜欢的状态
	 */
	private void setFavStatus() {
		int resId = R.mipmap.ic_fav;
		if (mIsFav)
			resId = R.mipmap.ic_fav_active;
		vFav.setImageResource(resId);
	}

	private void setCommentCount() {
		// Zero or a negative count, which can come from local deletes, shows the label without a
		// number.
		if (mCommentCount <= 0) {
			vCommentCount.setText("顾客评论");
		} else {
			vCommentCount.setText("顾客评论(" + mCommentCount + ")");
		}
	}

	/**
	 * 删除评论
	 */
	private void delComment(final JSONObject info, final int pos) {
		// A comment with a server id is removed from the list only after the server confirms the
		// delete. A comment without an id is removed locally at once. In both cases mInfoList, the
		// adapter and the count are updated the same way.
		if (info != null && !StringUtil.isEmpty(info.optString("id"))) {
			NormalManager.instance().delComment(info.optString("id"),
					new ContentListener<String>() {

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onSuccess(String result) {
							// Removing from a subList view also removes the element from the
							// underlying list it was taken from.
							mInfoList.remove(pos);
							mListAdapter.setDataSource(mInfoList);
							mCommentCount--;
							setCommentCount();
						}

						@Override
						public void onError(String msg) {
						}
					});
		} else {
			mInfoList.remove(pos);
			mListAdapter.setDataSource(mInfoList);
			mCommentCount--;
			setCommentCount();
		}
	}

	/**
	 * 喜欢美食
	 */
	private void fav() {
		// Sends the "meal" type and id. The same call is used both to set and to clear the
		// favourite, after mIsFav has already been toggled.
		NormalManager.instance().fav("meal", mId, new ContentListener<String>() {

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
	 * 获取美食详情
	 */
	private void getDetail(String id) {
		// Starts from ConfigManager.DEFAULT_LOCATION and uses the last known location only when
		// ConfigManager.getLocation returns one.
		double lat = ConfigManager.DEFAULT_LOCATION.getLatitude();
		double lng = ConfigManager.DEFAULT_LOCATION.getLongitude();
		Location location = ConfigManager.getLocation();
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		}
		NormalManager.instance().getFoodDetail(id, lat, lng,
				new ContentListener<JSONObject>() {
					private Dialog vLoadingDialog = null;

					@Override
					public void onPreExecute() {
						vLoadingDialog = DialogUtil
								.createLoadingDialog(FoodDetailActivity.this);
					}

					@Override
					public void onSuccess(JSONObject result) {
						// The detail is shown before the loading dialog is dismissed. Comments are
						// requested only after a successful detail load, so mId and the header
						// already exist.
						showDetail(result);
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						getCommentList(mId);
					}

					@Override
					public void onError(String msg) {
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Stops a second comment request while one is in flight. It is set in onPreExecute and cleared
	 * on both success and error.
	 */
	boolean isLoading = false;

	/**
	 * 获取评论列表
	 */
	private void getCommentList(String id) {
		if (!isLoading) {
			// Always loads page 1 of the meal's comments.
			NormalManager.instance().getNoticesComments("meal", id, 1,
					new ContentListener<ResultInfo<JSONObject>>() {

						@Override
						public void onPreExecute() {
							isLoading = true;
						}

						@Override
						public void onSuccess(ResultInfo<JSONObject> result) {
							mInfoList = result.getInfoList();
							mCommentCount = result.getTotalCount();
							setCommentCount();
							// When the server returns more than COMMENT_MAX_COUNT comments, only
							// that many are kept and the footer link to the full list is shown.
							// The footer is never hidden again here.
							if (mInfoList != null
									&& mInfoList.size() > ConfigManager.COMMENT_MAX_COUNT) {
								mInfoList = mInfoList.subList(0,
										ConfigManager.COMMENT_MAX_COUNT);
								vFoot.setVisibility(View.VISIBLE);
							}
							mListAdapter.setDataSource(mInfoList);
							isLoading = false;
						}

						@Override
						public void onError(String msg) {
							isLoading = false;
						}
					});
		}
	}

	/**
	 * Pages over mImages. Each page is a new centre-cropped ImageView loading the 750x400 variant
	 * of the image URL.
	 */
	class ViewpagerAdapter extends PagerAdapter {

		public int getCount() {
			return mImages != null ? mImages.size() : 0;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (mImages != null && mImages.size() > position) {
				String imgUrl = ImageUrlUtil.get750x400Url(mImages.get(position));
				ImageLoader.instance().displayImage(imageView, imgUrl);
			}
			// The page view is inserted at index 0 of the container, and that same view is
			// returned as the page key for isViewFromObject.
			container.addView(imageView, 0);
			return imageView;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			// Returning POSITION_NONE treats every page as changed, so the pager rebuilds all
			// pages when notified.
			return POSITION_NONE;
		}

		public void startUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages are rebuilt from mImages after recreation.
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public void finishUpdate(ViewGroup arg0) {
			super.finishUpdate(arg0);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Each activity lifecycle call is forwarded so the map view follows the activity's
		// lifecycle.
		vMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		vMapView.onResume();
	}

	public void onPause() {
		super.onPause();
		vMapView.onPause();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		vMapView.onSaveInstanceState(outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 0 is the comment publish screen started from the comment box. A
			// successful publish reloads the first page of comments.
			case 0:
				// 重新获取评论
				getCommentList(mId);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
