/*
 * Binds the dialog's money, type and description TextViews from its window and releases them on
 * unbind.
 */
package com.talmetra.app.ui.components.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;

public class MoneyPacketDialog_ViewBinding implements Unbinder {
  private MoneyPacketDialog target;

  /**
   * Delegates with the decor view so lookups cover the whole dialog content.
   */
  public MoneyPacketDialog_ViewBinding(MoneyPacketDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public MoneyPacketDialog_ViewBinding(MoneyPacketDialog target, View source) {
    this.target = target;

    // A missing id or wrong view type throws IllegalStateException naming the field.
    target.textMoney = Utils.findRequiredViewAsType(source, R.id.text_money, "field 'textMoney'", TextView.class);
    target.textType = Utils.findRequiredViewAsType(source, R.id.text_type, "field 'textType'", TextView.class);
    target.textDesc = Utils.findRequiredViewAsType(source, R.id.text_desc, "field 'textDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    MoneyPacketDialog target = this.target;
    // After the first unbind the target is null, so calling again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMoney = null;
    target.textType = null;
    target.textDesc = null;
  }
}
