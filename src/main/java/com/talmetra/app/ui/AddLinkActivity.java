/*
 * Lets the user type or edit one link and returns it to the caller. An incoming "url" extra
 * pre-fills the field. Add returns the text as the "url" extra with RESULT_OK and closes, but
 * refuses empty input with a prompt. Back closes without setting a result.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.utils.UIUtil;

public class AddLinkActivity extends BaseActivity {
	private ImageView vBack = null;
	private TextView vAdd = null;
	private EditText vContent = null;

	public AddLinkActivity() {
		super(R.layout.activity_add_link, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView)findView(R.id.back);
		vAdd = (TextView)findView(R.id.add);
		vContent = (EditText)findView(R.id.content);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is returned exactly as typed, with no trimming or URL check.
				String url = vContent.getText().toString();
				if(StringUtil.isEmpty(url)) {
					UIUtil.showShortMessage("请输入链接");
				}else {
					Intent intent = new Intent();
					intent.putExtra("url", url);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void init() {
		String url = getIntent().getStringExtra("url");
		if(!StringUtil.isEmpty(url)) {
			vContent.setText(url);
		}
	}

}
