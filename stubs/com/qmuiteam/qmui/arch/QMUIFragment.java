/*
 * STAND-IN for QMUI's arch module (com.qmuiteam:arch), which is not served here: the base of the
 * app's screens. An androidx Fragment that builds its content once in onCreateView() and lives in
 * a QMUIFragmentActivity's fragment container; navigation (start, pop, back) goes through that
 * host. Written from the calls in this tree; only the members they use.
 */
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Has no swipe-back gesture and no slide transitions, unlike the arch library's QMUIFragment,
 * which wraps its content in a swipe-back layout and animates starts and pops.
 */
public abstract class QMUIFragment extends Fragment {

    /**
     * The content built by onCreateView(). It is built once per fragment instance and handed back
     * whenever the fragment's view is created again (after a fragment above it is popped), so
     * subclasses bind views and register listeners only once.
     */
    private View mBaseView;
    /** The state the kept content shows when it is handed back (see onViewStateRestored). */
    private SparseArray<Parcelable> mLiveViewState;

    /** Builds this screen's content view. Called once per fragment instance. */
    protected abstract View onCreateView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBaseView == null) {
            mBaseView = onCreateView();
        } else {
            mLiveViewState = new SparseArray<>();
            mBaseView.saveHierarchyState(mLiveViewState);
            if (mBaseView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mBaseView.getParent()).removeView(mBaseView);
            }
        }
        return mBaseView;
    }

    /**
     * The content is kept, not rebuilt, so the view state saved when it left the screen may be
     * older than what it shows (a screen in the back stack still gets updates): that state has
     * just been restored; put back the state it showed when it was handed back.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mLiveViewState != null) {
            mBaseView.restoreHierarchyState(mLiveViewState);
            mLiveViewState = null;
        }
    }

    /** The hosting activity, or null while this fragment is not attached to one. */
    public QMUIFragmentActivity getBaseFragmentActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof QMUIFragmentActivity ? (QMUIFragmentActivity) activity : null;
    }

    /** True while this fragment has an activity (its resources and context can be used). */
    public boolean isAttachedToActivity() {
        return getActivity() != null;
    }

    /**
     * Opens the fragment on top of the host's back stack. Nothing happens while this fragment is
     * not attached to a QMUIFragmentActivity.
     */
    public void startFragment(QMUIFragment fragment) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.startFragment(fragment);
        }
    }

    /** Opens the fragment in place of the top one, which leaves the back stack. */
    protected void startFragmentAndDestroyCurrent(QMUIFragment fragment) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.startFragmentAndDestroyCurrent(fragment);
        }
    }

    /** Closes the top screen; the activity finishes when it is the last one. */
    protected void popBackStack() {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.popBackStack();
        }
    }

    /** Closes every screen above the latest one of the given class, which stays open. */
    protected void popBackStack(Class<? extends QMUIFragment> cls) {
        QMUIFragmentActivity activity = getBaseFragmentActivity();
        if (activity != null) {
            activity.popBackStack(cls);
        }
    }

    /** Called by the host on Back when this is the top screen. Default: close this screen. */
    protected void onBackPressed() {
        popBackStack();
    }

    /**
     * Offered every key press while this is the top screen, before the activity handles it.
     * Return true to consume it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
