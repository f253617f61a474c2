/*
 * Picks the file a camera capture should be written to, preferring app-specific external storage
 * and falling back to internal storage.
 */
package com.talmetra.app.utils.uitools;

import android.content.Context;

import java.io.File;

/**
 * 拍照输出文件
 */
public class FileManager {

    /**
     * A new image file for the camera to write into: &lt;external files&gt;/Pictures/IMG_&lt;time&gt;.jpg, or
     * under the internal files dir when external storage is unavailable. Both lie under a path
     * of res/xml/file_paths.xml, so the FileProvider can share it.
     */
    public static File getImgFile(Context context) {
        File dir = context.getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned file may lie in a directory
            // that does not exist.
            dir.mkdirs();
        }
        // The name comes from the current millisecond, so calls in different milliseconds get
        // different files.
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
