/*
 * Horizontal tab strip kept in step with a ViewPager. Whenever the pager, the titles or the tab
 * layout change, populateTabStrip rebuilds one tab per page, and clicking a tab selects its page.
 * A listener added to the pager slides the indicator and scrolls the strip while pages move,
 * updates the title colours when a page is selected, and forwards every callback to the listener
 * set through setOnPageChangeListener. TabStrip draws the indicator from the selected position and
 * offset that this listener passes in.
 */
package com.talmetra.app.widget.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 与 ViewPager 联动的横向标签栏。每个标签由 setTabCustomViewIconWithTitle 给出的布局生成，
 * 标题取自 setTitleInfo 的 TitleInfo.title（没有时取 adapter 的 getPageTitle），图标为 TitleInfo.imgUrl；
 * 选中标签的标题用选中色，下方画一条同色指示线，并随翻页滑动。点击标签切换页面。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_HEIGHT_DP = 2;
    private static final int TITLE_OFFSET_DP = 24;
    private static final int TAB_PADDING_DP = 12;
    private static final int TAB_TEXT_SIZE_SP = 15;

    private final TabStrip mTabStrip;
    /**
     * This is the number of pixels left visible before the selected tab when the strip scrolls to
     * it.
     */
    private final int mTitleOffset;

    /**
     * 0 means no custom layout, so each tab is a plain TextView made by createDefaultTabView.
     */
    private int mTabViewLayoutId;
    private int mTabViewIconId;
    private int mTabViewTitleId;
    private boolean mShowIcon = true;

    private int mTitleColor = 0xFF666666;
    private int mSelectedTitleColor = 0xFFE6393E;

    private List<TitleInfo> mTitleInfos = new ArrayList<>();
    /**
     * When true, each tab gets layout weight 1, so the tabs share the width equally.
     */
    private boolean mDistributeEvenly = true;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width even when the tabs are narrower,
        // which the equal weights need.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DP * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Each tab is inflated from layoutResId; iconViewId is an ImageView showing TitleInfo.imgUrl,
     * titleViewId a TextView showing the title.
     */
    public void setTabCustomViewIconWithTitle(int layoutResId, int iconViewId, int titleViewId) {
        // This overload always shows icons when a TitleInfo has an image URL.
        setTabCustomViewIconWithTitle(layoutResId, iconViewId, titleViewId, true);
    }

    /**
     * @param showIcon false hides the icon view of every tab
     */
    public void setTabCustomViewIconWithTitle(int layoutResId, int iconViewId, int titleViewId, boolean showIcon) {
        mTabViewLayoutId = layoutResId;
        mTabViewIconId = iconViewId;
        mTabViewTitleId = titleViewId;
        mShowIcon = showIcon;
        populateTabStrip();
    }

    /**
     * Title colours (colour resource ids) of the other tabs and of the selected tab; the
     * indicator uses the selected one.
     */
    public void setTabTitleColorSelector(int colorResId, int selectedColorResId) {
        mTitleColor = ContextCompat.getColor(getContext(), colorResId);
        mSelectedTitleColor = ContextCompat.getColor(getContext(), selectedColorResId);
        // Titles are recoloured here; the indicator picks up the new colour on the invalidate
        // below, because onDraw reads it each time.
        updateSelection(mViewPager == null ? 0 : mViewPager.getCurrentItem());
        mTabStrip.invalidate();
    }

    public void setTitleInfo(List<TitleInfo> titleInfos) {
        setTitleInfo(titleInfos, true);
    }

    /**
     * @param distributeEvenly true spreads the tabs over the whole width; false keeps each tab at
     *                         its own width, left aligned (the strip scrolls when they overflow)
     */
    public void setTitleInfo(List<TitleInfo> titleInfos, boolean distributeEvenly) {
        mTitleInfos = titleInfos == null ? new ArrayList<TitleInfo>() : titleInfos;
        mDistributeEvenly = distributeEvenly;
        populateTabStrip();
    }

    /**
     * Listener for the pager's page changes (the pager's own listener is used by this layout).
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The listener receives every callback the pager sends to this layout, after the layout
        // has handled it.
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        if (viewPager != null) {
            // Each call adds another internal listener to the pager; none is removed.
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        }
        populateTabStrip();
    }

    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        // No tabs exist until a pager is set. The setters can be called in any order, because each
        // one rebuilds the strip.
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        // The adapter's count takes precedence. Example: 5 pages and 3 TitleInfos give 5 tabs; the
        // last two take adapter.getPageTitle and show no icon.
        int count = adapter == null ? mTitleInfos.size() : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TitleInfo info = i < mTitleInfos.size() ? mTitleInfos.get(i) : null;
            // A TitleInfo's title is used even when it is null; getPageTitle is only used for
            // positions without a TitleInfo.
            CharSequence title = info != null ? info.title
                    : (adapter != null ? adapter.getPageTitle(i) : null);

            View tabView = null;
            TextView titleView = null;
            ImageView iconView = null;
            // findViewById results are used only when they have the expected type, so a layout
            // without a title or icon view still works.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                View t = tabView.findViewById(mTabViewTitleId);
                if (t instanceof TextView) {
                    titleView = (TextView) t;
                }
                View ic = tabView.findViewById(mTabViewIconId);
                if (ic instanceof ImageView) {
                    iconView = (ImageView) ic;
                }
            }
            if (tabView == null) {
                titleView = createDefaultTabView(getContext());
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(title);
            }
            if (iconView != null) {
                // Without a URL, or with icons turned off, the icon view is hidden with GONE, so
                // it takes no space.
                if (mShowIcon && info != null && !TextUtils.isEmpty(info.imgUrl)) {
                    iconView.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(info.imgUrl).into(iconView);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            }

            // Tabs are WRAP_CONTENT in both cases; weight 1 lets equal distribution hand out the
            // extra width.
            LinearLayout.LayoutParams lp = mDistributeEvenly
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // This copy is what the click listener holds, so each tab selects its own page.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    }
                }
            });
            mTabStrip.addView(tabView, lp);
        }
        // Rebuilt tabs are new views, so the selected colours must be applied again.
        updateSelection(mViewPager.getCurrentItem());
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * setSelected also drives state-list drawables in custom tab layouts. Custom tabs are coloured
     * through mTabViewTitleId.
     */
    private void updateSelection(int selected) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            tab.setSelected(i == selected);
            TextView titleView = null;
            if (tab instanceof TextView) {
                titleView = (TextView) tab;
            } else {
                View t = tab.findViewById(mTabViewTitleId);
                if (t instanceof TextView) {
                    titleView = (TextView) t;
                }
            }
            if (titleView != null) {
                titleView.setTextColor(i == selected ? mSelectedTitleColor : mTitleColor);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolling that happens before the strip is attached does not place it, so the strip is
        // brought to the current page once attached.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        // An empty strip, or an index outside it, leaves the scroll position as it is.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // Example: a tab left of 200 px and an offset of 48 px (24 dp at density 2) give a
            // scroll of 152. For the first tab at rest the offset is skipped, so the scroll is 0.
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Keeps part of the previous tab in view.
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Pages without a tab, when the adapter has more pages than tabs exist, are ignored.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Example: a 120 px tab halfway to the next page gives 60 px, so the strip scrolls
            // along with the page.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The state is kept so that onPageSelected knows whether a drag or settle is already
            // moving the indicator.
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // In the idle state no onPageScrolled calls are moving the indicator, so it is placed
            // directly on the new page.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            updateSelection(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row of tabs; draws the selection indicator under the selected tab, sliding towards the
     * next one while the pager is dragged.
     */
    private class TabStrip extends LinearLayout {
        /**
         * Paints the indicator; its colour is set from mSelectedTitleColor on every draw.
         */
        private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mIndicatorHeight;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so without this the indicator would never
            // appear.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            mIndicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int childCount = getChildCount();
            // mSelectedPosition can be left past the end after the tabs are rebuilt with fewer
            // children; in that case nothing is drawn.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // The indicator edges are interpolated linearly toward the next tab. Example: with
                // an offset of 0.25, a left edge moving from 0 to 120 is drawn at 30.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }
            mIndicatorPaint.setColor(mSelectedTitleColor);
            int height = getHeight();
            // The indicator is drawn along the bottom edge of the strip, across the full height of
            // mIndicatorHeight.
            canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        }
    }
}
