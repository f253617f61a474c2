/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * the chat's message list. Each row: the sender's avatar and name, the bubble (text, image, file, or a custom
 * message drawn by the app's IOnCustomMessageDrawListener) and the state (sending, failed "!", and the read
 * receipt under one's own messages when GeneralConfig.showRead is on). Taps on the avatar, long presses on the
 * bubble and taps on the failed mark go to the OnItemClickListener.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's message list draws voice, video, emoji and other message types with holders of their
 * own, and loads older history when scrolled to the top. This stub draws only text, image, file
 * and custom messages and marks any other as unsupported. It shows only the list handed to
 * setMessages and never loads more.
 */
public class MessageLayout extends RecyclerView {

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);

        void onMessageStatusClick(View view, int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private OnItemClickListener mOnItemClickListener;
    private IOnCustomMessageDrawListener mOnCustomMessageDrawListener;
    private ChatLayout mChatLayout;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#EDEDED"));
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setStackFromEnd(true);
        setLayoutManager(lm);
        setAdapter(mAdapter);
    }

    /** The chat that resends and deletes this list's messages (set by ChatLayout.initDefault). */
    public void setChatLayout(ChatLayout chatLayout) {
        mChatLayout = chatLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        mOnCustomMessageDrawListener = listener;
        mAdapter.notifyDataSetChanged();
    }

    /** Shows these messages (oldest first) and scrolls to the last one. */
    public void setMessages(List<V2TIMMessage> messages) {
        mMessages.clear();
        for (V2TIMMessage m : messages) {
            mMessages.add(new MessageInfo(m));
        }
        mAdapter.notifyDataSetChanged();
        if (!mMessages.isEmpty()) {
            scrollToPosition(mMessages.size() - 1);
        }
    }

    /** The message's menu: copy (text messages) and delete. */
    public void showItemPopMenu(int position, final MessageInfo messageInfo, View view) {
        final V2TIMMessage msg = messageInfo.getTimMessage();
        PopupMenu menu = new PopupMenu(getContext(), view);
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            menu.getMenu().add(0, 1, 0, "复制");
        }
        menu.getMenu().add(0, 2, 1, "删除");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        cm.setPrimaryClip(ClipData.newPlainText("message", msg.getTextElem().getText()));
                    }
                } else if (item.getItemId() == 2 && mChatLayout != null) {
                    mChatLayout.deleteMessage(messageInfo);
                }
                return true;
            }
        });
        menu.show();
    }

    /** Sends a failed message again. */
    public void resend(MessageInfo messageInfo) {
        if (mChatLayout != null) {
            mChatLayout.resendMessage(messageInfo);
        }
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** The bubble: custom messages put their own view in it. */
    private static class ContentGroup extends FrameLayout implements ICustomMessageViewGroup {
        ContentGroup(Context context) {
            super(context);
        }

        @Override
        public void addMessageContentView(View view) {
            addView(view);
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final ImageView avatar;
        final LinearLayout column;
        final TextView name;
        final ContentGroup content;
        final TextView state;

        Holder(LinearLayout row, ImageView avatar, LinearLayout column, TextView name, ContentGroup content, TextView state) {
            super(row);
            this.row = row;
            this.avatar = avatar;
            this.column = column;
            this.name = name;
            this.content = content;
            this.state = state;
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            LinearLayout row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(10), dp(6), dp(10), dp(6));
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ImageView avatar = new ImageView(ctx);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setLayoutParams(new LinearLayout.LayoutParams(dp(40), dp(40)));
            LinearLayout column = new LinearLayout(ctx);
            column.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            clp.leftMargin = dp(8);
            clp.rightMargin = dp(8);
            column.setLayoutParams(clp);
            TextView name = new TextView(ctx);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.parseColor("#888888"));
            column.addView(name);
            ContentGroup content = new ContentGroup(ctx);
            content.setPadding(dp(10), dp(8), dp(10), dp(8));
            column.addView(content, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView state = new TextView(ctx);
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            column.addView(state);
            return new Holder(row, avatar, column, name, content, state);
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder h, int position) {
            final MessageInfo info = mMessages.get(position);
            final V2TIMMessage msg = info.getTimMessage();
            boolean self = info.isSelf();
            Context ctx = h.row.getContext();

            // Own messages on the right (avatar last), the other user's on the left.
            h.row.removeAllViews();
            if (self) {
                h.row.addView(h.column);
                h.row.addView(h.avatar);
            } else {
                h.row.addView(h.avatar);
                h.row.addView(h.column);
            }
            h.column.setGravity(self ? Gravity.END : Gravity.START);

            V2TIMUserFullInfo user = LocalIMService.getUser(msg.getSender());
            String nick = user != null && user.getNickName() != null && !user.getNickName().isEmpty() ? user.getNickName() : msg.getSender();
            h.name.setText(nick);
            // Where the kit shows a default head picture for a user without a face URL, this stub
            // leaves a grey square.
            h.avatar.setBackgroundColor(Color.parseColor("#CCCCCC"));
            h.avatar.setImageDrawable(null);
            if (user != null && user.getFaceUrl() != null && !user.getFaceUrl().isEmpty()) {
                Glide.with(ctx).load(user.getFaceUrl()).into(h.avatar);
            }

            h.content.removeAllViews();
            h.content.setBackgroundColor(self ? Color.parseColor("#95EC69") : Color.WHITE);
            switch (msg.getElemType()) {
                case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                    // The kit replaces emoji codes in the text with emoji images; here the text is
                    // shown as it is.
                    h.content.addView(text(ctx, msg.getTextElem().getText()));
                    break;
                case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                    ImageView image = new ImageView(ctx);
                    image.setAdjustViewBounds(true);
                    image.setMaxWidth(dp(160));
                    image.setMaxHeight(dp(160));
                    image.setMinimumWidth(dp(60));
                    image.setMinimumHeight(dp(60));
                    h.content.addView(image);
                    Glide.with(ctx).load(msg.getImageElem().getPath()).into(image);
                    break;
                case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                    // The kit's file bubble also shows the file's size and download state; here
                    // only the name is shown.
                    h.content.addView(text(ctx, "[文件] " + msg.getFileElem().getFileName()));
                    break;
                case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                    if (mOnCustomMessageDrawListener != null) {
                        mOnCustomMessageDrawListener.onDraw(h.content, info);
                    }
                    if (h.content.getChildCount() == 0) {
                        h.content.addView(text(ctx, "[自定义消息]"));
                    }
                    break;
                default:
                    h.content.addView(text(ctx, "[不支持的消息]"));
                    break;
            }

            h.state.setOnClickListener(null);
            h.state.setClickable(false);
            // The kit shows a spinner while sending and a red exclamation icon on failure; this
            // stub writes the state as coloured text.
            if (msg.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
                h.state.setVisibility(VISIBLE);
                h.state.setTextColor(Color.parseColor("#888888"));
                h.state.setText("发送中");
            } else if (msg.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
                h.state.setVisibility(VISIBLE);
                h.state.setTextColor(Color.RED);
                h.state.setText("!");
                h.state.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = h.getAdapterPosition();
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onMessageStatusClick(v, pos, info);
                        } else {
                            resend(info);
                        }
                    }
                });
            } else if (self && TUIKit.getConfigs().getGeneralConfig() != null
                    && TUIKit.getConfigs().getGeneralConfig().isShowRead()) {
                h.state.setVisibility(VISIBLE);
                h.state.setTextColor(Color.parseColor("#888888"));
                h.state.setText(msg.isPeerRead() ? "已读" : "未读");
            } else {
                h.state.setVisibility(GONE);
            }

            h.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onUserIconClick(v, h.getAdapterPosition(), info);
                    }
                }
            });
            h.content.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onMessageLongClick(v, h.getAdapterPosition(), info);
                    } else {
                        showItemPopMenu(h.getAdapterPosition(), info, v);
                    }
                    return true;
                }
            });
        }

        private TextView text(Context ctx, String s) {
            TextView tv = new TextView(ctx);
            tv.setText(s);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(Color.parseColor("#222222"));
            return tv;
        }

        @Override
        public int getItemCount() {
            return mMessages.size();
        }
    }
}
