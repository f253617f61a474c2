/*
 * Binds a CityLocationFragment's top bar and indexable list view from the source view when
 * constructed, and clears those same fields in unbind, which can only succeed once.
 */
package com.talmetra.app.ui.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.IndexableListView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class CityLocationFragment_ViewBinding implements Unbinder {
  private CityLocationFragment target;

  public CityLocationFragment_ViewBinding(CityLocationFragment target, View source) {
    this.target = target;

    target.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBarLayout'", QMUITopBarLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", IndexableListView.class);
  }

  @Override
  public void unbind() {
    CityLocationFragment target = this.target;
    // The target is nulled just below, so a second unbind call lands here and throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBarLayout = null;
    target.listView = null;
  }
}
