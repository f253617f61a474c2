/*
 * Looks up seven views of the comment fragment's layout by id and stores them in that fragment's
 * fields, then clears the same fields again on unbind. Every lookup happens eagerly in the
 * constructor. A missing id or a view of the wrong type therefore fails at bind time, and the
 * error message carries the quoted field description.
 */
package com.talmetra.app.ui.home.lccard;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.idlestar.ratingstar.RatingStarView;
import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class LCCardCommentFragment_ViewBinding implements Unbinder {
  private LCCardCommentFragment target;

  public LCCardCommentFragment_ViewBinding(LCCardCommentFragment target, View source) {
    this.target = target;

    // Each lookup casts to the field's declared type, and the direct assignment requires the
    // target fields to be non-private.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.scoreScore = Utils.findRequiredViewAsType(source, R.id.score_score, "field 'scoreScore'", RatingStarView.class);
    target.textWords = Utils.findRequiredViewAsType(source, R.id.text_words, "field 'textWords'", EditText.class);
    target.publishFeedImages = Utils.findRequiredViewAsType(source, R.id.publish_feed_images, "field 'publishFeedImages'", RecyclerView.class);
    target.picsView = Utils.findRequiredViewAsType(source, R.id.pics_view, "field 'picsView'", LinearLayout.class);
    target.tagsView = Utils.findRequiredViewAsType(source, R.id.tags_view, "field 'tagsView'", FlexboxLayout.class);
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    LCCardCommentFragment target = this.target;
    // A second unbind finds target already nulled and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.scoreScore = null;
    target.textWords = null;
    target.publishFeedImages = null;
    target.picsView = null;
    target.tagsView = null;
    target.meRoot = null;
  }
}
