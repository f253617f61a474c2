/*
 * Fills MallFragment's view fields from the inflated layout and routes clicks on four of those
 * views to its go2Search, go2Help, go2Cart and reloadFeed methods. Each clickable view is also
 * kept in a field of this binding so unbind can detach its listener after the target's fields are
 * cleared. findRequiredView and findRequiredViewAsType throw when an id is missing, and castView
 * when the view has another type, naming the field in the message.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MallFragment_ViewBinding implements Unbinder {
    private MallFragment target;

    /**
     * Held here, not read back from the target, because unbind nulls the target's fields before
     * removing these listeners.
     */
    private View mallSearchView;
    private View mallHelpView;
    private View mallCartView;
    private View refreshBtnView;

    public MallFragment_ViewBinding(final MallFragment target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mall_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
        target.cartProductCount = Utils.findRequiredViewAsType(source, R.id.cart_product_count, "field 'cartProductCount'", QMUIRoundButton.class);
        target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
        // Found as a plain View first so the same reference can be cast into the field, stored for
        // unbind and given the click listener; the description names both the field and the
        // method.
        view = Utils.findRequiredView(source, R.id.mall_search, "field 'mallSearch' and method 'go2Search'");
        target.mallSearch = Utils.castView(view, R.id.mall_search, "field 'mallSearch'", LinearLayout.class);
        mallSearchView = view;
        // DebouncingOnClickListener drops clicks that arrive before its re-enable runnable has run
        // on the main thread, so a rapid double tap calls go2Search once; the same holds for the
        // three handlers below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2Search();
            }
        });
        target.mallHeader = Utils.findRequiredViewAsType(source, R.id.mall_header, "field 'mallHeader'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.mall_help_btn, "field 'mallHelpBtn' and method 'go2Help'");
        target.mallHelpBtn = Utils.castView(view, R.id.mall_help_btn, "field 'mallHelpBtn'", ImageView.class);
        mallHelpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2Help();
            }
        });

        view = Utils.findRequiredView(source, R.id.mall_cart_btn, "field 'mallCartBtn' and method 'go2Cart'");
        target.mallCartBtn = Utils.castView(view, R.id.mall_cart_btn, "field 'mallCartBtn'", ImageView.class);
        mallCartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.go2Cart();
            }
        });

        target.mallLoading = Utils.findRequiredViewAsType(source, R.id.mall_loading, "field 'mallLoading'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'reloadFeed'");
        target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", QMUIRoundButton.class);
        refreshBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reloadFeed();
            }
        });
        target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);

        // topbar and refreshLayout are bound without any listener.
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        MallFragment target = this.target;
        // Unbind works once: target is cleared before the fields are, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.cartProductCount = null;
        target.searchText = null;
        target.mallSearch = null;
        target.mallHeader = null;
        target.mallHelpBtn = null;
        target.mallCartBtn = null;
        target.mallLoading = null;
        target.refreshBtn = null;
        target.loadingView = null;
        target.topbar = null;
        target.refreshLayout = null;

        // Listeners are removed from the kept views so they stop calling into the fragment, then
        // the references are dropped.
        mallSearchView.setOnClickListener(null);
        mallSearchView = null;
        mallHelpView.setOnClickListener(null);
        mallHelpView = null;
        mallCartView.setOnClickListener(null);
        mallCartView = null;
        refreshBtnView.setOnClickListener(null);
        refreshBtnView = null;
    }
}
