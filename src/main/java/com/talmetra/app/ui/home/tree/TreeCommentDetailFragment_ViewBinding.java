/*
 * Binds the views of the comment-detail layout onto fields of TreeCommentDetailFragment and routes
 * their clicks and text edits to its methods. The constructor looks up each view by id in the
 * inflated source view, casts it and assigns it to the fragment. The like, dislike, reply, private
 * and send controls get debounced click listeners, and the comment box gets a TextWatcher. This
 * object keeps its own references to those listener-carrying views so that unbind can detach the
 * listeners later. unbind is meant to run once after the constructor: it clears the fragment's
 * view fields and removes the listeners, and a second call throws.
 */
package com.talmetra.app.ui.home.tree;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class TreeCommentDetailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views; unbind sets this to null, which is how a repeated unbind
   * is detected.
   */
  private TreeCommentDetailFragment target;

  /**
   * Kept only so unbind can remove the click listener added here, because unbind nulls the
   * fragment's own fields before it removes listeners.
   */
  private View cardViewDigView;

  private View cardViewNegativeView;

  private View cardViewCommentReplyBtnView;

  private View btnPrivateView;

  private View textCommentView;

  /**
   * Held so that unbind can pass the exact same watcher instance to removeTextChangedListener; a
   * new instance would not match the one that was added.
   */
  private TextWatcher textCommentWatcher;

  private View btnSendView;

  /**
   * Every id looked up below must exist in the layout, or the required-view lookup fails with a
   * message built from the quoted description. The listeners capture the final target parameter,
   * not the field.
   */
  public TreeCommentDetailFragment_ViewBinding(final TreeCommentDetailFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.detailCommentAvatar = Utils.findRequiredViewAsType(source, R.id.detail_comment_avatar, "field 'detailCommentAvatar'", MyImageView.class);
    target.detailCommentNickname = Utils.findRequiredViewAsType(source, R.id.detail_comment_nickname, "field 'detailCommentNickname'", TextView.class);
    target.detailCommentContent = Utils.findRequiredViewAsType(source, R.id.detail_comment_content, "field 'detailCommentContent'", TextView.class);
    target.commentReply = Utils.findRequiredViewAsType(source, R.id.comment_reply, "field 'commentReply'", LinearLayout.class);
    target.detailCommentTime = Utils.findRequiredViewAsType(source, R.id.detail_comment_time, "field 'detailCommentTime'", TextView.class);
    target.btnReportComment = Utils.findRequiredViewAsType(source, R.id.btn_report_comment, "field 'btnReportComment'", TextView.class);
    target.commentCount = Utils.findRequiredViewAsType(source, R.id.comment_count, "field 'commentCount'", TextView.class);
    // Looked up as a plain View first so the same reference can be cast for the typed field and
    // also kept for the listener; the description names both the field and the dig method for the
    // failure message.
    view = Utils.findRequiredView(source, R.id.card_view_dig, "field 'cardViewDig' and method 'dig'");
    target.cardViewDig = Utils.castView(view, R.id.card_view_dig, "field 'cardViewDig'", QMUIRadiusImageView2.class);
    cardViewDigView = view;
    // Debounced, so a rapid repeat tap does not reach dig twice.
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
    view = Utils.findRequiredView(source, R.id.card_view_comment_reply_btn, "field 'cardViewCommentReplyBtn' and method 'reply'");
    target.cardViewCommentReplyBtn = Utils.castView(view, R.id.card_view_comment_reply_btn, "field 'cardViewCommentReplyBtn'", TextView.class);
    cardViewCommentReplyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reply();
      }
    });
    target.treeBtnGroup = Utils.findRequiredViewAsType(source, R.id.tree_btn_group, "field 'treeBtnGroup'", LinearLayout.class);
    target.replyNum = Utils.findRequiredViewAsType(source, R.id.reply_num, "field 'replyNum'", TextView.class);
    target.detailCommentRecyclerView = Utils.findRequiredViewAsType(source, R.id.detail_comment_recyclerView, "field 'detailCommentRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_private, "field 'btnPrivate' and method 'setPrivate'");
    target.btnPrivate = Utils.castView(view, R.id.btn_private, "field 'btnPrivate'", TextView.class);
    btnPrivateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPrivate();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_comment, "field 'textComment' and method 'fontNum'");
    target.textComment = Utils.castView(view, R.id.text_comment, "field 'textComment'", EditText.class);
    textCommentView = view;
    // Only onTextChanged does work: every insertion or deletion calls fontNum, so the fragment can
    // refresh its character-count text. The before and after callbacks are left empty.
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
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'sendComment'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", QMUIRoundButton.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
    target.fontNumText = Utils.findRequiredViewAsType(source, R.id.font_num_text, "field 'fontNumText'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copies the field to a local and nulls the field before anything else, so a second unbind
    // sees null and throws instead of touching cleared views.
    TreeCommentDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the fragment's view references keeps the destroyed view hierarchy from being held
    // alive through the fragment.
    target.mTopBar = null;
    target.detailCommentAvatar = null;
    target.detailCommentNickname = null;
    target.detailCommentContent = null;
    target.commentReply = null;
    target.detailCommentTime = null;
    target.btnReportComment = null;
    target.commentCount = null;
    target.cardViewDig = null;
    target.digCount = null;
    target.cardViewNegative = null;
    target.negativeCount = null;
    target.cardViewCommentReplyBtn = null;
    target.treeBtnGroup = null;
    target.replyNum = null;
    target.detailCommentRecyclerView = null;
    target.btnPrivate = null;
    target.textComment = null;
    target.btnSend = null;
    target.fontNumText = null;

    // Each listener captured target, so removing it cuts the path from the views back to the
    // fragment; the tracked view references are then dropped as well.
    cardViewDigView.setOnClickListener(null);
    cardViewDigView = null;
    cardViewNegativeView.setOnClickListener(null);
    cardViewNegativeView = null;
    cardViewCommentReplyBtnView.setOnClickListener(null);
    cardViewCommentReplyBtnView = null;
    btnPrivateView.setOnClickListener(null);
    btnPrivateView = null;
    ((TextView) textCommentView).removeTextChangedListener(textCommentWatcher);
    // The watcher field is cleared only after the removal above, which needs that same instance.
    textCommentWatcher = null;
    textCommentView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
