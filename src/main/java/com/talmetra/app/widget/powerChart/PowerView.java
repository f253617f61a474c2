/*
 * Draws a radar chart in this order: concentric polygon layers, spokes, data polygons, then vertex
 * labels. Each polygon is built into the shared mPath by buildPolygon, with vertex positions from
 * angleOf. Vertex i sits at -90° plus i × 360°/count, so vertex 0 is at the top and later vertices
 * go clockwise, because screen y grows downward. The setters store their values and invalidate,
 * and onDraw reads them all on the next frame.
 */
package com.talmetra.app.widget.powerChart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 评分雷达图（"能力图"）：同心多边形层（setLayerColor 每层一色，由外到内）、层轮廓线、中心到顶点的连线、
 * 顶点文字，以及一组或多组数据多边形。顶点数取顶点文字的个数（没有文字时取数据的个数），
 * 第一个顶点在正上方，顺时针排列。
 */
public class PowerView extends View {

    /**
     * Data values are clamped to the range 0 to mMaxValue before scaling, so this value lands on
     * the outer layer.
     */
    private float mMaxValue = 5;
    /**
     * The caller's list is kept by reference, so changing it later shows up only after something
     * triggers a redraw.
     */
    private List<Integer> mLayerColors = new ArrayList<>();
    private int mOutLineColor = 0xFFE5E5E5;
    private int mCenterLineColor = 0xFFE5E5E5;
    private int mVertexTextColor = 0xFF333333;
    private List<String> mVertexText = new ArrayList<>();
    private final List<PowerData> mDatas = new ArrayList<>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public PowerView(Context context) {
        super(context);
    }

    public PowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The value that reaches the outermost layer.
     */
    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setLayerColor(List<Integer> layerColor) {
        mLayerColors = layerColor == null ? new ArrayList<Integer>() : layerColor;
        invalidate();
    }

    public void setOutLineColor(int color) {
        mOutLineColor = color;
        invalidate();
    }

    public void setCenterLineColor(int color) {
        mCenterLineColor = color;
        invalidate();
    }

    public void setVertexTextColor(int color) {
        mVertexTextColor = color;
        invalidate();
    }

    public void setVertexText(List<String> vertexText) {
        mVertexText = vertexText == null ? new ArrayList<String>() : vertexText;
        invalidate();
    }

