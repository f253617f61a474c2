/*
 * Hosts a bare WebView that shows either HTML handed over by setData or pages reached through the
 * "SahuanJs" JavaScript bridge. onCreateView configures the WebView with caching off and registers
 * the bridge. Most bridge callbacks do nothing; the rest load URLs, open the lottery comment
 * screen or download share images. JavaScript alerts and confirms go to an in-app two-button
 * dialog. setData needs onCreateView to have run first, because it writes into vWebView.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.yohoutils.SafetyUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.WebAppInterface;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlFragment extends BaseFragment {

	private WebView vWebView;

	/**
	 * Takes no arguments; the fragment's content arrives later through setData.
	 */
	public static UrlFragment newInstance() {
		UrlFragment newFragment = new UrlFragment();
		return newFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_url, container, false);
		vWebView = (WebView) v.findViewById(R.id.webview);
		WebSettings webSetting = vWebView.getSettings();
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptEnabled(true);
		// Unlike UrlActivity, caching is always off here, so every load goes to the network.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(false);
		vWebView.setWebChromeClient(mWebChromeClient);

		WebAppInterface mWebAppInterface = new WebAppInterface(getActivity());
		mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
			@Override
			public void webCallBack(String jsUrl) {
				vWebView.loadUrl(jsUrl);
			}

			@Override
			public void shareCallBack(String shareTitle, String shareUrl,
					String shareDesc, String shareImg) {

				// Uses the same MD5-based "Url_<hash>.lcjpg" naming as the activity, but downloads
				// the original image URL, and the resulting path is not kept.
				String id = SafetyUtil.encryptStringToMd5(shareImg, "32");
				NormalManager.instance().downLoadFile(shareImg,
						ConfigManager.IMG_PATH, "Url_" + id + ".lcjpg",
						new ContentListener<String>() {

							@Override
							public void onPreExecute() {
							}

							@Override
							public void onError(String msg) {
							}

							@Override
							public void onSuccess(String result) {

							}
						});
			}

			@Override
			public void back() {
			}

			@Override
			public void showAddressBox(String data) {
			}

			@Override
			public void showCommentBox(String data) {
				// Invalid JSON in data leaves out the id extra; the activity is started either
				// way.
				Intent intent = new Intent(getActivity(),
						LotteryActivity.class);
				try {
					intent.putExtra("id",
							new JSONObject(data).optString("id"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}

			@Override
			public void hideMenu() {
			}

			@Override
			public void initComment(String method, String data) {
			}
			@Override
			public void showPayDialog(String orderCode, String price, String title, String url) {
			}
		});
		// This listener adds nothing on link clicks or when a page finishes.
		vWebView.setWebViewClient(new TazuWebViewClient(getActivity(),
				new TazuWebViewClient.WebViewListener() {

					@Override
					public void shouldOverrideUrlLoading(WebView view,
							String url) {

					}

					@Override
					public void onFinished(WebView view, String url) {
					}
				}));
		// Page scripts reach the bridge as "SahuanJs"; it is added before any content loads, and
		// content comes only through setData or webCallBack.
		vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
		// The WebView itself, not the inflated root, becomes the fragment's view.
		return vWebView;
	}

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning true keeps the page script waiting until a dialog button settles result.
			showWebViewDialog(message, result, 1);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			showWebViewDialog(message, result, 0);
			return true;
		}
	};

	public void setData(JSONObject jo) {
		// A null object is ignored; otherwise its "desc" field is rendered as HTML with no base
		// URL, and a missing field loads empty content.
		if (jo != null) {
			String content = jo.optString("desc");
			vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);
		}
	};

	/**
	 * Builds the same dialog as the activity's version, here tied to the hosting activity; each
	 * button dismisses it and settles result so that the waiting script continues.
	 */
	private void showWebViewDialog(String message, final JsResult result,
			int type) {
		View view = View.inflate(getActivity(), R.layout.view_web_alert, null);
		DialogUtil dialogUtil = new DialogUtil(getActivity());
		dialogUtil.showCustomDialog(getActivity(), view);
		final Dialog dialog = dialogUtil.getCurDialog();
		TextView vContent = (TextView) view.findViewById(R.id.content);
		vContent.setText(message);
		TextView vCancel = (TextView) view.findViewById(R.id.cancel);
		TextView vOK = (TextView) view.findViewById(R.id.ok);
		vCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				result.cancel();
			}
		});
		vOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				result.confirm();
			}
		});
	}

}
