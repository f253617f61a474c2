/*
 * Builds and sends an anonymous tree-hole post from text, city, an optional single image, a
 * read-then-burn flag and one of two post type codes. Text and city are edited on other screens
 * and come back over EventBus in onEvent. The anonymous identity arrives asynchronously from
 * ContentService.getAnonymous, while a timer-driven icon animation runs until the reply. publish
 * checks for text and an identity, uploads the image first if there is one, and only then calls
 * toPublish. On success toPublish returns to MainFragment and broadcasts the post type.
 */
package com.talmetra.app.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.talmetra.app.R;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.pojo.TreeHole;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.home.tree.TreeColors;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布树洞
 */
public class PublishTreeFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.tree_rootview)
    ConstraintLayout treeRootview;


    @BindView(R.id.publish_tree_name)
    LinearLayout publishTreeName;

    @BindView(R.id.publish_tree_avatar)
    MyImageView publishTreeAvatar;

    @BindView(R.id.publish_tree_nickname)
    TextView publishTreeNickname;

    //地图
    @BindView(R.id.btn_choose_location)
    QMUIRadiusImageView2 btnChooseLocation;
    /**
     * The last chosen city: it starts from the saved city, is replaced by "ebus_refresh_city"
     * events, and its id is sent as cid.
     */
    City city;
    @BindView(R.id.publish_tree_city)
    TextView publishTreeCity;

    //刷新
    @BindView(R.id.btn_change_theme)
    QMUIRadiusImageView2 btnChangeTheme;


    //内容设置
    @BindView(R.id.publish_tree_content)
    ConstraintLayout publishTreeContent;

    @BindView(R.id.publish_tree_text)
    TextView publishTreeText;

    @BindView(R.id.publish_tree_choose_img)
    LinearLayout publishTreeChooseImg;

    @BindView(R.id.publish_tree_img_div)
    ConstraintLayout publishTreeImgDiv;

    /**
     * The picked image, or null; whether it is set decides if publish uploads before publishing.
     */
    ImageBean imageBean;

    @BindView(R.id.puhlish_tree_img)
    ImageView puhlishTreeImg;


    @BindView(R.id.puhlish_tree_img_delete)
    ImageView puhlishTreeImgDelete;


    //可选图片-阅后即焚

    @BindView(R.id.publish_tree_image_readdel)
    ImageView publishTreeImageReaddel;

    //自定义标签
    @BindView(R.id.publish_tree_theme)
    LinearLayout publishTreeTheme;

    //提示1
    @BindView(R.id.publish_tree_tip1)
    TextView publishTreeTip1;
    //提示2
    @BindView(R.id.publish_tree_tip2)
    TextView publishTreeTip2;
    //提示3
    @BindView(R.id.publish_tree_tip3)
    LinearLayout publishTreeTip3;
    @BindView(R.id.publish_tree_location)
    LinearLayout publishTreeLocation;
    //提示4
    @BindView(R.id.publish_tree_tip4)
    TextView publishTreeTip4;

    //小美盟
    @BindView(R.id.btn_xmm)
    QMUIRoundButton btnXmm;

    @BindView(R.id.xmm_div)
    ConstraintLayout xmmDiv;

    //小欲望
    @BindView(R.id.btn_xyw)
    QMUIRoundButton btnXyw;

    @BindView(R.id.xyw_div)
    ConstraintLayout xywDiv;

    /**
     * Loading dialog created by publish and dismissed by whichever upload or publish callback ends
     * the flow.
     */
    QMUITipDialog tipDialog;


    //匿名身份
    TreeHole treeHole;

    /**
     * Toggled by setReadDel and sent as destroy_after_reading "1" or "0".
     */
    boolean isReadDel = false;//是否阅后即焚
    /**
     * Post type code sent with the post and passed to TreeColors; setXmm and setXyw switch it
     * between the two values.
     */
    String type = "10000911";//树洞类型

    /**
     * Frames cycled on the change-theme button while an identity request is pending.
     */
    int[] images = {R.mipmap.ic_change01, R.mipmap.ic_change02, R.mipmap.ic_change03};
    Timer animationTimer;
    public static final String UPLOAD_PREFIX = "image";
    /**
     * Message code the timer sends so the handler knows to advance the frame.
     */
    int SIGN = 0X11;
    /**
     * Index of the next frame in images; it wraps to 0 after the last frame.
     */
    int num = 0;
    /**
     * Becomes true once the identity request answers; the timer posts no frames while it is true.
     */
    boolean isDone = false;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_publish_tree, null);
        ButterKnife.bind(this, view);
        // Registered so onEvent receives the city and text results posted under
        // "ebus_refresh_city" and "ebus_refresh_tree_content".
        EventBus.getDefault().register(this);
        initTopbar();
        // initData needs the bound views because it writes the city name, recolours the page and
        // starts the button animation.
        initData();
        return view;
    }

    @Subscribe
    public void onEvent(EventBusMsg data) {
        // This subscriber is not sticky, so only events posted while the fragment is registered
        // arrive.
        if (data.getKey().equals("ebus_refresh_city")) {
            city = (City) data.getMsg();
            publishTreeCity.setText(city.getName_cn());
        } else if (data.getKey().equals("ebus_refresh_tree_content")) {
            String content = (String) data.getMsg();
            publishTreeText.setText(content);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化topbar
     */
    private void initTopbar() {
        mTopBar.setBottomDividerAlpha(0);
        mTopBar.setTitle("发布树洞");
        mTopBar.addLeftBackImageButton()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popBackStack();
                    }
                });

        mTopBar.addRightTextButton("发布", QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        //获取用户保存的city
        city = SPStorageUtils.getCity(getContext());
        // With no saved city the label keeps its layout text, and cid is sent as null unless a
        // city is picked later.
        if (city != null) {
            publishTreeCity.setText(city.getName_cn());
        }

        updateData();

    }


    /**
     * 树洞匿名接口
     */
    private void updateData() {
        // Each identity request recolours the page, clears isDone and restarts the frame
        // animation; both callbacks stop it through resetChangeThemeImg.
        this.setColor();
        isDone = false;
        startAnimation();
        ContentService.getAnonymous(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetChangeThemeImg();
                    }
                });
                //初始化匿名信息
                TreeHole treeHole = JSONObject.parseObject(data.toString(), TreeHole.class);
                // Until this identity is stored, publish refuses to run and shows a wait message.
                updateAnonymousView(treeHole);
            }

            @Override
            public void Error(JSONObject error) {
                // If the fragment is no longer attached it returns without resetting the icon or
                // showing a toast.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // A null error body gives a null message for the toast.
                String message = error == null ? null : error.getString("message");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetChangeThemeImg();
                        ToastUtil.show(activity, message);
                    }
                });
            }
        });
    }

    /**
     * 初始化匿名信息
     *
     * @param treeHole
     */
    private void updateAnonymousView(TreeHole treeHole) {
        // The identity is stored at once; only the avatar and nickname updates are posted to the
        // UI thread.
        this.treeHole = treeHole;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                publishTreeAvatar.setImageURL(treeHole.getIco());
                publishTreeNickname.setText(treeHole.getName());
            }
        });
    }

    /**
     * 设置背景颜色
     */
    private void setColor() {
        // The top bar and the page share one colour picked for the current type; Color.parseColor
        // throws if the string is not a colour it can parse.
        String color = TreeColors.getRandomColor(getContext(), type, "");
        mTopBar.setBackgroundColor(Color.parseColor(color));
        treeRootview.setBackgroundColor(Color.parseColor(color));
    }


    /**
     * 发布树洞
     *
     * @return
     */
    private boolean publish() {
        // Returns false after a toast when there is no text or no identity yet; true only means
        // the upload or publish request has been started.
        JSONObject publishParams = new JSONObject();
        String content = publishTreeText.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), "内容不能为空");
            return false;
        }
        if (treeHole == null) {
            ToastUtil.show(getContext(), "匿名身份获取中，请稍后");
            return false;
        }
        //开启消息提示

        tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在发布...")
                .create();
        tipDialog.show();
        // cid is null when no city was saved or picked.
        publishParams.put("cid", city == null ? null : Integer.valueOf(city.getId()));
        publishParams.put("anonymous_id", treeHole.getId());
        publishParams.put("content", content);
        publishParams.put("type", type);
        // destroy_after_reading is always sent, as the string "1" or "0".
        if (isReadDel) publishParams.put("destroy_after_reading", "1");
        else publishParams.put("destroy_after_reading", "0");

        //保存图片
        JSONObject uploadParams = new JSONObject();
        List<FileDto> files = new ArrayList<>();
        if (imageBean != null) {
            // The file is keyed "image0" (UPLOAD_PREFIX plus index 0), and the upload reply is
            // read back under that same key to get the stored image address.
            files.add(new FileDto(UPLOAD_PREFIX + 0, imageBean.getImagePath()));
            uploadParams.put("files", files);
            // Publishing continues only after the upload succeeds; on an upload error the dialog
            // closes and nothing is published.
            CommonService.uploadImage(uploadParams, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    //上传成功获取图片地址
                    String image = data.getString(UPLOAD_PREFIX + "0");
                    publishParams.put("images", image);
                    toPublish(publishParams);
                }

                @Override
                public void Error(JSONObject error) {
                    if (tipDialog != null) {
                        tipDialog.dismiss();
                    }
                }
            });
        } else {
            // Without an image the post goes out directly, with no images field.
            toPublish(publishParams);
        }
        return true;
    }

    public void toPublish(JSONObject publishParams) {
        ContentService.publishAnonymous(publishParams, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                // On success the stack returns to MainFragment, dropping any screens in between,
                // and the post type is broadcast under "ebus_refresh_tree".
                popBackStack(MainFragment.class);
                EventBus.getDefault().post(new EventBusMsg("ebus_refresh_tree", type));
                //发布成功
                ToastUtil.showWithLooper(getContext(), "发布成功");
            }

            @Override
            public void Error(JSONObject error) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }
                // The user sees the message field of the error body.
                ToastUtil.showWithLooper(getContext(), error.getString("message"));
            }
        });

    }


    @OnClick({R.id.btn_choose_location, R.id.publish_tree_city})
    public void chooseLocation() {
        // The picked city comes back as an "ebus_refresh_city" event, handled in onEvent.
        startFragment(new CityPickerFragment());
    }

    @OnClick(R.id.btn_change_theme)
    public void changeTheme() {
        // Recolours at once; updateData then recolours again and requests a new anonymous
        // identity.
        setColor();
        isDone = false;
        updateData();

    }

    /**
     * Stops the animation and restores the static icon; both identity callbacks call it on the UI
     * thread.
     */
    private void resetChangeThemeImg() {
        isDone = true;
        if (animationTimer != null) {
            animationTimer.cancel();
            animationTimer = null;
        }
        btnChangeTheme.setImageDrawable(getResources().getDrawable(R.mipmap.ic_change));
    }

    public void startAnimation() {
        // Created without a looper argument, the handler runs on the thread that calls
        // startAnimation. Here that is the UI thread (from onCreateView or a click), so frame
        // changes from timer ticks are applied there.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == SIGN) {
                    // A tick is skipped when the fragment has no activity.
                    if (getBaseFragmentActivity() != null) {
                        // The post-increment shows images[num] and then advances; with three
                        // frames num runs 0, 1, 2, and the check resets it to 0.
                        btnChangeTheme.setImageDrawable(getBaseFragmentActivity().getDrawable(images[num++]));
                        if (num >= images.length) {
                            num = 0;
                        }
                    }
                }
            }
        };
        animationTimer = new Timer();
        // Fires at once and then every 300 ms on the timer's own thread; while isDone is true the
        // ticks post nothing.
        animationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isDone) {
                    Message message = new Message();
                    message.what = SIGN;
                    handler.sendMessage(message);
                }
            }
        }, 0, 300);
    }


    @OnClick(R.id.publish_tree_choose_img)
    public void choosePic() {
        // Camera shots are cached under the app's external files directory in mypics/photos.
        String savePath = getContext().getExternalFilesDir(null) + "/mypics/photos/";
        ImagePicker imagePicker = new ImagePicker();
        imagePicker.pickType(ImagePickType.SINGLE)//设置选取类型(拍照ALBUM、单选SINGLE、多选MULTI)
                .maxNum(1)//设置最大选择数量(拍照和单选都是1，修改后也无效)
                .needCamera(true)//是否需要在界面中显示相机入口(类似微信那样)
                .cachePath(savePath)//自定义缓存文件路径(目录,无需创建)
                .start(this, 100);//启动
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one passed to start in choosePic; a cancelled result or one
        // without data leaves the current image unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            List<ImageBean> resultList = data.getParcelableArrayListExtra("ImageBeans");
            if (resultList.size() > 0) {
                //列表中至少有一条数据
                imageBean = resultList.get(0);
                // Only one of the preview block and the picker entry is visible at a time;
                // deletePic reverses this swap.
                publishTreeImgDiv.setVisibility(View.VISIBLE);
                publishTreeChooseImg.setVisibility(View.GONE);

                Uri uri = Uri.fromFile(new File(imageBean.getImagePath()));
                puhlishTreeImg.setImageURI(uri);

                if(type == "1000091"){
                    setReadDel();
                }
            }
        }

    }

    @OnClick(R.id.puhlish_tree_img_delete)
    public void deletePic() {
        // With imageBean cleared, publish skips the upload.
        imageBean = null;
        publishTreeImgDiv.setVisibility(View.GONE);
        publishTreeChooseImg.setVisibility(View.VISIBLE);

        puhlishTreeImg.setImageURI(null);

        // With imageBean now null, the guard in setReadDel no longer blocks, so an active
        // read-then-burn flag is switched off here.
        if (isReadDel) {
            setReadDel();
        }
    }

    @OnClick(R.id.publish_tree_tip3)
    public void setReadDel() {

        //如果开启阅后即焚且图片不为空且类型为小欲望时
        if(isReadDel && type == "1000091" && imageBean != null){
            ToastUtil.show(getContext(),"小欲望图片必须为阅后即焚模式");
        }else{
            // The assignment flips isReadDel, and the branch sets the icon for its new value.
            if (isReadDel = !isReadDel) {
                publishTreeImageReaddel.setImageDrawable(getResources().getDrawable(R.mipmap.treehole_readfire_icon_select));
            } else {
                publishTreeImageReaddel.setImageDrawable(getResources().getDrawable(R.mipmap.treehole_readfire_icon_normal));
            }
        }
    }

    @OnClick(R.id.btn_xmm)
    public void setXmm() {
        // Switching type recolours the page and swaps which description block is visible; the
        // read-then-burn flag and the chosen image stay as they are.
        type = "10000911";
        xmmDiv.setVisibility(View.VISIBLE);
        xywDiv.setVisibility(View.GONE);
        this.setColor();
    }

    @OnClick(R.id.btn_xyw)
    public void setXyw() {
        type = "1000091";
        xmmDiv.setVisibility(View.GONE);
        xywDiv.setVisibility(View.VISIBLE);
        this.setColor();
    }


    @OnClick(R.id.publish_tree_text)
    public void setContent() {
        // The editor is started first and the current text is posted afterwards; because the post
        // is sticky, the editor still receives it when it registers.
        startFragment(new PublishTreeContentFragment());
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_tree_content", publishTreeText.getText()));
    }

}
