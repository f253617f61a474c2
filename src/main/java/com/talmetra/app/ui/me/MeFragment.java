/*
 * Shows the current user's personal center: profile, level, tags, wallet balance, invite code and
 * a paged list of the user's own feed posts, with taps that open related screens. onCreateView
 * binds the views, registers for EventBus messages and calls init, which requests the profile and
 * the wallet separately and pushes each result to the views on the UI thread. Pull-to-refresh, the
 * tag and user-info events, and a saved background all rerun init, while scrolling to the bottom
 * pages feeds through onDataLoaded using the sign cursor. curUserId, sign, isLoadingMore and
 * tipDialog are shared state read and written across these asynchronous callbacks.
 */
package com.talmetra.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.flexbox.FlexboxLayout;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.pojo.Money;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.pojo.User;
import com.talmetra.app.pojo.UserInfo;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.common.HelpServiceFragment;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyRadiusImageView;
import com.talmetra.app.ui.home.feed.FeedFragment;
import com.talmetra.app.ui.msg.MsgFragment;
import com.talmetra.app.utils.Arith;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.CommonUIutils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeFragment extends FeedFragment {
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * Static, so every instance shares it; it records whether the last scroll passed one usable
     * screen height, and onEvent reads it to repost the to-top button state on request.
     */
    public static boolean isShowGoToTop = false;
    @BindView(R.id.root_nestview)
    NestedScrollView rootNestview;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.me_avatar)
    MyRadiusImageView meAvatar;
    @BindView(R.id.me_nickname)
    TextView meNickname;
    @BindView(R.id.me_bg)
    ImageView meBg;
    @BindView(R.id.me_setting_btn)
    QMUIRadiusImageView2 meSettingBtn;
    @BindView(R.id.me_my_money)
    TextView meMyMoney;
    @BindView(R.id.me_money_btn1)
    LinearLayout meMoneyBtn1;
    @BindView(R.id.me_money_btn2)
    LinearLayout meMoneyBtn2;
    @BindView(R.id.me_money_btn3)
    LinearLayout meMoneyBtn3;
    @BindView(R.id.me_money_btn4)
    LinearLayout meMoneyBtn4;
    @BindView(R.id.me_money_btn_group)
    LinearLayout meMoneyBtnGroup;
    @BindView(R.id.me_money_btn)
    TextView meMoneyBtn;
    @BindView(R.id.me_my_feed_div)
    ConstraintLayout meMyFeedDiv;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    private BaseRecyclerAdapter<Feed> mAdapter;
    @BindView(R.id.me_money_getzan)
    TextView meMoneyGetzan;
    @BindView(R.id.me_money_getzan_val)
    TextView meMoneyGetzanVal;
    @BindView(R.id.me_money_finish_title)
    TextView meMoneyFinishTitle;
    @BindView(R.id.me_money_finish_val)
    TextView meMoneyFinishVal;
    @BindView(R.id.me_money_degree_title)
    TextView meMoneyDegreeTitle;
    @BindView(R.id.me_money_degree_val)
    TextView meMoneyDegreeVal;
    @BindView(R.id.me_order_title)
    TextView meOrderTitle;
    @BindView(R.id.me_tag_title)
    TextView meTagTitle;
    @BindView(R.id.me_degree_title)
    TextView meDegreeTitle;
    @BindView(R.id.me_degree_desc)
    TextView meDegreeDesc;
    @BindView(R.id.me_invite_title)
    TextView meInviteTitle;
    @BindView(R.id.me_invite_code)
    TextView meInviteCode;
    @BindView(R.id.me_level_img)
    MyImageView meLevelImg;
    @BindView(R.id.me_tags)
    FlexboxLayout meTags;
    @BindView(R.id.me_tag_tip)
    TextView meTagTip;
    @BindView(R.id.me_tag_add_btn)
    QMUIRoundButton meTagAddBtn;
    @BindView(R.id.tag_edit_div)
    LinearLayout tagEditDiv;
    @BindView(R.id.meRefreshLayout)
    SmartRefreshLayout meRefreshLayout;
    @BindView(R.id.me_feed_title)
    TextView meFeedTitle;
    @BindView(R.id.me_feed_tip)
    TextView meFeedTip;
    @BindView(R.id.msg_btn1)
    LinearLayout msgBtn1;
    @BindView(R.id.msg_btn2)
    LinearLayout msgBtn2;
    @BindView(R.id.msg_btn3)
    LinearLayout msgBtn3;
    @BindView(R.id.msg_btn_group)
    LinearLayout msgBtnGroup;
    @BindView(R.id.me_root)
    ConstraintLayout meRoot;
    public static final String TITLE_FEED = "动态";
    private Feed curData;
    /**
     * Uid whose profile and feeds are requested; init fills it from AuthService when it is empty,
     * and the tag and user-info events reload it from there.
     */
    private String curUserId;

    /**
     * Loading dialog created in onActivityResult and dismissed by whichever upload or background
     * callback ends that flow.
     */
    QMUITipDialog tipDialog;

    /**
     * Views are bound before anything touches them, then the fragment registers for EventBus,
     * makes the status bar transparent in light mode, and wires scrolling and pull-to-refresh
     * before init sends the first requests; onDestroy unregisters to pair with this register.
     */
    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me, null);
        ButterKnife.bind(this, root);
        EventBus.getDefault().register(this);
        setStatusBarTransparent(getActivity());
        QMUIStatusBarHelper.setStatusBarLightMode(getActivity());

        initNestView();
        initMeRefreshLayout();
        init();

        return root;
    }

    /**
     * Declared sticky, so on registration it also receives the last sticky message posted earlier.
     * The tag and user-info keys reload the uid from AuthService before refreshing, so a changed
     * account or profile is picked up; scrolling and reposting go through runOnUiThread because
     * EventBus delivers on the posting thread by default.
     */
    @Override
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_tags")) {
            User user = AuthService.getParseUserInfo(getContext());
            if (user != null) {
                curUserId = user.getUid();
            }
            refresh();
        }

        if (msg.getKey().equals("ebus_refresh_user_info")) {
            User user = AuthService.getParseUserInfo(getContext());
            if (user != null) {
                curUserId = user.getUid();
            }
            refresh();
        }

        if (msg.getKey().equals("ebus_me_to_top")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootNestview.smoothScrollTo(0, 0);
                }
            });
        }

        // Reposts the to-top button as shown only when the last scroll left it shown; otherwise
        // nothing is posted.
        if (msg.getKey().equals("ebus_show_page_goTop")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowGoToTop) {
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", true));
                    }
                }
            });
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reruns init, which reloads both profile and wallet.
     */
    private void refresh() {
        init();
    }


    private void initNestView() {

        rootNestview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolled down to the bottom: load the next page of feeds
                if (scrollY >= (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && !isLoadingMore) {
                    // A load starts only when the position is at or past the end, the scroll is
                    // moving down, and no page is already loading. For example, content 3000 px
                    // tall in an 1800 px viewport counts as the bottom from scrollY 1200 on.
                    if (scrollY > oldScrollY) {
                        loadMore();
                    }
                }

                // Posts a sticky show or hide message on every scroll change, depending on whether
                // the offset exceeds one usable screen height, and mirrors that choice in
                // isShowGoToTop for a later repost.
                if (scrollY > QMUIDisplayHelper.getUsefulScreenHeight(rootNestview)) {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", true));
                    isShowGoToTop = true;

                } else {
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", false));
                    isShowGoToTop = false;
                }
            }
        });
    }


    /**
     * Runs the parent's initData first, then sends to_uid; the first put may store a null or empty
     * uid, which the second put overwrites with the logged-in uid when one exists. The profile and
     * wallet requests are independent, so either may answer first.
     */
    private void init() {
        super.initData();

        JSONObject requestParams = new JSONObject();
        requestParams.put("to_uid", curUserId);
        if (StringUtils.isEmpty(curUserId)) {
            User curUser = AuthService.getParseUserInfo(getContext());
            if (curUser != null) {
                curUserId = curUser.getUid();
                requestParams.put("to_uid", curUserId);
            }
        }

        HttpService.userInfoService.personalCenter(requestParams, new DataServiceHandle() {
            @Override
            public void Success(JSONObject obj, String msg) {
                // Only the profile request finishes the refresh layout; the wallet result has no
                // effect on it.
                finishRefreshLaout(meRefreshLayout, true);

                UserInfo userInfo = JSONObject.parseObject(obj.toString(), UserInfo.class);
                updateUserView(userInfo);
            }

            @Override
            public void Error(JSONObject obj) {
                // On failure the refresh layout is still finished, with an extra false argument.
                finishRefreshLaout(meRefreshLayout, true, false);
            }
        });

        //更新钱包
        HttpService.mallService.getUserBrokenMoney(new JSONObject(), new DataServiceHandle() {
            @Override
            public void Success(JSONObject obj, String msg) {

                Money money = JSONObject.parseObject(obj.toString(), Money.class);
                updateMoneyView(money);
            }

            // Wallet errors are ignored, so the balance keeps its previous text.
            @Override
            public void Error(JSONObject obj) {

            }
        });
    }

    protected void initMeRefreshLayout() {
        meRefreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        meRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        meRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Sets the inherited isPullUp flag before rerunning init.
                isPullUp = true;
                refresh();
            }
        });
    }

    /**
     * Network callbacks hand the parsed UserInfo here, and every view write goes through
     * runOnUiThread. The level object is read for the icon, number and percentage, so a response
     * without a level would throw inside the runnable.
     */
    private void updateUserView(UserInfo user) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                meAvatar.setImageURL(user.getAvatar());
                meNickname.setText(user.getNickname());
                meLevelImg.setImageURL(user.getLevel().getLevel_ico());

                if (StringUtils.isNotEmpty(user.getSpace_bg())) {
                    // A fixed query suffix is appended to the background URL; an empty space_bg
                    // leaves the current image in place. Glide center-crops the image and shows
                    // loading_bg both while loading and on error.
                    String curSpacebg = user.getSpace_bg() + "?imageMogr2/interlace/1/quality/75/thumbnail/999";
                    RequestBuilder request = Glide.with(getContext())
                            .load(curSpacebg)
                            .centerCrop()
                            .placeholder(R.drawable.loading_bg)
                            .error(R.drawable.loading_bg);
                    request.into(meBg);
                }

                meMoneyGetzanVal.setText(user.getDig_num_dig_me());
                meMoneyDegreeVal.setText(String.valueOf(user.getLevel().getLevel()));
                // A literal % is appended, so a percentage of 40 shows as 40%.
                meMoneyFinishVal.setText(user.getLevel().getLevel_percentage() + "%");

                meInviteCode.setText(user.getInvite());

                // Null and empty tag lists are treated alike: the chips are hidden and the add
                // button and tip are shown instead.
                if (user.getTags() != null && user.getTags().size() > 0) {
                    meTags.setVisibility(View.VISIBLE);
                    meTagAddBtn.setVisibility(View.GONE);
                    meTagTip.setVisibility(View.GONE);

                    initTags(meTags, user.getTags());

                } else {
                    meTags.setVisibility(View.GONE);
                    meTagAddBtn.setVisibility(View.VISIBLE);
                    meTagTip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Clears the container before adding one chip per tag, so repeated refreshes replace the chips
     * rather than duplicate them.
     */
    @Override
    public void initTags(FlexboxLayout container, List<Tag> tags) {
        container.removeAllViews();
        for (Tag item : tags) {
            container.addView(createTags(item));
        }
    }

    /**
     * Builds one outlined chip whose text and 1 dp border both use the tag's color string;
     * Color.parseColor throws IllegalArgumentException when that string is not a valid color such
     * as #RRGGBB.
     */
    @Override
    public QMUIRoundButton createTags(Tag item) {
        QMUIRoundButton button = new QMUIRoundButton(getContext());
        button.setText(item.getName());
        button.setTextColor(Color.parseColor(item.getColor()));
        ColorStateList strokeColor = ColorStateList.valueOf(Color.parseColor(item.getColor()));
        button.setStrokeColors(strokeColor);
        button.setStrokeData(QMUIDisplayHelper.dpToPx(1), strokeColor);

        ((QMUIRoundButtonDrawable) button.getBackground()).setCornerRadius(QMUIDisplayHelper.dpToPx(3));
        // Margins are set in raw pixels, while the corner radius above and the padding below are
        // converted from dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 20, 10);
        button.setLayoutParams(lp);

        // Zeroing the minimum sizes lets the chip shrink to its text plus the 10 dp by 5 dp
        // padding.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(
                QMUIDisplayHelper.dpToPx(10)
                , QMUIDisplayHelper.dpToPx(5)
                , QMUIDisplayHelper.dpToPx(10)
                , QMUIDisplayHelper.dpToPx(5)
        );

        return button;
    }


    /**
     * Divides the total by 100.0 through Arith.div with 2 as the last argument, so a total of
     * 12345 shows as 123.45; Double.parseDouble throws if the total is null or not numeric.
     */
    private void updateMoneyView(Money money) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                meMyMoney.setText("" + Arith.div(Double.parseDouble(money.getTotalmoney()), 100.0, 2));//元
            }
        });
    }


    /**
     * Both the add button and the chip area open the tag screen.
     */
    @OnClick({R.id.me_tag_add_btn, R.id.me_tags})
    public void go2Tags() {
        MeTagsFragment fragment = new MeTagsFragment();
        startFragment(fragment);
    }

    @OnClick({R.id.me_setting_btn, R.id.me_money_finish_val})
    public void go2Setting() {
        MeSettingFragment fragment = new MeSettingFragment();
        startFragment(fragment);
    }

    @OnClick({R.id.me_money_degree_val, R.id.me_degree_title})
    public void go2Degree() {
        go2Webview("http://www.mall.example/m/default/common/upgradedesc");
    }

    @OnClick(R.id.me_order_title)
    public void go2Order() {
        MeOrdersFragment fragment = new MeOrdersFragment();
        startFragment(fragment);
    }

    /**
     * Puts MeAddrsFragment.FROM_MANAGE under the from key in the arguments before starting the
     * fragment.
     */
    @OnClick(R.id.me_my_feed_div)
    public void go2Addr() {
        BaseFragment fragment = new MeAddrsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", MeAddrsFragment.FROM_MANAGE);
        fragment.setArguments(bundle);
        startFragment(fragment);
    }

    @OnClick(R.id.msg_btn1)
    public void go2Express() {
        go2Webview("http://www.mall.example/m/default/mall/logisticsdesc");
    }

    @OnClick({R.id.me_nickname, R.id.me_avatar})
    public void go2PersonalSetting() {
        MePersonalSettingFragment fragment = new MePersonalSettingFragment();
        startFragment(fragment);
    }

    @OnClick(R.id.me_money_btn3)
    public void go2Money() {
        MeMoneyFragment fragment = new MeMoneyFragment();
        startFragment(fragment);
    }

    @OnClick(R.id.me_money_btn4)
    public void go2Dig() {
        MeDigFragment fragment = new MeDigFragment();
        startFragment(fragment);
    }

    @OnClick(R.id.me_bg)
    public void changeBg() {
        // Opens a single-image picker with a camera option, caching under the app's external files
        // directory; request code 100 must match the check in onActivityResult, and doCrop
        // receives 540 and 268 for both pairs of arguments.
        String mypicsTempPath = getContext().getExternalFilesDir(null) + "/mypics/photos/";
        new ImagePicker()
                .pickType(ImagePickType.SINGLE)
                .maxNum(1)
                .needCamera(true)
                .cachePath(mypicsTempPath)//自定义图片缓存路径
                .doCrop(530 + 10, 255 + 13, 530 + 10, 255 + 13)
                .start(this, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择结果回调
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first picked image is used, sent under the key image0; the success handler
            // reads the uploaded id back from that same key.
            ArrayList<ImageBean> images = data.getParcelableArrayListExtra("ImageBeans");
            if (images.size() > 0) {
                ImageBean imageBean = images.get(0);
                JSONObject bodyParams = new JSONObject();
                List<FileDto> fileArr = new ArrayList<>();
                if (imageBean != null) {
                    fileArr.add(new FileDto("image" + 0, imageBean.getImagePath()));
                    bodyParams.put("files", fileArr);
                    // The dialog stays up across both requests; it is dismissed here on upload
                    // failure, or in changeBgRemote once the background is saved or rejected.
                    tipDialog = new QMUITipDialog.Builder(getContext())
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord("上传中")
                            .create();
                    tipDialog.show();
                    HttpService.commonService.uploadImage(bodyParams, new DataServiceHandle() {

                        @Override
                        public void Success(JSONObject obj, String msg) {
                            String imageIds = obj.getString("image0");
                            changeBgRemote(imageIds);

                        }

                        @Override
                        public void Error(JSONObject obj) {
                            tipDialog.dismiss();
                            ToastUtil.showWithLooper(getContext(), obj.getString("message"));
                        }
                    });
                }

            }
        }
    }

    /**
     * Second step of the background change: saves the uploaded file id as space_bg, and on success
     * reruns init on the UI thread so the new background is loaded; both outcomes dismiss the
     * dialog and toast the server message.
     */
    private void changeBgRemote(String fileId) {
        JSONObject requestParams = new JSONObject();
        requestParams.put("space_bg", fileId);
        HttpService.userInfoService.spacebg(requestParams, new DataServiceHandle() {
            @Override
            public void Success(JSONObject obj, String msg) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });

                ToastUtil.showWithLooper(getContext(), msg);
            }

            @Override
            public void Error(JSONObject obj) {
                if (tipDialog != null) {
                    tipDialog.dismiss();
                }

                ToastUtil.showWithLooper(getContext(), obj.getString("message"));
            }
        });
    }

    @OnClick(R.id.msg_btn3)
    public void go2HelpAndService() {
        HelpServiceFragment fragment = new HelpServiceFragment();
        startFragment(fragment);
    }

    public void go2Contact() {
        startFragment(MsgFragment.getContactFragment());
    }

    @OnClick(R.id.me_invite_code)
    public void copy() {
        // Copies whatever the invite label currently shows, so before the profile loads it copies
        // the layout's initial text.
        CommonUIutils.copyToClipboard(getContext(), meInviteCode.getText().toString());
    }


    /**
     * Set by loadMore and cleared when the feed request answers, with success or error, so the
     * scroll listener does not start another page load while one is pending.
     */
    private boolean isLoadingMore = false;
    /**
     * Paging cursor: the last non-empty sign seen in a loaded page, sent with the next load-more
     * request.
     */
    private String sign;

    /**
     * Marks loading before asking for the next page, with refresh false so the current sign is
     * sent.
     */
    @Override
    public void loadMore() {
        this.isLoadingMore = true;
        onDataLoaded(false);
    }

    @Override
    protected void onDataLoaded(final boolean refresh) {
        try {
            JSONObject requestParams = new JSONObject();
            if (!refresh && StringUtils.isNotEmpty(sign)) {
                requestParams.put("sign", sign);
            }
            requestParams.put("to_uid", curUserId);

            HttpService.feedService.list(requestParams, new DataServiceHandle() {
                @Override
                public void Success(JSONObject obj, String msg) {
                    try {
                        isLoadingMore = false;
                        if (refresh) {
                            finishPullAction(refreshLayout);
                        } else {
                            finishLoadMore(refreshLayout);
                        }

                        // Each item with a sign moves the cursor: for items signed a, empty and c,
                        // the cursor ends at c. Every item is flagged as the user's own before the
                        // list is passed on with the refresh flag.
                        final List<Feed> datas = JSON.parseArray(obj.getJSONArray("list").toString(), Feed.class);
                        for (int i = 0; i < datas.size(); i++) {
                            if (StringUtils.isNotEmpty(datas.get(i).getSign())) {
                                sign = datas.get(i).getSign();
                            }

                            datas.get(i).setIsmine(true);
                        }
                        updateFeedList(datas, refresh);

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The empty-feed tip is updated only on refresh, so an empty later
                                // page leaves the tip as it was.
                                if (refresh) {
                                    if (datas != null && datas.size() > 0) {
                                        meFeedTip.setVisibility(View.GONE);
                                    } else {
                                        meFeedTip.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        });

                    } catch (Exception ex) {
                        // Parse errors are printed and swallowed; isLoadingMore was already
                        // cleared above, so a later scroll can retry the page.
                        ex.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject obj) {
                    isLoadingMore = false;
                    if (refresh) {
                        finishPullAction(refreshLayout, false);
                    } else {
                        finishLoadMore(refreshLayout, false);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initFeedData() {
    }
}
