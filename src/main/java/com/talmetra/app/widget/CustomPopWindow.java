/*
 * Wraps a PopupWindow around a content view that is measured as soon as the window is built.
 * Callers go through PopupWindowBuilder: setView, then create, then showAtLocation, and finally
 * dissmiss. Because of the early measurement, getHeight can be used to position the window before
 * it is shown.
 */
package com.talmetra.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以内容 View 构建的 PopupWindow（点外部关闭）。create() 时先测量内容，所以显示前 getHeight() 就有值，
 * 调用方据此把弹窗放在按钮上方。
 */
public class CustomPopWindow {

    private final PopupWindow mPopupWindow;
    private final View mContentView;

    private CustomPopWindow(Context context, View contentView) {
        mContentView = contentView;
        // UNSPECIFIED in both directions lets the content report its natural size; getHeight
        // depends on this measurement.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The last argument makes the window focusable, so it takes key events such as Back.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // On older Android versions a PopupWindow needs a background, even a transparent one, to
        // close when touched outside.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * Measured height of the content view.
     */
    public int getHeight() {
        // The value comes from the constructor's measurement. Content changed after create is not
        // measured again.
        return mContentView.getMeasuredHeight();
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dissmiss() {
        mPopupWindow.dismiss();
    }

    public static class PopupWindowBuilder {
        private final Context mContext;
        private View mContentView;

        public PopupWindowBuilder(Context context) {
            mContext = context;
        }

        public PopupWindowBuilder setView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * setView must come before create, because the constructor measures the view immediately.
         */
        public CustomPopWindow create() {
            return new CustomPopWindow(mContext, mContentView);
        }
    }
}
