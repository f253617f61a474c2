/*
 * Hosts the app's four main screens in a TabHost, with the tab picked from a footer RadioGroup. On
 * entry it may show one-time guide overlays, replay a pending Intent and block the app with a
 * forced-upgrade dialog. Every tab change goes through setShowFragment, which records mCurCheckID
 * and refreshes the user profile and unread counts; the msg and mine tabs need a logged-in user.
 * Other components steer the activity through keys in LCApplication.mHashMap, read in init and
 * onResume, through CityInfo events on the EventBus, and through setCurFragment. Location updates
 * start from the permission overlay and stop on pause, destroy or a denied permission.
 */
package com.talmetra.app.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.yohoutils.Model.VersionBaseInfo;
import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.manager.QDUpgradeManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.RomUtil;
import com.talmetra.app.utils.UIUtil;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	private RadioGroup vFooterMenuRg;

	private int mCurCheckID;
	private TabHost vTabHost;

	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the activity is
	 * paused or stopped.
	 */
	public static boolean isOpen = false;

	private TextView vMsgCount;
	private ImageView vInfoPublish;
	private ImageView vGuide;
	private ImageView vPermission;

	/**
	 * Time in milliseconds of the last back press that showed the exit prompt. It starts at 0, so
	 * the first press always prompts.
	 */
	private long mFirstTime;

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity call made through this activity, including those in the listeners,
		// gets the slide transition. A later overridePendingTransition call, as in the publish
		// button handler, replaces it.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Pairs with the unregister in onDestroy. Without it, onMessageEvent never receives
		// CityInfo events.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before init and setListeners, because both dereference the view fields this
		// assigns.
		findViews();
		init();
		setListeners();
	}

	protected void findViews() {
		vFooterMenuRg = (RadioGroup) findViewById(R.id.tabMain_menu);
		vTabHost = (TabHost) findViewById(android.R.id.tabhost);
		vMsgCount = (TextView) findViewById(R.id.tab_msg_count);
		vInfoPublish = (ImageView) findViewById(R.id.info_publish);
		vGuide = (ImageView) findViewById(R.id.main_guide);
		vPermission = (ImageView) findViewById(R.id.permission_action);
	}

	protected void init() {
		int showFlg = StorageUtil
				.getIntDataFromSharedPreferences(getApplicationContext(),
						"lcFile", "main_publish_guide");
		// A stored 0 shows the publish guide overlay. The flag is then written as 1 regardless, so
		// later launches that read it back find 1 and keep the overlay hidden.
		if (showFlg == 0) {
			vGuide.setVisibility(View.VISIBLE);
		} else {
			vGuide.setVisibility(View.GONE);
		}
		StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(),
				"lcFile", "main_publish_guide", 1);

		int permissionFlg = StorageUtil
				.getIntDataFromSharedPreferences(getApplicationContext(),
						"lcFile", "permission_guide");
		// Same one-time pattern for the permission overlay, whose tap is what starts location
		// tracking.
		if (permissionFlg == 0) {
			vPermission.setVisibility(View.VISIBLE);
		} else {
			vPermission.setVisibility(View.GONE);
		}
		StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(),
				"lcFile", "permission_guide", 1);

		// setup() is required before addTab on a TabHost found by id. The four tags added here are
		// the ones setShowFragment selects by.
		vTabHost.setup();
		vTabHost.addTab(vTabHost.newTabSpec("index").setIndicator("index")
				.setContent(R.id.tab_index));
		vTabHost.addTab(vTabHost.newTabSpec("info").setIndicator("info")
				.setContent(R.id.tab_info));
		vTabHost.addTab(vTabHost.newTabSpec("msg").setIndicator("msg")
				.setContent(R.id.tab_msg));
		vTabHost.addTab(vTabHost.newTabSpec("mine").setIndicator("mine")
				.setContent(R.id.tab_mine));
		// A pending Intent left by other code under "info" is consumed once. It is removed before
		// launching so a later onCreate does not replay it, and a null entry launches nothing.
		if (LCApplication.mHashMap.containsKey("info")) {
			Intent intent = (Intent) LCApplication.mHashMap.get("info");
			LCApplication.mHashMap.remove("info");
			if (intent != null) {
				startActivity(intent);
			}
		}
		JSONObject jo = NormalManager.instance().getVerInfo();
		// With no version info there is no upgrade check. optString returns an empty string for
		// any missing key.
		if (jo != null) {
			String ver = jo.optString("lowest_version");
			String desc = jo.optString("lowest_version_desc");
			String apk = jo.optString("apk");
			VersionBaseInfo info = SystemUtil
					.getAppVerInfo(getApplicationContext());
			String verName = info.mVerName;
			// The version names are compared part by part as numbers. If lowest_version is greater
			// than the installed name, the forced update dialog is shown.
			if (QDUpgradeManager.compareVersion(ver, verName) > 0) {
				showNewVerDialog(desc, apk);
			}
		}
		// The info tab, not the first-added index tab, is shown at start. This call also triggers
		// the first getUserInfo.
		mCurCheckID = R.id.rb_tab_info;
		setShowFragment(mCurCheckID);
		if (RomUtil.isMiui()) {

		}
	}

	private void sendToXiaoMi(int number) {
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this)
				.setContentTitle("撩城").setContentText("新消息")
				.setSmallIcon(R.mipmap.ic_launcher);
		Notification notification = builder.getNotification();
		try {
			Field field = notification.getClass().getDeclaredField(
					"extraNotification");
			Object extraNotification = field.get(notification);
			Method method = extraNotification.getClass().getDeclaredMethod(
					"setMessageCount", int.class);
			method.invoke(extraNotification, number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNotificationManager.notify(527, notification);
	}

	protected void setListeners() {
		vGuide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vGuide.setVisibility(View.GONE);
			}
		});
		vPermission.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tap is the entry point that begins location tracking.
				vPermission.setVisibility(View.GONE);
				startLocation();
			}
		});
		vFooterMenuRg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The msg and mine tabs are gated on a logged-in user. For example, on the
						// info tab with no user, tapping mine opens the login screen and re-checks
						// rb_tab_info. That re-check fires this listener again with rb_tab_info,
						// which simply reshows the info tab.
						if (checkedId == R.id.rb_tab_mine
								|| checkedId == R.id.rb_tab_msg) {
							User user = ConfigManager.getUser();
							if (user == null) {
								Intent intent = new Intent(
										getApplicationContext(),
										LoginBeforeActivity.class);
								startActivity(intent);
								RadioButton rb = (RadioButton) findViewById(mCurCheckID);
								if (rb != null) {
									rb.setChecked(true);
								}
							} else {
								setShowFragment(checkedId);
							}
						} else {
							setShowFragment(checkedId);
						}
					}
				});
		vInfoPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = ConfigManager.getUser();
				if (user == null) {
					Intent intent = new Intent(getApplicationContext(),
							LoginBeforeActivity.class);
					startActivity(intent);
					// Both branches replace the slide from the startActivity override with a
					// push-up transition.
					overridePendingTransition(R.anim.push_up_in,
							R.anim.slide_null);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							MainPublishActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.slide_null);
				}
			}
		});
	}

	/**
	 * Shows the tab, then checks its button. If the button was not already checked, the RadioGroup
	 * listener runs too, so setShowFragment and getUserInfo can run twice.
	 */
	public void setCurFragment(int id) {
		setShowFragment(id);
		RadioButton rb = (RadioButton) findViewById(id);
		if (rb != null) {
			rb.setChecked(true);
		}
	}

	/**
	 * Maps a footer RadioButton id to its tab tag. Any other id leaves the tab unchanged but is
	 * still stored in mCurCheckID and still triggers a refresh.
	 */
	private void setShowFragment(int id) {
		switch (id) {
		case R.id.rb_tab_info:
			vTabHost.setCurrentTabByTag("info");
			break;
		case R.id.rb_tab_index:
			vTabHost.setCurrentTabByTag("index");
			break;
		case R.id.rb_tab_msg:
			vTabHost.setCurrentTabByTag("msg");
			break;
		case R.id.rb_tab_mine:
			vTabHost.setCurrentTabByTag("mine");
			break;
		default:
			break;
		}
		mCurCheckID = id;
		getUserInfo();
	}

	/**
	 * Index order is 0 index, 1 info, 2 msg, 3 mine. Any other index falls back to the index tab.
	 * As in setCurFragment, checking the button can fire the listener before the explicit
	 * setShowFragment call.
	 */
	private void setShowFragmentByIndex(int index) {
		int id = R.id.rb_tab_index;
		switch (index) {
		case 0:
			id = R.id.rb_tab_index;
			break;
		case 1:
			id = R.id.rb_tab_info;
			break;
		case 2:
			id = R.id.rb_tab_msg;
			break;
		case 3:
			id = R.id.rb_tab_mine;
			break;
		default:
			break;
		}
		((RadioButton) findViewById(id)).setChecked(true);
		setShowFragment(id);
	}

	public void setNewMsgCount(int count) {
		// Zero or a negative count hides the badge. For example, 7 shows "7" and 150 shows the
		// ellipsis text.
		if (count > 0) {
			vMsgCount.setVisibility(View.VISIBLE);
			if (count > 99) {
				vMsgCount.setText("···");
			} else {
				vMsgCount.setText(count + "");
			}
		} else {
			vMsgCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Issues two requests per call and is invoked on every tab change and every resume. With no
	 * user, it only clears the badge.
	 */
	private void getUserInfo() {
		User user = ConfigManager.getUser();
		if (user != null) {
			UserManager.instance().getUserInfo(user.getId(),
					new ContentListener<User>() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onSuccess(User result) {
							// The refreshed user is saved, then posted on the EventBus for any
							// subscribers.
							ConfigManager.saveInfo(result);
							EventBus.getDefault().post(result);
							vTabHost.getCurrentTabView();
						}

						@Override
						public void onError(String msg) {
						}
					});
			UserManager.instance().getMsgInfo(user.getId(),
					new ContentListener<JSONObject>() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onSuccess(JSONObject result) {
							EventBus.getDefault().post(result);
							vTabHost.getCurrentTabView();
							// The badge counts unread comments plus unread messages, with optInt
							// giving 0 for a missing key. For example, 3 + 4 shows 7. Errors are
							// ignored, so the badge keeps its previous value.
							setNewMsgCount(result.optInt("unReadComment")
									+ result.optInt("unReadMessage"));
						}

						@Override
						public void onError(String msg) {
						}
					});
		} else {
			setNewMsgCount(0);
		}
	}

	/**
	 * Both fields stay null until startLocation takes its granted branch. They are cleared again
	 * on pause, on destroy and when a permission is denied.
	 */
	private MyLocationListener mLocationListener = null;
	private LocationManager mLocationManager;

	public void startLocation() {
		int find_location = ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION);
		int coarse_location = ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// Below API 23 permissions are granted at install. On newer versions either the fine or
		// the coarse grant is enough to proceed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| find_location == PackageManager.PERMISSION_GRANTED
				|| coarse_location == PackageManager.PERMISSION_GRANTED) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocationListener = new MyLocationListener();
			if (mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				// Requests updates at most every 600000 ms (10 minutes) and only after 1000 m of
				// movement. The last known fix is saved right away so ConfigManager has a location
				// before the first callback.
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 600000, 1000,
						mLocationListener);
				Location location = mLocationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null) {
					ConfigManager.saveLocation(location);
				}
			}

			if (mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				// GPS and network share one listener. When both providers are enabled, the
				// network's last known fix is saved after the GPS one and overwrites it.
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 600000, 1000,
						mLocationListener);
				Location location = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					ConfigManager.saveLocation(location);
				}
			}
		} else {
			// Results come back through the listener field below, under request code 200.
			AndPermission.with(this)
					.requestCode(200)
					.permission(
							android.Manifest.permission.ACCESS_FINE_LOCATION,
							android.Manifest.permission.ACCESS_COARSE_LOCATION)
					.callback(listener).start();
		}
	}

	private int CODE_FOR_LOCATION_PERMISSION = 0;
	private boolean mIsDeny = false;
	private PermissionListener listener = new PermissionListener() {
		@Override
		public void onSucceed(int requestCode, List<String> grantPermissions) {
			// startLocation is retried only when both fine and coarse are granted. The retry then
			// takes the granted branch.
			if (requestCode == 200
					&& (grantPermissions
							.contains(Manifest.permission.ACCESS_FINE_LOCATION) && grantPermissions
							.contains(Manifest.permission.ACCESS_COARSE_LOCATION))) {
				startLocation();
			}
		}

		@Override
		public void onFailed(int requestCode, List<String> deniedPermissions) {
			// A denial tears down any running updates, as onPause does.
			if (requestCode == 200) {
				if (mLocationManager != null) {
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager = null;
				}
				if (mLocationListener != null) {
					mLocationListener = null;
				}
				mIsDeny = true;
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == CODE_FOR_LOCATION_PERMISSION) {
			// A retry happens only when the first permission in the result is coarse location and
			// it was granted. Any other result tears down the updates.
			if (permissions.length > 0
					&& permissions[0]
							.equals(Manifest.permission.ACCESS_COARSE_LOCATION)
					&& grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startLocation();
			} else {
				if (mLocationManager != null) {
					mLocationManager.removeUpdates(mLocationListener);
					mLocationManager = null;
				}
				if (mLocationListener != null) {
					mLocationListener = null;
				}
				mIsDeny = true;
			}
		}
	}

	/**
	 * Saves each non-null fix. Provider status changes are ignored.
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				ConfigManager.saveLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}

	/**
	 * Shows a non-cancelable dialog, so the only way out is the download action. An empty
	 * description falls back to the built-in text.
	 */
	private void showNewVerDialog(String content, final String url) {
		View view = View.inflate(getApplicationContext(),
				R.layout.view_version, null);
		DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
		dialogUtil.showCustomDialog(this, view);
		final Dialog dialog = dialogUtil.getCurDialog();
		TextView vContent = (TextView) view.findViewById(R.id.content);
		vContent.setText(StringUtil.isEmpty(content) ? "当前版本已经有些陈旧，很多重要的新功能已经没法使用咯\r\n赶紧更新吧！"
				: content);
		TextView vDownload = (TextView) view.findViewById(R.id.download);
		vDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens this package's app-market entry. If no app handles the market link, the
				// exception is caught and the activity still finishes.
				Uri uri = Uri.parse("market://details?id=com.talmetra.app");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				finish();
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
	}

	@Override
	public void onPause() {
		// Stops location updates on every pause. Only a new startLocation call turns them back on.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
		if (mLocationListener != null) {
			mLocationListener = null;
		}
		super.onPause();
		MobclickAgent.onPageEnd(this.getComponentName().getClassName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		MainActivity.isOpen = false;
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
			mLocationManager = null;
		}
		if (mLocationListener != null) {
			mLocationListener = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		MainActivity.isOpen = true;

		// A tab index left by other code under "mainIndex" is consumed once, then the tab is
		// switched.
		if (LCApplication.mHashMap.containsKey("mainIndex")) {
			int index = (int) LCApplication.mHashMap.get("mainIndex");
			LCApplication.mHashMap.remove("mainIndex");
			setShowFragmentByIndex(index);
		}
		// After onCreate this refreshes again, so init's setShowFragment and this call both issue
		// requests.
		getUserInfo();
		super.onResume();
		String name = this.getComponentName().getClassName();
		MobclickAgent.onPageStart(name);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		long secondTime = System.currentTimeMillis();
		// Exit needs two presses within 2000 ms. For example, presses at 10000 and 11500 show the
		// prompt and then end the process; presses at 10000 and 12500 show the prompt twice.
		if (secondTime - mFirstTime > 2000) {
			UIUtil.showShortMessage(R.string.exit);
			mFirstTime = secondTime;
		} else {
			System.exit(0);
			finish();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CityInfo info) {
		// Only a CityInfo with an empty id switches to the info tab. Events with a non-empty id
		// are ignored.
		if (info != null && StringUtil.isEmpty(info.id)) {
			setShowFragmentByIndex(1);
		}
	}
}
