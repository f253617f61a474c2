/*
 * Lets the user write a post with text, an optional tag, a city and up to nine photos, then sends
 * it to the server. Tag and city choices come back through Intent extras in onActivityResult,
 * while photo lists go to and from the pickers through the shared LCApplication.mHashMap. Tapping
 * publish runs commit; when photos are present it calls uploadImages, whose success passes the
 * returned server paths to finalPublish, and without photos commit calls finalPublish directly.
 * The isInPublish flag and the gray publish color block a second submission, and every failure or
 * completion path restores both.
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
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.ImageInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.PublishPhotoShowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 功能描述: 发布聊城动态
 */
public class InfoPublishActivity extends BaseActivity {

    /**
     * These request codes tell onActivityResult which picker returned, so each result is parsed
     * the right way.
     */
    private static final int REQUEST_PHOTO_SELECT = 0;
    private static final int REQUEST_CITY_SELECT = 1;
    private static final int REQUEST_TAG_SELECT = 2;
    private ImageView vBack;
    private TextView vPublish;
    private EditText vContent;
    private TextView vCity;
    private LinearLayout vTagLayout;
    private ImageView vTagIcon;
    private TextView vTag;
    private PublishPhotoShowView vSelectedPhotos;
    private LinearLayout vCityLayout;

    /**
     * Set from ConfigManager in init and replaced by the city picker's result; its id is what
     * finalPublish sends, so it must be non-null before publishing.
     */
    private CityInfo mCurCity;
    /**
     * Null means no tag was chosen, in which case finalPublish sends a null tag id.
     */
    private BaseInfo<String> mTagInfo;
    /**
     * Set when publish is tapped and cleared on validation failure, upload error, publish error or
     * success, so only one commit runs at a time.
     */
    private boolean isInPublish = false;
    /**
     * Created only in the upload listener's onPreExecute, so a text-only post shows no loading
     * dialog; the callback that ends the flow dismisses it.
     */
    private Dialog vLoadingDialog = null;

