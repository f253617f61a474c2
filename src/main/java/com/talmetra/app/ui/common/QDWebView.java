/*
 * Sets up a QMUIWebView for in-app pages. All three constructors lead to the three-argument one,
 * which runs init to turn on JavaScript and zoom and to set viewport, caching, text and
 * mixed-content options. init also appends app version, API level, screen size and density to the
 * user agent. exec runs a script string in a way chosen by API level. getExtraInsetTop turns the
 * top bar height into the inset the base class asks for, and an optional listener is told after
 * each draw.
 */
package com.talmetra.app.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.talmetra.app.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIPackageHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;

public class QDWebView extends QMUIWebView {

    public QDWebView(Context context) {
        this(context, null);
    }

    public QDWebView(Context context, AttributeSet attrs) {
        // Passing the platform webViewStyle attribute keeps the default WebView styling when the
        // view is inflated from XML.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public QDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        //启用内置缩放控件
        settings.setBuiltInZoomControls(true);
        //設置編碼格式
        settings.setDefaultTextEncodingName("GBK");
        //适应屏幕大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //启用 DOM 存储
        settings.setDomStorageEnabled(true);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 固定文字缩放比例
        settings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= 21) {
            // 允许混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 在 UA 中追加应用与屏幕信息
        String screenSize = QMUIDisplayHelper.getScreenWidth(context) + "x" + QMUIDisplayHelper.getScreenHeight(context);
        String newUa = "QMUIDemo/" + QMUIPackageHelper.getAppVersion(context) + " (Android; " + Build.VERSION.SDK_INT + "; Screen/" + screenSize + "; Scale/" + QMUIDisplayHelper.getDensity(context) + ")";
        String ua = getSettings().getUserAgentString();
        // The contains check stops the suffix from being appended a second time if init runs again
        // on the same settings.
        if (ua == null || !ua.contains(newUa)) {
            getSettings().setUserAgentString(ua + " " + newUa);
        }
    }

    public void exec(String trigger) {
        if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and above the string is evaluated as script and its result is discarded.
            // Below that it goes to loadUrl, where it only runs as script if it is written as a
            // javascript: URL.
            evaluateJavascript(trigger, null);
        } else {
            loadUrl(trigger);
        }
    }

    @Override
    protected int getExtraInsetTop(float density) {
        // Converts the top bar height from pixels to density-independent units, truncating the
        // result; for example 168 px at density 3.0 gives 56.
        return (int) (QMUIResHelper.getAttrDimen(getContext(), R.attr.qmui_topbar_height) / density);
    }

    private OnDrawListener mOnDrawListener;

    public interface OnDrawListener {
        void onDrawCallBack();
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        mOnDrawListener = onDrawListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs on every draw pass after the page has drawn, so the listener should return quickly.
        if (mOnDrawListener != null) {
            mOnDrawListener.onDrawCallBack();
        }
    }

}
