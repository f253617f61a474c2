/*
 * Replacement span that draws its characters over a rounded rectangle in its own background and
 * text colours, as a tag before body text. getSize reserves the text width plus padding on both
 * sides so the layout leaves room. draw then paints the rectangle and the text at that same width.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 圆角背景的标签文字（正文前的分类标签）：背景色 + 文字色
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

    private static final int CORNER_RADIUS_DP = 3;
    private static final int PADDING_DP = 4;

    private final int backgroundColor;
    private final int textColor;
    private final float cornerRadius;
    private final float padding;

    public RoundedBackgroundSpan(Context context, int backgroundColor, int textColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        // The dp constants become pixels through the display density. At density 3, that gives a 9
        // px radius and 12 px padding.
        float density = context.getResources().getDisplayMetrics().density;
        this.cornerRadius = CORNER_RADIUS_DP * density;
        this.padding = PADDING_DP * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The fm argument is left unchanged, so the span does not alter the line height.
        return Math.round(paint.measureText(text, start, end) + padding * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float width = paint.measureText(text, start, end) + padding * 2;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The background spans the font box around the baseline.
        RectF rect = new RectF(x, y + fm.ascent, x + width, y + fm.descent);
        // The paint is shared with the rest of the line, so its colour is restored after drawing.
        // Otherwise the following text would take the tag's text colour.
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(oldColor);
    }
}
