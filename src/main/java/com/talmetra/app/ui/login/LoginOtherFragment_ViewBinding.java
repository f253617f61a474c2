/*
 * Binds LoginOtherFragment's four fields and seven click handlers to the inflated layout. The
 * constructor looks up each required view, casts it where a field needs a specific type, keeps
 * each clickable view in a field and attaches a debounced listener that calls the matching
 * handler: showPassword, go2LoginOther, login, close, forgetPassword, register or go2Code. unbind
 * can run only once; after it, the fields and listeners are cleared.
 */
package com.talmetra.app.ui.login;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;

public class LoginOtherFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind and checked first, so a repeated unbind throws instead of touching views that
   * are already cleared.
   */
  private LoginOtherFragment target;

  private View view2131296983;

  private View view2131296984;

  private View view2131296979;

  private View view2131296437;

  private View view2131296465;

  private View view2131296977;

  private View view2131296572;

  public LoginOtherFragment_ViewBinding(final LoginOtherFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or has another type, and the error
    // message names the field.
    target.loginAccount = Utils.findRequiredViewAsType(source, R.id.login_account, "field 'loginAccount'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", EditText.class);
    target.loginCode = Utils.findRequiredViewAsType(source, R.id.login_code, "field 'loginCode'", TextView.class);
    // This view is both a field and a click target, so it is looked up once, cast for the field,
    // and kept as a raw view for unbind.
    view = Utils.findRequiredView(source, R.id.login_password_show_btn, "field 'loginPasswordShowBtn' and method 'showPassword'");
    target.loginPasswordShowBtn = Utils.castView(view, R.id.login_password_show_btn, "field 'loginPasswordShowBtn'", ImageView.class);
    view2131296983 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPassword();
      }
    });
    // Here login_wx_btn leads to LoginFragment through go2LoginOther; no field holds this view.
    view = Utils.findRequiredView(source, R.id.login_wx_btn, "method 'go2LoginOther'");
    view2131296984 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2LoginOther();
      }
    });
    // Debounced, so a quick double tap does not send two login requests.
    view = Utils.findRequiredView(source, R.id.login_login_btn, "method 'login'");
    view2131296979 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_backbtn, "method 'close'");
    view2131296977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_forget, "method 'forgetPassword'");
    view2131296437 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'register'");
    view2131296465 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.code_select, "method 'go2Code'");
    view2131296572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Code();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local before nulling the field, so the fragment's fields can still be
    // cleared below.
    LoginOtherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first, then each stored view loses its listener, so the
    // views no longer reach the fragment's handlers.
    target.loginAccount = null;
    target.loginPassword = null;
    target.loginCode = null;
    target.loginPasswordShowBtn = null;

    view2131296983.setOnClickListener(null);
    view2131296983 = null;
    view2131296984.setOnClickListener(null);
    view2131296984 = null;
    view2131296979.setOnClickListener(null);
    view2131296979 = null;
    view2131296977.setOnClickListener(null);
    view2131296977 = null;
    view2131296437.setOnClickListener(null);
    view2131296437 = null;
    view2131296465.setOnClickListener(null);
    view2131296465 = null;
    view2131296572.setOnClickListener(null);
    view2131296572 = null;
  }
}
