/*
 * Image view for press-and-hold viewing. The platform's long-click detection reports a finished
 * hold to the listener's onLongClick. Every touch that ends with the finger lifted or the gesture
 * cancelled reports cancelLongClick. Both paths read the same listener field, so nothing is
 * reported until setLongClickListener has been called.
 */
package com.talmetra.app.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 长按查看的图片（阅后即焚）：按住达到长按时长回调 onLongClick，手指抬起或手势被取消时回调 cancelLongClick。
 */
public class MyLongClickImageView extends MyImageView {

    public interface OnLongTakePhotoClickListener {
        /**
         * 按住达到长按时长
         */
        void onLongClick();

        /**
         * 松手（或手势被取消）
         */
        void cancelLongClick();
    }

    private OnLongTakePhotoClickListener mLongClickListener;

    public MyLongClickImageView(Context context) {
        super(context);
    }

    public MyLongClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLongClickImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLongClickListener(OnLongTakePhotoClickListener listener) {
        this.mLongClickListener = listener;
        // Returning true consumes the long click, so no ordinary click follows the release. The
        // platform listener is installed only here, so after setLongClickListener(null) long
        // clicks are still swallowed without a callback.
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick();
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so the platform's press and long-press tracking still sees every event.
        // cancelLongClick is sent on every release, including a short tap that never reached
        // onLongClick.
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mLongClickListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mLongClickListener.cancelLongClick();
        }
        return handled;
    }
}
