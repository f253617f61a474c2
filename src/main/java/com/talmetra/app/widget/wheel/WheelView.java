/*
 * Draws a vertical picker whose items are adapter views painted straight onto the canvas, with the
 * scroll state held as a fractional item position, mPosition. Touches go through a
 * GestureDetector. Drags call scrollByPixels, and flings start the Scroller, whose per-frame
 * deltas mScrollRunnable feeds back into scrollByPixels. When movement ends, justify animates to
 * the nearest whole position. updateCurrentItem keeps mCurrentItem equal to the rounded, clamped
 * or wrapped position and tells listeners of each change. Item views are built once per adapter
 * index, cached, and re-measured to the content width each time they are drawn.
 */
package com.talmetra.app.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器（日期、城市等）。项目视图由 WheelViewAdapter 提供，竖向排列，中间一项为当前项，
 * 上下各显示若干项（setVisibleItems）。拖动、惯性滑动后自动对齐到最近的一项；当前项变化时通知
 * OnWheelChangedListener。setCyclic(true) 时首尾相接。
 * setWheelBackground 为整个控件的背景，setWheelForeground 画在当前项所在的中间一行上（选中框）。
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Length of the snap animation started by justify, in milliseconds.
     */
    private static final int JUSTIFY_DURATION = 300;

    private WheelViewAdapter mViewAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mIsCyclic = false;
    private int mCurrentItem = 0;
    /**
     * Scroll position in items: item i sits in the middle row when mPosition == i.
     */
    private float mPosition = 0;
    /**
     * Height of one item in pixels. It is 0 until measure or draw finds an item view, and
     * scrolling, flinging and snapping all do nothing while it is 0.
     */
    private int mItemHeight = 0;

    private Drawable mForeground;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();

    /**
     * Item views built for the current adapter, by adapter index (-1 for the empty item).
     */
    private final SparseArray<View> mItemViews = new SparseArray<>();
    /**
     * Never attached to this view. It is only passed as the parent when the adapter creates item
     * views, so inflation can resolve their layout params.
     */
    private final FrameLayout mItemParent;

    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * The Scroller y read on the previous frame, so each frame applies only the change since then.
     * It is reset to 0 whenever a fling or snap starts from 0.
     */
    private int mLastScrollY;
    /**
     * True while a snap from justify is running; it tells mScrollRunnable to finish by rounding
     * instead of justifying again.
     */
    private boolean mJustifying;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItemParent = new FrameLayout(context);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch halts any fling or snap, so the finger takes over from the current
                // position.
                stopScrolling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up. That raises mPosition and brings
                // later items toward the middle.
                scrollByPixels(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mItemHeight <= 0) {
                    return false;
                }
                mJustifying = false;
                mLastScrollY = 0;
                // Velocity is negated so the Scroller's y grows in the same direction as
                // mPosition. The bounds span almost the whole int range, so a non-cyclic fling is
                // stopped only by the edge check in mScrollRunnable.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postOnAnimation(mScrollRunnable);
                return true;
            }
        });
        // With long press off, a finger that rests before dragging still produces onScroll events.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    /**
     * Background of the whole wheel (a drawable or colour resource).
     */
    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Drawn over the middle row, marking the selected item (a drawable or colour resource).
     */
    public void setWheelForeground(int resource) {
        mForeground = ContextCompat.getDrawable(getContext(), resource);
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        // Cached views belong to the old adapter, so they are dropped, and the item height is
        // measured again on the next measure or draw.
        mItemViews.clear();
        mItemHeight = 0;
        int count = getItemsCount();
        // A non-cyclic wheel keeps its selection inside the new list; current 7 with 5 items
        // becomes 4. Listeners are not told of this change.
        if (!mIsCyclic && count > 0 && mCurrentItem >= count) {
            mCurrentItem = count - 1;
        }
        mPosition = mCurrentItem;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        mIsCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Selects item index (clamped, or wrapped when cyclic) without animation.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        int count = getItemsCount();
        if (count <= 0) {
            return;
        }
        if (mIsCyclic) {
            // The double modulo keeps negative indexes in range: -1 with 5 items gives ((-1 % 5) +
            // 5) % 5 = 4.
            index = ((index % count) + count) % count;
        } else {
            // Non-cyclic indexes are clamped: -3 becomes 0, and 9 with 5 items becomes 4.
            index = Math.max(0, Math.min(index, count - 1));
        }
        mPosition = index;
        updateCurrentItem();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private void stopScrolling() {
        // Removing the queued runnable as well keeps an already-posted frame from moving the wheel
        // after the stop.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
        mJustifying = false;
    }

    private void scrollByPixels(float dy) {
        if (mItemHeight <= 0 || getItemsCount() <= 0) {
            return;
        }
        // Pixels become item units: with 60 px items, a 30 px drag moves mPosition by 0.5.
        mPosition += dy / mItemHeight;
        if (!mIsCyclic) {
            // A non-cyclic position stops at the first and last items. A cyclic one may grow
            // without bound and is wrapped only when it is mapped to an index.
            mPosition = Math.max(0, Math.min(mPosition, getItemsCount() - 1));
        }
        updateCurrentItem();
        invalidate();
    }

    /**
     * The item nearest the middle row becomes the current one; listeners hear of each change.
     */
    private void updateCurrentItem() {
        int count = getItemsCount();
        if (count <= 0) {
            return;
        }
        // Rounds to the nearest item: 2.4 selects 2 and 2.5 selects 3.
        int index = Math.round(mPosition);
        index = mIsCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // Listeners are iterated over a copy, so a callback may add a listener without
            // breaking the loop.
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private void justify() {
        if (mItemHeight <= 0) {
            return;
        }
        // Pixel distance to the nearest whole item. For mPosition 2.3 with 60 px items this is
        // round(-0.3 × 60) = -18, a scroll back to item 2.
        int distance = Math.round((Math.round(mPosition) - mPosition) * mItemHeight);
        // Less than half a pixel away, the position is rounded at once instead of animated.
        if (distance == 0) {
            mPosition = Math.round(mPosition);
            invalidate();
            return;
        }
        mJustifying = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        postOnAnimation(mScrollRunnable);
    }

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            // Only the change since the last frame is applied, because scrollByPixels adds to
            // mPosition.
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            if (delta != 0) {
                scrollByPixels(delta);
            }
            // A non-cyclic fling ends as soon as it reaches either end, where scrollByPixels has
            // clamped mPosition. A snap is never cut short by this check.
            boolean atEdge = !mIsCyclic && (mPosition <= 0 || mPosition >= getItemsCount() - 1) && !mJustifying;
            if (more && !atEdge) {
                postOnAnimation(this);
            } else if (!mJustifying) {
                mScroller.forceFinished(true);
                justify();
            } else {
                // The snap has ended. Rounding removes any fraction left over from whole-pixel
                // steps.
                mJustifying = false;
                mPosition = Math.round(mPosition);
                updateCurrentItem();
                invalidate();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is still consumed, so touches do not pass through a disabled or empty wheel.
        if (!isEnabled() || getItemsCount() <= 0) {
            return true;
        }
        ViewParent parent = getParent();
        if (event.getAction() == MotionEvent.ACTION_DOWN && parent != null) {
            // Keeps a scrolling parent from taking over the vertical drag; this is released on up
            // or cancel.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A plain drag ends with the Scroller idle, so the snap starts here. When onFling has
            // just started a fling, the runnable snaps once the fling finishes.
            if (mScroller.isFinished()) {
                justify();
            }
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return true;
    }

    /**
     * The view for adapter index (or the empty item for an index outside the list), measured to
     * the given width.
     */
    private View getItemView(int index, int width) {
        // The key -1 stands for the empty item, so every row past either end reuses that one
        // cached view.
        int key = index;
        View view = mItemViews.get(key);
        if (view == null) {
            if (mViewAdapter == null) {
                return null;
            }
            view = index >= 0 ? mViewAdapter.getItem(index, null, mItemParent) : mViewAdapter.getEmptyItem(null, mItemParent);
            if (view == null) {
                return null;
            }
            // Views without params get full width and wrapped height, matching how they are
            // measured below.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mItemViews.put(key, view);
        }
        // A width of 0 or less measures the view at its natural width, as onMeasure does before
        // the wheel's width is known.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int computeItemHeight(int width) {
        // Only the current item is measured, so every row is drawn as if it had that item's
        // height.
        View view = getItemView(getItemsCount() > 0 ? mCurrentItem : -1, width);
        return view == null ? 0 : view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact width, the current item's natural width plus padding sets the
            // width, capped by any AT_MOST limit.
            View view = getItemView(getItemsCount() > 0 ? mCurrentItem : -1, 0);
            width = (view == null ? 0 : view.getMeasuredWidth()) + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        mItemHeight = computeItemHeight(width - getPaddingLeft() - getPaddingRight());
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // For example, 5 visible items of 60 px with 10 px padding top and bottom ask for 320
            // px.
            height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (mItemHeight <= 0) {
            // Covers drawing before any measure pass, or after an adapter change reset the height.
            mItemHeight = computeItemHeight(contentWidth);
        }
        if (mItemHeight <= 0) {
            return;
        }
        int contentTop = getPaddingTop();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerY = contentTop + contentHeight / 2f;

        if (count > 0) {
            canvas.save();
            canvas.clipRect(getPaddingLeft(), contentTop, getPaddingLeft() + contentWidth, contentTop + contentHeight);
            // Rows needed on each side of the middle, plus one for partly visible rows: a 300 px
            // content area with 60 px items gives ceil(2.5) + 1 = 4.
            int half = (int) Math.ceil(contentHeight / 2f / mItemHeight) + 1;
            // With mPosition 2.3 and half = 4, rows -2 through 7 are drawn.
            int first = (int) Math.floor(mPosition) - half;
            int last = (int) Math.ceil(mPosition) + half;
            for (int i = first; i <= last; i++) {
                int index;
                if (mIsCyclic) {
                    index = ((i % count) + count) % count;
                } else {
                    // Rows past either end of a non-cyclic wheel draw the empty item.
                    index = (i >= 0 && i < count) ? i : -1;
                }
                View view = getItemView(index, contentWidth);
                if (view == null) {
                    continue;
                }
                // Row i is centred on centerY when i equals mPosition, and shifts by one item
                // height for each unit of difference.
                float top = centerY + (i - mPosition) * mItemHeight - mItemHeight / 2f;
                canvas.save();
                canvas.translate(getPaddingLeft(), top);
                view.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }

        if (mForeground != null) {
            // Drawn after the clip is restored, so the foreground spans the full view width,
            // padding included, over the middle row.
            int top = (int) (centerY - mItemHeight / 2f);
            mForeground.setBounds(0, top, getWidth(), top + mItemHeight);
            mForeground.draw(canvas);
        }
    }
}
