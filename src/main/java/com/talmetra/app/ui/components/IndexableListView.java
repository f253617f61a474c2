/*
 * A ListView that draws a section index strip along its right edge and jumps the list when the
 * strip is touched. The sections come from the adapter, which must implement SectionIndexer; it is
 * unwrapped from HeaderViewListAdapter when headers exist. With no sections, nothing is drawn and
 * touches pass straight through. A touch down inside the strip sets mIsIndexing, each y position
 * is mapped to a section, and up or cancel clears the state. draw reads mIsIndexing and
 * mCurrentSection to shade the strip and highlight the active label.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * 右侧带字母索引条的 ListView。索引内容取自适配器（须实现 SectionIndexer）的 getSections()，
 * 按住索引条上下滑动时列表跳到对应分组。
 */
public class IndexableListView extends ListView {

    private final Paint mIndexPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mIndexBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mIndexBarWidth;

    /**
     * True from a touch down inside the strip until up or cancel; both draw and onTouchEvent read
     * it.
     */
    private boolean mIsIndexing = false;

    /**
     * -1 means no section is highlighted, and it also guarantees the first jump of a gesture
     * always runs.
     */
    private int mCurrentSection = -1;

    public IndexableListView(Context context) {
        super(context);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mIndexBarWidth = QMUIDisplayHelper.dp2px(context, 24);
        mIndexPaint.setTextSize(QMUIDisplayHelper.sp2px(context, 11));
        mIndexPaint.setTextAlign(Paint.Align.CENTER);
        mIndexPaint.setColor(Color.parseColor("#666666"));
        mIndexBgPaint.setColor(Color.parseColor("#22000000"));
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        // Adding header views wraps the adapter in HeaderViewListAdapter, so it must be unwrapped
        // to reach the SectionIndexer.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private Object[] getSections() {
        SectionIndexer indexer = getSectionIndexer();
        Object[] sections = indexer != null ? indexer.getSections() : null;
        // Never returns null, so callers only need to check the length.
        return sections != null ? sections : new Object[0];
    }

    @Override
    public void draw(Canvas canvas) {
        // The strip is drawn after super.draw so it sits on top of the rows.
        super.draw(canvas);
        Object[] sections = getSections();
        if (sections.length == 0) {
            return;
        }
        float left = getWidth() - mIndexBarWidth;
        if (mIsIndexing) {
            canvas.drawRect(left, 0, getWidth(), getHeight(), mIndexBgPaint);
        }
        // The full height is split into equal slots. For example, a height of 1040 with 26
        // sections gives 40px per slot, so slot 3 is centered at 140 before the font-metric
        // adjustment.
        float itemHeight = (float) getHeight() / sections.length;
        Paint.FontMetrics fm = mIndexPaint.getFontMetrics();
        float cx = left + mIndexBarWidth / 2;
        for (int i = 0; i < sections.length; i++) {
            String text = String.valueOf(sections[i]);
            // “热门”等多字分组只显示首字
            if (text.length() > 1) {
                text = text.substring(0, 1);
            }
            // The active label is highlighted only while a finger is down on the strip.
            mIndexPaint.setColor(i == mCurrentSection && mIsIndexing ? Color.parseColor("#F01616") : Color.parseColor("#666666"));
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, cx, baseline, mIndexPaint);
        }
    }

    private boolean inIndexBar(float x) {
        // With no sections there is no strip, so no x position counts as inside it.
        return getSections().length > 0 && x >= getWidth() - mIndexBarWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting a down inside the strip routes the whole gesture to onTouchEvent, even when
        // a row would otherwise take it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && inIndexBar(ev.getX())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inIndexBar(ev.getX())) {
                    mIsIndexing = true;
                    jumpToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    jumpToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    // Resetting to -1 lets the next gesture jump even to the same section, and the
                    // invalidate removes the shading and the highlight.
                    mCurrentSection = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void jumpToSection(float y) {
        SectionIndexer indexer = getSectionIndexer();
        Object[] sections = getSections();
        if (indexer == null || sections.length == 0 || getHeight() == 0) {
            return;
        }
        // y maps proportionally to a section: with a height of 1040, 26 sections and y of 130, the
        // result is 3.25, truncated to 3. The clamp handles drags above the top or below the
        // bottom.
        int section = (int) (y / getHeight() * sections.length);
        section = Math.max(0, Math.min(sections.length - 1, section));
        // setSelection runs only when the section changes, not on every move event.
        if (section != mCurrentSection) {
            mCurrentSection = section;
            // getPositionForSection counts positions in the wrapped adapter, while setSelection
            // also counts header rows, so the header count is added.
            setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
            invalidate();
        }
    }
}
