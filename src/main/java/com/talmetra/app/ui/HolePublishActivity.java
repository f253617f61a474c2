/*
 * Lets the user write an anonymous "hole" post and submit it. A post has text of at least 5
 * characters, at most one photo, a random hole identity and a city. commit checks the text, then
 * either uploads the photo through uploadImages and passes the returned server paths to
 * finalPublish, or calls finalPublish directly with null paths. A successful publish sets
 * RESULT_OK and finishes the screen. The isInPublish flag and the commit button's color are shared
 * across these callbacks to block a second submission until the current one ends, and photo picks
 * pass to and from other screens through the static LCApplication.mHashMap.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ImageInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.PublishPhotoShowView;
import com.talmetra.app.widget.PublishPhotoShowView.GridPhotoShowItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HolePublishActivity extends BaseActivity {
	private ImageView vClose, vHoleAvatar, vHoleChange;
	private TextView vCommit, vCityName, vHoleName;
	private LinearLayout vCityLayout;
	private PublishPhotoShowView vSelectedPhotos;
	private EditText vContent;
	/**
	 * City the post goes to; it starts as ConfigManager.getCurCity() in init, is replaced by the
	 * CityListActivity result, and its id is sent by finalPublish.
	 */
	private CityInfo mCurCity;
	/**
	 * Set on the first commit click and cleared when validation fails or an upload or publish
	 * callback ends; while it is set, further commit clicks are ignored.
	 */
	private boolean isInPublish = false;
	private static final int REQUEST_PHOTO_SELECT = 0;
	private static final int REQUEST_CITY_SELECT = 1;
	/**
	 * Shared by uploadImages and finalPublish, but only the upload path creates it, so a post
	 * without a photo shows no loading dialog; every dismiss checks it for null.
	 */
	private Dialog vLoadingDialog = null;

	public HolePublishActivity() {
		super(R.layout.activity_hole_publish, false, false);
	}

	@Override
	protected void findViews() {
		vClose = (ImageView) findView(R.id.close);
		vCommit = (TextView) findView(R.id.commit);
		vCityLayout = (LinearLayout) findView(R.id.city_layout);
		vCityName = (TextView) findView(R.id.city_name);

		vHoleAvatar = (ImageView) findView(R.id.hole_avatar);
		vHoleName = (TextView) findView(R.id.hole_name);
		vHoleChange = (ImageView) findView(R.id.hole_change);

		vContent = (EditText) findView(R.id.hole_content);
		vSelectedPhotos = (PublishPhotoShowView) findView(R.id.hole_img);
	}

	@Override
	protected void setListeners() {
		vClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfirmDialog("正在匿名发布树洞，退出下次发布将需要重新填写相关内容，是否确定退出？");
			}
		});

		vCommit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button turns grey and the flag is set before commit runs, so a double tap
				// starts only one submission; each failure path of commit and its callbacks clears
				// the flag again.
				if (!isInPublish) {
					vCommit.setTextColor(ContextCompat.getColor(
							getApplicationContext(), R.color.gray1));
					isInPublish = true;
					commit();
				}
			}
		});

		vHoleChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getHoleID();
			}
		});

		vCityLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(),
						CityListActivity.class);
				intent.putExtra("sendAll", false);
				startActivityForResult(intent, REQUEST_CITY_SELECT);
			}
		});

		vSelectedPhotos
				.setItemOnClickListener(new GridPhotoShowItemClickListener() {

					@Override
					public void videoPlayClick(String videoUrl) {

					}

					@Override
					@SuppressWarnings("unchecked")
					public void moreClick(List<ImageInfo> dataList, int pos) {
						Intent intent = new Intent(getApplicationContext(),
								PhotoSelectActivity.class);
						List<String> imageList = new ArrayList<String>();
						// Starts at the one allowed photo and is reduced by photos that already
						// have a server source: one local pick gives 1 - (1 - 1) = 1, while one
						// already uploaded photo gives 1 - (1 - 0) = 0.
						int maxSize = 1;
						if (dataList != null) {
							for (int i = 0; i < dataList.size(); i++) {
								ImageInfo info = dataList.get(i);
								// Only entries with an empty source are handed to the picker as
								// its current selection.
								if (info != null
										&& StringUtil.isEmpty(info.getSource())) {
									imageList.add(info.getThumb());
								}
							}
							// 已上传的图片占用可选数量
							maxSize -= dataList.size() - imageList.size();
						}
						// The picker gets its limit under "index" and its current picks under
						// "SelectPhotos"; onActivityResult later takes "SelectPhotos" back out of
						// the same map.
						LCApplication.mHashMap.put("index", maxSize);
						LCApplication.mHashMap.put("SelectPhotos", imageList);
						startActivityForResult(intent, REQUEST_PHOTO_SELECT);
					}

					@Override
					public void delClick(List<ImageInfo> dataList, int pos) {
						// When the last photo is removed, the grid is reset to its empty state,
						// the same call setDefaultInfo makes.
						if (dataList == null || dataList.size() == 0) {
							vSelectedPhotos.setSource(null);
						}
					}

					@Override
					@SuppressWarnings("unchecked")
					public void itemClick(List<ImageInfo> dataList, int pos) {
						Intent intent = new Intent(getApplicationContext(),
								PicShowActivity.class);
						if (dataList != null) {
							List<String> mPicUrls = new ArrayList<String>();
							for (int i = 0; i < dataList.size(); i++) {
								ImageInfo info = dataList.get(i);
								mPicUrls.add(info.getThumb());
							}
							// The viewer receives every thumb and the tapped position through the
							// shared map; nothing is started when the list is null.
							LCApplication.mHashMap.put("list", mPicUrls);
							LCApplication.mHashMap.put("index", pos);
							startActivity(intent);
						}
					}
				});

	}

	/**
	 * 获取随机树洞
	 */
	private void getHoleID() {
		// Asks the server for a random hole identity; init calls it once and each tap on the
		// change button replaces the current identity.
		NoticeManager.instance().getHoleID(
				new ContentListener<JSONObject>() {
					// Held per request so onSuccess and onError act on the animation that this
					// request started.
					AnimationDrawable animationDrawable = null;

					@Override
					public void onPreExecute() {
						// Setting the animated resource and starting it spins the change icon
						// while the request is pending.
						vHoleChange.setImageResource(R.drawable.change_img);
						animationDrawable = (AnimationDrawable) vHoleChange
								.getDrawable();
						animationDrawable.start();
					}

					@Override
					public void onSuccess(JSONObject result) {
						if (result != null) {
							ImageLoader.instance().displayImage(vHoleAvatar,
									result.optString("ico"));
							GradientDrawable circle = new GradientDrawable();
							circle.setShape(GradientDrawable.OVAL);
							circle.setColor(Color.parseColor(result
									.optString("color")));
							vHoleAvatar.setBackgroundDrawable(circle);
							vHoleName.setText(result.optString("name"));
							// The hole id is kept as the name view's tag, and finalPublish reads
							// it back from there, so it stays null until a request succeeds.
							vHoleName.setTag(result.optString("id"));
							// One-shot lets the running animation end at its last frame instead of
							// looping, whereas onError stops it at once and restores the static
							// icon.
							animationDrawable.setOneShot(true);
						}
					}

					@Override
					public void onError(String msg) {
						animationDrawable.stop();
						vHoleChange.setImageResource(R.mipmap.ic_change01);
					}
				});
	}

	/**
	 * 退出时的确认dialog
	 */
	private void showConfirmDialog(String message) {
		// Both the close button and the back key come here, so leaving always needs confirmation;
		// OK finishes the activity and Cancel only closes the dialog.
		View view = View.inflate(getApplicationContext(),
				R.layout.view_web_alert, null);
		DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
		dialogUtil.showCustomDialog(this, view);
		final Dialog dialog = dialogUtil.getCurDialog();

		TextView vContent = (TextView) view.findViewById(R.id.content);
		vContent.setText(message);
		TextView vCancel = (TextView) view.findViewById(R.id.cancel);
		TextView vOK = (TextView) view.findViewById(R.id.ok);
		vCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		vOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HolePublishActivity.this.finish();
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void init() {
		// Uses views bound in findViews and fetches a first hole identity right away, so the post
		// has an id once that request succeeds.
		mCurCity = ConfigManager.getCurCity();
		vCityName.setText(mCurCity.nameCn);
		vSelectedPhotos.setMaxCount(1);// 设置只能发布一张图片
		getHoleID();
		setDefaultInfo();
	}

	private void setDefaultInfo() {
		vSelectedPhotos.setSource(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing here; the super call still runs for every result.
		if (resultCode == RESULT_OK) {
			List<String> photos = null;
			switch (requestCode) {
			case REQUEST_PHOTO_SELECT: {// 发布树洞图片
				// The list is removed after reading so that a later result cannot pick up a stale
				// selection.
				if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
					photos = (List<String>) LCApplication.mHashMap
							.get("SelectPhotos");
					LCApplication.mHashMap.remove("SelectPhotos");
				}
				if (photos == null || photos.size() == 0) {
					vSelectedPhotos.setSource(null);
				} else {
					// The new grid keeps entries that already have a server source and appends one
					// entry per non-empty returned path; for example, one uploaded entry plus
					// picks "a" and "" yields two entries, because the empty path is skipped.
					List<ImageInfo> imageList = vSelectedPhotos.getSource();
					List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
					if (imageList != null) {
						for (int i = 0; i < imageList.size(); i++) {
							ImageInfo info = imageList.get(i);
							if (info != null
									&& !StringUtil.isEmpty(info.getSource())) {
								imageInfoList.add(info);
							}
						}
					}
					for (int i = 0; i < photos.size(); i++) {
						ImageInfo info = new ImageInfo();
						String thumb = photos.get(i);
						if (!StringUtil.isEmpty(thumb)) {
							info.setThumb(thumb);
							imageInfoList.add(info);
						}
					}
					vSelectedPhotos.setSource(imageInfoList);
				}
				break;
			}
			case REQUEST_CITY_SELECT: {
				// Expects CityListActivity to return the chosen city as a serializable "info"
				// extra.
				mCurCity = (CityInfo) data.getSerializableExtra("info");
				vCityName.setText(mCurCity.nameCn);
				break;
			}
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交
	 */
	private void commit() {
		// The length counts Java chars, so five Chinese characters meet the minimum.
		String content = vContent.getText().toString();
		if (StringUtil.isEmpty(content)) {
			UIUtil.showShortMessage("输入树洞内容");
			vContent.findFocus();
			isInPublish = false;
			vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.black0));
		} else if (content.length() < 5) {
			UIUtil.showShortMessage("树洞内容不得少于5个字");
			vContent.findFocus();
			isInPublish = false;
			vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.black0));
		} else {
			// If the grid has any entries, they are uploaded first and the text is published only
			// after the upload succeeds.
			List<ImageInfo> photos = vSelectedPhotos.getSource();
			if (photos != null && photos.size() > 0) {
				uploadImages(photos);
			} else {
				finalPublish(null);
			}
		}

	}

	/**
	 * 上传树洞的图片附件
	 */
	private void uploadImages(final List<ImageInfo> photos) {
		// Only entries whose thumb names an existing file are passed through
		// PublicFunction.zoomPhoto2Local, and the resulting path is uploaded; an empty resulting
		// path drops that entry.
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < photos.size(); i++) {
			ImageInfo info = photos.get(i);
			if (info != null) {
				String filePath = info.getThumb();
				File file = new File(filePath);
				if (file.exists()) {
					String localPath = PublicFunction
							.zoomPhoto2Local(filePath);
					if (!StringUtil.isEmpty(localPath)) {
						File uploadFile = new File(localPath);
						fileList.add(uploadFile);
					}
				}
			}
		}
		NormalManager.instance().uploadImage(fileList,
				new ContentListener<JSONObject>() {
					@Override
					public void onPreExecute() {
						vLoadingDialog = DialogUtil
								.createLoadingDialog(HolePublishActivity.this);
					}

					@Override
					public void onSuccess(JSONObject result) {
						// Each server path is read under "liaochengimg" plus the photo's index,
						// for example "liaochengimg0" for a single photo; empty values are
						// skipped, so pathList can be shorter than photos.
						List<String> pathList = new ArrayList<String>();
						for (int i = 0; i < photos.size(); i++) {
							String path = result
									.optString("liaochengimg" + i);
							if (!StringUtil.isEmpty(path)) {
								pathList.add(path);
							}
						}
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
						// Failure re-enables the commit button so the user can submit again.
						isInPublish = false;
						vCommit.setTextColor(getResources().getColor(
								R.color.white));
					}
				});

	}

	/**
	 * 发布树洞
	 */
	private void finalPublish(List<String> pathList) {
		String content = vContent.getText().toString();
		// Reads the hole id stored by getHoleID and the city set in init or by the
		// CityListActivity result.
		String holeID = (String) vHoleName.getTag();
		NoticeManager.instance().publishHole(mCurCity.id, content, holeID,
				pathList, new ContentListener<String>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onSuccess(String result) {
						// The server's message is shown as the success toast, and RESULT_OK then
						// tells the caller that a post was made.
						UIUtil.showShortMessage(result);
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						HolePublishActivity.this.setResult(RESULT_OK);
						HolePublishActivity.this.finish();
						isInPublish = false;
						vCommit.setTextColor(getResources().getColor(
								R.color.white));
					}

					@Override
					public void onError(String msg) {
						if (vLoadingDialog != null) {
							vLoadingDialog.dismiss();
						}
						UIUtil.showShortMessage(msg);
						isInPublish = false;
						vCommit.setTextColor(getResources().getColor(
								R.color.white));
					}
				});
	}

	@Override
	public void onBackPressed() {
		showConfirmDialog("正在匿名发布树洞，退出下次发布将需要重新填写相关内容，是否确定退出？");
	}
}
