/*
 * Binds the profile screen's views into a MeFragment and sends its taps to the fragment's handler
 * methods, then undoes all of this on unbind. The constructor first lets the parent binding bind
 * its own views, then looks up each required view in the inflated source, assigns it to the
 * fragment's field and, where a handler is bound, wraps the call in a debouncing click listener.
 * Each view that carries a listener is also kept in a private field, so unbind can detach the
 * listener after clearing the fragment's fields. Several handlers are reached from two views, so
 * changing one handler changes both taps.
 */
package com.talmetra.app.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyRadiusImageView;
import com.talmetra.app.ui.home.feed.FeedFragment_ViewBinding;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Extends the feed binding rather than implementing Unbinder directly, so one instance binds both
 * the inherited feed views and the profile-specific ones, and unbind must chain to the parent.
 */
public class MeFragment_ViewBinding extends FeedFragment_ViewBinding {
  /**
   * Null after unbind; this is the marker unbind checks to reject a second call.
   */
  private MeFragment target;

  /**
   * Views kept only so unbind can remove their click listeners; the fragment gets its own typed
   * reference separately where the view is also a field.
   */
  private View meBgView;
  private View meSettingBtnView;
  private View meAvatarView;
  private View meDegreeDescView;
  private View meMoneyBtn1View;
  private View meMoneyBtn2View;
  private View meMoneyBtn3View;
  private View msgBtn1View;
  private View msgBtn2View;
  private View msgBtn3View;
  private View meTagAddBtnView;
  private View meMoneyBtn4View;
  private View btnEditTagsView;
  private View msgBtn4View;
  private View btnEditUserinfoView;
  private View meInviteBtnView;

  /**
   * A missing id or a view of the wrong class throws IllegalStateException at bind time, with the
   * quoted description naming the field or method that needed it.
   */
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    // Must run first so the parent's views are bound before these lookups and listeners are set up
    // on the same source.
    super(target, source);

    this.target = target;

