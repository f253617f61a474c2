/*
 * Binds MeMallFragment's top bar and country list by id and clears both on unbind.
 */
package com.talmetra.app.ui.me;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeMallFragment_ViewBinding implements Unbinder {
  private MeMallFragment target;

  public MeMallFragment_ViewBinding(MeMallFragment target, View source) {
    this.target = target;

    // Either lookup throws IllegalStateException if the id is missing or the view is not of the
    // expected class.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.me_mall_country_listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    MeMallFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mListView = null;
  }
}
