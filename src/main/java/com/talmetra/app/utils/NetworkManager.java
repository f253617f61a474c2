/*
 * Lazily created singleton that answers whether the device currently has a connected network. It
 * asks the system connectivity service through the application context.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmetra.app.AppApplication;

/**
 * 网络状态（旧版界面和 controller 在发请求前查询）
 */
public class NetworkManager {

    private static NetworkManager sInstance;

    private NetworkManager() {
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized NetworkManager instance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    /**
     * True when the device has a connected network. Uses the application context, since callers
     * pass none.
     */
    public boolean isDataUp() {
        Context context = AppApplication.getContext();
        // Before the application context exists, or without the connectivity service, it reports
        // no network instead of failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
