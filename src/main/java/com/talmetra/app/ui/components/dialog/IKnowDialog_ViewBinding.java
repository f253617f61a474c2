/*
 * Fills the dialog's three view fields from its window and clears them again on unbind.
 */
package com.talmetra.app.ui.components.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class IKnowDialog_ViewBinding implements Unbinder {
  private IKnowDialog target;

  /**
   * Uses the window's decor view as the search root, so any view of the set content is reachable.
   */
  public IKnowDialog_ViewBinding(IKnowDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public IKnowDialog_ViewBinding(IKnowDialog target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field in the message, when the id is
    // missing or the view has another type.
    target.dialogTitle = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialogTitle'", TextView.class);
    target.dialogDesc = Utils.findRequiredViewAsType(source, R.id.dialog_desc, "field 'dialogDesc'", TextView.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    IKnowDialog target = this.target;
    // A second unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.dialogDesc = null;
    target.btnConfirm = null;
  }
}
