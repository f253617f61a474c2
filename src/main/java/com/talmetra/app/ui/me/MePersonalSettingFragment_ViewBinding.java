/*
 * Butter Knife binding for MePersonalSettingFragment. The constructor finds each annotated view in
 * the inflated layout, casts it and stores it in the fragment's fields. It also wires five click
 * targets to the fragment's handler methods through debouncing listeners. unbind reverses this by
 * nulling the fragment's fields and detaching the listeners. The constructor must run before the
 * fragment touches any field, and unbind may be called only once.
 */
package com.talmetra.app.ui.me;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MePersonalSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; null marks that the bindings are already cleared.
   */
  private MePersonalSettingFragment target;

  /**
   * The click-target views are kept here only so unbind can detach their listeners.
   */
  private View textCityView;
  private View textBirthdayView;
  private View btnChangeAvatarView;
  private View textMobileView;
  private View btnChangeTagsView;

  @UiThread
  public MePersonalSettingFragment_ViewBinding(final MePersonalSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has the wrong type. The quoted
    // text names the field and method in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.meAvatar = Utils.findRequiredViewAsType(source, R.id.me_avatar, "field 'meAvatar'", MyImageView.class);
    target.textNickname = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'textNickname'", EditText.class);
    // A view that is both a field and a click target is found once, cast for the field, and kept
    // as a plain View for the listener.
    view = Utils.findRequiredView(source, R.id.text_city, "field 'textCity' and method 'showCityPicker'");
    target.textCity = Utils.castView(view, R.id.text_city, "field 'textCity'", EditText.class);
    textCityView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap opens the city
    // picker once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCityPicker();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_birthday, "field 'textBirthday' and method 'showDatePicker'");
    target.textBirthday = Utils.castView(view, R.id.text_birthday, "field 'textBirthday'", EditText.class);
    textBirthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDatePicker();
      }
    });
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_change_avatar, "field 'btnChangeAvatar' and method 'choosePic'");
    target.btnChangeAvatar = Utils.castView(view, R.id.btn_change_avatar, "field 'btnChangeAvatar'", TextView.class);
    btnChangeAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePic();
      }
    });
    target.rbMan = Utils.findRequiredViewAsType(source, R.id.rb_man, "field 'rbMan'", RadioButton.class);
    target.rbWoman = Utils.findRequiredViewAsType(source, R.id.rb_woman, "field 'rbWoman'", RadioButton.class);
    target.personalSex = Utils.findRequiredViewAsType(source, R.id.personal_sex, "field 'personalSex'", RadioGroup.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'textEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_mobile, "field 'textMobile' and method 'showMobile'");
    target.textMobile = Utils.castView(view, R.id.text_mobile, "field 'textMobile'", EditText.class);
    textMobileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showMobile();
      }
    });
    target.meTags = Utils.findRequiredViewAsType(source, R.id.me_tags, "field 'meTags'", FlexboxLayout.class);
    // This view is found only for its click; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.btn_change_tags, "method 'showChangeTags'");
    btnChangeTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showChangeTags();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MePersonalSettingFragment target = this.target;
    // A second call throws, because the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.meAvatar = null;
    target.textNickname = null;
    target.textCity = null;
    target.textBirthday = null;
    target.meRoot = null;
    target.btnChangeAvatar = null;
    target.rbMan = null;
    target.rbWoman = null;
    target.personalSex = null;
    target.textEmail = null;
    target.textMobile = null;
    target.meTags = null;

    // Detaching the listeners drops the views' references to the fragment, which the anonymous
    // listeners hold.
    textCityView.setOnClickListener(null);
    textCityView = null;
    textBirthdayView.setOnClickListener(null);
    textBirthdayView = null;
    btnChangeAvatarView.setOnClickListener(null);
    btnChangeAvatarView = null;
    textMobileView.setOnClickListener(null);
    textMobileView = null;
    btnChangeTagsView.setOnClickListener(null);
    btnChangeTagsView = null;
  }
}
