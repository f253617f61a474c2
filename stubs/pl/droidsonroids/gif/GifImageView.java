/*
 * STAND-IN for android-gif-drawable, which is not served here in a form that runs (its decoder is
 * native): a plain ImageView. A GIF set as its source shows as a still image (the platform
 * decodes the first frame); nothing is animated.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
