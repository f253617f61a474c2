/*
 * Wires PublishTreeContentFragment's top bar and EditText to the views with matching ids, and
 * fails if either is absent or of another type. unbind nulls both fields and the stored target, so
 * a second unbind throws IllegalStateException.
 */
package com.talmetra.app.ui.publish;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PublishTreeContentFragment_ViewBinding implements Unbinder {
  private PublishTreeContentFragment target;

  public PublishTreeContentFragment_ViewBinding(PublishTreeContentFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.publishTreeContent = Utils.findRequiredViewAsType(source, R.id.publish_tree_content, "field 'publishTreeContent'", EditText.class);
  }

  @Override
  public void unbind() {
    PublishTreeContentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.publishTreeContent = null;
  }
}
