/*
 * Shows a one-to-one chat screen built on the IM UI kit's ChatLayout. onCreateView inflates the
 * layout, registers with EventBus, binds views and restores the ChatInfo from the JSON string in
 * the "chatInfo" argument; initTopbar and initData then read that ChatInfo. initData wires the
 * message-list callbacks: the long-press menu, an avatar tap that opens a person page, and resend.
 * It also installs CustomMessageDraw and routes the input panel's audio, camera, video, image and
 * file actions to permission checks or pickers. Picked images are sent from the picker callback,
 * while picked files arrive through onActivityResult.
 */
package com.talmetra.app.ui.msg;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.GlideEngine;
import com.talmetra.app.ui.home.find.PersonCenterFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.FilePickerConst;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MsgConversationFragment extends BaseFragment {
    String TAG = "MsgConversationFragment";
    View layout;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    /**
     * Parsed from the arguments, read by both init methods and handed to the settings screen.
     */
    ChatInfo mChatInfo;
    private ChatLayout chatLayout;

    int REQUESTCODE_FROM_ACTIVITY = 2222;
    private static int PERMISSIONS_REQUEST_CODE = 10;
    private static int TYPE_AUDIO = 1;
    private static int TYPE_CAMERA = 2;
    private int permissionType;

    /**
     * Public no-argument constructor, which the framework needs when it recreates the fragment.
     */
    public MsgConversationFragment() {
    }

    public MsgConversationFragment(String s, String s1, String s2) {
    }

    public MsgConversationFragment(String s, String s1, String s2, boolean z) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView() {
        // Inflated without a parent; BaseFragment receives the returned view.
        layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_conversation, null);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this, layout);
        // The "chatInfo" argument is required in practice: without it mChatInfo stays null and
        // initTopbar dereferences it.
        if (getArguments() != null) {
            String jsonStr = getArguments().getString("chatInfo");
            // fastjson maps the JSON string onto the kit's ChatInfo fields.
            mChatInfo = JSONObject.parseObject(jsonStr, ChatInfo.class);
        }
        initTopbar();
        initData();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, the last sticky EventBusMsg already posted is also
     * delivered when this fragment registers.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_conversation_isTop")) {
            Boolean isTop = (Boolean) msg.getMsg();
        }
    }

    private void initTopbar() {
        String title = mChatInfo.getChatName();
        // An empty or null chat name leaves the topbar's default title in place.
        if (StringUtils.isNotEmpty(title)) {
            topbar.setTitle(title);
        }
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        // Opens the settings screen, passing the same ChatInfo under "content"; putSerializable
        // requires ChatInfo to be Serializable.
        topbar.addRightImageButton(R.mipmap.ic_more, 1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment mFragment = new MsgConversationSettingFragment();
                Bundle bd = new Bundle();
                bd.putSerializable("content", mChatInfo);
                mFragment.setArguments(bd);
                startFragment(mFragment);
            }
        });
    }

    private void initData() {
        chatLayout = layout.findViewById(R.id.chat_layout);
        // 单聊组件的默认UI和交互初始化
        chatLayout.initDefault();
        // 传入单聊会话信息
        chatLayout.setChatInfo(mChatInfo);
        // 获取单聊面板的标题栏
        chatLayout.getTitleBar().setVisibility(View.GONE);
        // 单聊面板的其他定制行为
        MessageLayout messageLayout = chatLayout.getMessageLayout();
        messageLayout.setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                chatLayout.getMessageLayout().showItemPopMenu(position, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                // Looks up the sender's full profile by the single user ID shown on the bubble
                // before opening the person page.
                List<String> list = new ArrayList<>();
                list.add(messageInfo.getFromUser());
                V2TIMManager.getInstance().getUsersInfo(list, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
                    @Override
                    public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                        // Only the first result is read, since exactly one ID was requested.
                        // replace strips every occurrence of the IM prefix to get the app's uid.
                        // The uid is posted as a sticky event so PersonCenterFragment still
                        // receives it after it subscribes, even though the post happens after
                        // startFragment.
                        String uid = v2TIMUserFullInfos.get(0).getUserID().replace(getString(R.string.im_prefix), "");
                        BaseFragment mFragment = new PersonCenterFragment();
                        startFragment(mFragment);
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", uid));
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
            }

            @Override
            public void onMessageStatusClick(View view, int position, MessageInfo messageInfo) {
                // Tapping the status icon of a message resends that same MessageInfo.
                chatLayout.getMessageLayout().resend(messageInfo);
            }
        });
        //自定义消息处理
        messageLayout.setOnCustomMessageDrawListener(new CustomMessageDraw());
        //系统通知下关闭输入面板
        if (mChatInfo.getId().equals(getString(R.string.im_prefix) + getString(R.string.notify_id))) {
            chatLayout.getInputLayout().setVisibility(View.GONE);
        }
        // The audio, camera and video hooks only run permission checks here.
        chatLayout.getInputLayout().setAudioListener(new InputLayout.OnAudioListener() {
            @Override
            public void OnListener() {
                showAudioPermissionDialog();
            }
        });
        chatLayout.getInputLayout().setCameraListener(new InputLayout.OnCameraListener() {
            @Override
            public void OnListener() {
                showCameraPermissionDialog();
            }
        });
        chatLayout.getInputLayout().setVideoListener(new InputLayout.OnVideoListener() {
            @Override
            public void OnListener() {
                showVideoPermissionDialog();
            }
        });
        chatLayout.getInputLayout().setFileListener(new InputLayout.OnFileListener() {
            @Override
            public void OnImageListener() {
                selectPic();
            }

            @Override
            public void OnFileListener() {
                selectFile();
            }
        });
    }

    /**
     * 申请录音权限
     */
    private void showAudioPermissionDialog() {
        // Each handler overwrites PERMISSIONS_REQUIRED first, so allPermissionsGranted and
        // confirmPermission work on the set just assigned. confirmPermission runs only when some
        // permission in that set is missing. Nothing runs if the fragment is detached.
        if (getActivity() != null) {
            PERMISSIONS_REQUIRED = new String[]{
                    Manifest.permission.RECORD_AUDIO};

            if (!allPermissionsGranted()) {
                confirmPermission();
            }
        }
    }

    private void showCameraPermissionDialog() {
        if (getActivity() != null) {
            PERMISSIONS_REQUIRED = new String[]{
                    Manifest.permission.CAMERA};

            if (!allPermissionsGranted()) {
                confirmPermission();
            }
        }
    }

    private void showVideoPermissionDialog() {
        if (getActivity() != null) {
            // Video needs both the camera and the microphone, so both are checked together.
            PERMISSIONS_REQUIRED = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            };

            if (!allPermissionsGranted()) {
                confirmPermission();
            }
        }
    }
    /** 图片选择**/
    private void selectPic() {
        String mPicPath = getContext().getExternalFilesDir(null)+"/mypics/photos/";
        // Opens a portrait image gallery that allows up to 9 images, shown 4 per row, with a
        // camera button, preview, GIFs and compression at quality 40. The callback sends whatever
        // was chosen, and cancelling does nothing.
        PictureSelector.create(getActivity())
                .openGallery(PictureMimeType.ofImage())//图片.ofAll(),视频.ofVideo(),音频.ofAudio()
                .maxSelectNum(9)
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .isCamera(true)// 是否显示拍照按钮
                .isPreviewImage(true)
                .isCompress(true)
                .compressQuality(40)// 图片压缩  int
                .isGif(true)// 是否显示gif图片 true or false
                .setPictureStyle(getPictureStyle())// 动态自定义相册主题
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(GlideEngine.createGlideEngine())//采用第三方图片加载引擎：Glide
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
    /**文件选择**/

    private void selectFile() {
        // Limits the picker to the zip and rar extensions under one "ZIP" group, allowing up to 9
        // files; onActivityResult handles the REQUEST_CODE_DOC result.
        List<String> filters = new ArrayList<>();
        filters.add("zip");
        filters.add("rar");
        String[] zips = filters.toArray(new String[filters.size()]);
        FilePickerBuilder.getInstance()
                .setMaxCount(9) //optional
                .addFileSupport("ZIP", zips, R.drawable.ic_camera)
                .pickFile(getActivity());
    }

    /**
     * Builds the gallery theme used by selectPic. The status-bar font colour is kept, the title
     * bar is dark and the finish button has its own label.
     */
    private PictureParameterStyle getPictureStyle() {
        PictureParameterStyle
                pictureParameterStyle = new PictureParameterStyle();
        // 状态栏字体颜色
        pictureParameterStyle.isChangeStatusBarFontColor = false;
        // 导航栏背景色
        pictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e");
        // 完成按钮文字
        pictureParameterStyle.pictureCompleteText = "完成";
        return pictureParameterStyle;
    }

    /**
     * A null or empty list sends nothing. Otherwise each item's path is parsed as a Uri and sent
     * as a separate image message, in the order the picker returned them.
     */
    private void setImages(List<LocalMedia> result) {
        if (result != null && result.size() > 0) {
            for (LocalMedia localMedia : result) {
                Uri uri = Uri.parse(localMedia.getPath());
                chatLayout.getInputLayout().sendImage(uri);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo picker results are ignored here, because images go through selectPic's callback
        // instead.
        switch (requestCode) {
            case FilePickerConst.REQUEST_CODE_PHOTO:
                break;
            case FilePickerConst.REQUEST_CODE_DOC:
                // Cancelled picks and results without data are skipped.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    List uri2 = new ArrayList<>();
                    uri2.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                    // the picker stores Uri objects under this key
                    for (Object u : uri2) {
                        chatLayout.getInputLayout().sendFile((Uri) u);
                    }
                }
                break;
        }
    }
}
