/*
 * Shows a three-page image guide in a ViewPager with a row of dot indicators, and records in
 * shared preferences that the guide has been shown. onCreate runs findViews, init and setListeners
 * in that order: init needs the found views, and the adapter and dots both read the page list that
 * init fills. Selecting a page updates mCurPageIndex and the dots, and shows the button only on
 * the last page. The user leaves for MainActivity through that button or through a leftward swipe
 * on the last page, which dispatchTouchEvent catches; the back key does nothing.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.yohoutils.StorageUtil;

import com.talmetra.app.R;

import java.util.ArrayList;
import java.util.List;

public class GuideShowActivity extends Activity {

	//相邻页面滑动最小距离
	private static final int OFFSET = 15;
	private ViewPager vGuideViewpager = null;
	private LinearLayout vBannerFlagLayout = null;
	private Button vToMain;
	private ImageView[] vImageViews;
	private List<Integer> mGuideList = null;
	private int mCurPageIndex = 0;
	// 手指的相对坐标？  按下
	private float mDownX = 0;
	// 手指的相对坐标？  抬起
	private float mUpX = 0;
	// 手指的相对坐标？  按下
	private float mDownY = 0;
	// 手指的相对坐标？  抬起
	private float mUpY = 0;
	// 滑动的起始时间
	private long mStartTime = 0;
	// 是否可以滑动到下一页面
	protected boolean mCanFinish = true;
	// 速度的放大倍数
	private static final int SCALE = 10000;
	private static final int SLIDE_DIS = 150;
	/**
	 * Equals 8000: a release speed in pixels per millisecond is multiplied by SCALE before
	 * comparison, so 0.8 px/ms becomes 8000.
	 */
	private static final int SLIDE_SPEED = (int) (0.8 * SCALE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViews();
		// Must follow findViews, because it sets the adapter and fills the indicator layout on
		// views found there.
		init();
		setListeners();
	}

	protected void findViews() {
		vGuideViewpager = (ViewPager) findViewById(R.id.guide_viewpager);
		vBannerFlagLayout = (LinearLayout) findViewById(R.id.banner_flag);
		vToMain = (Button) findViewById(R.id.to_main);
	}

	protected void setListeners() {
		setOnPageChange();
		vToMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing before starting MainActivity takes the guide off the back stack.
				finish();
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	protected void init() {
		mGuideList = new ArrayList<Integer>();
		mGuideList.add(R.mipmap.welcome_01);
		mGuideList.add(R.mipmap.welcome_02);
		mGuideList.add(R.mipmap.welcome_03);


		ViewpagerAdapter mViewpagerAdapter = new ViewpagerAdapter();
		vGuideViewpager.setAdapter(mViewpagerAdapter);

		// Writes firstShow = 1 into the lcFile preferences each time the guide is created, before
		// any page is viewed.
		StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(), "lcFile", "firstShow", 1);

		// Reads mGuideList, so it must run after the list is filled.
		initBannerInfo();
	}

	private void setOnPageChange() {
		vGuideViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Ignores indices that are past the end of the list.
				if (mGuideList == null || mGuideList.size() <= arg0) {
					return;
				}
				mCurPageIndex = arg0;
				setBannerAndFlag(arg0);
				// With three images, only index 2 shows the button.
				if (arg0 == mGuideList.size() - 1) {
					vToMain.setVisibility(View.VISIBLE);
				} else {
					vToMain.setVisibility(View.GONE);
				}
			}
		});
	}

	private class ViewpagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on a data-set change and
			// rebuild it.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mGuideList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView bitmapView = new ImageView(getApplicationContext());
			// position indexes mGuideList directly; getCount returns its size, which keeps
			// position in range.
			bitmapView.setImageResource(mGuideList.get(position));
			bitmapView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			container.addView(bitmapView, 0);
			return bitmapView;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private void initBannerInfo() {
		// 将指示图片放到下面
		if (mGuideList == null || vBannerFlagLayout == null) {
			return;
		}
		int iLen = mGuideList.size();
		// One dot per page. removeAllViews clears dots from any earlier call, so repeated calls do
		// not add duplicates.
		vImageViews = new ImageView[iLen];
		vBannerFlagLayout.removeAllViews();
		if (iLen == 0) {
			vBannerFlagLayout.setVisibility(View.GONE);
		} else {
			vBannerFlagLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < iLen; i++) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			imageView.setPadding(5, 0, 5, 0);
			imageView.setBackgroundDrawable(null);
			vImageViews[i] = imageView;
			vBannerFlagLayout.addView(imageView);
		}
		// mCurPageIndex is 0 at creation, so the first dot starts out selected.
		setBannerAndFlag(mCurPageIndex);
	}

	private void setBannerAndFlag(int arg0) {
		if (mGuideList == null || mGuideList.size() <= arg0) {
			return;
		}
		if (vImageViews == null) {
			return;
		}
		// Exactly one dot gets the selected image and the rest get the normal one.
		for (int i = 0; i < vImageViews.length; i++) {
			ImageView imageView = vImageViews[i];
			if (i == arg0) {
				imageView.setImageResource(R.drawable.point_selected);
			} else {
				imageView.setImageResource(R.drawable.point_normal);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// 不响应返回键
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// When mCanFinish is false, every touch goes straight to normal dispatch and the
			// swipe-to-finish check is skipped.
			if (!mCanFinish) {
				return super.dispatchTouchEvent(event);
			}
			int action = event.getAction();
			switch (action) {
			// 触摸屏幕时刻
			case MotionEvent.ACTION_DOWN:
				// Only the start point and time are recorded; the down event still reaches the
				// pager as usual.
				mDownX = event.getX(0);
				mDownY = event.getY(0);
				mStartTime = System.currentTimeMillis();
				return super.dispatchTouchEvent(event);
				// 松开手时刻
			case MotionEvent.ACTION_UP:
				if (!mCanFinish) {
					return super.dispatchTouchEvent(event);
				}
				mUpX = event.getX(0);
				mUpY = event.getY(0);
				// 计算滑动时间
				long timeInterval = System.currentTimeMillis() - mStartTime;
				// 相差的相对坐标偏移
				int X_offset = (int) (mUpX - mDownX);
				int Y_offset = (int) (mUpY - mDownY);

				// Only gestures that are mostly horizontal are checked for the finishing swipe.
				if (Math.abs(X_offset) > Math.abs(Y_offset)) {
					float speed = 0;
					// A zero interval leaves speed at 0, which avoids a division by zero.
					if (timeInterval > 0) {
						speed = (float) X_offset / timeInterval;
					}
					// Example: 100 px left in 50 ms gives -2 px/ms and iSpeed -20000, below -8000,
					// so it qualifies even though 100 px is short of SLIDE_DIS.
					int iSpeed = (int) (speed * SCALE);
					// On the last page, a leftward release longer than SLIDE_DIS or faster
					// than SLIDE_SPEED opens MainActivity. Leftward drags give a negative offset,
					// so both are compared against the negated thresholds.
					if (((X_offset < -SLIDE_DIS) || (iSpeed < -SLIDE_SPEED))
							&& (mCurPageIndex == mGuideList.size() - 1)) {
						finish();
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
						// Returning true without calling super consumes the up event, so the pager
						// never sees it.
						return true;
					}
				}

				if (Math.abs(Y_offset) < OFFSET && Math.abs(X_offset) < OFFSET) {
					return super.dispatchTouchEvent(event);
				}
				break;
			default:
				break;
			}
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException e) {
		}
		// Reached only when dispatch throws IllegalArgumentException; the event is then reported
		// as consumed.
		return true;
	}

}
