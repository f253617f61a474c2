/*
 * Item touch listener that feeds RecyclerView touch events into a gesture detector and maps single
 * taps and long presses to the ViewHolder under the touch point. Constructing it does not register
 * it; it still has to be added with addOnItemTouchListener on the same RecyclerView it was given.
 * Subclasses implement both callbacks.
 */
package com.talmetra.app.ui.base;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 条目的点击 / 长按（在触摸层识别，不拦截触摸事件），
 * 回调按下位置下面那一项的 ViewHolder；按在条目之外不回调。
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        RecyclerView.ViewHolder vh = holderUnder(e);
                        if (vh != null) {
                            onItemClick(vh);
                        }
                        // The return value only tells the detector the tap was used; it does not
                        // consume the touch for RecyclerView.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        RecyclerView.ViewHolder vh = holderUnder(e);
                        if (vh != null) {
                            onItemLongClick(vh);
                        }
                    }
                });
    }

    private RecyclerView.ViewHolder holderUnder(MotionEvent e) {
        // Event coordinates are relative to the RecyclerView; a point in a gap or in padding finds
        // no child and yields null.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false never claims the gesture, so scrolling and child clicks keep working; as
        // a result RecyclerView does not call onTouchEvent below, and all detection happens here.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
