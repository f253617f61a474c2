/*
 * Builds a one- or two-wheel picker from lists of BaseInfo<String> and shows it at once, during
 * construction, inside a PublicDialog with a single "完成" button. The inflated wheel layout is
 * handed to the dialog as its custom view rather than added to this RelativeLayout. Scrolling a
 * wheel stores its position in an index field. The dialog's button reads those fields, looks up
 * the chosen entries, passes them to the listener and dismisses the dialog. Because the listener
 * is read only on click, setListener may be called after the constructor has shown the dialog.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.widget.wheel.AbstractWheelTextAdapter;
import com.talmetra.app.widget.wheel.OnWheelChangedListener;
import com.talmetra.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RollDialog extends RelativeLayout {

	/**
	 * Current wheel positions: they start from the constructor arguments, are updated by the wheel
	 * change listeners and are read when the button is pressed.
	 */
	private int leftIndex = 0;
	private int rightIndex = 0;
	private int singleIndex = 0;
	private String mTitle = null;
	/**
	 * The left or single wheel draws from mDatas, the right wheel from mRightDatas; each is
	 * replaced by a constructor argument.
	 */
	private List<BaseInfo<String>> mDatas = new ArrayList<BaseInfo<String>>();
	private List<BaseInfo<String>> mRightDatas = new ArrayList<BaseInfo<String>>();
	private onRollclickBtnListener listener ;

	public interface onRollclickBtnListener{
		public void onclick(BaseInfo<String> leftInfo, BaseInfo<String> rightInfo, int leftIndex, int rightIndex);
		public void onsingleClick(BaseInfo<String> leftInfo, int rightIndex);
	}

	public void setListener(onRollclickBtnListener listener) {
		this.listener = listener;
	}

	/**
	 * Constructor for one list. pickerType must be "double" or "single"; any other value inflates
	 * the layout but shows no dialog.
	 */
	public RollDialog(Context context, String pickerType,List<BaseInfo<String>> datas, String title, int singleIndex) {
		super(context);
		this.mDatas = datas;
		this.singleIndex = singleIndex;
		// Inflated with no parent, because the view is given to PublicDialog as its custom
		// content.
		View view = LayoutInflater.from(LCApplication.getContext()).inflate(R.layout.roll_dialog, null);
		RelativeLayout viewLayout = (RelativeLayout)view.findViewById(R.id.layout);
		WheelView leftPicker = (WheelView)view.findViewById(R.id.leftPickerStart);
		WheelView rightPicker = (WheelView)view.findViewById(R.id.rightPickerEnd);
		WheelView singlePicker = (WheelView)view.findViewById(R.id.singlePicker);
		mTitle = title;

		// "double" shows the container with the two wheels and hides the single wheel; "single"
		// does the opposite.
		if("double".equals(pickerType)){
			displayDouble(view, leftPicker, rightPicker, context);
			viewLayout.setVisibility(View.VISIBLE);
			singlePicker.setVisibility(View.GONE);
		}else if("single".equals(pickerType)){
			displaySingle(view, singlePicker, context);
			viewLayout.setVisibility(View.GONE);
			singlePicker.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Constructor for two lists; leftIndex and rightIndex are the starting positions of the two
	 * wheels.
	 */
	public RollDialog(Context context, String pickerType,List<BaseInfo<String>> datas1,List<BaseInfo<String>> datas2, String title, int leftIndex, int rightIndex) {
		super(context);
		this.mDatas = datas1;
		this.mRightDatas = datas2;
		this.leftIndex = leftIndex;
		this.rightIndex = rightIndex;
		View view = LayoutInflater.from(LCApplication.getContext()).inflate(R.layout.roll_dialog, null);
		RelativeLayout viewLayout = (RelativeLayout)view.findViewById(R.id.layout);
		WheelView leftPicker = (WheelView)view.findViewById(R.id.leftPickerStart);
		WheelView rightPicker = (WheelView)view.findViewById(R.id.rightPickerEnd);
		WheelView singlePicker = (WheelView)view.findViewById(R.id.singlePicker);
		mTitle = title;

		if("double".equals(pickerType)){
			displayDouble(view, leftPicker, rightPicker, context);
			viewLayout.setVisibility(View.VISIBLE);
			singlePicker.setVisibility(View.GONE);
		}else if("single".equals(pickerType)){
			displaySingle(view, singlePicker, context);
			viewLayout.setVisibility(View.GONE);
			singlePicker.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * XML constructors only build an empty layout; they inflate nothing and show no dialog.
	 */
	public RollDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RollDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets up each wheel with 5 visible rows, no wrap-around and its stored start position, then
	 * opens the dialog.
	 */
	public void displayDouble(View view,WheelView leftPicker,WheelView rightPicker,Context context){
		//init left wheel
		leftPicker.setVisibleItems(5);
		leftPicker.setWheelBackground(R.color.white);
		leftPicker.setWheelForeground(R.drawable.wheel_val_holo);
		leftPicker.setViewAdapter(new CityAdapter(context));
		leftPicker.setCyclic(false);
		// If the user never scrolls, leftIndex keeps this start value, and that is what the button
		// reports.
		leftPicker.setCurrentItem(leftIndex);
		leftPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
								  int newValue) {
				leftIndex = newValue;
			}
		});

		//init right wheel
		rightPicker.setVisibleItems(5);
		rightPicker.setWheelBackground(R.color.white);
		rightPicker.setWheelForeground(R.drawable.wheel_val_holo);
		rightPicker.setViewAdapter(new RightAdapter(context));
		rightPicker.setCyclic(false);
		rightPicker.setCurrentItem(rightIndex);
		rightPicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
								  int newValue) {
				rightIndex = newValue;
			}
		});

		showDoubleDialog(context,view);
	}

	private void showDoubleDialog(Context context,View view){
		// With no content and no cancel text, the dialog shows only the title, the wheels and one
		// button. The listener is set before show() so that PublicDialog's onCreate binds it.
		final PublicDialog dialog = new PublicDialog(context, mTitle, view, "完成", null);
		dialog.setOkBtnClicklistener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// Looks up both lists at the current positions, then passes the entries and
					// their indices to the listener.
					listener.onclick(mDatas.get(leftIndex),mRightDatas.get(rightIndex),leftIndex,rightIndex);
				}
				// Needed because this listener replaces PublicDialog's default button action,
				// which would otherwise dismiss the dialog.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reuses CityAdapter, so the single wheel shows mDatas, the same list as the left wheel.
	 */
	public void displaySingle(View view,WheelView singlePicker,Context context){
		//init single wheel
		singlePicker.setVisibleItems(5);
		singlePicker.setWheelBackground(R.color.white);
		singlePicker.setWheelForeground(R.drawable.wheel_val_holo);
		singlePicker.setViewAdapter(new CityAdapter(context));
		singlePicker.setCyclic(false);
		singlePicker.setCurrentItem(singleIndex);
		singlePicker.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue,
								  int newValue) {
				singleIndex = newValue;
			}
		});
		showSingleDialog(context,view);
	}

	private void showSingleDialog(Context context,View view){
		final PublicDialog dialog = new PublicDialog(context, mTitle, view, "完成", null);
		dialog.setOkBtnClicklistener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// Reports the selected entry of mDatas and its position.
					listener.onsingleClick(mDatas.get(singleIndex),singleIndex);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Adapter for the left or single wheel
	 */
	private class CityAdapter extends AbstractWheelTextAdapter{

		/**
		 * Constructor
		 */
		protected CityAdapter(Context context) {
			// Rows use wheel_holo_layout, and the item text goes into its city_name view.
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Reads mDatas on every call, so the wheel always takes its row count from the current
			// list.
			return mDatas.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mDatas.get(index);
		}
	}


	/**
	 * Same as CityAdapter, but backed by mRightDatas for the right wheel.
	 */
	private class RightAdapter extends AbstractWheelTextAdapter{

		/**
		 * Constructor
		 */
		protected RightAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			// Row count of the right wheel, taken from mRightDatas at call time.
			return mRightDatas.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mRightDatas.get(index);
		}
	}
}
