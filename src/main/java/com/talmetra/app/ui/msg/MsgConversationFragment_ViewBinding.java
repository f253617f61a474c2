/*
 * Binds and clears the fragment's topbar for ButterKnife. The constructor looks up R.id.topbar in
 * the inflated layout and fails if it is absent. unbind nulls the field and clears the target, so
 * a second call throws.
 */
package com.talmetra.app.ui.msg;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MsgConversationFragment_ViewBinding implements Unbinder {
  private MsgConversationFragment target;

  public MsgConversationFragment_ViewBinding(MsgConversationFragment target, View source) {
    this.target = target;

    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
  }

  @Override
  public void unbind() {
    MsgConversationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topbar = null;
  }
}
