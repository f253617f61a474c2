/*
 * Entry screen offering close, registration, account login, WeChat sign-in and the privacy policy.
 * Every button except WeChat and privacy finishes this screen. For WeChat, a tap only sends an
 * auth request through the shared LCApplication.mWXApi. The result comes back later as a URL in
 * LCApplication.mHashMap under "wxurl". onResume then feeds it through sendSimpleRequest into
 * login, which calls UserManager.thirdLogin, stores the user and closes the screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.UIUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginBeforeActivity extends BaseActivity {
    private ImageView vClose;
    private TextView vReg;
    private TextView vLogin;
	private ImageView vLoginByWechat;
	
	// 2: qq, 3: sina, 4: wechat
	private int mLoginType = 0;
	
	private TextView vPrivacyPolicy;
	
	public LoginBeforeActivity(){
		super(R.layout.activitybefore_login, false, false);
	}

    @Override
    protected void findViews() {
    	vClose = (ImageView)findView(R.id.close);
    	vReg = (TextView)findView(R.id.reg);
    	vLogin = (TextView)findView(R.id.login);
    	vLoginByWechat = (ImageView)findView(R.id.login_wechat);
    	vPrivacyPolicy = (TextView) findView(R.id.privacy_policy);
    }

    @Override
    protected void setListeners() {
    	vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	vReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			// Finishing first removes this screen from the back stack, so Back from the next
    			// screen does not return here.
    			finish();
    			Intent iCheckMobile = new Intent(getApplicationContext(), CheckMobileActivity.class);
    			iCheckMobile.putExtra("type", 1);
    			startActivity(iCheckMobile);
			}
		});
    	
    	vLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
    			finish();
    			startActivity(LoginActivity.class);
			}
		});
    	
    	vLoginByWechat.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The API object is created and registered once, then reused on later taps because
    			// it lives in a static field.
    			if(LCApplication.mWXApi == null) {
    				LCApplication.mWXApi = WXAPIFactory.createWXAPI(getApplicationContext(), 
							"YOUR_WECHAT_APP_ID", false);
    				LCApplication.mWXApi.registerApp("YOUR_WECHAT_APP_ID");
    			}
    			final SendAuth.Req req = new SendAuth.Req();
    			// snsapi_userinfo is the WeChat scope that grants access to the user's profile as
    			// well as the login code.
    			req.scope = "snsapi_userinfo";
    			req.state = "wechat_sdk_demo_test";
    			LCApplication.mWXApi.sendReq(req);
    		}
    	});
    	
    	vPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
				String url = "http://www.app.example/m/default/common/privacy";
				
				intent.putExtra("url", url);
				
				startActivity(intent);
			}
		});
    }
    
	@Override
	protected void init() {
    	SpannableString msp = new SpannableString(getResources().getString(R.string.reg_desc));
    	// Underlines characters 15 to 18 of reg_desc. The string must be at least 19 characters
    	// long, or setSpan throws IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE keeps text
    	// inserted at either edge from being underlined.
    	msp.setSpan(new UnderlineSpan(), 15, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	vPrivacyPolicy.setText(msp);
	}
	
	/**
	 * Fetches the WeChat token URL and turns the JSON reply into the four values login needs. A
	 * failed request only reaches onError, which shows nothing.
	 */
	private void sendSimpleRequest(String url) {
		NormalManager.instance().requestUrl(url, new ContentListener<JSONObject>() {
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onError(String msg) {
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				if(null == result) {
					UIUtil.showShortMessage("获取微信信息失败，请重试");
					return;
				}
				
				// optString returns an empty string for a missing key, so login receives empty
				// strings rather than null.
				String token = result.optString("access_token");
				String uid = result.optString("unionid");
				// expires_in is converted to milliseconds and passed as text: 7200 becomes
				// "7200000". A missing field gives "0".
				String tokenExpire = "" + result.optInt("expires_in") * 1000;
				String openid = result.optString("openid");
				mLoginType = 4;
				
				login(token, uid, tokenExpire, openid);
			}
		});
	}
	
	private void login(String token, String uid, String tokenExpire, String openid) {
		String type = null;
		if(mLoginType == 2)
			type = "qq";
		else if(mLoginType == 3)
			type = "sina";
		else if(mLoginType == 4)
			type = "wechat";
		if(null == type)
			return;
		
		UserManager.instance().thirdLogin(type, token, uid, openid, tokenExpire, new ContentListener<User>() {
			// The dialog is kept on the listener so onError and onSuccess can dismiss the one
			// opened in onPreExecute. The null checks cover a callback that arrives without
			// onPreExecute.
			private Dialog vLoadingDialog = null;
			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(LoginBeforeActivity.this);
			}
			
			@Override
			public void onError(String msg) {
				if(null != vLoadingDialog)
					vLoadingDialog.dismiss();
				UIUtil.showShortMessage("登录失败：" + msg);
			}
			
			@Override
			public void onSuccess(User result) {
				if(null != vLoadingDialog)
					vLoadingDialog.dismiss();
				
				ConfigManager.setUser(result, true, 1);
				
    			JSONObject jo = result.getData();
    			if(null != jo) {
    				CityInfo city = new CityInfo();
    				city.nameCn = jo.optString("address");
    				city.id = jo.optString("city_id");
    				// The city is saved only when both address and city_id are present. Otherwise
    				// the stored current city is left unchanged.
    				if(!StringUtil.isEmpty(city.nameCn) && !StringUtil.isEmpty(city.id)) {
    					ConfigManager.saveCurCity(city);
    					// Posting the CityInfo lets EventBus subscribers switch to the user's
    					// city.
    					EventBus.getDefault().post(city);
    				}
    			}
    			
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		// Pick up the WeChat auth URL left by the WeChat callback, if any
		if(LCApplication.mHashMap.containsKey("wxurl")) {
			String url = (String) LCApplication.mHashMap.get("wxurl");
			if(!StringUtil.isEmpty(url))
				sendSimpleRequest(url);
			// The key is removed even when the URL is empty, so one callback result is handled
			// only once and a later resume does not log in again.
			LCApplication.mHashMap.remove("wxurl");
		}
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
