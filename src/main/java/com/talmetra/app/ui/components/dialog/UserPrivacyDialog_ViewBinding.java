/*
 * Binds five views of the dialog and routes taps on the two protocol texts to go2User and
 * go2Privacy, keeping those clickable views so unbind can detach their listeners and drop every
 * reference it set.
 */
package com.talmetra.app.ui.components.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class UserPrivacyDialog_ViewBinding implements Unbinder {
  private UserPrivacyDialog target;

  /**
   * Kept only so unbind can remove the listener from the user_protocol view.
   */
  private View view2131297687;

  private View view2131297238;

  public UserPrivacyDialog_ViewBinding(UserPrivacyDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserPrivacyDialog_ViewBinding(final UserPrivacyDialog target, View source) {
    this.target = target;

    View view;
    target.upgradeDesc = Utils.findRequiredViewAsType(source, R.id.upgrade_desc, "field 'upgradeDesc'", TextView.class);
    // Fetched untyped first because the same view serves both the field and the click method; the
    // message names both for the exception thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.user_protocol, "field 'userProtocol' and method 'go2User'");
    target.userProtocol = Utils.castView(view, R.id.user_protocol, "field 'userProtocol'", TextView.class);
    view2131297687 = view;
    // ButterKnife's debouncing listener ignores further clicks until a re-enable message it posts
    // to the view has run, which guards against duplicate go2User calls from rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.go2User();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_protocol, "field 'privacyProtocol' and method 'go2Privacy'");
    target.privacyProtocol = Utils.castView(view, R.id.privacy_protocol, "field 'privacyProtocol'", TextView.class);
    view2131297238 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.go2Privacy();
      }
    });
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", QMUIRoundButton.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btnConfirm'", QMUIRoundButton.class);
  }

  @Override
  public void unbind() {
    UserPrivacyDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upgradeDesc = null;
    target.userProtocol = null;
    target.privacyProtocol = null;
    target.btnCancel = null;
    target.btnConfirm = null;

    // Clearing the listener removes whichever one is set, including one a caller installed through
    // the dialog's setters.
    view2131297687.setOnClickListener(null);
    view2131297687 = null;
    view2131297238.setOnClickListener(null);
    view2131297238 = null;
  }
}
