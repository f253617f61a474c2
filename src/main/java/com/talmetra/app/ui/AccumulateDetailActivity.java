/*
 * Shows one points-store item. It fetches the item's detail by the id passed in the launching
 * Intent, renders the item's HTML description in a WebView, and lets the user toggle a favourite
 * and submit a points exchange with contact details. getDetail hands the reply to showDetail,
 * which sets mIsFav and mExchangeStatus; the favourite and exchange click handlers then read these
 * fields. The favourite state and the id go back to the caller as the activity result whenever the
 * screen finishes.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.NetworkManager;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;

import org.json.JSONObject;

//积分商品详情
public class AccumulateDetailActivity extends BaseActivity {
	
	// TOP
	private ImageView vBack = null;	
	private ImageView vFav = null;	
	
	// Middle
	private WebView vWebView = null;
	
    //Bottom
	private EditText vName  = null;
	private EditText vAddress = null;
	private EditText vMobile = null;
	private EditText vMail = null;
	private TextView vUserScore = null;
	private RelativeLayout vExChangeLayout = null;
	private TextView vExChange = null;
	
	/**
	 * Local favourite state. showDetail first sets it from is_fav, each click flips it, and
	 * finish() returns it to the caller.
	 */
	private boolean mIsFav = false;
	private String mId = null;
	/**
	 * The "share" object from the detail reply, or null when the reply has none.
	 */
	private JSONObject mShareJson = null;
	/**
	 * Local path of the downloaded share image. It is set only when that download succeeds and
	 * stays null otherwise.
	 */
	private String mPath = null;
	private int mUserScore = 0; //用户可用积分
	/**
	 * Set in showDetail from exchange_status == 1. It decides whether a tap on the exchange bar
	 * runs exchange() or only shows the not-enough-points message.
	 */
	private boolean mExchangeStatus = false; //能否兑换
	
	
	/**
	 * The layout id goes to BaseActivity, which is expected to inflate it before findViews runs.
	 */
	public AccumulateDetailActivity() {
		super(R.layout.activity_accumulate_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// Top
		vBack = (ImageView) findViewById(R.id.back);
		vFav = (ImageView) findViewById(R.id.ic_fav);
		
		// Middle
		vWebView = (WebView) findViewById(R.id.content);
		vName = (EditText) findViewById(R.id.name);
		vAddress = (EditText) findViewById(R.id.address);
		vMobile = (EditText) findViewById(R.id.mobile);
		vMail = (EditText) findViewById(R.id.mail);
		vUserScore = (TextView) findViewById(R.id.score);
		vExChangeLayout = (RelativeLayout) findViewById(R.id.exchange_layout);
		vExChange= (TextView) findViewById(R.id.exchange);
			
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		vFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Favouriting needs a logged-in user. Without one, the login screen opens and
				// nothing is toggled.
				User user = ConfigManager.getUser();
				if(user == null) {
					startActivity(LoginBeforeActivity.class);
				} else {
					// The icon changes at once, before the server answers. The request only
					// reports its result message and does not change mIsFav.
					mIsFav = !mIsFav;
					setFavStatus();
					fav();
				}
			}
		});
		
		vExChangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The user is told about too few points before any form field is checked, so the
				// form is never validated while exchange is off.
				if(mExchangeStatus) {
					exchange();
				} else {
					UIUtil.showShortMessage("您的积分不足，去赚取更多积分吧");
				}
			}
		});
		
		
	}
	
	@Override
	public void finish() {
		// Every way of closing the screen, back button included, returns RESULT_OK with the id and
		// the current favourite flag. A list screen can use these to update the row it opened.
		Intent intent = new Intent();
		intent.putExtra("id", mId);		
		intent.putExtra("isFav", mIsFav);
		this.setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void init() {
		
		//商品详情
		WebSettings webSetting = vWebView.getSettings();
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		// When there is no data connection, the WebView uses cached pages where it has them and
		// only then tries the network.
		if(NetworkManager.instance().isDataUp()) {
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

		} else {
			webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 无网络时缓存
		}
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(true);
		vWebView.setWebChromeClient(new WebChromeClient());
		// The JavaScript bridge. Of its callbacks only webCallBack acts here; the others are
		// empty, so those page actions do nothing on this screen.
		WebAppInterface  mWebAppInterface = new WebAppInterface(this);
		mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
			
			public void showPayDialog(String orderCode, String total_fee, String body, String attach) {}
			
			public void shareCallBack(String shareTitle, String shareUrl, String shareDesc, String shareImg) {}
			
			public void hideMenu() {}
			
			public void back() {}

			@Override
			public void webCallBack(String jsUrl) {
				// Loads whatever URL the page's script passes back into this same WebView.
				vWebView.loadUrl(jsUrl);
			}

			@Override
			public void initComment(String url, String commentId) {}

			@Override
			public void showCommentBox(String commentId) {}

			@Override
			public void showAddressBox(String addressID) {}
		});
		// Page scripts reach the bridge through this global name.
		vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
		vWebView.setWebViewClient(new TazuWebViewClient(this, new TazuWebViewClient.WebViewListener(){
			
			public void shouldOverrideUrlLoading(WebView view, String url) {}
			
			public void onFinished(WebView view, String url) {}
		}));
		
		// The id from the Intent is used later by getDetail, fav, exchange and the share-image
		// file name, so every one of them depends on this extra.
		mId = getIntent().getStringExtra("id");
		getDetail(mId);
	}
	
	private void showDetail(JSONObject jo) {
		mShareJson = jo.optJSONObject("share");
		// The share block is optional. Without it no image is downloaded and mPath stays null.
		if(mShareJson != null) {
			String imageUrl = mShareJson.optString("image");
			// The file name is built from the item id, so each item gets its own file under
			// IMG_PATH.
			NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH, "observed_" + mId+".lcjpg", new ContentListener<String>() {

				@Override
				public void onPreExecute() {}

				@Override
				public void onSuccess(String result) {
					mPath = result;
				}

				@Override
				public void onError(String msg) {}
			});
		}
		String content = jo.optString("content");
		// The "content" field is HTML markup, rendered with no base URL. A missing field gives an
		// empty string and a blank page.
		vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		// optInt gives 0 for a missing or non-numeric field, so anything other than exactly 1
		// counts as not favourited.
		mIsFav = jo.optInt("is_fav") == 1;
		setFavStatus();
		vUserScore.setText("我的积分\n" + jo.optString("user_score"));
		// The same 1-or-not rule decides exchange. The colours that follow (red bar with white
		// text, or grey) show which case applies.
		mExchangeStatus = jo.optInt("exchange_status") == 1;
		if(mExchangeStatus) {
			vExChange.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
			vUserScore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
			vExChangeLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
		} else {
			vExChange.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
			vUserScore.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
			vExChangeLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.gray4));
		}
	}
	
	private void setFavStatus() {
		// The default is the outline icon; the active icon is used only when mIsFav is true.
		int resId = R.mipmap.ic_fav;
		if(mIsFav) {
			resId = R.mipmap.ic_fav_active;
		} 
		vFav.setImageResource(resId);
	}
	
	private void fav() {
		NormalManager.instance().fav("score_goods", mId, new ContentListener<String>() {

			@Override
			public void onPreExecute() {}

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
	
	private void getDetail(String id) {
		NormalManager.instance().getAccumulateDetail(id, new ContentListener<JSONObject>() {
			// Each request keeps its own dialog reference. Both outcomes dismiss it, so the
			// spinner never stays up.
			private Dialog vLoadingDialog =  null;

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(AccumulateDetailActivity.this);
			}

			@Override
			public void onSuccess(JSONObject result) {
				// The detail is drawn before the dialog is dismissed. A failure shows no message
				// and leaves the empty layout on screen.
				showDetail(result);
				if(vLoadingDialog != null)
					vLoadingDialog.dismiss();
			}

			@Override
			public void onError(String msg) {
				if(vLoadingDialog != null)
					vLoadingDialog.dismiss();
			}
		});
	}
	
	private void exchange() {
      	String name = vName.getText().toString();
      	String address = vAddress.getText().toString();
      	String mail = vMail.getText().toString();
      	String mobile = vMobile.getText().toString();
        // Checks run in order: name, address, email present, email format, mobile. The first
        // failing field gets focus and a message, and nothing is sent. For example, a valid name
        // and address with mail "abc" stop at the format check.
        if (StringUtil.isEmpty(name)) {
        	vName.requestFocus();
			UIUtil.showShortMessage("请输入您的名字");
			return;
		}
        if (StringUtil.isEmpty(address)) {
        	vAddress.requestFocus();
			UIUtil.showShortMessage("请输入您的地址");
			return;
		}
        if (StringUtil.isEmpty(mail)) {
        	vMail.requestFocus();
			UIUtil.showShortMessage("请输入您的邮箱");
			return ;
		}
        if (!StringUtil.isEmail(mail)) {
        	vMail.requestFocus();
			UIUtil.showShortMessage("您输入的邮箱有误，请重新输入");
			return ;
		}
        if (StringUtil.isEmpty(mobile)) {
        	vMobile.requestFocus();
			UIUtil.showShortMessage("请输入您的手机号");
			return ;
		}
        // Only a fully valid form reaches the server. The result or error text is shown as a
        // toast, and the form is left as it was.
        NormalManager.instance().exchange(mId, name, address, mail, mobile, new ContentListener<String>() {

			@Override
			public void onPreExecute() {}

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

	
}
