/*
 * Lottery entry screen with two panels. The first panel is a form for name, country code, mobile
 * and mail, prefilled from the "lottery" SharedPreferences file. Text watchers copy each field
 * into mName, mMobile and mMail and enable the submit button only when all three are set.
 * Submitting saves the values and requests a code for the intent's "id" from NormalManager. On
 * success the number is shown, a once-per-second countdown starts on mHandler, and the form flips
 * to the result panel. The country code comes from CodeListActivity and is read back in onResume,
 * guarded by mPickingCode.
 */
package com.talmetra.app.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;

import org.json.JSONObject;

public class LotteryActivity extends BaseActivity {
	private LinearLayout vFirstLayout, vSecondLayout;
	private ImageView vClose, vCloseSec;
	private Button vBack;
	private EditText vName = null;
	private TextView vCountryCode = null;
	private EditText vMobile = null;
	private EditText vMail = null;
	private TextView vYinsi = null;
	private Button vGetLotteryCode = null;
	
	private TextView vLotteryCode = null;
	private TextView vLotteryTime = null;
	
	/**
	 * These copies of the form fields are updated by the text watchers. They are both what gets
	 * saved to preferences and what is sent with the request.
	 */
	private String mName = null;
	private String mMobile = null;
	private String mMail = null;
	
	/**
	 * Lottery id from the launching intent, passed unchanged to getLotteryCode.
	 */
	private String mID = null;
	
	/**
	 * Handler for the countdown. mRunnable reposts itself on it until onDestroy removes it.
	 */
	private Handler mHandler = new Handler();
	/** Set while CodeListActivity is open for a code. */
	private boolean mPickingCode = false;
	/**
	 * Draw time in milliseconds, set from the server's end_time in setCodeShow.
	 */
	private long mEndTime;
	private final String FILE_NAME = "lottery";

	public LotteryActivity() {
		super(R.layout.activity_lottery, false, false);
	}

	@Override
	protected void init() {
		mID = getIntent().getStringExtra("id");
		
		// Default shown before any stored code. A saved country_code below replaces it.
		vCountryCode.setText("+49");
		
		mName = StorageUtil.getStringDataFromSharedPreferences(getApplicationContext(), FILE_NAME, "name");
		if(!StringUtil.isEmpty(mName))
			vName.setText(mName);
		
		String countryCode = StorageUtil.getStringDataFromSharedPreferences(getApplicationContext(), FILE_NAME, "country_code");
		if(!StringUtil.isEmpty(countryCode))
			vCountryCode.setText(countryCode);
		
		mMobile = StorageUtil.getStringDataFromSharedPreferences(getApplicationContext(), FILE_NAME, "mobile");
		if(!StringUtil.isEmpty(mMobile))
			vMobile.setText(mMobile);
		
		mMail = StorageUtil.getStringDataFromSharedPreferences(getApplicationContext(), FILE_NAME, "mail");
		if(!StringUtil.isEmpty(mMail))
			vMail.setText(mMail);
	}

