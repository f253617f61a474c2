/*
 * Shows the signed-in user's profile and lets them edit it. Fields are filled from ConfigManager's
 * User object and raw user JSON. Sex, birth date, city, tag and avatar are changed through click
 * handlers and child screens, and the text fields are sent to UserManager only when save is
 * pressed. Child screens hand data back through LCApplication.mHashMap under "list",
 * "SelectPhotos" and "code", and each key is removed once read. An avatar change runs photo picker
 * result, then startPhotoZoom (uCrop), then the crop result, then setPicToView and uploadAvatar; a
 * city change is sent to the server at once through updateAddress.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.DatePicker;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity {
	private TextView vSave;//保存
	private ImageView vBack;//返回
	private ImageView vAvatar;//头像
	private TextView vChangeAvatar;//更换头像
	private EditText vNickname;//昵称
	private TextView vSexBoy;//男
	private TextView vSexGirl;//女
	private TextView vLocation;//地址
	private TextView vBirth;//生日
	private TextView vMobile;//手机号
	private EditText vMail;//邮箱
	private LinearLayout vTagLayout;//标签布局
	private TextView vTag;//标签

	private List<BaseInfo<JSONObject>> mDefaultTag;
	/**
	 * 1 means male and 2 female, as the two sex handlers set it; setSexStatus treats any value
	 * other than 2 as male, and updateInfo sends it as the string "1" or "2".
	 */
	private int mSex=1;//性别
	
	/**
	 * Case labels in onActivityResult must be distinct, so these codes cannot equal
	 * UCrop.REQUEST_CROP or UCrop.RESULT_ERROR, which share the same switch.
	 */
	private static final int REQUEST_CITY_SELECT=1;//请求城市选择
	private static final int REQUEST_TAG_SELECT=2;//请求标签选择
	private static final int REQUEST_PHOTO_SELECT=10;//请求选择照片
	/**
	 * Last city returned by CityListActivity; it is also persisted through
	 * ConfigManager.saveCurCity.
	 */
	private CityInfo mCurCity;

	/**
	 * Kept in a field so the date listener can dismiss it; a new picker is built on every tap of
	 * the birth field.
	 */
	private DatePicker vDatePicker = null;

	public EditInfoActivity() {
		super(R.layout.activity_editinfo, false, false);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findView(R.id.back);
		vSave = (TextView) findView(R.id.save);
		vAvatar = (ImageView) findView(R.id.avatar);
		vChangeAvatar = (TextView) findView(R.id.change_avatar);
		vNickname = (EditText) findView(R.id.nickname);
		vSexBoy = (TextView) findView(R.id.sex_boy);
		vSexGirl = (TextView) findView(R.id.sex_girl);
		vLocation = (TextView) findView(R.id.location);
		vBirth = (TextView) findView(R.id.birth);
		vMobile = (TextView) findView(R.id.mobile);
		vMail = (EditText) findView(R.id.mail);
		vTagLayout = (LinearLayout) findView(R.id.tag_layout);
		vTag = (TextView) findView(R.id.tag);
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
				updateInfo();
			}
		});
		//选择照片
		vAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The avatar image and the change-avatar text open the same picker with the same
				 // extras and request code, so both lead to the same crop-and-upload chain.
				 Intent intent = new Intent(getApplication(), PhotoSelectActivity.class);
				 intent.putExtra("type", true);
				 startActivityForResult(intent, REQUEST_PHOTO_SELECT);
			}
		});
		//选择地址
		vLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplication(), CityListActivity.class);
				intent.putExtra("sendAll", false);
				startActivityForResult(intent, REQUEST_CITY_SELECT);
			}
		});
		//更换头像
		vChangeAvatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Intent intent = new Intent(getApplication(), PhotoSelectActivity.class);
				 intent.putExtra("type", true);
				 startActivityForResult(intent, REQUEST_PHOTO_SELECT);
			}
		});
		//验证手机号
		vMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile=vMobile.getText().toString();
				// The binding screen opens only while no number is shown, so a bound number cannot
				// be changed from here; the new number comes back in onResume under the "code"
				// key.
				if(StringUtil.isEmpty(mobile)){
					startActivity(BindMobileActivity.class);
				}
			}
		});
		//设置男
		vSexBoy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSex=1;
				setSexStatus();
			}
		});
		//设置女
		vSexGirl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSex=2;
				setSexStatus();
			}
		});
		//选择日期
		vBirth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts from the date currently shown in the birth field, in the same
				// text form it writes back.
				vDatePicker = new DatePicker(EditInfoActivity.this, "选择日期", vBirth.getText().toString());
				vDatePicker.setListener(new DatePicker.onPickerclickBtnListener() {
					@Override
					public void onclick(String index, int getlat1, BaseInfo<String> getlat2, int getlat3, BaseInfo<String> getlat4, int getlat5, BaseInfo<String> getlat6) {
						long cur=System.currentTimeMillis();
						// The chosen date is parsed as yyyy-MM-dd and compared with the current
						// time; a date after now, such as tomorrow, is rejected with a message and
						// the picker stays open, otherwise it closes and the text is shown.
						long select= PublicFunction.getMillisByStringTime("yyyy-MM-dd", index);
						if(select>cur){
							UIUtil.showShortMessage("我们现在只为地球人服务");
						}else{
                            vDatePicker.dismiss();
                            vBirth.setText(index);
                        }
					}
				});
			}
		});
		//选择标签
		vTagLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), TagsActivity.class);
				// The current tags are handed to TagsActivity through the shared map under "list",
				// and the chosen tags come back under the same key in onActivityResult.
				LCApplication.mHashMap.put("list",mDefaultTag);
				intent.putExtra("type","小伙伴可以在");
				intent.putExtra("typeName","找到你");
				startActivityForResult(intent, REQUEST_TAG_SELECT);
			}
		});
	}

	@Override
	protected void init() {
		// Consumes a tag list the caller may have left under "list"; removing it keeps a later
		// containsKey check from picking up this stale list.
		if(LCApplication.mHashMap.containsKey("list")){
			mDefaultTag=(List<BaseInfo<JSONObject>>)LCApplication.mHashMap.get("list");
			LCApplication.mHashMap.remove("list");
		}
		setDefaultInfo();
	}
	/**设置默认信息**/
	private void setDefaultInfo(){
		User user= ConfigManager.getUser();
		JSONObject userJson= ConfigManager.getUserJson();
		// The address comes from the raw user JSON, while the other fields come from the User
		// object.
		vLocation.setText(userJson.optString("address"));
		vNickname.setText(user.getNickname());
		vBirth.setText(user.getBirth());
		vMobile.setText(user.getMobile());
		vMail.setText(user.getMail());

		mSex=user.getSex();
		// The avatar URL is passed through get210Url before being loaded as a rounded image.
		String avatar= ImageUrlUtil.get210Url(user.getAvatar());
		ImageLoader.instance().displayRoundedImage(vAvatar, avatar);
		setSexStatus();
		setTag();
	}
	/**
	 * 设置标签
	 **/
	private void setTag(){
		// Only the first tag is shown; with a null or empty list, vTag keeps whatever the layout
		// gives it.
		if(mDefaultTag != null && mDefaultTag.size()>0){
			BaseInfo<JSONObject> tagInfo=mDefaultTag.get(0);
			JSONObject joTag=tagInfo.getInfo();
			vTag.setTextColor(Color.parseColor(joTag.optString("color")));
			// The pill background uses the tag's own color for its border, matching the text color
			// set above.
			vTag.setBackgroundDrawable(getBgColor(joTag));
			vTag.setText(joTag.optString("name"));
		}
	}
	/**设置性别状态**/
	private void setSexStatus(){
		if(mSex== 2){
			vSexBoy.setTextColor(getResources().getColor(R.color.gray3));
			vSexGirl.setTextColor(getResources().getColor(R.color.main_red));
		}else{
			vSexBoy.setTextColor(getResources().getColor(R.color.main_red));
			vSexGirl.setTextColor(getResources().getColor(R.color.gray3));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; cancelled or failed results skip the switch and go
		// straight to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CITY_SELECT:
					// The city's nameCn is shown, sent to the server and the whole CityInfo saved
					// as the current city, all before save is pressed.
					mCurCity = (CityInfo) data.getSerializableExtra("info");
					vLocation.setText(mCurCity.nameCn);
					updateAddress(mCurCity.nameCn);//更新地址
					ConfigManager.saveCurCity(mCurCity);
					break;
				case REQUEST_TAG_SELECT://返回选择标签
					// If TagsActivity left no list, the previous mDefaultTag is kept and setTag
					// redraws it unchanged.
					if(LCApplication.mHashMap.containsKey("list")){
						mDefaultTag=(List<BaseInfo<JSONObject>>)LCApplication.mHashMap.get("list");
						LCApplication.mHashMap.remove("list");
					}
					setTag();
					break;
				case REQUEST_PHOTO_SELECT://选择照片
					List<String> photos = null;
					if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
						photos = (List<String>) LCApplication.mHashMap.get("SelectPhotos");
						LCApplication.mHashMap.remove("SelectPhotos");
					}
					// Only the first selected photo is cropped; an empty list or blank path ends
					// the chain here.
					if(photos != null && photos.size() > 0){
						String localPath=photos.get(0);
						if(!StringUtil.isEmpty(localPath)){//裁剪照片
							startPhotoZoom(localPath);
						}
					}
					break;
				case UCrop.REQUEST_CROP:
					// The cropped file's Uri starts the preview and upload in setPicToView.
					final Uri resultUri = UCrop.getOutput(data);
					setPicToView(resultUri);
					break;
				case UCrop.RESULT_ERROR:
					final Throwable cropError = UCrop.getError(data);
					break;
				default:
					break;
			}
		}
		// super receives every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a white rounded rectangle with a 2-pixel border; the grey default border is replaced
	 * by the data's color whenever data is non-null, which is always the case from setTag.
	 */
	private GradientDrawable getBgColor(JSONObject data) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setCornerRadius(4.0F);
		drawable.setStroke(2, Color.parseColor("#cccccc"));
		drawable.setColor(Color.parseColor("#ffffff"));
		if (data != null) {
			drawable.setCornerRadius(4.0F);
			drawable.setStroke(2, Color.parseColor(data.optString("color")));
			drawable.setColor(getResources().getColor(R.color.white));
		}
		return drawable;
	}
	/**
	 * 图片裁剪
	 * @param file
	 */
	public void startPhotoZoom(String file) {
		File scFile = new File(file);
		// The crop always writes to the same cache file, so each crop overwrites the previous one.
		Uri mDestinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.jpeg"));
		Uri sourceUri;
		// On API 24 and above the source is given as a content Uri from FileProvider, whose
		// authority string must match the provider the app declares; older versions use a plain
		// file Uri.
		if (Build.VERSION.SDK_INT >= 24) {
			sourceUri = FileProvider.getUriForFile(getApplicationContext(), "com.talmetra.app.fileProvider", scFile);
		} else {
			sourceUri = Uri.fromFile(scFile);
		}
		// Forces a square crop of at most 300x300 pixels; the result returns to onActivityResult
		// under UCrop.REQUEST_CROP.
		UCrop.of(sourceUri, mDestinationUri)
				.withAspectRatio(1, 1)
				.withMaxResultSize(300, 300)//限制大小
				.start(EditInfoActivity.this, UCrop.REQUEST_CROP);
	}

	/**
	 * 保存方法
	 */
	private void setPicToView(Uri file) {
		String uri=file.toString();
		User user= ConfigManager.getUser();
		user.setAvatar(uri);
		ImageLoader.instance().displayRoundedImage(vAvatar, uri);
		String fileName=file.getPath();
		uploadAvatar(fileName);
	}
	/**
	 * 上传头像
	 */
	private void uploadAvatar(String filePath){
		// The upload is silently skipped when the path is empty or the file does not exist.
		if(!StringUtil.isEmpty(filePath)){
			File curFile=new File(filePath);
			if (curFile.exists()) {
				NormalManager.instance().uploadAvatar(curFile, new ContentListener<String>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onSuccess(String result) {
						if(!StringUtil.isEmpty(result)){
							// The string returned by the server is stored as the avatar through
							// saveUserAvatar; an empty result leaves the stored avatar alone.
							ConfigManager.saveUserAvatar(result);
						}
					}

					@Override
					public void onError(String msg) {
						UIUtil.showShortMessage(msg);
					}
				});
			}
		}
	}
	/**
	 * 更新地址
	 * @param city
	 */
	private void updateAddress(String city){
		// Runs as soon as a city is picked, separately from save; the server's reply is shown as a
		// toast.
		if(!StringUtil.isEmpty(city)){
			NormalManager.instance().updateAddress(city, new ContentListener<String>() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onSuccess(String result) {
					if(!StringUtil.isEmpty(result)){
						UIUtil.showShortMessage(result);
					}
				}

				@Override
				public void onError(String msg) {
					UIUtil.showShortMessage(msg);
				}
			});
		}
	}
	/**
	 * 保存用户信息
	 */
	private void updateInfo(){
		String nickname=vNickname.getText().toString();
		String sex=mSex+"";
		String birth=vBirth.getText().toString();
		String mail=vMail.getText().toString();
		// The address is read from the location text, so a city picked earlier in this screen is
		// sent again with the other fields.
		String address=vLocation.getText().toString();
		UserManager.instance().updateUserInfo(nickname,sex, address,birth,  null,  null,  mail, new ContentListener<String>() {
			
			@Override
			public void onSuccess(String result) {
				UIUtil.showShortMessage(result);
				// The screen closes only on success; on error it stays open with the edits intact
				// so save can be retried.
				finish();
			}
			
			@Override
			public void onPreExecute() {

			}
			
			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
			}
		});
	}

	@Override
	protected void onResume() {
		// The binding flow leaves the new mobile number under "code"; it is shown and then removed
		// so it is applied once.
		if(LCApplication.mHashMap.containsKey("code")){
			String mobile=(String)LCApplication.mHashMap.get("code");
			vMobile.setText(mobile);
			LCApplication.mHashMap.remove("code");
		}
		super.onResume();
	}
}
