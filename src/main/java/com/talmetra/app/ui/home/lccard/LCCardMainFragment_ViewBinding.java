/*
 * Connects LCCardMainFragment's fields to views in its inflated layout and routes clicks on the
 * city button to chooseCity. The constructor finds each view by id, fails with a message naming
 * the field if a view is missing or has the wrong type, and keeps the choose-city view so unbind
 * can detach its listener. unbind clears every field and that listener, and a second call throws
 * IllegalStateException.
 */
package com.talmetra.app.ui.home.lccard;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LCCardMainFragment_ViewBinding implements Unbinder {
  private LCCardMainFragment target;

  /**
   * Kept only so unbind can remove the click listener set in the constructor.
   */
  private View btnChooseCityView;

  public LCCardMainFragment_ViewBinding(final LCCardMainFragment target, View source) {
    this.target = target;

    View view;
    target.textCardnoTitle = Utils.findRequiredViewAsType(source, R.id.text_cardno_title, "field 'textCardnoTitle'", TextView.class);
    target.textCardno = Utils.findRequiredViewAsType(source, R.id.text_cardno, "field 'textCardno'", TextView.class);
    target.textNickname = Utils.findRequiredViewAsType(source, R.id.text_nickname, "field 'textNickname'", TextView.class);
    target.recommenFinds = Utils.findRequiredViewAsType(source, R.id.recommen_finds, "field 'recommenFinds'", LinearLayout.class);
    target.recommenFindsView = Utils.findRequiredViewAsType(source, R.id.recommen_finds_view, "field 'recommenFindsView'", HorizontalScrollView.class);
    target.textCity = Utils.findRequiredViewAsType(source, R.id.text_city, "field 'textCity'", TextView.class);
    target.btnChooseLocation = Utils.findRequiredViewAsType(source, R.id.btn_choose_location, "field 'btnChooseLocation'", TextView.class);
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.textNoservice = Utils.findRequiredViewAsType(source, R.id.text_noservice, "field 'textNoservice'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_choose_city, "field 'btnChooseCity' and method 'chooseCity'");
    target.btnChooseCity = Utils.castView(view, R.id.btn_choose_city, "field 'btnChooseCity'", LinearLayout.class);
    btnChooseCityView = view;
    // DebouncingOnClickListener ignores clicks that follow one it has just handled, so rapid taps
    // call chooseCity once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseCity();
      }
    });
  }

  @Override
  public void unbind() {
    LCCardMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind fails the null check above.
    this.target = null;

    target.textCardnoTitle = null;
    target.textCardno = null;
    target.textNickname = null;
    target.recommenFinds = null;
    target.recommenFindsView = null;
    target.textCity = null;
    target.btnChooseLocation = null;
    target.topbar = null;
    target.textNoservice = null;
    target.mRecyclerView = null;
    target.btnChooseCity = null;

    btnChooseCityView.setOnClickListener(null);
    btnChooseCityView = null;
  }
}
