/*
 * Wires the views of the tree-detail layout into the fields of TreeDetailFragment and forwards
 * user actions to it. The constructor finds each view by id in the inflated source view and
 * assigns it to the fragment. The comment, like, dislike, back, report, private and send controls
 * get debounced click listeners, and the comment EditText gets a TextWatcher that calls fontNum on
 * every change. This object keeps references to the listener-carrying views and to the watcher so
 * that unbind can detach them. unbind is meant to follow the constructor once: it clears the
 * fragment's view fields, removes the listeners it added, and throws if called again.
 */
package com.talmetra.app.ui.home.tree;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

public class TreeDetailFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind nulls this so that a second call is detected and rejected.
   */
  private TreeDetailFragment target;

  /**
   * These private View fields mirror the fragment's clickable fields. They are needed because
   * unbind nulls the fragment's fields before it removes listeners, so it must use its own
   * references.
   */
  private View cardViewCommentBtnView;

  private View cardViewDigView;

  private View cardViewNegativeView;

  private View textCommentView;

  /**
   * Kept as a field because removeTextChangedListener only removes the very instance that was
   * added.
   */
  private TextWatcher textCommentWatcher;

  private View btnBackView;

  private View btnReportView;

  private View btnPrivateView;

  private View btnSendView;

  /**
   * Every lookup is required: an id missing from the layout stops binding with an error built from
   * the quoted description, so the layout and the fragment's fields must stay in step. The
   * listeners capture the final target parameter.
   */
  public TreeDetailFragment_ViewBinding(final TreeDetailFragment target, View source) {
    this.target = target;

    View view;
    // Plain display views get no listener and are not tracked here; unbind only nulls their
    // fragment fields.
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    target.cardViewAvatar = Utils.findRequiredViewAsType(source, R.id.card_view_avatar, "field 'cardViewAvatar'", MyImageView.class);
    target.cardViewLabelNickname = Utils.findRequiredViewAsType(source, R.id.card_view_label_nickname, "field 'cardViewLabelNickname'", TextView.class);
    target.cardViewFirst = Utils.findRequiredViewAsType(source, R.id.card_view_first, "field 'cardViewFirst'", LinearLayout.class);
    target.cardViewTime = Utils.findRequiredViewAsType(source, R.id.card_view_time, "field 'cardViewTime'", TextView.class);
    target.cardViewContent = Utils.findRequiredViewAsType(source, R.id.card_view_content, "field 'cardViewContent'", TextView.class);
    target.cardViewImg = Utils.findRequiredViewAsType(source, R.id.card_view_img, "field 'cardViewImg'", MyImageView.class);
    target.cardViewContentRoot = Utils.findRequiredViewAsType(source, R.id.card_view_content_root, "field 'cardViewContentRoot'", LinearLayout.class);
    target.cardViewCity = Utils.findRequiredViewAsType(source, R.id.card_view_city, "field 'cardViewCity'", TextView.class);
    // Looked up as a View, then cast for the typed field; the same object is stored in
    // cardViewCommentBtnView and receives the listener.
    view = Utils.findRequiredView(source, R.id.card_view_comment_btn, "field 'cardViewCommentBtn' and method 'comment'");
    target.cardViewCommentBtn = Utils.castView(view, R.id.card_view_comment_btn, "field 'cardViewCommentBtn'", QMUIRadiusImageView2.class);
    cardViewCommentBtnView = view;
    // Debounced listener, so a quick double tap on the comment button reaches comment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
    target.commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.card_view_dig, "field 'cardViewDig' and method 'dig'");
    target.cardViewDig = Utils.castView(view, R.id.card_view_dig, "field 'cardViewDig'", QMUIRadiusImageView2.class);
    cardViewDigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dig();
      }
    });
    target.digCount = Utils.findRequiredViewAsType(source, R.id.dig_count, "field 'digCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.card_view_negative, "field 'cardViewNegative' and method 'digNegative'");
    target.cardViewNegative = Utils.castView(view, R.id.card_view_negative, "field 'cardViewNegative'", QMUIRadiusImageView2.class);
    cardViewNegativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.digNegative();
      }
    });
    target.negativeCount = Utils.findRequiredViewAsType(source, R.id.negative_count, "field 'negativeCount'", TextView.class);
    target.cardViewOperation = Utils.findRequiredViewAsType(source, R.id.card_view_operation, "field 'cardViewOperation'", LinearLayout.class);
    target.cardViewComment = Utils.findRequiredViewAsType(source, R.id.card_view_comment, "field 'cardViewComment'", LinearLayout.class);
    // rootView must be a QMUIRoundLinearLayout in the layout; a view of another type makes this
    // cast fail at bind time.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", QMUIRoundLinearLayout.class);
    target.detailRoot = Utils.findRequiredViewAsType(source, R.id.detail_root, "field 'detailRoot'", LinearLayout.class);
    target.detailCommentRecyclerView = Utils.findRequiredViewAsType(source, R.id.detail_comment_recyclerView, "field 'detailCommentRecyclerView'", RecyclerView.class);
    // The watcher is attached to the same EditText object that is stored in textComment.
    view = Utils.findRequiredView(source, R.id.text_comment, "field 'textComment' and method 'fontNum'");
    target.textComment = Utils.castView(view, R.id.text_comment, "field 'textComment'", EditText.class);
    textCommentView = view;
    // Only onTextChanged forwards: each edit of the comment text calls fontNum so the fragment can
    // refresh fontNumText. beforeTextChanged and afterTextChanged do nothing.
    textCommentWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.fontNum();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(textCommentWatcher);
    // The back button is an ImageView, but it still gets a debounced click listener that reaches
    // back.
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'back'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
    btnBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_report, "field 'btnReport' and method 'report'");
    target.btnReport = Utils.castView(view, R.id.btn_report, "field 'btnReport'", TextView.class);
    btnReportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.report();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_private, "field 'btnPrivate' and method 'setPrivate'");
    target.btnPrivate = Utils.castView(view, R.id.btn_private, "field 'btnPrivate'", TextView.class);
    btnPrivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPrivate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendComment'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", QMUIRoundButton.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
    // These three views are looked up after the listeners are set. Their order does not matter,
    // since none of them is used during binding.
    target.cardViewImgCover = Utils.findRequiredViewAsType(source, R.id.card_view_img_cover, "field 'cardViewImgCover'", TextView.class);
    target.fontNumText = Utils.findRequiredViewAsType(source, R.id.font_num_text, "field 'fontNumText'", TextView.class);
    target.cardViewImgHidden = Utils.findRequiredViewAsType(source, R.id.card_view_img_hidden, "field 'cardViewImgHidden'", MyImageView.class);
  }

  @Override
  public void unbind() {
    // Reads and clears target first; a second call finds null and throws IllegalStateException
    // rather than running on released views.
    TreeDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field lets the fragment outlive its views without holding on to them.
    target.topbar = null;
    target.cardViewAvatar = null;
    target.cardViewLabelNickname = null;
    target.cardViewFirst = null;
    target.cardViewTime = null;
    target.cardViewContent = null;
    target.cardViewImg = null;
    target.cardViewContentRoot = null;
    target.cardViewCity = null;
    target.cardViewCommentBtn = null;
    target.commentCount = null;
    target.cardViewDig = null;
    target.digCount = null;
    target.cardViewNegative = null;
    target.negativeCount = null;
    target.cardViewOperation = null;
    target.cardViewComment = null;
    target.rootView = null;
    target.detailRoot = null;
    target.detailCommentRecyclerView = null;
    target.textComment = null;
    target.btnBack = null;
    target.btnReport = null;
    target.btnPrivate = null;
    target.btnSend = null;
    target.cardViewImgCover = null;
    target.fontNumText = null;
    target.cardViewImgHidden = null;

    // Each listener holds the fragment, so listeners are detached from the tracked views before
    // those references are dropped. The text watcher is removed using the stored instance before
    // that field is nulled.
    cardViewCommentBtnView.setOnClickListener(null);
    cardViewCommentBtnView = null;
    cardViewDigView.setOnClickListener(null);
    cardViewDigView = null;
    cardViewNegativeView.setOnClickListener(null);
    cardViewNegativeView = null;
    ((TextView) textCommentView).removeTextChangedListener(textCommentWatcher);
    textCommentWatcher = null;
    textCommentView = null;
    // The back, report, private and send listeners are detached in the same way.
    btnBackView.setOnClickListener(null);
    btnBackView = null;
    btnReportView.setOnClickListener(null);
    btnReportView = null;
    btnPrivateView.setOnClickListener(null);
    btnPrivateView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
