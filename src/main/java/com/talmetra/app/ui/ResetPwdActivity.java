/*
 * Change-password screen with fields for the current password and the new password entered twice.
 * Text watchers copy each field into a string on every edit and call setRegButtonStatus. That
 * method turns Save red and sets mCanSave only when all three strings are non-empty. Tapping Save
 * then runs updateInfo, which requires the two new entries to match before calling
 * UserManager.resetPassword. Success shows the returned message and closes the screen, and an
 * error shows its message and keeps the screen open.
 */
package com.talmetra.app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;

public class ResetPwdActivity extends BaseActivity {

	private TextView vSave=null;
	private ImageView vBack;

	private EditText vCurPwd=null;
	private EditText vNewPwd01=null;
	private EditText vNewPwd02=null;
	private String mCurPwd;
	private String mNewPwd01;
	private String mNewPwd02;

 	/**
 	 * False until every field has text. It gates the Save click.
 	 */
 	private boolean mCanSave;

	public ResetPwdActivity(){
		super(R.layout.activity_resetpwd,false,false);
	}

	@Override
	protected void findViews() {
		vBack=(ImageView)findView(R.id.back);
		vSave=(TextView)findView(R.id.save);
		vCurPwd=(EditText)findView(R.id.cur_pwd);
		vNewPwd01=(EditText)findView(R.id.new_pwd1);
		vNewPwd02=(EditText)findView(R.id.new_pwd2);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored silently while any field is empty.
				if (mCanSave){
					updateInfo();
				}
			}
		});
		vCurPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged mirrors the field's full text after each edit, so the string
				// always matches what is shown.
				mCurPwd=s.toString();
				setRegButtonStatus();
			}
		});
		vCurPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mCurPwd=s.toString();
				setRegButtonStatus();
			}
		});

		vNewPwd01.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mNewPwd01=s.toString();
				setRegButtonStatus();
			}
		});

		vNewPwd02.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mNewPwd02=s.toString();
				setRegButtonStatus();
			}
		});
	}

	@Override
	protected void init() {
	}

	private void setRegButtonStatus() {
		// Gray with saving disabled if any field is empty, red with saving enabled otherwise.
		if (StringUtil.isEmpty(mCurPwd)||StringUtil.isEmpty(mNewPwd01)||StringUtil.isEmpty(mNewPwd02)) {
			vSave.setTextColor(getResources().getColor(R.color.gray1));
			mCanSave=false;
		} else {
			vSave.setTextColor(getResources().getColor(R.color.main_red));
			mCanSave=true;
		}
	}

	private void updateInfo() {
		// The two new entries must be equal. Example: "abc" and "abd" fall to the mismatch message
		// and no request is sent.
		if (mNewPwd01!=null&&mNewPwd01.equals(mNewPwd02)){
			UserManager.instance().resetPassword(mCurPwd, mNewPwd01, new ContentListener<String>() {
				@Override
				public void onPreExecute() {
				}

				@Override
				public void onSuccess(String result) {
					// The server's result text is shown before the screen closes.
					UIUtil.showShortMessage(result);
					finish();
				}

				@Override
				public void onError(String msg) {
					// The screen stays open with the fields intact so the user can correct and
					// retry.
					UIUtil.showShortMessage(msg);
				}
			});
		}
		else {
			UIUtil.showShortMessage("两次密码不一致,请重新输入");
		}
	}
}
