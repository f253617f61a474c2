/*
 * Lays out a list of BaseInfo entries as one-line tag TextViews that flow left to right and wrap
 * onto new rows, placed by left and top margins inside this RelativeLayout. The available width
 * comes from the layout_width attribute less its margins, or, when that is not a positive size,
 * from the parent's width once layout has run. In show type 0 a tap passes the entry to
 * ClickCallback; in any other type taps toggle entries in mSelectedList and setSelectStatus
 * recolors every tag. A tag counts as selected when a BaseInfo built from its tag id and text is
 * found by contains.
 */
package com.talmetra.app.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleTextView extends RelativeLayout {

	private Context context;
	private Activity mContext;

	// 默认文字颜色
	private int textColor;
	// 字体大小
	private float textSize;
	// 水平间距
	private int wordMargin;
	// 垂直间距
	private int lineMargin;
	// 控件宽
	private int layout_width;
	private int textPaddingLeft;
	private int textPaddingRight;
	private int textPaddingTop;
	private int textPaddingBottom;
	private int marginRight;
	private int marginLeft;

	private List<BaseInfo<String>> mDataList;

	// 按不同类型显示
	private int mType = 0;
	/**
	 * Null until setSelectedData or setTextViews runs; entries are compared with equals against a
	 * BaseInfo rebuilt from each tag.
	 */
	private List<BaseInfo<String>> mSelectedList;

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 获取定义的属性
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MultipleView);
		// Indices are positions in R.styleable.MultipleView, and index 4 is not read. The defaults
		// are in pixels, except textSize, 12sp.
		textColor = array.getColor(0, (getResources().getColor(R.color.txt_yellow)));
		// The size is kept in pixels and later applied with COMPLEX_UNIT_PX, so it is not scaled a
		// second time.
		textSize = array.getDimension(1, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		wordMargin = array.getDimensionPixelSize(2, 16);
		lineMargin = array.getDimensionPixelSize(3, 16);
		textPaddingLeft = array.getDimensionPixelSize(5, 24);
		textPaddingRight = array.getDimensionPixelSize(6, 24);
		textPaddingTop = array.getDimensionPixelSize(7, 8);
		textPaddingBottom = array.getDimensionPixelSize(8, 8);

		array.recycle();

		// Standard attributes are read by position in this array: index 2 is layout_width, 4
		// layout_marginLeft and 5 layout_marginRight.
		TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {
		        android.R.attr.id, android.R.attr.background, android.R.attr.layout_width,
		        android.R.attr.layout_height, android.R.attr.layout_marginLeft,
		        android.R.attr.layout_marginRight });
		try {
			// match_parent and wrap_content come back as negative values and -1 is the default, so
			// those cases later take the deferred path in setDataSource; if reading throws, the
			// screen width in pixels is used.
			layout_width = ta.getLayoutDimension(2, -1);
		} catch (Exception e) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			layout_width = dm.widthPixels;
		}

		// Only the sum of these two margins is used, by validateMargin.
		marginRight = ta.getDimensionPixelSize(4, 0);
		marginLeft = ta.getDimensionPixelSize(5, 0);

		// Subtracting margins from a negative width keeps it negative, so the deferred path still
		// applies.
		validateMargin();

		ta.recycle();

	}

	public MultipleTextView(Context context) {
		this(context, null);
	}

	public void setLayoutWidth(int w) {
		layout_width = w;
	}

	public List<BaseInfo<String>> getSelectedData() {
		// Returns a copy, so callers cannot change the selection through it.
		return (mSelectedList == null) ? mSelectedList : new ArrayList<BaseInfo<String>>(
		        mSelectedList);
	}

	public void setSelectedData(List<BaseInfo<String>> list) {
		// A null list keeps the current selection; in either case the tags are recolored.
		if (list != null) {
			mSelectedList = new ArrayList<BaseInfo<String>>(list);
		}
		setSelectStatus();
	}

	public void setShowType(int type) {
		mType = type;
	}

	private void setSelectStatus() {
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<BaseInfo<String>>();
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Every child is cast to TextView, which holds as long as children come only from
			// setTextViews.
			TextView tv = (TextView) getChildAt(i);
			String id = (String) tv.getTag();
			String text = null;
			CharSequence charSequence = tv.getText();
			if (charSequence != null) {
				text = charSequence.toString();
			}
			BaseInfo<String> info = new BaseInfo<String>(id, text);
			if (mSelectedList.contains(info)) {
				// Selected tags get txt_yellow on tag_bg_selected, others black0 on tag_bg_normal.
				// This runs at the end of setTextViews, so the textColor attribute shows only
				// until then.
				tv.setTextColor(context.getResources().getColor(R.color.txt_yellow));
				tv.setBackgroundResource(R.drawable.tag_bg_selected);
			} else {
				tv.setTextColor(context.getResources().getColor(R.color.black0));
				tv.setBackgroundResource(R.drawable.tag_bg_normal);
			}
		}
	}

	public void setTextViews(final List<BaseInfo<String>> dataList) {
		mDataList = dataList;
		if (mSelectedList == null) {
			mSelectedList = new ArrayList<BaseInfo<String>>();
		}
		// Existing tags are dropped but mSelectedList is kept, so entries stay selected if the new
		// data holds equal entries.
		removeAllViews();

		int line = 0;
		// lineMap groups the tags by row; they are added back row by row, which keeps the data
		// order.
		Map<Integer, List<TextView>> lineMap = new HashMap<Integer, List<TextView>>();
		List<TextView> lineList = new ArrayList<TextView>();
		lineMap.put(0, lineList);

		int x = 0, y = 0;
		for (int i = 0; i < dataList.size(); i++) {
			final TextView tv = new TextView(context);
			final BaseInfo<String> info = dataList.get(i);
			// Null entries are skipped and produce no tag.
			if (info == null) {
				continue;
			}
			String content = info.getInfo();
			tv.setMaxLines(1);
			tv.setText(content);
			tv.setTag(info.getId());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setBackgroundResource(R.drawable.tag_bg_normal);
			tv.setTextColor(textColor);
			tv.setPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mType == 0) {
						if (mClickCallback != null) {
							mClickCallback.singleClick(info);
						}
					} else {
						String id = (String) tv.getTag();
						// A tag with id -1 clears the whole selection instead of being added to
						// it.
						if ("-1".equals(id)) {
							mSelectedList.clear();
						} else {
							if (mSelectedList.contains(info)) {
								mSelectedList.remove(info);
							} else {
								mSelectedList.add(info);
							}
						}
						setSelectStatus();
					}
				}
			});
			// Measuring with no limit gives the tag's natural size, which placement needs.
			int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			tv.measure(w, h);
			int tvh = tv.getMeasuredHeight();
			int tvw = getMeasuredWidth(tv);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			        RelativeLayout.LayoutParams.WRAP_CONTENT,
			        RelativeLayout.LayoutParams.WRAP_CONTENT);

			// With width 300, wordMargin 16 and tags 120, 120 and 100 wide, the first two sit at x
			// 0 and 136; the third would need 272 + 100, so it starts a new row at x 0, one tag
			// height plus lineMargin lower.
			if (x + tvw > layout_width) {// 换行
				x = 0;
				y += tvh + lineMargin;
				line++;
				lineMap.put(line, new ArrayList<TextView>());
			}

			lp.leftMargin = x;
			lp.topMargin = y;

			x += tvw + wordMargin;

			tv.setLayoutParams(lp);
			lineMap.get(line).add(tv);
		}

		for (int i = 0; i <= line; i++) {
			for (int j = 0; j < lineMap.get(i).size(); j++) {
				TextView tView2 = lineMap.get(i).get(j);
				tView2.setPadding(tView2.getPaddingLeft(), tView2.getPaddingTop(),
				        tView2.getPaddingRight(), tView2.getPaddingBottom());
				this.addView(tView2);
			}
		}

		setSelectStatus();
	}

	public void setDataSource(final List<BaseInfo<String>> dataList) {
		if (dataList == null || dataList.size() == 0) {
			removeAllViews();
			return;
		}

		// With a known width the tags are built at once; otherwise building waits for the first
		// global layout.
		if (layout_width > 0) {
			setTextViews(dataList);
		} else {
			// 宽度未知时，等布局完成后按父控件宽度排列
			ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
			if (viewTreeObserver.isAlive()) {
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the tags are built only once, then uses
						// the parent's width less the margins.
						MultipleTextView.this.getViewTreeObserver().removeGlobalOnLayoutListener(
						        this);
						ViewGroup vg = (ViewGroup) MultipleTextView.this.getParent();
						layout_width = vg.getWidth();
						validateMargin();
						setTextViews(dataList);
					}

				});
			}

		}

	}

	private void validateMargin() {

	    // Runs in the constructor and again after the parent width is read; each call subtracts
	    // the margins from the current layout_width, while setLayoutWidth stores its value without
	    // this.
	    layout_width = layout_width - marginRight - marginLeft;

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public int getMeasuredWidth(View v) {
		return v.getMeasuredWidth();
	}

	public interface ClickCallback {
		void singleClick(BaseInfo<String> data);
	}

	private ClickCallback mClickCallback;

	public void setClickCallback(ClickCallback commentCallback) {
		this.mClickCallback = commentCallback;
	}
}
