/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * a chat partner's profile page: avatar, nickname, IM id, and a blacklist switch (hidden for the accounts given
 * to setUnShowBlackUsers and for oneself). A blacklisted user's messages are no longer delivered to the
 * logged-in user (com.tencent.imsdk.LocalIMService).
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendProfileLayout extends LinearLayout {
    private final TitleBarLayout mTitleBar;
    private final ImageView mHeadImageView;
    private final TextView mNickNameView;
    private final TextView mIdView;
    private final LinearLayout mBlackRow;
    private final Switch mBlackSwitch;
    private ContactItemBean mContactInfo = new ContactItemBean();
    private List<String> mUnShowBlackUsers = new ArrayList<>();
    private boolean mBinding;

    public FriendProfileLayout(Context context) {
        this(context, null);
    }

    public FriendProfileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        mTitleBar = new TitleBarLayout(context);
        mTitleBar.setTitle("详细资料");
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        head.setBackgroundColor(Color.WHITE);
        head.setPadding(dp(16), dp(16), dp(16), dp(16));
        mHeadImageView = new ImageView(context);
        mHeadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mHeadImageView.setBackgroundColor(Color.parseColor("#CCCCCC"));
        head.addView(mHeadImageView, new LayoutParams(dp(60), dp(60)));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(VERTICAL);
        names.setPadding(dp(12), 0, 0, 0);
        mNickNameView = new TextView(context);
        mNickNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mNickNameView.setTextColor(Color.BLACK);
        names.addView(mNickNameView);
        mIdView = new TextView(context);
        mIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mIdView.setTextColor(Color.parseColor("#888888"));
        names.addView(mIdView);
        head.addView(names);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBlackRow = new LinearLayout(context);
        mBlackRow.setOrientation(HORIZONTAL);
        mBlackRow.setGravity(Gravity.CENTER_VERTICAL);
        mBlackRow.setBackgroundColor(Color.WHITE);
        mBlackRow.setPadding(dp(16), dp(12), dp(16), dp(12));
        TextView label = new TextView(context);
        label.setText("加入黑名单");
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        label.setTextColor(Color.BLACK);
        mBlackRow.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mBlackSwitch = new Switch(context);
        mBlackRow.addView(mBlackSwitch);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        blp.topMargin = dp(10);
        addView(mBlackRow, blp);
        mBlackRow.setVisibility(GONE);

        mBlackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mBinding || mContactInfo.getId() == null) {
                    return;
                }
                // In this stub the result is known as soon as setBlack returns, so a failed change
                // puts the switch back at once; the IM SDK's blacklist calls, addToBlackList and
                // deleteFromBlackList, answer later through a callback.
                LocalIMService.Result r = LocalIMService.setBlack(mContactInfo.getId(), isChecked);
                if (r.ok()) {
                    mContactInfo.setBlackList(isChecked);
                } else {
                    mBinding = true;
                    mBlackSwitch.setChecked(!isChecked);
                    mBinding = false;
                    Toast.makeText(getContext(), "设置失败(" + r.code + ") " + r.desc, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** The accounts (IM ids) for which no blacklist switch is shown. */
    public void setUnShowBlackUsers(List<String> users) {
        mUnShowBlackUsers = users != null ? users : new ArrayList<String>();
    }

    /** Shows the profile of a ChatInfo's user or of a ContactItemBean. */
    public void initData(Object data) {
        if (data instanceof ChatInfo) {
            ChatInfo chatInfo = (ChatInfo) data;
            ContactItemBean bean = new ContactItemBean();
            bean.setId(chatInfo.getId());
            bean.setNickname(chatInfo.getChatName());
            V2TIMUserFullInfo user = chatInfo.getId() == null ? null : LocalIMService.getUser(chatInfo.getId());
            if (user != null) {
                if (user.getNickName() != null && !user.getNickName().isEmpty()) {
                    bean.setNickname(user.getNickName());
                }
                bean.setAvatarurl(user.getFaceUrl());
            }
            bean.setBlackList(chatInfo.getId() != null && LocalIMService.isInBlacklist(chatInfo.getId()));
            mContactInfo = bean;
        } else if (data instanceof ContactItemBean) {
            mContactInfo = (ContactItemBean) data;
        } else {
            return;
        }
        mNickNameView.setText(mContactInfo.getNickname());
        mIdView.setText(mContactInfo.getId() == null ? "" : "ID: " + mContactInfo.getId());
        mHeadImageView.setImageDrawable(null);
        if (mContactInfo.getAvatarurl() != null && !mContactInfo.getAvatarurl().isEmpty()) {
            Glide.with(getContext()).load(mContactInfo.getAvatarurl()).into(mHeadImageView);
        }
        String self = LocalIMService.getLoginUser();
        boolean showBlack = mContactInfo.getId() != null && self != null && !mContactInfo.getId().equals(self)
                && !mUnShowBlackUsers.contains(mContactInfo.getId());
        mBlackRow.setVisibility(showBlack ? VISIBLE : GONE);
        mBinding = true;
        mBlackSwitch.setChecked(mContactInfo.isBlackList());
        mBinding = false;
    }

    public TitleBarLayout getmTitleBar() {
        return mTitleBar;
    }

    public ImageView getmHeadImageView() {
        return mHeadImageView;
    }

    public ContactItemBean getmContactInfo() {
        return mContactInfo;
    }
}
