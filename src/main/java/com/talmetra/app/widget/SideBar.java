/*
 * Vertical letter index that maps a finger position to one of 27 labels. onDraw splits the padded
 * height into equal cells, one per label, and highlights the chosen one. onTouchEvent turns the
 * touch y into a cell index and reports each change through the listener. The chosen index,
 * mChoose, is shared by both methods and is -1 when nothing is pressed.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市 / 区号列表右侧的字母索引条："#" 和 A–Z 竖排，手指按住或滑过时回调当前字母。
 */
public class SideBar extends View {

    /**
     * The array order sets the top-to-bottom order of the cells; index 0 is the top cell.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFE6393E;
    private static final int COLOR_PRESSED_BG = 0x22000000;

    private OnTouchingLetterChangedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no cell is chosen, so onDraw highlights nothing.
     */
    private int mChoose = -1;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        // Example: 540 px of padded height gives 20 px per cell. The text size is min(16, 12 ×
        // density), so letters shrink only when the cells get small.
        float singleHeight = (float) height / LETTERS.length;
        float density = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * density));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == mChoose;
            mPaint.setColor(chosen ? COLOR_SELECTED : COLOR_NORMAL);
            mPaint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float centerY = getPaddingTop() + singleHeight * i + singleHeight / 2;
            // Subtracting the mean of ascent and descent moves the baseline so the glyphs are
            // centred in the cell.
            float baseline = centerY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], width / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a touch 270 px below the top padding in a 540 px bar gives 13.5, truncated to
        // 13, which is "M". A touch slightly above the padding gives a small negative fraction
        // that truncates to 0, "#". Positions past the bottom give 27 or more and are filtered out
        // below.
        int index = height <= 0 ? -1
                : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(COLOR_PRESSED_BG);
                // The listener fires only when the finger enters a different cell, not on every
                // move inside one.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true for DOWN is what keeps MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Clearing the choice removes the highlight once the finger lifts or the gesture
                // is cancelled.
                mChoose = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 触摸字母变化的回调
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
