/*
 * Connects MallOrderAddressFragment1's view fields and handler methods to the inflated layout, and
 * disconnects them again in unbind. The constructor looks up each view by id. A click on the
 * province field calls showProvince, and a click on the country field calls showCountry. A text
 * change in the country field calls changeCountry, and the save button calls saveAddr. unbind
 * clears the fragment's fields and removes every listener, and it must be called only once.
 */
package com.talmetra.app.ui.mall;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MallOrderAddressFragment1_ViewBinding implements Unbinder {
  private MallOrderAddressFragment1 target;

  /**
   * These view references are kept only so that unbind can detach the listeners attached to them.
   */
  private View view7f09057b;

  private View view7f090561;

  /**
   * This watcher is kept so that unbind can remove exactly this instance from the country field.
   */
  private TextWatcher view7f090561TextWatcher;

  private View view7f0900c3;

  public MallOrderAddressFragment1_ViewBinding(final MallOrderAddressFragment1 target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so a
    // layout mismatch fails at bind time.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", EditText.class);
    target.textStreet = Utils.findRequiredViewAsType(source, R.id.text_street, "field 'textStreet'", EditText.class);
    target.textNo = Utils.findRequiredViewAsType(source, R.id.text_no, "field 'textNo'", EditText.class);
    target.textZipcode = Utils.findRequiredViewAsType(source, R.id.text_zipcode, "field 'textZipcode'", EditText.class);
    target.textCity = Utils.findRequiredViewAsType(source, R.id.text_city, "field 'textCity'", EditText.class);
    // The view is fetched once and then cast, because it serves both as a field and as a listener
    // target.
    view = Utils.findRequiredView(source, R.id.text_province, "field 'textProvince' and method 'showProvince'");
    target.textProvince = Utils.castView(view, R.id.text_province, "field 'textProvince'", EditText.class);
    view7f09057b = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a double tap opens only one
    // picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showProvince();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_country, "field 'textCountry', method 'showCountry', and method 'changeCountry'");
    target.textCountry = Utils.castView(view, R.id.text_country, "field 'textCountry'", EditText.class);
    view7f090561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCountry();
      }
    });
    // Only onTextChanged forwards to the fragment. The before and after callbacks do nothing.
    view7f090561TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.changeCountry();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f090561TextWatcher);
    target.textPhone = Utils.findRequiredViewAsType(source, R.id.text_phone, "field 'textPhone'", EditText.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'textEmail'", EditText.class);
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
    target.textOther = Utils.findRequiredViewAsType(source, R.id.text_other, "field 'textOther'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_save_addr, "method 'saveAddr'");
    view7f0900c3 = view;
    // The save button is not stored in a fragment field; it is only wired to saveAddr.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAddr();
      }
    });
  }

  @Override
  public void unbind() {
    MallOrderAddressFragment1 target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.textName = null;
    target.textStreet = null;
    target.textNo = null;
    target.textZipcode = null;
    target.textCity = null;
    target.textProvince = null;
    target.textCountry = null;
    target.textPhone = null;
    target.textEmail = null;
    target.meRoot = null;
    target.textOther = null;

    view7f09057b.setOnClickListener(null);
    view7f09057b = null;
    // The country view carries both a click listener and a text watcher, and both are detached
    // here.
    view7f090561.setOnClickListener(null);
    ((TextView) view7f090561).removeTextChangedListener(view7f090561TextWatcher);
    view7f090561TextWatcher = null;
    view7f090561 = null;
    view7f0900c3.setOnClickListener(null);
    view7f0900c3 = null;
  }
}
