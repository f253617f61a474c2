/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * one single chat: a title bar, the message list and the input. It shows the logged-in user's conversation with
 * the ChatInfo's user from the in-process IM (com.tencent.imsdk.LocalIMService), sends what the input gives,
 * follows new messages while it is on screen and marks the conversation read while it is shown.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout mTitleBar;
    private final MessageLayout mMessageLayout;
    private final InputLayout mInputLayout;
    private ChatInfo mChatInfo;
    private boolean mAttached;

    private final LocalIMService.ConversationListener mListener = new LocalIMService.ConversationListener() {
        @Override
        public void onConversationChanged(String peerId, boolean isNew) {
            if (mChatInfo != null && peerId.equals(mChatInfo.getId())) {
                loadMessages();
            }
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mTitleBar = new TitleBarLayout(context);
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMessageLayout = new MessageLayout(context);
        addView(mMessageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mInputLayout = new InputLayout(context);
        addView(mInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Joins the input and the message list to this chat. */
    public void initDefault() {
        mInputLayout.setChatLayout(this);
        mMessageLayout.setChatLayout(this);
    }

    public void setChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
        mTitleBar.setTitle(chatInfo != null ? chatInfo.getChatName() : "");
        loadMessages();
    }

    public ChatInfo getChatInfo() {
        return mChatInfo;
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    /** Sends msg to the chat's user; false (and a toast) when it could not be sent. */
    public boolean sendMessage(V2TIMMessage msg) {
        if (mChatInfo == null || mChatInfo.getId() == null) {
            return false;
        }
        // In this stub the send finishes before the call returns, so the list is reloaded and any
        // failure shown right away; the IM SDK's sendMessage is asynchronous and reports success
        // or failure later through a V2TIMSendCallback.
        LocalIMService.Result r = LocalIMService.send(msg, mChatInfo.getId());
        loadMessages();
        if (!r.ok()) {
            Toast.makeText(getContext(), "发送失败(" + r.code + ") " + r.desc, Toast.LENGTH_SHORT).show();
        }
        return r.ok();
    }

    public void resendMessage(MessageInfo info) {
        LocalIMService.Result r = LocalIMService.resend(info.getTimMessage());
        loadMessages();
        if (!r.ok()) {
            Toast.makeText(getContext(), "发送失败(" + r.code + ") " + r.desc, Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteMessage(MessageInfo info) {
        if (mChatInfo != null) {
            LocalIMService.deleteMessage(mChatInfo.getId(), info.getTimMessage());
            loadMessages();
        }
    }

    private void loadMessages() {
        if (mChatInfo == null || mChatInfo.getId() == null) {
            return;
        }
        mMessageLayout.setMessages(LocalIMService.getMessages(mChatInfo.getId()));
        if (mAttached) {
            LocalIMService.markRead(mChatInfo.getId());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        LocalIMService.addConversationListener(mListener);
        loadMessages();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        LocalIMService.removeConversationListener(mListener);
        super.onDetachedFromWindow();
    }
}
