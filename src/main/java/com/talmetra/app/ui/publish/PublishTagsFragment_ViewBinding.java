/*
 * Binds PublishTagsFragment's top bar and label view from the inflated layout, and clears them
 * again on unbind. The constructor fails if either id is missing or holds another view type.
 * unbind may run only once: it nulls the stored target, so a second call throws
 * IllegalStateException.
 */
package com.talmetra.app.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.donkingliang.labels.LabelsView;
import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PublishTagsFragment_ViewBinding implements Unbinder {
  private PublishTagsFragment target;

  public PublishTagsFragment_ViewBinding(PublishTagsFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.tagsLabelsView = Utils.findRequiredViewAsType(source, R.id.tags_labelsView, "field 'tagsLabelsView'", LabelsView.class);
  }

  @Override
  public void unbind() {
    PublishTagsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.tagsLabelsView = null;
  }
}
