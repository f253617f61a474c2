/*
 * Image view that sets its height from the drawable's aspect ratio at the width it is given.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按图片比例自适应高度的 ImageView：宽度取布局给定的宽度，高度 = 宽度 × 图片高/宽。
 * 没有图片时按普通 ImageView 测量。
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The height spec is ignored, and the width comes from the spec even when it is only
            // an upper bound.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 1000 for a 300×200 image gives ceil(1000 × 200 / 300) = ceil(666.67)
            // = 667. Rounding up keeps the full image height.
            int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
