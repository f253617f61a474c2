/*
 * Shows a dialog holding the fragment_loading layout and binds the GifImageView in it to
 * loadingGif, with no further setters to call.
 */
package com.talmetra.app.ui.components.dialog;

import android.content.Context;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import pl.droidsonroids.gif.GifImageView;

public class LoadingDialog extends QMUIDialog {

    @BindView(R.id.loading_gif)
    GifImageView loadingGif;

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.fragment_loading);
        ButterKnife.bind(this,this);
    }
}
