/*
 * A splash ad screen: it shows the stored start-up ad image and counts down about three seconds in
 * 100 ms steps on a Handler, then leaves. Tapping the ad passes the ad's target Intent on to the
 * next screen; tapping the timer skips the ad. Both taps set mIsClickAd, which stops the
 * countdown. loadUI chooses the guide or the main screen from a stored flag, unless the launching
 * Intent asked not to go on.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.PublicFunction;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AdActivity extends Activity {
	
	/**
	 * Once the user taps, this becomes true and the countdown runnable stops scheduling itself.
	 */
	private Boolean mIsClickAd = false;
	private TextView vTime = null;
	private ImageView vImage = null;
	/**
	 * Target Intent built from the ad info. It stays null when there is no ad or no image URL, and
	 * then taps on the image are ignored.
	 */
	private Intent mIntent = null;
	/**
	 * Read from the "firstShow" extra, true by default. When false, loadUI only closes this
	 * screen.
	 */
	private boolean isToMain = true;
	private String mCurImgUrl = null;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds left on the countdown. It keeps its value across pause and resume, so a resumed
	 * countdown continues where it stopped.
	 */
	private int mSec = 3000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		
		vImage = (ImageView) findViewById(R.id.start_img);
		vTime = (TextView) findViewById(R.id.time);
		init();
		delayTime();
		
		vImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(mIntent != null) {
					loadUI(mIntent);
					mIsClickAd = true;
				}
			}
		});
		
		vTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				loadUI(null);
				mIsClickAd = true;
			}
		});
	}
	
	private void init() {
		isToMain = getIntent().getBooleanExtra("firstShow", true);
		// The stored ad info is shown at once; no network reply is awaited before the image is
		// displayed.
		JSONObject jsonObject = NormalManager.instance().getStartAdInfo();
		setImageInfo(jsonObject);
		getBootPage();
	}
	
	// 请求闪屏页信息
		private void getBootPage() {
			NormalManager.instance().getBootPage(new ContentListener<JSONObject>() {


				@Override
				public void onPreExecute() {}

				@Override
				public void onSuccess(JSONObject result) {
				}

				@Override
				public void onError(String msg) {
				}
			});
		}
	
	private void setImageInfo(JSONObject jsonObject) {
		if(jsonObject != null) {
			final String imageUrl = jsonObject.optString("image");
			// If the image URL is unchanged, only the target Intent is rebuilt and the image is
			// not loaded again.
			if(!StringUtil.isEmpty(mCurImgUrl) && mCurImgUrl.equals(imageUrl)) {
				mIntent = PublicFunction.getIntent(this, jsonObject);
			} else {
				mCurImgUrl = imageUrl;
				// An empty URL shows nothing and leaves mIntent unset.
				if(!StringUtil.isEmpty(imageUrl)) {
					ImageLoader.instance().displayImage(vImage, imageUrl);
					mIntent = PublicFunction.getIntent(this, jsonObject);
				}
			}
		}
	}
	
	private void delayTime(){
		mHandler.postDelayed(mRunnable, 100);
	}
	
	Runnable mRunnable = new Runnable() {
		public void run() {
			// Each tick takes 100 ms off the time left and posts itself again. The label shows
			// mSec/1000+1: 2900 gives 3s, 1900 gives 2s, 100 gives 1s, and 0 leaves the screen.
			if(!mIsClickAd) {
				mSec -= 100;
				if(mSec <= 0) {
					vTime.setText("跳过 0s");
					loadUI(null);
				} else {
					vTime.setText("跳过 "+(mSec/1000+1)+"s");
					mHandler.postDelayed(this,100);
				}
			}
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdActivity");
		MobclickAgent.onResume(this);
		// onCreate has already posted the runnable. Removing it first keeps only one countdown
		// chain running, so the time does not drop twice as fast.
		mHandler.removeCallbacks(mRunnable);
		delayTime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdActivity");
		MobclickAgent.onPause(this);
		mHandler.removeCallbacks(mRunnable);
	}
	
	private void loadUI(Intent intent) {
		Intent targetIntent = new Intent(getApplicationContext(), MainActivity.class);
		if(intent != null) {
			// The ad's target is stored in the shared map under "info" for the next screen to pick
			// up.
			LCApplication.mHashMap.put("info", intent);
		}
		int showFlg = StorageUtil.getIntDataFromSharedPreferences(getApplicationContext(), "lcFile", "firstShow");
		// A stored flag of 0 sends the user to the guide screen instead of the main screen.
		if (showFlg == 0) {
			targetIntent.setClass(getApplicationContext(), GuideShowActivity.class);
		} else {
			targetIntent.setClass(getApplicationContext(), MainActivity.class);
		}
		
		if(isToMain) {
			startActivity(targetIntent);
		}
		finish();
		// The slide animation runs on finish whether or not another screen was started.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
