/*
 * Reports the vertical scroll offset to an OnScrollListener on every touch event and, after the
 * finger lifts, polls every 5 ms through a Handler so movement after release is reported too.
 * Polling stops once two reads in a row match.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TazuScrollView extends ScrollView {

	public TazuScrollView(Context context) {
		this(context, null);
	}

	public TazuScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TazuScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Previous offset, shared by onTouchEvent and the handler to detect when scrolling has
	 * stopped.
	 */
	private int lastScrollY;

	/**
	 * 监听
	 */
	private OnScrollListener onScrollListener;

	/**
	 * 设置监听
	 */
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/**
	 * 用户手指离开后控件还在继续滑动，用来判断滑动是否停止
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int scrollY = TazuScrollView.this.getScrollY();

			// 此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
			if (lastScrollY != scrollY) {
				// Each poll reports the offset, including the final unchanged read that ends the
				// loop.
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}

		}

	};

	/**
	 * 重写触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			lastScrollY = this.getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:// 手指离开的时候就调用该判断停止的handle方法
			// Polling starts on ACTION_UP even when no listener is set.
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * 滚动的回调接口
	 */
	public interface OnScrollListener {

		/**
		 * 回调方法， 返回控件滑动的Y方向距离
		 */
		void onScroll(int scrollY);
	}

}
