/*
 * Form for the postal address of a lottery prize: name, street, PLZ and city, tied to the "id"
 * from the launching intent. Tapping the comment view checks the fields and, once all four are
 * filled, sends them with NormalManager.setLotteryAddress. A non-null server reply is shown as a
 * message and closes the screen; a null reply shows a retry message and keeps the form open.
 */
package com.talmetra.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;

public class LotteryAddressActivity extends BaseActivity{
	private ImageView vBack = null;
	private TextView vComment = null;
	private EditText vName = null;
	private EditText vStreet = null;
	private EditText vPlz = null;
	private EditText vCity = null;
	
	private String mID = null;
	
	public LotteryAddressActivity() {
		super(R.layout.activity_lotteraddress);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init() {
		// Lottery id from the launching intent. It is sent unchanged with the address and may be
		// null if the extra is missing.
		mID = getIntent().getStringExtra("id");
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vComment = (TextView) findViewById(R.id.comment);
		vName = (EditText) findViewById(R.id.name);
		vStreet = (EditText) findViewById(R.id.street);
		vPlz = (EditText) findViewById(R.id.plz);
		vCity = (EditText) findViewById(R.id.city);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = vName.getText().toString();
				final String street = vStreet.getText().toString();
				final String plz = vPlz.getText().toString();
				final String city = vCity.getText().toString();
				// Fields are checked in form order, and only the first empty one is reported. For
				// example, with street and city both empty, only the street message appears. No
				// request is sent until all four are filled.
				if(StringUtil.isEmpty(name)) {
					UIUtil.showShortMessage("请输入您的姓名");
					return;
				}
				if(StringUtil.isEmpty(street)) {
					UIUtil.showShortMessage("请输入您的街道");
					return;
				}
				if(StringUtil.isEmpty(plz)) {
					UIUtil.showShortMessage("请输入您的PLZ");
					return;
				}
				if(StringUtil.isEmpty(city)) {
					UIUtil.showShortMessage("请输入您的城市");
					return;
				}
				NormalManager.instance().setLotteryAddress(mID, name, street, plz, city, new ContentListener<String>() {
					@Override
					public void onPreExecute() {}
					
					@Override
					public void onError(String msg) {
		                UIUtil.showShortMessage(msg);				
					}
					
					@Override
					public void onSuccess(String result) {
						// A null reply means failure and keeps the form open. Any other string is
						// the server's message, shown to the user before this screen closes.
						if(null == result)
							UIUtil.showShortMessage("操作失败，请重试");
						else {
							UIUtil.showShortMessage(result);
							LotteryAddressActivity.this.finish();
						}
					}
				});
			}
		});
	}

}
