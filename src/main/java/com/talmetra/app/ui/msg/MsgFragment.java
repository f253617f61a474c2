package com.talmetra.app.ui.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.talmetra.app.AppApplication;
import com.talmetra.app.R;
import com.talmetra.app.pojo.IMConversation;
import com.talmetra.app.ui.MainFragment;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.HelpServiceFragment;
import com.talmetra.app.utils.DateUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The messages tab (tab 3 of MainFragment): a top row of entries (system messages, my messages, groups), the
 * IM conversation list of the logged-in user, and the Q&A entry. Tapping a conversation opens
 * MsgConversationFragment with the ChatInfo as JSON under "chatInfo".
 */
public class MsgFragment extends BaseFragment {
    private static final int TAB_MSG = 3;

    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerView_top)
    RecyclerView recyclerViewTop;

    private BaseRecyclerAdapter<IMConversation> topAdapter;
    private BaseRecyclerAdapter<IMConversation> mAdapter;

    // New messages and read changes of the IM reload the list while the tab lives.
    private final V2TIMConversationListener conversationListener = new V2TIMConversationListener() {
        @Override
        public void onNewConversation(List<V2TIMConversation> conversationList) {
            loadConversations();
        }

        @Override
        public void onConversationChanged(List<V2TIMConversation> conversationList) {
            loadConversations();
        }
    };

    /**
     * The chat with the customer-service account (im_prefix + contact_id).
     */
    public static BaseFragment getContactFragment() {
        Context context = AppApplication.getContext();
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(context.getString(R.string.im_prefix) + context.getString(R.string.contact_id));
        chatInfo.setChatName("客服");
        return getConversationFragment(chatInfo);
    }

    private static BaseFragment getConversationFragment(ChatInfo chatInfo) {
        Bundle bd = new Bundle();
        bd.putString("chatInfo", JSON.toJSONString(chatInfo));
        BaseFragment fragment = new MsgConversationFragment();
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg, null);
        ButterKnife.bind(this, root);
        initTopbar();
        initTop();
        initList();
        V2TIMManager.getConversationManager().addConversationListener(conversationListener);
        // Sticky events are delivered on register and use the lists, so this comes after they are set up.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadConversations();
        return root;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_msg_info")) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadConversations();
                    }
                });
            }
        }

        if (msg.getKey().equals("ebus_refresh_clear_msg_unread_count")) {
            if (getActivity() != null) {
                // Posted: the tab click that sends this selects the tab after it returns, and a
                // count cleared during the click (the tabs are rebuilt) keeps the tab from being selected.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (MainFragment.mainFragment != null && MainFragment.mainFragment.getTab() != null
                                && MainFragment.mainFragment.getTab().getSignCount(TAB_MSG) != 0) {
                            MainFragment.mainFragment.getTab().clearSignCountView(TAB_MSG);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        V2TIMManager.getConversationManager().removeConversationListener(conversationListener);
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        topbar.setTitle("消息");
    }

    private void initTop() {
        List<IMConversation> entries = new ArrayList<>();
        entries.add(new IMConversation("notify", "系统消息", "", IMConversation.TYPE_NOTIFY, 0, null));
        entries.add(new IMConversation("my", "我的消息", "", IMConversation.TYPE_NOTIFY, 0, null));
        entries.add(new IMConversation("group", "发现群", "", IMConversation.TYPE_NOTIFY, 0, null));

        recyclerViewTop.setLayoutManager(new GridLayoutManager(getContext(), entries.size()));
        topAdapter = new BaseRecyclerAdapter<IMConversation>(getContext(), entries) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, IMConversation item) {
                holder.setText(R.id.msg_top_title, item.getShowName());
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_msg_top;
            }
        };
        topAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                String key = topAdapter.getItem(pos).getUserId();
                if ("notify".equals(key)) {
                    startFragment(new MsgNotifyFragment());
                } else if ("my".equals(key)) {
                    startFragment(new MsgMyFragment());
                } else if ("group".equals(key)) {
                    startFragment(new MsgFindGroupFragment());
                }
            }
        });
        recyclerViewTop.setAdapter(topAdapter);
    }

    private void initList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new BaseRecyclerAdapter<IMConversation>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, IMConversation item) {
                holder.setText(R.id.conv_name, item.getShowName());
                holder.setText(R.id.conv_content, item.getContent());
                holder.setText(R.id.conv_time, item.getTime() > 0 ? DateUtil.getDateFromatStringCompareToday(item.getTime()) : "");
                if (StringUtils.isNotEmpty(item.getAvatar())) {
                    holder.setNetImage(R.id.conv_avatar, item.getAvatar());
                } else {
                    holder.getImageView(R.id.conv_avatar).setImageDrawable(null);
                }
                int unread = item.getConversation() != null ? item.getConversation().getUnreadCount() : 0;
                holder.setText(R.id.conv_unread, unread > 99 ? "99+" : String.valueOf(unread));
                holder.getView(R.id.conv_unread).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_msg_conversation;
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                IMConversation item = mAdapter.getItem(pos);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setType(V2TIMConversation.V2TIM_C2C);
                chatInfo.setId(item.getUserId());
                chatInfo.setChatName(item.getShowName());
                startFragment(getConversationFragment(chatInfo));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Reloads the IM conversations of the logged-in user (none when the IM is not logged in) and shows their
     * unread total on the tab while another tab is selected.
     */
    private void loadConversations() {
        V2TIMManager.getConversationManager().getConversationList(0, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                List<IMConversation> list = new ArrayList<>();
                int unread = 0;
                for (V2TIMConversation c : result.getConversationList()) {
                    V2TIMMessage last = c.getLastMessage();
                    IMConversation item = new IMConversation(c.getUserID(), c.getShowName(), getPreview(last),
                            IMConversation.TYPE_IM, last != null ? last.getTimestamp() * 1000 : 0, c);
                    item.setAvatar(c.getFaceUrl());
                    list.add(item);
                    unread += c.getUnreadCount();
                }
                showList(list, unread);
            }

            @Override
            public void onError(int code, String desc) {
                showList(new ArrayList<IMConversation>(), 0);
            }
        });
    }

    private void showList(List<IMConversation> list, int unread) {
        if (mAdapter == null || mRecyclerView == null) {
            return;
        }
        mAdapter.setData(list);
        if (MainFragment.mainFragment != null && MainFragment.mainFragment.getTab() != null) {
            // Touched only on a change: either call rebuilds the whole tab bar.
            int sign = MainFragment.mainFragment.getTab().getSelectedIndex() != TAB_MSG ? unread : 0;
            if (sign == MainFragment.mainFragment.getTab().getSignCount(TAB_MSG)) {
                return;
            }
            if (sign > 0) {
                MainFragment.mainFragment.getTab().showSignCountView(getContext(), TAB_MSG, unread);
            } else {
                MainFragment.mainFragment.getTab().clearSignCountView(TAB_MSG);
            }
        }
    }

    /** One line for the list: the text, or what kind of message it was. */
    private static String getPreview(V2TIMMessage msg) {
        if (msg == null) {
            return "";
        }
        switch (msg.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return msg.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[图片]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return "[文件]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                try {
                    CustomMessage data = new Gson().fromJson(new String(msg.getCustomElem().getData()), CustomMessage.class);
                    if (data != null && data.getContentc() != null) {
                        return CustomMessageDraw.parseContent(data.getContentc(), data.getMsg_type());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "[消息]";
            default:
                return "";
        }
    }

    @OnClick(R.id.btn_qa)
    public void go2QA() {
        startFragment(new HelpServiceFragment());
    }
}
