/*
 * STAND-IN for QMUI's arch module (com.qmuiteam:arch), which is not served here: the activity that
 * hosts QMUIFragments. Its content is a FrameLayout whose id is getContextViewId(); screens are
 * pushed onto the FragmentManager's back stack in that container, Back closes the top screen (the
 * activity finishes with its last screen), and intentOf opens an activity with a given first
 * fragment, found through the activity's generated <ActivityClassName>_FragmentFinder, loaded by
 * name. Written from the calls in this tree; only the members they use.
 */
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public abstract class QMUIFragmentActivity extends AppCompatActivity {

    /** Intent extra: the finder id of the first fragment. */
    public static final String QMUI_INTENT_DST_FRAGMENT = "qmui_intent_dst_fragment";
    /** Intent extra: the arguments of the first fragment. */
    public static final String QMUI_INTENT_FRAGMENT_ARG = "qmui_intent_fragment_arg";

    private static final String FINDER_SUFFIX = "_FragmentFinder";
    private static final Map<Class<?>, FirstFragmentFinder> sFinders = new HashMap<>();

    /** Set when a screen asks to close while a key press is offered to it. */
    private boolean mPopRequested;

    /** The id of the container the fragments live in. */
    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);

        if (savedInstanceState == null) {
            QMUIFragment first = instantiateFirstFragment(getIntent());
            if (first != null) {
                String tag = first.getClass().getSimpleName();
                getSupportFragmentManager().beginTransaction()
                        .add(getContextViewId(), first, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        }
    }

    /** The first fragment the intent asks for (see intentOf), or null. */
    private QMUIFragment instantiateFirstFragment(Intent intent) {
        if (intent == null) {
            return null;
        }
        int id = intent.getIntExtra(QMUI_INTENT_DST_FRAGMENT, -1);
        if (id == -1) {
            return null;
        }
        FirstFragmentFinder finder = finderOf(getClass());
        Class<? extends QMUIFragment> cls = finder == null ? null : finder.getFragmentClassById(id);
        if (cls == null) {
            return null;
        }
        try {
            QMUIFragment fragment = cls.newInstance();
            Bundle args = intent.getBundleExtra(QMUI_INTENT_FRAGMENT_ARG);
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create the first fragment " + cls.getName(), e);
        }
    }

    /** The generated finder of the activity class, or null when it has none. */
    private static FirstFragmentFinder finderOf(Class<?> activityClass) {
        synchronized (sFinders) {
            if (sFinders.containsKey(activityClass)) {
                return sFinders.get(activityClass);
            }
            FirstFragmentFinder finder = null;
            try {
                Class<?> cls = Class.forName(activityClass.getName() + FINDER_SUFFIX);
                finder = (FirstFragmentFinder) cls.newInstance();
            } catch (ClassNotFoundException e) {
                finder = null;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException("Cannot create " + activityClass.getName() + FINDER_SUFFIX, e);
            }
            sFinders.put(activityClass, finder);
            return finder;
        }
    }

    /** An intent that opens the activity with the fragment as its first screen. */
    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activity,
                                  Class<? extends QMUIFragment> firstFragment) {
        return intentOf(context, activity, firstFragment, null);
    }

    /**
     * An intent that opens the activity with the fragment, given these arguments, as its first
     * screen. The fragment must be one of the activity's first fragments (listed in its finder).
     */
    public static Intent intentOf(Context context, Class<? extends QMUIFragmentActivity> activity,
                                  Class<? extends QMUIFragment> firstFragment, Bundle fragmentArgs) {
        FirstFragmentFinder finder = finderOf(activity);
        int id = finder == null ? -1 : finder.getIdByFragmentClass(firstFragment);
        if (id == -1) {
            throw new IllegalArgumentException(firstFragment.getName()
                    + " is not a first fragment of " + activity.getName());
        }
        Intent intent = new Intent(context, activity);
        intent.putExtra(QMUI_INTENT_DST_FRAGMENT, id);
        if (fragmentArgs != null) {
            intent.putExtra(QMUI_INTENT_FRAGMENT_ARG, fragmentArgs);
        }
        return intent;
    }

    /** The top screen in the container, or null. */
    public QMUIFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getContextViewId());
        return fragment instanceof QMUIFragment ? (QMUIFragment) fragment : null;
    }

    /** Pushes the fragment onto the back stack; it replaces the top screen in the container. */
    public void startFragment(QMUIFragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        // Commits with no enter or exit animation, unlike the arch library, which applies the
        // fragment's transition config when it starts a screen.
        getSupportFragmentManager().beginTransaction()
                .replace(getContextViewId(), fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /** Pops the top screen and pushes the fragment in its place. */
    public void startFragmentAndDestroyCurrent(QMUIFragment fragment) {
        mPopRequested = true;
        getSupportFragmentManager().popBackStack();
        startFragment(fragment);
    }

    /** Pops the top screen; with only one screen left the activity finishes instead. */
    public void popBackStack() {
        mPopRequested = true;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Pops every screen above the latest screen of the class (screens are recorded under their
     * class's simple name); nothing happens when no such screen is in the back stack.
     */
    public void popBackStack(Class<? extends QMUIFragment> cls) {
        mPopRequested = true;
        getSupportFragmentManager().popBackStack(cls.getSimpleName(), 0);
    }

    @Override
    public void onBackPressed() {
        QMUIFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Offers the key to the top screen first. A key that made the screen close itself counts as
     * consumed, so the same Back press does not close a second screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QMUIFragment fragment = getCurrentFragment();
        if (fragment != null) {
            mPopRequested = false;
            boolean consumed = fragment.onKeyDown(keyCode, event);
            if (consumed || mPopRequested) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
