/*
 * Application subclass that holds process-wide state in static fields: a list of activities,
 * network and notification flags, and screen metrics. addActivity and removeActivity match entries
 * by class name, and finishAllActivity calls finish on every entry. Two checks ask ActivityManager
 * about the foreground task. clearLocalData deletes the entries directly under the root returned
 * by Utility.lexingRootPath.
 */
package com.talmetra.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class LeXingApplation extends Application implements Serializable {

    /**
     * Public and shared by every instance; add and remove match entries by trimmed class name, not
     * by identity.
     */
    public static List<Activity> activityList = new LinkedList<>();
    public static boolean isExistNetwork = true;
    public static boolean fromBackGround = false;
    //系统的提示控制信息标示
    public static boolean systemVibrateFlag;//系统振动
    public static boolean systemAlarmSoundFlag;//系统声音
    public static boolean systemBreathLightFlag;//呼吸灯
    public static boolean isNeedDataSync;
    public Vibrator systemNotificationVibrator;
    public MediaPlayer systemNotificationMediaPlayer;
    public Vibrator lockScreenVibrator;
    /**
     * Screen metrics stay 0 until something assigns them.
     */
    public static float density = 0.0F;
    public static int screenWidthPixels = 0;
    public static int screenHeightPixels = 0;


    public void finishAllActivity(){
        for (Activity activity:activityList) {
            activity.finish();
        }
    }

    public static List<Activity> gethLeXingSystemActivity() {
        return activityList;
    }

    public boolean activityIsExist(String task) {
        for (Activity ac : LeXingApplation.activityList) {
            if (ac.getClass().getName().equals(task)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any earlier entry of the same class, so the newest instance goes to the end of the
     * list. The loop breaks right after remove, so the for-each iterator is never advanced over
     * the changed list.
     */
    public void addActivity(Activity activity) {
        for (Activity ac : LeXingApplation.activityList) {
            if (ac.getClass().getName().trim().equals(activity.getClass().getName().trim())) {
                LeXingApplation.activityList.remove(ac);
                break;
            }
        }
        LeXingApplation.activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        for (Activity ac : LeXingApplation.activityList) {
            if (ac.getClass().getName().trim().equals(activity.getClass().getName().trim())) {
                LeXingApplation.activityList.remove(ac);
                break;
            }
        }
    }

    /**
     * 清除本地缓存，删除缓存根目录下的所有文件
     */
    protected boolean clearLocalData() {
        // Calling delete before the && means every file is still attempted after a failure.
        // File.delete cannot remove a non-empty subdirectory, so one makes the result false. A
        // missing root makes listFiles return null, and the method then reports true.
        boolean flg = true;
        try {
            File[] files = new File(Utility.lexingRootPath(this)).listFiles();
            if (files == null) {
                return flg;
            }
            for (File file : files) {
                flg = file.delete() && flg;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Returning inside finally makes the method yield flg even after an exception has been
            // caught.
            return flg;
        }
    }

    public boolean isTopActivy(String cmdName) {
        // Reads only the first running task and compares the toString form of its top
        // ComponentName, so cmdName matches only when it is given in that same form.
        final List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) this.getApplicationContext().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        String cmpNameTemp = null;
        if (runningTasks != null) {
            cmpNameTemp = runningTasks.get(0).topActivity.toString();
            Log.e("cmpname", "cmpname:" + cmdName);
        }
        if (cmpNameTemp == null) {
            return false;
        }
        if (cmpNameTemp.equals(cmdName)) {
            return true;
        }
        return false;
    }

    public boolean isTopActivity(String packageName) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0) {
            // True when either the top or the base activity of the first task belongs to
            // packageName.
            if (runningTaskInfos.get(0).topActivity.getPackageName().equals(packageName) || runningTaskInfos.get(0).baseActivity.getPackageName().equals(packageName))
                return true;
        }
        return false;
    }
}
