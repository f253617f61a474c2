/*
 * Shows a rating, text, tag and photo form for a meal comment and submits it to the server. The
 * meal's JSON arrives as the "info" intent extra; init reads it and pre-fills the form from any
 * earlier "my_comment". findViews must run before init and setListeners, because both use the
 * views it looks up. On commit, commit checks the form, uploadImages uploads local photos and
 * merges their returned URLs with remote ones, and finalPublish sends the comment. isInPublish,
 * the commit text colour and vLoadingDialog are shared by these steps to block double submits and
 * report progress.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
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
import com.talmetra.app.module.ImageInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.PublishPhotoShowView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍:    美食评论发布界面
 */
public class FoodCommentPublishActivity extends BaseActivity {
    private ImageView vBack;
    private TextView vTitle;
    private TextView vCommit;

    private ImageView vStar01;
    private ImageView vStar02;
    private ImageView vStar03;
    private ImageView vStar04;
    private ImageView vStar05;
    /**
     * Kept in on-screen order, so index i holds the star for score i + 1; setStarStatus depends on
     * this order.
     */
    private List<ImageView> vStarViewList = null;
    /**
     * Zero means no star was chosen, and commit rejects that case; star clicks set 1 to 5.
     */
    private int mScore = 0;
    private TextView vScoreDesc;

    private EditText vContent;
    private PublishPhotoShowView vSelectedPhotos;
    private MultipleTextView vTagLayout;

    /**
     * Request code that onActivityResult matches to know the result comes from
     * PhotoSelectActivity.
     */
    private static final int REQUEST_PHOTO_SELECT = 0;
    private String mID;
    /**
     * Stays null when the "info" extra fails to parse, and then init leaves the form empty.
     */
    private JSONObject mInfo = null;

    /**
     * Set true when commit starts and reset on each validation failure or error. It is not reset
     * on success, because the activity then finishes.
     */
    private boolean isInPublish = false;
    /**
     * Created only when local files are uploaded, so each dismiss first checks it for null.
     */
    private Dialog vLoadingDialog = null;

