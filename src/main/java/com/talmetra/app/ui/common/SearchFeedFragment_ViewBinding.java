/*
 * Points SearchFeedFragment's top bar and refresh layout fields at views found by id under the
 * given root, after the superclass has bound the inherited fields. unbind nulls these fields and
 * then lets the superclass clear its own. A second unbind throws IllegalStateException because
 * target is already null.
 */
package com.talmetra.app.ui.common;

import android.view.View;

import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.home.feed.FeedFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SearchFeedFragment_ViewBinding extends FeedFragment_ViewBinding {
    private SearchFeedFragment target;


    public SearchFeedFragment_ViewBinding(SearchFeedFragment target, View source) {
        super(target, source);

        this.target = target;

        // These required lookups throw an exception naming the field if the view is missing or has
        // another type.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        SearchFeedFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mTopBar = null;
        target.refreshLayout = null;

        super.unbind();
    }
}
