/*
 * Shows a city picker. A header holds the city resolved from GPS and a row of hot cities; below it
 * is a list grouped under letter titles A–Z and "#", and a SideBar jumps to those titles. init
 * builds mCityList from NormalManager data before attaching the adapter, while the GPS city is
 * filled in through a listener. When "sendAll" is true (the default), a chosen city is saved to
 * ConfigManager and posted on EventBus; when it is false, the city is returned as the "info"
 * result extra. A tapped GPS city is first mapped to a listed city: a default city, or a name
 * match or the nearest city.
 */
package com.talmetra.app.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends BaseActivity {
	private ImageView vBack;
	private ListView vList = null;
	private SideBar vSideBar = null;
	private LinearLayout vHead = null;

	/**
	 * A flat list in which each title entry (isTitle set, name holding the letter) is followed by
	 * the cities for that letter. It stays null when getCityInfo returns null, and the adapter is
	 * then given null.
	 */
	private List<CityInfo> mCityList = null;
	/**
	 * True saves and broadcasts the choice; false hands it back through setResult.
	 */
	private boolean mIsSendAll = true;
	
	public CityListActivity() {
		super(R.layout.activity_citylist, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findView(R.id.back);
		vList = (ListView) findView(R.id.list);
		vSideBar = (SideBar) findView(R.id.sidebar);
		vHead = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.view_city_head, null);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// "#" scrolls to position 0 as soon as any title entry is seen. Any other letter
				// selects the mCityList index of the title whose name matches, and the loop
				// continues after the match.
				if (!StringUtil.isEmpty(s) && mCityList != null) {
					for (int i = 0; i < mCityList.size(); ++i) {
						CityInfo info = mCityList.get(i);
						if (info != null && info.isTitle) {
							if (s.equals("#")) {
								vList.setSelection(0);
								return;
							} else if (s.equals(info.name)) {
								vList.setSelection(i);
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void init() {
		mIsSendAll = getIntent().getBooleanExtra("sendAll", true);
		// The list must be filled before the adapter is built. The header is added before
		// setAdapter, which older Android versions require.
		getCityList();
		vList.addHeaderView(vHead);
		CityListAdapter mAdapter = new CityListAdapter(getApplicationContext(), mCityList);
		vList.setAdapter(mAdapter);
	}

	private void getCityList() {
		// The GPS lookup reports back through a listener that fills the header label; the hot
		// cities and the letter list are built right after it is issued.
		getAddress();
		JSONArray jaHot = NormalManager.instance().getHotCityInfo();
		if (jaHot != null) {
			LinearLayout hotCityLayout = (LinearLayout) vHead.findViewById(R.id.hotcity_layout);
			for (int i = 0; i < jaHot.length(); ++i) {
				JSONObject jo = jaHot.optJSONObject(i);
				if (jo != null) {
					CityInfo info = new CityInfo(jo);
					View view = createCityItem(info);
					// Hot cities go into the header with the same click handling as list rows.
					hotCityLayout.addView(view);
				}
			}
		}

		JSONObject jo = NormalManager.instance().getCityInfo();

		if (jo != null) {
			mCityList = new ArrayList<CityInfo>();
			// The array order fixes the order of the sections. A letter whose key is missing or
			// whose array is empty in jo adds no title.
			String[] letter = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
			for (String aLetter : letter) {
				getCityInLetter(jo, aLetter);
			}
		}
	}

	private void getAddress() {
		final Location location = ConfigManager.getLocation();
		NormalManager.instance().getAddressBylatlng(location.getLatitude(), location.getLongitude(), new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onSuccess(JSONObject result) {
				// The label gets its tag and click listener only after a successful lookup; until
				// then tapping it does nothing.
				if (result != null) {
					TextView textView = (TextView) vHead.findViewById(R.id.gps_name);
					String cityName = result.optString("cityName");
					String countryCode = result.optString("countryCode");
					textView.setText(cityName);
					CityInfo info = new CityInfo();
					info.lat = location.getLatitude();
					info.lng = location.getLongitude();
					info.nameCn = cityName;
					info.countryCode = countryCode;
					textView.setTag(R.id.tag_cityinfo, info);
					textView.setOnClickListener(mLocalItemClickListener);
				}
			}

			@Override
			public void onError(String msg) {
			}
		});
	}

	private View createCityItem(CityInfo info) {
		View view = View.inflate(getApplicationContext(), R.layout.item_cityinfo, null);
		TextView vName = (TextView) view.findViewById(R.id.name);
		TextView vNameCn = (TextView) view.findViewById(R.id.name_cn);
		vName.setText(info.name);
		vNameCn.setText(info.nameCn);
		view.setTag(R.id.tag_cityinfo, info);
		view.setOnClickListener(mItemClickListener);
		return view;
	}

	/**
	 * Title rows carry no tag_cityinfo and are ignored. If the current city differs, the chosen
	 * one is saved and posted; if there is no current city, it is posted but not saved; if it is
	 * the same city, nothing is sent. These branches apply only when mIsSendAll is true. The
	 * screen closes in every case.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CityInfo info = (CityInfo) v.getTag(R.id.tag_cityinfo);
			if (info != null) {
				CityInfo cityInfo = ConfigManager.getCurCity();
				if (cityInfo != null) {
					if (!cityInfo.equals(info)) {
						if (mIsSendAll) {
							ConfigManager.saveCurCity(info);
							EventBus.getDefault().post(info);
						}
					}
				} else {
					if (mIsSendAll) {
						EventBus.getDefault().post(info);
					}
				}
				if (mIsSendAll) {
					finish();
				} else {
					finish(info);
				}
			}
		}
	};

	/**
	 * If the GPS city equals the current city, nothing happens and the screen stays open.
	 */
	private View.OnClickListener mLocalItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CityInfo info = (CityInfo) v.getTag(R.id.tag_cityinfo);
			CityInfo cityInfo = ConfigManager.getCurCity();
			if (cityInfo != null) {
				if (!cityInfo.equals(info)) {
					setCity(info);
				}
			} else {
				setCity(info);
			}
		}
	};

	private void setCity(CityInfo newCity) {
		CityInfo info;
		// Any country code other than "DE" or "AT" falls back to the default city and shows a
		// notice; those two countries are matched by name or distance.
		if (!"DE".equals(newCity.countryCode) && !"AT".equals(newCity.countryCode)) {
			info = getDefaultCity();
			UIUtil.showShortMessage("已为你切换到默认城市");
		} else {
			info = getNearCity(newCity);
		}
		if (mIsSendAll) {
			ConfigManager.saveCurCity(info);
			EventBus.getDefault().post(info);
		}

		if (mIsSendAll) {
			finish();
		} else {
			finish(info);
		}
	}

	/**
	 * Returns the city to the caller as the "info" extra with RESULT_OK.
	 */
	public void finish(CityInfo newCity) {
		Intent intent = new Intent();
		intent.putExtra("info", newCity);
		setResult(BaseActivity.RESULT_OK, intent);
		super.finish();
	}

	/**
	 * When mCityList is null, the current city is returned unchanged.
	 */
	private CityInfo getNearCity(CityInfo newCity) {
		CityInfo info = null;
		if (mCityList == null) {
			info = ConfigManager.getCurCity();
		} else {
			// Starting value above any distance on Earth, in meters
			int minDistance = 40030173;
			CityInfo minCity = null;
			for (int i = 0; i < mCityList.size(); ++i) {
				info = mCityList.get(i);
				if (!info.isTitle) {
					// A match between either name of the GPS city and either name of a listed city
					// returns that city at once, without a notice.
					if (info.name.equals(newCity.name) || info.name.equals(newCity.nameCn) || info.nameCn.equals(newCity.nameCn) || info.nameCn.equals(newCity.name)) {
						return info;
					}
					int distance = getDistance(newCity, info);
					// Because the test is <=, a later city at the same distance replaces an
					// earlier one. If the list has no city entries, minCity stays null and null is
					// returned.
					if (distance <= minDistance) {
						minDistance = distance;
						minCity = info;
					}
				}
			}
			UIUtil.showShortMessage("您所在的城市尚未开通服务\r\n已为您切换至距离最近的城市");
			info = minCity;
		}
		return info;
	}

	// Great-circle distance in meters
	private int getDistance(CityInfo c1, CityInfo c2) {
		double R = 6371;
		double lat1 = (Math.PI / 180) * c1.lat;
		double lat2 = (Math.PI / 180) * c2.lat;
		double lon1 = (Math.PI / 180) * c1.lng;
		double lon2 = (Math.PI / 180) * c2.lng;
		double d = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon2 - lon1)) * R;
		// Uses the spherical law of cosines with a radius of 6371 km. The cast truncates to whole
		// kilometres before scaling, so 12.7 km becomes 12 and then 12000.
		return (int) d * 1000;
	}

	/**
	 * Looks for the entry whose id is "24". If none matches, the last entry visited is returned;
	 * an empty list gives null, and a null list gives the current city.
	 */
	private CityInfo getDefaultCity() {
		CityInfo info;
		if (mCityList != null) {
			info = null;
			for (int i = 0; i < mCityList.size(); ++i) {
				info = mCityList.get(i);
				if ("24".equals(info.id)) {
					return info;
				}
			}
		} else {
			info = ConfigManager.getCurCity();
		}
		return info;
	}

	/**
	 * Adds a title entry only when the letter has cities; null array elements are skipped.
	 */
	private void getCityInLetter(JSONObject jo, String letter) {
		JSONArray ja = jo.optJSONArray(letter);
		if (ja != null && ja.length() > 0) {
			CityInfo info = new CityInfo();
			info.isTitle = true;
			info.name = letter;
			mCityList.add(info);
			for (int i = 0; i < ja.length(); ++i) {
				JSONObject joCity = ja.optJSONObject(i);
				if (joCity != null) {
					CityInfo city = new CityInfo(joCity);
					mCityList.add(city);
				}
			}
		}
	}

	private class CityListAdapter extends EfficientAdapter<CityInfo> {
		CityListAdapter(Context context, List<CityInfo> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_city;
		}

		@Override
		protected void initView(View v) {
			// The holder is stored under tag_view, and bindView reads it from there.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vCityLayout = (LinearLayout) v.findViewById(R.id.city_layout);
				holder.vName = (TextView) holder.vCityLayout.findViewById(R.id.name);
				holder.vCnName = (TextView) holder.vCityLayout.findViewById(R.id.name_cn);
				holder.vTitle = (TextView) v.findViewById(R.id.title);
				v.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, CityInfo info, int position) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			if (info != null) {
				if (info.isTitle) {
					holder.vTitle.setVisibility(View.VISIBLE);
					holder.vCityLayout.setVisibility(View.GONE);
					holder.vTitle.setText(info.name);
					// Clearing tag_cityinfo makes mItemClickListener ignore clicks on title rows;
					// city rows carry their CityInfo instead.
					view.setTag(R.id.tag_cityinfo, null);
				} else {
					holder.vTitle.setVisibility(View.GONE);
					holder.vCityLayout.setVisibility(View.VISIBLE);
					holder.vName.setText(info.name);
					holder.vCnName.setText(info.nameCn);
					view.setTag(R.id.tag_cityinfo, info);
				}
				view.setOnClickListener(mItemClickListener);
			}
		}

		private class ViewHolder {
			private LinearLayout vCityLayout;
			private TextView vName;
			private TextView vCnName;
			private TextView vTitle;
		}
	}
}
