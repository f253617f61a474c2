/*
 * Connects the view fields of MallOrderExpressFragment to views inside the given root, and unbind
 * undoes this. The constructor looks up each id and casts it to the field type. The copy and
 * website buttons also get debouncing click listeners that call copyExpressNo and go2Web. These
 * two buttons are also kept in their own View fields, so unbind can detach their listeners later.
 * unbind works once; a second call throws IllegalStateException.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.talmetra.app.ui.common.QDWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

public class MallOrderExpressFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value is how a repeated unbind is detected.
     */
    private MallOrderExpressFragment target;

    private View view2131296425;
    private View view2131296478;

    public MallOrderExpressFragment_ViewBinding(final MallOrderExpressFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws an exception naming the field if the id is missing from
        // the layout or the view has another type.
        target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBarLayout.class);
        target.expressTitle = Utils.findRequiredViewAsType(source, R.id.express_title, "field 'expressTitle'", TextView.class);
        target.expressNum = Utils.findRequiredViewAsType(source, R.id.express_num, "field 'expressNum'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_copy, "field 'btnCopy' and method 'copyExpressNo'");
        target.btnCopy = Utils.castView(view, R.id.btn_copy, "field 'btnCopy'", TextView.class);
        view2131296425 = view;
        // The debouncing listener collapses rapid repeated taps into one call of copyExpressNo.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.copyExpressNo();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_towebsite, "field 'btnTowebsite' and method 'go2Web'");
        target.btnTowebsite = Utils.castView(view, R.id.btn_towebsite, "field 'btnTowebsite'", QMUIRoundButton.class);
        view2131296478 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2Web();
            }
        });
        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", QDWebView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        MallOrderExpressFragment target = this.target;
        // Guards against a second unbind, which would otherwise null out an already released
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTopBar = null;
        target.expressTitle = null;
        target.expressNum = null;
        target.btnCopy = null;
        target.btnTowebsite = null;
        target.webview = null;
        target.mRecyclerView = null;

        // Removing the listeners means the buttons no longer reference the fragment after unbind.
        view2131296425.setOnClickListener(null);
        view2131296425 = null;
        view2131296478.setOnClickListener(null);
        view2131296478 = null;
    }
}