    public InfoPublishActivity() {
        super(R.layout.activity_info_publish, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView)findView(R.id.back);
        vPublish = (TextView)findView(R.id.publish);
        vContent = (EditText)findView(R.id.content);
        vCityLayout = (LinearLayout)findView(R.id.city_layout);
        vCity = (TextView)findView(R.id.city);
        vTagLayout = (LinearLayout)findView(R.id.tag_layout);
        vTagIcon = (ImageView)findView(R.id.icon_tag);
        vTag = (TextView)findView(R.id.tag);
        vSelectedPhotos = (PublishPhotoShowView)findView(R.id.publish_img);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        vPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a publish is in progress; the gray text shows the button is
                // busy until a callback restores black0.
                if (!isInPublish) {
                    vPublish.setTextColor(getResources().getColor(R.color.gray1));
                    isInPublish = true;
                    commit();
                }
            }
        });

        vTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplication(), AddTagActivity.class);
                startActivityForResult(intent, REQUEST_TAG_SELECT);
            }
        });


        vCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), CityListActivity.class);
                intent.putExtra("sendAll", false);
                startActivityForResult(intent, REQUEST_CITY_SELECT);
            }
        });


        vSelectedPhotos.setItemOnClickListener(new PublishPhotoShowView.GridPhotoShowItemClickListener() {
            @Override
            public void itemClick(List<ImageInfo> dataList, int pos) {
                Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
                // The photo viewer gets the thumbnail list and the tapped position through the
                // shared map keys "list" and "index" rather than Intent extras; with a null list
                // nothing is started.
                List<String> mPicUrls = null;
                if (dataList != null) {
                    mPicUrls = new ArrayList<String>();
                    for(int i = 0; i < dataList.size(); i++) {
                        ImageInfo info = dataList.get(i);
                        mPicUrls.add(info.getThumb());
                    }
                    LCApplication.mHashMap.put("list", mPicUrls);
                    LCApplication.mHashMap.put("index", pos);
                    startActivity(intent);
                }
            }

            @Override
            public void moreClick(List<ImageInfo> dataList, int pos) {
                Intent intent = new Intent(getApplicationContext(), PhotoSelectActivity.class);
                // The limit starts at nine and shrinks by the number of items that have a
                // non-empty source, because those stay in the grid outside the picker; for example
                // 5 items of which 2 have no source gives imageList of 2 thumbs and maxSize 9 - (5
                // - 2) = 6.
                int maxSize = 9;
                List<String> imageList = new ArrayList<String>();

                if (dataList != null) {
                    for(int i = 0; i < dataList.size(); i++) {
                        ImageInfo info = dataList.get(i);
                        if (info != null) {
                            // Only items without a source are handed to the picker as
                            // pre-selected, so the picker's answer replaces exactly these.
                            if (StringUtil.isEmpty(info.getSource())) {
                                imageList.add(info.getThumb());
                            }
                        }
                    }

                    maxSize = 9 - (dataList.size() - imageList.size());
                }
                // The "index" key carries the picker's selection limit here, while the same key
                // carries a position for the viewer.
                LCApplication.mHashMap.put("index", maxSize);
                LCApplication.mHashMap.put("SelectPhotos", imageList);
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }

            @Override
            public void delClick(List<ImageInfo> dataList, int pos) {
                // When the last photo is removed, the grid is reset with a null source, the same
                // state init sets up.
                if (dataList == null || dataList.size() == 0) {
                    vSelectedPhotos.setSource(null);
                }
            }

            @Override
            public void videoPlayClick(String videourl) {

            }
        });
    }

    @Override
    protected void init() {
        // The grid starts with a null source and the city with the one saved in ConfigManager.
        vSelectedPhotos.setSource(null);
        mCurCity = ConfigManager.getCurCity();
        vCity.setText(mCurCity.nameCn);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing here, but super still receives every result.
        if (resultCode == RESULT_OK) {
            List<String> photos = null;
            List<ImageInfo> imageList = null;
            switch (requestCode) {
                case REQUEST_PHOTO_SELECT:
                    // The selection is removed from the shared map after reading so a later result
                    // cannot pick up a stale list.
                    if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>)LCApplication.mHashMap.get("SelectPhotos");
                        LCApplication.mHashMap.remove("SelectPhotos");
                    }

                    // An empty selection resets the whole grid with a null source, including items
                    // that have a source.
                    if (photos == null || photos.size() == 0) {
                        vSelectedPhotos.setSource(null);
                    } else {
                        // Rebuilds the grid as items with a source first, then one new item per
                        // non-empty picked path stored as its thumb; for example 3 sourced items
                        // plus 4 picked paths give 7 items.
                        imageList = vSelectedPhotos.getSource();
                        List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
                        if (imageList != null) {
                            for (int i = 0; i < imageList.size(); i++) {
                                ImageInfo info = imageList.get(i);
                                if (info != null) {
                                    if (!StringUtil.isEmpty(info.getSource())) {
                                        imageInfoList.add(info);
                                    }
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

                case REQUEST_CITY_SELECT:
                    // Relies on the city picker returning a CityInfo under the "info" extra.
                    mCurCity = (CityInfo)data.getSerializableExtra("info");
                    vCity.setText(mCurCity.nameCn);
                    break;

                case REQUEST_TAG_SELECT:
                    mTagInfo = (BaseInfo<String>) data.getSerializableExtra("info");
                    // A null tag restores the "add tag" text and the no-tag icon, so the tag can
                    // be cleared.
                    if (mTagInfo == null) {
                        vTag.setText("添加标签");
                        vTagIcon.setImageResource(R.mipmap.ic_publish_no_tag);
                    } else {
                        vTagIcon.setImageResource(R.mipmap.ic_publish_tag);
                        vTag.setText(mTagInfo.getInfo());
                    }
                    break;
                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void commit() {
        String content = vContent.getText().toString();
        // Empty text stops the publish and restores the flag and color, so the user can tap again.
        if (StringUtil.isEmpty(content)) {
            UIUtil.showShortMessage("输入动态内容");
            vContent.findFocus();
            isInPublish = false;
            vPublish.setTextColor(getResources().getColor(R.color.black0));
        } else {
            List<ImageInfo> photos = vSelectedPhotos.getSource();
            if (photos != null && photos.size() > 0) {
                uploadImages(photos);
            } else {
                finalPublish(null);
            }
        }
    }

    /**
     * Each item's thumb path that exists as a file is compressed by PublicFunction.zoomPhoto2Local
     * and the result uploaded; items whose file is missing or whose compression gives an empty
     * path are left out of the upload.
     */
    private void uploadImages(final List<ImageInfo> photos) {
        List<File> fileList = new ArrayList<File>();
        for (int i = 0; i < photos.size(); i++) {
            ImageInfo info = photos.get(i);
            if (info != null) {
                String filePath = info.getThumb();
                File file = new File(filePath);
                if (file.exists()) {
                    String localPath = PublicFunction.zoomPhoto2Local(filePath);
                    if (!StringUtil.isEmpty(localPath)) {
                        File uploadFile = new File(localPath);
                        fileList.add(uploadFile);
                    }
                }
            }
        }

        NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(InfoPublishActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                List<String> pathList = new ArrayList<String>();
                for(int i = 0; i < photos.size(); i++) {
                    // Server paths are read under keys "liaochengimg0", "liaochengimg1" and so on,
                    // one per item in photos; for 3 photos it reads indexes 0 to 2 and skips any
                    // empty value.
                    String path = result.optString("liaochengimg" + i);
                    if (!StringUtil.isEmpty(path)) {
                        pathList.add(path);
                    }
                }

                // The dialog stays up while finalPublish starts; finalPublish's callbacks also
                // dismiss it if it is still set.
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

                isInPublish = false;
                vPublish.setTextColor(getResources().getColor(R.color.black0));
            }
        });

    }

    /**
     * Sends the current text, the tag id or null, the current city's id, a null fourth argument
     * and the uploaded paths, which are null for a text-only post.
     */
    private void finalPublish(List<String> pathList) {
        String content = vContent.getText().toString();
        String tagID = null;
        if (mTagInfo != null) {
            tagID = mTagInfo.getId();
        }

        NormalManager.instance().publishInfo(content, tagID, mCurCity.id, null, pathList, new ContentListener<String>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String result) {
                UIUtil.showShortMessage(result);

                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                // A new blank CityInfo is posted on the default EventBus so subscribers to
                // CityInfo events are told a post was made.
                EventBus.getDefault().post(new CityInfo());
                // RESULT_OK tells the starting activity that the post went through before this
                // screen closes.
                setResult(RESULT_OK);
                finish();
                isInPublish = false;
                vPublish.setTextColor(getResources().getColor(R.color.black0));
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                UIUtil.showShortMessage(msg);
                isInPublish = false;
                vPublish.setTextColor(getResources().getColor(R.color.black0));
            }
        });
    }
}
