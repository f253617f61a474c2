/*
 * ButterKnife binding for FeedDetailFragment. It fills the fragment's view fields from source and
 * wires three handlers: a focus listener on text_comment, a reloadFeed click on refresh_btn and a
 * sendComment click on btn_send. unbind nulls every field, removes the three listeners and may run
 * only once.
 */
package com.talmetra.app.ui.home.feed;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class FeedDetailFragment_ViewBinding implements Unbinder {
  private FeedDetailFragment target;

  /**
   * The three stored views are the ones that get listeners, kept so unbind can detach them.
   */
  private View textCommentView;

  private View refreshBtnView;

  private View sendCommentView;

  public FeedDetailFragment_ViewBinding(final FeedDetailFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.detailCommentRecyclerView = Utils.findRequiredViewAsType(source, R.id.detail_comment_recyclerView, "field 'detailCommentRecyclerView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.text_comment, "field 'textComment' and method 'textComment'");
    // castView checks that the view found above has the declared field type before storing it.
    target.textComment = Utils.castView(view, R.id.text_comment, "field 'textComment'", EditText.class);
    textCommentView = view;
    // textComment is called on every focus change, both gaining and losing focus, because the
    // boolean is not passed on.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.textComment();
      }
    });
    target.feedDetailLoading = Utils.findRequiredViewAsType(source, R.id.feed_detail_loading, "field 'feedDetailLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'reloadFeed'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", QMUIRoundButton.class);
    refreshBtnView = view;
    // Debouncing keeps a burst of taps from starting several reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reloadFeed();
      }
    });
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'sendComment'");
    sendCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  @Override
  public void unbind() {
    FeedDetailFragment target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.detailCommentRecyclerView = null;
    target.textComment = null;
    target.feedDetailLoading = null;
    target.refreshBtn = null;
    target.loadingView = null;
    target.refreshLayout = null;

    // Removing the focus listener along with the click listeners drops every view's reference to
    // the fragment.
    textCommentView.setOnFocusChangeListener(null);
    textCommentView = null;
    refreshBtnView.setOnClickListener(null);
    refreshBtnView = null;
    sendCommentView.setOnClickListener(null);
    sendCommentView = null;
  }
}
