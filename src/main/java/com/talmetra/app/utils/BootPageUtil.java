/*
 * Caches a server-provided boot image on external storage and reads it back. initBootpage asks the
 * common service for boot data and downloads the URL found under "image". It writes the bitmap to
 * the package-named bootpage folder and saves the full response JSON under "storage_bootpage".
 * getBootpage decodes that same file, so it returns an image only after an earlier initBootpage
 * has finished a download. Each method does nothing when its storage permission is not granted.
 */
package com.talmetra.app.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.CommonService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

public class BootPageUtil {

    /**
     * Both methods build the same folder and file path from these two names, so changing either
     * one moves where writes and reads meet.
     */
    public static final String BOOTPAGE_PATH = "bootpage";
    public static final String BOOTPAGE_NAME = "bootpage.png";

    public static void initBootpage(final Context context){

        // Without write permission the refresh is skipped silently: no request is sent and any
        // earlier cached file stays.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            CommonService commonService = HttpService.commonService;
            // Sends an empty JSON object as the request. Error ignores failures, so the previously
            // cached image and JSON remain in place.
            commonService.bootpage(new JSONObject(), new DataServiceHandle() {
                @Override
                public void Success(JSONObject response,String msg) {
                    // A response without "image" yields null here, and that null is passed
                    // straight to loadImage.
                    String imageurl = response.getString("image");
                    ImageLoader.getInstance().loadImage(imageurl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // The path is rebuilt on each completion. It must match the one
                            // getBootpage builds, or the reader will not find the file.
                            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getPackageName()+"/"+BOOTPAGE_PATH+"/");
                            if (!dir.exists()) {
                                try {
                                    //按照指定的路径创建文件夹
                                    dir.mkdirs();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                File file = new File(dir+"/"+BOOTPAGE_NAME);
                                if(!file.exists()) {
                                    file.createNewFile();
                                }
                                // FileOutputStream truncates an existing file, so each download
                                // replaces the previous image.
                                FileOutputStream fileOutputStream = new FileOutputStream(file);
                                // The bytes are encoded as JPEG at quality 100 despite the .png
                                // name. BitmapFactory decodes by content, so getBootpage still
                                // reads them.
                                loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Runs after the write attempt whatever its outcome, because
                            // exceptions from the write are caught above.
                            SPStorageUtils.put(context, "storage_bootpage", JSONObject.toJSONString(response));
                        }
                    });
                }

                @Override
                public void Error(JSONObject error) {
                }
            });
        }

    }

    /**
     * Returns null when read permission is missing, the folder does not exist, or decodeFile
     * yields nothing, for example when the file is absent.
     */
    public static Bitmap getBootpage(Context context){
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getPackageName()+"/"+BOOTPAGE_PATH+"/";
            File dir = new File(path);
            if(dir.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path+"/"+BOOTPAGE_NAME);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return null;
    }

}
