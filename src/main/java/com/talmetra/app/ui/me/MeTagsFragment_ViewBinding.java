/*
 * Binds the tags fragment's top bar and adaptive list view to the views with matching ids in the
 * inflated layout, and clears both on unbind.
 */
package com.talmetra.app.ui.me;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.AdaptiveListView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeTagsFragment_ViewBinding implements Unbinder {

    private MeTagsFragment target;

    public MeTagsFragment_ViewBinding(MeTagsFragment target, View source) {
        this.target = target;

        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'",
                QMUITopBarLayout.class);

        // The list id must resolve to an AdaptiveListView, or the lookup throws when the fragment
        // is bound.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.me_tags_listview, "field 'mListView'",
                AdaptiveListView.class);
    }

    @Override
    public void unbind() {
        MeTagsFragment target = this.target;
        // The target is read and cleared before its fields are nulled, so a second unbind throws
        // at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTopBar = null;
        target.mListView = null;
    }
}
