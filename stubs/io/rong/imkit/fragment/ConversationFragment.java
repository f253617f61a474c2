/*
 * STAND-IN for the RongCloud IM SDK (IMKit 2.x), which is not served here: the chat view a
 * conversation screen's layout declares
 *   <fragment android:name="io.rong.imkit.fragment.ConversationFragment" .../>
 * (a support-library fragment, as ConversationActivity is a support FragmentActivity). Its views
 * are built in code: the messages of the connected user's conversation with the screen's target
 * (the "targetId" of the activity's URI, see RongIM.startPrivateChat), oldest first, each with
 * the sender's picture and name (RongIM's user profiles) and "发送失败" under a message that did
 * not go out; below them a text field and a send button. The list follows new messages while the
 * screen shows, and showing it marks the conversation read. Without a connection the list is
 * empty and sending says why.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends Fragment implements LocalIMService.ConversationListener {

    private final List<V2TIMMessage> mMessages = new ArrayList<>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private final Runnable mUserInfoObserver = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
        }
    };
    private String mTargetId;
    private ListView mListView;
    private EditText mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Uri data = getActivity() == null ? null : getActivity().getIntent().getData();
        mTargetId = data == null ? null : data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));

        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setStackFromBottom(true);
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mListView.setAdapter(mAdapter);
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputBar.setBackgroundColor(Color.WHITE);
        int pad = dp(context, 6);
        inputBar.setPadding(pad, pad, pad, pad);
        mInput = new EditText(context);
        mInput.setMaxLines(4);
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalIMService.addConversationListener(this);
        RongIM.getInstance().addUserInfoObserver(mUserInfoObserver);
        reload();
    }

    @Override
    public void onPause() {
        LocalIMService.removeConversationListener(this);
        RongIM.getInstance().removeUserInfoObserver(mUserInfoObserver);
        super.onPause();
    }

    @Override
    public void onConversationChanged(String peerId, boolean isNew) {
        if (peerId != null && peerId.equals(mTargetId)) {
            reload();
        }
    }

    private void reload() {
        mMessages.clear();
        if (mTargetId != null && RongIMClient.getCurrentUserId() != null) {
            mMessages.addAll(LocalIMService.getMessages(mTargetId));
            LocalIMService.markRead(mTargetId);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only typed text can be sent from this stub, whereas IMKit's input bar also offers voice,
     * emoji and a plugin panel for pictures and files.
     */
    private void send() {
        final String text = mInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        RongIM.getInstance().sendTextMessage(mTargetId, text, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                if (mInput != null && text.equals(mInput.getText().toString().trim())) {
                    mInput.setText("");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "发送失败: " + errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Pictures and files appear only as a bracketed label in this stub, whereas IMKit draws an
     * image thumbnail or a file card for them.
     */
    private static String textOf(V2TIMMessage m) {
        switch (m.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return m.getTextElem() == null ? "" : m.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return "[图片]";
            case V2TIMMessage.V2TIM_ELEM_TYPE_FILE:
                return "[文件]";
            default:
                return "[消息]";
        }
    }

    /** One row a message: picture, name and bubble; one's own on the right. */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public V2TIMMessage getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            V2TIMMessage m = getItem(position);
            boolean self = m.getSender() != null && m.getSender().equals(RongIMClient.getCurrentUserId());
            UserInfo info = m.getSender() == null ? null : RongIM.getInstance().getUserInfo(m.getSender());

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(self ? Gravity.END : Gravity.START);
            int pad = dp(context, 8);
            row.setPadding(pad, pad / 2, pad, pad / 2);

            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setBackgroundColor(Color.LTGRAY);
            int size = dp(context, 40);
            LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(size, size);
            if (info != null && info.getPortraitUri() != null && !info.getPortraitUri().toString().isEmpty()) {
                Glide.with(context).load(info.getPortraitUri()).into(avatar);
            }

            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(self ? Gravity.END : Gravity.START);
            column.setPadding(pad, 0, pad, 0);
            TextView name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.GRAY);
            name.setText(info != null && info.getName() != null && !info.getName().isEmpty()
                    ? info.getName() : m.getSender());
            column.addView(name);
            TextView bubble = new TextView(context);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bubble.setTextColor(Color.BLACK);
            bubble.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(context, 6));
            bg.setColor(self ? Color.rgb(0x9E, 0xEA, 0x6A) : Color.WHITE);
            bubble.setBackground(bg);
            bubble.setText(textOf(m));
            column.addView(bubble);
            if (m.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
                TextView failed = new TextView(context);
                failed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                failed.setTextColor(Color.RED);
                failed.setText("发送失败");
                column.addView(failed);
            }
            LinearLayout.LayoutParams columnLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

            if (self) {
                row.addView(column, columnLp);
                row.addView(avatar, avatarLp);
            } else {
                row.addView(avatar, avatarLp);
                row.addView(column, columnLp);
            }
            return row;
        }
    }
}
