/*
 * Connects LoginForgetPasswordFragment's annotated fields and click methods to the views of its
 * layout. The constructor looks up each id in source, assigns the matching field, and wires the
 * get-code and next buttons to getVericaCode and next. unbind reverses this, clearing the fields
 * and listeners, and may be called only once.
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

public class LoginForgetPasswordFragment_ViewBinding implements Unbinder {
  private LoginForgetPasswordFragment target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View btnGetCodeView;

  private View btnNextView;

  public LoginForgetPasswordFragment_ViewBinding(final LoginForgetPasswordFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // class, so a layout change fails here rather than later.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.textCode = Utils.findRequiredViewAsType(source, R.id.text_code, "field 'textCode'", TextView.class);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", EditText.class);
    target.phoneDiv = Utils.findRequiredViewAsType(source, R.id.phone_div, "field 'phoneDiv'", LinearLayout.class);
    target.textVerificaCode = Utils.findRequiredViewAsType(source, R.id.text_verificaCode, "field 'textVerificaCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_get_code, "field 'btnGetCode' and method 'getVericaCode'");
    target.btnGetCode = Utils.castView(view, R.id.btn_get_code, "field 'btnGetCode'", TextView.class);
    btnGetCodeView = view;
    // A debouncing listener drops a repeat click that arrives before the previous one is handled,
    // which keeps a double tap from sending two code requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getVericaCode();
      }
    });
    target.codeDiv = Utils.findRequiredViewAsType(source, R.id.code_div, "field 'codeDiv'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'next'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", QMUIRoundButton.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    LoginForgetPasswordFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
    target.textCode = null;
    target.textPhone = null;
    target.phoneDiv = null;
    target.textVerificaCode = null;
    target.btnGetCode = null;
    target.codeDiv = null;
    target.btnNext = null;
    target.meRoot = null;

    // Removing the listeners drops their references to the fragment.
    btnGetCodeView.setOnClickListener(null);
    btnGetCodeView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
