/*
 * Wires LoginFragment's views and click handlers for ButterKnife. The constructor looks up each
 * required view in the inflated layout, fills the annotated fields and attaches debounced
 * listeners that call close, go2LoginOther and loginWx. unbind reverses this exactly once; the
 * view fields exist so that unbind can detach the listeners.
 */
package com.talmetra.app.ui.login;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind finds it null and throws.
   */
  private LoginFragment target;

  private View view2131296980;

  private View view2131296984;

  private View view2131296977;

  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // The findRequiredView variants throw if the id is missing from source, so a layout without
    // any of these views fails at bind time.
    target.loginOther = Utils.findRequiredViewAsType(source, R.id.login_otherway, "field 'loginOther'", QMUISpanTouchFixTextView.class);
    view = Utils.findRequiredView(source, R.id.login_other_btn, "field 'otherLogin' and method 'go2LoginOther'");
    target.otherLogin = Utils.castView(view, R.id.login_other_btn, "field 'otherLogin'", QMUIRoundButton.class);
    view2131296980 = view;
    // DebouncingOnClickListener drops a repeat click that arrives before it re-enables, so a
    // double tap does not start two fragments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2LoginOther();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_backbtn, "field 'loginbackBtn' and method 'close'");
    target.loginbackBtn = Utils.castView(view, R.id.login_backbtn, "field 'loginbackBtn'", ImageView.class);
    view2131296977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // login_wx_btn has a click handler but no bound field, so only view2131296984 keeps a
    // reference to it.
    view = Utils.findRequiredView(source, R.id.login_wx_btn, "method 'loginWx'");
    view2131296984 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWx();
      }
    });
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginOther = null;
    target.otherLogin = null;
    target.loginbackBtn = null;

    view2131296980.setOnClickListener(null);
    view2131296980 = null;
    view2131296977.setOnClickListener(null);
    view2131296977 = null;
    view2131296984.setOnClickListener(null);
    view2131296984 = null;
  }
}
