/*
 * Shows the chat settings for one contact by filling a FriendProfileLayout from the ChatInfo
 * passed as the "content" argument. Three account ids are built by joining the im_prefix string
 * with a configured id string, and they are handed to setUnShowBlackUsers before initData receives
 * the ChatInfo. The layout's own title bar is hidden in favour of the fragment's top bar. Tapping
 * the avatar opens the contact's picture zoomed.
 */
package com.talmetra.app.ui.msg;

import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.third.imagezoom.util.ImageZoom;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout;

import java.util.ArrayList;
import java.util.List;

public class MsgConversationSettingFragment extends BaseFragment{
    public static final int TYPE_MSG = 2;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.friend_profile)
    FriendProfileLayout friendProfile;
    /**
     * Stays null when no arguments were given, and initData then receives null.
     */
    ChatInfo chatInfo = null;

    @Override
    protected View onCreateView() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg_conversation_setting, null);
        ButterKnife.bind(this, view);

        if (getArguments() != null){
            chatInfo = (ChatInfo)getArguments().getSerializable("content");
        }

        initTopbar();

        // Each entry is the im_prefix string followed by one id string, so a prefix "p_" and an id
        // "7" give "p_7".
        List<String> unShowUsers = new ArrayList<>();
        unShowUsers.add(getString(R.string.im_prefix) + getString(R.string.notify_id));
        unShowUsers.add(getString(R.string.im_prefix) + getString(R.string.product_manager_id));
        unShowUsers.add(getString(R.string.im_prefix) + getString(R.string.contact_id));
        friendProfile.setUnShowBlackUsers(unShowUsers);
        friendProfile.initData(chatInfo);
        // The title bar is hidden only after initData, which sets up the layout from chatInfo.
        friendProfile.getmTitleBar().setVisibility(View.GONE);

        friendProfile.getmHeadImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar url is read at tap time from the layout's current contact info, not
                // from chatInfo.
                ImageZoom.show(getContext(), friendProfile.getmContactInfo().getAvatarurl());
            }
        });
        return view;
    }

    private void initTopbar() {
        mTopBar.setTitle("设置");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }
}
