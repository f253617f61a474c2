/*
 * Places a circular image as its own window over the current Activity through WindowManager. The
 * ball can be dragged, and a tap without dragging runs the view's OnClickListener. showFloat adds
 * the view on the first call and repositions it afterwards, using the static mFloatBallParamsX/Y
 * as the top-left offset. Dragging writes the new offset back to those statics, so an instance
 * shown later starts where the last drag left off. Callers load the picture through
 * CircleImageView().
 */
package com.talmetra.app.ui.third.floatingview.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

/**
 * 悬浮球：通过 WindowManager 浮在当前 Activity 窗口上的圆形图片，可拖动，轻点触发 OnClickListener。
 * 位置取静态的 mFloatBallParamsX / mFloatBallParamsY（左上角坐标，px），拖动后同步更新。
 */
public class FloatingView extends FrameLayout {

    /**
     * 悬浮球直径（dp）
     */
    private static final int BALL_SIZE_DP = 60;

    /**
     * Shared by all instances and updated on every drag step. showFloat copies it into the window
     * params.
     */
    public static int mFloatBallParamsX = 0;

    public static int mFloatBallParamsY = 0;

    private final WindowManager mWindowManager;

    private final WindowManager.LayoutParams mFloatBallParams;

    private final QMUIRadiusImageView mImageView;

    /**
     * Distance in px a finger must travel from the press point before the gesture counts as a
     * drag.
     */
    private final int mTouchSlop;

    /**
     * Raw screen position of the finger at ACTION_DOWN.
     */
    private float mDownRawX, mDownRawY;

    /**
     * Window offset at ACTION_DOWN. Every move is applied relative to this snapshot.
     */
    private int mDownParamsX, mDownParamsY;

    private boolean mIsDragging;

    /**
     * Set once the view has been added to the WindowManager. It decides between addView and
     * updateViewLayout.
     */
    private boolean mIsShowing;

    public FloatingView(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // One px size is used for both the image and the window, so the window fits the circle
        // exactly.
        int size = QMUIDisplayHelper.dp2px(context, BALL_SIZE_DP);
        mImageView = new QMUIRadiusImageView(context);
        mImageView.setCircle(true);
        mImageView.setBorderWidth(0);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(size, size));

        mFloatBallParams = new WindowManager.LayoutParams();
        mFloatBallParams.width = size;
        mFloatBallParams.height = size;
        // 依附于当前 Activity 窗口，不需要悬浮窗权限
        mFloatBallParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mFloatBallParams.format = PixelFormat.TRANSLUCENT;
        // FLAG_NOT_FOCUSABLE leaves key input and the keyboard with the Activity window.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the ball to the windows beneath it.
        mFloatBallParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With TOP|START gravity, x and y are offsets from the top-left corner, matching the
        // meaning of the statics.
        mFloatBallParams.gravity = Gravity.TOP | Gravity.START;
    }

    public WindowManager.LayoutParams getFloatBallParams() {
        return mFloatBallParams;
    }

    /**
     * 悬浮球的图片控件，用于加载图片
     */
    public ImageView CircleImageView() {
        return mImageView;
    }

    /**
     * 按 mFloatBallParamsX / mFloatBallParamsY 显示（已显示时移动到该位置）
     */
    public void showFloat() {
        mFloatBallParams.x = mFloatBallParamsX;
        mFloatBallParams.y = mFloatBallParamsY;
        // mIsShowing keeps the same view from being added twice, which WindowManager rejects.
        if (mIsShowing) {
            mWindowManager.updateViewLayout(this, mFloatBallParams);
        } else {
            mWindowManager.addView(this, mFloatBallParams);
            mIsShowing = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift view-relative coordinates.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownParamsX = mFloatBallParams.x;
                mDownParamsY = mFloatBallParams.y;
                mIsDragging = false;
                // Consuming DOWN is what makes the following MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Once the slop is crossed, the gesture stays a drag until the next DOWN. For
                // example, with a slop of 16, a press at (300,500) with x=100, and the finger
                // moving to (340,505): dx is 40, which exceeds 16, so x becomes 140 and y grows by
                // 5.
                if (!mIsDragging && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
                    mIsDragging = true;
                }
                if (mIsDragging && mIsShowing) {
                    // Offsets come from the DOWN snapshot, not the previous move, so int
                    // truncation does not accumulate over many moves.
                    mFloatBallParams.x = mDownParamsX + (int) dx;
                    mFloatBallParams.y = mDownParamsY + (int) dy;
                    mFloatBallParamsX = mFloatBallParams.x;
                    mFloatBallParamsY = mFloatBallParams.y;
                    mWindowManager.updateViewLayout(this, mFloatBallParams);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A press that never crossed the slop is treated as a tap and fires the
                // OnClickListener.
                if (!mIsDragging) {
                    performClick();
                }
                return true;
            // A cancelled gesture is consumed without a click.
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }
}
