/*
 * Builds and submits a local notice, with a form that changes by the notice category passed in the
 * launching intent. init reads the intent extras, hides the fields that the second-hand and
 * recruit categories do not use, builds an optional tag list from a JSON array, and prefills the
 * date and contact fields. The toggle handlers store the chosen notice, sub and sex type as
 * 1-based ints. Photo and city choices go out to other activities and return in onActivityResult,
 * and photo lists travel through the shared LCApplication.mHashMap. Tapping commit validates the
 * form, uploads any photos through NormalManager, and then passes the returned paths and all field
 * values to NoticeManager.publishNotice; the isInPublish flag blocks a second submit until a step
 * fails or publishing reports back.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ImageInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.DatePicker;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.PublishPhotoShowView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticePublishActivity extends BaseActivity {
    private ImageView vBack;
    private TextView vClose;
    private TextView vTip;
    private TextView vTitle;
    private TextView vTime;
    private TextView vNoticeType01;
    private TextView vNoticeType02;
    private TextView vSubType01;
    private TextView vSubType02;
    private TextView vSubType03;
    private TextView vSexType01;
    private TextView vSexType02;
    private TextView vSexType03;
    private TextView vCity;
    private TextView vCommit;
    private EditText vMobile;
    private EditText vWechat;
    private EditText vMail;
    private EditText vQQ;
    private EditText vDuration;
    private EditText vContent;
    private EditText vNoticeTitle;
    private EditText vNoticeLocation;
    private LinearLayout vSexTypeLayout;
    private LinearLayout vStartTimeLayout;
    private LinearLayout vDurationLayout;
    private LinearLayout vSubTypeLayout;
    private LinearLayout vCityLayout;
    private RelativeLayout vTipLayout;
    private PublishPhotoShowView vSelectedPhotos;
    private MultipleTextView vTagLayout;

    /**
     * Created anew on each tap of the date field and dismissed by its own listener once a date is
     * picked.
     */
    private DatePicker vDatePicker;
    /**
     * City whose id is sent with the notice; it starts as ConfigManager's current city and is
     * replaced by the pick returned from CityListActivity.
     */
    private CityInfo mCurCity;
    /**
     * Notice category from the "id" intent extra; it is compared against ConfigManager's NOTICE_*
     * constants to decide which fields show and which values are sent.
     */
    private String mType = ConfigManager.NOTICE_HOUSE;
    /**
     * Selections sent with the notice, each the 1-based index of the highlighted button in its
     * group; the defaults of 1 are sent if the user never taps that group.
     */
    private int mCurNoticeType = 1;
    private int mCurSubType = 1;
    private int mCurSexType = 1;
    /**
     * Set on the first commit tap and cleared when a validation check fails, when the upload
     * fails, or when publishNotice reports success or error, so repeat taps while a request is in
     * flight do nothing.
     */
    private boolean isInPublish = false;

    /**
     * Request codes that onActivityResult uses to tell the photo selector's result from the city
     * list's result.
     */
    private static final int REQUEST_PHOTO_SELECT = 0;
    private static final int REQUEST_CITY_SELECT = 1;

    /**
     * Loading dialog assigned only when an image upload starts, so a publish without photos shows
     * none; every callback null-checks it before dismissing.
     */
    private Dialog vLoadingDialog = null;


    public NoticePublishActivity() {
        super(R.layout.activity_notice_publish, false, false);
    }

    @Override
    protected void findViews() {
        // Binds every widget field; init and setListeners use these references, so they hold null
        // until this has run.
        vBack = (ImageView) findView(R.id.back);
        vClose = (TextView) findView(R.id.close);
        vTipLayout = (RelativeLayout) findView(R.id.tip_layout);
        vTip = (TextView) findView(R.id.tip);
        vCommit = (TextView) findView(R.id.commit);
        vTitle = (TextView) findView(R.id.title);
        vNoticeTitle = (EditText) findView(R.id.notice_title);
        vCity = (TextView) findView(R.id.city_name);
        vCityLayout = (LinearLayout) findView(R.id.city_layout);
        vNoticeType01 = (TextView) findView(R.id.notice_type01);
        vNoticeType02 = (TextView) findView(R.id.notice_type02);
        vNoticeTitle = (EditText) findView(R.id.notice_title);
        vNoticeLocation = (EditText) findView(R.id.notice_location);
        vSubTypeLayout = (LinearLayout) findView(R.id.sub_type_layout);
        vSubType01 = (TextView) findView(R.id.sub_type01);
        vSubType02 = (TextView) findView(R.id.sub_type02);
        vSubType03 = (TextView) findView(R.id.sub_type03);
        vSexTypeLayout = (LinearLayout) findView(R.id.sex_type_layout);
        vSexType01 = (TextView) findView(R.id.sex_type01);
        vSexType02 = (TextView) findView(R.id.sex_type02);
        vSexType03 = (TextView) findView(R.id.sex_type03);
        vStartTimeLayout = (LinearLayout) findView(R.id.start_time_layout);
        vTime = (TextView) findView(R.id.start_time);
        vDuration = (EditText) findView(R.id.duration);
        vDurationLayout = (LinearLayout) findView(R.id.duration_layout);
        vContent = (EditText) findView(R.id.notice_content);
        vTagLayout = (MultipleTextView) findView(R.id.tag_layout);
        vSelectedPhotos = (PublishPhotoShowView) findView(R.id.notice_img);
        vMobile = (EditText) findView(R.id.publisher_mobile);
        vWechat = (EditText) findView(R.id.publisher_wechat);
        vMail = (EditText) findView(R.id.publisher_mail);
        vQQ = (EditText) findView(R.id.publisher_qq);
    }

    @Override
    protected void init() {
        // Sets the city label from ConfigManager before any extras are read; a later city pick
        // overwrites both the field and the label.
        mCurCity = ConfigManager.getCurCity();
        vCity.setText(mCurCity.nameCn);

        // Four string extras drive the form: "id" is the category, "type" its display name for the
        // title, "tip" an optional banner text, and "info" a JSON array of tag names.
        mType = getIntent().getStringExtra("id");
        String mName = getIntent().getStringExtra("type");
        String mTip = getIntent().getStringExtra("tip");
        String tag = getIntent().getStringExtra("info");
        // A missing category falls back to the house category with a fixed display name, so mType
        // is non-null for the equals calls in init and the type setters.
        if (mType == null){
            mType = ConfigManager.NOTICE_HOUSE;
            mName = "房源";
        }

        vTitle.setText("发布告示 · " +mName);
        // Second-hand and recruit notices relabel the two notice-type buttons and hide sub type,
        // start time and duration; finalPublish also sends null time and duration for these two.
        // Any other category, such as house, keeps the layout's defaults.
        if (mType.equals(ConfigManager.NOTICE_SECOND)){
            vNoticeType01.setText("出二手");
            vNoticeType02.setText("找二手");
            vSubTypeLayout.setVisibility(View.GONE);
            vStartTimeLayout.setVisibility(View.GONE);
            vDurationLayout.setVisibility(View.GONE);
        }else if (mType.equals(ConfigManager.NOTICE_RECRUIT)){
            vNoticeType01.setText("短工");
            vNoticeType02.setText("职位");
            vSubTypeLayout.setVisibility(View.GONE);
            vStartTimeLayout.setVisibility(View.GONE);
            vDurationLayout.setVisibility(View.GONE);
        }

        // The tip banner shows only when the "tip" extra is non-empty; the close button hides it
        // again.
        if (StringUtil.isEmpty(mTip)){
            vTipLayout.setVisibility(View.GONE);
        }else {
            vTipLayout.setVisibility(View.VISIBLE);
            vTip.setText(mTip);
        }

        // Each non-empty array entry becomes a tag keyed by its array index as text, so
        // ["a","","b"] gives keys "0" and "2"; when "info" is empty the tag view gets no data
        // source.
        if (!StringUtil.isEmpty(tag)){
            JSONArray jaTag = null;
            try {
                jaTag = new JSONArray(tag);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            vTagLayout.setShowType(1);
            List<BaseInfo<String>> dataList = new ArrayList<>();
            for (int i = 0; i < jaTag.length(); i++) {
                String name = jaTag.optString(i);
                if (!StringUtil.isEmpty(name)) {
                    BaseInfo<String> baseInfo = new BaseInfo<>("" + i, name);
                    dataList.add(baseInfo);
                }
            }
            vTagLayout.setDataSource(dataList);
        }

        // Runs after the category setup to fill the date, the contact fields and the empty photo
        // grid.
        setDefaultInfo();
    }

    /**
     * Prefills the start date with today's date as yyyy-MM-dd. The date picker later opens on this
     * text, and commit requires it to be non-empty.
     */
    private void setDefaultInfo(){
        Date d = new Date();
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        String curDate = dateFormater.format(d);
        vTime.setText(curDate);

        // Mobile, WeChat and mail come from the stored user when one exists; QQ is never
        // prefilled.
        User user = ConfigManager.getUser();
        if (user != null) {
            vMobile.setText(user.getMobile());
            vWechat.setText(user.getWechat());
            vMail.setText(user.getMail());
        }

        // Starts the photo grid with no images, the same state delClick and onActivityResult
        // restore when the grid ends up empty.
        vSelectedPhotos.setSource(null);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow and the system back key both go through the same exit
                // confirmation instead of closing directly.
                showConfirmDialog("正在发布同城告示，退出下次发布将需要重新填写相关内容，是否确定退出？");
            }
        });

        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vTipLayout.setVisibility(View.GONE);
            }
        });

        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greys the commit text and sets the flag before commit runs, so a second tap
                // during validation or upload is ignored. Each validation failure and each upload
                // or publish callback restores a text colour and clears the flag.
                if (!isInPublish){
                    vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                    isInPublish = true;
                    commit();
                }
            }
        });

        vCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the city list with the "sendAll" extra set to false; the picked CityInfo
                // returns under REQUEST_CITY_SELECT as the "info" extra.
                Intent intent = new Intent(getApplication(), CityListActivity.class);
                intent.putExtra("sendAll", false);
                startActivityForResult(intent, REQUEST_CITY_SELECT);
            }
        });

        // Each button in the three toggle groups calls its group's setter with its 1-based index,
        // and the setter highlights that button and stores the index for publishing.
        vNoticeType01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoticeTypeStatus(1);
            }
        });

        vNoticeType02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoticeTypeStatus(2);
            }
        });

        vSubType01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubTypeStatus(1);
            }
        });

        vSubType02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubTypeStatus(2);
            }
        });

        vSubType03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubTypeStatus(3);
            }
        });

        vSexType01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSexTypeStatus(1);
            }
        });

        vSexType02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSexTypeStatus(2);
            }
        });

        vSexType03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSexTypeStatus(3);
            }
        });

        vTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date currently shown. Choosing a date dismisses the
                // picker and writes the picked string back, and finalPublish sends that string as
                // the start time.
                vDatePicker = new DatePicker(NoticePublishActivity.this, "选择日期", vTime.getText().toString());
                vDatePicker.setListener(new DatePicker.onPickerclickBtnListener() {
                    @Override
                    public void onclick(String str, int yearPosition, BaseInfo<String> yearK,
                                        int monthPosition, BaseInfo<String> monthK, int dayPosition, BaseInfo<String> dayK) {
                        vDatePicker.dismiss();
                        vTime.setText(str);
                    }
                });
            }
        });

        vSelectedPhotos.setItemOnClickListener(new PublishPhotoShowView.GridPhotoShowItemClickListener() {
            @Override
            public void itemClick(List<ImageInfo> info, int pos) {
                // The preview gets the thumb paths of all images and the tapped position through
                // the shared map under "list" and "index"; with a null list nothing opens.
                Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
                if (info != null) {
                    List<String> mPicUrls = new ArrayList<>();
                    for (int i = 0; i < info.size(); i++) {
                        ImageInfo imgInfo = info.get(i);
                        mPicUrls.add(imgInfo.getThumb());
                    }

                    LCApplication.mHashMap.put("list", mPicUrls);
                    LCApplication.mHashMap.put("index", pos);
                    startActivity(intent);
                }
            }

            @Override
            public void videoPlayClick(String path) {

            }

            @Override
            public void delClick(List<ImageInfo> info, int pos) {
                // When the last image is deleted, the grid is reset to null rather than left with
                // an empty list, matching the state setDefaultInfo sets.
                if (info == null || info.size()==0){
                    vSelectedPhotos.setSource(null);
                }
            }

            @Override
            public void moreClick(List<ImageInfo> info, int pos) {
                // The selector gets a cap and the local images already chosen. Local images are
                // those with an empty source and are sent back to be re-selected, while images
                // with a source stay in the grid and use up slots.
                Intent intent = new Intent(getApplicationContext(), PhotoSelectActivity.class);
                List<String> imageList = new ArrayList<>();
                int maxSize = 9;
                if (info != null){
                    for (int i = 0; i < info.size(); i++) {
                        ImageInfo localInfo = info.get(i);
                        if (localInfo != null && StringUtil.isEmpty(localInfo.getSource())) {
                            imageList.add(localInfo.getThumb());
                        }
                    }

                    // The slots left for the selector are 9 minus the kept images that have a
                    // source. With 5 images of which 3 are local, maxSize is 9 - 5 + 3 = 7, which
                    // covers the 3 local images plus 4 new picks.
                    maxSize = maxSize - info.size() + imageList.size();
                }

                // Values pass through the shared map, not the intent: the cap goes under "index",
                // and onActivityResult reads "SelectPhotos" back.
                LCApplication.mHashMap.put("index", maxSize);
                LCApplication.mHashMap.put("SelectPhotos", imageList);
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }
        });
    }

    /**
     * Highlights notice-type button 1 or, for any other value, button 2. The sex-type group is
     * hidden for type 1 and shown for type 2 only in the house category; in other categories its
     * visibility is left as it was.
     */
    private void setNoticeTypeStatus(int type){
        if (type == 1){
            vNoticeType01.setBackgroundResource(R.drawable.type_bg_select);
            vNoticeType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vNoticeType02.setBackgroundResource(R.drawable.type_bg_normal);
            vNoticeType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSexTypeLayout.setVisibility(View.GONE);
        }else {
            vNoticeType02.setBackgroundResource(R.drawable.type_bg_select);
            vNoticeType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vNoticeType01.setBackgroundResource(R.drawable.type_bg_normal);
            vNoticeType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            if (mType.equals(ConfigManager.NOTICE_HOUSE)){
                vSexTypeLayout.setVisibility(View.VISIBLE);
            }
        }

        mCurNoticeType = type;
    }

    /**
     * Highlights one of the three sub-type buttons and greys the other two; any value other than 1
     * or 2 selects the third.
     */
    private void setSubTypeStatus(int type){
        if (type == 1){
            vSubType01.setBackgroundResource(R.drawable.type_bg_select);
            vSubType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vSubType02.setBackgroundResource(R.drawable.type_bg_normal);
            vSubType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSubType03.setBackgroundResource(R.drawable.type_bg_normal);
            vSubType03.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
        }else if (type == 2){
            vSubType02.setBackgroundResource(R.drawable.type_bg_select);
            vSubType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vSubType01.setBackgroundResource(R.drawable.type_bg_normal);
            vSubType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSubType03.setBackgroundResource(R.drawable.type_bg_normal);
            vSubType03.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
        }else {
            vSubType03.setBackgroundResource(R.drawable.type_bg_select);
            vSubType03.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vSubType01.setBackgroundResource(R.drawable.type_bg_normal);
            vSubType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSubType02.setBackgroundResource(R.drawable.type_bg_normal);
            vSubType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
        }
        mCurSubType = type;
    }

    /**
     * Same pattern as setSubTypeStatus for the sex-type group; the stored value is sent by
     * finalPublish even when the group is hidden.
     */
    private void setSexTypeStatus(int type){
        if (type == 1){
            vSexType01.setBackgroundResource(R.drawable.type_bg_select);
            vSexType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vSexType02.setBackgroundResource(R.drawable.type_bg_normal);
            vSexType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSexType03.setBackgroundResource(R.drawable.type_bg_normal);
            vSexType03.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
        }else if (type == 2){
            vSexType02.setBackgroundResource(R.drawable.type_bg_select);
            vSexType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vSexType01.setBackgroundResource(R.drawable.type_bg_normal);
            vSexType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSexType03.setBackgroundResource(R.drawable.type_bg_normal);
            vSexType03.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
        }else {
            vSexType03.setBackgroundResource(R.drawable.type_bg_select);
            vSexType03.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vSexType01.setBackgroundResource(R.drawable.type_bg_normal);
            vSexType01.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            vSexType02.setBackgroundResource(R.drawable.type_bg_normal);
            vSexType02.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
        }
        mCurSexType = type;
    }

    /**
     * Builds a two-button dialog from view_web_alert that shows msg. Cancel only dismisses it,
     * while OK finishes the activity and dismisses it, dropping everything entered.
     */
    private void showConfirmDialog(String msg){
        View view = View.inflate(getApplicationContext(), R.layout.view_web_alert, null);
        final DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(this, view);
        final Dialog dialog = dialogUtil.getCurDialog();

        TextView vContent = (TextView) view.findViewById(R.id.content);
        vContent.setText(msg);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves the photos and
        // city unchanged; super is called afterwards either way.
        if (resultCode == RESULT_OK) {
            List<String> photos = null;
            switch (requestCode) {
                case REQUEST_PHOTO_SELECT:
                    // The selected paths come back through the shared map, and the key is removed
                    // after reading so a later result cannot pick up an old list.
                    if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>) LCApplication.mHashMap.get("SelectPhotos");
                        LCApplication.mHashMap.remove("SelectPhotos");
                    }

                    // A non-empty pick rebuilds the grid as the kept images followed by the new
                    // paths in selector order, skipping empty paths. An empty or missing pick
                    // clears every image, including those with a source.
                    if (photos != null && photos.size()!=0) {
                        List<ImageInfo> imageList = vSelectedPhotos.getSource();
                        List<ImageInfo> imageInfoList = new ArrayList<>();
                        // keep images that already have a source; local ones come back from the selector
                        if (imageList != null){
                            for (int i = 0; i < imageList.size(); i++) {
                                ImageInfo info = imageList.get(i);
                                if (info != null && !StringUtil.isEmpty(info.getSource())) {
                                    imageInfoList.add(info);
                                }
                            }
                        }

                        for (int i = 0; i < photos.size(); i++) {
                            ImageInfo info = new ImageInfo();
                            String thumb = photos.get(i);
                            if (!StringUtil.isEmpty(thumb)){
                                info.setThumb(thumb);
                                imageInfoList.add(info);
                            }
                        }
                        vSelectedPhotos.setSource(imageInfoList);
                    }else {
                        vSelectedPhotos.setSource(null);
                    }
                    break;
                case REQUEST_CITY_SELECT:
                    // The picked city replaces mCurCity, and its id is what publishNotice
                    // receives.
                    mCurCity = (CityInfo) data.getSerializableExtra("info");
                    vCity.setText(mCurCity.nameCn);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Validates in a fixed order and reports only the first failure: title, content, start date,
     * mail format, then at least one contact. Each failure shows a message, clears isInPublish and
     * turns the commit text blue so the user can retry.
     */
    private void commit(){
        String title = vNoticeTitle.getText().toString();
        String content = vContent.getText().toString();
        String time = vTime.getText().toString();
        String wechat = vWechat.getText().toString();
        String mail = vMail.getText().toString();
        String mobile = vMobile.getText().toString();
        String qq = vQQ.getText().toString();

        if (StringUtil.isEmpty(title)){
            UIUtil.showShortMessage("输入告示标题");
            vNoticeTitle.findFocus();
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
        }else if (StringUtil.isEmpty(content)){
            UIUtil.showShortMessage("输入告示内容");
            vContent.findFocus();
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
        }else if (StringUtil.isEmpty(time)){
            UIUtil.showShortMessage("选择一个有效期");
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
        }else if (!StringUtil.isEmpty(mail) && !StringUtil.isEmail(mail)){
            UIUtil.showShortMessage("请输入正确的邮箱地址");
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
        }else if (StringUtil.isEmpty(wechat)
                && StringUtil.isEmpty(mail) && StringUtil.isEmpty(mobile)
                && StringUtil.isEmpty(qq)){
            UIUtil.showShortMessage("至少一个联系方式");
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
        }else {
            // With any image in the grid, the upload runs first and publishing continues from its
            // callback; otherwise publishing starts at once with null paths.
            List<ImageInfo> photos = vSelectedPhotos.getSource();
            if (photos != null && photos.size() > 0) {
                uploadImages(photos);
            }else {
                finalPublish(null);
            }
        }
    }

    /**
     * Adds an upload file for each image whose thumb path exists on disk, using the path that
     * PublicFunction.zoomPhoto2Local returns. Images with no file on disk, or for which that path
     * is empty, are left out of the upload.
     */
    private void uploadImages(final List<ImageInfo> photos) {
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            ImageInfo info = photos.get(i);
            if (info != null) {
                String filePath = info.getThumb();
                File file = new File(filePath);
                if (file.exists()){
                    String localPath = PublicFunction.zoomPhoto2Local(filePath);
                    if (!StringUtil.isEmpty(localPath)){
                        File uploadFile = new File(localPath);
                        fileList.add(uploadFile);
                    }
                }
            }
        }

        // Sends all files in one request. The loading dialog opens in onPreExecute and stays up
        // until this listener or finalPublish's listener dismisses it.
        NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(NoticePublishActivity.this);
            }

            @Override
            public void onSuccess(JSONObject ret) {
                // Reads one returned path per grid image under "liaochengimg" plus the index, so 3
                // images read liaochengimg0 to liaochengimg2. Empty values are dropped, so
                // pathList can be shorter than the grid.
                List<String> pathList = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    String path = ret.optString("liaochengimg" + i);
                    if (!StringUtil.isEmpty(path)){
                        pathList.add(path);
                    }
                }

                // Publishing starts before this callback dismisses the dialog, and finalPublish's
                // callbacks also dismiss it.
                finalPublish(pathList);

                if (vLoadingDialog != null){
                    vLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (vLoadingDialog != null){
                    vLoadingDialog.dismiss();
                }
                // A failed upload clears the flag so commit can be tapped again, without
                // publishing.
                isInPublish = false;
                vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }
        });
    }

    /**
     * Re-reads every field instead of taking the values from commit, and adds location and
     * duration, which commit does not check.
     */
    private void finalPublish(List<String> pathList){
        String title = vNoticeTitle.getText().toString();
        String content = vContent.getText().toString();
        String time = vTime.getText().toString();
        String wechat = vWechat.getText().toString();
        String mail = vMail.getText().toString();
        String mobile = vMobile.getText().toString();
        String qq = vQQ.getText().toString();
        String position = vNoticeLocation.getText().toString();
        String duration = vDuration.getText().toString();
        // Second-hand and recruit notices send null time and duration, matching the fields init
        // hides for them; other categories send both as typed.
        if (ConfigManager.NOTICE_SECOND.equals(mType)
                || ConfigManager.NOTICE_RECRUIT.equals(mType)){
            time = null;
            duration = null;
        }

        // Sends the category, city id, texts, contacts, uploaded paths, the three stored
        // selections and the chosen tags; the argument after qq is passed as null.
        List<BaseInfo<String>> tags = vTagLayout.getSelectedData();
        NoticeManager.instance().publishNotice(mType, mCurCity.id, title, content, mobile,
                mail, wechat, qq, null, pathList, mCurNoticeType, position, mCurSubType, time,
                duration, mCurSexType, tags, new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(String ret) {
                        // Success shows the returned string, hands RESULT_OK to the caller and
                        // closes the screen.
                        UIUtil.showShortMessage(ret);
                        if (vLoadingDialog != null){
                            vLoadingDialog.dismiss();
                        }
                        setResult(RESULT_OK);
                        NoticePublishActivity.this.finish();
                        isInPublish = false;
                        vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (vLoadingDialog != null){
                            vLoadingDialog.dismiss();
                        }
                        // An error shows the message and leaves the form filled, so the user can
                        // tap commit again.
                        UIUtil.showShortMessage(errorMsg);
                        isInPublish = false;
                        vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    }
                });
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog("正在发布同城告示，退出下次发布将需要重新填写相关内容，是否确定退出？");
    }
}