    /**
     * Adds a data polygon. A data set with the same colour as an earlier one replaces it, so a
     * caller that re-adds its data after each change shows the current values only.
     */
    public void addData(PowerData data) {
        // Data sets are matched by colour alone, so two sets in the same colour cannot be shown
        // together.
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getColor() == data.getColor()) {
                mDatas.set(i, data);
                invalidate();
                return;
            }
        }
        mDatas.add(data);
        invalidate();
    }

    private int getVertexCount() {
        if (mVertexText.size() > 0) {
            return mVertexText.size();
        }
        // Without labels, the first data set decides the vertex count; values in later sets beyond
        // that count are ignored.
        return mDatas.isEmpty() || mDatas.get(0).getValues() == null ? 0 : mDatas.get(0).getValues().size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getVertexCount();
        // Fewer than three vertices cannot form a polygon, so nothing is drawn.
        if (count < 3) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = 12 * density;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Two text sizes are kept free for labels. Example: 300 × 300 px with no padding at
        // density 2 gives textSize 24 and radius 150 - 48 = 102.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - textSize * 2;
        if (radius <= 0) {
            return;
        }

        // Layers, from the outer one inwards.
        int layers = Math.max(mLayerColors.size(), 1);
        for (int l = 0; l < layers; l++) {
            float r = radius * (layers - l) / layers;
            buildPolygon(cx, cy, r, count, null);
            // Layer colours are applied from the outside in; each layer is filled and then
            // outlined.
            if (l < mLayerColors.size()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mLayerColors.get(l));
                canvas.drawPath(mPath, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(density);
            mPaint.setColor(mOutLineColor);
            canvas.drawPath(mPath, mPaint);
        }

        // Lines from the centre to each vertex.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(density);
        mPaint.setColor(mCenterLineColor);
        for (int i = 0; i < count; i++) {
            double angle = angleOf(i, count);
            canvas.drawLine(cx, cy, (float) (cx + radius * Math.cos(angle)),
                    (float) (cy + radius * Math.sin(angle)), mPaint);
        }

        // Data polygons.
        for (PowerData data : mDatas) {
            // A set with null or empty values is skipped, but a shorter non-empty set is drawn
            // with its missing vertices at the centre.
            if (data.getValues() == null || data.getValues().isEmpty()) {
                continue;
            }
            buildPolygon(cx, cy, radius, count, data.getValues());
            int color = data.getColor();
            mPaint.setStyle(Paint.Style.FILL);
            // An opaque colour is filled half transparent so the layers stay visible.
            mPaint.setColor(Color.alpha(color) == 0xFF ? (color & 0x00FFFFFF) | 0x80000000 : color);
            canvas.drawPath(mPath, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(1.5f * density);
            mPaint.setColor(color | 0xFF000000);
            canvas.drawPath(mPath, mPaint);
        }

        // Vertex texts just outside the outer layer.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mVertexTextColor);
        mPaint.setTextSize(textSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Labels beyond the vertex count are ignored, and null labels leave their vertex without
        // text.
        for (int i = 0; i < mVertexText.size() && i < count; i++) {
            String text = mVertexText.get(i);
            if (text == null) {
                continue;
            }
            double angle = angleOf(i, count);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float x = cx + (radius + textSize * 0.5f) * cos;
            float y = cy + (radius + textSize * 0.5f) * sin;
            // Vertices near the vertical axis centre their label horizontally; the others grow
            // away from the chart, to the right on the right side and to the left on the left
            // side.
            if (Math.abs(cos) < 0.1f) {
                mPaint.setTextAlign(Paint.Align.CENTER);
            } else if (cos > 0) {
                mPaint.setTextAlign(Paint.Align.LEFT);
            } else {
                mPaint.setTextAlign(Paint.Align.RIGHT);
            }
            float baseline;
            // Labels above the centre sit on top of their point, labels below hang beneath it, and
            // labels near the horizontal axis are centred on it.
            if (sin < -0.1f) {
                baseline = y - fm.descent;
            } else if (sin > 0.1f) {
                baseline = y - fm.ascent;
            } else {
                baseline = y - (fm.ascent + fm.descent) / 2;
            }
            canvas.drawText(text, x, baseline, mPaint);
        }
    }

    /**
     * Vertex i of count, starting at the top and going clockwise.
     */
    private static double angleOf(int i, int count) {
        // Example: with count 4, the angles are -90°, 0°, 90° and 180°, which are top, right,
        // bottom and left.
        return -Math.PI / 2 + 2 * Math.PI * i / count;
    }

    /**
     * Fills mPath with the polygon of radius r, or with the data polygon when values is given.
     */
    private void buildPolygon(float cx, float cy, float r, int count, List<Float> values) {
        mPath.reset();
        for (int i = 0; i < count; i++) {
            // Example: mMaxValue 5, value 3 and r 102 give 61.2. A value of 7 is clamped to 5 and
            // reaches r. A null or missing value, or mMaxValue of 0 or less, puts the vertex at
            // the centre.
            float rr = r;
            if (values != null) {
                Float v = i < values.size() ? values.get(i) : null;
                float value = v == null ? 0 : Math.max(0, Math.min(v, mMaxValue));
                rr = mMaxValue > 0 ? r * value / mMaxValue : 0;
            }
            double angle = angleOf(i, count);
            float x = (float) (cx + rr * Math.cos(angle));
            float y = (float) (cy + rr * Math.sin(angle));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        // close() joins the last vertex back to vertex 0 so fills and outlines form a complete
        // polygon.
        mPath.close();
    }
}
