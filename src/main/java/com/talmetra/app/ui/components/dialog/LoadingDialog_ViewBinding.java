/*
 * Sets and clears the dialog's single loadingGif field.
 */
package com.talmetra.app.ui.components.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetra.app.R;

import pl.droidsonroids.gif.GifImageView;

public class LoadingDialog_ViewBinding implements Unbinder {
  private LoadingDialog target;

  /**
   * Searches from the dialog window's decor view, so the content must already be set.
   */
  public LoadingDialog_ViewBinding(LoadingDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoadingDialog_ViewBinding(LoadingDialog target, View source) {
    this.target = target;

    // Throws IllegalStateException if loading_gif is absent or is not a GifImageView.
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loading_gif, "field 'loadingGif'", GifImageView.class);
  }

  @Override
  public void unbind() {
    LoadingDialog target = this.target;
    // Guards against clearing the binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingGif = null;
  }
}
