/*
 * Stores and reads typed values in the process-wide default MMKV instance, which every method
 * fetches afresh, so MMKV must be initialized before any call. Writes pick an encode overload from
 * the value's runtime type, and reads pick a decoder from the default's type, so a key must be
 * read with a default of the same type it was written with.
 */
package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.util.Map;

public class SPStorageUtils {

    public static final String STORAGE_KEY_BACK_NO_REFRESH = "storage_back_no_refresh";

    /**
     * 存储
     */
    public static void put(final Context context, String key, Object object) {
        MMKV spUtils = MMKV.defaultMMKV();
        // The order of these checks decides the overload. Any value that is not a Boolean, Float,
        // Integer or Long falls through to the String cast, so any other type fails there with
        // ClassCastException.
        if (object instanceof Boolean) {
            spUtils.encode(key, (Boolean) object);
        } else if (object instanceof Float) {
            spUtils.encode(key, (Float) object);
        } else if (object instanceof Integer) {
            spUtils.encode(key, (Integer) object);
        } else if (object instanceof Long) {
            spUtils.encode(key, (Long) object);
        } else {
            spUtils.encode(key, (String) object);
        }
    }

    /**
     * 获取保存的数据
     */
    public static Object get(final Context context, String key, Object defaultObject) {
        MMKV spUtils = MMKV.defaultMMKV();
        Object value;
        // For example, get(ctx, key, 0) reads with decodeInt and returns an Integer. A null
        // default takes the String branch and returns null when the key is missing.
        if (defaultObject instanceof Boolean) {
            value = spUtils.decodeBool(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            value = spUtils.decodeFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Integer) {
            value = spUtils.decodeInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            value = spUtils.decodeLong(key, (Long) defaultObject);
        } else {
            value = spUtils.decodeString(key);
        }
        // Only the String branch can give null; primitive decoders are given defaultObject
        // directly and return it for a missing key.
        if (value == null) {
            return defaultObject;
        }
        return value;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(final Context context, String key) {
        MMKV spUtils = MMKV.defaultMMKV();
        spUtils.remove(key);
    }

    /**
     * 获取所有数据
     */
    public static Map<String, ?> getAll(final Context context) {
        MMKV spUtils = MMKV.defaultMMKV();
        return spUtils.getAll();
    }

    /**
     * 清除所有数据
     */
    public static void clear(final Context context) {
        MMKV spUtils = MMKV.defaultMMKV();
        spUtils.clear();
    }

    /**
     * 查询某个key是否存已经存在
     */
    public static boolean contains(final Context context, String key) {
        MMKV spUtils = MMKV.defaultMMKV();
        return spUtils.contains(key);
    }


}
