/*
 * Lays out image cells in a grid of up to three columns and builds the ImageViews lazily in
 * onMeasure, once the content width is known. Setters only store data and set mDataChanged.
 * onMeasure rebuilds the children through buildChildren, sizes them and derives the height.
 * onLayout then places them by row and column, using mColumns and mCellWidth left by measurement.
 * Subclasses load images through displayOneImage and displayImage and handle taps in onClickImage.
 * A single image may size itself through setOneImageLayoutParams, which moves both passes onto a
 * one-child path.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图片布局。
 * <ul>
 * <li>一张图：由子类 displayOneImage 决定大小（返回 false 时按 setOneImageLayoutParams 给的宽高，返回 true 时按普通格子）；</li>
 * <li>多张图：每行三格（四张时两格），格宽 = (宽度 - 2 × 间距) / 3；</li>
 * <li>不显示全部（setIsShowAll(false)）且超过九张时只显示九张，第九张上盖“+N”。</li>
 * </ul>
 * 图片在测量时（宽度已知后）创建，所以 setUrlList 之后再调用的 setter（如子类的 setIsLink）也会生效。
 */
public abstract class NineGridLayout extends ViewGroup {

    /**
     * Gap between cells, used directly as pixels in the cell arithmetic with no density
     * conversion.
     */
    private static final float DEFAULT_SPACING = 3f;

    private static final int MAX_COUNT = 9;

    protected Context mContext;

    private float mSpacing = DEFAULT_SPACING;

    private boolean mIsShowAll = false;

    private final List<String> mUrlList = new ArrayList<>();

    /**
     * 数据变了，下次测量时重建子 View
     */
    private boolean mDataChanged = false;

    /**
     * 单张图是否按子类给定的宽高布局
     */
    private boolean mOneImageOwnSize = false;

    /**
     * 超过九张时覆盖在第九张上的“+N”
     */
    private TextView mMoreView;

    /**
     * Columns per row: 2 when exactly four images show, giving a 2×2 block, otherwise 3. Set in
     * buildChildren and read by onMeasure and onLayout.
     */
    private int mColumns;

    /**
     * Side of a square cell in px. It is recomputed on every measure, so a width change after
     * building also resizes the cells.
     */
    private int mCellWidth;

