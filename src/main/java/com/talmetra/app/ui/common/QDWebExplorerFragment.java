/*
 * Hosts an in-app browser page. onCreateView inflates the layout and reads the URL, HTML content,
 * title and tag from the arguments. It then wires the top bar and the web clients, and loads
 * either the HTML or the URL. Load progress and the page title come back through the
 * WebChromeClient into the progress bar and the top bar; the title is used only when no fixed
 * title was passed. Back presses step through the web history before leaving the page. onDestroy
 * releases the web view and, for the payment tag, posts a sticky refresh event once the current
 * main-thread message has finished.
 */
package com.talmetra.app.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.talmetra.app.R;
import com.talmetra.app.activity.BaseActivity;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.EventBusMsg;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 内置浏览器：顶栏（返回 + 标题）和 QDWebView。
 * 参数：BaseActivity.EXTRA_URL 要打开的网址，或 EXTRA_CONTENT 要显示的 HTML；
 * BaseActivity.EXTRA_TITLE 标题（为空时用网页自己的标题）；EXTRA_TAG 页面用途。
 * 返回键先在网页历史里后退，退到头再关闭页面。
 */
public class QDWebExplorerFragment extends BaseFragment {

    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_TAG = "EXTRA_TAG";
    /** 支付页：关闭时发 ebus_refresh_order_status，订单页据此从服务端刷新订单状态。 */
    private static final String TAG_ORDER_PAY = "order_pay";

    private QMUITopBarLayout mTopBar;
    private QDWebView mWebView;
    private ProgressBar mProgressBar;
    /**
     * Set only when a non-empty title argument was passed; onReceivedTitle checks it so a page
     * title never replaces the fixed one.
     */
    private boolean mHasFixedTitle;
    private String mTag;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_webview_explorer, null);
        mTopBar = root.findViewById(R.id.webview_topbar);
        mWebView = root.findViewById(R.id.webview_content);
        mProgressBar = root.findViewById(R.id.webview_progress);

        // Missing arguments fall back to an empty Bundle, so every getString below yields null and
        // nothing is loaded instead of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = args.getString(BaseActivity.EXTRA_URL);
        String content = args.getString(EXTRA_CONTENT);
        String pageTitle = args.getString(BaseActivity.EXTRA_TITLE);
        mTag = args.getString(EXTRA_TAG);

        // The top-bar back button goes through onBackPressed, so it also walks back through the
        // web history before closing the page.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (StringUtils.isNotEmpty(pageTitle)) {
            mHasFixedTitle = true;
            mTopBar.setTitle(pageTitle);
        }

        // 链接都在本页内打开
        mWebView.setWebViewClient(new QMUIWebViewClient(false, false));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows while loading and hides at completion: progress 40 keeps it
                // visible, progress 100 hides it.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                if (!mHasFixedTitle && webTitle != null) {
                    mTopBar.setTitle(webTitle);
                }
            }
        });

        // HTML content wins when both content and URL are given; with neither, the view stays
        // blank.
        if (StringUtils.isNotEmpty(content)) {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (StringUtils.isNotEmpty(url)) {
            mWebView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onBackPressed() {
        // The null check matters because onDestroy nulls mWebView, so a later back press goes
        // straight to the fragment's own handling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        if (TAG_ORDER_PAY.equals(mTag)) {
            // 等这次出栈做完再通知，订单页收到时已回到最上面
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A sticky post keeps the event around, so a subscriber that registers after
                    // this runs still receives it.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_status", ""));
                }
            });
        }
    }
}
