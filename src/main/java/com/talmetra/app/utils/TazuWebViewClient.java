/*
 * Intercepts link navigation in an app WebView and sends each link to one place: the caller's
 * listener, an external viewer, or a server lookup that turns the link into an in-app screen.
 * After each page load it notifies the listener and wires page images to a native image viewer
 * through injected JavaScript.
 */
package com.talmetra.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.yohoutils.StringUtil;

import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class TazuWebViewClient extends WebViewClient {

	private Activity mActivity;
	private WebViewListener mWebViewListener;

	public TazuWebViewClient(Activity activity, WebViewListener webViewListener) {
		this.mActivity = activity;
		this.mWebViewListener = webViewListener;
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null) {
			try {
				url = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			url = url.replaceAll("#", "");
			url = url.replaceAll("about:", "");
			if (!StringUtil.isEmpty(url)) {
				// Both listener cases apply only when a listener exists; without one, those URLs
				// fall through to the browser or lookup path.
				if (mWebViewListener != null && 
						url.contains("liaocheng")) {
					mWebViewListener.shouldOverrideUrlLoading(view, url);
				} else if (mWebViewListener != null
						&& url.contains("content/feedback")) {
					mWebViewListener.shouldOverrideUrlLoading(view, url);
				} else {
					if (isOpenInBrowser(url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivity.startActivity(intent);
					} else {
						getQRInfo(url);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Matching is case-insensitive and on the ending only, so x.pdf?v=1 fails; Google Drive links
	 * match anywhere in the URL.
	 */
	private boolean isOpenInBrowser(String url) {
		String TYPE_PDF=".pdf";
		String TYPE_DOC=".doc";
		String TYPE_DOCX=".docx";
		String TYPE_PPT=".ppt";
		String TYPE_PPTX=".pptx";
		String TYPE_XLS=".xls";
		String TYPE_XLSX=".xlsx";
		String TYPE_GOOGLE="drive.google.com";
		boolean isNeed = false;
		url = url.toLowerCase();
		if (url.endsWith(TYPE_PDF) || url.endsWith(TYPE_DOC) || url.endsWith(TYPE_DOCX) || url.endsWith(TYPE_PPT) || url.endsWith(TYPE_PPTX) || url.endsWith(TYPE_XLS)
				||  url.endsWith(TYPE_XLSX) || url.contains(TYPE_GOOGLE)) {
			isNeed = true;
		}
		return isNeed;
	}

	private void getQRInfo(String content) {
		// The loading dialog is created in onPreExecute and dismissed on either outcome; on
		// success, navigation starts before the dismissal.
		NormalManager.instance().qrInfo(content, new ContentListener<JSONObject>() {

			private Dialog vLoadingDialog = null;

			@Override
			public void onSuccess(JSONObject result) {
				qrCodeGoto(result);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(mActivity);
			}
		});
	}

	private void qrCodeGoto(JSONObject jo) {
		try {
			Intent intent = PublicFunction.getIntent(mActivity, jo);
			if(intent != null){
				mActivity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mWebViewListener != null) {
			mWebViewListener.onFinished(view, url);
		}
		// Adds a click handler to each img whose direct parent isn't an a element, so linked
		// images keep their link; clicks call openSingleImage on a SahuanJs object the page's
		// window must expose.
		view.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{ "
				+ "if(objs[i].parentNode.nodeName && objs[i].parentNode.nodeName.toLowerCase()=='a') {  continue; }  "
				+ " objs[i].onclick=function()  " + " { "
				+ " window.SahuanJs.openSingleImage(this.src);  "
				+ "}  " + "}" + "})()");
		super.onPageFinished(view, url);
	}

	/**
	 * onFinished runs before the image script is injected; shouldOverrideUrlLoading receives the
	 * URL already decoded and stripped.
	 */
	public interface WebViewListener {
		void onFinished(WebView view, String url);

		void shouldOverrideUrlLoading(WebView view, String url);
	}
}
