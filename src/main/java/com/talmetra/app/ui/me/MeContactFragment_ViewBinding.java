/*
 * Connects a MeContactFragment to its inflated layout. The constructor finds the top bar, the two
 * input fields and the text view that the copy action reads, then routes clicks on the WeChat
 * button to showWechat. unbind clears those fields and removes that listener.
 */
package com.talmetra.app.ui.me;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class MeContactFragment_ViewBinding implements Unbinder {
  private MeContactFragment target;

  /**
   * Kept so that unbind can remove the listener from the same button.
   */
  private View view2131296481;

  public MeContactFragment_ViewBinding(final MeContactFragment target, View source) {
    this.target = target;

    View view;
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
    target.textWords = Utils.findRequiredViewAsType(source, R.id.text_words, "field 'textWords'", EditText.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'textEmail'", EditText.class);
    target.textKefuGzh = Utils.findRequiredViewAsType(source, R.id.text_kefu_gzh, "field 'textKefuGzh'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_wechat, "method 'showWechat'");
    view2131296481 = view;
    // Taps that arrive before the previous click has been handled are dropped, so a burst of taps
    // opens the WeChat dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showWechat();
      }
    });
  }

  @Override
  public void unbind() {
    MeContactFragment target = this.target;
    // Only one unbind is allowed per binding, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.textWords = null;
    target.textEmail = null;
    target.textKefuGzh = null;

    view2131296481.setOnClickListener(null);
    view2131296481 = null;
  }
}
