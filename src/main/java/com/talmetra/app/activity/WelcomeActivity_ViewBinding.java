/*
 * Fills WelcomeActivity's three view fields from a root view and sends clicks on the skip button
 * to its jump method. unbind undoes all of this.
 */
package com.talmetra.app.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View btnJumpView;

  public WelcomeActivity_ViewBinding(WelcomeActivity activity) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(activity, activity.getWindow().getDecorView());
  }

  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.welcomePic = Utils.findRequiredViewAsType(source, R.id.welcome_pic, "field 'welcomePic'", MyImageView.class);
    target.btnTime = Utils.findRequiredViewAsType(source, R.id.btn_time, "field 'btnTime'", TextView.class);
    // The description string names the field and method in the exception that is thrown when the
    // id is missing.
    view = Utils.findRequiredView(source, R.id.btn_jump, "field 'btnJump' and method 'jump'");
    target.btnJump = Utils.castView(view, R.id.btn_jump, "field 'btnJump'", QMUIRoundLinearLayout.class);
    // Keeps the raw view so that unbind can remove its click listener.
    btnJumpView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so rapid taps lead to
    // a single jump call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.jump();
      }
    });
  }

  @Override
  public void unbind() {
    WelcomeActivity target = this.target;
    // Because target is set to null on the first unbind, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.welcomePic = null;
    target.btnTime = null;
    target.btnJump = null;

    btnJumpView.setOnClickListener(null);
    btnJumpView = null;
  }
}
