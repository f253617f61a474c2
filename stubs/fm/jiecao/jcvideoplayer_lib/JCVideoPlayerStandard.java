/*
 * STAND-IN for the JiaoZi (jiecao) video player, which is not served here in the version the app
 * calls (it needs a native player): a plain view that shows the video's thumbnail (the public
 * thumbImageView the app loads the cover into) and a play mark over it. It plays nothing, so it
 * never goes full screen: backPress() finds nothing to leave and releaseAllVideos() nothing to stop.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JCVideoPlayerStandard extends FrameLayout {

    /** Screen mode for a player inside a list. */
    public static final int SCREEN_LAYOUT_LIST = 1;

    public ImageView thumbImageView;

    private String url;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JCVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        markPaint.setColor(Color.WHITE);
        markPaint.setAlpha(200);
        setWillNotDraw(false);
    }

    /**
     * Takes the video's URL for the given screen mode (objs: title and such, unused here). Returns
     * whether the URL was taken: false when there is none.
     */
    public boolean setUp(String url, int screen, Object... objs) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        // screen is not read and nothing is readied for playback, so the stored URL is never
        // played, whereas the library's player starts the video when the user taps it.
        this.url = url;
        return true;
    }

    /** True when a player left full screen; the stand-in never enters it. */
    public static boolean backPress() {
        return false;
    }

    /** Stops every playing video; the stand-in plays none. */
    public static void releaseAllVideos() {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Play mark (a triangle) over the thumbnail.
        float s = Math.min(getWidth(), getHeight()) / 6f;
        if (s <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        Path p = new Path();
        p.moveTo(cx - s / 2, cy - s / 2);
        p.lineTo(cx + s / 2, cy);
        p.lineTo(cx - s / 2, cy + s / 2);
        p.close();
        canvas.drawPath(p, markPaint);
    }
}