    View view;
    target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
    // Views that are both a field and a click target are found untyped first, so the same instance
    // can be cast for the field and kept for listener removal.
    view = Utils.findRequiredView(source, R.id.me_bg, "field 'meBg' and method 'changeBg'");
    target.meBg = Utils.castView(view, R.id.me_bg, "field 'meBg'", ImageView.class);
    meBgView = view;
    // The debouncing listener drops a repeat tap that arrives in the same frame, so a quick double
    // tap opens the target screen once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeBg();
      }
    });
    // The settings button and meMoneyBtn4 further down both call go2Setting.
    view = Utils.findRequiredView(source, R.id.me_setting_btn, "field 'meSettingBtn' and method 'go2Setting'");
    target.meSettingBtn = Utils.castView(view, R.id.me_setting_btn, "field 'meSettingBtn'", QMUIRadiusImageView2.class);
    meSettingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Setting();
      }
    });
    // The avatar and btn_edit_userinfo both lead to go2PersonalSetting.
    view = Utils.findRequiredView(source, R.id.me_avatar, "field 'meAvatar' and method 'go2PersonalSetting'");
    target.meAvatar = Utils.castView(view, R.id.me_avatar, "field 'meAvatar'", MyRadiusImageView.class);
    meAvatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2PersonalSetting();
      }
    });
    // Display-only views are bound and cast in one call because nothing else here needs the raw
    // View.
    target.meNickname = Utils.findRequiredViewAsType(source, R.id.me_nickname, "field 'meNickname'", TextView.class);
    target.meLevelImg = Utils.findRequiredViewAsType(source, R.id.me_level_img, "field 'meLevelImg'", MyImageView.class);
    target.meDegreeTitle = Utils.findRequiredViewAsType(source, R.id.me_degree_title, "field 'meDegreeTitle'", TextView.class);
    // The degree description and meMoneyBtn3 both call go2Degree.
    view = Utils.findRequiredView(source, R.id.me_degree_desc, "field 'meDegreeDesc' and method 'go2Degree'");
    target.meDegreeDesc = Utils.castView(view, R.id.me_degree_desc, "field 'meDegreeDesc'", TextView.class);
    meDegreeDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Degree();
      }
    });
    target.meMyMoney = Utils.findRequiredViewAsType(source, R.id.me_my_money, "field 'meMyMoney'", TextView.class);
    target.meMoneyBtn = Utils.findRequiredViewAsType(source, R.id.me_money_btn, "field 'meMoneyBtn'", TextView.class);
    view = Utils.findRequiredView(source, R.id.me_money_btn1, "field 'meMoneyBtn1' and method 'go2Money'");
    target.meMoneyBtn1 = Utils.castView(view, R.id.me_money_btn1, "field 'meMoneyBtn1'", LinearLayout.class);
    meMoneyBtn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Money();
      }
    });
    target.meMoneyGetzanVal = Utils.findRequiredViewAsType(source, R.id.me_money_getzan_val, "field 'meMoneyGetzanVal'", TextView.class);
    target.meMoneyGetzan = Utils.findRequiredViewAsType(source, R.id.me_money_getzan, "field 'meMoneyGetzan'", TextView.class);
    view = Utils.findRequiredView(source, R.id.me_money_btn2, "field 'meMoneyBtn2' and method 'go2Dig'");
    target.meMoneyBtn2 = Utils.castView(view, R.id.me_money_btn2, "field 'meMoneyBtn2'", LinearLayout.class);
    meMoneyBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Dig();
      }
    });
    target.meMoneyDegreeVal = Utils.findRequiredViewAsType(source, R.id.me_money_degree_val, "field 'meMoneyDegreeVal'", TextView.class);
    target.meMoneyDegreeTitle = Utils.findRequiredViewAsType(source, R.id.me_money_degree_title, "field 'meMoneyDegreeTitle'", TextView.class);
    target.meMoneyFinishVal = Utils.findRequiredViewAsType(source, R.id.me_money_finish_val, "field 'meMoneyFinishVal'", TextView.class);
    target.meMoneyFinishTitle = Utils.findRequiredViewAsType(source, R.id.me_money_finish_title, "field 'meMoneyFinishTitle'", TextView.class);
    // Second route to go2Degree, alongside the degree description above.
    view = Utils.findRequiredView(source, R.id.me_money_btn3, "field 'meMoneyBtn3' and method 'go2Degree'");
    target.meMoneyBtn3 = Utils.castView(view, R.id.me_money_btn3, "field 'meMoneyBtn3'", LinearLayout.class);
    meMoneyBtn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Degree();
      }
    });
    target.meMoneyBtnGroup = Utils.findRequiredViewAsType(source, R.id.me_money_btn_group, "field 'meMoneyBtnGroup'", LinearLayout.class);
    target.meOrderTitle = Utils.findRequiredViewAsType(source, R.id.me_order_title, "field 'meOrderTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.msg_btn1, "field 'msgBtn1' and method 'go2Order'");
    target.msgBtn1 = Utils.castView(view, R.id.msg_btn1, "field 'msgBtn1'", LinearLayout.class);
    msgBtn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Order();
      }
    });
    view = Utils.findRequiredView(source, R.id.msg_btn2, "field 'msgBtn2' and method 'go2Express'");
    target.msgBtn2 = Utils.castView(view, R.id.msg_btn2, "field 'msgBtn2'", LinearLayout.class);
    msgBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Express();
      }
    });
    view = Utils.findRequiredView(source, R.id.msg_btn3, "field 'msgBtn3' and method 'go2HelpAndService'");
    target.msgBtn3 = Utils.castView(view, R.id.msg_btn3, "field 'msgBtn3'", LinearLayout.class);
    msgBtn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2HelpAndService();
      }
    });
    target.msgBtnGroup = Utils.findRequiredViewAsType(source, R.id.msg_btn_group, "field 'msgBtnGroup'", LinearLayout.class);
    target.meInviteTitle = Utils.findRequiredViewAsType(source, R.id.me_invite_title, "field 'meInviteTitle'", TextView.class);
    target.meTagTitle = Utils.findRequiredViewAsType(source, R.id.me_tag_title, "field 'meTagTitle'", TextView.class);
    // The tag add button and btn_edit_tags both call go2Tags.
    view = Utils.findRequiredView(source, R.id.me_tag_add_btn, "field 'meTagAddBtn' and method 'go2Tags'");
    target.meTagAddBtn = Utils.castView(view, R.id.me_tag_add_btn, "field 'meTagAddBtn'", QMUIRoundButton.class);
    meTagAddBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Tags();
      }
    });
    target.meTagTip = Utils.findRequiredViewAsType(source, R.id.me_tag_tip, "field 'meTagTip'", TextView.class);
    target.meFeedTitle = Utils.findRequiredViewAsType(source, R.id.me_feed_title, "field 'meFeedTitle'", TextView.class);
    target.meMyFeedDiv = Utils.findRequiredViewAsType(source, R.id.me_my_feed_div, "field 'meMyFeedDiv'", ConstraintLayout.class);
    target.meRoot = Utils.findRequiredViewAsType(source, R.id.me_root, "field 'meRoot'", ConstraintLayout.class);
    target.meInviteCode = Utils.findRequiredViewAsType(source, R.id.me_invite_code, "field 'meInviteCode'", TextView.class);
    target.meTags = Utils.findRequiredViewAsType(source, R.id.me_tags, "field 'meTags'", FlexboxLayout.class);
    // Bound to the generic recyclerView id into mRecyclerView; whether the parent binds the same
    // id is up to the parent's code.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tagEditDiv = Utils.findRequiredViewAsType(source, R.id.tag_edit_div, "field 'tagEditDiv'", LinearLayout.class);
    target.meFeedTip = Utils.findRequiredViewAsType(source, R.id.me_feed_tip, "field 'meFeedTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.me_money_btn4, "field 'meMoneyBtn4' and method 'go2Setting'");
    target.meMoneyBtn4 = Utils.castView(view, R.id.me_money_btn4, "field 'meMoneyBtn4'", LinearLayout.class);
    meMoneyBtn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Setting();
      }
    });
    target.rootNestview = Utils.findRequiredViewAsType(source, R.id.root_nestview, "field 'rootNestview'", NestedScrollView.class);
    target.meRefreshLayout = Utils.findRequiredViewAsType(source, R.id.meRefreshLayout, "field 'meRefreshLayout'", SmartRefreshLayout.class);
    // From here on the views are click targets only: the fragment gets no field for them, which is
    // why the description names just the method.
    view = Utils.findRequiredView(source, R.id.btn_edit_tags, "method 'go2Tags'");
    btnEditTagsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Tags();
      }
    });
    view = Utils.findRequiredView(source, R.id.msg_btn4, "method 'go2Addr'");
    msgBtn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Addr();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_edit_userinfo, "method 'go2PersonalSetting'");
    btnEditUserinfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2PersonalSetting();
      }
    });
    // Tapping the invite button runs the fragment's copy handler; the invite code text itself is
    // the separate meInviteCode field.
    view = Utils.findRequiredView(source, R.id.me_invite_btn, "method 'copy'");
    meInviteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.copy();
      }
    });
  }

  @Override
  public void unbind() {
    MeFragment target = this.target;
    // A second unbind fails loudly instead of silently nulling an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so the guard above trips on any later call, even if a step
    // below throws.
    this.target = null;

    target.topbar = null;
    target.meBg = null;
    target.meSettingBtn = null;
    target.meAvatar = null;
    target.meNickname = null;
    target.meLevelImg = null;
    target.meDegreeTitle = null;
    target.meDegreeDesc = null;
    target.meMyMoney = null;
    target.meMoneyBtn = null;
    target.meMoneyBtn1 = null;
    target.meMoneyGetzanVal = null;
    target.meMoneyGetzan = null;
    target.meMoneyBtn2 = null;
    target.meMoneyDegreeVal = null;
    target.meMoneyDegreeTitle = null;
    target.meMoneyFinishVal = null;
    target.meMoneyFinishTitle = null;
    target.meMoneyBtn3 = null;
    target.meMoneyBtnGroup = null;
    target.meOrderTitle = null;
    target.msgBtn1 = null;
    target.msgBtn2 = null;
    target.msgBtn3 = null;
    target.msgBtnGroup = null;
    target.meInviteTitle = null;
    target.meTagTitle = null;
    target.meTagAddBtn = null;
    target.meTagTip = null;
    target.meFeedTitle = null;
    target.meMyFeedDiv = null;
    target.meRoot = null;
    target.meInviteCode = null;
    target.meTags = null;
    target.mRecyclerView = null;
    target.tagEditDiv = null;
    target.meFeedTip = null;
    target.meMoneyBtn4 = null;
    target.rootNestview = null;
    target.meRefreshLayout = null;

    // Detaching listeners drops each anonymous listener's reference to the fragment, so a view
    // that outlives the binding no longer reaches it; then the kept reference is released.
    meBgView.setOnClickListener(null);
    meBgView = null;
    meSettingBtnView.setOnClickListener(null);
    meSettingBtnView = null;
    meAvatarView.setOnClickListener(null);
    meAvatarView = null;
    meDegreeDescView.setOnClickListener(null);
    meDegreeDescView = null;
    meMoneyBtn1View.setOnClickListener(null);
    meMoneyBtn1View = null;
    meMoneyBtn2View.setOnClickListener(null);
    meMoneyBtn2View = null;
    meMoneyBtn3View.setOnClickListener(null);
    meMoneyBtn3View = null;
    msgBtn1View.setOnClickListener(null);
    msgBtn1View = null;
    msgBtn2View.setOnClickListener(null);
    msgBtn2View = null;
    msgBtn3View.setOnClickListener(null);
    msgBtn3View = null;
    meTagAddBtnView.setOnClickListener(null);
    meTagAddBtnView = null;
    meMoneyBtn4View.setOnClickListener(null);
    meMoneyBtn4View = null;
    btnEditTagsView.setOnClickListener(null);
    btnEditTagsView = null;
    msgBtn4View.setOnClickListener(null);
    msgBtn4View = null;
    btnEditUserinfoView.setOnClickListener(null);
    btnEditUserinfoView = null;
    meInviteBtnView.setOnClickListener(null);
    meInviteBtnView = null;

    // Runs last so the parent releases its own bindings only after this class has finished with
    // the shared target.
    super.unbind();
  }
}
