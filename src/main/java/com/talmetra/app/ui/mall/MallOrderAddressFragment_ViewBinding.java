/*
 * Connects a mall shipping-address form's views to a MallOrderAddressFragment and releases them
 * again. The constructor finds each view in the inflated root and assigns it to the fragment's
 * fields. It then attaches listeners that forward text, focus and click events to the fragment's
 * methods. The raw View handles and the country TextWatcher are kept here so that unbind can
 * detach exactly those listeners later. The constructor must run before the fragment touches its
 * bound fields, and unbind may run only once per instance.
 */
package com.talmetra.app.ui.mall;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MallOrderAddressFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being filled in. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private MallOrderAddressFragment target;

  /**
   * The raw View handles below stay separate from the target's fields. unbind nulls the target's
   * fields first and then detaches listeners through these handles.
   */
  private View textCountryView;

  /**
   * Held so that unbind can remove this same watcher instance; removeTextChangedListener only
   * removes the object that was added.
   */
  private TextWatcher textCountryWatcher;

  private View textFirstnameView;

  private View textLastnameView;

  private View textOtherView;

  private View textStreetView;

  private View textNoView;

  private View textAddnoView;

  private View textCityView;

  private View textProvinceView;

  private View textZipcodeView;

  private View textPhoneView;

  private View textEmailView;

  /**
   * The province button and the add-address button have no field on the target. Their handles
   * exist only so that their click listeners can be cleared.
   */
  private View btnProvinceView;

  private View addAddrBtnView;

  /**
   * The source is the root view to search. Each required lookup or cast throws if the id is
   * missing or the view has a different type, so the layout must contain every id used here.
   */
  public MallOrderAddressFragment_ViewBinding(final MallOrderAddressFragment target,
      View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.text_country, "field 'textCountry' and method 'changeCountry'");
    target.textCountry = Utils.castView(view, R.id.text_country, "field 'textCountry'", EditText.class);
    textCountryView = view;
    // Fires on every text change, including setText from code, so any change to the country text
    // calls changeCountry.
    textCountryWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.changeCountry();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textCountryWatcher);
    target.boxCountry = Utils.findRequiredViewAsType(source, R.id.box_country, "field 'boxCountry'", QMUILinearLayout.class);
    view = Utils.findRequiredView(source, R.id.text_firstname, "field 'textFirstname' and method 'foucus'");
    target.textFirstname = Utils.castView(view, R.id.text_firstname, "field 'textFirstname'", EditText.class);
    textFirstnameView = view;
    // Each address EditText forwards both gaining and losing focus to foucus, which restyles the
    // field's parent container.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    target.boxFirstName = Utils.findRequiredViewAsType(source, R.id.box_first_name, "field 'boxFirstName'", QMUILinearLayout.class);
    view = Utils.findRequiredView(source, R.id.text_lastname, "field 'textLastname' and method 'foucus'");
    target.textLastname = Utils.castView(view, R.id.text_lastname, "field 'textLastname'", EditText.class);
    textLastnameView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    target.boxLastName = Utils.findRequiredViewAsType(source, R.id.box_last_name, "field 'boxLastName'", QMUILinearLayout.class);
    view = Utils.findRequiredView(source, R.id.text_other, "field 'textOther' and method 'foucus'");
    target.textOther = Utils.castView(view, R.id.text_other, "field 'textOther'", EditText.class);
    textOtherView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_street, "field 'textStreet' and method 'foucus'");
    target.textStreet = Utils.castView(view, R.id.text_street, "field 'textStreet'", EditText.class);
    textStreetView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_no, "field 'textNo' and method 'foucus'");
    target.textNo = Utils.castView(view, R.id.text_no, "field 'textNo'", EditText.class);
    textNoView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_addno, "field 'textAddno' and method 'foucus'");
    target.textAddno = Utils.castView(view, R.id.text_addno, "field 'textAddno'", EditText.class);
    textAddnoView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_city, "field 'textCity' and method 'foucus'");
    target.textCity = Utils.castView(view, R.id.text_city, "field 'textCity'", EditText.class);
    textCityView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    // The province field takes both a click handler and a focus handler. Tapping it opens the
    // province picker and also drives the focus styling.
    view = Utils.findRequiredView(source, R.id.text_province, "field 'textProvince', method 'showProvince', and method 'foucus'");
    target.textProvince = Utils.castView(view, R.id.text_province, "field 'textProvince'", EditText.class);
    textProvinceView = view;
    // The debouncing listener drops a click that comes too soon after the previous one, so a
    // double tap opens the picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showProvince();
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_zipcode, "field 'textZipcode' and method 'foucus'");
    target.textZipcode = Utils.castView(view, R.id.text_zipcode, "field 'textZipcode'", EditText.class);
    textZipcodeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_phone, "field 'textPhone' and method 'foucus'");
    target.textPhone = Utils.castView(view, R.id.text_phone, "field 'textPhone'", EditText.class);
    textPhoneView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_email, "field 'textEmail', method 'foucus', and method 'changeEmail'");
    target.textEmail = Utils.castView(view, R.id.text_email, "field 'textEmail'", EditText.class);
    textEmailView = view;
    // The email field runs foucus first and changeEmail second on every focus change. The border
    // is therefore restyled before any email check runs on blur.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.foucus(focusedView, hasFocus);
        target.changeEmail(focusedView, hasFocus);
      }
    });
    target.addrInfo = Utils.findRequiredViewAsType(source, R.id.addr_info, "field 'addrInfo'", LinearLayout.class);
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
    target.topTips = Utils.findRequiredViewAsType(source, R.id.top_tips, "field 'topTips'", TextView.class);
    // The separate province button calls the same showProvince as a tap on the province field
    // itself.
    view = Utils.findRequiredView(source, R.id.btn_province, "method 'showProvince'");
    btnProvinceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showProvince();
      }
    });
    // The add-address button forwards its click to addAddr through a debounced listener.
    view = Utils.findRequiredView(source, R.id.add_addr_btn, "method 'addAddr'");
    addAddrBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addAddr();
      }
    });
  }

  /**
   * Clears the target's view fields and detaches every listener attached in the constructor. The
   * fragment then no longer holds views and the views no longer call into the fragment.
   */
  @Override
  public void unbind() {
    MallOrderAddressFragment target = this.target;
    // A second call finds target already null and throws IllegalStateException instead of failing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's fields are nulled through a local copy, because this.target was already cleared
    // on the line above.
    target.mTopBar = null;
    target.textCountry = null;
    target.boxCountry = null;
    target.textFirstname = null;
    target.boxFirstName = null;
    target.textLastname = null;
    target.boxLastName = null;
    target.textOther = null;
    target.textStreet = null;
    target.textNo = null;
    target.textAddno = null;
    target.textCity = null;
    target.textProvince = null;
    target.textZipcode = null;
    target.textPhone = null;
    target.textEmail = null;
    target.addrInfo = null;
    target.meRoot = null;
    target.topTips = null;

    ((TextView) textCountryView).removeTextChangedListener(textCountryWatcher);
    textCountryWatcher = null;
    textCountryView = null;
    textFirstnameView.setOnFocusChangeListener(null);
    textFirstnameView = null;
    textLastnameView.setOnFocusChangeListener(null);
    textLastnameView = null;
    textOtherView.setOnFocusChangeListener(null);
    textOtherView = null;
    textStreetView.setOnFocusChangeListener(null);
    textStreetView = null;
    textNoView.setOnFocusChangeListener(null);
    textNoView = null;
    textAddnoView.setOnFocusChangeListener(null);
    textAddnoView = null;
    textCityView.setOnFocusChangeListener(null);
    textCityView = null;
    // The province view had two listeners attached, so both are cleared here.
    textProvinceView.setOnClickListener(null);
    textProvinceView.setOnFocusChangeListener(null);
    textProvinceView = null;
    textZipcodeView.setOnFocusChangeListener(null);
    textZipcodeView = null;
    textPhoneView.setOnFocusChangeListener(null);
    textPhoneView = null;
    textEmailView.setOnFocusChangeListener(null);
    textEmailView = null;
    // The two buttons held only click listeners.
    btnProvinceView.setOnClickListener(null);
    btnProvinceView = null;
    addAddrBtnView.setOnClickListener(null);
    addAddrBtnView = null;
  }
}