    public FoodCommentPublishActivity() {
        super(R.layout.activity_food_comment_publish, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vTitle = (TextView) findView(R.id.title);
        vCommit = (TextView) findView(R.id.commit);
        vStar01 = (ImageView) findView(R.id.start01);
        vStar02 = (ImageView) findView(R.id.start02);
        vStar03 = (ImageView) findView(R.id.start03);
        vStar04 = (ImageView) findView(R.id.start04);
        vStar05 = (ImageView) findView(R.id.start05);
        // Added in order one to five, so the list index matches the star position used by
        // setStarStatus.
        vStarViewList = new ArrayList<ImageView>();
        vStarViewList.add(vStar01);
        vStarViewList.add(vStar02);
        vStarViewList.add(vStar03);
        vStarViewList.add(vStar04);
        vStarViewList.add(vStar05);
        vScoreDesc = (TextView) findView(R.id.score_desc);
        vContent = (EditText) findView(R.id.edit_comment);
        vSelectedPhotos = (PublishPhotoShowView) findView(R.id.comment_img);
        vTagLayout = (MultipleTextView) findView(R.id.tag_layout);
    }

    @Override
    protected void init() {
        // Any JSON parse error is only printed; the null check below then skips all pre-filling.
        String info = getIntent().getStringExtra("info");
        try {
            mInfo = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mInfo != null) {
            vTitle.setText(mInfo.optString("meal_name"));
            mID = mInfo.optString("id");
            //标签
            JSONArray jaTag = mInfo.optJSONArray("tags");
            if (jaTag != null) {
                vTagLayout.setShowType(1);
                List<BaseInfo<String>> dataList = new ArrayList<BaseInfo<String>>();
                for (int i = 0; i < jaTag.length(); i++) {
                    JSONObject tag = jaTag.optJSONObject(i);
                    if (tag != null) {
                        // Each available tag gets its array index as a string id, paired with its
                        // "name".
                        BaseInfo<String> baseInfo = new BaseInfo<String>(i + "", tag.optString("name"));
                        dataList.add(baseInfo);
                    }
                }
                vTagLayout.setDataSource(dataList);
            }
            //我的评论情况
            mScore = 0;
            // Clears the photo grid before pre-filling, so only images from "my_comment" can
            // appear.
            vSelectedPhotos.setSource(null);
            JSONObject myComment = mInfo.optJSONObject("my_comment");
            if (myComment != null) {
                // The stored star may fall outside 1 to 5; setStarStatus clamps it when called
                // below.
                mScore = myComment.optInt("star");
                String content = myComment.optString("content");
                vContent.setText(content);
                //tag
                JSONArray jaTags = myComment.optJSONArray("tags");
                if (jaTags != null && jaTags.length() > 0) {
                    List<BaseInfo<String>> tagList = new ArrayList<BaseInfo<String>>();
                    for (int i = 0; i < jaTags.length(); i++) {
                        String name = jaTags.optString(i);
                        if (!StringUtil.isEmpty(name)) {
                            // Selected tags also take their index in the "my_comment" tags array
                            // as the id.
                            BaseInfo<String> baseInfo = new BaseInfo<String>(i + "", name);
                            tagList.add(baseInfo);
                        }
                    }
                    vTagLayout.setSelectedData(tagList);
                }
                //图片
                JSONArray jaImgs = myComment.optJSONArray("images");
                if (jaImgs != null && jaImgs.length() > 0) {
                    List<ImageInfo> imgList = new ArrayList<ImageInfo>();
                    for (int i = 0; i < jaImgs.length(); i++) {
                        String img = jaImgs.optString(i);
                        if (!StringUtil.isEmpty(img)) {
                            ImageInfo imageInfo = new ImageInfo();
                            // Setting source as well as thumb marks a remote image: moreClick and
                            // onActivityResult treat entries with a non-empty source as remote and
                            // thumb-only entries as local files.
                            imageInfo.setSource(img);
                            imageInfo.setThumb(img);
                            imgList.add(imageInfo);
                        }
                    }
                    vSelectedPhotos.setSource(imgList);
                }
            }

            // Runs only when mInfo parsed, so without info the stars keep their layout images.
            setStarStatus();
        }
    }

    private void setStarStatus() {
        // Clamps the score to the 0 to 5 range before drawing, so an out-of-range stored value
        // still draws correctly.
        if (mScore < 0) mScore = 0;
        if (mScore > 5) mScore = 5;
        for (int i = 0; i < vStarViewList.size(); i++) {
            ImageView v = vStarViewList.get(i);
            // Lights each star whose one-based position is at most the score; with a score of 3,
            // stars one to three are on and four and five are off.
            if (i + 1 <= mScore) {
                v.setImageResource(R.mipmap.star_big_on);
            } else {
                v.setImageResource(R.mipmap.star_big_off);
            }
        }

        // A score of 0 stays with an empty description, so no label is shown before a star is
        // picked.
        String desc = "";
        if (mScore == 1) {
            desc = "  差";
        } else if (mScore == 2) {
            desc = "一般";
        } else if (mScore == 3) {
            desc = "  好";
        } else if (mScore == 4) {
            desc = "很好";
        } else if (mScore == 5) {
            desc = "特好";
        }
        vScoreDesc.setText(desc);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back in the title bar asks for confirmation just as onBackPressed does, since
                // leaving drops the unsent form.
                showConfirmDialog("正在发布评论，退出下次发布将需要重新填写相关内容，是否确定退出？");
            }
        });

        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a publish is running, so a second tap cannot send a duplicate
                // comment.
                if (!isInPublish) {
                    if (ConfigManager.getUser() == null) {
                        // A missing user opens login instead, leaving isInPublish false so the
                        // user can tap again afterwards.
                        startActivity(LoginBeforeActivity.class);
                    } else {
                        // Greys the button and sets the flag before commit; each failure path in
                        // commit, uploadImages and finalPublish turns it white again.
                        vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                        isInPublish = true;
                        commit();
                    }
                }
            }
        });

        vStar01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScore = 1;
                setStarStatus();
            }
        });
        vStar02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScore = 2;
                setStarStatus();
            }
        });
        vStar03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScore = 3;
                setStarStatus();
            }
        });
        vStar04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScore = 4;
                setStarStatus();
            }
        });
        vStar05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScore = 5;
                setStarStatus();
            }
        });

        vSelectedPhotos.setItemOnClickListener(new PublishPhotoShowView.GridPhotoShowItemClickListener() {
            @Override
            public void itemClick(List<ImageInfo> dataList, int pos) {
                Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
                if(dataList != null) {
                    List<String> mPicUrls = new ArrayList<String>();
                    for (int i = 0; i < dataList.size(); i++) {
                        ImageInfo info = dataList.get(i);
                        // The viewer gets thumb values, which hold the URL for remote images and
                        // the path for local ones.
                        mPicUrls.add(info.getThumb());
                    }
                    // PicShowActivity receives the list and the tapped position through the shared
                    // application map, not through the intent.
                    LCApplication.mHashMap.put("list", mPicUrls);
                    LCApplication.mHashMap.put("index", pos);
                    startActivity(intent);
                }
            }

            @Override
            public void moreClick(List<ImageInfo> dataList, int pos) {
                Intent intent = new Intent(getApplicationContext(), PhotoSelectActivity.class);
                List<String> imageList = new ArrayList<String>();

                // Nine images at most per comment, remote and local together.
                int maxSize = 9;

                if(dataList != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        ImageInfo info = dataList.get(i);
                        // Only thumb-only entries, the local files, are passed back to the
                        // selector as already selected.
                        if(info != null && StringUtil.isEmpty(info.getSource())) {
                            imageList.add(info.getThumb());
                        }
                    }
                    // Lowers the limit by the number of remote images; for 3 remote and 2 local,
                    // gap is 5 - 2 = 3 and maxSize is 9 - 3 = 6.
                    int gap = dataList.size() - imageList.size();
                    maxSize = maxSize - gap;
                }

                LCApplication.mHashMap.put("index", maxSize);//还可以选几张
                LCApplication.mHashMap.put("SelectPhotos", imageList);//已选择的
                startActivityForResult(intent, REQUEST_PHOTO_SELECT);
            }

            @Override
            public void delClick(List<ImageInfo> dataList, int pos) {
                // When the last photo is deleted, the grid source is set to null; commit then
                // treats this like no photos.
                if (dataList == null || dataList.size() == 0) {
                    vSelectedPhotos.setSource(null);
                }
            }

            @Override
            public void videoPlayClick(String videoUrl) {

            }
        });
    }

    private void showConfirmDialog(String message) {
        View view = View.inflate(getApplicationContext(), R.layout.view_web_alert, null);
        // The alert layout is shown as a custom dialog, and its content, cancel and ok views are
        // wired below.
        final DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(this, view);
        final Dialog dialog = dialogUtil.getCurDialog();

        TextView vContent = (TextView) view.findViewById(R.id.content);
        vContent.setText(message);

        TextView vCancel = (TextView) view.findViewById(R.id.cancel);
        TextView vOK = (TextView) view.findViewById(R.id.ok);
        vCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        vOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK closes the activity and the dialog; cancel only closes the dialog.
                finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled selection, leave the photo grid
        // unchanged.
        if (resultCode == RESULT_OK) {
            List<String> photos = null;
            switch (requestCode) {
                case REQUEST_PHOTO_SELECT: {
                    if (LCApplication.mHashMap.containsKey("SelectPhotos")) {
                        photos = (List<String>) LCApplication.mHashMap.get("SelectPhotos");
                        // Removes the key after reading, so an old selection is not read again on
                        // a later return.
                        LCApplication.mHashMap.remove("SelectPhotos");
                    }
                    // An empty or missing selection keeps only the remote images.
                    if (photos == null || photos.size() == 0) {
                        photos = new ArrayList<String>();
                    }

                    List<ImageInfo> imageList = vSelectedPhotos.getSource();
                    List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
                    //原地址
                    if (imageList != null) {
                        for (int i = 0; i < imageList.size(); i++) {
                            ImageInfo info = imageList.get(i);
                            // Keeps only remote entries from the current grid; earlier local
                            // entries are dropped and the returned list takes their place.
                            if (info != null && !StringUtil.isEmpty(info.getSource())) {
                                imageInfoList.add(info);
                            }
                        }
                    }
                    //本地地址
                    for (int i = 0; i < photos.size(); i++) {
                        ImageInfo info = new ImageInfo();
                        String thumb = photos.get(i);
                        if(!StringUtil.isEmpty(thumb)) {
                            info.setThumb(thumb);
                            imageInfoList.add(info);
                        }
                    }
                    vSelectedPhotos.setSource(imageInfoList);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void commit() {
        String content = vContent.getText().toString();
        // Checks run in order: a missing star is reported before empty text. Each failure resets
        // the flag and colour so the user can try again.
        if (mScore == 0) {
            UIUtil.showShortMessage("您还没为套餐打星级");
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else if (StringUtil.isEmpty(content)) {
            UIUtil.showShortMessage("输入评价内容");
            // Points the user to the empty text field before they retry.
            vContent.findFocus();
            isInPublish = false;
            vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        } else {
            //处理图片
            List<ImageInfo> photos = vSelectedPhotos.getSource();
            // A null or empty grid goes straight to finalPublish with a null path list, so no
            // upload is made.
            if (photos != null && photos.size() > 0) {
                uploadImages(photos);
            } else {
                finalPublish(null);
            }
        }
    }

    private void uploadImages(List<ImageInfo> photos) {
        final List<File> fileList = new ArrayList<File>();
        final List<String> oldImgList = new ArrayList<String>();
        for (int i = 0; i < photos.size(); i++) {
            ImageInfo info = photos.get(i);
            if (info != null) {
                String filePath = info.getThumb();
                // Thumbs holding an http or https URL are already on the server and are passed on
                // unchanged.
                if (filePath != null && (filePath.contains("http://") || filePath.contains("https://"))) {
                    oldImgList.add(filePath);
                } else {
                    File file =new File(filePath);
                    // Local files that no longer exist, or whose compressed copy comes back empty,
                    // are left out without a message.
                    if (file.exists()) {
                        // Uploads a copy made by zoomPhoto2Local, not the original file.
                        String localPath = PublicFunction.zoomPhoto2Local(filePath);
                        if(!StringUtil.isEmpty(localPath)) {
                            File uploadFile = new File(localPath);
                            fileList.add(uploadFile);
                        }
                    }
                }
            }
        }
        // When no local file is left to upload, only the remote URLs are published, and the list
        // may be empty.
        if (fileList == null || fileList.size() == 0) {
            finalPublish(oldImgList);
        } else {
            NormalManager.instance().uploadImage(fileList, new ContentListener<JSONObject>() {
                @Override
                public void onPreExecute() {
                    vLoadingDialog = DialogUtil.createLoadingDialog(FoodCommentPublishActivity.this);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    List<String> pathList = new ArrayList<String>();
                    for (int i = 0; i < fileList.size(); i++) {
                        // Reads one URL per uploaded file under the response key made from a fixed
                        // prefix and the file's index; missing keys are skipped, so fewer URLs
                        // than files can result.
                        String path = result.optString("liaochengimg" + i);
                        if (!StringUtil.isEmpty(path)) {
                            pathList.add(path);
                        }
                    }
                    if (oldImgList.size() > 0) {
                        // Remote URLs go first; for 2 remote and 3 uploaded files, the list sent
                        // is the 2 old URLs followed by the 3 new ones.
                        pathList.addAll(0, oldImgList);
                    }
                    finalPublish(pathList);
                    // The loading dialog is dismissed only after finalPublish has started the
                    // comment request.
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(String msg) {
                    // A failed upload stops publishing without a message and re-enables the
                    // button; no comment is sent.
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isInPublish = false;
                    vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                }
            });
        }
    }

    private void finalPublish(List<String> pathList) {
        String content = vContent.getText().toString();
        List<BaseInfo<String>> tags = vTagLayout.getSelectedData();
        // Reads content and selected tags again at send time, and sends the meal id, score and
        // image URL list. pathList may be null when no photos were chosen.
        NormalManager.instance().comment("meal", mID, content, null, mScore, pathList, tags, new ContentListener<JSONObject>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                UIUtil.showShortMessage(result.optString("message"));
                // RESULT_OK tells the caller that a comment was posted before this activity
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String msg) {
                // Closes the upload dialog, if one exists, and shows the server error text.
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                UIUtil.showShortMessage(msg);
                isInPublish = false;
                vCommit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once, since the unsent form would be
        // lost.
        showConfirmDialog("正在发布美食评论，退出下次发布将需要重新填写相关内容，是否确定退出？");
    }
}
