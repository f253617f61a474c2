/*
 * STAND-IN for QMUI's arch module (com.qmuiteam:arch), which is not served here: the interface of
 * the per-activity "first fragment" finder. The arch library's annotation processor generates one
 * implementation per host activity, named <ActivityClassName>_FragmentFinder; this tree keeps the
 * generated MainActivity_FragmentFinder as source. Only the members it implements.
 */
package com.qmuiteam.qmui.arch.first;

import com.qmuiteam.qmui.arch.QMUIFragment;

public interface FirstFragmentFinder {

    /** The fragment class registered under this id, or null. */
    Class<? extends QMUIFragment> getFragmentClassById(int id);

    /** The id registered for this fragment class, or -1. */
    int getIdByFragmentClass(Class<? extends QMUIFragment> cls);
}
