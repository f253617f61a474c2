/*
 * STAND-IN for the cn.yohoutils utility library (a private library), which is not served here:
 * screen units and the app's version, written from their callers.
 */
package cn.yohoutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.yohoutils.Model.VersionBaseInfo;

public class SystemUtil {

    /** dp in pixels on this screen, rounded. */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** The installed version of this app; mVerName is "" when the package declares none. */
    public static VersionBaseInfo getAppVerInfo(Context context) {
        VersionBaseInfo info = new VersionBaseInfo();
        info.mVerName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null) {
                info.mVerName = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("SystemUtil", "package not found: " + e.getMessage());
        }
        return info;
    }
}
