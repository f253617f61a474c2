/*
 * Collects a local notice (title, category, validity period, city, publisher, contact details and
 * photos) and publishes it through NormalManager. init fills the category list from NormalManager,
 * picks a default category, the current city, a 14-day validity range and the user's contact
 * details. The picker listeners update the form, and the photo and city selectors report back
 * through onActivityResult. The commit button sets isInPublish and leads to commit, then either
 * uploadImages followed by finalPublish, or finalPublish alone; every failing branch clears the
 * flag again. Data for the photo screens is passed through the shared LCApplication.mHashMap under
 * the keys "index", "SelectPhotos" and "list", rather than through intent extras.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talmetra.app.widget.PublishPhotoShowView.GridPhotoShowItemClickListener;
import com.talmetra.app.widget.RollDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticesPublishActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult switches on to tell a photo-selection result from a
	 * city-selection result.
	 */
	private static final int REQUEST_PHOTO_SELECT = 0;
	private static final int REQUEST_CITY_SELECT = 1;

	private ImageView vBack;
	private TextView vCommit;
	private EditText vTitle;
	private TextView vTime, vType;
	private EditText vPublisher,vContent,vWechat,vMail,vMobile,vQQ;
	private PublishPhotoShowView vSelectedPhotos;
	private TextView vCity;

	private List<BaseInfo<String>> mCategoryInfoList;
	/**
	 * Index into mCategoryInfoList of the chosen category; it is overwritten in init from the
	 * "index" intent extra and clamped there.
	 */
	private int mCurTypeIndex = 1;
    /**
     * Index of the chosen validity option (0 = one week, 1 = two weeks, 2 = one month); the
     * default 1 matches the plusDay(14) text that init writes.
     */
    private int mCurTimeIndex = 1;
	private CityInfo mCurCity;

    /**
     * Guards against double submission: it is set before commit and cleared on every validation
     * failure, upload error and publish result, together with restoring the button colour.
     */
    private boolean isInPublish = false;

	/**
	 * Loading dialog created when an image upload starts; the upload and publish callbacks dismiss
	 * it, and it stays null when the notice has no photos.
	 */
	private Dialog vLoadingDialog = null;

	public NoticesPublishActivity() {
		super(R.layout.activity_noticespublish, false, false);
	}

	@Override
	protected void findViews() {
		this.vBack = (ImageView)this.findView(R.id.back);
		this.vCommit = (TextView)this.findView(R.id.commit);
		
		this.vTitle = (EditText)this.findView(R.id.city_title);
		this.vTime = (TextView)this.findView(R.id.city_time);
		this.vPublisher = (EditText)this.findView(R.id.city_publisher);
		this.vType = (TextView)this.findView(R.id.city_type);
		this.vContent = (EditText)this.findView(R.id.city_content);
		this.vMobile = (EditText)this.findView(R.id.publisher_mobile);
        this.vWechat = (EditText)this.findView(R.id.publisher_wechat);
		this.vMail = (EditText)this.findView(R.id.publisher_mail);
		this.vQQ = (EditText)this.findView(R.id.publisher_qq);
		this.vSelectedPhotos =  (PublishPhotoShowView)this.findView(R.id.city_img);
		this.vCity = (TextView)this.findView(R.id.city_name);
	}

	@Override
	protected void setListeners() {
		this.vBack.setOnClickListener(backListner);
		this.vCommit.setOnClickListener(commitListner);
		this.vCity.setOnClickListener(selectCityListener);
		this.vType.setOnClickListener(selectTypeListener);
        this.vTime.setOnClickListener(selectTimeListener);
		this.vSelectedPhotos.setItemOnClickListener(itemClickListener);
	}

    /**
     * Back, like onBackPressed, asks for confirmation before finishing, so the filled-in form is
     * not lost by accident.
     */
    private OnClickListener backListner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showComfirmDialog("正在发布同城告示，退出下次发布将需要重新填写相关内容，是否确定退出？");
		}
	};

	/**
	 * Greys the button and sets the flag before calling commit, so further taps are ignored until
	 * a result or a validation failure clears isInPublish.
	 */
	private OnClickListener commitListner = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
            if(!isInPublish){
                vCommit.setTextColor(getResources().getColor(R.color.gray1));
                isInPublish = true;
                commit();
            }
		}
	};

	private OnClickListener selectCityListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// "sendAll" false is passed to the city list; the chosen CityInfo comes back in
			// onActivityResult under REQUEST_CITY_SELECT.
			Intent intent = new Intent(getApplication(), CityListActivity.class);
			intent.putExtra("sendAll", false);
			startActivityForResult(intent, REQUEST_CITY_SELECT);
		}
	};

	private OnClickListener selectTypeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens a single-column roll picker over the categories loaded in init, starting at
			// the current index.
			RollDialog vTypeRollDialog = new RollDialog(NoticesPublishActivity.this, "single",
        			mCategoryInfoList , "告示类别", mCurTypeIndex);
            vTypeRollDialog.setListener(singleListener);
		}
	};

    private RollDialog.onRollclickBtnListener singleListener = new RollDialog.onRollclickBtnListener() {
		
		@Override
		public void onsingleClick(BaseInfo<String> singleTxt, int singleIndex) {
			if(singleTxt != null){
				vType.setText(singleTxt.getInfo());
				mCurTypeIndex = singleIndex;
                vType.setTag(singleTxt);
			}
		}
		
		@Override
		public void onclick(BaseInfo<String> leftTxt, BaseInfo<String> rightTxt,
				int leftIndex, int rightIndex) {
			
		}
	};

	private OnClickListener selectTimeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
            // The validity options are rebuilt on each tap; their order must stay in step with the
            // index-to-days mapping in singleTimeListener.
            List<BaseInfo<String>> statusList = new ArrayList<BaseInfo<String>>();
            BaseInfo<String> status01 = new BaseInfo<String>("1","一周");
            statusList.add(status01);
            BaseInfo<String> status02 = new BaseInfo<String>("2","两周");
            statusList.add(status02);
            BaseInfo<String> status03 = new BaseInfo<String>("3","一个月");
            statusList.add(status03);

			RollDialog vTypeRollDialog = new RollDialog(NoticesPublishActivity.this, "single",
        			statusList , "有 效 期", mCurTimeIndex);
            vTypeRollDialog.setListener(singleTimeListener);
		}
	};

	private RollDialog.onRollclickBtnListener singleTimeListener = new RollDialog.onRollclickBtnListener() {
		
		@Override
		public void onsingleClick(BaseInfo<String> singleTxt, int singleIndex) {
			if(singleTxt != null){
				mCurTimeIndex = singleIndex;
                if(singleIndex == 0){
                    vTime.setText(plusDay(7));
                }else if(singleIndex == 1){
                    vTime.setText(plusDay(14));
                }else if(singleIndex == 2){
                    vTime.setText(plusDay(30));
                }
			}
		}
		
		@Override
		public void onclick(BaseInfo<String> leftTxt, BaseInfo<String> rightTxt,
				int leftIndex, int rightIndex) {
			
		}
	};

	private GridPhotoShowItemClickListener itemClickListener = new GridPhotoShowItemClickListener() {
		
		@Override
		public void moreClick(List<ImageInfo> dataList, int pos) {
			Intent intent = new Intent(
		    		getApplicationContext(),
                    PhotoSelectActivity.class);

            List<String> imageList = new ArrayList<String>();
            int maxSize = 9;
            if(dataList != null){
                for(int i =0 ;i < dataList.size(); i++){
                    ImageInfo info = dataList.get(i);
                    if(info != null){
                        if(StringUtil.isEmpty(info.getSource())){
                            imageList.add(info.getThumb());
                        }
                    }
                }
                maxSize = maxSize - (dataList.size() - imageList.size());
            }
			LCApplication.mHashMap.put("index", maxSize);
			LCApplication.mHashMap.put("SelectPhotos", imageList);

	        startActivityForResult(intent, REQUEST_PHOTO_SELECT);
		}
		
		@Override
		public void itemClick(List<ImageInfo> dataList, int pos) {
			Intent intent = new Intent(getApplicationContext(),
					PicShowActivity.class);
                if(dataList != null){
				List<String> mPicUrls = new ArrayList<String>();
				for (int i = 0; i < dataList.size(); i++) {
					ImageInfo info = dataList.get(i);			
					mPicUrls.add(info.getThumb());
				}
				LCApplication.mHashMap.put("list", mPicUrls);
				LCApplication.mHashMap.put("index", pos);
				startActivity(intent);
			}
		}
		
		@Override
		public void delClick(List<ImageInfo> dataList, int pos) {
            if(dataList == null || dataList.size() == 0){
                vSelectedPhotos.setVisibility(View.GONE);
            }
		}
	
		@Override
		public void videoPlayClick(String videourl) {
			
		}
	};

    /**
     * Builds the confirm dialog from view_web_alert: cancel only dismisses it, while OK finishes
     * the activity and then dismisses the dialog.
     */
    private void showComfirmDialog(String message){
        // 提示对话框
        View view;
        view = View.inflate(getApplicationContext(), R.layout.view_web_alert, null);

        DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(this, view);

        final Dialog dialog = dialogUtil.getCurDialog();
        TextView vContent = (TextView)view.findViewById(R.id.content);
        vContent.setText(message);
        TextView vCancel = (TextView)view.findViewById(R.id.cancel);
        TextView vOK = (TextView)view.findViewById(R.id.ok);

        vCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        vOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
    }

	/**
	* 增加或减少天数
	*/
	public String plusDay(int num){
		// Formats today and the date num days ahead as "yyyy.MM.dd" and joins them with a hyphen.
		// Calendar.add carries over into the next month or year, so 14 days from the 25th lands in
		// the following month.
		Date d = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd",Locale.CHINA);
		String curDate = format.format(d);
	   Calendar ca = Calendar.getInstance();
	   ca.add(Calendar.DATE, num);// num为增加的天数，可以改变的
	   d = ca.getTime();
	   String endDate = format.format(d);
	   return curDate + "-" + endDate;
	}
	
	@Override
	protected void init() {
		this.mCategoryInfoList = new ArrayList<BaseInfo<String>>();

		JSONArray noticesCategory = NormalManager.instance().getCityCategoryInfo();
		if(noticesCategory != null){
			for(int i = 0; i < noticesCategory.length(); i++){
				JSONObject jo = noticesCategory.optJSONObject(i);
				if(jo != null){
					BaseInfo<String> info = new BaseInfo<String>(jo
							.optString("tid"), jo
							.optString("name"));
					mCategoryInfoList.add(info);
				}
			}
		}

		// The requested index is clamped to the last category. For example, an index of 5 with 3
		// categories becomes 2, and with no categories it becomes -1, which skips the default
		// below.
		mCurTypeIndex = getIntent().getIntExtra("index", 1);

		if (mCurTypeIndex >= mCategoryInfoList.size()){
			mCurTypeIndex = mCategoryInfoList.size()-1;
		}
		// 没有类别时不设默认类型
		if (mCurTypeIndex >= 0){
			BaseInfo<String> defaultInfo = this.mCategoryInfoList.get(mCurTypeIndex);
			this.vType.setText(defaultInfo.getInfo());
	        this.vType.setTag(defaultInfo);
		}
		
		// 默认城市为当前城市
		this.mCurCity = ConfigManager.getCurCity();
        this.vCity.setText(mCurCity.nameCn);

        this.vTime.setText(plusDay(14));

        setDefaultInfo();
	}

	/**
	 * Prefills the contact fields from the logged-in user, if there is one. The publisher name
	 * falls back to the nickname when the real name is empty. The photo grid starts with no
	 * images.
	 */
	private void setDefaultInfo(){
		User user = ConfigManager.getUser();
		if(user != null){
			vMobile.setText(user.getMobile());
			vWechat.setText(user.getWechat());
			vMail.setText((user.getMail()));
			String publisher = user.getRealname();
			if(StringUtil.isEmpty(publisher)){
				publisher = user.getNickname(); 
			}
			vPublisher.setText(publisher);
		}

        vSelectedPhotos.setSource(null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so cancelled pickers change nothing here.
		if (resultCode == -1) {
			List<String> photos = null;

			switch(requestCode){
			case REQUEST_PHOTO_SELECT:
				// The selector's result is read from the shared map and the key removed, so a
				// later result cannot pick up a stale list.
				if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
		            photos = (List<String>)LCApplication.mHashMap.get("SelectPhotos");
					LCApplication.mHashMap.remove("SelectPhotos");
		         }

                // An empty selection clears the grid, which also drops any sourced entries it
                // held.
                if(photos == null || photos.size() == 0){
                    vSelectedPhotos.setSource(null);
                    break;
                }

		    	// Sourced entries are kept first. The returned local paths then replace the
		    	// earlier local picks, because moreClick sent those picks to the selector as its
		    	// preselection.
		    	List<ImageInfo> imageList = vSelectedPhotos.getSource();
		    	List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();

				if(imageList != null){
		    		for(int i = 0; i < imageList.size(); i++){
		    			ImageInfo info = imageList.get(i);
		    			if(info != null){
		    				if(!StringUtil.isEmpty(info.getSource())){
		    					imageInfoList.add(info);
		    				}
		    			}
		    		}
		    	}

				for(int i = 0; i < photos.size(); i++){
					ImageInfo info = new ImageInfo();
					String thumb = photos.get(i);
					if(!StringUtil.isEmpty(thumb)){
						info.setThumb(photos.get(i));
						imageInfoList.add(info);
					}
				}

				vSelectedPhotos.setSource(imageInfoList);

				break;
			case REQUEST_CITY_SELECT:
				// The city list returns a serializable CityInfo under "info", which replaces the
				// default city.
				this.mCurCity = (CityInfo)data.getSerializableExtra("info");
				this.vCity.setText(this.mCurCity.nameCn);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void commit(){
		// Fields are checked in a fixed order and only the first failure is reported. Each failure
		// clears isInPublish and restores the white button so the user can try again.
		String title = vTitle.getText().toString();
		String type = vType.getText().toString();
		String content = vContent.getText().toString();
		String time = vTime.getText().toString();
		String publisher = vPublisher.getText().toString();
        String wechat = vWechat.getText().toString();
		String mail = vMail.getText().toString();
		String mobile = vMobile.getText().toString();
		String qq = vQQ.getText().toString();

		if(StringUtil.isEmpty(title)){
			UIUtil.showShortMessage("输入告示标题");
			vTitle.findFocus();
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else if(StringUtil.isEmpty(type)){
			UIUtil.showShortMessage("选择一个告示类型");
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else if(StringUtil.isEmpty(content)){
			UIUtil.showShortMessage("输入告示内容");
			vContent.findFocus();
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else if(StringUtil.isEmpty(publisher)){
			UIUtil.showShortMessage("输入发布者");
			vPublisher.findFocus();
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else if(StringUtil.isEmpty(time)){
			UIUtil.showShortMessage("选择一个有效期");
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else if(!StringUtil.isEmpty(mail) && !StringUtil.isEmail(mail)){
			UIUtil.showShortMessage("请输入正确的邮箱地址");
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else if(StringUtil.isEmpty(wechat) && StringUtil.isEmpty(mail) && StringUtil.isEmpty(mobile) && StringUtil.isEmpty(qq)){
			UIUtil.showShortMessage("至少一个联系方式");
            isInPublish = false;
            vCommit.setTextColor(getResources().getColor(R.color.white));
		}else{
			// With photos, publishing waits for the upload to return the server paths. Without
			// photos, the notice is published at once with a null path list.
			List<ImageInfo> photos = vSelectedPhotos.getSource();
            if((photos != null) && photos.size() > 0){
			    uploadImages(photos);
            }else {
                finalPublish(null);
            }
		}
	}

	private void uploadImages(final List<ImageInfo> photos){
		// Only thumbs whose file exists on disk are scaled into a local copy by
		// PublicFunction.zoomPhoto2Local and uploaded. Missing files and empty results are
		// skipped, so fileList can be shorter than photos.
		List<File> fileList = new ArrayList<File>();
		//将照片本地化
		for(int i = 0; i < photos.size(); i++){
			ImageInfo info = photos.get(i);
			if(null == info){
				continue;
			}
			String filePath = info.getThumb();
			File file =new File(filePath);
			if(file.exists()){ 
				String localPath = PublicFunction.zoomPhoto2Local(filePath);
				if(!StringUtil.isEmpty(localPath)){
					File uploadFile = new File(localPath);
					fileList.add(uploadFile);
				}
			}
		}

		NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil
                        .createLoadingDialog(NoticesPublishActivity.this);
			}

			@Override
			public void onSuccess(JSONObject result) {
				// The response is read under keys made of a fixed prefix plus the index, counting
				// up to photos.size(), and empty values are dropped. For example, 3 photos gives
				// keys ending in 0, 1 and 2.
				List<String> pathList = new ArrayList<String>();
				for(int i = 0; i < photos.size(); i++){
					String path = result.optString("liaochengimg" + i);
					if(!StringUtil.isEmpty(path)){
						pathList.add(path);
					}
				}

				// The loading dialog is dismissed here and again in the publish callbacks; the
				// null check in each makes either order work.
				finalPublish(pathList);

				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onError(String msg) {
				// An upload failure shows no message; it only dismisses the loader and re-enables
				// the button.
				if (vLoadingDialog != null) {
	                vLoadingDialog.dismiss();
	            }
                isInPublish = false;
                vCommit.setTextColor(getResources().getColor(R.color.white));
			}
		});
	}


	@SuppressWarnings("unchecked")
	private void finalPublish(List<String> pathList){
		String title = vTitle.getText().toString();
		String content = vContent.getText().toString();
		String time = vTime.getText().toString();
		String publisher = vPublisher.getText().toString();
        String wechat = vWechat.getText().toString();
		String mail = vMail.getText().toString();
		String mobile = vMobile.getText().toString();
		String qq = vQQ.getText().toString();

		// The tag is a BaseInfo set either by init's default or by singleListener; its id is the
		// category id sent to the server.
		BaseInfo<String> typeInfo = (BaseInfo<String>)vType.getTag();

		NormalManager.instance().publishNotice(title, content, typeInfo.getId(), mCurCity.id, mobile, mail, wechat, qq, publisher, time, pathList,
                new ContentListener<String>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onSuccess(String result) {
						// The server's result text is shown as the confirmation. RESULT_OK is
						// returned to the caller before the activity finishes.
						UIUtil.showShortMessage(result);
						if (vLoadingDialog != null) {
			                  vLoadingDialog.dismiss();
			            }
						setResult(-1);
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
		showComfirmDialog("正在发布同城告示，退出下次发布将需要重新填写相关内容，是否确定退出？");
	}

}
