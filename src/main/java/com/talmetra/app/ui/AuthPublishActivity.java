/*
 * Composes and submits a post: the user types text, may pick a tag, a city and a link, and taps
 * publish. Pick screens are opened with startActivityForResult, and their answers come back
 * through onActivityResult, which updates the fields and labels. A chosen link goes to
 * NormalManager.parseLink, whose reply fills the preview and replaces the typed text with the link
 * description. Publishing runs commit, which checks the text, then finalPublish, which sends the
 * collected fields to NormalManager.publishInfo while the isInPublish flag blocks further taps.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AuthPublishActivity extends BaseActivity {
	
	/**
	 * Request codes for the three pick screens, chained as 1, 2 and 3 so each is distinct;
	 * onActivityResult switches on them.
	 */
	private static final int REQUEST_CITY_SELECT = 1;
	private static final int REQUEST_ADD_LINK = REQUEST_CITY_SELECT + 1;
	private static final int REQUEST_TAG_SELECT = REQUEST_ADD_LINK + 1;
	private ImageView vBack;
	private TextView vPublish;
	private EditText vContent;
	private LinearLayout vLinkLayout;
	private TextView vLink;
	private ImageView vLinkIcon;
	private LinearLayout vCityLayout;
	private TextView vCity;
	private LinearLayout vTagLayout;
	private ImageView vTagIcon;
	private TextView vTag;
	/**
	 * City sent with the post; it starts as the configured current city in init and is replaced by
	 * a CityInfo returned from the city list.
	 */
	private CityInfo mCurCity;
	private LinearLayout vLinkInfoLayout;
	private ImageView vLinkImg;
	private TextView vLinkDesc;
	private ImageView vLinkClose;
	/**
	 * True from the publish tap until commit rejects empty text or the publish request reports
	 * success or error; while it is true, publish taps are ignored.
	 */
	private boolean isInPublish = false;
	/**
	 * Link sent with the post; parseLink sets it before the request starts, so it is sent even
	 * when parsing fails, and the close button clears it to null.
	 */
	private String mUrl = null;
	/**
	 * Preview fields from the parse reply; they stay null until a parse succeeds and are passed
	 * unchanged to publishInfo.
	 */
	private String mImageUrl = null;
	private String mWXTitle = null;
	private String mWXDesc = null;
	/**
	 * Chosen tag; null means no tag, and finalPublish then sends a null tag id.
	 */
	private BaseInfo<String> mTagInfo;
	private Dialog vLoadingDialog = null;
	
	public AuthPublishActivity() {
		// BaseActivity keeps the layout id and inflates it in onCreate before findViews, init and
		// setListeners.
		super(R.layout.activity_auth_publish,false,false);
	}
	
	@Override
	protected void findViews() {
		vBack = findView(R.id.back);
		vPublish = findView(R.id.publish);
		vContent = findView(R.id.content);
		vLinkLayout = findView(R.id.link_layout);
		vLink = findView(R.id.link);
		vLinkIcon = findView(R.id.icon_link);
		vCityLayout = findView(R.id.city_layout);
		vCity = findView(R.id.city);
		vTagLayout = findView(R.id.tag_layout);
		vTagIcon = findView(R.id.icon_tag);
		vTag = findView(R.id.tag);
		vLinkInfoLayout = findView(R.id.link_info_layout);
		vLinkImg = findView(R.id.link_img);
		vLinkDesc = findView(R.id.link_desc);
		vLinkClose = findView(R.id.link_close);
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
		vPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag and the gray color are set before commit, and each later exit path puts
				// both back.
				if(!isInPublish) {
					vPublish.setTextColor(getResources().getColor(R.color.gray1));
					isInPublish = true;
					commit();
				}
			}
		});
		vTagLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplication(), AddTagActivity.class);
				startActivityForResult(intent, REQUEST_TAG_SELECT);
			}
		});
		vCityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplication(), CityListActivity.class);
				intent.putExtra("sendAll", false);
				startActivityForResult(intent, REQUEST_CITY_SELECT);
			}
		});
		vLinkLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						getApplicationContext(),AddLinkActivity.class);
				intent.putExtra("url", mUrl);
				startActivityForResult(intent, REQUEST_ADD_LINK);
			}
		});
		vLinkClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the link row to its empty look; with mUrl null, the next publish sends no
				// link.
				vLink.setText("添加链接");
				vLinkInfoLayout.setVisibility(View.GONE);
				vLinkIcon.setImageResource(R.mipmap.ic_publish_no_link);
				mUrl = null;
			}
		});
	}

	@Override
	protected void init() {
		// Runs after findViews in BaseActivity.onCreate, so vCity already exists; mCurCity must be
		// non-null because its name is read at once.
		mCurCity = ConfigManager.getCurCity();
		vCity.setText(mCurCity.nameCn);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks leave every field as it was; for RESULT_OK the returned Intent is
		// expected to be non-null.
		if(resultCode == RESULT_OK){
			switch(requestCode) {
			case REQUEST_CITY_SELECT:
				mCurCity = (CityInfo)data.getSerializableExtra("info");
				vCity.setText(mCurCity.nameCn);
				break;
			case REQUEST_TAG_SELECT:
				// A returned null tag resets the row to its no-tag label and icon; otherwise the
				// tag's text is shown.
				mTagInfo = (BaseInfo<String>)data.getSerializableExtra("info");
				if(mTagInfo == null) {
					vTag.setText("添加标签");
					vTagIcon.setImageResource(R.mipmap.ic_publish_no_tag);
				}else {
					vTagIcon.setImageResource(R.mipmap.ic_publish_tag);
					vTag.setText(mTagInfo.getInfo());
				}
				break;
			case REQUEST_ADD_LINK:
				String url = data.getStringExtra("url");
				// The preview appears at once with a gray placeholder and a parsing notice;
				// parseLink replaces them when its reply arrives.
				vLinkInfoLayout.setVisibility(View.VISIBLE);
				vLinkImg.setImageResource(R.color.gray3);
				vLinkDesc.setText("链接内容解析中...");
				parseLink(url);
				break;
			default:
				break;
			}
		}
		// BaseActivity's version also passes every result to the shared Tencent instance.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void parseLink(String url) {
		mUrl = url;
		NormalManager.instance().parseLink(mUrl, new ContentListener<JSONObject>() {
			
			@Override
			public void onSuccess(JSONObject data) {
				// A null reply leaves the placeholder preview in place; optString returns an empty
				// string for a missing key.
				if(data != null) {
					mImageUrl = data.optString("wx_image");
					ImageLoader.instance().displayImage(vLinkImg, mImageUrl);
					mWXTitle = data.optString("wx_title");
					vLinkDesc.setText(mWXTitle);
					mWXDesc = data.optString("wx_desc");
					// Overwrites whatever the user had typed with the link description.
					vContent.setText(mWXDesc);
					vLink.setText("有链接");
					vLinkIcon.setImageResource(R.mipmap.ic_publish_link);
				}
			}
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onError(String message) {
				// On error the preview keeps its placeholder and mUrl stays set.
				UIUtil.showShortMessage(message);
			}
		});
	}

	private void commit() {
		final String content = vContent.getText().toString();
		// Empty text aborts; restoring the flag and the black label lets publish be tapped again.
		if(StringUtil.isEmpty(content)) {
			UIUtil.showShortMessage("输入动态内容");
			vContent.requestFocus();
			isInPublish = false;
			vPublish.setTextColor(getResources().getColor(R.color.black0));
		}else {
			// The image comes from the last successful link parse, or is null if none succeeded.
			finalPublish(mImageUrl);
		}
	}

	//final publish actions below
	private void finalPublish(String image) {
		final String content = vContent.getText().toString();
		String tagID = null;
		if(mTagInfo != null)
			tagID = mTagInfo.getId();
		// Example: with no tag and no link, tagID, mUrl, image, title and description are all
		// null, and only content and the city id carry values.
		NormalManager.instance().publishInfo(
				content, tagID, mCurCity.id, mUrl, null, image, mWXTitle, mWXDesc, 
				new ContentListener<String>() {
			
			@Override
			public void onSuccess(String data) {
				UIUtil.showShortMessage(data);
				if(vLoadingDialog != null)
					vLoadingDialog.dismiss();
				// Posts an empty CityInfo on the default EventBus; onError posts one too.
				EventBus.getDefault().post(new CityInfo());
				// RESULT_OK reports the post to the launching screen; the flag reset after finish
				// still runs, since finish only schedules the close.
				setResult(RESULT_OK);
				finish();
				isInPublish = false;
				vPublish.setTextColor(getResources().getColor(R.color.black0));
			}
			
			@Override
			public void onPreExecute() {

			}
			
			@Override
			public void onError(String message) {
				if(vLoadingDialog != null)
					vLoadingDialog.dismiss();
				EventBus.getDefault().post(new CityInfo());
				// Shows the returned message; the screen stays open with all fields kept, and
				// publish becomes usable again.
				UIUtil.showShortMessage(message);
				isInPublish = false;
				vPublish.setTextColor(getResources().getColor(R.color.black0));
			}
		});
	}
}
