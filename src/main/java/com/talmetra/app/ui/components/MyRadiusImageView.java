/*
 * Extends QMUI's rounded image view with Glide loading from a URL, with an optional heavy blur,
 * plus a helper that writes a file under the external-storage Cache directory. The context from
 * whichever constructor ran is kept for Glide.with, so all loads follow that context's lifecycle.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talmetra.app.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MyRadiusImageView extends QMUIRadiusImageView {
    /**
     * Set by each constructor; Glide.with uses it for every load.
     */
    Context context;

    public MyRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MyRadiusImageView(Context context) {
        super(context);
        this.context = context;
    }

    public MyRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public final static int GET_DATA_SUCCESS = 1;

    public final static int NETWORK_ERROR = 2;

    public final static int SERVER_ERROR = 3;

    public void setImageURL(String url) {
        // loading_bg is shown while loading and stays if the load fails.
        Glide.with(context).load(url).placeholder(R.drawable.loading_bg).error(R.drawable.loading_bg).into(this);
    }

    /**
     * With the blur flag on, the request uses BlurTransformation with radius 100 and sampling 1,
     * and has an error drawable but no placeholder; otherwise it falls through to the plain
     * setImageURL.
     */
    public void setImageURL(String url, boolean inNeedOfBlur) {
        if (inNeedOfBlur) {
            Glide.with(context).load(url).error(R.drawable.loading_bg)
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 1))).into(this);
        } else {
            setImageURL(url);
        }
    }

    /**
     * Creates the Cache directory under external storage if it is missing and names the file
     * "cached-image" followed by the given string. On success it returns that bare name, not the
     * full path, and on any file error it returns null after printing the stack trace.
     */
    public String downloadAndCache(String bitmapUrl) {

        String path = Environment.getExternalStorageDirectory().getPath() + "/" + "Cache";

        File cacheDir = new File(path);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        String files = "cached-image" + bitmapUrl;
        File file = new File(path + "/" + files);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            FileOutputStream outStream2 = new FileOutputStream(file);
            outStream2.write(outStream.toByteArray());
            outStream2.flush();
            outStream2.close();
            return files;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
