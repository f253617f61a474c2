/*
 * Gives QMUI's first-fragment lookup a two-way map between fragment classes and integer ids; only
 * QDWebExplorerFragment is registered, under id 100. Both maps must be changed together or lookups
 * in one direction will fail.
 */
package com.talmetra.app;

import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.first.FirstFragmentFinder;

import java.util.HashMap;
import java.util.Map;

public class MainActivity_FragmentFinder implements FirstFragmentFinder {
    private Map<Class<? extends QMUIFragment>, Integer> mClassToIdMap = new HashMap<>();
    private Map<Integer, Class<? extends QMUIFragment>> mIdToClassMap = new HashMap<>();

    public MainActivity_FragmentFinder() {
        mClassToIdMap.put(QDWebExplorerFragment.class, 100);
        mIdToClassMap.put(100, QDWebExplorerFragment.class);
    }

    @Override
    public Class<? extends QMUIFragment> getFragmentClassById(int id) {
        // Returns null for an id that isn't registered.
        return mIdToClassMap.get(id);
    }

    @Override
    public int getIdByFragmentClass(Class<? extends QMUIFragment> cls) {
        // A class that isn't registered gives -1.
        Integer integer = mClassToIdMap.get(cls);
        if(integer != null){
            return integer;
        }
        return -1;
    }
}
