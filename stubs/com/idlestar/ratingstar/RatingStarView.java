/*
 * STAND-IN for the ratingstar library, which is not served here: a star rating view. It draws 5
 * stars, filled up to the rating (a fraction fills part of a star). A touch sets the rating to the
 * star under the finger (whole stars, 0 to 5) and redraws; lifting the finger reports it as a
 * click, so an OnClickListener can read it with getRating().
 */
package com.idlestar.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingStarView extends View {

    private static final int STAR_COUNT = 5;

    private float rating;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public RatingStarView(Context context) {
        super(context);
        init();
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        emptyPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        fillPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
    }

    public void setRating(float rating) {
        this.rating = Math.max(0f, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) dp(20), gap = (int) dp(4);
        int w = getPaddingLeft() + getPaddingRight() + STAR_COUNT * size + (STAR_COUNT - 1) * gap;
        int h = getPaddingTop() + getPaddingBottom() + size;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    /** Width of one star's cell (the star plus the gap after it). */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STAR_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellWidth();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(cell * 0.85f, h);
        if (size <= 0) {
            return;
        }
        float cy = getPaddingTop() + h / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            buildStar(cx, cy, size / 2f);
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                canvas.clipRect(cx - size / 2f, cy - size / 2f, cx - size / 2f + size * fill, cy + size / 2f);
                canvas.drawPath(star, fillPaint);
                canvas.restore();
            }
        }
    }

    /** Five-pointed star centred on (cx, cy), outer radius r, first point up. */
    private void buildStar(float cx, float cy, float r) {
        star.reset();
        float inner = r * 0.4f;
        for (int k = 0; k < 10; k++) {
            double a = -Math.PI / 2 + k * Math.PI / 5;
            float rr = (k % 2 == 0) ? r : inner;
            float x = cx + (float) (rr * Math.cos(a));
            float y = cy + (float) (rr * Math.sin(a));
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setRating(ratingAt(event.getX()));
                return true;
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()));
                performClick();
                return true;
            default:
                return true;
        }
    }

    private float ratingAt(float x) {
        float cell = cellWidth();
        if (cell <= 0) {
            return rating;
        }
        return (float) Math.ceil((x - getPaddingLeft()) / cell);
    }
}
