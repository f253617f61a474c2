/*
 * STAND-IN for the Baidu map SDK, which is not served here: a plain View in place of the map. It
 * has no tiles and no engine; it paints a neutral background and, when a marker has been added,
 * that marker's icon in its centre (the map is always centred on what the app shows). The
 * lifecycle calls have nothing to start or stop.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE0));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE0));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.overlays.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (OverlayOptions o : map.overlays) {
            if (!(o instanceof MarkerOptions) || ((MarkerOptions) o).icon == null) {
                continue;
            }
            Drawable d;
            try {
                d = getContext().getResources().getDrawable(((MarkerOptions) o).icon.resourceId, null);
            } catch (RuntimeException e) {
                continue;
            }
            int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48;
            int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
            int left = (getWidth() - w) / 2;
            int top = getHeight() / 2 - h;
            d.setBounds(left, top, left + w, top + h);
            d.draw(canvas);
        }
    }
}
