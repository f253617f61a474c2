/*
 * Builds a three-wheel year, month and day picker inside a WheelDialog and reports the chosen date
 * through onPickerclickBtnListener when the dialog's OK button is clicked. Only the three-argument
 * constructor does this work: it inflates the layout, fills the year and month lists, parses the
 * starting date into wheel indices, builds the day list for that month, then configures the wheels
 * and shows the dialog. The year and month wheel listeners call getMonthDay, which rebuilds
 * mDayDatas and resets the day wheel's adapter, so the number of days follows the selected month
 * and leap year. The three index fields are the selection state shared by the listeners and the OK
 * handler.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.yohoutils.StringUtil;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.widget.wheel.AbstractWheelTextAdapter;
import com.talmetra.app.widget.wheel.OnWheelChangedListener;
import com.talmetra.app.widget.wheel.WheelDialog;
import com.talmetra.app.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 时间选择器控件
 */
public class DatePicker extends RelativeLayout {

	/**
	 * 回调监听
	 */
	private onPickerclickBtnListener mListener;

	/**
	 * Positions in mYearDatas, mMonthDatas and mDayDatas; set from the start date in initData,
	 * then kept current by the wheel listeners and read by the OK handler.
	 */
	private int mYearIndex = 0;
	private int mMonthIndex = 0;
	private int mDayIndex = 0;
	// 标题
	private String mTitle = null;

	// 年月日数据
	private List<BaseInfo<String>> mYearDatas = new ArrayList<BaseInfo<String>>();
	private List<BaseInfo<String>> mMonthDatas = new ArrayList<BaseInfo<String>>();
	private List<BaseInfo<String>> mDayDatas = new ArrayList<BaseInfo<String>>();
	/**
	 * Created only by showDialog, so it stays null when the picker was built without the
	 * three-argument constructor; dismiss checks for that.
	 */
	private WheelDialog mDialog;
	private Context mContext;
	private WheelView vDayWheel;
	/**
	 * Used by initData when the caller passes an empty start date.
	 */
	private String DEFAULT_DATE = "1990-07-15";

	/**
	 * This constructor and the next only run the superclass constructor: no wheels, lists or
	 * dialog are set up.
	 */
	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public DatePicker(Context context, String title, String curDate) {
		super(context);
		mContext = context;
		// The layout is inflated with no parent because it becomes the dialog's content rather
		// than a child of this layout.
		View view = LayoutInflater.from(LCApplication.getContext()).inflate(
				R.layout.view_date_picker, null);
		WheelView vYearWheel = (WheelView) view.findViewById(R.id.year_wheel);
		WheelView vMonthWheel = (WheelView) view.findViewById(R.id.month_wheel);
		// vDayWheel and mContext must be set before initData, because initData ends in
		// getMonthDay, which resets the day wheel's adapter.
		vDayWheel = (WheelView) view.findViewById(R.id.day_wheel);
		mTitle = title;
		initData(curDate);
		// Building the view also shows the dialog, so constructing the picker is enough to put it
		// on screen.
		displayView(view, vYearWheel, vMonthWheel, vDayWheel, context);
	}

	public void setListener(onPickerclickBtnListener listener) {
		mListener = listener;
	}

