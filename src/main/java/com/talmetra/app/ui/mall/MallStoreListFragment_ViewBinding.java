/*
 * Connects MallStoreListFragment to its inflated layout. The constructor finds each required view
 * by id, casts it into the fragment's field, and attaches debounced click listeners: goBack for
 * the back button, go2Search for the four search views. The five clickable views are kept in their
 * own fields so unbind can detach their listeners. unbind clears the fragment's view fields and
 * may run only once.
 */
package com.talmetra.app.ui.mall;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

public class MallStoreListFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null marks the bindings as already cleared.
     */
    private MallStoreListFragment target;

    private View viewBtnBack;

    private View viewSearchBarView;

    private View viewSearchText;

    private View viewSearchBar;

    private View viewSearchBarText;

    public MallStoreListFragment_ViewBinding(final MallStoreListFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing from the layout or the view has another type;
        // the quoted text names the field in that error.
        target.topbar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topbar'", QMUITopBarLayout.class);
        target.storeSearch = Utils.findRequiredViewAsType(source, R.id.store_search, "field 'storeSearch'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
        // btn_back is both a field and a click target, so it is found once, cast into the field,
        // and the same view gets the listener.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'goBack'");
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageView.class);
        viewBtnBack = view;
        // The debouncing listener ignores further clicks until the main thread has run the click
        // just handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.search_bar_view, "field 'searchBarView' and method 'go2Search'");
        target.searchBarView = Utils.castView(view, R.id.search_bar_view, "field 'searchBarView'", QMUIRoundLinearLayout.class);
        viewSearchBarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2Search();
            }
        });
        target.topbarTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'topbarTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.search_text, "field 'searchText' and method 'go2Search'");
        target.searchText = Utils.castView(view, R.id.search_text, "field 'searchText'", TextView.class);
        viewSearchText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2Search();
            }
        });
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        // search_bar and search_bar_text are click targets only and have no fields in the
        // fragment.
        view = Utils.findRequiredView(source, R.id.search_bar, "method 'go2Search'");
        viewSearchBar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2Search();
            }
        });
        view = Utils.findRequiredView(source, R.id.search_bar_text, "method 'go2Search'");
        viewSearchBarText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.go2Search();
            }
        });
    }

    @Override
    public void unbind() {
        MallStoreListFragment target = this.target;
        // A second unbind throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topbar = null;
        target.storeSearch = null;
        target.recyclerView = null;
        target.banner = null;
        target.btnBack = null;
        target.searchBarView = null;
        target.topbarTitle = null;
        target.searchText = null;
        target.rootView = null;
        target.refreshLayout = null;

        // Listeners are removed through the stored views, because the fragment's fields were
        // already nulled above.
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewSearchBarView.setOnClickListener(null);
        viewSearchBarView = null;
        viewSearchText.setOnClickListener(null);
        viewSearchText = null;
        viewSearchBar.setOnClickListener(null);
        viewSearchBar = null;
        viewSearchBarText.setOnClickListener(null);
        viewSearchBarText = null;
    }
}
