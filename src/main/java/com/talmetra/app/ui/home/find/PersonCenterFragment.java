/*
 * Builds another user's profile page on top of FeedFragment's feed list. onCreateView inflates
 * once, looks up the header views and registers with EventBus. The sticky uid event then triggers
 * the profile load and the first feed page. Profile and feed requests answer through
 * DataServiceHandle callbacks, and anything that touches header views is posted to the UI thread.
 * curUserId gates every load, so nothing is requested before the uid arrives. sign, the feed
 * cursor held by FeedFragment, is cleared on refresh and advanced by each page received.
 */
package com.talmetra.app.ui.home.find;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.pojo.User;
import com.talmetra.app.pojo.UserInfo;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.components.MyRadiusImageView;
import com.talmetra.app.ui.home.feed.FeedFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心（他人主页）：头像、昵称、等级、签名、获赞数、印象标签，下面是此人的动态列表。
 * 打开者在 startFragment 之后以粘性事件 ebus_refresh_userid 传入 uid；资料来自 /y/userinfo/personalCenter
 * {to_uid}，动态来自 /y/feed/list2 {to_uid, sign}（sign 为上一页最后的游标，只在加载更多时发送）。
 * 动态卡片的显示和操作沿用 FeedFragment（同 MeFragment），下拉刷新资料和动态，上拉加载更多。
 */
public class PersonCenterFragment extends FeedFragment {

    /**
     * Inflated once and handed back again by later onCreateView calls.
     */
    private View root;
    private QMUITopBarLayout mTopBar;
    private ImageView personBg;
    private MyRadiusImageView personAvatar;
    private TextView personNickname;
    private MyRadiusImageView personLevelImg;
    private TextView personInfo;
    private TextView personSign;
    private TextView personDigVal;
    private TextView personLevelVal;
    private FlexboxLayout personTags;
    private TextView personTagTip;
    private TextView personFeedTip;

    /**
     * The user shown; set once from the first ebus_refresh_userid this page receives.
     */
    private String curUserId;

    /**
     * The root is kept and reused when the view is created again (as in FeedFragment), so the
     * bindings, the EventBus registration and the loaded data stay.
     */
    @Override
    protected View onCreateView() {
        if (root != null) {
            // Detached from its old parent first, because a view can have only one parent.
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
            return root;
        }
        // Inflated without a parent; the fragment's container attaches it.
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_person_center, null);
        // No binding class of its own: ButterKnife falls back to FeedFragment's, which binds the
        // feed list (recyclerView) and the refresh layout (refreshLayout).
        ButterKnife.bind(this, root);
        mTopBar = root.findViewById(R.id.topbar);
        personBg = root.findViewById(R.id.person_bg);
        personAvatar = root.findViewById(R.id.person_avatar);
        personNickname = root.findViewById(R.id.person_nickname);
        personLevelImg = root.findViewById(R.id.person_level_img);
        personInfo = root.findViewById(R.id.person_info);
        personSign = root.findViewById(R.id.person_sign);
        personDigVal = root.findViewById(R.id.person_dig_val);
        personLevelVal = root.findViewById(R.id.person_level_val);
        personTags = root.findViewById(R.id.person_tags);
        personTagTip = root.findViewById(R.id.person_tag_tip);
        personFeedTip = root.findViewById(R.id.person_feed_tip);

