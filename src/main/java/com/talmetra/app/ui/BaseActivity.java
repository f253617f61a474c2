/*
 * Base for the app's activities: onCreate inflates the layout given to the constructor, then calls
 * the subclass hooks findViews, init and setListeners in that order. It adds slide transitions to
 * starting and finishing screens, an optional rightward swipe that finishes the screen, and Umeng
 * page and session tracking in onResume and onPause. It also lazily creates the shared Tencent
 * instance in LCApplication and forwards activity results to it.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
	
	public Context mContext;
	
	/**
	 * Touch-down position and time, kept between the down and up events of one swipe.
	 */
	private float mDownX = 0;
	private float mUpX = 0;
	private float mDownY = 0;
	private float mUpY = 0;
	private long mStartTime = 0;
	/**
	 * Swipe thresholds: finish when the rightward move exceeds SLIDE_DIS pixels or its speed in
	 * pixels per millisecond times SCALE exceeds SLIDE_SPEED; moves under OFFSET on both axes
	 * count as taps.
	 */
	private static final int SLIDE_DIS = 150;
	private static final int SLIDE_SPEED = 8000;
	private static final int OFFSET = 15;
	private static final int SCALE = 10000;
	protected boolean mCanFinsh = false;// 左滑是否可以关闭之前的activity
	
	private final int mLayoutResId;
	
	public BaseActivity(int layoutResId) {
		this(layoutResId, false, false);
	}
	
	/**
	 * Only the layout id is stored; with 0, onCreate inflates nothing and calls no hook.
	 */
	public BaseActivity(int layoutResId,boolean showActionbar, boolean showBackIcon) {
		mLayoutResId = layoutResId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The Tencent instance is created here only if no earlier screen made it, so all screens
		// share one.
		if (mLayoutResId != 0) {
			if(LCApplication.mTencent == null) {
				LCApplication.mTencent = Tencent.createInstance(
						"YOUR_QQ_APP_ID", getApplicationContext());
			}
			setContentView(mLayoutResId);
			// init may use views found in findViews, and listeners are attached last, after init
			// has filled the views.
			findViews();
			init();
			setListeners();
		}
	}
		
	protected abstract void findViews();
	
	protected abstract void setListeners();
	
	protected abstract void init();
	
	@SuppressWarnings("unchecked")
	protected final <T extends View> T findView(int id) {
		return (T) super.findViewById(id);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void startActivity(Class<?> activiy) {
		Intent intent = new Intent(getApplicationContext(), activiy);
		startActivity(intent);
	}

	public void startActivityNoAnim(Intent intent) {
		// No overridePendingTransition call follows, so the system default transition is used.
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public void startActivityForResultNoAnim(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}
	
	public void noAnimFinish(){
		super.finish();
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}
	
	// 右滑finish的动画处理
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	// 左滑关闭之前的activity
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// When mCanFinsh is false, every event goes straight to normal dispatch.
			if (!mCanFinsh) {
				return super.dispatchTouchEvent(event);
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX(0);
				mDownY = event.getY(0);
				mStartTime = System.currentTimeMillis();
				return super.dispatchTouchEvent(event);
			case MotionEvent.ACTION_UP:
				if (!mCanFinsh) {
					return super.dispatchTouchEvent(event);
				}
				mUpX = event.getX(0);
				mUpY = event.getY(0);

				// 时间间隔(毫秒)
				long timeIntervalVal = System.currentTimeMillis() - mStartTime;
				// 距离
				int X_offsetVal = (int) (mUpX - mDownX);
				// Y偏移
				int Y_offsetVal = (int) (mUpY - mDownY);
				// 滑动完成后是否做动画
				boolean isFinishAnim = false;
				// Only a mostly horizontal move can finish. Example: 120 px right in 100 ms gives
				// speed 1.2 and scale 12000 > 8000, so the screen finishes even though 120 < 150;
				// a leftward move gives negative values and never passes.
				if (Math.abs(X_offsetVal) > Math.abs(Y_offsetVal)) {
					float speedF = 0;
					if (timeIntervalVal > 0) {
						speedF = (float) X_offsetVal / timeIntervalVal;
					}
					int scale = (int) (SCALE * speedF);

					if (X_offsetVal > SLIDE_DIS || scale > SLIDE_SPEED) {
						// 距离或者速度达到要求,初表示要退出此Activity
						isFinishAnim = true;
					}
				}

				// 如果是退出Activity
				if (isFinishAnim) {
					finish();
					// Returning true consumes the up event, so no view sees it as a click.
					return true;
				}

				// X、Y位移都很小,按普通点击处理
				if (Math.abs(Y_offsetVal) < OFFSET && Math.abs(X_offsetVal) < OFFSET) {
					// Moves under 15 px on both axes are passed on as a normal tap.
					return super.dispatchTouchEvent(event);
				}
				break;
			default:
				break;
			}
			super.dispatchTouchEvent(event);
			return super.dispatchTouchEvent(event);
		} catch (IllegalArgumentException ignored) {
		}
		// An IllegalArgumentException from dispatch is swallowed, and the event is reported as
		// consumed.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The class name labels the page in Umeng; onPause ends the page under the same name.
		String name =getComponentName().getClassName();
		MobclickAgent.onPageStart(name); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getComponentName().getClassName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same lazy creation as in onCreate, so the forward below always has an instance.
		if(LCApplication.mTencent == null) {
			LCApplication.mTencent = Tencent.createInstance(
					"YOUR_QQ_APP_ID", getApplicationContext());
		}
		LCApplication.mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	
}
