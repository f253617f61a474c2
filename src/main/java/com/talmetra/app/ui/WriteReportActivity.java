/*
 * Screen that takes a block of text and sends it to one of several server calls, chosen by the
 * integer "type" extra read in init; only type 0 also carries photos. The text watcher enables the
 * commit button, the click handler blocks double taps with isInPublish, and commit picks the
 * request by mType. For type 0 with photos, uploadImages runs first and its success callback
 * passes the returned paths to tipsAdd. The photo picker and photo preview run as other
 * activities, and data passes to and from them through the shared LCApplication.mHashMap under the
 * keys "SelectPhotos", "list" and "index". A successful submission shows the server message and
 * closes the screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.UserManager;
import com.talmetra.app.module.ImageInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.PublishPhotoShowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReportActivity extends BaseActivity {

    // 请求码
    private static final int REQUEST_PHOTO_SELECT = 0;

    private ImageView vBack;
    private TextView vTitle;
    private TextView vCommit;
    private EditText vEditReport;
    private PublishPhotoShowView vSelectedPhotos;

    /**
     * Screen mode from the "type" extra: 0 tip supplement with photos, 1 report, 2 error feedback,
     * 3 and 4 reply; other values keep the layout's own title and hint.
     */
    private int mType;
    private String mID;
    /**
     * Second identifier sent with reports and replies, read from the "index" extra for type 1 and
     * from the "code" extra for types 3 and 4.
     */
    private String mCommentID;
    private String mTypeName;
    /**
     * True only while the edit text is non-empty; the text watcher updates it on every edit.
     */
    private boolean mCanSave = false; // 是否可发布
    /**
     * Set when a valid commit tap is accepted, and cleared when the empty-text check fails or a
     * photo upload fails.
     */
    private boolean isInPublish = false; // 是否避免重复点击
    private Dialog vLoadingDialog = null;
    /**
     * Set in each request's onPreExecute and cleared in its callbacks; commit does nothing while
     * it is true.
     */
    private boolean isCommit = false; // 是否在提交中，提交中避免重复点击

    /**
     * Parsed from the "info" extra for type 2 and sent with the feedback; stays null if parsing
     * fails.
     */
    private JSONObject mInfo;

    public WriteReportActivity() {
        super(R.layout.activity_write_report, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vTitle = (TextView) findView(R.id.title);
        vCommit = (TextView) findView(R.id.commit);
        vEditReport = (EditText) findView(R.id.edit_report);
        vSelectedPhotos = (PublishPhotoShowView) findView(R.id.report_img);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks are needed: mCanSave blocks empty text and isInPublish blocks a
                // second tap before the first submit resolves; the button turns gray while it is
                // busy.
                if (isInPublish == false && mCanSave) {
                    vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                    isInPublish = true;
                    commit();
                }
            }
        });
        vEditReport.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The colour and mCanSave follow the text on every edit, so clearing the field
                // disables commit again.
                if (StringUtil.isEmpty(content)) {
                    vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                    mCanSave = false;
                } else {
                    vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_blue));
                    mCanSave = true;
                }
            }
        });
        vSelectedPhotos.setItemOnClickListener(new PublishPhotoShowView.GridPhotoShowItemClickListener() {
            @Override
            public void itemClick(List<ImageInfo> dataList, int pos) {
                Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
                // Thumb paths and the tapped position go through the shared map, not intent
                // extras, under the keys "list" and "index".
                if (dataList != null) {
                    List<String> mPicUrls = new ArrayList<>();
                    for (int i = 0; i < dataList.size(); i++) {
                        ImageInfo imageInfo = dataList.get(i);
                        mPicUrls.add(imageInfo.getThumb());
                    }
                    LCApplication.mHashMap.put("list", mPicUrls);
                    LCApplication.mHashMap.put("index", pos);
                    startActivity(intent);
                }
            }

            @Override
            public void moreClick(List<ImageInfo> dataList, int pos) {
                Intent intent = new Intent(getApplicationContext(), PhotoSelectActivity.class);
                List<String> imageList = new ArrayList<>();
                // The picker limit is nine minus the items whose source is non-empty, because
                // onActivityResult keeps those in the grid whatever the picker returns. Example:
                // four items, one with a source and three without, gives imageList of three and
                // maxSize 9 - (4 - 3) = 8.
                int maxSize = 9;
                if (dataList != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        ImageInfo imageInfo = dataList.get(i);
                        if (imageInfo != null) {
                            // Only items with an empty source go to the picker as already
                            // selected; onActivityResult later replaces exactly these with the new
                            // selection.
                            if (StringUtil.isEmpty(imageInfo.getSource())) {
                                imageList.add(imageInfo.getThumb());
                            }
                        }
                    }
                    maxSize -= (dataList.size() - imageList.size());
                }
                LCApplication.mHashMap.put("index", maxSize);
                LCApplication.mHashMap.put("SelectPhotos", imageList);
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }

            @Override
            public void delClick(List<ImageInfo> dataList, int pos) {
                // When the last photo is removed, the grid is reset with null, the same state init
                // sets for type 0.
                if (dataList == null || dataList.size() == 0) {
                    vSelectedPhotos.setSource(null);
                }
            }

            @Override
            public void videoPlayClick(String videoUrl) {
            }
        });
    }

    @Override
    protected void init() {
        // A missing "type" extra defaults to 0, the tip supplement mode with the photo grid.
        mType = getIntent().getIntExtra("type", 0);
        mTypeName = getIntent().getStringExtra("typeName");
        // Only type 0 shows the photo grid; every other listed branch hides it.
        switch (mType) {
            default:
                break;
            case 0:
                vTitle.setText("贴士补充");
                vEditReport.setHint("请输入您要补充的内容");
                vSelectedPhotos.setVisibility(View.VISIBLE);
                vSelectedPhotos.setSource(null);
                mID = getIntent().getStringExtra("id");
                break;
            case 1:
                vTitle.setText("我要举报");
                vEditReport.setHint("请输入您的举报内容");
                vSelectedPhotos.setVisibility(View.GONE);
                mID = getIntent().getStringExtra("id");
                mCommentID = getIntent().getStringExtra("index");
                break;
            case 2:
                vTitle.setText("我要报错");
                vEditReport.setHint("请输入相关错误信息");
                vSelectedPhotos.setVisibility(View.GONE);
                String strInfo = getIntent().getStringExtra("info");
                try {
                    // A parse failure is only logged; mInfo stays null and type 2 still submits
                    // with it.
                    mInfo = new JSONObject(strInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                mID = getIntent().getStringExtra("id");
                mCommentID = getIntent().getStringExtra("code");
                vTitle.setText("回复");
                // For replies the hint comes from the "info" extra instead of a fixed string.
                vEditReport.setHint(getIntent().getStringExtra("info"));
                vSelectedPhotos.setVisibility(View.GONE);
                break;
            case 4:
                mID = getIntent().getStringExtra("id");
                mCommentID = getIntent().getStringExtra("code");
                vTitle.setText("回复");
                vEditReport.setHint(getIntent().getStringExtra("info"));
                vSelectedPhotos.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 提交内容
     */
    private void commit() {
        // Re-entry guard while a request is in flight; the empty-text branch also undoes the click
        // handler's isInPublish flag so the button can be tapped again.
        if (isCommit != true) {
            // 判断内容
            final String content = vEditReport.getText().toString();
            if (StringUtil.isEmpty(content)) {
                UIUtil.showShortMessage("请输入内容");
                vEditReport.findFocus();
                isInPublish = false;
                vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
            } else {// 判断是否有图片 如有需要先上传图片到服务器
                switch (mType) {
                    default:
                        break;
                    case 0:
                        // With photos, the upload runs first and tipsAdd is called from its
                        // success callback; without photos, tipsAdd gets a null image list.
                        List<ImageInfo> photos = vSelectedPhotos.getSource();
                        if (photos != null && photos.size() > 0) {
                            uploadImages(photos);
                        } else {
                            tipsAdd(null);
                        }
                        break;
                    case 1:
                        // The report is sent under the fixed kind "notice" with the id and the
                        // second identifier from the intent.
                        UserManager.instance().report("notice", mID, mCommentID, content, new ContentListener<String>() {
                            @Override
                            public void onPreExecute() {
                                isCommit = true;
                            }

                            @Override
                            public void onSuccess(String data) {
                                UIUtil.showShortMessage(data);
                                finish();
                                isCommit = false;
                            }

                            @Override
                            public void onError(String text) {
                                UIUtil.showShortMessage(text);
                                isCommit = false;
                            }
                        });
                        break;
                    case 2:
                        UserManager.instance().feedback(content, mInfo, new ContentListener<String>() {
                            @Override
                            public void onPreExecute() {
                                isCommit = true;
                            }

                            @Override
                            public void onSuccess(String data) {
                                UIUtil.showShortMessage(data);
                                isCommit = false;
                                finish();
                            }

                            @Override
                            public void onError(String text) {
                                UIUtil.showShortMessage(text);
                                isCommit = false;
                            }
                        });
                        break;
                    case 3:
                    case 4:
                        // Types 3 and 4 share one request; mTypeName from the "typeName" extra is
                        // passed through unchanged.
                        NormalManager.instance().comment(mTypeName, mID, content, mCommentID, new ContentListener<JSONObject>() {
                            @Override
                            public void onPreExecute() {
                                isCommit = true;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                isCommit = false;
                                UIUtil.showShortMessage(response.optString("message"));
                                //隐藏键盘
                                InputMethodManager inputManager =
                                        (InputMethodManager) vEditReport.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Hides the keyboard before the screen closes; flag 2 is
                                // InputMethodManager.HIDE_NOT_ALWAYS.
                                inputManager.hideSoftInputFromWindow(vEditReport.getWindowToken(), 2);
                                finish();
                            }

                            @Override
                            public void onError(String text) {
                                UIUtil.showShortMessage(text);
                                isCommit = false;
                            }

                            @Override
                            public void onNetWorkError() {
                                isCommit = false;
                            }
                        });
                        break;
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void uploadImages(final List<ImageInfo> photos) {
        // Builds the upload list from grid items whose thumb path exists as a local file; each
        // path goes through zoomPhoto2Local and is skipped if that returns an empty path.
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            ImageInfo imageInfo = photos.get(i);
            if (imageInfo != null) {
                String filePath = imageInfo.getThumb();
                File file = new File(filePath);
                if (file.exists()) {//文件存在
                    String localPath = PublicFunction.zoomPhoto2Local(filePath);
                    if (!StringUtil.isEmpty(localPath)) {
                        File upFile = new File(localPath);
                        fileList.add(upFile);
                    }
                }
            }
        }
        NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {
                // The loading dialog is kept in a field so both result callbacks can dismiss it.
                vLoadingDialog = DialogUtil.createLoadingDialog(WriteReportActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                List<String> pathList = new ArrayList<>();
                for (int i = 0; i < photos.size(); i++) {
                    // Server paths are read from keys "liaochengimg0" upward, one per grid item.
                    // With three photos it reads liaochengimg0 to liaochengimg2 and drops empty
                    // values, so pathList can be shorter than photos.
                    String path = result.optString("liaochengimg" + i);
                    if (!StringUtil.isEmpty(path)) {
                        pathList.add(path);
                    }
                }
                // tipsAdd runs before the dialog is dismissed, so the tip request starts while the
                // loading dialog is still shown.
                tipsAdd(pathList);
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                // A failed upload clears isInPublish so commit can be tapped again, and sets the
                // button colour to white.
                isInPublish = false;
                vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }
        });
    }

    /**
     * 发布贴士请求接口
     */
    private void tipsAdd(List<String> imgList) {
        // The text is read when the request is sent; after an upload, that is whatever the field
        // holds once the upload returns.
        String content = vEditReport.getText().toString();
        // The tip request uses mID from the "id" extra; imgList is null when there were no photos.
        UserManager.instance().tipsAdd(mID, content, imgList, new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String message) {
                UIUtil.showShortMessage(message);
                finish();
            }

            @Override
            public void onError(String message) {
                UIUtil.showShortMessage(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker result leaves the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PHOTO_SELECT:
                    List<String> photos = null;
                    // The selection is removed from the shared map after it is read, so a later
                    // result cannot pick up the same list.
                    if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>) LCApplication.mHashMap.get("SelectPhotos");
                        LCApplication.mHashMap.remove("SelectPhotos");
                    }
                    // An empty selection resets the grid to null, which also drops items that have
                    // a source.
                    if (photos == null || photos.size() == 0) {
                        vSelectedPhotos.setSource(null);
                    } else {
                        List<ImageInfo> imageList = vSelectedPhotos.getSource();
                        List<ImageInfo> imageInfoList = new ArrayList<>();
                        if (imageList != null) {
                            // Keeps grid items with a non-empty source, then appends a new
                            // ImageInfo for each non-empty picked path. Example: a grid with one
                            // sourced item and a picker returning two paths gives three items, the
                            // sourced one first.
                            for (int i = 0; i < imageList.size(); i++) {
                                ImageInfo imageInfo = imageList.get(i);
                                if (imageInfo != null) {
                                    if (!StringUtil.isEmpty(imageInfo.getSource())) {
                                        imageInfoList.add(imageInfo);
                                    }
                                }
                            }
                        }
                        for (int i = 0; i < photos.size(); i++) {
                            ImageInfo imageInfo = new ImageInfo();
                            String thumb = photos.get(i);
                            if (!StringUtil.isEmpty(thumb)) {
                                imageInfo.setThumb(thumb);
                                imageInfoList.add(imageInfo);
                            }
                        }
                        vSelectedPhotos.setSource(imageInfoList);
                    }
                    break;
                default:
                    break;
            }
        }
        // The superclass still receives every result, including the ones this screen handled.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
