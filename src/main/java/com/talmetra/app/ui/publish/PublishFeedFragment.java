/*
 * Builds the compose screen for a feed post: text, an optional city and tag, and one media kind at
 * a time, which is up to nine photos, one video or one link. The field type records the chosen
 * kind, checkIsOnly refuses a second kind, and setType both updates it and recolors the three
 * bottom buttons. Tag, city and link values come back from other screens as sticky EventBus
 * messages handled in onEvent. publish checks the text, uploads any photos or video first, merges
 * the returned URLs into the request and hands it to toPublish, which returns to the main screen
 * and asks it to refresh.
 */
package com.talmetra.app.ui.publish;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.talmetra.app.R;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.pojo.Link;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.pojo.User;
import com.talmetra.app.pojo.VideoDto;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.OnRecyclerItemClickListener;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.GlideEngine;
import com.talmetra.app.ui.components.ImageUtil;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.dialog.IKnowDialog;
import com.talmetra.app.ui.publish.bean.ImageMedia;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.taobao.tlog.adapter.AdapterForTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PublishFeedFragment extends BaseFragment {

    /**
     * Prefix of the form keys under which photos are uploaded; publish appends a photo counter to
     * it and reads each returned URL back under the same key, so both loops there must number
     * photos the same way.
     */
    public static final String UPLOAD_PREFIX = "liaochengimg";
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.publish_avatar)
    MyImageView publishAvatar;
    @BindView(R.id.publish_feed_btn_image_text)
    TextView publishFeedBtnImageText;
    @BindView(R.id.publish_feed_btn_video_text)
    TextView publishFeedBtnVideoText;
    @BindView(R.id.publish_feed_btn_link_text)
    TextView publishFeedBtnLinkText;
    @BindView(R.id.publish_feed_images)
    RecyclerView publishFeedImages;
    @BindView(R.id.publish_feed_content)
    EditText publishFeedContent;
    @BindView(R.id.publish_feed_content_div)
    LinearLayout publishFeedContentDiv;
    @BindView(R.id.publish_feed_video)
    QMUIFloatLayout publishFeedVideo;
    @BindView(R.id.publish_feed_link_div)
    ConstraintLayout publishFeedLinkDiv;
    @BindView(R.id.btn_choose_location)
    QMUIRoundLinearLayout btnChooseLocation;
    @BindView(R.id.btn_choose_location_text)
    TextView btnChooseLocationText;
    @BindView(R.id.btn_choose_tag)
    QMUIRadiusImageView2 btnChooseTag;
    @BindView(R.id.btn_choose_tag_text)
    TextView btnChooseTagText;
    @BindView(R.id.publish_feed_link_title)
    TextView publishFeedLinkTitle;
    @BindView(R.id.publish_feed_link_img)
    MyImageView publishFeedLinkImg;
    @BindView(R.id.publish_feed_link_delete)
    ImageView publishFeedLinkDelete;
    /**
     * The three bottom media buttons; setType swaps their icons, and imageLayout also anchors the
     * latest-photo popup in showImageView.
     */
    @BindView(R.id.publish_feed_btn_link)
    QMUIRadiusImageView2 linkLayout;
    @BindView(R.id.publish_feed_btn_image)
    QMUIRadiusImageView2 imageLayout;
    @BindView(R.id.publish_feed_btn_video)
    QMUIRadiusImageView2 videoLayout;

    /**
     * Photo grid adapter; its items are the chosen photos, followed by a plus tile (an ImageMedia)
     * when there is room. Code here tells tiles from photos with instanceof ImageMedia.
     */
    private BaseRecyclerAdapter<LocalMedia> mAdapter;
    /**
     * Popup built by showImageView, kept so the popup's own image click can dismiss it.
     */
    QMUIPopup mNormalPopup;
    /**
     * Loading dialog shown by publish and dismissed by whichever upload or publish callback ends
     * the flow.
     */
    QMUITipDialog tipDialog;
    boolean hasPlusBtn;
    /**
     * 选中的图片类型1图片/2视频/3连接
     */
    private int type = 0;
    /**
     * 图片
     */
    public static final int TYPE_IMAGE = 1;
    /**
     * 视频
     */
    public static final int TYPE_VIDEO = 2;
    /**
     * 连接
     */
    public static final int TYPE_LINK = 3;

    /**
     * City sent with the post as its id; set from the picker message or from the server default in
     * initData, and when null the city param is null.
     */
    private City city;
    private Tag tag;
    /**
     * Page preview fetched by loadLink; publish takes the link branch only when this is non-null
     * and the photo grid is empty.
     */
    private Link linkData;
    /**
     * The single chosen video with its file path, cover path and length in seconds; null when
     * none, which chooseVideo and publish both check.
     */
    VideoDto videoDto;
    /**
     * Raw URL from the link message, sent as url next to the preview fields.
     */
    private String linkUrl;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish_feed, null);
        ButterKnife.bind(this, root);
        // Sticky messages already posted are delivered during this call and onEvent writes to
        // bound views, so this must stay after ButterKnife.bind.
        EventBus.getDefault().register(this);
        initTopbar();
        initData();
        publishFeedContent.setFocusable(true);
        publishFeedContent.setFocusableInTouchMode(true);
        return root;
    }

    /**
     * Dispatches on the message key. A tag pick tints the tag button and label red, a city sets
     * the location label, a link starts the preview fetch, and the init key only reopens the
     * keyboard. EventBus keeps a sticky message until it is removed, so one posted before this
     * fragment registers is still delivered.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getKey().equals("ebus_refresh_tags")) {
            tag = (Tag) eventBusMsg.getMsg();
            btnChooseTagText.setText(tag.getName());
            btnChooseTagText.setTextColor(getResources().getColor(R.color.app_color_btn_red));
            btnChooseTag.setImageDrawable(getResources().getDrawable(R.mipmap.publish_tag_red));
        }
        if (eventBusMsg.getKey().equals("ebus_refresh_city")) {
            city = (City) eventBusMsg.getMsg();
            btnChooseLocationText.setText(city.getName_cn());
            showKeyboardAndPic();
        }
        if (eventBusMsg.getKey().equals("ebus_refresh_feed_link")) {
            String link = (String) eventBusMsg.getMsg();
            // The link box is shown at once with a placeholder title; loadLink later fills the
            // real title and image, or clears the box through deleteLinkData if the fetch fails.
            loadLink(link);
            linkUrl = link;
            publishFeedLinkDiv.setVisibility(View.VISIBLE);
            publishFeedLinkTitle.setText(getString(R.string.publish_feed_link_tip));
            showKeyboardAndPic();
        }
        if (eventBusMsg.getKey().equals("ebus_refresh_feed_init")) {
            showKeyboardAndPic();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        QMUIKeyboardHelper.hideKeyboard(publishFeedContent);
    }

    /**
     * Opens the soft keyboard for the text box after a short delay.
     */
    private void showKeyboardAndPic() {
        QMUIKeyboardHelper.showKeyboard(publishFeedContent, 10);
    }

    /**
     * Shows the stored user's avatar and asks the server for profile info so a saved city becomes
     * the default location; with no stored user both steps are skipped. It then builds the photo
     * grid, which publish and choosePic need because they read mAdapter.
     */
    private void initData() {
        User user = SPStorageUtils.getCurUser(getContext());
        if (user != null) {
            publishAvatar.setImageURL(user.getAvatar());
            // 查询是否有city 为了设置默认值
            HttpService.userInfoService.getInfo(new JSONObject(), new DataServiceHandle() {
                @Override
                public void Success(JSONObject object, String code) {
                    // Only a non-empty city_id sets a default; the address string becomes the
                    // city's display name.
                    if (StringUtils.isNotEmpty(object.getString("city_id"))) {
                        City city = new City();
                        city.setId(Integer.parseInt(object.getString("city_id")));
                        city.setName_cn(object.getString("address"));
                        setCity(city);
                    }
                }

                @Override
                public void Error(JSONObject object) {

                }
            });
        }
        handleType();
        initImageRecycleView();
    }

    /**
     * For a non-null city it saves the city, keeps it as the post's city and sets the label.
     * runOnUiThread lets it be called from the network callback in initData whatever thread that
     * runs on.
     */
    private void setCity(City city) {
        if (city != null) {
            SPStorageUtils.setCity(getContext(), city);
            this.city = city;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnChooseLocationText.setText(city.getName_cn());
                }
            });
        } else {
            this.city = SPStorageUtils.getCity(getContext());
            if (city != null) {
                btnChooseLocationText.setText(city.getName_cn());
            }
        }

    }

    /**
     * Takes the newest photo on the device from ImageUtil and offers it in a popup over the image
     * button.
     */
    private void getPics() {
        String path = (String) ImageUtil.getLatestPhoto(getContext()).second;
        showImageView(path);
        Log.i("TAG", "getPics: ");
    }

    /**
     * Inflates a thumbnail of the given file into a popup 80 dp wide, anchored on imageLayout with
     * an arrow, shadow, 1 px border and 20 dp edge margin.
     */
    private void showImageView(String path) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_publish_feed_image, null);
        MyImageView myImageView = view.findViewById(R.id.new_image);
        myImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<LocalMedia> conventImages = new ArrayList<>();
                LocalMedia localMedia = new LocalMedia();

                // setImages ignores an empty list, so this click only closes the popup.
                setImages(conventImages);
                if (mNormalPopup != null) {
                    mNormalPopup.dismiss();
                }
            }
        });
        myImageView.setImageURI(Uri.fromFile(new File(path)));

        mNormalPopup = QMUIPopups.popup(getContext(), QMUIDisplayHelper.dpToPx(80))
                .preferredDirection(0)
                .view(view)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .edgeProtection(QMUIDisplayHelper.dp2px(getContext(), 20))
                .offsetYIfBottom(QMUIDisplayHelper.dp2px(getContext(), 10))
                .shadow(true)
                .arrow(true)
                .borderColor(getResources().getColor(R.color.color2HeavyGray))
                .borderWidth(1)
                .animStyle(3)
                .show(imageLayout);
    }

    /**
     * Sets an empty title, a left close button that leaves the screen, and a custom send button on
     * the right, 30 dp high with 12 dp top and 10 dp right margins, whose click runs publish.
     */
    private void initTopbar() {
        mTopBar.setTitle("");
        mTopBar.addLeftImageButton(R.mipmap.feed_delete, 0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });
        RelativeLayout sendBtn = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_publish_feed_btn, null);
        int height = QMUIDisplayHelper.dpToPx(30);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        sendBtn.setGravity(Gravity.CENTER_VERTICAL);
        params.setMargins(0, QMUIDisplayHelper.dpToPx(12), QMUIDisplayHelper.dpToPx(10), 0);
        mTopBar.addRightView(sendBtn, 1, params);
        QMUIRoundButton btnSend = sendBtn.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Returns false only when the text is empty; otherwise it shows the loading dialog and returns
     * true at once while uploads run. Exactly one branch runs, in this order: photos when the grid
     * holds any item, else the link when linkData is set, else the video when videoDto is set,
     * else a text-only post. Each branch that succeeds ends in toPublish, and each failure
     * dismisses the dialog.
     */
    private boolean publish() {
        final JSONObject params = new JSONObject();
        if (StringUtils.isEmpty(publishFeedContent.getText().toString())) {
            ToastUtil.show(getContext(), "内容不能为空");
            return false;
        }
        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在发布...")
                .create();
        tipDialog.show();
        // A missing city goes as null and a missing tag as an empty string.
        params.put("city", city != null ? city.getId() : null);
        params.put("tag", tag != null ? tag.getId() : "");
        params.put("content", publishFeedContent.getText());
        // 上传图片
        final JSONObject fileParams = new JSONObject();
        List<FileDto> images = new ArrayList<>();
        final List<LocalMedia> allFeedImages = mAdapter.getItems();
        if (allFeedImages.size() > 0) {
            int i = 0;
            // For items [A, B, plus], A's compressed file goes up under UPLOAD_PREFIX + "0" and
            // B's under UPLOAD_PREFIX + "1"; the plus tile adds nothing.
            for (LocalMedia image : allFeedImages) {
                if (!(image instanceof ImageMedia)) {
                    images.add(new FileDto(UPLOAD_PREFIX + i, image.getCompressPath()));
                    i++;
                }
            }
            fileParams.put("files", images);
            HttpService.commonService.uploadImage(fileParams, new DataServiceHandle() {
                @Override
                public void Success(JSONObject object, String code) {
                    String images = "";
                    // The response is read with the same photo counter as the upload loop,
                    // skipping the plus tile wherever it sits.
                    int n = 0;
                    for (int i = 0; i < allFeedImages.size(); i++) {
                        if (!(allFeedImages.get(i) instanceof ImageMedia)) {
                            images = images + object.getString(UPLOAD_PREFIX + n) + ",";
                            n++;
                        }
                    }
                    // Each URL is followed by a comma and the last comma is trimmed, so two photos
                    // give "urlA,urlB" in the images param.
                    if (images.endsWith(",")) {
                        images = images.substring(0, images.length() - 1);
                    }
                    params.put("images", images);
                    toPublish(params);
                }

                @Override
                public void Error(JSONObject object) {
                    tipDialog.dismiss();
                    ToastUtil.showWithLooper(getContext(), object.getString("message"));
                }
            });
        } else {
            // Link posts send the preview fields and the raw URL; nothing is uploaded.
            if (this.linkData != null) {
                params.put("wx_title", this.linkData.getWx_title());
                params.put("wx_image", this.linkData.getWx_image());
                params.put("wx_desc", this.linkData.getWx_desc());
                params.put("url", linkUrl);
                toPublish(params);
            } else {
                // 先上传视频 再发布
                if (videoDto != null) {
                    // The cover goes up under key image0 and the video file under key video in one
                    // request, and the response is read back by those same keys.
                    images.add(new FileDto("image0", videoDto.getCover()));
                    // This directory is created here, and the success callback deletes
                    // compress.mp4 inside it if that file exists.
                    String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getActivity().getPackageName() + "/"
                            + "mypics/video/";
                    File parentFile = new File(basePath);
                    if (!parentFile.exists()) { // 判断是否存在
                        parentFile.mkdirs();// 创建文件夹
                    }
                    final String newPath = basePath + "compress.mp4";

                    AdapterForTLog.logi(this.getClass().getName(),  "---onSuccess");
                    images.add(new FileDto("video", videoDto.getVideoPath()));
                    fileParams.put("files", images);
                    HttpService.commonService.uploadImage(fileParams, new DataServiceHandle() {
                        @Override
                        public void Success(JSONObject object, String code) {
                            // 删除压缩视频文件
                            File tempVideo = new File(newPath);
                            if (tempVideo.exists()) {
                                tempVideo.delete();
                            }

                            String image0 = object.getString("image0");
                            String videoUrl = object.getString("video");
                            // An empty video URL counts as a failed upload and nothing is
                            // published. The loading dialog is dismissed on this path.
                            if (StringUtils.isEmpty(videoUrl)) {
                                if (tipDialog != null) {
                                    tipDialog.dismiss();
                                }
                                ToastUtil.showWithLooper(getContext(), "视频上传失败，请稍后上传！");
                            } else {
                                params.put("images", image0);
                                params.put("video_url", videoUrl);
                                // Length in whole seconds, as computed in chooseVideo.
                                params.put("video_time", videoDto.getVideoTime());
                                toPublish(params);
                            }
                        }

                        @Override
                        public void Error(JSONObject object) {
                            if (tipDialog != null) {
                                tipDialog.dismiss();
                            }
                            ToastUtil.showWithLooper(getContext(), object.getString("message"));
                        }
                    });
                } else {
                    // Text-only post carrying just city, tag and content.
                    toPublish(params);
                }
            }
        }

        return true;
    }

    /**
     * Sends the assembled params to the feed service. Success dismisses the loading dialog and
     * pops back to MainFragment before the delayed refresh; failure dismisses it and shows the
     * server message, leaving this screen and its content in place.
     */
    public void toPublish(JSONObject params) {
        HttpService.feedService.publish(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String code) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                popBackStack(MainFragment.class);
                // The refresh is posted through the main looper, so the calling thread is not
                // blocked, whichever thread this callback arrives on.
                // The feed refresh is posted sticky and one second later, so the home screen gets
                // it after the back stack has popped, even if it subscribes late.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 首页刷新
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", 0));
                    }
                }, 1000);
            }

            @Override
            public void Error(JSONObject object) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                ToastUtil.showWithLooper(getContext(), object.getString("message"));
            }
        });
    }

    @OnClick(R.id.btn_choose_location)
    public void chooseLocation() {
        // Opens the city picker; the choice comes back as the ebus_refresh_city message handled in
        // onEvent.
        startFragment(new CityPickerFragment());
    }

    @OnClick({R.id.btn_choose_tag, R.id.btn_choose_tag_text})
    public void chooseTag() {
        BaseFragment fragment = new PublishTagsFragment();
        Bundle bundle = new Bundle();
        if (tag != null) {
            bundle.putString("tagId", tag.getId());
        }
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    @OnClick({R.id.publish_feed_btn_image, R.id.publish_feed_btn_image_text})
    public void choosePic() {
        if (checkIsOnly(TYPE_IMAGE) && mAdapter.getItems().size() == 0) {
            selectPic();
        }
    }

    /**
     * Opens a multi-select gallery of up to nine images in 4 columns, with camera, preview, gifs,
     * portrait lock and compression at quality 60, preselecting the photos already in the grid.
     * The picks come back to setImages, which merges them into the grid.
     */
    private void selectPic() {
        String sdcardPath = getContext().getExternalFilesDir(null) + "/";
        String rootPath = sdcardPath + "mypics/photos/";
        List<LocalMedia> selectList = mAdapter.getItems();
        // The plus tile, wherever it sits, is removed before the list is handed to the selector as
        // its current selection, so only real media is passed.
        for (int i = selectList.size() - 1; i >= 0; i--) {
            if (selectList.get(i) instanceof ImageMedia) {
                selectList.remove(i);
            }
        }
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(true)
                .isPreviewImage(true)
                .selectionData(selectList)
                .isCompress(true)
                .compressQuality(60)
                .isGif(true)
                .setPictureStyle(getPictureStyle())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        setImages(result);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Gallery style shared by the photo and video pickers: dark title bar, status bar font color
     * left unchanged, and a custom label for the complete button.
     */
    private PictureParameterStyle getPictureStyle() {
        // 相册主题
        PictureParameterStyle mPictureParameterStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        // 相册列表标题栏背景颜色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e");

        mPictureParameterStyle.pictureCompleteText = "完成";
        return mPictureParameterStyle;
    }

    /**
     * Builds the five-column photo grid, its adapter, drag reordering by long press and view
     * caching. It must run before anything reads mAdapter.
     */
    private void initImageRecycleView() {
        final GridLayoutManager mgr = new GridLayoutManager(getContext(), 5);
        publishFeedImages.setLayoutManager(mgr);
        mAdapter = new BaseRecyclerAdapter<LocalMedia>(getContext(), null) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_publish_image;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, LocalMedia item) {
                GridLayoutManager.LayoutParams rlp = (GridLayoutManager.LayoutParams) holder.getView(R.id.root_view).getLayoutParams();
                // Square cells: each side is (screen width - 20 dp) / 5, e.g. a 1080 px screen
                // where 20 dp is 60 px gives 204 px.
                int width = (QMUIDisplayHelper.getScreenWidth(PublishFeedFragment.this.getContext()) - QMUIDisplayHelper.dpToPx(20)) / 5;
                rlp.height = width;
                holder.getView(R.id.root_view).setPadding(2, 2, 2, 2);

                if (item instanceof ImageMedia) {
                    ImageMedia media = (ImageMedia) item;
                    // The plus tile shows its drawable without a delete badge and opens the picker
                    // when tapped.
                    holder.getImageView(R.id.item_image).setImageDrawable(getResources().getDrawable(media.getImage()));
                    holder.getImageView(R.id.item_delete_img).setVisibility(View.GONE);
                    holder.setClickListener(R.id.item_image, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectPic();
                        }
                    });
                } else {
                    // Photos are shown from their compressed file, the same file publish uploads.
                    Uri uri = Uri.fromFile(new File(item.getCompressPath()));
                    holder.getImageView(R.id.item_image).setImageURI(uri);
                    holder.getImageView(R.id.item_delete_img).setVisibility(View.VISIBLE);
                    holder.setClickListener(R.id.item_delete_img, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAdapter.remove(position);
                            // After a removal, a lone plus tile means no photos are left, so it is
                            // removed too and the media kind is cleared. Otherwise a tile is
                            // appended when under nine items and none ends the list, e.g. deleting
                            // one of nine photos leaves eight and the tile makes nine again.
                            if (mAdapter.getItemCount() == 1 && mAdapter.getItem(0) instanceof ImageMedia) {
                                mAdapter.remove(0);
                                setType(0);
                            } else if (mAdapter.getItemCount() < 9 && !(mAdapter.getItem(mAdapter.getItemCount() - 1) instanceof ImageMedia)) {
                                mAdapter.add(mAdapter.getItemCount(), getPlusBtn());
                            }
                        }
                    });
                }
            }
        };
        publishFeedImages.setAdapter(mAdapter);
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            // 设置滑动类型标记
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int swipeFlags = 0;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();// 得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();// 得到目标ViewHolder的position
                List<LocalMedia> items = mAdapter.getItems();
                if (fromPosition < toPosition) {
                    // 分别把中间所有的item的位置重新交换
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(items, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(items, i, i - 1);
                    }
                }
                mAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A gray background marks the cell while it is dragged; clearView resets it to
                // transparent (0).
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
            }
        };
        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(publishFeedImages);
        publishFeedImages.addOnItemTouchListener(new OnRecyclerItemClickListener(publishFeedImages) {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // 最后一项不可拖动
                int position = vh.getLayoutPosition();
                if (position != mAdapter.getItems().size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }
        });
        // Caches up to 50 cell views before reuse and turns on a high-quality drawing cache.
        publishFeedImages.setItemViewCacheSize(50);
        publishFeedImages.setDrawingCacheEnabled(true);
        publishFeedImages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * A plus tile is skipped and never counts as a match. Photos match on compress path alone.
     */
    private boolean containsImage(LocalMedia image) {
        List<LocalMedia> adapterItems = mAdapter.getItems();
        for (LocalMedia newImage : adapterItems) {
            boolean isBtn = newImage instanceof ImageMedia;
            if (isBtn) {
                continue;
            }
            if (!isBtn && newImage.getCompressPath().equals(image.getCompressPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges the picked items into a copy of the grid's items, skipping any whose compressed path
     * is already shown, then appends a plus tile if there is room and replaces the adapter data. A
     * null or empty list changes nothing, the media kind included.
     */
    private void setImages(List<LocalMedia> conventImages) {
        if (conventImages != null && conventImages.size() > 0) {
            List<LocalMedia> newImages = new ArrayList<>();
            newImages.addAll(mAdapter.getItems());
            for (LocalMedia image : conventImages) {
                if (!containsImage(image)) {
                    newImages.add(image);
                }
            }
            addPlusBtn(newImages);
            mAdapter.setData(newImages);
            // setType changes views, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setType(TYPE_IMAGE);
                }
            });
        }
    }

    /**
     * Appends a tile only for 1 to 8 items: 3 photos become 4 items and 8 become 9, while 9 get no
     * tile and an empty list stays empty.
     */
    private void addPlusBtn(List<LocalMedia> newImages) {
        if (newImages.size() > 0 && newImages.size() < 9) {
            newImages.add(getPlusBtn());
        }
    }

    /**
     * A new ImageMedia marked type 2 with the add-picture drawable; code in this file checks only
     * its class, not the type value.
     */
    private ImageMedia getPlusBtn() {
        ImageMedia btn = new ImageMedia();
        btn.setType(2);
        btn.setImage(R.mipmap.trip_picture_add);
        return btn;
    }

    /**
     * Shows the video with its cover in a width by height box inside publishFeedVideo, wrapped in
     * a LinearLayout so the delete button removes the whole box. Deleting clears videoDto and the
     * media kind, so publish falls back to a text post and another kind can be chosen.
     */
    private void addVideo(VideoDto videoDto, int width, int height) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_video, null);
        VideoView videoview = view.findViewById(R.id.item_video);
        Uri localUri = Uri.fromFile(new File(videoDto.getVideoPath()));
        videoview.setVideoURI(localUri);
        MyImageView myImageView = view.findViewById(R.id.item_delete_img);
        final LinearLayout layout = new LinearLayout(getContext());
        ImageView cover = view.findViewById(R.id.item_cover);
        cover.setImageURI(Uri.fromFile(new File(videoDto.getCover())));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        layout.addView(view);
        myImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishFeedVideo.removeView(layout);
                PublishFeedFragment.this.videoDto = null;
                setType(0);
            }
        });
        setType(TYPE_VIDEO);
        publishFeedVideo.addView(layout, layoutParams);
    }

    @OnClick({R.id.publish_feed_btn_link, R.id.publish_feed_btn_link_text})
    public void chooseLink() {
        if (checkIsOnly(TYPE_LINK)) {
            startFragment(new PublishFeedLinkFragment());
        }
    }

    @OnClick({R.id.publish_feed_btn_video, R.id.publish_feed_btn_video_text})
    public void chooseVideo() {
        if (checkIsOnly(TYPE_VIDEO)) {
            if (videoDto != null) {
                ToastUtil.show(getContext(), "只能添加一条视频");
            } else {
                PictureSelector.create(getActivity())
                        .openGallery(PictureMimeType.ofVideo())
                        .maxVideoSelectNum(1)
                        .isCompress(true)
                        .compressQuality(40)
                        .isPreviewVideo(true)
                        .setPictureStyle(getPictureStyle())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> result) {
                                LocalMedia item = result.get(0);
                                String coverPath = getVideoThumbnail(item.getRealPath());
                                if (coverPath != null) {
                                    // The box side is (screen width - 50 px) / 3, used for both
                                    // sides; e.g. 1080 px gives 343 px.
                                    int width = (QMUIDisplayHelper.getScreenWidth(getContext()) - 50) / 3;
                                    VideoDto videoDto = new VideoDto();
                                    videoDto.setVideoPath(item.getRealPath());
                                    videoDto.setCover(coverPath);
                                    // getDuration is in milliseconds and integer division keeps
                                    // whole seconds, e.g. 15400 becomes 15.
                                    videoDto.setVideoTime(item.getDuration() / 1000);
                                    PublishFeedFragment.this.videoDto = videoDto;
                                    addVideo(videoDto, width, width);
                                } else {
                                    ToastUtil.show(getContext(), "添加失败，请重新添加！");
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        }
    }

    /**
     * type 0 means no media yet, so any kind passes; otherwise only the active kind passes, e.g.
     * with a video (2) chosen, choosePic asks for 1 and gets a toast and false.
     */
    private boolean checkIsOnly(int chooseType) {
        if (type != 0 && chooseType != type) {
            ToastUtil.show(getContext(), "一次只能发布一种类型的动态");
            return false;
        }
        return true;
    }

    @OnClick(R.id.publish_feed_link_delete)
    public void deleteLinkData() {
        publishFeedContent.setText("");
        publishFeedLinkImg.setImageURL("");
        publishFeedLinkTitle.setText("");
        publishFeedLinkDiv.setVisibility(View.GONE);
        linkData = null;
        setType(0);
    }

    /**
     * 获取链接
     */
    public void loadLink(String url) {
        JSONObject params = new JSONObject();
        params.put("url", url);
        // The preview is stored in linkData before the view update is queued, so publish sees it
        // even if that update has not run yet.
        HttpService.feedService.grabNew(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject object, String code) {
                final Link link = JSONObject.parseObject(object.toString(), Link.class);
                // A page without a title uses its description as the title.
                if (StringUtils.isEmpty(link.getWx_title())) {
                    link.setWx_title(link.getWx_desc());
                }
                linkData = link;
                updateLinkView(link);
            }

            @Override
            public void Error(final JSONObject data) {
                // On failure the server message is shown in a dialog and the link state is reset,
                // both on the UI thread because they touch views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final IKnowDialog dialog = new IKnowDialog(getContext());
                        dialog.setData("提示", data.getString("message"));
                        dialog.setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        deleteLinkData();
                    }
                });
            }
        });


    }

    /**
     * Fills the text box with the page description, replacing anything typed, shows the image and
     * title, and marks the media kind as link, all on the UI thread.
     */
    public void updateLinkView(final Link link) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                publishFeedContent.setText(link.getWx_desc());
                publishFeedLinkImg.setImageURL(link.getWx_image());
                String wx_title = link.getWx_title();
                publishFeedLinkTitle.setText(wx_title);
                setType(TYPE_LINK);
            }
        });
    }

    /**
     * Grabs a frame from the video, compresses it to JPEG at quality 40 and writes it to a fixed
     * capture.png under VideoCapture, so each call overwrites the last cover. Returns that path,
     * or null if reading or writing fails; a null frame also ends in null, since the compress call
     * then throws and the outer catch takes it.
     */
    public String getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String newPath = null;
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            try {
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getActivity().getPackageName() + "/"
                        + "VideoCapture/";
                File parentFile = new File(basePath);
                if (!parentFile.exists()) { // 判断是否存在
                    parentFile.mkdirs();// 创建文件夹
                }
                File tempFile = new File(basePath + "capture.png");
                FileOutputStream fao;
                try {
                    fao = new FileOutputStream(tempFile);
                    fao.write(baos.toByteArray());
                    fao.flush();
                    fao.close();
                    newPath = basePath + "capture.png";
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // release runs on every path so the retriever's native resources are freed.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
                // Ignore failures while cleaning up.
            }
        }
        return newPath;
    }

    /**
     * Writes a bitmap as PNG to imgPath/fileName, creating the folder and replacing any existing
     * file; PNG is lossless, so the quality 100 has no effect. Returns true only when the write
     * finished without an I/O error.
     */
    public boolean saveBitmapAsFile(Bitmap data, String imgPath, String fileName) {
        // 新建文件夹
        File folder = new File(imgPath);
        if (!folder.exists())
            folder.mkdirs();
        boolean result = false;
        // 将要保存图片的路径
        File file = new File(imgPath, fileName);
        try {
            if (file.exists()) {
                file.delete();
            }
            Log.d("FileCache", "Saving File To Cache " + file.getPath());
            FileOutputStream fos = new FileOutputStream(file);
            data.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @OnTextChanged(R.id.publish_feed_content)
    public void feedContentChanged() {
        String content = publishFeedContent.getText().toString();
        QMUIRoundButton button = mTopBar.getRootView().findViewById(R.id.btn_send);
        if (StringUtils.isNotEmpty(content)) {
            button.setBackgroundColor(getResources().getColor(R.color.app_color_btn_red));
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.colorMiddleGray));
        }
    }

    /**
     * 设置底部btn图片和文字颜色
     */
    private void setType(int type) {
        // Stores the kind that checkIsOnly compares against, then shows the matching button's icon
        // and label in red and the others gray; 0 or any other value grays all three.
        this.type = type;
        if (TYPE_IMAGE == type) {
            linkLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_link_gray));
            imageLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_image));
            videoLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_video_gray));
            publishFeedBtnImageText.setTextColor(getResources().getColor(R.color.app_color_btn_red));
            publishFeedBtnVideoText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
            publishFeedBtnLinkText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
        } else if (TYPE_VIDEO == type) {
            linkLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_link_gray));
            imageLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_image_gray));
            videoLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_video));
            publishFeedBtnImageText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
            publishFeedBtnVideoText.setTextColor(getResources().getColor(R.color.app_color_btn_red));
            publishFeedBtnLinkText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));

        } else if (TYPE_LINK == type) {
            linkLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_link));
            imageLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_image_gray));
            videoLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_video_gray));
            publishFeedBtnImageText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
            publishFeedBtnVideoText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
            publishFeedBtnLinkText.setTextColor(getResources().getColor(R.color.app_color_btn_red));

        } else {
            linkLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_link_gray));
            imageLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_image_gray));
            videoLayout.setImageDrawable(getResources().getDrawable(R.mipmap.ic_video_gray));
            publishFeedBtnImageText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
            publishFeedBtnVideoText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
            publishFeedBtnLinkText.setTextColor(getResources().getColor(R.color.color_publish_btn_text));
        }
    }

    private void handleType() {
    }
}
