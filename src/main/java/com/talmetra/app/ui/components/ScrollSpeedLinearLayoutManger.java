/*
 * Vertical linear layout manager whose smoothScrollToPosition runs a smooth scroller slower per
 * pixel than the default, with the default alignment kept.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可控制 smoothScrollToPosition 滑动速度的 LinearLayoutManager（分类跳转时用）。
 * 对齐方式与默认相同，只改变每像素耗时。
 */
public class ScrollSpeedLinearLayoutManger extends LinearLayoutManager {

    /**
     * 每个 dp 滑动耗时（毫秒）；默认 LinearSmoothScroller 约为 0.16ms/dp。
     */
    private static final float MILLIS_PER_DP = 0.3f;

    public ScrollSpeedLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. At density 3 this is 0.3 / 3 = 0.1 ms/px, so a
                // 3000 px scroll takes about 300 ms at constant speed.
                return MILLIS_PER_DP / displayMetrics.density;
            }
        };
        smoothScroller.setTargetPosition(position);
        // A new scroller is built for each call, so each request starts fresh at the target set
        // just above.
        startSmoothScroll(smoothScroller);
    }
}