	/**
	 * 初始化年月数据
	 */
	private void initData(String curDate) {
		Date currentDate = new Date(System.currentTimeMillis());
		// Date.getYear counts years from 1900, hence the addition.
		int curYear = currentDate.getYear();
		curYear += 1900;
		int i = 0;
		// Indices 0 to 98 hold the 99 years before the current year, oldest first, with ids
		// counting down from 99; indices 99 to 198 hold the current year and the next 99, with ids
		// 100 to 199. With current year Y, index 0 is Y-99 and index 99 is Y.
		for (i = 99; i > 0; i--) {
			mYearDatas.add(new BaseInfo("" + i, "" + (curYear - i)));
		}

		for (i = 0; i < 100; i++) {
			mYearDatas.add(new BaseInfo("" + (i + 100), "" + (curYear + i)));
		}
		// Month entries have ids 0 to 11 and display values 1 to 12.
		for (i = 0; i < 12; i++) {
			mMonthDatas.add(new BaseInfo("" + i, "" + (i + 1)));
		}
		if (StringUtil.isEmpty(curDate)) {
			curDate = DEFAULT_DATE;
		}
		// The start date is split on '-' into year, month and day; each part goes through
		// StringUtil.valueOfInt with a value from currentDate as the second argument.
		String dates[] = curDate.split("-");
		int year = StringUtil.valueOfInt(dates[0], currentDate.getYear());
		int month = StringUtil.valueOfInt(dates[1], currentDate.getMonth());
		int day = StringUtil.valueOfInt(dates[2], currentDate.getDate());
		// The year index is found by comparing each entry's display value with the parsed year; if
		// none matches, mYearIndex keeps its previous value.
		for (i = 0; i < mYearDatas.size(); i++) {
			BaseInfo<String> yearInfo = mYearDatas.get(i);
			if (yearInfo == null) {
				continue;
			}
			int item = StringUtil.valueOfInt(yearInfo.getInfo(), 0);
			if (item == year) {
				mYearIndex = i;
				break;
			}
		}
		// A parsed month of 7 matches the entry with display value 7, giving mMonthIndex 6.
		for (i = 0; i < mMonthDatas.size(); i++) {
			BaseInfo<String> monthInfo = mMonthDatas.get(i);
			if (monthInfo == null) {
				continue;
			}
			int item = StringUtil.valueOfInt(monthInfo.getInfo(), 0);
			if (item == month) {
				mMonthIndex = i;
				break;
			}
		}
		// Days are one-based, so day 15 becomes index 14; getMonthDay then lowers the index if the
		// month is shorter.
		mDayIndex = day - 1;
		getMonthDay(year, month);
	}