	@Override
	protected void findViews() {
		vFirstLayout = (LinearLayout)findViewById(R.id.first_layout);
		vSecondLayout = (LinearLayout)findViewById(R.id.second_layout);
		
		vClose = (ImageView)findViewById(R.id.close);
		vCloseSec = (ImageView)findViewById(R.id.close_sec);
		vBack = (Button)findViewById(R.id.back);
		vName = (EditText) findViewById(R.id.edit_name);
		vCountryCode = (TextView) findViewById(R.id.country_code);
		vMobile = (EditText) findViewById(R.id.edit_mobile);
		vMail = (EditText) findViewById(R.id.edit_mail);
		vYinsi = (TextView) findViewById(R.id.yinsi);
		vGetLotteryCode = (Button) findViewById(R.id.get_lotterycode);
		
		vLotteryCode = (TextView) findViewById(R.id.lottery_code);
		vLotteryTime = (TextView) findViewById(R.id.lottery_time);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  	noAnimFinish();
			}
		});
		
		vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  	noAnimFinish();
			}
		});
		
		vCloseSec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  	noAnimFinish();
			}
		});

		vYinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent iPrivacy = new Intent(getApplication(), UrlActivity.class);
	        	String url = "http://www.app.example/m/default/common/privacy";
	        	iPrivacy.putExtra("url", url);
	        	startActivity(iPrivacy);
			}
		});

		vGetLotteryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values are saved before the request is sent, so they prefill the form next time
				// even if the request fails. The name comes from mName, not read again from the
				// view.
				StorageUtil.saveStringDataBySharedPreferences(getApplicationContext(), FILE_NAME, 
						"name", mName);
				StorageUtil.saveStringDataBySharedPreferences(getApplicationContext(), FILE_NAME, 
						"country_code", vCountryCode.getText().toString());
				StorageUtil.saveStringDataBySharedPreferences(getApplicationContext(), FILE_NAME, 
						"mobile", mMobile);
				StorageUtil.saveStringDataBySharedPreferences(getApplicationContext(), FILE_NAME, 
						"mail", mMail);
				getLotteryCode();
			}
		});
		
		vCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	              // The flag marks that the next onResume is a return from the picker, so only
	              // then is the shown code replaced.
	              mPickingCode = true;
	              startActivity(CodeListActivity.class);
			}
		});
		
		vMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mMobile = s.toString();
				
				setRegButtonStatus();
			}
		});
		vName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mName = s.toString();
				
				setRegButtonStatus();
			}
		});
		vMail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				mMail = s.toString();
				
				setRegButtonStatus();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The code picked in CodeListActivity is read back on return from it. The first show
		// keeps the stored code.
		if (mPickingCode) {
			mPickingCode = false;
			// The picker's choice is read from ConfigManager, and its nameCn text becomes the code
			// shown and later submitted.
			vCountryCode.setText(ConfigManager.getCurCode().nameCn);
		}
	}
	
	@Override
	protected void onDestroy() {
		// mRunnable reposts itself every second. Without this removal it would keep running and
		// keep this activity alive after it is destroyed.
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}
	
	/**
	 * Enables the button only when mobile, name and mail are all non-empty. Any empty field greys
	 * the text with gray2 and disables it; the order of the checks does not change the result.
	 */
	private void setRegButtonStatus() {
		if(StringUtil.isEmpty(mMobile)) {
			vGetLotteryCode.setTextColor(getResources().getColor(R.color.gray2));
			vGetLotteryCode.setEnabled(false);
		} else if(StringUtil.isEmpty(mName)) {
			vGetLotteryCode.setTextColor(getResources().getColor(R.color.gray2));
			vGetLotteryCode.setEnabled(false);
		} else if(StringUtil.isEmpty(mMail)) {
			vGetLotteryCode.setTextColor(getResources().getColor(R.color.gray2));
			vGetLotteryCode.setEnabled(false);
		} else {
			vGetLotteryCode.setTextColor(getResources().getColor(R.color.white));
			vGetLotteryCode.setEnabled(true);
		}
	}
	
	
	/**
	 * The country code is sent as the text shown in vCountryCode, whether it is the default, a
	 * stored value or a picked one.
	 */
	private void getLotteryCode() {
		NormalManager.instance().getLotteryCode(mID, vCountryCode.getText().toString(), 
				mName, mMobile, mMail, new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {}
			
			@Override
			public void onError(String msg) {
                UIUtil.showShortMessage(msg);				
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				// A null result leaves the form panel showing, so the user can submit again.
				if(null == result)
					UIUtil.showShortMessage("获取抽奖号失败，请重试");
				else
					setCodeShow(result);
			}
		});
	}
	
	private void setCodeShow(JSONObject jo) {
		vLotteryCode.setText(jo.optString("number"));
		// end_time arrives in seconds and is scaled to milliseconds: 3600 becomes 3600000. A
		// missing field gives 0.
		mEndTime = jo.optLong("end_time") * 1000;
		// The first tick runs one second after the code is shown. Each tick then schedules the
		// next.
		mHandler.postDelayed(mRunnable, 1000);
		
		flip(vFirstLayout, vSecondLayout);
		
	}
	// Refreshes the countdown to the draw once per second
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// The next tick is scheduled before the text is updated, keeping a one-second cadence.
			// The loop stops only when onDestroy removes the callback.
			mHandler.postDelayed(this, 1000);
			
			vLotteryTime.setText("距开奖还有 " + PublicFunction.getOpenTimeByMillis
					(mEndTime));
		}
	};

	/**
	 * Card-flip swap. fromView turns from 0 to 90 degrees (edge-on) in one second, then toView
	 * turns from -90 to 0 in another second. Because the set plays them in sequence, the
	 * visibility swap in animatorOut's onAnimationEnd happens while both views are edge-on, before
	 * animatorIn starts.
	 */
	private void flip(View fromView, View toView) {
		 ObjectAnimator animatorOut = ObjectAnimator.ofFloat(fromView, "rotationY", 0.0F, 90F);
		 ObjectAnimator animatorIn = ObjectAnimator.ofFloat(toView, "rotationY", -90F, 0.0F);
		 animatorOut.setDuration(1000);
		 animatorIn.setDuration(1000);
		 
		 animatorOut.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
	
			@Override public void onAnimationEnd(Animator animation) {
				fromView.setVisibility(View.GONE);
				toView.setVisibility(View.VISIBLE);
			}
	
			@Override public void onAnimationCancel(Animator animation) {}
		});
		 
		// Resets the starting state, so only the outgoing view is visible while it turns.
		fromView.setVisibility(View.VISIBLE);
		toView.setVisibility(View.GONE);
		
		AnimatorSet set = new AnimatorSet();
		set.play(animatorOut).before(animatorIn);
		set.start();
	}

}
