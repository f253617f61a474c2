/*
 * Shows a feedback form and three contact options. Text watchers on the feedback and email fields
 * call setCommitStatus, which turns the commit button red and sets mCanSave only while both are
 * non-empty. Commit then checks the email format, appends the address to the text and sends it
 * through UserManager.feedback, closing the screen on success. The contact rows either confirm and
 * dial a number, confirm and open a mail app through a mailto link, or show a QR code dialog.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

public class ContactUsActivity extends BaseActivity {
	
	private ImageView vBack;
	private TextView vCommit;
	private EditText vEditFeedback;
	private EditText vMail;
	
	private LinearLayout vMobileLayout;
	private LinearLayout vMailLayout;
	private LinearLayout vWechatLayout;
	
	/**
	 * Starts false and init does not recompute it, so commit does nothing until both fields have
	 * been edited to non-empty text.
	 */
	private boolean mCanSave = false;
	private boolean mIsLoading = false;
	
	public ContactUsActivity() {
		super(R.layout.activity_contact, false, false); // 定义布局文件
	}

	@Override
	protected void findViews() {
		vBack = findView(R.id.back);
		vCommit = findView(R.id.commit);
		vEditFeedback = findView(R.id.edit_feedback);
		vMail = findView(R.id.mail);
		vMobileLayout = findView(R.id.mobile_layout);
		vMailLayout = findView(R.id.mail_layout);
		vWechatLayout = findView(R.id.wechat_layout);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		vCommit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps while the form is incomplete are silently ignored.
				if(mCanSave)
					feedback();
			}
		});
		
		vMobileLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dialing happens only after the user confirms in the dialog.
				final ConfirmDialog dialog = new ConfirmDialog(ContactUsActivity.this, "联系此号码：" + "+4900000000000");
				dialog.setOkBtnClicklistener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PublicFunction.call(getApplicationContext(), "+4900000000000");
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		vMailLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ConfirmDialog dialog = new ConfirmDialog(ContactUsActivity.this, "发送邮件至：" + "info@support.example");
				dialog.setOkBtnClicklistener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_SENDTO with a mailto URI is answered only by apps that handle
						// email.
						Intent intent=new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:info@support.example"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		vWechatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// DialogUtil gets the application context, while the dialog itself is shown on
				// this activity.
				DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
				dialogUtil.showQrDialog(ContactUsActivity.this);
			}
			
		});
		
		vEditFeedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setCommitStatus();
			}
		});
		
		vMail.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setCommitStatus();
			}
		});
	}
	
	/**
	 * Only emptiness is checked here; the email format is checked later, in feedback.
	 */
	private void setCommitStatus() {
		String feedback = vEditFeedback.getText().toString();
		String mail = vMail.getText().toString();
		if(StringUtil.isEmpty(feedback) 
				|| StringUtil.isEmpty(mail)) {
			vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
			mCanSave = false;
		} else {
			vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
			mCanSave = true;
		}
	}

	@Override
	protected void init() {
	}
	
	private void feedback() {
		// mIsLoading turns true in onPreExecute and false on either outcome, so repeat taps during
		// a request are dropped.
		if(!mIsLoading) {
			String content = vEditFeedback.getText().toString();
			String mail = vMail.getText().toString();
			if(StringUtil.isEmail(mail)) {
				// The address goes on a new line after CRLF, so text "Hi" is sent as "Hi", then a
				// line holding "Email：" and the address.
				content += "\r\nEmail：" + mail;
				UserManager.instance().feedback(content, new ContentListener<String>(){

					@Override
					public void onPreExecute() {
						mIsLoading = true;
					}

					@Override
					public void onSuccess(String result) {
						UIUtil.showShortMessage(result);
						// On success the server's message is shown and the screen closes.
						ContactUsActivity.this.finish();
						mIsLoading = false;
					}

					@Override
					public void onError(String msg) {
						mIsLoading = false;
						UIUtil.showShortMessage(msg);
					}
				});
			} else {
				// An invalid address sends nothing and leaves both fields as typed.
				UIUtil.showShortMessage("邮箱格式错误");
			}
		}
	}
}
