/*
 * Static wrappers over android.util.Log that join an identifier, a message and a line number
 * ending in "L" into one entry. The overloads without a message string use the fixed tag "Log".
 * Two of them write at a priority other than their name suggests: i(String,Object,int) goes
 * through Log.d and w(Object,Object,int) through Log.e.
 */
package com.talmetra.app.utils;

import android.util.Log;

/**
 * 日志辅助类
 */
public class LogUtil {
    public static final int LEVEL = 1;
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int NOTHING = 6;

    public static void v(String TAG, String hashCode, String message, int line) {
        // For example, v("Main","abc","start",42) logs "abc start 42L" under the tag Main.
        Log.v(TAG, hashCode + " " + message + " " + line + "L");
    }

    public static void d(String TAG, String hashCode, String message, int line) {
        Log.d(TAG, hashCode + " " + message + " " + line + "L");

    }

    public static void d(String message, Object hashCode, int line) {
        // hashCode must not be null, because toString is called on it.
        Log.d("Log", message + " " + hashCode.toString() + " " + line + "L");

    }

    public static void i(String TAG, String hashCode, String packageName, String message) {
        // This overload puts the L right after the message and adds no line number.
        Log.i(TAG, hashCode + " " + packageName + " " + message + "L");

    }

    public static void i(String TAG, Object hashCode, int line) {
        Log.d("Log", TAG + " \t\t\t\t\t\t\t" + hashCode.toString() + ".class " + line + "L");
    }

    public static void w(String TAG, String hashCode, String message, int line) {
        Log.w(TAG, hashCode + " " + message + " " + line + "L");

    }

    public static void w(Object TAG, Object hashCode, int line) {
        Log.e("Log", TAG + " \t\t\t\t\t\t\t" + hashCode + ".class " + line + "L");
    }

    public static void e(String TAG, String hashCode, String message, int line) {
        Log.e(TAG, hashCode + " " + message + " " + line + "L");
    }

    public static void e(Object TAG, Object hashCode, int line) {
        Log.e("Log", "[" + TAG + "] \t\t\t\t\t\t\t" + hashCode + ".class " + line + "L");
    }

}
