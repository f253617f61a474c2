/*
 * PagerAdapter that shows framework fragments as pages. Each fragment is tagged with the container
 * id and its position. All add, attach and detach calls made during one ViewPager update go into a
 * single transaction, which finishUpdate commits. setPrimaryItem marks the visible page so that
 * only it has menu visibility and the user-visible hint set.
 */
package com.talmetra.app.widget.sliding;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用框架 android.app.Fragment 做页面的 PagerAdapter（旧版界面的分类页）。
 * 每页的 Fragment 以 "android:switcher:&lt;pager id&gt;:&lt;position&gt;" 为 tag 加入 FragmentManager，
 * 离开缓存范围时只 detach、不销毁，回来时按 tag 找回并 attach，所以页面状态会保留。
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    /**
     * This is the page that currently has menu visibility and the user-visible hint; it is null
     * until the first setPrimaryItem.
     */
    private Fragment mCurrentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * The fragment for the page at position; called only when no fragment with its tag exists yet.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // The fragment tags embed the container id, so a container without an id cannot tell its
        // pages apart.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            // The transaction is opened lazily and shared by every call until finishUpdate commits
            // it.
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        // An existing fragment with this tag is reattached, so getItem runs only once per position
        // for the life of the FragmentManager.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the primary one start hidden from the menu and marked not visible to
        // the user.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching destroys the fragment's view but keeps the fragment and its state in the
        // manager, ready for a later attach.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit goes through even after the host has saved its state.
            // executePendingTransactions then creates the fragment views right away, which
            // isViewFromObject relies on.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches when the fragment's current view is the given view; a detached fragment
        // has no view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The adapter saves no state of its own; fragments come back through the FragmentManager
        // and are found again by tag.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
