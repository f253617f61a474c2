package com.talmetra.app.utils.uitools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Height is measured as if unbounded, so the list is as tall as all its rows.
 */
public class GridLayoutManagerExt extends GridLayoutManager {

    public GridLayoutManagerExt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Measures the height with a very large AT_MOST bound so all rows are laid out.
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // MAX_VALUE >> 2 fits in the 30-bit size field of a MeasureSpec. An exact heightSpec is
        // kept: RecyclerView measures no rows for an exact size, so the bound would leave only
        // the padding.
        super.onMeasure(
                recycler, state, widthSpec,
                View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY ? heightSpec
                        : View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
