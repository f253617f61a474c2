/*
 * Connects GuideFragment01 to its inflated layout. The constructor finds the background image and
 * both buttons by id, stores them in the fragment's fields and sends their taps to confirm and
 * cancel. unbind undoes this once, clearing the fields and listeners so the fragment and its views
 * can be released.
 */
package com.talmetra.app.ui.guide;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class GuideFragment01_ViewBinding implements Unbinder {
  private GuideFragment01 target;

  private View confirmView;
  private View cancelView;

  @UiThread
  public GuideFragment01_ViewBinding(final GuideFragment01 target, View source) {
    this.target = target;

    // A lookup fails with an error naming the field from the description string when the id is
    // absent or the view has another type.
    target.guideBg = Utils.findRequiredViewAsType(source, R.id.guide_bg, "field 'guideBg'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.guide_btn_confirm, "field 'guideBtnConfirm' and method 'confirm'");
    target.guideBtnConfirm = Utils.castView(view, R.id.guide_btn_confirm, "field 'guideBtnConfirm'", QMUIRoundButton.class);
    // The button view is kept so that unbind can detach its listener later.
    confirmView = view;
    // The debouncing listener drops a tap that comes too soon after another, so a double tap does
    // not run confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.guide_btn_cancel, "field 'guideBtnCancel' and method 'cancel'");
    target.guideBtnCancel = Utils.castView(view, R.id.guide_btn_cancel, "field 'guideBtnCancel'", QMUIRoundButton.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideFragment01 target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.guideBg = null;
    target.guideBtnConfirm = null;
    target.guideBtnCancel = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
