/*
 * ButterKnife binding for CommentDetailFragment. The constructor looks up each view by id in
 * source, stores it in the fragment's matching field, and wires btn_send to sendComment and
 * btn_comment_reply to setCommentReply. unbind nulls those fields, detaches both click listeners
 * and may be called only once.
 */
package com.talmetra.app.ui.home.feed;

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
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class CommentDetailFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private CommentDetailFragment target;

  /**
   * Kept only so unbind can detach its listener.
   */
  private View sendCommentView;

  private View commentReplyView;

  public CommentDetailFragment_ViewBinding(final CommentDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent from source or the view has another type.
    // The quoted text names the field in that error.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.detailCommentAvatar = Utils.findRequiredViewAsType(source, R.id.detail_comment_avatar, "field 'detailCommentAvatar'", MyImageView.class);
    target.detailCommentNickname = Utils.findRequiredViewAsType(source, R.id.detail_comment_nickname, "field 'detailCommentNickname'", TextView.class);
    target.detailCommentContent = Utils.findRequiredViewAsType(source, R.id.detail_comment_content, "field 'detailCommentContent'", TextView.class);
    target.commentReply = Utils.findRequiredViewAsType(source, R.id.comment_reply, "field 'commentReply'", LinearLayout.class);
    target.detailCommentTime = Utils.findRequiredViewAsType(source, R.id.detail_comment_time, "field 'detailCommentTime'", TextView.class);
    target.detailCommentRecyclerView = Utils.findRequiredViewAsType(source, R.id.detail_comment_recyclerView, "field 'detailCommentRecyclerView'", RecyclerView.class);
    target.textComment = Utils.findRequiredViewAsType(source, R.id.text_comment, "field 'textComment'", EditText.class);
    target.btnCommentDelete = Utils.findRequiredViewAsType(source, R.id.btn_comment_delete, "field 'btnCommentDelete'", TextView.class);
    target.btnCommentDig = Utils.findRequiredViewAsType(source, R.id.btn_comment_dig, "field 'btnCommentDig'", ImageView.class);
    target.textCommentDigNum = Utils.findRequiredViewAsType(source, R.id.text_comment_dig_num, "field 'textCommentDigNum'", TextView.class);
    target.replyNum = Utils.findRequiredViewAsType(source, R.id.reply_num, "field 'replyNum'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'sendComment'");
    sendCommentView = view;
    // Debouncing collapses rapid repeated taps, so one burst of taps triggers a single send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_comment_reply, "method 'setCommentReply'");
    commentReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCommentReply();
      }
    });
  }

  @Override
  public void unbind() {
    CommentDetailFragment target = this.target;
    // A second call throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.detailCommentAvatar = null;
    target.detailCommentNickname = null;
    target.detailCommentContent = null;
    target.commentReply = null;
    target.detailCommentTime = null;
    target.detailCommentRecyclerView = null;
    target.textComment = null;
    target.btnCommentDelete = null;
    target.btnCommentDig = null;
    target.textCommentDigNum = null;
    target.replyNum = null;

    // Listeners are removed so the views no longer hold a reference to the fragment.
    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
    commentReplyView.setOnClickListener(null);
    commentReplyView = null;
  }
}
