/*
 * Draws a radar chart with one axis per title. It draws concentric polygon rings and spokes, then
 * a filled and outlined polygon for the data, then the titles just outside the outer ring. Setters
 * only store values and invalidate; all geometry is computed in onDraw from the current size and
 * padding. The axes start at the top and run clockwise through pointX and pointY. Each data value
 * is clamped to 0..mMaxValue and scaled to the radius.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 评分雷达图：每个标题一个轴，data 按 maxValue 比例画成多边形。
 */
public class RadarView extends View {

    /**
     * 背景网格层数
     */
    private static final int LAYER_COUNT = 5;

    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mValueStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused for every ring and for the data polygon, and reset before each shape.
     */
    private final Path mPath = new Path();

    /**
     * The axis count comes from the titles. Data entries beyond the title count are never drawn.
     */
    private List<String> mTitles = new ArrayList<>();

    /**
     * Missing or null entries are drawn at the centre.
     */
    private List<Double> mData = new ArrayList<>();

    /**
     * The value that reaches the outer ring. A value of 0 or less skips the data polygon.
     */
    private float mMaxValue = 5f;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(1);
        mGridPaint.setColor(Color.parseColor("#DDDDDD"));

        mValuePaint.setStyle(Paint.Style.FILL);
        mValuePaint.setColor(Color.parseColor("#66F01616"));

        mValueStrokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width and text size are converted from dp and sp, so they scale with screen
        // density. The grid's 1 px stroke does not.
        mValueStrokePaint.setStrokeWidth(QMUIDisplayHelper.dp2px(context, 1));
        mValueStrokePaint.setColor(Color.parseColor("#F01616"));

        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(QMUIDisplayHelper.sp2px(context, 12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxValue(float maxValue) {
        this.mMaxValue = maxValue;
        invalidate();
    }

    public void setTitles(List<String> titles) {
        // The list is kept by reference, not copied, so later changes to it appear at the next
        // draw.
        this.mTitles = titles != null ? titles : new ArrayList<String>();
        invalidate();
    }

    public void setData(List<Double> data) {
        this.mData = data != null ? data : new ArrayList<Double>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTitles.size();
        if (count < 3) {
            // 少于三个轴画不成多边形
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // 给标题留出空间
        float textSpace = mTextPaint.getTextSize() * 2;
        // Example: a 300×300 content area with a 36 px text size gives 150 - 72 = 78 px.
        float radius = Math.min(w, h) / 2f - textSpace;
        if (radius <= 0) {
            return;
        }
        // Five titles give 72° between axes.
        double angle = 2 * Math.PI / count;

        // 网格
        for (int layer = 1; layer <= LAYER_COUNT; layer++) {
            // The rings sit at 1/5 through 5/5 of the radius.
            float r = radius * layer / LAYER_COUNT;
            mPath.reset();
            for (int i = 0; i < count; i++) {
                float x = pointX(cx, r, angle * i);
                float y = pointY(cy, r, angle * i);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            canvas.drawPath(mPath, mGridPaint);
        }
        // 轴线
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, pointX(cx, radius, angle * i), pointY(cy, radius, angle * i), mGridPaint);
        }

        // 数据
        if (mMaxValue > 0 && mData.size() > 0) {
            mPath.reset();
            for (int i = 0; i < count; i++) {
                double value = i < mData.size() && mData.get(i) != null ? mData.get(i) : 0;
                // Example: value 3.5 with max 5 plots at 0.7 of the radius. A value of 7 is
                // clamped to the rim, and -1 to the centre.
                float r = (float) (radius * Math.min(Math.max(value, 0), mMaxValue) / mMaxValue);
                float x = pointX(cx, r, angle * i);
                float y = pointY(cy, r, angle * i);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            // The fill is drawn first, then the outline on the same path, so the edge line sits on
            // top.
            canvas.drawPath(mPath, mValuePaint);
            canvas.drawPath(mPath, mValueStrokePaint);
        }

        // 标题
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Labels are centred in the text band, halfway out from the outer ring.
        float textR = radius + textSpace / 2;
        for (int i = 0; i < count; i++) {
            float x = pointX(cx, textR, angle * i);
            // Subtracting the mean of ascent and descent shifts the baseline, so the text is
            // vertically centred on the axis point.
            float y = pointY(cy, textR, angle * i) - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mTitles.get(i), x, y, mTextPaint);
        }
    }

    /**
     * 第一个轴朝正上方，顺时针排列
     */
    private float pointX(float cx, float r, double a) {
        // sin for x and minus cos for y put angle 0 straight up, with angles growing clockwise
        // because screen y grows downward. For example, angle π/2 gives (cx + r, cy).
        return (float) (cx + r * Math.sin(a));
    }

    private float pointY(float cy, float r, double a) {
        return (float) (cy - r * Math.cos(a));
    }
}
