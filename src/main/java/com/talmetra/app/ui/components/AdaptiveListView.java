/*
 * A ListView that takes all of its measuring from NestedListView and adds only the three standard
 * view constructors, so it can be inflated from XML with or without a style attribute.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.talmetra.app.ui.base.NestedListView;

/**
 * 高度随内容撑开的 ListView，用于嵌套在 ScrollView / 其他列表中（不自己滚动，全部条目都显示）：测量同 NestedListView。
 */
public class AdaptiveListView extends NestedListView {

    public AdaptiveListView(Context context) {
        super(context);
    }

    public AdaptiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
