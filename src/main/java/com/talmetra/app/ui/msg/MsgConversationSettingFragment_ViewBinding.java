/*
 * Attaches MsgConversationSettingFragment's top bar and FriendProfileLayout fields to views in an
 * inflated layout, and detaches them again. The constructor requires topbar and friend_profile to
 * exist in source with matching types. unbind clears both fields and the stored target, so a
 * second call throws IllegalStateException.
 */
package com.talmetra.app.ui.msg;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.FriendProfileLayout;

public class MsgConversationSettingFragment_ViewBinding implements Unbinder {
  private MsgConversationSettingFragment target;

  @UiThread
  public MsgConversationSettingFragment_ViewBinding(MsgConversationSettingFragment target,
      View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.friendProfile = Utils.findRequiredViewAsType(source, R.id.friend_profile, "field 'friendProfile'", FriendProfileLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgConversationSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so that the fragment holds no references to views from the released
    // layout.
    target.mTopBar = null;
    target.friendProfile = null;
  }
}
