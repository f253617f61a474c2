/*
 * Connects a TreeOrderFragment to its inflated layout. The constructor looks up each required view
 * by id, checks it against the field's type and stores it on the fragment. It also attaches
 * debounced click listeners that send the publish, reply, reset and confirm buttons to the
 * fragment's handlers. unbind reverses this by nulling every view field and detaching the four
 * listeners, and it may run only once per binding.
 */
package com.talmetra.app.ui.home.tree;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class TreeOrderFragment_ViewBinding implements Unbinder {
  private TreeOrderFragment target;

  /**
   * Keeps the last-publish button so unbind can remove its click listener; the next three view
   * fields do the same for the reply, reset and confirm buttons.
   */
  private View view7f0900bf;

  private View view7f0900c0;

  private View view7f0900d4;

  private View view7f0900a7;

  /**
   * If an id is missing from source or a view has the wrong class, the Utils lookups throw with
   * the quoted field description in the message, so binding fails at once instead of leaving a
   * null field.
   */
  public TreeOrderFragment_ViewBinding(final TreeOrderFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.treeorderTitle = Utils.findRequiredViewAsType(source, R.id.treeorder_title, "field 'treeorderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_last_publish, "field 'btnLastPublish' and method 'setLastPublish'");
    target.btnLastPublish = Utils.castView(view, R.id.btn_last_publish, "field 'btnLastPublish'", RadioButton.class);
    view7f0900bf = view;
    // Debounced so a rapid double tap reaches setLastPublish once; the same holds for the other
    // three buttons below.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLastPublish();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_last_reply, "field 'btnLastReply' and method 'setLastReply'");
    target.btnLastReply = Utils.castView(view, R.id.btn_last_reply, "field 'btnLastReply'", RadioButton.class);
    view7f0900c0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setLastReply();
      }
    });
    target.treeorderOrder = Utils.findRequiredViewAsType(source, R.id.treeorder_order, "field 'treeorderOrder'", LinearLayout.class);
    // msgLine is bound as a plain View, so no cast is checked for it.
    target.msgLine = Utils.findRequiredView(source, R.id.msg_line, "field 'msgLine'");
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'setReset'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", QMUIRoundButton.class);
    view7f0900d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'confirm'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", QMUIRoundButton.class);
    view7f0900a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    TreeOrderFragment target = this.target;
    // Clearing target before anything else makes a second unbind throw here instead of touching
    // the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.treeorderTitle = null;
    target.btnLastPublish = null;
    target.btnLastReply = null;
    target.treeorderOrder = null;
    target.msgLine = null;
    target.btnReset = null;
    target.btnConfirm = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    view7f0900bf.setOnClickListener(null);
    view7f0900bf = null;
    view7f0900c0.setOnClickListener(null);
    view7f0900c0 = null;
    view7f0900d4.setOnClickListener(null);
    view7f0900d4 = null;
    view7f0900a7.setOnClickListener(null);
    view7f0900a7 = null;
  }
}
