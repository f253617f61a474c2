/*
 * Connects LoginBindPhoneFragment to its layout. The constructor looks up every required view by
 * id and stores those that have fields on the fragment after checking their type. It attaches
 * debounced listeners that send the SMS-code, bind and dialing-code taps to getVericaCode, next
 * and getTelCode. unbind nulls all view fields and detaches the three listeners, and a second call
 * throws.
 */
package com.talmetra.app.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class LoginBindPhoneFragment_ViewBinding implements Unbinder {
  private LoginBindPhoneFragment target;

  /**
   * Keeps the get-code button so unbind can remove its listener; the next two fields do the same
   * for the bind button and the dialing-code area.
   */
  private View view7f0900b6;

  private View view7f090090;

  private View view7f0900a1;

  /**
   * Each lookup throws if the id is absent from source or, for typed fields, if the view has
   * another class; the quoted description names the field or method in that message.
   */
  public LoginBindPhoneFragment_ViewBinding(final LoginBindPhoneFragment target, View source) {
    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.textCode = Utils.findRequiredViewAsType(source, R.id.text_code, "field 'textCode'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", EditText.class);
    target.phoneDiv = Utils.findRequiredViewAsType(source, R.id.phone_div, "field 'phoneDiv'", LinearLayout.class);
    target.textVerificaCode = Utils.findRequiredViewAsType(source, R.id.text_verificaCode, "field 'textVerificaCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'btnGetCode' and method 'getVericaCode'");
    target.btnGetCode = Utils.castView(view, R.id.btn_get_code, "field 'btnGetCode'", QMUIRoundButton.class);
    view7f0900b6 = view;
    // Debounced so a quick double tap sends one code request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVericaCode();
      }
    });
    target.codeDiv = Utils.findRequiredViewAsType(source, R.id.code_div, "field 'codeDiv'", LinearLayout.class);
    target.textPassword = Utils.findRequiredViewAsType(source, R.id.text_password, "field 'textPassword'", EditText.class);
    target.passwordDiv = Utils.findRequiredViewAsType(source, R.id.password_div, "field 'passwordDiv'", LinearLayout.class);
    target.textConfirmPassword = Utils.findRequiredViewAsType(source, R.id.text_confirm_password, "field 'textConfirmPassword'", EditText.class);
    target.conformPasswordDiv = Utils.findRequiredViewAsType(source, R.id.conform_password_div, "field 'conformPasswordDiv'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_bind, "field 'btnBind' and method 'next'");
    target.btnBind = Utils.castView(view, R.id.btn_bind, "field 'btnBind'", QMUIRoundButton.class);
    view7f090090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
    // This area has no field on the fragment; only its click is bound, so the view is kept solely
    // for unbind.
    view = Utils.findRequiredView(source, R.id.btn_code_div, "method 'getTelCode'");
    view7f0900a1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getTelCode();
      }
    });
  }

  @Override
  public void unbind() {
    LoginBindPhoneFragment target = this.target;
    // Clearing target before the rest makes a repeated unbind fail here instead of reaching the
    // already-nulled listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.textCode = null;
    target.textPhone = null;
    target.phoneDiv = null;
    target.textVerificaCode = null;
    target.btnGetCode = null;
    target.codeDiv = null;
    target.textPassword = null;
    target.passwordDiv = null;
    target.textConfirmPassword = null;
    target.conformPasswordDiv = null;
    target.btnBind = null;
    target.meRoot = null;

    // Detaching the listeners drops the anonymous classes' references to the fragment.
    view7f0900b6.setOnClickListener(null);
    view7f0900b6 = null;
    view7f090090.setOnClickListener(null);
    view7f090090 = null;
    view7f0900a1.setOnClickListener(null);
    view7f0900a1 = null;
  }
}
