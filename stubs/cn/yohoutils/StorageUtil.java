/*
 * STAND-IN for the cn.yohoutils utility library (a private library), which is not served here:
 * objects kept in files (Java serialisation) and values kept in named SharedPreferences files,
 * written from their callers.
 */
package cn.yohoutils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StorageUtil {

    private static final String TAG = "StorageUtil";

    /**
     * Writes obj (which must be Serializable) to the file at path, replacing it and creating its
     * folder. A failure is logged.
     */
    public static void SerializeToFile(Object obj, String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
        } catch (IOException e) {
            Logger.e(TAG, "cannot write " + path + ": " + e);
        }
    }

    /** The object SerializeToFile wrote at path, or null when there is none or it can't be read. */
    public static Object FileToObject(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.e(TAG, "cannot read " + path + ": " + e);
            return null;
        }
    }

    /** The int under key in the preferences file fileName; 0 when unset. */
    public static int getIntDataFromSharedPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void saveIntDataBySharedPreferences(Context context, String fileName, String key, int value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /** The string under key in the preferences file fileName; "" when unset. */
    public static String getStringDataFromSharedPreferences(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveStringDataBySharedPreferences(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