    public NineGridLayout(Context context) {
        super(context);
        mContext = context;
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setIsShowAll(boolean isShowAll) {
        mIsShowAll = isShowAll;
        markDataChanged();
    }

    /**
     * Only a relayout is requested: the children are kept, and the next onMeasure recomputes cell
     * size and positions with the new spacing.
     */
    public void setSpacing(float spacing) {
        mSpacing = spacing;
        requestLayout();
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the grid. A null list
     * is treated as empty.
     */
    public void setUrlList(List<String> urlList) {
        mUrlList.clear();
        if (urlList != null) {
            mUrlList.addAll(urlList);
        }
        markDataChanged();
    }

    /**
     * Rebuilding waits for onMeasure, because the cell size needs the width, which is only known
     * there.
     */
    private void markDataChanged() {
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    /**
     * 显示一张图
     *
     * @return true：按普通格子大小布局；false：子类已通过 setOneImageLayoutParams 给出宽高
     */
    protected abstract boolean displayOneImage(ImageView imageView, String url, int parentWidth);

    /**
     * 显示多张图中的一张
     *
     * @param parentWidth 格子宽度
     */
    protected abstract void displayImage(ImageView imageView, String url, int parentWidth);

    /**
     * 点击第 i 张图
     */
    protected abstract void onClickImage(int i, String url, List<String> urlList);

    /**
     * 单张图时设定其宽高（px）
     */
    protected void setOneImageLayoutParams(ImageView imageView, int width, int height) {
        // Edits existing params in place. buildChildren always sets params before calling
        // displayOneImage, so from there this first branch is the one taken.
        LayoutParams lp = imageView.getLayoutParams();
        if (lp == null) {
            imageView.setLayoutParams(new LayoutParams(width, height));
        } else {
            lp.width = width;
            lp.height = height;
        }
    }

    /**
     * Example: 12 URLs with show-all off gives 9; with show-all on it gives 12.
     */
    private int getShowCount() {
        int size = mUrlList.size();
        if (!mIsShowAll && size > MAX_COUNT) {
            return MAX_COUNT;
        }
        return size;
    }

    /**
     * 按当前数据重建子 View
     */
    private void buildChildren(int totalWidth) {
        // The InLayout variants change children without requesting another layout while
        // measurement is in progress.
        removeAllViewsInLayout();
        mMoreView = null;
        mOneImageOwnSize = false;
        int count = getShowCount();
        if (count == 0) {
            return;
        }
        // With four images the cell width is still a third of the width, so the 2×2 block covers
        // two thirds of it.
        mColumns = count == 4 ? 2 : 3;
        // Example: a content width of 300 with spacing 3 gives (300 - 6) / 3 = 98 px per cell.
        mCellWidth = (int) ((totalWidth - mSpacing * 2) / 3);
        for (int i = 0; i < count; i++) {
            final int index = i;
            final String url = mUrlList.get(i);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every cell starts square. For a single image, displayOneImage may replace these
            // params through setOneImageLayoutParams.
            addViewInLayout(imageView, -1, new LayoutParams(mCellWidth, mCellWidth), true);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index and url are captured per cell. The list passed on is the layout's own
                    // copy, not the caller's.
                    onClickImage(index, url, mUrlList);
                }
            });
            if (count == 1) {
                // A false return means the subclass gave its own width and height, so measurement
                // and layout use the child's params instead of the grid.
                mOneImageOwnSize = !displayOneImage(imageView, url, totalWidth);
            } else {
                displayImage(imageView, url, mCellWidth);
            }
        }
        // Positive only when show-all is off and there are more than nine URLs, e.g. 14 URLs gives
        // "+5".
        int overflow = mUrlList.size() - count;
        if (overflow > 0) {
            mMoreView = new TextView(mContext);
            mMoreView.setText("+" + overflow);
            mMoreView.setTextColor(Color.WHITE);
            mMoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            mMoreView.setGravity(Gravity.CENTER);
            mMoreView.setBackgroundColor(Color.parseColor("#66000000"));
            // 点击“+N”同点击第九张
            final int last = count - 1;
            mMoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickImage(last, mUrlList.get(last), mUrlList);
                }
            });
            // Added last, so it draws above the ninth image. onLayout gives it the ninth cell's
            // position.
            addViewInLayout(mMoreView, -1, new LayoutParams(mCellWidth, mCellWidth), true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        // While the width is still 0 the flag stays set, so a later measure with a real width does
        // the build.
        if (mDataChanged) {
            if (contentWidth > 0) {
                mDataChanged = false;
                buildChildren(contentWidth);
            } else if (getChildCount() > 0) {
                // 宽度未知时先清掉旧图，等有宽度的测量再建
                removeAllViewsInLayout();
                mMoreView = null;
                mOneImageOwnSize = false;
            }
        }
        int count = getShowCount();
        // With no children yet, the height is only the vertical padding.
        if (count == 0 || getChildCount() == 0) {
            setMeasuredDimension(width, getPaddingTop() + getPaddingBottom());
            return;
        }
        mCellWidth = (int) ((contentWidth - mSpacing * 2) / 3);
        int contentHeight;
        if (count == 1 && mOneImageOwnSize) {
            View child = getChildAt(0);
            LayoutParams lp = child.getLayoutParams();
            // Negative values such as MATCH_PARENT or WRAP_CONTENT are clamped to 0.
            int w = Math.max(lp.width, 0);
            int h = Math.max(lp.height, 0);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            contentHeight = h;
        } else {
            int cellSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                // The "+N" overlay is measured as an ordinary cell.
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // Ceiling division: 7 images in 3 columns gives 3 rows, and a height of 3 × cell + 2 ×
            // spacing.
            int rows = (count + mColumns - 1) / mColumns;
            contentHeight = (int) (rows * mCellWidth + (rows - 1) * mSpacing);
        }
        setMeasuredDimension(width, contentHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getShowCount();
        int childCount = getChildCount();
        if (count == 0 || childCount == 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The sizes come from onMeasure's one-image branch, which measured the child exactly at
        // its params.
        if (count == 1 && mOneImageOwnSize) {
            View child = getChildAt(0);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // “+N”与第九张同位置
            int pos = child == mMoreView ? count - 1 : i;
            // Example with three columns, cell 98 and spacing 3: pos 8 is row 2, column 2, so the
            // left edge is paddingLeft + 2 × 101 = paddingLeft + 202.
            int row = pos / mColumns;
            int column = pos % mColumns;
            int cl = (int) (left + column * (mCellWidth + mSpacing));
            int ct = (int) (top + row * (mCellWidth + mSpacing));
            child.layout(cl, ct, cl + mCellWidth, ct + mCellWidth);
        }
    }
}
