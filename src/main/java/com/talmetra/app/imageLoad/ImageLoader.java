/*
 * Wraps the Universal Image Loader singleton behind three display calls that differ only in their
 * options. Each option set is built on first use from the shared builder and kept for later calls.
 * getCacheSize and clearDiskCache work on that same library singleton's disk cache, so they see
 * every image any of the display calls stored.
 */
package com.talmetra.app.imageLoad;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;

import java.io.File;
import java.math.BigDecimal;

/**
 * Image loading of the older screens, handed on to Universal Image Loader (initialised by
 * AppApplication). Images are cached in memory and on disk; loading_bg shows while loading and
 * for an empty URL, loadfail on an error.
 */
public class ImageLoader {

    /**
     * Created on first call to instance and reused afterwards.
     */
    private static ImageLoader instance;

    /**
     * The three option sets start null and are built on the first call to their display method,
     * then reused for every later image.
     */
    private DisplayImageOptions mOptions;
    private DisplayImageOptions mCircleOptions;
    private DisplayImageOptions mRoundedOptions;

    private ImageLoader() {
    }

    public static ImageLoader instance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The base options for every shape. RGB_565 halves the memory per pixel compared with
     * ARGB_8888 but has no alpha, which is fine for plain rectangular pictures.
     */
    private DisplayImageOptions.Builder builder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.loading_bg)
                .showImageOnFail(R.mipmap.loadfail)
                .showImageOnLoading(R.drawable.loading_bg)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public void displayImage(ImageView view, String url) {
        if (mOptions == null) {
            mOptions = builder().build();
        }
        loader().displayImage(url, view, mOptions);
    }

    /** The picture cut to a circle (avatars). */
    public void displayCircleImage(ImageView view, String url) {
        if (mCircleOptions == null) {
            // The circle needs transparent corners, so this set switches back to ARGB_8888, which
            // has an alpha channel.
            mCircleOptions = builder().bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new CircleBitmapDisplayer()).build();
        }
        loader().displayImage(url, view, mCircleOptions);
    }

    /** The picture with rounded corners (6 dp). */
    public void displayRoundedImage(ImageView view, String url) {
        if (mRoundedOptions == null) {
            // The corner radius is converted from 6 dp using the density at first use and
            // truncated to whole pixels. For example, density 3.0 gives 18 px and density 1.5
            // gives 9 px.
            float density = LCApplication.getContext().getResources().getDisplayMetrics().density;
            mRoundedOptions = builder().bitmapConfig(Bitmap.Config.ARGB_8888)
                    .displayer(new RoundedBitmapDisplayer((int) (6 * density))).build();
        }
        loader().displayImage(url, view, mRoundedOptions);
    }

    /** Empties the memory and disk caches; the disk part blocks, so call it off the main thread. */
    public void clearDiskCache(Context context) {
        loader().clearMemoryCache();
        loader().clearDiskCache();
    }

    /** Size of the disk cache, such as "0Byte", "12.50KB" or "3.20MB". */
    public String getCacheSize(Context context) {
        // Sums the cache directory's files, then picks the first unit in which the value is under
        // 1024, scaling by 1024 each step. For example, 800 bytes gives "800Byte", and 12800 bytes
        // gives 12.5 KB, shown as "12.50KB". Above bytes, values are rounded half-up to two
        // decimals.
        File dir = loader().getDiskCache().getDirectory();
        double size = folderSize(dir);
        if (size < 1024) {
            return (long) size + "Byte";
        }
        double kb = size / 1024;
        if (kb < 1024) {
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(mb / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }

    /**
     * Counts recursively: a null or missing path counts 0, a file its length, and a directory the
     * sum of its children. A listFiles result of null adds nothing rather than failing.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Fully qualified because this class shares the library's simple name.
     */
    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }
}
