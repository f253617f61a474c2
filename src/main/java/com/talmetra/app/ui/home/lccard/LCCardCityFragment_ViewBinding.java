/*
 * Binds the top bar and city list view of an LCCardCityFragment from its root view by id, failing
 * when either is missing or of the wrong type. unbind nulls both fields and drops the target, so
 * calling it again throws IllegalStateException.
 */
package com.talmetra.app.ui.home.lccard;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LCCardCityFragment_ViewBinding implements Unbinder {
  private LCCardCityFragment target;

  public LCCardCityFragment_ViewBinding(LCCardCityFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.me_mall_country_listview, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    LCCardCityFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mListView = null;
  }
}
