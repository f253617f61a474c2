/*
 * Binds the publish menu. The close button and the fourth entry are stored on fragment fields and
 * also get click handlers, while the first three entries get only click handlers. Every handler is
 * a debouncing listener that calls one fragment method. unbind nulls the two fields, detaches all
 * five listeners, drops the view references, and throws if called again.
 */
package com.talmetra.app.ui.publish;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

public class PublishFragment_ViewBinding implements Unbinder {
  private PublishFragment target;

  /**
   * References to the five clickable views, held only so unbind can clear their listeners; the
   * fragment never sees them.
   */
  private View closeView;
  private View btn4View;
  private View btn1View;
  private View btn2View;
  private View btn3View;

  public PublishFragment_ViewBinding(final PublishFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.publish_close, "field 'closeBtn' and method 'close'");
    target.closeBtn = Utils.castView(view, R.id.publish_close, "field 'closeBtn'", QMUIRadiusImageView2.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    // The listener is attached whatever visibility PublishFragment later sets, and a GONE view
    // simply receives no taps.
    view = Utils.findRequiredView(source, R.id.publish_btn4, "field 'publishBtn4' and method 'go2Tree'");
    target.publishBtn4 = Utils.castView(view, R.id.publish_btn4, "field 'publishBtn4'", LinearLayout.class);
    btn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Tree();
      }
    });
    // The description string names only the method, so none of these three buttons is stored in a
    // fragment field.
    view = Utils.findRequiredView(source, R.id.publish_btn1, "method 'go2Auth'");
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Auth();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_btn2, "method 'go2Feed'");
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Feed();
      }
    });
    view = Utils.findRequiredView(source, R.id.publish_btn3, "method 'go2Video'");
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.go2Video();
      }
    });
  }

  @Override
  public void unbind() {
    PublishFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeBtn = null;
    target.publishBtn4 = null;

    // Each anonymous listener captured the fragment, so removing them stops taps from reaching its
    // methods after unbind.
    closeView.setOnClickListener(null);
    closeView = null;
    btn4View.setOnClickListener(null);
    btn4View = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
  }
}
