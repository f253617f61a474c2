/*
 * Hosts the guide screen as a pager. onCreateView inflates the layout, binds the pager field and
 * fills mItems before it builds the adapter, because the adapter is handed the list when it is
 * created. The pager holds one page, GuideFragment01. Swiping and looping are turned off, and each
 * page is drawn through CardTransformer.
 */
package com.talmetra.app.ui.guide;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetra.app.R;
import com.talmetra.app.ui.base.BaseFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * guide页，目前唯一一个page
 */

public class GuideFragment extends BaseFragment {

    private List<BaseFragment> mItems = new ArrayList<>();

    @BindView(R.id.pager)
    QMUIViewPager mViewPager;

    @Override
    protected View onCreateView() {
        FrameLayout root = (FrameLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_guide, null);
        ButterKnife.bind(this, root);
        initData();
        initPagers();
        return root;
    }

    private void initData() {
        GuideFragment01 guideFragment01 = new GuideFragment01();
        mItems.add(guideFragment01);
    }

    private void initPagers() {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), mItems);
        boolean isLollpop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        // Transformed pages get hardware layers from Lollipop on and software layers on older
        // versions.
        mViewPager.setPageTransformer(false, new CardTransformer(), isLollpop ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE);
        mViewPager.setInfiniteRatio(500);
        mViewPager.setEnableLoop(false);
        mViewPager.setSwipeable(false);
        mViewPager.setAdapter(adapter);
    }
}
