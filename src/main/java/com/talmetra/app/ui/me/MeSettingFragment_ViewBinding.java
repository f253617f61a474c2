/*
 * Binds the settings fragment's top bar and group list to the views with matching ids in the
 * inflated layout, and clears those references again on unbind.
 */
package com.talmetra.app.ui.me;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

public class MeSettingFragment_ViewBinding implements Unbinder {

    private MeSettingFragment target;

    public MeSettingFragment_ViewBinding(MeSettingFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view found there is not of
        // the given type, so a layout change shows up here at bind time.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'",
                QMUITopBarLayout.class);

        target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'",
                QMUIGroupListView.class);
    }

    @Override
    public void unbind() {
        MeSettingFragment target = this.target;
        // A second unbind finds the target already cleared and throws instead of silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTopBar = null;
        target.mGroupListView = null;
    }
}
