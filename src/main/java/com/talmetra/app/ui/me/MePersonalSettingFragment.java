/*
 * Shows and edits the signed-in user's profile. On creation it looks up the stored user id,
 * fetches that profile with personalCenter and fills the avatar, nickname, city, birthday, email,
 * mobile, sex buttons and tag chips from the reply. The top-bar button sends the edited text
 * fields in one update call. City, avatar, tags and mobile change through their own pickers,
 * screens or calls, and come back through sticky EventBus messages or onActivityResult. Each
 * successful write posts sticky refresh messages so other screens reload user info and the feed.
 */
package com.talmetra.app.ui.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.google.android.flexbox.FlexboxLayout;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.talmetra.app.R;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.pojo.User;
import com.talmetra.app.pojo.UserInfo;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.UserInfoService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.login.LoginBindPhoneFragment;
import com.talmetra.app.ui.third.citySelect.CityPickerFragment;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MePersonalSettingFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.me_avatar)
    MyImageView meAvatar;
    @BindView(R.id.text_nickname)
    EditText textNickname;
    @BindView(R.id.text_city)
    EditText textCity;
    @BindView(R.id.text_birthday)
    EditText textBirthday;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    @BindView(R.id.btn_change_avatar)
    TextView btnChangeAvatar;
    @BindView(R.id.rb_man)
    RadioButton rbMan;
    @BindView(R.id.rb_woman)
    RadioButton rbWoman;
    @BindView(R.id.personal_sex)
    RadioGroup personalSex;
    @BindView(R.id.text_email)
    EditText textEmail;
    @BindView(R.id.text_mobile)
    EditText textMobile;
    /**
     * Holds one rounded button per tag; initTags rebuilds its children on every profile load.
     */
    @BindView(R.id.me_tags)
    FlexboxLayout meTags;

    @Override
    protected View onCreateView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_personal_setting, null);
        ButterKnife.bind(this, view);
        // Binding must come first: registering a subscriber with a sticky method delivers any
        // stored sticky message to onEvent at once, and onEvent writes to the bound views.
        EventBus.getDefault().register(this);
        initTopbar();
        initData();
        return view;
    }

    /**
     * Sticky, so a message posted while this screen was covered is still delivered when it
     * registers. A city change reads the city from SPStorageUtils, shows it and sends it to the
     * server on its own. Tag and mobile changes re-fetch the whole profile, and updateView then
     * overwrites any unsaved edits in the text fields.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if(msg.getKey().equals("ebus_refresh_city_data")){
            City city = SPStorageUtils.getCity(getContext());
            if(city != null){
                this.textCity.setText(city.getName_cn());
                updateUserAddr();
            }
        }
        if(msg.getKey().equals("ebus_refresh_tags")){
            onDataLoaded(true);
        }
        if(msg.getKey().equals("ebus_refresh_mobile")){
            onDataLoaded(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, so the bus stops holding and calling this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_personal);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });

        // The right-hand text button gets a freshly generated view id, and tapping it calls
        // save().
        mTopBar.addRightTextButton("保存", QMUIViewHelper.generateViewId())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        save();
                    }
                });
    }

    /**
     * Sends only the city text to updateUserAddress, so a chosen city takes effect without
     * pressing save. On success it posts refresh messages for user info and the feed; on error it
     * shows the server's message.
     */
    private void updateUserAddr(){
        JSONObject params = new JSONObject();
        params.put("address", this.textCity.getText());
        HttpService.userInfoService.updateUserAddress(params,new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_info", ""));
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", null));
            }

            @Override
            public void Error(JSONObject error) {
                ToastUtil.showWithLooper(getContext(), error.getString("message"));
            }
        });
    }

    /**
     * Collects every editable text field and the sex choice into one update request. Mobile and
     * avatar are left out; they change through LoginBindPhoneFragment and choosePic.
     */
    private void save(){
        JSONObject params = new JSONObject();
        params.put("address", this.textCity.getText());
        params.put("nickname", this.textNickname.getText());
        params.put("birth", this.textBirthday.getText());
        params.put("email", this.textEmail.getText());
        // Maps the radio buttons to the server's sex code: man gives "2", woman "1", and neither
        // gives an empty string. updateView reads the same codes back.
        params.put("sex", rbMan.isChecked() ? "2" : rbWoman.isChecked() ? "1" : "");
        HttpService.userInfoService.update(params,new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_info", ""));
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", null));
                ToastUtil.showWithLooper(getContext(), message);
            }

            @Override
            public void Error(JSONObject error) {
                ToastUtil.showWithLooper(getContext(), error.getString("message"));
            }
        });
    }

    private void initData(){
        onDataLoaded(true);
    }

    /**
     * Reads the current user from SPStorageUtils and requests the profile for that uid. With no
     * stored user, no request is made and the fields keep their values. On success the reply is
     * parsed into UserInfo and passed to updateView.
     */
    private void onDataLoaded(boolean isInit) {
        try {
            JSONObject params = new JSONObject();
            User user =  SPStorageUtils.getCurUser(getContext());
            if(user != null){
                params.put("to_uid", user.getUid());
                HttpService.userInfoService.personalCenter(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject data, String message) {
                        UserInfo userInfo = JSONObject.parseObject(data.toString(), UserInfo.class);
                        updateView(userInfo);
                    }

                    @Override
                    public void Error(JSONObject error) {
                        ToastUtil.showWithLooper(getContext(), error.getString("message"));
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while reading the stored user or issuing the request is printed and
            // otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread because it is reached from the network callback. The sex buttons are
     * only ever set checked, so a code other than "1" or "2" leaves the previous selection in
     * place.
     */
    private void updateView(UserInfo user){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                meAvatar.setImageURL(user.getAvatar());
                textNickname.setText(user.getNickname());
                textCity.setText(user.getAddress());
                textBirthday.setText(user.getBirth());
                textEmail.setText(user.getEmail());
                textMobile.setText(user.getMobile());
                if("1".equals(user.getSex())){
                    rbWoman.setChecked(true);
                }else if("2".equals(user.getSex())){
                    rbMan.setChecked(true);
                }
                List<Tag> composeTags = user.getTags();
                initTags(meTags,composeTags);
            }
        });
    }

    /**
     * Removes the old chips first so repeated refreshes replace them rather than append; an empty
     * list leaves the layout empty.
     */
    public void initTags(FlexboxLayout layout,List<Tag> composeTags){
        layout.removeAllViews();
        for(Tag tag : composeTags){
            layout.addView(createTags(tag));
        }
    }

    /**
     * Builds an outlined chip whose text colour and 1dp stroke both come from the tag's colour
     * string. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public QMUIRoundButton createTags(Tag tag) {
        QMUIRoundButton button = new QMUIRoundButton(getContext());
        button.setText(tag.getName());
        int color = Color.parseColor(tag.getColor());
        button.setTextColor(color);
        ColorStateList colors = ColorStateList.valueOf(color);
        button.setStrokeColors(colors);
        button.setStrokeData(QMUIDisplayHelper.dpToPx(1), colors);
        // The cast relies on QMUIRoundButton using a QMUIRoundButtonDrawable as its background.
        // The corner radius is then set to 3dp.
        QMUIRoundButtonDrawable background = (QMUIRoundButtonDrawable) button.getBackground();
        background.setCornerRadius(QMUIDisplayHelper.dpToPx(3));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels (top and bottom 10, right 20), not dp like the stroke and
        // padding.
        layoutParams.setMargins(0,10,20,10);
        button.setLayoutParams(layoutParams);

        // Clearing both the TextView and View minimum sizes lets the chip shrink to its text plus
        // 10dp/5dp padding.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(QMUIDisplayHelper.dpToPx(10), QMUIDisplayHelper.dpToPx(5),
                QMUIDisplayHelper.dpToPx(10), QMUIDisplayHelper.dpToPx(5));
        return button;
    }

    /**
     * Opens at today's date. The picked date goes into the birthday field as yyyy-MM-dd and
     * reaches the server only when save is pressed. monthOfYear is zero-based like Calendar.MONTH,
     * so it is set directly: choosing 5 March 1990 gives 1990-03-05.
     */
    @OnClick(R.id.text_birthday)
    public void showDatePicker() {
                final Calendar c = Calendar.getInstance(Locale.CHINA);
                // 新建一个DatePickerDialog实例，参数分别是上下文，
                // DatePickerDialog.OnDateSetListener对象，以及默认年月日
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                textBirthday.setText(DateUtil.getDateFromatString(c.getTime(), "yyyy-MM-dd"));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    @OnClick(R.id.text_city)
    public void showCityPicker(){
        // The chosen city shows up here only when an ebus_refresh_city_data message reaches
        // onEvent, which reads it from SPStorageUtils.
        startFragment(new CityPickerFragment());
    }

    @OnClick(R.id.text_mobile)
    public void showMobile(){
        // A mobile change is reloaded here when an ebus_refresh_mobile message arrives.
        startFragment(new LoginBindPhoneFragment());
    }

    @OnClick(R.id.btn_change_tags)
    public void showChangeTags(){
        // Changed tags are reloaded here when an ebus_refresh_tags message arrives.
        startFragment(new MeTagsFragment());
    }

    @OnClick(R.id.btn_change_avatar)
    public void choosePic(){

        //自定义缓存位置,请在调用start前使用该方法
        String cachePath = getContext().getExternalFilesDir(null) + "/mypics/photos/";

        // Starts a single-image pick with a camera entry and a square crop. The result returns to
        // onActivityResult under request code 100.
        new ImagePicker()
                .pickType(ImagePickType.SINGLE)//设置选取类型(拍照ImagePickType.ONLY_CAMERA  单选ImagePickType.SINGLE  多选ImagePickType.MULTI)
                .maxNum(1)//设置最大选择数量(此选项只对多选生效，拍照和单选都是1，修改后也是1)
                .needCamera(true)//是否需要在界面中显示相机入口(类似微信)
                .cachePath(cachePath)//自定义缓存路径
                .doCrop(1, 1, 300, 300)
                .start(this,100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 100 from choosePic with an OK result and non-null data.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK && data != null){
            List<ImageBean> imageBeans = data.getParcelableArrayListExtra("ImageBeans");
            if(imageBeans.size() > 0){
                // Only the first picked image is used, since the pick is single-select.
                final ImageBean imageBean = imageBeans.get(0);
                JSONObject params = new JSONObject();
                List<FileDto> files  = new ArrayList<>();
                if(imageBean != null){
                    // "image"+0 gives the file key "image0". The upload is sent with project
                    // "uploading".
                    files.add(new FileDto("image"+0, imageBean.getImagePath()));
                    params.put("files",files);
                    params.put("project", "uploading");
                    HttpService.userInfoService.avatar(params, new DataServiceHandle() {
                        @Override
                        public void Success(JSONObject data, String message) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the local file rather than the returned URL, so the
                                    // new avatar appears without a download.
                                    Uri uri = Uri.fromFile(new File(imageBean.getImagePath()));
                                    meAvatar.setImageURI(uri);
                                    User user =  SPStorageUtils.getCurUser(getContext());
                                    user.setAvatar( data.getString("avatar") );
                                    // Writes the whole user back as JSON under storage_cur_user,
                                    // so later getCurUser calls return the new avatar URL.
                                    SPStorageUtils.put(  getContext(), "storage_cur_user", JSONObject.toJSONString(user));
                                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_user_info", ""));
                                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed", null));
                                }
                            });
                        }

                        @Override
                        public void Error(JSONObject error) {
                            ToastUtil.showWithLooper(getContext(), error.getString("message"));
                        }
                    });
                }
            }
        }
    }
}