        initTopbar();
        // Sets up the refresh layout and the feed adapter; its first load waits for the uid.
        initData();
        // Last: the uid posted before this page registered is delivered during register().
        EventBus.getDefault().register(this);
        return root;
    }

    private void initTopbar() {
        // A placeholder title until updateUserView replaces it with the nickname.
        mTopBar.setTitle("个人主页");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    /**
     * Replaces FeedFragment's subscriber: this page only takes the uid to show. A page already on
     * the back stack keeps its user when a newer page's uid is posted.
     */
    @Override
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        // Only the first event carrying a uid is taken. Once curUserId is set, later uids are
        // ignored, as are events with other keys.
        if ("ebus_refresh_userid".equals(msg.getKey()) && StringUtils.isEmpty(curUserId) && msg.getMsg() != null) {
            curUserId = msg.getMsg().toString();
            // EventBus's default thread mode delivers on the posting or registering thread, so the
            // loads are started from the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadUserInfo();
                    // true requests the first feed page and clears the cursor.
                    onDataLoaded(true);
                }
            });
        }
    }

    /**
     * Pull to refresh: the profile and the first page of the feed.
     */
    @Override
    protected void onRefreshData() {
        loadUserInfo();
        super.onRefreshData();
    }

    private void loadUserInfo() {
        // Before the uid arrives, a pull to refresh loads no profile.
        if (StringUtils.isEmpty(curUserId)) {
            return;
        }
        JSONObject requestParams = new JSONObject();
        requestParams.put("to_uid", curUserId);
        HttpService.userInfoService.personalCenter(requestParams, new DataServiceHandle() {
            @Override
            public void Success(JSONObject obj, String msg) {
                // Parsed on the callback thread; only the view update is posted to the UI thread.
                final UserInfo userInfo = JSONObject.parseObject(obj.toString(), UserInfo.class);
                // If the fragment is no longer attached to an activity, the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUserView(userInfo);
                    }
                });
            }

            @Override
            public void Error(final JSONObject error) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the server's message field as it is.
                        ToastUtil.show(getContext(), error.getString("message"));
                    }
                });
            }
        });
    }

    private void updateUserView(UserInfo user) {
        // An empty nickname keeps the previous title.
        if (StringUtils.isNotEmpty(user.getNickname())) {
            mTopBar.setTitle(user.getNickname());
        }
        personNickname.setText(user.getNickname());
        personAvatar.setImageURL(user.getAvatar());

        // Without level data only the icon is hidden. The level number text keeps whatever it
        // showed before.
        if (user.getLevel() != null) {
            personLevelImg.setVisibility(View.VISIBLE);
            personLevelImg.setImageURL(user.getLevel().getLevel_ico());
            personLevelVal.setText(String.valueOf(user.getLevel().getLevel()));
        } else {
            personLevelImg.setVisibility(View.GONE);
        }

        // With no background URL, the image view keeps what it already showed.
        if (StringUtils.isNotEmpty(user.getSpace_bg())) {
            // Same processing suffix and placeholder as the own profile page (MeFragment).
            Glide.with(getContext())
                    .load(user.getSpace_bg() + "?imageMogr2/interlace/1/quality/75/thumbnail/999")
                    .centerCrop()
                    .placeholder(R.drawable.loading_bg)
                    .error(R.drawable.loading_bg)
                    .into(personBg);
        }

        // Age and place, e.g. "25岁 · 柏林"; hidden when neither is known.
        List<String> info = new ArrayList<>();
        if (StringUtils.isNotEmpty(user.getTag_age())) {
            info.add(user.getTag_age());
        }
        if (StringUtils.isNotEmpty(user.getAddress())) {
            info.add(user.getAddress());
        }
        // With only one part present, that part is shown without the separator.
        if (info.size() > 0) {
            personInfo.setText(StringUtils.join(info, " · "));
            personInfo.setVisibility(View.VISIBLE);
        } else {
            personInfo.setVisibility(View.GONE);
        }

        // Falls back from sign to desc, then to a fixed text when both are empty.
        String sign = StringUtils.isNotEmpty(user.getSign()) ? user.getSign() : user.getDesc();
        personSign.setText(StringUtils.isNotEmpty(sign) ? sign : "这个人很懒，什么都没有留下");

        // Shown as received; an empty value is shown as 0.
        personDigVal.setText(StringUtils.isNotEmpty(user.getDig_num_dig_me()) ? user.getDig_num_dig_me() : "0");

        // Chips are cleared first so that repeated refreshes do not pile them up.
        personTags.removeAllViews();
        if (user.getTags() != null && user.getTags().size() > 0) {
            for (Tag tag : user.getTags()) {
                personTags.addView(createTagView(tag));
            }
            personTags.setVisibility(View.VISIBLE);
            personTagTip.setVisibility(View.GONE);
        } else {
            personTags.setVisibility(View.GONE);
            personTagTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tag chip in the tag's colour, like those on the own profile page.
     */
    private QMUIRoundButton createTagView(Tag tag) {
        QMUIRoundButton button = new QMUIRoundButton(getContext());
        button.setText(tag.getName());
        // Color.parseColor throws for a string it cannot parse, so a tag colour must be in a form
        // it accepts, such as #RRGGBB.
        int color = StringUtils.isNotEmpty(tag.getColor()) ? Color.parseColor(tag.getColor()) : Color.parseColor("#666666");
        button.setTextColor(color);
        ColorStateList strokeColor = ColorStateList.valueOf(color);
        button.setStrokeData(QMUIDisplayHelper.dpToPx(1), strokeColor);
        ((QMUIRoundButtonDrawable) button.getBackground()).setCornerRadius(QMUIDisplayHelper.dpToPx(3));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 4 dp above and below each chip and 8 dp to its right keep chips apart in the wrapping
        // rows.
        lp.setMargins(0, QMUIDisplayHelper.dpToPx(4), QMUIDisplayHelper.dpToPx(8), QMUIDisplayHelper.dpToPx(4));
        button.setLayoutParams(lp);
        // Both the TextView and the View minimums are zeroed, so the chip shrinks to its text plus
        // the 10×5 dp padding.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setPadding(QMUIDisplayHelper.dpToPx(10), QMUIDisplayHelper.dpToPx(5),
                QMUIDisplayHelper.dpToPx(10), QMUIDisplayHelper.dpToPx(5));
        return button;
    }

    /**
     * The user's feed. refresh asks for the first page; otherwise the page after sign.
     */
    @Override
    protected void onDataLoaded(final boolean refresh) {
        // No request is made until the uid has arrived.
        if (StringUtils.isEmpty(curUserId)) {
            return;
        }
        JSONObject requestParams = new JSONObject();
        // The cursor is read before it is cleared, so a refresh never sends it. A later load-more
        // sends the cursor of the last page received.
        if (!refresh && StringUtils.isNotEmpty(sign)) {
            requestParams.put("sign", sign);
        }
        requestParams.put("to_uid", curUserId);
        if (refresh) {
            // Cleared on refresh so the new first page sets the cursor afresh.
            sign = null;
        }

        HttpService.feedService.list(requestParams, new DataServiceHandle() {
            @Override
            public void Success(JSONObject obj, String msg) {
                // The refresh or load-more indicator is stopped before the response is parsed.
                if (refresh) {
                    finishPullAction(refreshLayout);
                } else {
                    finishLoadMore(refreshLayout);
                }
                // A response without a list counts as an empty page.
                final List<Feed> datas = obj.getJSONArray("list") != null
                        ? JSON.parseArray(obj.getJSONArray("list").toString(), Feed.class)
                        : new ArrayList<Feed>();
                User me = SPStorageUtils.getCurUser(getContext());
                for (Feed feed : datas) {
                    if (StringUtils.isNotEmpty(feed.getSign())) {
                        // The cursor ends as the last non-empty sign in the page. A page with none
                        // keeps the previous cursor.
                        sign = feed.getSign();
                    }
                    // The viewer's own feeds get the delete action instead of "more".
                    if (me != null && feed.getUser() != null && StringUtils.equals(me.getUid(), feed.getUser().getUid())) {
                        feed.setIsmine(true);
                    }
                }
                // Checked after the cursor has moved, so a detached page still advances sign.
                if (getActivity() == null) {
                    return;
                }
                // updateFeedList is called on the callback thread; only the empty-feed tip is
                // posted to the UI thread here.
                updateFeedList(datas, refresh);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh) {
                            // The tip shows only when the first page is empty. Load-more never
                            // changes it.
                            personFeedTip.setVisibility(datas.size() > 0 ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void Error(JSONObject error) {
                // false ends the pull or load-more as failed. sign is not restored, so after a
                // failed refresh it stays cleared.
                if (refresh) {
                    finishPullAction(refreshLayout, false);
                } else {
                    finishLoadMore(refreshLayout, false);
                }
            }
        });
    }
}
