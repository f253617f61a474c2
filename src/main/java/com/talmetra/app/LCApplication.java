/*
 * Holds static values the older screens read directly: a width snapshot, two lazily created SDK
 * handles, and a map used to pass objects between screens. init must run before any screen reads
 * SCREEN_W or ConfigManager.DEFAULT_LOCATION, because both stay at their defaults (0 and whatever
 * ConfigManager starts with) until then. getCurProcessName lets callers tell the main process from
 * other processes the app runs in.
 */
package com.talmetra.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;

/**
 * Shared state of the older screens. It is no Application of its own: AppApplication, the
 * application of the manifest, calls init from its onCreate, and getContext is AppApplication's
 * context.
 */
public class LCApplication {

    /** Hand-offs between screens ("info", "list", "index", "SelectPhotos", ...). */
    public static HashMap<String, Object> mHashMap = new HashMap<String, Object>();
    /** Screen width in pixels. */
    public static int SCREEN_W = 0;
    /** Created by the first screen that needs it. */
    public static IWXAPI mWXApi = null;
    /** Created by the first screen that needs it. */
    public static Tencent mTencent = null;

    /**
     * What the older screens need at start: the screen width, a default position (Berlin, the
     * default city) that ConfigManager.getLocation fills in, RongIM and the image loader.
     */
    public static void init(Application app) {
        // The width is read once at start-up, so it reflects the orientation at that moment and is
        // not updated when the display rotates.
        SCREEN_W = app.getResources().getDisplayMetrics().widthPixels;

        Location location = new Location("default");
        location.setLatitude(52.518611111111d);
        location.setLongitude(13.408333333333d);
        // The default position is a plain Location built here, so ConfigManager has a fallback
        // before any real fix arrives.
        ConfigManager.DEFAULT_LOCATION = location;

        RongIM.init(app);

        // The image loader is only configured when nothing has initialised it yet, so an earlier
        // configuration is never replaced by the default one.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    public static Context getContext() {
        return AppApplication.getContext();
    }

    /**
     * Name of the process this code runs in, or null when it cannot be found.
     */
    public static String getCurProcessName(Context context) {
        // First matches this process's pid against the running processes. If nothing matches, it
        // falls back to Application.getProcessName on Android P and later; on older versions that
        // case yields null.
        int pid = Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }
}
