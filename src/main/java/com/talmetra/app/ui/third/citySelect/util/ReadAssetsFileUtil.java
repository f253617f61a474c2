/*
 * Reads a whole text file from the app's assets into a String, decoded as UTF-8.
 */
package com.talmetra.app.ui.third.citySelect.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 读取 assets 下的文本文件
 */
public class ReadAssetsFileUtil {

    /**
     * 以 UTF-8 读出 assets 中文件的全部内容；读取失败时返回已读到的内容（通常为空串）
     */
    public static String getJson(Context context, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decoding once, after all bytes are gathered, keeps multi-byte UTF-8 characters intact
        // when they straddle a 4096-byte chunk boundary.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
