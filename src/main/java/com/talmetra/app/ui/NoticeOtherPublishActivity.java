/*
 * Form screen for publishing a city notice, which collects a title, type, content, city, validity
 * period, publisher and contacts, plus optional photos, then sends them to the server. Tapping
 * commit sets the isInPublish guard and greys the button before commit() validates the fields. If
 * photos are attached, uploadImages compresses and uploads them and then passes the returned paths
 * to finalPublish; otherwise finalPublish runs straight away with null. Photo lists and indexes
 * reach the picker and preview screens through keys in LCApplication.mHashMap. init fills views
 * that findViews binds, so findViews must run first.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ImageInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.PublishPhotoShowView;
import com.talmetra.app.widget.RollDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 同城告示发布
 */
public class NoticeOtherPublishActivity extends BaseActivity {

	/** 回退按钮 */
	private ImageView vBack;
	/** 提交按钮 */
	private TextView vCommit;
	/** 公告标题 */
	private EditText vTitle;
	/** 公告内容 */
	private EditText vContent;
	/** 所属城市 */
	private TextView vCity;
	/** 公告有效时间 */
	private TextView vTime;
	/** 发布者 */
	private EditText vPublisher;
	/** 公告类型 */
	private TextView vType;
	/** 联系方式:邮箱 */
	private EditText vMail;
	/** 联系方式:微信 */
	private EditText vWechat;
	/** 联系方式:手机号 */
	private EditText vMobile;
	/** 联系方式:QQ */
	private EditText vQQ;
	/** 附件图片 */
	private PublishPhotoShowView vSelectedPhotos;
	/** 记录所选择的城市 */
	private CityInfo mCurCity;
	/** 图片选择返回码 */
	private static final int REQUEST_PHOTO_SELECT = 0;
	/** 城市选择返回码 */
	private static final int REQUEST_CITY_SELECT = 1;
	/** 记录时间的索引 */
	private int mCurTimeIndex = 1;
	/** 是否正在发布 */
	private boolean isInPublish = false;
	/** 加载框 */
	private Dialog vLoadingDialog = null;

