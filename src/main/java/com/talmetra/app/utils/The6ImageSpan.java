/*
 * Draws a drawable inside a line of text, centred vertically on that line's text. getSize reports
 * the drawable's width and enlarges the line's font metrics so a tall drawable is not clipped.
 * draw then centres the drawable on the middle of the text, measured from the baseline.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中的图片 span（"新" 标记、点赞等小图标）
 */
public class The6ImageSpan extends ImageSpan {

    public The6ImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            // Centre the line's font box on the drawable so the line is at least as tall as it.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            // Example: ascent -30 and descent 10 give fontHeight 40 and centerY -10. A 50 px
            // drawable then widens ascent to -35 and descent to 15. A drawable shorter than the
            // text leaves the metrics unchanged.
            int centerY = pfm.ascent + fontHeight / 2;

            fm.ascent = Math.min(pfm.ascent, centerY - drHeight / 2);
            fm.top = fm.ascent;
            fm.descent = Math.max(pfm.descent, centerY + drHeight / 2);
            fm.bottom = fm.descent;
        }
        // The advance is rect.right, which equals the width because ImageSpan's drawable bounds
        // start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre of the text on this line, relative to the baseline y.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().bottom / 2;
        // Saving and restoring the canvas keeps the translation from shifting the text drawn after
        // this span. Example: baseline y 100, ascent -30 and descent 10 put the text centre at 90,
        // so a 20 px drawable is translated to 80 and spans 80 to 100.
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
