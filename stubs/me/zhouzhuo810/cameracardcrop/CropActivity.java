/*
 * STAND-IN for cameracardcrop's camera screen, which is not served here: it would take an
 * ID-card photo with the camera and crop it to a frame. A camera is a device this host does not
 * have, so the screen is a plain dark page showing the launcher's hint text ("hint_text" extra)
 * above an empty frame, and it answers RESULT_CANCELED (no photo) when the user leaves it.
 * It needs a manifest entry: <activity android:name="me.zhouzhuo810.cameracardcrop.CropActivity"/>.
 */
package me.zhouzhuo810.cameracardcrop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        float density = getResources().getDisplayMetrics().density;
        int textColor = getIntent().getIntExtra("text_color", Color.WHITE);
        int cornerColor = getIntent().getIntExtra("rect_corner_color", Color.GREEN);
        String hint = getIntent().getStringExtra("hint_text");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.BLACK);

        TextView tip = new TextView(this);
        tip.setTextColor(textColor);
        tip.setGravity(Gravity.CENTER);
        tip.setText(hint != null ? hint : "");
        root.addView(tip);

        // The crop frame, in the launcher's width:height ratio, with no camera picture inside.
        int ratioW = getIntent().getIntExtra("ratio_width", 855);
        int ratioH = getIntent().getIntExtra("ratio_height", 601);
        int frameW = (int) (280 * density);
        View frame = new View(this);
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) (2 * density), cornerColor);
        frame.setBackground(border);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(frameW, frameW * ratioH / Math.max(1, ratioW));
        lp.topMargin = (int) (16 * density);
        root.addView(frame, lp);

        setContentView(root);
    }
}