	public NoticeOtherPublishActivity() {
		// Supplies the layout resource; BaseActivity consumes the two boolean flags.
		super(R.layout.activity_noticeother_publish, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findView(R.id.back);
		vCommit = (TextView) findView(R.id.commit);
		vTitle = (EditText) findView(R.id.city_title);
		vTime = (TextView) findView(R.id.city_time);
		vPublisher = (EditText) findView(R.id.city_publisher);
		vType = (TextView) findView(R.id.city_type);
		vContent = (EditText) findView(R.id.city_content);
		vMobile = (EditText) findView(R.id.publisher_mobile);
		vWechat = (EditText) findView(R.id.publisher_wechat);
		vMail = (EditText) findView(R.id.publisher_mail);
		vQQ = (EditText) findView(R.id.publisher_qq);
		vSelectedPhotos = (PublishPhotoShowView) findView(R.id.city_img);
		vCity = (TextView) findView(R.id.city_name);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same prompt as onBackPressed, because leaving discards everything typed into the
				// form.
				showConfirmDialog("正在发布同城告示，退出下次发布将需要重新填写相关内容，是否确定退出？");
			}
		});

		vCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks a second commit while one is running; every validation failure and every
				// upload or publish callback clears the flag and restores the white button colour.
				if (!isInPublish) {
					vCommit.setTextColor(getResources().getColor(R.color.gray1));
					isInPublish = true;
					commit();
				}
			}
		});

		vCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker's result comes back in onActivityResult under REQUEST_CITY_SELECT,
				// carried in the "info" extra.
				Intent intent = new Intent(getApplication(), CityListActivity.class);
				intent.putExtra("sendAll", false);
				startActivityForResult(intent, REQUEST_CITY_SELECT);
			}
		});

		vTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<BaseInfo<String>> list = new ArrayList<BaseInfo<String>>();
				BaseInfo<String> info01 = new BaseInfo<String>("1", "一周");
				list.add(info01);
				BaseInfo<String> info02 = new BaseInfo<String>("2", "两周");
				list.add(info02);
				BaseInfo<String> info03 = new BaseInfo<String>("3", "一个月");
				list.add(info03);
				// The dialog is rebuilt on each click, and mCurTimeIndex preselects the last
				// choice; it defaults to 1 (two weeks) to match the plusDay(14) text set in init.
				RollDialog vTypeRollDialog = new RollDialog(NoticeOtherPublishActivity.this, "single", list, "有 效 期", mCurTimeIndex);
				vTypeRollDialog.setListener(new RollDialog.onRollclickBtnListener() {

					@Override
					public void onsingleClick(BaseInfo<String> entity, int position) {
						if (null != entity) {
							// Position maps to a day count: 0 gives 7, 1 gives 14, 2 gives 30. Any
							// other position is stored but leaves the text unchanged.
							mCurTimeIndex = position;
							if (position == 0) {
								vTime.setText(plusDay(7));
							} else if (position == 1) {
								vTime.setText(plusDay(14));
							} else if (position == 2) {
								vTime.setText(plusDay(30));
							}
						}
					}

					@Override
					public void onclick(BaseInfo<String> info1, BaseInfo<String> info2, int position1, int position2) {

					}
				});
			}
		});

		vSelectedPhotos.setItemOnClickListener(new PublishPhotoShowView.GridPhotoShowItemClickListener() {

			@Override
			public void itemClick(List<ImageInfo> photoUrls, int position) {
				Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
				// Preview receives every image's thumb path under "list" and the tapped position
				// under "index"; nothing is launched when the list is null.
				if (photoUrls != null) {
					List<String> mPicUrls = new ArrayList<String>();
					for (int i = 0; i < photoUrls.size(); i++) {
						ImageInfo bean = photoUrls.get(i);
						mPicUrls.add(bean.getThumb());
					}
					LCApplication.mHashMap.put("list", mPicUrls);
					LCApplication.mHashMap.put("index", position);
					startActivity(intent);
				}
			}

			@Override
			public void moreClick(List<ImageInfo> photoUrls, int position) {
				Intent intent = new Intent(getApplicationContext(), PhotoSelectActivity.class);
				List<String> imageList = new ArrayList<String>();
				// The cap is nine. Entries with a non-empty source count against it, and entries
				// without one (local picks) are handed back to the picker to reselect. Example: 5
				// photos, 2 with a source, gives imageList size 3 and maxSize 9 - (5 - 3) = 7.
				int maxSize = 9;
				if (photoUrls != null) {
					for (int i = 0; i < photoUrls.size(); i++) {
						ImageInfo bean = photoUrls.get(i);
						if (bean != null && StringUtil.isEmpty(bean.getSource())) {
							imageList.add(bean.getThumb());
						}
					}
					maxSize = maxSize - (photoUrls.size() - imageList.size());
				}
				LCApplication.mHashMap.put("index", maxSize);
				LCApplication.mHashMap.put("SelectPhotos", imageList);
				startActivityForResult(intent, REQUEST_PHOTO_SELECT);
			}

			@Override
			public void delClick(List<ImageInfo> photoUrls, int position) {

				// Resets the widget only when the list has become empty.
				if (photoUrls == null || photoUrls.size() == 0) {
					vSelectedPhotos.setSource(null);
				}
			}

			@Override
			public void videoPlayClick(String url) {
			}
		});
	}

	/**
	 * 显示退出提示弹窗
	 */
	private void showConfirmDialog(String message) {
		// OK finishes the activity and drops all input; Cancel only closes the dialog.
		View view = View.inflate(getApplicationContext(), R.layout.view_web_alert, null);

		DialogUtil dialogUtil = new DialogUtil(getApplicationContext());

		dialogUtil.showCustomDialog(this, view);
		final Dialog dialog = dialogUtil.getCurDialog();
		TextView vContent = (TextView) view.findViewById(R.id.content);
		vContent.setText(message);
		TextView vCancel = (TextView) view.findViewById(R.id.cancel);
		TextView vOK = (TextView) view.findViewById(R.id.ok);

		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		vOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns a range from today to today plus num days, formatted yyyy.MM.dd and joined by "-".
	 * finalPublish sends this exact text as the period.
	 */
	public String plusDay(int num) {
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);// 可以方便地修改日期格式
		String curDate = format.format(d);
		Calendar ca = Calendar.getInstance();
		// Adding to Calendar.DATE rolls over month and year boundaries, so plusDay(30) near a
		// month's end yields a correct later date.
		ca.add(Calendar.DATE, num);
		d = ca.getTime();
		String endDate = format.format(d);
		return curDate + "-" + endDate;
	}

	@Override
	protected void init() {
		Intent intent = getIntent();
		// Type id and label come from the "id" and "tip" extras. commit checks only the shown
		// label, while finalPublish sends the id read back from the view's tag.
		String id = intent.getStringExtra("id");
		String name = intent.getStringExtra("tip");
		BaseInfo<String> defaultInfo = new BaseInfo<>(id, name);
		vType.setText(defaultInfo.getInfo());
		vType.setTag(defaultInfo);

		// Starts with the configured current city; a city picker result replaces it.
		mCurCity = ConfigManager.getCurCity();
		// 显示出来
		vCity.setText(mCurCity.nameCn);
		// Default period is two weeks, matching mCurTimeIndex = 1.
		vTime.setText(plusDay(14));

		setDefaultInfo();
	}

	private void setDefaultInfo() {
		User user = ConfigManager.getUser();
		// Prefills contacts from the stored user; the publisher falls back to the nickname when
		// the real name is empty. QQ is not prefilled.
		if (user != null) {
			vMobile.setText(user.getMobile());
			vWechat.setText(user.getWechat());
			vMail.setText(user.getMail());
			String repname = user.getRealname();
			if (StringUtil.isEmpty(repname)) {
				repname = user.getNickname();
			}
			vPublisher.setText(repname);
		}
		// The form starts with no photos.
		vSelectedPhotos.setSource(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, leaving the current city and photos unchanged.
		if (resultCode == RESULT_OK) {

			List<String> photos = null;
			switch (requestCode) {

			case REQUEST_PHOTO_SELECT:
				// The picker returns its whole local selection through the shared map. The key is
				// removed so a later result cannot reuse a stale list.
				if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
					photos = (List<String>) LCApplication.mHashMap.get("SelectPhotos");
					LCApplication.mHashMap.remove("SelectPhotos");
				}
				if (photos == null || photos.size() == 0) {
					// An empty pick clears every photo, including entries that have a source.
					vSelectedPhotos.setSource(null);
				} else {
					// 已有的照片
					List<ImageInfo> imageList = vSelectedPhotos.getSource();
					List<ImageInfo> imageInfoList = new ArrayList<>();
					if (imageList != null) {
						// Keeps only existing entries with a non-empty source, then appends each
						// new pick as a thumb-only entry. Local picks are therefore replaced
						// wholesale, matching moreClick sending them back to the picker.
						for (int i = 0; i < imageList.size(); i++) {
							ImageInfo bean = imageList.get(i);
							if (bean != null && !StringUtil.isEmpty(bean.getSource())) {
								imageInfoList.add(bean);
							}

						}
					}
					for (int i = 0; i < photos.size(); i++) {
						ImageInfo bean = new ImageInfo();
						String photo = photos.get(i);
						if (!StringUtil.isEmpty(photo)) {
							bean.setThumb(photo);
							imageInfoList.add(bean);
						}
					}
					vSelectedPhotos.setSource(imageInfoList);
				}
				break;
			case REQUEST_CITY_SELECT:
				mCurCity = (CityInfo) data.getSerializableExtra("info");
				// 显示出来
				vCity.setText(mCurCity.nameCn);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交发布公告 发布公告:发公告前检查一些条件
	 */
	private void commit() {
		// Checks run in this order: title, type, content, publisher, period, email format, at
		// least one contact. Each failure shows a toast, clears the guard and restores the button
		// colour.
		String title = vTitle.getText().toString();
		String type = vType.getText().toString();
		String content = vContent.getText().toString();
		String time = vTime.getText().toString();
		String publisher = vPublisher.getText().toString();
		String wechat = vWechat.getText().toString();
		String mail = vMail.getText().toString();
		String mobile = vMobile.getText().toString();
		String qq = vQQ.getText().toString();

		if (StringUtil.isEmpty(title)) {
			UIUtil.showShortMessage("输入告示标题");
			vTitle.findFocus();
			isInPublish = false;
			vCommit.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		if (StringUtil.isEmpty(type)) {
			UIUtil.showShortMessage("选择一个告示类型");
			isInPublish = false;
			vCommit.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		if (StringUtil.isEmpty(content)) {
			UIUtil.showShortMessage("输入告示内容");
			vContent.findFocus();
			isInPublish = false;
			vCommit.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		if (StringUtil.isEmpty(publisher)) {
			UIUtil.showShortMessage("输入发布者");
			vPublisher.findFocus();
			isInPublish = false;
			vCommit.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		if (StringUtil.isEmpty(time)) {
			UIUtil.showShortMessage("选择一个有效期");
			isInPublish = false;
			vCommit.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		// Email is format-checked only when filled in.
		if (!StringUtil.isEmpty(mail)) {
			if (!StringUtil.isEmail(mail)) {
				UIUtil.showShortMessage("请输入正确的邮箱地址");
				isInPublish = false;
				vCommit.setTextColor(getResources().getColor(R.color.white));
				return;
			}
		}
		// Any one of WeChat, email, mobile or QQ is enough.
		if (StringUtil.isEmpty(wechat) && StringUtil.isEmpty(mail) && StringUtil.isEmpty(mobile) && StringUtil.isEmpty(qq)) {

			UIUtil.showShortMessage("至少一个联系方式");
			isInPublish = false;
			vCommit.setTextColor(getResources().getColor(R.color.white));
			return;
		}
		// With photos, publishing continues from the upload success callback; without photos, the
		// notice is published directly with a null path list.
		List<ImageInfo> photos = vSelectedPhotos.getSource();
		if (photos != null && photos.size() > 0) {
			uploadImages(photos);
		} else {
			finalPublish(null);
		}
	}

	/**
	 * 提交最后一项，上传图片，并压缩
	 * 
	 * @param photos
	 */
	private void uploadImages(final List<ImageInfo> photos) {

		List<File> fileList = new ArrayList<>();
		File file;
		// Each thumb is treated as a file path. Only files that exist and compress to a non-empty
		// local path are uploaded, so fileList can be shorter than photos.
		for (int i = 0; i < photos.size(); i++) {
			ImageInfo bean = photos.get(i);
			if (bean != null) {
				String filePath = bean.getThumb();
				file = new File(filePath);
				if (file.exists()) {
					String localPath = PublicFunction.zoomPhoto2Local(filePath);
					if (!StringUtil.isEmpty(localPath)) {
						File f = new File(localPath);
						fileList.add(f);
					}
				}
			}
		}
		NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {

			@Override
			public void onPreExecute() {
				// Held in a field so that both the upload callbacks and finalPublish's callbacks
				// can dismiss it.
				vLoadingDialog = DialogUtil.createLoadingDialog(NoticeOtherPublishActivity.this);
			}

			@Override
			public void onSuccess(JSONObject result) {
				// 组装数据
				List<String> pathList = new ArrayList<>();
				String path;
				// Response keys are "liaochengimg" followed by indexes 0 to photos.size()-1. With
				// 3 photos it reads keys ending 0, 1 and 2, and empty values are skipped.
				for (int i = 0; i < photos.size(); i++) {
					path = result.optString("liaochengimg" + i);
					if (!StringUtil.isEmpty(path)) {
						pathList.add(path);
					}
				}
				// The publish request starts before the loading dialog is dismissed;
				// finalPublish's callbacks also try to dismiss it.
				finalPublish(pathList);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onError(String msg) {
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
				// Upload failure only resets the guard and button; no message is shown.
				isInPublish = false;
				vCommit.setTextColor(getResources().getColor(R.color.white));
			}
		});
	}

	/**
	 * 上传处理图片后，发起的请求
	 * 
	 * @param pathList
	 */
	@SuppressWarnings("unchecked")
	private void finalPublish(List<String> pathList) {

		// Fields are re-read at publish time, so edits made during the upload are sent. The type
		// id comes from the view's tag and the city id from mCurCity.
		String title = vTitle.getText().toString();
		String content = vContent.getText().toString();
		String time = vTime.getText().toString();
		String publisher = vPublisher.getText().toString();
		String wechat = vWechat.getText().toString();
		String mail = vMail.getText().toString();
		String mobile = vMobile.getText().toString();
		String qq = vQQ.getText().toString();
		BaseInfo<String> typeInfo = (BaseInfo<String>) vType.getTag();
		NormalManager.instance().publishNotice(title, content, typeInfo.getId(), mCurCity.id, mobile, mail, wechat, qq, publisher, time, pathList,
				new ContentListener<String>() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onSuccess(String result) {
						UIUtil.showShortMessage(result);
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						// Reports success to the launching screen before closing.
						setResult(RESULT_OK);
						finish();
						isInPublish = false;
						vCommit.setTextColor(getResources().getColor(R.color.white));
					}

					@Override
					public void onError(String msg) {
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						UIUtil.showShortMessage(msg);
						isInPublish = false;
						vCommit.setTextColor(getResources().getColor(R.color.white));
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The system back key gets the same confirmation as the on-screen back button.
		showConfirmDialog("正在发布同城告示，退出下次发布将需要重新填写相关内容，是否确定退出？");
	}
}
