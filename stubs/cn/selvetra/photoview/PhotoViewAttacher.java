/*
 * STAND-IN for the PhotoView library (renamed here to cn.selvetra.photoview), which is not served
 * here; written from its one caller, PicShowActivity: the zoom behaviour of a PhotoView. The
 * picture is laid out by the view's scale type (FIT_CENTER unless set otherwise); the user can
 * then pinch to zoom (1x to 3x), double-tap to zoom to 2x at the tapped point and back, and drag a
 * zoomed picture within its edges. A single tap goes to the OnViewTapListener with the tapped
 * point in the view's coordinates.
 */
package cn.selvetra.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    /** A single tap on the view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    /**
     * A double tap switches between 1x and this 2x. The library's PhotoView steps from 1x to a
     * medium scale of 1.75, then to 3x, before going back to 1x.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        mImageView.setOnTouchListener(this);
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = target / scale;
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // There is no onFling here, so a zoomed picture stops where the finger lifts; the
            // library keeps it moving.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
                    return false;
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : MIN_SCALE;
                // The new scale is set at once, whereas the library animates the zoom.
                mSuppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    /** The layout of the unzoomed picture; MATRIX is not one (the zoom owns the matrix). */
    public void setScaleType(ImageView.ScaleType scaleType) {
        // A MATRIX scale type is ignored here without error; the library's attacher throws an
        // IllegalStateException for it.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    /** Lays the picture out anew (after a new drawable or size) at 1x. */
    public void update() {
        mSuppMatrix.reset();
        Drawable d = mImageView.getDrawable();
        float vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            RectF src = new RectF(0, 0, dw, dh);
            RectF dst = new RectF(0, 0, vw, vh);
            switch (mScaleType) {
                case CENTER:
                    mBaseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                    break;
                case CENTER_CROP: {
                    float s = Math.max(vw / dw, vh / dh);
                    mBaseMatrix.postScale(s, s);
                    mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                    break;
                }
                case CENTER_INSIDE: {
                    float s = Math.min(1f, Math.min(vw / dw, vh / dh));
                    mBaseMatrix.postScale(s, s);
                    mBaseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                    break;
                }
                case FIT_START:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                    break;
                case FIT_XY:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                    break;
                default:
                    mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                    break;
            }
        }
        applyMatrix();
    }

    /** The zoom on top of the layout: 1 when unzoomed. */
    public float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = v.getParent();
        if (parent != null) {
            // a zoomed picture keeps its drags; at 1x the parent (e.g. a ViewPager) may take them
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled;
    }

    /** Keeps the picture within the view: centred where smaller, edge to edge where larger. */
    private void applyMatrix() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(r);
            float vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
            float vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
            float dx = 0;
            float dy = 0;
            if (r.width() <= vw) {
                dx = getScale() > MIN_SCALE ? (vw - r.width()) / 2f - r.left : 0;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < vw) {
                dx = vw - r.right;
            }
            if (r.height() <= vh) {
                dy = getScale() > MIN_SCALE ? (vh - r.height()) / 2f - r.top : 0;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < vh) {
                dy = vh - r.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
