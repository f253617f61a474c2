/*
 * STAND-IN for Tencent TUIKit (the IM UI kit, not served here), written from its callers in this tree: 
 * the chat's input: a row of action buttons (image, file, camera, video, voice) whose listeners the app sets,
 * a text box and a send button. Text, images and files go to the chat layout, which sends them.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

public class InputLayout extends LinearLayout {

    public interface OnAudioListener {
        void OnListener();
    }

    public interface OnCameraListener {
        void OnListener();
    }

    public interface OnVideoListener {
        void OnListener();
    }

    public interface OnFileListener {
        void OnImageListener();

        void OnFileListener();
    }

    private final EditText mTextInput;
    private final Button mSendButton;
    private OnAudioListener mAudioListener;
    private OnCameraListener mCameraListener;
    private OnVideoListener mVideoListener;
    private OnFileListener mFileListener;
    private ChatLayout mChatLayout;

    public InputLayout(Context context) {
        this(context, null);
    }

    /**
     * The kit's InputLayout is inflated from a layout with an emoji panel, press-to-talk voice
     * input and a "more" panel that holds the photo, camera, video and file actions. This stub
     * instead builds in code one row of five text buttons above a text box and a send button. It
     * has no emoji panel and records no voice itself: the voice button only calls the audio
     * listener.
     */
    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F6F6F6"));
        int pad = dp(6);
        setPadding(pad, pad, pad, pad);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.addView(action("图片", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFileListener != null) {
                    mFileListener.OnImageListener();
                }
            }
        }));
        actions.addView(action("文件", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFileListener != null) {
                    mFileListener.OnFileListener();
                }
            }
        }));
        actions.addView(action("拍照", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraListener != null) {
                    mCameraListener.OnListener();
                }
            }
        }));
        actions.addView(action("视频", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoListener != null) {
                    mVideoListener.OnListener();
                }
            }
        }));
        actions.addView(action("语音", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAudioListener != null) {
                    mAudioListener.OnListener();
                }
            }
        }));
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        mTextInput = new EditText(context);
        mTextInput.setHint("输入消息");
        mTextInput.setMaxLines(4);
        row.addView(mTextInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mSendButton = new Button(context);
        mSendButton.setText("发送");
        // In the kit the send button shows only while the box holds text and trades places with
        // the "more" button. Here the send button is always shown and ignores empty or blank text.
        // The text stays in the box when sending fails.
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mTextInput.getText().toString().trim();
                if (text.isEmpty()) {
                    return;
                }
                V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
                msg.setTextElem(new V2TIMTextElem(text));
                if (send(msg)) {
                    mTextInput.setText("");
                }
            }
        });
        row.addView(mSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView action(String text, OnClickListener l) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(10), dp(4), dp(10), dp(4));
        tv.setOnClickListener(l);
        return tv;
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** The chat layout that sends this input's messages (set by ChatLayout.initDefault). */
    public void setChatLayout(ChatLayout chatLayout) {
        mChatLayout = chatLayout;
    }

    private boolean send(V2TIMMessage msg) {
        return mChatLayout != null && mChatLayout.sendMessage(msg);
    }

    public void setAudioListener(OnAudioListener listener) {
        mAudioListener = listener;
    }

    public void setCameraListener(OnCameraListener listener) {
        mCameraListener = listener;
    }

    public void setVideoListener(OnVideoListener listener) {
        mVideoListener = listener;
    }

    public void setFileListener(OnFileListener listener) {
        mFileListener = listener;
    }

    public void sendImage(Uri uri) {
        if (uri == null) {
            return;
        }
        V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        msg.setImageElem(new V2TIMImageElem(uri.getScheme() == null ? uri.getPath() : uri.toString()));
        send(msg);
    }

    public void sendFile(Uri uri) {
        if (uri == null) {
            return;
        }
        V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        msg.setFileElem(new V2TIMFileElem(uri.getScheme() == null ? uri.getPath() : uri.toString(), uri.getLastPathSegment()));
        send(msg);
    }
}
