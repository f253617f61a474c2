/*
 * Shows a web page named by the launching intent's "url" extra in a WebView with pull-to-refresh,
 * a back button and a share button. Page scripts reach the app through a bridge registered as
 * "SahuanJs". Its calls can open lottery screens, load further URLs, close the screen and show or
 * hide the share button through mHandler. A share call stores the share fields in mShareJson and
 * downloads the image, keeping its local path in mPath, and the share button later reads both.
 * Clicked links go to the dialer, a mail app, or a server lookup that maps them to an app screen.
 * JavaScript alerts and confirms appear in an in-app dialog.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yohoutils.SafetyUtil;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.NetworkManager;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlActivity extends BaseActivity {

	private ImageView vBack;
	private TextView vTitle;
	private WebView vWebView;
	private ImageView vShare;
	private SwipeRefreshLayout vSwipeRefreshLayout;

	/**
	 * Share fields set by the page's share call; this stays null until then, and the share button
	 * does nothing while it is null.
	 */
	private JSONObject mShareJson;
	/**
	 * Local path of the downloaded share image, set only when that download succeeds; it can still
	 * be null when the user taps share, and is passed on as it is.
	 */
	private String mPath;

	public UrlActivity() {
		super(R.layout.activity_url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		// The listeners and init both use these fields, so this lookup must run before either of
		// them.
		vBack = (ImageView) findViewById(R.id.back);
		vTitle = (TextView) findViewById(R.id.title);
		vShare = (ImageView) findViewById(R.id.ic_share);
		vWebView = (WebView) findViewById(R.id.webview);
		vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is switched off again by onFinished in the WebView listener once the
				// reloaded page finishes.
				vWebView.reload();
			}
		});

		vShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share data come from the page, so the button acts only after shareCallBack
				// has run; the image URL is resized through get320Url, and mPath may still be null
				// if the download has not finished.
				if (mShareJson != null) {
					ShareUtil shareUtil = new ShareUtil(UrlActivity.this);
					String shareUrl = mShareJson.optString("url");
					String imgUrl = ImageUrlUtil.get320Url(mShareJson.optString("image"));
					String title = mShareJson.optString("title");
					String desc = mShareJson.optString("desc");
					shareUtil.showShareDialog(UrlActivity.this, title, desc, shareUrl, mPath, imgUrl);
				}
			}
		});
	}

	@Override
	protected void init() {
		WebSettings webSetting = vWebView.getSettings();
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setJavaScriptEnabled(true);
		// With data up, pages load normally; offline, cached copies are used first so that pages
		// visited before can still open.
		if (NetworkManager.instance().isDataUp()) {
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setDomStorageEnabled(true);

		vWebView.setWebChromeClient(mWebChromeClient);

		// The WebView calls bridge methods from JavaScript on a background thread, so the share
		// button changes below go through mHandler instead of touching views directly.
		WebAppInterface mWebAppInterface = new WebAppInterface(this);
		mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {

			@Override
			public void showAddressBox(String data) {
				Intent intent = new Intent(getApplicationContext(), LotteryAddressActivity.class);
				try {
					// A malformed data string only skips the extra; the screen is still started,
					// without an id.
					intent.putExtra("id", new JSONObject(data).optString("id"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}

			@Override
			public void showCommentBox(String data) {
				Intent intent = new Intent(getApplicationContext(), LotteryActivity.class);
				try {
					intent.putExtra("id", new JSONObject(data).optString("id"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}

			@Override
			public void webCallBack(String jsUrl) {
				// Lets page script send this WebView to any URL it passes.
				vWebView.loadUrl(jsUrl);
			}

			@Override
			public void shareCallBack(String shareTitle, String shareUrl, String shareDesc, String shareImg) {
				mShareJson = new JSONObject();
				try {
					mShareJson.put("url", shareUrl);
					mShareJson.put("image", shareImg);
					mShareJson.put("title", shareTitle);
					mShareJson.put("desc", shareDesc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!StringUtil.isEmpty(mShareJson.toString())) {

					// Posts what=1 so that mHandler shows the share button on the thread that
					// created the handler.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = 1; // 显示分享按钮
							msg.sendToTarget();
						}
					});
					thread.start();
				}
				// Hashing the image URL with MD5 names the cached file, so the same image always
				// maps to the same "Url_<hash>.lcjpg" under IMG_PATH; the 320 variant of the URL
				// is what gets downloaded.
				String id = SafetyUtil.encryptStringToMd5(shareImg, "32");
				String imgUrl = ImageUrlUtil.get320Url(shareImg);
				NormalManager.instance().downLoadFile(imgUrl, ConfigManager.IMG_PATH, "Url_" + id + ".lcjpg", new ContentListener<String>() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void onError(String msg) {
					}

					@Override
					public void onSuccess(String result) {
						// Kept for the share dialog; a failed download leaves the earlier value,
						// possibly null, in place.
						mPath = result;
					}
				});
			}

			@Override
			public void back() {
				finish();
			}

			@Override
			public void hideMenu() {
				// Posts what=0 so mHandler hides the share button; INVISIBLE keeps the button's
				// space in the layout.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = mHandler.obtainMessage();
						msg.what = 0; // 隐藏分享按钮
						msg.sendToTarget();

					}
				});
				thread.start();
			}

			@Override
			public void initComment(String method, String data) {
			}

			@Override
			public void showPayDialog(String orderCode, String price, String title, String url) {
			}
		});
		vWebView.setWebViewClient(new TazuWebViewClient(this, new TazuWebViewClient.WebViewListener() {

			@Override
			public void shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links open the dialer with the number filled in, and mailto: links open a
				// mail app with the current page title as the subject; every other URL goes to the
				// server lookup in getQRInfo.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith("mailto:")) {
					Intent i2 = new Intent(android.content.Intent.ACTION_SENDTO);
					i2.setData(Uri.parse(url));
					i2.putExtra(android.content.Intent.EXTRA_SUBJECT, vTitle.getText().toString());
					startActivity(i2);
				} else {
					getQRInfo(url);
				}
			}

			@Override
			public void onFinished(WebView view, String url) {
				vSwipeRefreshLayout.setRefreshing(false);
			}
		}));
		// Page scripts call this object as "SahuanJs"; it is registered before loadUrl so that the
		// first page can already see it.
		vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");

		// 加载传入的URL
		Intent intent = getIntent();
		// Without a "url" extra nothing is loaded and the WebView stays blank.
		if (intent != null && intent.hasExtra("url")) {
			String mUrl = intent.getStringExtra("url");
			vWebView.loadUrl(mUrl);
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run there: what 1 shows the
	 * share button, what 0 hides it, and other values change nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				vShare.setVisibility(View.VISIBLE);
			} else if (msg.what == 0) {
				vShare.setVisibility(View.INVISIBLE);
			}
			super.handleMessage(msg);
		}
	};

	WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			String s = StringUtil.isEmpty(title) || title.startsWith("http:") ? "详情" : title;
			vTitle.setText(s);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning true tells WebView that the app handles the dialog, so the page script
			// waits until showWebViewDialog confirms or cancels result.
			showWebViewDialog(message, result, 1);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			showWebViewDialog(message, result, 0);
			return true;
		}
	};

	private void getQRInfo(String content) {
		// The loading dialog exists only from onPreExecute on; both outcomes dismiss it, and the
		// null checks keep a callback that arrives without it from failing.
		NormalManager.instance().qrInfo(content, new ContentListener<JSONObject>() {
			private Dialog vLoadingDialog = null;

			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(UrlActivity.this);
			}

			@Override
			public void onSuccess(JSONObject json) {
				qrCodeGoto(json);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 扫一扫关联跳转
	 */
	private void qrCodeGoto(JSONObject jo) {
		try {
			// PublicFunction.getIntent turns the lookup result into a screen intent; a null intent
			// opens nothing, and any exception is printed and swallowed so the page stays where it
			// is.
			Intent intent = PublicFunction.getIntent(this.getApplicationContext(), jo);
			if (intent != null)
				startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Alerts and confirms get the same two-button dialog; each button dismisses it and settles
	 * result, which the page script needs before it can continue.
	 */
	private void showWebViewDialog(String message, final JsResult result, int type) {
		View view = View.inflate(getApplicationContext(), R.layout.view_web_alert, null);
		DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
		dialogUtil.showCustomDialog(this, view);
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
