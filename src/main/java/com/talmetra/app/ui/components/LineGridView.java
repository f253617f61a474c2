/*
 * A GridView that measures to the full height of its content and, after its children are drawn,
 * draws 1px lines between neighbouring cells.
 */
package com.talmetra.app.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 带分割线的 GridView：每个格子之间画细线（列之间竖线、行之间横线），
 * 高度随内容撑开，可嵌套在列表的条目里。
 */
public class LineGridView extends GridView {

    private final Paint mLinePaint = new Paint();

    public LineGridView(Context context) {
        super(context);
        init();
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.parseColor("#E5E5E5"));
        mLinePaint.setStrokeWidth(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its top two
        // bits hold the mode; AT_MOST with that size lets every row be measured, so the grid never
        // scrolls inside its parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        int column = getNumColumns();
        // Forcing at least one column keeps the division and modulo below valid.
        if (column <= 0) {
            column = 1;
        }
        // Rows are rounded up: 7 cells in 3 columns make 3 rows.
        int rows = (childCount + column - 1) / column;
        for (int i = 0; i < childCount; i++) {
            // With 7 cells and 3 columns, cells 2 and 5 end their rows, and cell 6 has nothing
            // after it, so none of these three gets a right line. Cells 0 to 5 sit above the last
            // row and get bottom lines; cell 6 does not.
            View cell = getChildAt(i);
            // 非最后一列：右边竖线
            if ((i + 1) % column != 0 && i + 1 < childCount) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
            // 非最后一行：底部横线
            if (i / column < rows - 1) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
        }
    }
}
