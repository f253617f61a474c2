/*
 * A WebView that, on every touch event, asks its ancestors not to intercept the gesture before
 * normal WebView handling, so drags stay with the page rather than a scrolling parent.
 */
package com.talmetra.app.utils.uitools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// 通知父view 不需要拦截它的touch事件  
		requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(ev);
	}
}
