/*
 * Looks up the publish screen's views in a given root view by id, stores each in a field of the
 * PublishTreeFragment passed in, and attaches debounced click listeners that forward taps to
 * methods on that fragment. The constructor does all binding at once. unbind later reverses it by
 * nulling the fragment's fields and removing the listeners. Views that carry a listener are also
 * kept in this object's own fields, because unbind needs them after the fragment's fields are
 * cleared. unbind may run only once per instance.
 */
package com.talmetra.app.ui.publish;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class PublishTreeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how unbind tells that the
   * bindings were already cleared.
   */
  private PublishTreeFragment target;

  /**
   * Each of these click view fields holds a view that got a listener. They are kept here because
   * unbind clears the fragment's matching field before it removes the listeners.
   */
  private View cityClickView;

  private View chooseLocationClickView;

  private View changeThemeClickView;

  private View contentClickView;

  private View imgDeleteClickView;

  private View chooseImgClickView;

  private View tip3ClickView;

  private View xmmClickView;

  private View xywClickView;

  /**
   * target is final because the anonymous listeners capture it directly, not through this.target,
   * so they keep the fragment reachable until unbind removes them. Every id below must exist under
   * source: the find methods throw, naming the quoted field description, if a view is missing or
   * has the wrong type.
   */
  public PublishTreeFragment_ViewBinding(final PublishTreeFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.publishTreeTip1 = Utils.findRequiredViewAsType(source, R.id.publish_tree_tip1, "field 'publishTreeTip1'", TextView.class);
    // A view with a listener is first found untyped and then cast, so the same instance can be
    // both the fragment field and the holder of the listener.
    view = Utils.findRequiredView(source, R.id.publish_tree_city, "field 'publishTreeCity' and method 'chooseLocation'");
    target.publishTreeCity = Utils.castView(view, R.id.publish_tree_city, "field 'publishTreeCity'", TextView.class);
    cityClickView = view;
    // The debouncing listener drops clicks that arrive before the main thread runs the re-enable
    // it posts after an accepted click. That flag is shared by all such listeners, so
    // near-simultaneous taps on two bound views run only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLocation();
      }
    });
    // The city text and this button both call chooseLocation, so either one starts the same
    // action.
    view = Utils.findRequiredView(source, R.id.btn_choose_location, "field 'btnChooseLocation' and method 'chooseLocation'");
    target.btnChooseLocation = Utils.castView(view, R.id.btn_choose_location, "field 'btnChooseLocation'", QMUIRadiusImageView2.class);
    chooseLocationClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLocation();
      }
    });
    target.publishTreeAvatar = Utils.findRequiredViewAsType(source, R.id.publish_tree_avatar, "field 'publishTreeAvatar'", MyImageView.class);
    target.publishTreeNickname = Utils.findRequiredViewAsType(source, R.id.publish_tree_nickname, "field 'publishTreeNickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_change_theme, "field 'btnChangeTheme' and method 'changeTheme'");
    target.btnChangeTheme = Utils.castView(view, R.id.btn_change_theme, "field 'btnChangeTheme'", QMUIRadiusImageView2.class);
    changeThemeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeTheme();
      }
    });
    target.publishTreeTip2 = Utils.findRequiredViewAsType(source, R.id.publish_tree_tip2, "field 'publishTreeTip2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.publish_tree_text, "field 'publishTreeText' and method 'setContent'");
    target.publishTreeText = Utils.castView(view, R.id.publish_tree_text, "field 'publishTreeText'", TextView.class);
    contentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setContent();
      }
    });
    target.publishTreeTip4 = Utils.findRequiredViewAsType(source, R.id.publish_tree_tip4, "field 'publishTreeTip4'", TextView.class);
    target.treeRootview = Utils.findRequiredViewAsType(source, R.id.tree_rootview, "field 'treeRootview'", ConstraintLayout.class);
    target.puhlishTreeImg = Utils.findRequiredViewAsType(source, R.id.puhlish_tree_img, "field 'puhlishTreeImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.puhlish_tree_img_delete, "field 'puhlishTreeImgDelete' and method 'deletePic'");
    target.puhlishTreeImgDelete = Utils.castView(view, R.id.puhlish_tree_img_delete, "field 'puhlishTreeImgDelete'", ImageView.class);
    imgDeleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deletePic();
      }
    });
    target.publishTreeImgDiv = Utils.findRequiredViewAsType(source, R.id.publish_tree_img_div, "field 'publishTreeImgDiv'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.publish_tree_choose_img, "field 'publishTreeChooseImg' and method 'choosePic'");
    target.publishTreeChooseImg = Utils.castView(view, R.id.publish_tree_choose_img, "field 'publishTreeChooseImg'", LinearLayout.class);
    chooseImgClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePic();
      }
    });
    target.publishTreeContent = Utils.findRequiredViewAsType(source, R.id.publish_tree_content, "field 'publishTreeContent'", ConstraintLayout.class);
    // publishTreeTip3 is a LinearLayout that takes clicks and calls setReadDel; the image
    // publishTreeImageReaddel is bound separately just below.
    view = Utils.findRequiredView(source, R.id.publish_tree_tip3, "field 'publishTreeTip3' and method 'setReadDel'");
    target.publishTreeTip3 = Utils.castView(view, R.id.publish_tree_tip3, "field 'publishTreeTip3'", LinearLayout.class);
    tip3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setReadDel();
      }
    });
    target.publishTreeImageReaddel = Utils.findRequiredViewAsType(source, R.id.publish_tree_image_readdel, "field 'publishTreeImageReaddel'", ImageView.class);
    target.publishTreeLocation = Utils.findRequiredViewAsType(source, R.id.publish_tree_location, "field 'publishTreeLocation'", LinearLayout.class);
    target.publishTreeName = Utils.findRequiredViewAsType(source, R.id.publish_tree_name, "field 'publishTreeName'", LinearLayout.class);
    // btnXmm and btnXyw each route to their own handler, setXmm and setXyw; the xmmDiv and xywDiv
    // containers are bound at the end.
    view = Utils.findRequiredView(source, R.id.btn_xmm, "field 'btnXmm' and method 'setXmm'");
    target.btnXmm = Utils.castView(view, R.id.btn_xmm, "field 'btnXmm'", QMUIRoundButton.class);
    xmmClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setXmm();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_xyw, "field 'btnXyw' and method 'setXyw'");
    target.btnXyw = Utils.castView(view, R.id.btn_xyw, "field 'btnXyw'", QMUIRoundButton.class);
    xywClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setXyw();
      }
    });
    target.publishTreeTheme = Utils.findRequiredViewAsType(source, R.id.publish_tree_theme, "field 'publishTreeTheme'", LinearLayout.class);
    target.xmmDiv = Utils.findRequiredViewAsType(source, R.id.xmm_div, "field 'xmmDiv'", ConstraintLayout.class);
    target.xywDiv = Utils.findRequiredViewAsType(source, R.id.xyw_div, "field 'xywDiv'", ConstraintLayout.class);
  }

  /**
   * this.target is nulled before anything else, so a repeat call throws instead of running twice.
   * The fragment's fields are cleared so it holds no views after they go away, and then each
   * listener is removed because it captured the fragment.
   */
  @Override
  public void unbind() {
    PublishTreeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.publishTreeTip1 = null;
    target.publishTreeCity = null;
    target.btnChooseLocation = null;
    target.publishTreeAvatar = null;
    target.publishTreeNickname = null;
    target.btnChangeTheme = null;
    target.publishTreeTip2 = null;
    target.publishTreeText = null;
    target.publishTreeTip4 = null;
    target.treeRootview = null;
    target.puhlishTreeImg = null;
    target.puhlishTreeImgDelete = null;
    target.publishTreeImgDiv = null;
    target.publishTreeChooseImg = null;
    target.publishTreeContent = null;
    target.publishTreeTip3 = null;
    target.publishTreeImageReaddel = null;
    target.publishTreeLocation = null;
    target.publishTreeName = null;
    target.btnXmm = null;
    target.btnXyw = null;
    target.publishTreeTheme = null;
    target.xmmDiv = null;
    target.xywDiv = null;

    // Removing each listener breaks the link from the view back to the fragment, and nulling the
    // field means this object holds no views either.
    cityClickView.setOnClickListener(null);
    cityClickView = null;
    chooseLocationClickView.setOnClickListener(null);
    chooseLocationClickView = null;
    changeThemeClickView.setOnClickListener(null);
    changeThemeClickView = null;
    contentClickView.setOnClickListener(null);
    contentClickView = null;
    imgDeleteClickView.setOnClickListener(null);
    imgDeleteClickView = null;
    chooseImgClickView.setOnClickListener(null);
    chooseImgClickView = null;
    tip3ClickView.setOnClickListener(null);
    tip3ClickView = null;
    xmmClickView.setOnClickListener(null);
    xmmClickView = null;
    xywClickView.setOnClickListener(null);
    xywClickView = null;
  }
}
