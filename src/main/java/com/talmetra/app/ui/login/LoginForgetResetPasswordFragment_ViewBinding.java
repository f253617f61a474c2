/*
 * Connects LoginForgetResetPasswordFragment's annotated fields to its layout views and sends
 * clicks on the reset button to save; unbind clears the fields and the listener and may run only
 * once.
 */
package com.talmetra.app.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class LoginForgetResetPasswordFragment_ViewBinding implements Unbinder {
  private LoginForgetResetPasswordFragment target;

  /**
   * Held so that unbind can remove the listener from the reset button.
   */
  private View btnResetView;

  public LoginForgetResetPasswordFragment_ViewBinding(
      final LoginForgetResetPasswordFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is absent from source or the view is of a different
    // class.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.textNewPassword = Utils.findRequiredViewAsType(source, R.id.text_new_password, "field 'textNewPassword'", EditText.class);
    target.newPassword = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPassword'", LinearLayout.class);
    target.textConfirmNewPassword = Utils.findRequiredViewAsType(source, R.id.text_confirm_new_password, "field 'textConfirmNewPassword'", EditText.class);
    target.confirmNewPassword = Utils.findRequiredViewAsType(source, R.id.confirm_new_password, "field 'confirmNewPassword'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'save'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", QMUIRoundButton.class);
    btnResetView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one is
    // handled, so a quick double tap does not send two reset requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    LoginForgetResetPasswordFragment target = this.target;
    // Throws on a second call, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.textNewPassword = null;
    target.newPassword = null;
    target.textConfirmNewPassword = null;
    target.confirmNewPassword = null;
    target.btnReset = null;
    target.meRoot = null;

    // Detaching the listener releases its reference to the fragment.
    btnResetView.setOnClickListener(null);
    btnResetView = null;
  }
}
