/*
 * Shows a publish menu with a tip line from NormalManager. Each button closes this screen and
 * opens one publish flow, and the authentication flow depends on the stored user JSON.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;

import org.json.JSONObject;

public class MainPublishActivity extends BaseActivity {

	private ImageView vClose;
	private TextView vHolePublish;
	private TextView vInfoPublish;
	private TextView vAuthPublish;
	private TextView vTips;

	public MainPublishActivity() {
		super(R.layout.activity_main_publish, false, false);
	}

	@Override
	protected void findViews() {
		vClose = findView(R.id.close);
		vInfoPublish = findView(R.id.info_publish);
		vAuthPublish = findView(R.id.auth_publish);
		vHolePublish = findView(R.id.hole_publish);
		vTips = findView(R.id.tips);
	}

	@Override
	protected void setListeners() {
		// Close and back both use the same push-down exit transition.
		vClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MainPublishActivity.this.finish();
				overridePendingTransition(R.anim.slide_null,
						R.anim.push_down_out);
			}
		});
		vInfoPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing first leaves only the chosen publish screen on top when the user
				// returns.
				finish();
				startActivity(InfoPublishActivity.class);
			}
		});
		vAuthPublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainPublishActivity.this.finish();
				// A user JSON holding an "authentication" object goes straight to
				// AuthPublishActivity. A missing user JSON or a missing object opens UrlActivity
				// with the URL from getAuthInfo.
				JSONObject userJson = ConfigManager.getUserJson();
				JSONObject joAuth = null;
				if(userJson != null) {
					joAuth = userJson.optJSONObject("authentication");
				}
				if(joAuth != null) {
					startActivity(AuthPublishActivity.class);
				} else {
					Intent intent = new Intent(getApplicationContext(),
							UrlActivity.class);
					String url = NormalManager.instance().getAuthInfo();
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
		vHolePublish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(HolePublishActivity.class);
			}
		});
	}

	@Override
	protected void init() {
		String tips = NormalManager.instance().getPublishTip();
		// A missing or empty tip is replaced by blank spaces, so the view never receives empty
		// text.
		if(StringUtil.isEmpty(tips)) {
			tips = "     ";
		}
		vTips.setText(tips);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_null, R.anim.push_down_out);
	}
}
