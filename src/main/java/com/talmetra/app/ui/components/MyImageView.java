/*
 * Extends MyRadiusImageView: setRadius is another name for setCornerRadius, and
 * setAdjustViewBounds is overridden to discard every call, so the bounds setting never reaches the
 * parent.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网络图片控件：MyRadiusImageView 的 setImageURL（Glide 加载，可选模糊）加上圆角设置。
 */
public class MyImageView extends MyRadiusImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 圆角半径（px），同 setCornerRadius。
     */
    public void setRadius(int radius) {
        setCornerRadius(radius);
    }

    /**
     * 圆角图片按固定尺寸绘制，不按图片比例调整边界；父类遇到 true 会抛异常，这里忽略。
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
    }
}
