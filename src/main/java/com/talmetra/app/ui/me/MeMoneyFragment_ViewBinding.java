/*
 * Connects MeMoneyFragment to its layout: the constructor looks up the top bar, balance text and
 * list by id and assigns them to the fragment's fields, and wires the rule button to go2Rule.
 * unbind reverses this by clearing those fields and the button listener, and may be called only
 * once.
 */
package com.talmetra.app.ui.me;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeMoneyFragment_ViewBinding implements Unbinder {
  private MeMoneyFragment target;

  /**
   * Kept so unbind can remove the click listener it attached.
   */
  private View btnRuleView;

  public MeMoneyFragment_ViewBinding(final MeMoneyFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.moneyValue = Utils.findRequiredViewAsType(source, R.id.money_value, "field 'moneyValue'", TextView.class);
    target.meMoneyListview = Utils.findRequiredViewAsType(source, R.id.me_money_listview, "field 'meMoneyListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_rule, "method 'go2Rule'");
    btnRuleView = view;
    // DebouncingOnClickListener drops rapid repeat taps, so go2Rule does not send several requests
    // from one burst of clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Rule();
      }
    });
  }

  @Override
  public void unbind() {
    MeMoneyFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.moneyValue = null;
    target.meMoneyListview = null;

    btnRuleView.setOnClickListener(null);
    btnRuleView = null;
  }
}
