/*
 * Wires the feed-publishing form by finding the fragment's views in the inflated root, storing
 * them on its fields, and routing text edits and taps back to the fragment's handlers. The
 * constructor does every lookup and attaches every listener in one pass. unbind reverses it: it
 * nulls the fragment's fields, detaches each watcher and click listener it added, and forgets the
 * views. The private view fields exist only so unbind can reach the views that received listeners.
 * Tag, image, link and video each have two tappable views, the button and its div, and both call
 * the same fragment method.
 */
package com.talmetra.app.ui.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.components.MyImageView;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

public class PublishFeedFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and the null check in unbind relies on that to detect a repeated
   * call.
   */
  private PublishFeedFragment target;

  private View contentView;
  /**
   * Kept so unbind can remove the very instance that was added; a fresh watcher would not detach
   * this one.
   */
  private TextWatcher contentTextWatcher;
  private View linkDeleteView;
  private View locationView;
  private View tagView;
  private View imageView;
  private View linkView;
  private View videoView;
  private View tagDivView;
  private View imageDivView;
  private View linkDivView;
  private View videoDivView;

  public PublishFeedFragment_ViewBinding(final PublishFeedFragment target, View source) {
    this.target = target;

    target.publishFeedImages = Utils.findRequiredViewAsType(source, R.id.publish_feed_images, "field 'publishFeedImages'", RecyclerView.class);
    target.btnChooseLocationText = Utils.findRequiredViewAsType(source, R.id.btn_choose_location_text, "field 'btnChooseLocationText'", TextView.class);
    target.btnChooseTagText = Utils.findRequiredViewAsType(source, R.id.btn_choose_tag_text, "field 'btnChooseTagText'", TextView.class);
    // Reused for each view that gets both a field and a listener. The view is first found untyped,
    // then cast into the fragment field, kept in a private field, and finally given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.publish_feed_content, "field 'publishFeedContent' and method 'feedContentChanged'");
    target.publishFeedContent = Utils.castView(view, R.id.publish_feed_content, "field 'publishFeedContent'", EditText.class);
    contentView = view;
    // Only onTextChanged reaches the fragment. It fires on every edit, including programmatic
    // setText calls, so feedContentChanged runs once per change and is passed none of the text.
    contentTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.feedContentChanged();
      }
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(contentTextWatcher);
    target.publishFeedLinkImg = Utils.findRequiredViewAsType(source, R.id.publish_feed_link_img, "field 'publishFeedLinkImg'", MyImageView.class);
    target.publishFeedLinkTitle = Utils.findRequiredViewAsType(source, R.id.publish_feed_link_title, "field 'publishFeedLinkTitle'", TextView.class);
    target.publishFeedLinkDiv = Utils.findRequiredViewAsType(source, R.id.publish_feed_link_div, "field 'publishFeedLinkDiv'", ConstraintLayout.class);
    target.publishAvatar = Utils.findRequiredViewAsType(source, R.id.publish_avatar, "field 'publishAvatar'", MyImageView.class);
    target.publishFeedContentDiv = Utils.findRequiredViewAsType(source, R.id.publish_feed_content_div, "field 'publishFeedContentDiv'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.publish_feed_link_delete, "field 'publishFeedLinkDelete' and method 'deleteLinkData'");
    target.publishFeedLinkDelete = Utils.castView(view, R.id.publish_feed_link_delete, "field 'publishFeedLinkDelete'", ImageView.class);
    linkDeleteView = view;
    // ButterKnife's debouncing listener swallows any further tap that arrives before clicks are
    // re-enabled on the main thread, so a quick double tap calls deleteLinkData once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteLinkData();
      }
    });
    // Location has a single tappable view and, unlike tag, image, link and video, no div
    // counterpart.
    view = Utils.findRequiredView(source, R.id.btn_choose_location, "field 'btnChooseLocation' and method 'chooseLocation'");
    target.btnChooseLocation = Utils.castView(view, R.id.btn_choose_location, "field 'btnChooseLocation'", QMUIRoundLinearLayout.class);
    locationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLocation();
      }
    });
    // Both this button and btn_choose_tag_div, bound further down, call chooseTag, so a tap on
    // either starts the same flow.
    view = Utils.findRequiredView(source, R.id.btn_choose_tag, "field 'btnChooseTag' and method 'chooseTag'");
    target.btnChooseTag = Utils.castView(view, R.id.btn_choose_tag, "field 'btnChooseTag'", QMUIRadiusImageView2.class);
    tagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseTag();
      }
    });
    target.publishFeedVideo = Utils.findRequiredViewAsType(source, R.id.publish_feed_video, "field 'publishFeedVideo'", QMUIFloatLayout.class);
    target.publishFeedBtnImageText = Utils.findRequiredViewAsType(source, R.id.publish_feed_btn_image_text, "field 'publishFeedBtnImageText'", TextView.class);
    target.publishFeedBtnVideoText = Utils.findRequiredViewAsType(source, R.id.publish_feed_btn_video_text, "field 'publishFeedBtnVideoText'", TextView.class);
    target.publishFeedBtnLinkText = Utils.findRequiredViewAsType(source, R.id.publish_feed_btn_link_text, "field 'publishFeedBtnLinkText'", TextView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    // The image, link and video buttons are stored on the fragment as QMUIRadiusImageView2, while
    // their div counterparts bound below get no field, only a click listener.
    view = Utils.findRequiredView(source, R.id.publish_feed_btn_image, "field 'imageLayout' and method 'choosePic'");
    target.imageLayout = Utils.castView(view, R.id.publish_feed_btn_image, "field 'imageLayout'", QMUIRadiusImageView2.class);
    imageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePic();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_feed_btn_link, "field 'linkLayout' and method 'chooseLink'");
    target.linkLayout = Utils.castView(view, R.id.publish_feed_btn_link, "field 'linkLayout'", QMUIRadiusImageView2.class);
    linkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_feed_btn_video, "field 'videoLayout' and method 'chooseVideo'");
    target.videoLayout = Utils.castView(view, R.id.publish_feed_btn_video, "field 'videoLayout'", QMUIRadiusImageView2.class);
    videoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseVideo();
      }
    });
    // Div views are method-only bindings: the description string names no field, and the only
    // reference to the view lives in this binding so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_choose_tag_div, "method 'chooseTag'");
    tagDivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseTag();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_feed_btn_image_div, "method 'choosePic'");
    imageDivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choosePic();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_feed_btn_link_div, "method 'chooseLink'");
    linkDivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_feed_btn_video_div, "method 'chooseVideo'");
    videoDivView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseVideo();
      }
    });
  }

  @Override
  public void unbind() {
    PublishFeedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every view field the constructor set, so fragment code that reads these fields after
    // unbind gets null.
    target.publishFeedImages = null;
    target.btnChooseLocationText = null;
    target.btnChooseTagText = null;
    target.publishFeedContent = null;
    target.publishFeedLinkImg = null;
    target.publishFeedLinkTitle = null;
    target.publishFeedLinkDiv = null;
    target.publishAvatar = null;
    target.publishFeedContentDiv = null;
    target.publishFeedLinkDelete = null;
    target.btnChooseLocation = null;
    target.btnChooseTag = null;
    target.publishFeedVideo = null;
    target.publishFeedBtnImageText = null;
    target.publishFeedBtnVideoText = null;
    target.publishFeedBtnLinkText = null;
    target.mTopBar = null;
    target.imageLayout = null;
    target.linkLayout = null;
    target.videoLayout = null;

    ((TextView) contentView).removeTextChangedListener(contentTextWatcher);
    contentTextWatcher = null;
    contentView = null;
    // Each of the ten click listeners is removed before its view reference is dropped; clearing
    // only the reference would leave the listener attached to the view.
    linkDeleteView.setOnClickListener(null);
    linkDeleteView = null;
    locationView.setOnClickListener(null);
    locationView = null;
    tagView.setOnClickListener(null);
    tagView = null;
    imageView.setOnClickListener(null);
    imageView = null;
    linkView.setOnClickListener(null);
    linkView = null;
    videoView.setOnClickListener(null);
    videoView = null;
    tagDivView.setOnClickListener(null);
    tagDivView = null;
    imageDivView.setOnClickListener(null);
    imageDivView = null;
    linkDivView.setOnClickListener(null);
    linkDivView = null;
    videoDivView.setOnClickListener(null);
    videoDivView = null;
  }
}
