package com.talmetra.app.ui.base;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

/**
 * 新版页面宿主 Activity 的基类（activity.BaseActivity 的父类）：QMUI 的 Fragment 宿主，
 * 页面容器、回退栈、startFragment、getCurrentFragment 与 intentOf 都来自 QMUIFragmentActivity。
 */
public abstract class BaseFragmentActivity extends QMUIFragmentActivity {
}
