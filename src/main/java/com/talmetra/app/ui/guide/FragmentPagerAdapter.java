/*
 * Pager adapter that serves a fixed list of fragments as pages in order, with only the current
 * page's fragment resumed.
 */
package com.talmetra.app.ui.guide;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器：按顺序显示给定的 Fragment。
 */
public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    /**
     * Kept by reference, so the page count and items reflect the list's contents at each call.
     */
    private final List<? extends Fragment> mFragments;

    public FragmentPagerAdapter(@NonNull FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
