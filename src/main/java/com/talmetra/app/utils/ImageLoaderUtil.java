/*
 * Thin wrappers over the Universal Image Loader global instance. One method builds a
 * display-options preset, and two overloads hand a URL and an ImageView to
 * ImageLoader.displayImage. Because the loader is process-wide, the library's configuration must
 * be initialized before these calls.
 */
package com.talmetra.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.talmetra.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

    /**
     * Returns the library's process-wide instance on every call.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        return imageLoader;
    }

    /**
     * 获取Option配置,手机原始图片获取
     */
    public static DisplayImageOptions getPhotoImageOption() {
        // Builds a new options object on each call. It caches in memory and on disk, shows
        // loading_bg while loading or when the URI is empty, and shows loadfail on error. It
        // passes 1 to the downloader as its extra, subsamples by an integer factor and decodes as
        // RGB_565, which uses two bytes per pixel.
        DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .showImageForEmptyUri(R.drawable.loading_bg)
                .showImageOnFail(R.mipmap.loadfail)
                .showImageOnLoading(R.drawable.loading_bg)
                .extraForDownloader(1)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build();
        return defaultDisplayImageOptions;
    }

    /**
     * 设置图片
     *
     * @param context
     * @param imageView
     * @param url
     * @param options
     */
    public static void displayImage(Context context, ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader imageLoader = getImageLoader(context);
        imageLoader.displayImage(url, imageView, options);

    }

    public static void displayImage(Context context, ImageView imageView,
                                    String url, DisplayImageOptions options,
                                    ImageLoadingListener listener) {

        // Unlike the overload without a listener, this one logs any exception under the class name
        // instead of letting it propagate.
        try {
            ImageLoader imageLoader = getImageLoader(context);
            imageLoader.displayImage(url, imageView, options, listener);
        } catch (Exception e) {
            Log.e(ImageLoaderUtil.class.getName(), "displayImage: ", e);
        }

    }


}
