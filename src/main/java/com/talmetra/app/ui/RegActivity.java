/*
 * Collects nickname and password on the last registration screen and submits them together with
 * the code, mobile number and auth code passed in as intent extras "code", "id" and "info". Text
 * watchers copy each field into a string member as the user types, and the register button reads
 * those members, not the views. On success the returned user is stored through ConfigManager; when
 * the reply carries both a city name and a city id, that city is also saved and posted on the
 * EventBus before the screen closes.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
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
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/********
 * 注册
 ********/
public class RegActivity extends BaseActivity {

	private ImageView vBack;
	private EditText vNickname;
	private EditText vPwd;
	private EditText vPwd2;
	private TextView vReg;

	/**
	 * Values from the earlier step; they are read once in init and sent unchanged to register.
	 */
	private String mCode;
	private String mMobile;
	private String mAuthCode;

    /**
     * Copies of the input fields; each stays null until the user first edits its field.
     */
    private String mNickname;
	private String mPwd;
	private String mPwd2;


	public RegActivity() {
		super(R.layout.activity_reg, false, false);
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		mCode = intent.getStringExtra("code");
		mMobile = intent.getStringExtra("id");
		mAuthCode = intent.getStringExtra("info");
	}


	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vNickname = (EditText) findViewById(R.id.edit_nickname);
		vPwd = (EditText) findViewById(R.id.edit_pwd);
		vPwd2 = (EditText) findViewById(R.id.edit_pwd_again);
		vReg = (TextView) findViewById(R.id.reg);

	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The match check runs only when a password was typed, e.g. "abc" against "abd" or
				// an untouched second field stops with a message, while an empty first field goes
				// straight to register.
				if((!StringUtil.isEmpty(mPwd)) && (!mPwd.equals(mPwd2))){
					UIUtil.showShortMessage("两次密码不一致，请重新输入");
					return;
				}
				register();
			}
		});
        vNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // register reads this member rather than the view, so an untouched nickname field
                // is sent as null.
                mNickname = s.toString();
            }
        });
		vPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mPwd = s.toString();
			}
		});
		vPwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mPwd2 = s.toString();
			}
		});


	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	// 注册
	private void register(){
        UserManager.instance().register(mCode, mMobile, mAuthCode, mNickname, mPwd, new ContentListener<User>() {
			private Dialog vLoadingDialog = null;

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(RegActivity.this);
			}

			@Override
			public void onSuccess(User result) {
				if(vLoadingDialog!=null){
					vLoadingDialog.dismiss();
				}

                // 存储用户信息至本地
                ConfigManager.setUser(result, true, 1);

                JSONObject data = result.getData();
                if(data != null){
                    CityInfo mCityInfo = new CityInfo();
                    mCityInfo.nameCn = data.optString("address");
                    mCityInfo.id = data.optString("city_id");

                    // 记录当前所在城市到本地
                    if (!StringUtil.isEmpty(mCityInfo.nameCn) && !StringUtil.isEmpty(mCityInfo.id)) {
                        ConfigManager.saveCurCity(mCityInfo);
                        EventBus.getDefault().post(mCityInfo);
                    }
                }

                // The screen closes only on success; after an error it stays open so the user can
                // submit again.
                finish();
            }

			@Override
			public void onError(String msg) {
				if(vLoadingDialog!=null){
					vLoadingDialog.dismiss();
				}
				UIUtil.showShortMessage("注册失败：" + msg);
			}
		});
	}
}
