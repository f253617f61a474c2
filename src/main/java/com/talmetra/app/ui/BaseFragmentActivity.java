/*
 * Same template as BaseActivity on top of FragmentActivity: the constructor's layout is inflated
 * in onCreate before findViews, init and setListeners, screen changes get slide transitions, and
 * mCanFinsh turns on the same rightward swipe-to-finish. It differs in doing no Tencent setup or
 * result forwarding and in recording only Umeng sessions, with no page names.
 */
package com.talmetra.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.talmetra.app.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FragmentActivity {
	
	public Context mContext;
	private float mDownX = 0;
	private float mUpX = 0;
	private float mDownY = 0;
	private float mUpY = 0;
	private long mStartTime = 0;
	/**
	 * Same thresholds as BaseActivity: 150 px distance, 8000 scaled speed with speed multiplied by
	 * 10000, and 15 px tap slop.
	 */
	private static final int SLIDE_DIS = 150;
	private static final int SLIDE_SPEED = 8000;
	private static final int OFFSET = 15;
	private static final int SCALE = 10000;
	protected boolean mCanFinsh = false;// 左滑是否可以关闭之前的activity
	
	private final int mLayoutResId;
	
	public BaseFragmentActivity(int layoutResId) {
		this(layoutResId, false, false);
	}
	
	public BaseFragmentActivity(int layoutResId,boolean showActionbar, boolean showBackIcon) {
		// Only the layout id is stored; with 0, onCreate inflates nothing and calls no hook.
		mLayoutResId = layoutResId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		if (mLayoutResId != 0) {
			setContentView(mLayoutResId);
			// The hooks run in this fixed order, so init can rely on views from findViews.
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
		super.startActivity(intent);
		// Unlike BaseActivity's version, this one sets the empty slide_null transition explicitly.
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
	}
	
	public void startActivityNoAnim(Class<?> activiy) {
		Intent intent = new Intent(getApplicationContext(), activiy);
		overridePendingTransition(R.anim.slide_null, R.anim.slide_null);
		// Delegates to startActivityNoAnim(Intent), which sets the empty transition after
		// starting.
		startActivityNoAnim(intent);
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
		// Finishing slides in the opposite direction from startActivity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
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
				// Example: 200 px right in 400 ms finishes on distance alone; 100 px in 200 ms
				// gives scale 5000 and leaves the screen open.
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
		// Session tracking only; no page start or end is reported here.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
