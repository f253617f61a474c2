/*
 * Collects a phone number and SMS verification code, then opens either the registration or the
 * password-reset screen with them. The "type" extra sets the title, is sent with the code request
 * and picks the next activity. Requesting a code starts a 60-second countdown: mRunnable, posted
 * on mHandler, updates the button label each second and keeps the button disabled until it ends.
 * Text watchers keep mMobile and mAuthCode matching the fields. next() checks both values, calls
 * checkAuthCode, and on success finishes and starts the next screen with country code, mobile and
 * code as extras.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;

public class CheckMobileActivity extends BaseActivity {
	private ImageView vBack = null;
	private TextView vTitle = null;
	private EditText vMobile = null;
	private EditText vAuthCode = null;
	private TextView vGetAuthCode = null;
	private TextView vNext = null;
	private TextView vCountryCode;

	/**
	 * Seconds left in the resend countdown; while it is above zero the mobile watcher keeps the
	 * request button disabled. onError sets it to 0, and the runnable already posted then
	 * decrements it to -1 on its next tick and restores the button.
	 */
	private int mSec = 0;
	private Handler mHandler = new Handler();

	private String mMobile = null;
	private String mAuthCode = null;

	/**
	 * Read from the "type" extra in init, defaulting to 1: 1 means registration and 2 password
	 * reset.
	 */
	private int mType = 0;

	public CheckMobileActivity() {
		super(R.layout.activity_check_mobile, false, false);
	}

	@Override
	protected void init() {
		mType = getIntent().getIntExtra("type", 1);
		if (mType == 1) {
			vTitle.setText("注册");
		} else if (mType == 2) {
			vTitle.setText("重设密码");
		}
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vTitle = (TextView) findViewById(R.id.title);
		vMobile = (EditText) findViewById(R.id.edit_mobile);
		vAuthCode = (EditText) findViewById(R.id.edit_authcode);
		vGetAuthCode = (TextView) findViewById(R.id.get_authcode);
		vNext = (TextView) findViewById(R.id.next);
		vCountryCode=(TextView)findView(R.id.country_code);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vCountryCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckMobileActivity.this.startActivity(CodeListActivity.class);
				
			}
		});
		vGetAuthCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = vMobile.getText().toString();
				// Only emptiness is checked; any non-empty text is sent.
				if (StringUtil.isEmpty(mobile)) {
					UIUtil.showShortMessage("请输入正确的手机号");
				} else {
					// The button is disabled and the countdown started before the request goes
					// out. The first tick fires after one second and shows "59s"; the sixtieth
					// tick brings mSec to 0 and restores the label.
					vGetAuthCode.setEnabled(false);
					mSec = 60;
					mHandler.postDelayed(mRunnable, 1000);
					// The country code sent is the text the label currently shows, which onResume
					// sets.
					UserManager.instance().getAuthCode(mType, vCountryCode.getText().toString(), mobile, new ContentListener<String>() {
						@Override
						public void onPreExecute() {
						}

						@Override
						public void onSuccess(String result) {
							UIUtil.showShortMessage(result);
						}

						@Override
						public void onError(String msg) {
							mSec = 0;
							UIUtil.showShortMessage(msg);
						}
					});
				}
			}
		});
		vNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		vMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only when the number is non-empty and no countdown is
				// running, so typing during the 60 seconds cannot re-enable it.
				mMobile = s.toString();
				if (!StringUtil.isEmpty(mMobile) && mSec <= 0) {
					vGetAuthCode.setEnabled(true);
				} else {
					vGetAuthCode.setEnabled(false);
				}
			}
		});
		vAuthCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mAuthCode = s.toString();
			}
		});
	}

	@Override
	protected void onResume() {
		// This runs on every resume, so the label is refreshed when the user comes back from
		// CodeListActivity.
		CityInfo info=ConfigManager.getCurCode();
		vCountryCode.setText(info.nameCn);
		super.onResume();
	}

	private void next() {
		if (StringUtil.isEmpty(mMobile)) {
			UIUtil.showShortMessage("请填写正确的手机号");
		} else if (StringUtil.isEmpty(mAuthCode)) {
			UIUtil.showShortMessage("请填写正确的验证码");
		} else {
			UserManager.instance().checkAuthCode(vCountryCode.getText().toString(), mMobile, mAuthCode, new ContentListener<String>() {
				// The dialog belongs to this request: onPreExecute creates it and both outcomes
				// dismiss it. The null checks cover a callback that arrives without onPreExecute.
				private Dialog vLoadingDialog = null;

				@Override
				public void onSuccess(String result) {
					if (vLoadingDialog != null)
						vLoadingDialog.dismiss();
					// This screen finishes before the next one starts, so pressing back there does
					// not return here.
					finish();
					Intent intent = new Intent();
					if (mType == 1) {
						intent.setClass(getApplicationContext(), RegActivity.class);
					} else if (mType == 2) {
						intent.setClass(getApplicationContext(), FindPwdActivity.class);
					}
					intent.putExtra("code", vCountryCode.getText().toString());
					intent.putExtra("id", mMobile);
					intent.putExtra("info", mAuthCode);
					startActivity(intent);
				}

				@Override
				public void onError(String msg) {
					if (vLoadingDialog != null)
						vLoadingDialog.dismiss();
					UIUtil.showShortMessage(msg);
				}

				@Override
				public void onPreExecute() {
					vLoadingDialog = DialogUtil.createLoadingDialog(CheckMobileActivity.this);
				}
			});
		}
	}

	// Counts down once per second until the auth code can be requested again
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			--mSec;
			// At zero the button state comes from the field's text rather than from mMobile.
			if (mSec <= 0) {
				vGetAuthCode.setText("获取验证码");
				String mobile = vMobile.getText().toString();
				if (!StringUtil.isEmpty(mobile)) {
					vGetAuthCode.setEnabled(true);
				} else {
					vGetAuthCode.setEnabled(false);
				}
			} else {
				vGetAuthCode.setText(mSec + "s");
				// The runnable reposts itself only while time remains, so the loop stops by itself
				// at zero.
				mHandler.postDelayed(this, 1000);
			}
		}
	};
}
