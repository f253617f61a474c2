/*
 * Lays out a list of JSON-backed tags as single-line TextViews that flow left to right and wrap
 * onto new rows, each placed by explicit left and top margins inside this RelativeLayout.
 * setDataSource works out the usable width, either from XML or from the parent after its first
 * layout, and then setTextViews builds and positions the views. The selection lives in
 * mSelectedList. setSelectStatus prunes it against mDataList and recolors each child from the id
 * and JSON stored in its view tags. In show type 0 a tap goes to the ClickCallback; otherwise it
 * changes the selection, limited by mMaxCount.
 */
package com.talmetra.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetra.app.R;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TagView extends RelativeLayout {

    private Activity mContext;

    private List<BaseInfo<JSONObject>> mDataList;
    private List<BaseInfo<JSONObject>> mSelectedList;
    private ClickCallback mClickCallback;// 点击单个tag回调接口
    private int mType = 0; // 0普通展示，可点击  1多选
    /**
     * A limit of 1 makes each tap replace the previous choice instead of toggling it.
     */
    private int mMaxCount = 999;// 多选时，最多多少个
    private Context context;

    private int textColor; // 字体颜色
    private float textSize; // 字体大小
    private int wordMargin;// 文字左右的间隔
    private int lineMargin;// 文字上下的间隔
    private int textPaddingLeft, textPaddingRight, textPaddingTop,
            textPaddingBottom;// 文字上下左右的内间距
    /**
     * Row width in pixels that setTextViews wraps against; it can be zero or negative when read as
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2), which makes setDataSource wait for the parent's real
     * width.
     */
    private int layout_width;// 布局的宽度
    private int marginLeft;// 左右外边距
    private int marginRight;

    // 接口回调 主要用于 点击 Tag
    public interface ClickCallback {
        void singleClick(BaseInfo<JSONObject> jo);
    }

    public TagView(Context context) {
        this(context, null);
    }

    /**
     * Reads tag styling from the MultipleView styleable by index, then the layout width and
     * horizontal margins from standard android attributes; the fallbacks 16, 24 and 12 are raw
     * pixels because getDimensionPixelSize returns its default unconverted.
     */
    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.MultipleView);

        textColor = ta.getColor(0, getResources().getColor(R.color.black0)); // 文字颜色
        // The 14sp default is turned into pixels here because setTextViews applies the size with
        // COMPLEX_UNIT_PX.
        textSize = ta.getDimension(1, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())); // 文字大小
        wordMargin = ta.getDimensionPixelSize(2, 16); // 文字左右间隔
        lineMargin = ta.getDimensionPixelSize(3, 16);// 文字上下间隔
        textPaddingLeft = ta.getDimensionPixelSize(5, 24);// 文字内间距（左）
        textPaddingRight = ta.getDimensionPixelSize(6, 24);// 文字内间距（右）
        textPaddingTop = ta.getDimensionPixelSize(7, 12);// 文字内间距（上）
        textPaddingBottom = ta.getDimensionPixelSize(8, 12);// 文字内间距（下）
        ta.recycle(); // 释放资源

        ta = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.id, // 0
                android.R.attr.background, // 1
                android.R.attr.layout_width, // 2
                android.R.attr.layout_height, // 3
                android.R.attr.layout_marginLeft, // 4
                android.R.attr.layout_marginRight, // 5
        });
        try {
            // Yields a pixel size or the MATCH_PARENT/WRAP_CONTENT constants; if reading throws,
            // the full screen width is used instead.
            layout_width = ta.getLayoutDimension(2, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            layout_width = dm.widthPixels;
        }
        marginRight = ta.getDimensionPixelSize(4, 0);
        marginLeft = ta.getDimensionPixelSize(5, 0);
        // Both margins are subtracted once here, e.g. a 1080 px width with 24 px on each side
        // leaves 1032 px for tags.
        validateMargin();// 验证边距
        ta.recycle();
    }

    /**
     * Stores the width as given, with no margin subtraction; only layouts built after this call
     * use it.
     */
    public void setLayoutWidth(int width) {
        this.layout_width = width;
    }

    /**
     * 获得被选中的topicList
     */
    public List<BaseInfo<JSONObject>> getSelectedData() {
        // Null when no selection list exists yet, otherwise a copy, so changes to the returned
        // list do not touch the internal selection.
        return mSelectedList == null ? mSelectedList
                : new ArrayList<BaseInfo<JSONObject>>(mSelectedList);
    }

    /**
     * 设置已选中的Data
     */
    public void setSelectedData(List<BaseInfo<JSONObject>> data) {
        // A null argument keeps the current selection; either way it is pruned against the data
        // and the tags are restyled.
        if (data != null) {
            mSelectedList = new ArrayList<BaseInfo<JSONObject>>(data);
        }
        setSelectStatus();
    }

    /**
     * 0 sends taps to the ClickCallback; any other value makes taps change the selection.
     */
    public void setShowType(int type) {

        mType = type;
    }

    /**
     * Rebuilds the selection and restyles every child; also called after each multi-select tap.
     */
    private void setSelectStatus() {
        if (mSelectedList == null) {
            mSelectedList = new ArrayList<BaseInfo<JSONObject>>();
        }

        // A snapshot is needed because mSelectedList is cleared and refilled while the old entries
        // are still being read.
        List<BaseInfo<JSONObject>> selectedList = new ArrayList<BaseInfo<JSONObject>>(
                mSelectedList);
        mSelectedList.clear();

        for (int i = 0; i < selectedList.size(); i++) {
            BaseInfo<JSONObject> jo = selectedList.get(i);
            // Drops selected items that are not in mDataList, using BaseInfo equality. Before
            // mDataList is set, the selection is kept as is.
            if (jo != null && (mDataList == null || mDataList.contains(jo))) {
                mSelectedList.add(jo);
            }
        }

        // Each child is cast to TextView and read through the R.id.tag_id and R.id.tag_info tags
        // set in setTextViews; a fresh BaseInfo built from them is tested against the selection.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView tv = (TextView) getChildAt(i);
            String id = (String) tv.getTag(R.id.tag_id);
            JSONObject jo = (JSONObject) tv.getTag(R.id.tag_info);
            BaseInfo<JSONObject> info = new BaseInfo<JSONObject>(id, jo);

            if (mSelectedList.contains(info)) {
                // Selected tags take both text and border color from the JSON "color" value;
                // unselected ones return to the XML text color and the grey default background.
                tv.setTextColor(Color.parseColor(jo.optString("color")));
                tv.setBackgroundDrawable(getBgColor(jo));
            } else {
                tv.setTextColor(textColor);
                tv.setBackgroundDrawable(getBgColor(null));
            }

        }

    }

    /**
     * Discards all children and builds one TextView per non-null entry, computing every position
     * before any view is added, then applies the current selection styling.
     */
    public void setTextViews(final List<BaseInfo<JSONObject>> dataList) {

        this.mDataList = dataList;

        if (mSelectedList == null) {
            mSelectedList = new ArrayList<BaseInfo<JSONObject>>();
        }

        // 如果存在 删除掉
        this.removeAllViews();

        // 行数对应的分类列表
        int line = 0;
        // 将每行的View放到一个list,再放到一个map里
        Map<Integer, List<TextView>> lineMap = new HashMap<Integer, List<TextView>>();
        // Row 0 is created up front so the first tag always has a list to join.
        List<TextView> lineList = new ArrayList<TextView>();
        lineMap.put(0, lineList);

        // Top-left corner in pixels of the next tag, relative to this layout.
        int x = 0;
        int y = 0; // 起点坐标

        for (int i = 0; i < dataList.size(); i++) {

            final TextView tv = new TextView(context);
            final BaseInfo<JSONObject> info = dataList.get(i);
            if (info == null) {
                continue;
            }

            final JSONObject content = info.getInfo();

            tv.setMaxLines(1);

            tv.setText(content.optString("name"));

            // Storing id and JSON on the view lets setSelectStatus rebuild each child's BaseInfo
            // without the data list.
            tv.setTag(R.id.tag_id, info.getId());
            tv.setTag(R.id.tag_info, info.getInfo());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            tv.setBackgroundDrawable(getBgColor(null));
            tv.setTextColor(textColor);

            tv.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight,
                    textPaddingBottom);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mType == 0) {
                        if (mClickCallback != null) {
                            mClickCallback.singleClick(info);
                        }
                    } else {
                        // 做多选

                        String id = (String) tv.getTag(R.id.tag_id);
                        // In multi-select a tag whose id is "-1" empties the selection instead of
                        // being selected itself.
                        if ("-1".equals(id)) {
                            mSelectedList.clear();
                        } else {
                            // With a limit of 1 the tapped tag replaces any earlier choice, and
                            // tapping it again keeps it selected.
                            if (mMaxCount == 1) {
                                // 如果是1，就把之前的取消
                                mSelectedList.clear();
                                mSelectedList.add(info);
                            } else {
                                if (mSelectedList.contains(info)) {
                                    mSelectedList.remove(info);
                                } else {
                                    // Adding past the limit shows a message and returns before
                                    // setSelectStatus, so nothing is restyled.
                                    if (mSelectedList.size() >= mMaxCount) {
                                        UIUtil.showShortMessage("此分类最多选择" + mMaxCount + "个");
                                        return;
                                    } else {
                                        mSelectedList.add(info);
                                    }
                                }
                            }
                        }
                        setSelectStatus();
                    }
                }
            });

            // UNSPECIFIED specs give the natural single-line size including padding, needed for
            // wrapping before the view is attached.
            int w = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            int h = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
            tv.measure(w, h);
            int tvh = tv.getMeasuredHeight();
            int tvw = getMeasuredWidth(tv);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            // 当总长度大于设置的宽度，就换行
            if (x + tvw > layout_width) {
                // Wraps when the tag's right edge would pass the width: with width 300, wordMargin
                // 16 and 120 px tags, the second tag starts at 136 and ends at 256, but the third
                // would end at 392, so it moves to x 0 and y = tag height + lineMargin.
                x = 0;
                y = y + tvh + lineMargin; // 增加上下间距
                line++;
                lineMap.put(line, new ArrayList<TextView>());
            }

            // 设置位置
            lp.leftMargin = x;
            lp.topMargin = y;
            // Only the tag's own width is checked against layout_width, so the gap added after the
            // last tag of a row never forces a wrap.
            x = x + tvw + wordMargin;  // 增加左右间距
            tv.setLayoutParams(lp);
            // Each tag is filed under its row so the views can be added row by row once all
            // positions are set.
            lineMap.get(line).add(tv);
        }

        // 按行添加TextView
        for (int i = 0; i <= line; i++) {
            for (int j = 0; j < lineMap.get(i).size(); j++) {
                TextView tView = lineMap.get(i).get(j);
                tView.setPadding(tView.getPaddingLeft(), tView.getPaddingTop(), tView.getPaddingRight(), tView.getPaddingBottom());
                addView(tView);
            }
        }


        // Styles the new views with the existing selection and drops selected items that are no
        // longer in the data.
        setSelectStatus();
    }


    public void setDataSource(final List<BaseInfo<JSONObject>> dataList) {
        // A null or empty list only removes the views; mDataList and the selection keep their
        // earlier values.
        if (dataList == null || dataList.size() == 0) {
            this.removeAllViews();
            return;
        }

        // A positive width is already usable, so tags are laid out now; otherwise layout waits for
        // the first global layout pass.
        if (this.layout_width > 0) {
            setTextViews(dataList);
        } else {
            ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
            // If the observer is no longer alive, no listener is added and the data is not shown.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so this listener runs only once per setDataSource call.
                        TagView.this.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);// 移除监听

                        ViewGroup parent = (ViewGroup) TagView.this
                                .getParent();
                        // The parent's width replaces the XML value and then has both margins
                        // taken off, e.g. a 720 px parent with 16 px margins gives 688 px.
                        layout_width = parent.getWidth();
                        validateMargin();// 验证边距
                        setTextViews(dataList);
                    }
                });
            }
        }
    }

    /**
     * 验证边距
     */
    private void validateMargin() {
        // Subtracts both margins each time it runs, so it expects layout_width to hold an
        // unadjusted width.
        layout_width = layout_width - marginRight - marginLeft;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * 获得一个背景颜色
     */
    private GradientDrawable getBgColor(JSONObject data) {

        // Default is a white fill with a 2 px grey border and 4 px corners; a non-null JSON swaps
        // the border for its "color" value and the fill for the white resource.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(4);
        drawable.setStroke(2, Color.parseColor("#cccccc"));
        drawable.setColor(Color.parseColor("#ffffff"));

        if (data != null) {
            drawable.setCornerRadius(4);
            drawable.setStroke(2, Color.parseColor(data.optString("color")));
            drawable.setColor(getResources().getColor(R.color.white));
        }
        return drawable;
    }

    /**
     * Returns the width from the last measure() call, so it is only meaningful after measuring.
     */
    public int getMeasuredWidth(View v) {
        return v.getMeasuredWidth();
    }

    public void setClickCallback(ClickCallback commentCallback) {
        this.mClickCallback = commentCallback;
    }

    public void setMaxCount(int maxCount) {
        this.mMaxCount = maxCount;
    }
}
