/*
 * Binds the four views of the read-and-destroy layout to the fields of
 * TreeDetailReadDestroyFragment. No listeners are added, so unbind only has to clear those fields.
 * A missing id, or a view of the wrong type, makes the lookup fail during binding.
 */
package com.talmetra.app.ui.home.tree;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.CountDownProgressBar;
import com.talmetra.app.ui.components.MyLongClickImageView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class TreeDetailReadDestroyFragment_ViewBinding implements Unbinder {
  private TreeDetailReadDestroyFragment target;

  public TreeDetailReadDestroyFragment_ViewBinding(TreeDetailReadDestroyFragment target,
      View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.cardViewImg = Utils.findRequiredViewAsType(source, R.id.card_view_img, "field 'cardViewImg'", MyLongClickImageView.class);
    target.cardViewImgCover = Utils.findRequiredViewAsType(source, R.id.card_view_img_cover, "field 'cardViewImgCover'", TextView.class);
    target.cpbCountdown = Utils.findRequiredViewAsType(source, R.id.cpb_countdown, "field 'cpbCountdown'", CountDownProgressBar.class);
  }

  @Override
  public void unbind() {
    TreeDetailReadDestroyFragment target = this.target;
    // Nulling target before the fields makes a repeated unbind throw here instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.cardViewImg = null;
    target.cardViewImgCover = null;
    target.cpbCountdown = null;
  }
}
