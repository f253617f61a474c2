/*
 * Draws a circular countdown. setDuration starts a linear ValueAnimator from 0 to 1; each update
 * stores the value in mProgress and triggers a redraw. onDraw turns mProgress into the remaining
 * arc and the remaining whole seconds. The finish listener fires only when the animation runs to
 * its natural end; cancelling it through a new setDuration or a detach from the window suppresses
 * the listener. All drawing uses paints configured once in the constructor.
 */
package com.talmetra.app.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * 圆形倒计时进度条：setDuration 后圆环从满到空走完给定时长，中间显示剩余秒数，结束时回调 onFinish。
 */
public class CountDownProgressBar extends View {

    public interface OnFinishListener {
        void onFinish();
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mArcRect = new RectF();

    private int mStrokeWidth;

    /**
     * Total length in milliseconds; onDraw multiplies it by the unelapsed fraction to get the
     * seconds left.
     */
    private int mDuration;

    /**
     * 已走过的比例 0..1
     */
    private float mProgress;

    /**
     * The running animator, replaced by each setDuration call and cancelled when the view
     * detaches.
     */
    private ValueAnimator mAnimator;

    public CountDownProgressBar(Context context) {
        this(context, null);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The 3dp stroke is shared by both ring paints and is subtracted from the diameter in
        // onDraw, so the stroke is not clipped at the view edges.
        mStrokeWidth = QMUIDisplayHelper.dp2px(context, 3);

        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);
        mBgPaint.setColor(Color.parseColor("#66FFFFFF"));

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.WHITE);

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(QMUIDisplayHelper.sp2px(context, 14));
    }

    /**
     * 开始倒计时
     *
     * @param millis   时长（毫秒）
     * @param listener 倒计时结束回调，可为 null
     */
    public void setDuration(int millis, final OnFinishListener listener) {
        // Removing the old listeners before cancelling means a replaced countdown can never call
        // its finish listener.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mDuration = millis;
        // The reset makes any draw before the animator's first update show a full ring and the
        // full number of seconds.
        mProgress = 0;
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(millis);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel delivers onAnimationCancel and then onAnimationEnd, so this per-animator flag
            // is what tells a natural finish from a cancellation.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && listener != null) {
                    listener.onFinish();
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops updates to a view that is off screen; the canceled flag keeps
        // the finish listener from firing.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The diameter is the smaller content side minus the stroke width. For example, 60×50
        // content with a 9px stroke gives 41; a result of zero or less draws nothing.
        float size = Math.min(w, h) - mStrokeWidth;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        mArcRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(mArcRect, 0, 360, false, mBgPaint);
        // 剩余部分从12点方向顺时针画
        canvas.drawArc(mArcRect, -90, 360 * (1 - mProgress), false, mProgressPaint);

        // Rounding up keeps "1s" on screen until the very end. For example, 5000ms at progress 0.5
        // gives 2.5, shown as 3s; at progress 1 it shows 0s.
        int leftSeconds = (int) Math.ceil(mDuration * (1 - mProgress) / 1000f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean from cy centers the
        // glyphs vertically on the ring.
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        canvas.drawText(leftSeconds + "s", cx, baseline, mTextPaint);
    }
}
