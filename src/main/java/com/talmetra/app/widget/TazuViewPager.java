/*
 * ViewPager that manages its parent's touch interception itself. On DOWN it stops the parent from
 * intercepting. During MOVE it hands the gesture back once the travel from the down point is more
 * vertical than horizontal. UP and CANCEL always give control back. The down point is kept in
 * mDownX and mDownY between events.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

/**
 * 图片轮播用的 ViewPager。它常放在列表头部或 ScrollView 里：手指按下后，横向滑动由它处理，
 * 不让父容器把手势截走；纵向滑动仍交给父容器。
 */
public class TazuViewPager extends ViewPager {

    /**
     * These are the DOWN coordinates; each MOVE compares against them, not against the previous
     * move.
     */
    private float mDownX;
    private float mDownY;

    public TazuViewPager(Context context) {
        super(context);
    }

    public TazuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                if (parent != null) {
                    // Without this, a vertical scrolling parent could take the gesture before the
                    // pager sees any horizontal travel.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a move of 30 px across and 40 px down gives dy > dx, so the parent may
                // intercept again. Once it does, the pager receives CANCEL for the rest of the
                // gesture.
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A mostly vertical move goes back to the parent so the list can scroll.
                if (parent != null && dy > dx) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This resets the request so the next gesture starts with normal interception.
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Every event still goes through ViewPager's own handling; this method only adjusts the
        // parent.
        return super.dispatchTouchEvent(ev);
    }
}
