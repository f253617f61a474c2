/*
 * Queries the external MediaStore image table for the most recently modified image and returns its
 * id and file path, closing the cursor on every path out.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Pair;

/**
 * 相册图片工具
 */
public class ImageUtil {

    /**
     * 取相册中最新的一张照片
     *
     * @return first = 图片 id，second = 文件路径；相册为空或无法读取时返回 null
     */
    public static Pair<Long, String> getLatestPhoto(Context context) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // Sorting by DATE_MODIFIED descending puts the newest image in the first row; a null
        // cursor means the provider could not be queried.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if a column is missing; the finally block still
                // closes the cursor in that case.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                return new Pair<>(id, path);
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