	/**
	 * 显示视图
	 */
	public void displayView(View view, WheelView vYearWheel,
			WheelView vMonthWheel, WheelView vDayWheel, Context context) {
		// All three wheels show five rows, share the same background and foreground, and do not
		// wrap around; each starts at the index worked out by initData.
		vYearWheel.setVisibleItems(5);
		vYearWheel.setWheelBackground(R.color.white);
		vYearWheel.setWheelForeground(R.drawable.wheel_val_holo);
		vYearWheel.setViewAdapter(new YearAdapter(context));
		vYearWheel.setCyclic(false);
		vYearWheel.setCurrentItem(mYearIndex);
		vYearWheel
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// A year change matters for February, so the day list is rebuilt for the
						// new year and the current month.
						mYearIndex = newValue;
						BaseInfo<String> yearInfo = mYearDatas.get(mYearIndex);
						BaseInfo<String> monthInfo = mMonthDatas
								.get(mMonthIndex);
						getMonthDay(StringUtil.valueOfInt(yearInfo.getInfo(), 0),
								StringUtil.valueOfInt(monthInfo.getInfo(), 0));
					}
				});

		vMonthWheel.setVisibleItems(5);
		vMonthWheel.setWheelBackground(R.color.white);
		vMonthWheel.setWheelForeground(R.drawable.wheel_val_holo);
		vMonthWheel.setViewAdapter(new MonthAdapter(context));
		vMonthWheel.setCyclic(false);
		vMonthWheel.setCurrentItem(mMonthIndex);
		vMonthWheel
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// A month change rebuilds the day list; going from day 31 of a 31-day
						// month to April clamps mDayIndex to 29, the 30th.
						mMonthIndex = newValue;
						BaseInfo<String> yearInfo = mYearDatas.get(mYearIndex);
						BaseInfo<String> monthInfo = mMonthDatas
								.get(mMonthIndex);
						getMonthDay(StringUtil.valueOfInt(yearInfo.getInfo(), 0),
								StringUtil.valueOfInt(monthInfo.getInfo(), 0));
					}
				});

		vDayWheel.setVisibleItems(5);
		vDayWheel.setWheelBackground(R.color.white);
		vDayWheel.setWheelForeground(R.drawable.wheel_val_holo);
		vDayWheel.setViewAdapter(new DayAdapter(context));
		vDayWheel.setCyclic(false);
		vDayWheel.setCurrentItem(mDayIndex);
		vDayWheel
				.addChangingListener(new OnWheelChangedListener() {

					@Override
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						// Only the index is stored, since the day count does not depend on the
						// day.
						mDayIndex = newValue;
					}
				});

		showDialog(context, view);
	}

	/**
	 * 更新日
	 */
	private void updateDayDatas() {
		// A fresh adapter makes the wheel read the new size of mDayDatas; the current item is set
		// after it so the clamped index is shown.
		vDayWheel.setViewAdapter(new DayAdapter(mContext));
		vDayWheel.setCurrentItem(mDayIndex);
	}

	/**
	 * 页面消失
	 */
	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * 显示弹出层
	 */
	private void showDialog(final Context context, View view) {
		// The dialog is given the title from the constructor and the inflated wheel view.
		mDialog = new WheelDialog(context, mTitle, view, "完成", null);
		mDialog.setOkBtnClicklistener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The display values are joined without padding, so month 7 and day 5 come out
					// as 7-5 after the year. The listener also gets each index and its BaseInfo
					// entry; nothing is reported when no listener is set.
					String date = mYearDatas.get(mYearIndex).getInfo() + "-"
							+ mMonthDatas.get(mMonthIndex).getInfo() + "-"
							+ mDayDatas.get(mDayIndex).getInfo();
					mListener.onclick(date, mYearIndex, mYearDatas.get(mYearIndex),
							mMonthIndex, mMonthDatas.get(mMonthIndex), mDayIndex,
							mDayDatas.get(mDayIndex));
				}
			}
		});
		mDialog.show();
	}

	/**
	 * 获取受时间影响月天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	private int getMonthDay(int year, int month) {
		int month_day = 0;
		// A month outside 1 to 12 matches no case and leaves month_day at 0.
		switch (month) {
		case 1: // 1
		case 3: // 3
		case 5: // 5
		case 7: // 7
		case 8: // 8
		case 10: // 10
		case 12: // 12
			month_day = 31;
			break;

		case 2: // 2
			// Gregorian leap rule: 2000 has 29 days in February, 1900 has 28.
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
				month_day = 29; // 闰年
			} else {
				month_day = 28; // 非闰年
			}
			break;

		case 4: // 4
		case 6: // 6
		case 9: // 9
		case 11: // 11
			month_day = 30;
			break;
		}
		if (mDayDatas == null) {
			mDayDatas = new ArrayList<BaseInfo<String>>();
		}
		mDayDatas.clear();
		for (int i = 0; i < month_day; i++) {
			// Day entries have ids from 0 and display values from 1, like the month entries.
			mDayDatas.add(new BaseInfo("" + i, "" + (i + 1)));
		}
		// Clamps the day index to the last day of the month, so moving from the 31st to February
		// in a non-leap year selects index 27, the 28th.
		if (mDayIndex >= month_day - 1) {
			mDayIndex = month_day - 1;
		}
		updateDayDatas();
		return month_day;
	}

	/**
	 * 年adpter
	 */
	private class YearAdapter extends AbstractWheelTextAdapter {
		/**
		 * Each adapter reads its list from the enclosing picker on every call, so its item count
		 * follows that list; items use wheel_holo_layout with the text shown in the view with id
		 * city_name.
		 */
		protected YearAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mYearDatas.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mYearDatas.get(index);
		}
	}

	/**
	 * 月adapter
	 */
	private class MonthAdapter extends AbstractWheelTextAdapter {
		protected MonthAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mMonthDatas.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mMonthDatas.get(index);
		}
	}

	/**
	 * 日adapter
	 */
	private class DayAdapter extends AbstractWheelTextAdapter {
		/**
		 * A new DayAdapter is made by updateDayDatas each time the day list is rebuilt.
		 */
		protected DayAdapter(Context context) {
			super(context, R.layout.wheel_holo_layout, 0);
			setItemTextResource(R.id.city_name);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mDayDatas.size();
		}

		@Override
		protected BaseInfo<String> getItemText(int index) {
			return mDayDatas.get(index);
		}
	}

	/**
	 * 时间选择监听控件
	 */
	public interface onPickerclickBtnListener {
		/**
		 * 按钮点击
		 */
		public void onclick(String selectDate, int yearIndex, BaseInfo<String> yearInfo,
				int monthIndex, BaseInfo<String> monthInfo, int dayIndex,
				BaseInfo<String> dayInfo);
	}
}
