/*
 * STAND-IN for the PhotoView library (renamed here to cn.selvetra.photoview), which is not served
 * here; written from its one caller, PicShowActivity: an ImageView whose picture can be zoomed and
 * dragged, with a single-tap listener. The zoom itself is PhotoViewAttacher's.
 */
package cn.selvetra.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;
    /** A scale type set while the super constructor runs, before the attacher exists. */
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAttacher = new PhotoViewAttacher(this);
        if (mPendingScaleType != null) {
            mAttacher.setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mAttacher == null) {
            if (scaleType != ScaleType.MATRIX) {
                mPendingScaleType = scaleType;
            }
            super.setScaleType(scaleType);
        } else if (scaleType == ScaleType.MATRIX) {
            super.setScaleType(scaleType);
        } else {
            mAttacher.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        return mAttacher == null ? super.getScaleType() : mAttacher.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
