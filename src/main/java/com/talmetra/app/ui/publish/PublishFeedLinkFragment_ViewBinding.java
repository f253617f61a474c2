/*
 * Finds the link page's top bar and link input in the inflated root, stores them on the fragment,
 * and nulls them on unbind; a second unbind throws because the first one cleared target.
 */
package com.talmetra.app.ui.publish;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class PublishFeedLinkFragment_ViewBinding implements Unbinder {
  private PublishFeedLinkFragment target;

  /**
   * Either lookup throws when the layout lacks the id or the found view is not of the declared
   * class.
   */
  public PublishFeedLinkFragment_ViewBinding(PublishFeedLinkFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.publishFeedLink = Utils.findRequiredViewAsType(source, R.id.publish_feed_link, "field 'publishFeedLink'", EditText.class);
  }

  @Override
  public void unbind() {
    PublishFeedLinkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.publishFeedLink = null;
  }
}
