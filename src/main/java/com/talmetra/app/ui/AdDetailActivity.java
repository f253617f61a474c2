/*
 * Shows one ad's detail: it fetches the record by the "id" intent extra, then fills a title, an
 * image pager, an HTML body in a WebView and an optional link button. The flow runs init →
 * getDetail → showDetail, so every view except the back and share buttons stays empty until the
 * request succeeds. showDetail stores the "share" object in mShareJson and starts downloading its
 * image into mPath. The share button reads both later, so it does nothing before the detail
 * arrives.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.NetworkManager;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;
import com.talmetra.app.widget.TazuViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 广告详情页
 */

public class AdDetailActivity extends BaseActivity{
	
	private ImageView vBack = null;
	private WebView vWebView = null;
	private String mId = null;
	/**
	 * Non-empty image URLs from the detail's "images" array, read by ViewpagerAdapter; null until
	 * showDetail runs, which makes the pager count 0.
	 */
	private List<String> mImages = null;
	private ImageView vShare = null;
	private JSONObject mShareJson = null;
	/**
	 * Local path of the downloaded share image, set only when that download succeeds, so a share
	 * tapped earlier passes null.
	 */
	private String mPath = null;

	public AdDetailActivity() {
		super(R.layout.activity_addetail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView)findViewById(R.id.back);
		vWebView = (WebView)findView(R.id.content);
		vShare = (ImageView)findView(R.id.ic_share);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		vShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// mShareJson is null until the detail loads or when it has no "share" object, and
				// then the tap is ignored.
				if(mShareJson != null) {
					ShareUtil shareUtil = new ShareUtil(AdDetailActivity.this);
					String shareUrl = mShareJson.optString("url");
					String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
					String title = mShareJson.optString("title");
					String desc =  mShareJson.optString("desc");
					shareUtil.showShareDialog(AdDetailActivity.this, title, desc, shareUrl, mPath, imgUrl);
				}
			}
		});		
	}

	@Override
	protected void init() {
		WebSettings webSetting = vWebView.getSettings();
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setJavaScriptEnabled(true);
		// With a data connection the normal cache rules apply; offline, cached pages are used even
		// if stale, and the network only when nothing is cached.
		if (NetworkManager.instance().isDataUp())
			webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
		else {
			webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(false);
		webSetting.setBuiltInZoomControls(true);

		vWebView.setWebChromeClient(new WebChromeClient());
		WebAppInterface mWebAppInterface = new WebAppInterface(this);
		mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
			@Override
			public void back() {
			}

			@Override
			public void shareCallBack(String shareTitle, String shareUrl, String shareDesc, String shareImg) {

			}

			@Override
			public void webCallBack(String url) {
				// Only http and https URLs sent through the JavaScript bridge are loaded into this
				// WebView; other schemes are dropped.
				if (isWebUrl(url)) {
					vWebView.loadUrl(url);
				}
			}

			@Override
			public void showPayDialog(String orderCode, String price, String title, String url) {

			}

			@Override
			public void showCommentBox(String data) {
			}

			@Override
			public void showAddressBox(String data) {
			}

			@Override
			public void hideMenu() {

			}

			@Override
			public void initComment(String method, String data){

			}
		});
		// Exposes the callbacks above to page scripts under the name "SahuanJs"; only webCallBack
		// has an effect here.
		vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
		vWebView.setWebViewClient(new TazuWebViewClient(this, new TazuWebViewClient.WebViewListener() {		
			@Override
			public void shouldOverrideUrlLoading(WebView webView, String url) {
				try{
					JSONObject jo = new JSONObject(url);
					jo.optString("type");
					jo.optJSONObject("data");
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished(WebView webView, String url) {}
		}));
		// A missing extra gives a null id, which is still passed to the request.
		mId = getIntent().getStringExtra("id");
		getDetail(mId);
	}
	
	/**
	 * Builds one center-cropped ImageView per entry in mImages, showing the image's 750x320
	 * variant.
	 */
	private class ViewpagerAdapter extends PagerAdapter{
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public void finishUpdate(View view) {}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and rebuild every page whenever the adapter is
			// notified of a change.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return mImages != null ? mImages.size() : 0;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The bounds check keeps a stale position from throwing if mImages has changed; the
			// page is then added blank.
			if(mImages != null && mImages.size() > position) {
				String imgUrl = ImageUrlUtil.get750x320Url(mImages.get(position));
				ImageLoader.instance().displayImage(imageView, imgUrl);
			}
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		
		@Override
		public void startUpdate(View view) {}	
	}
	
	/**
	 * Fills the screen from the detail JSON; a null result shows an error message and closes the
	 * activity.
	 */
	private void showDetail(JSONObject jo) {
		if(jo == null) {
			UIUtil.showShortMessage("数据异常");
			finish();
			return;
		}
		mShareJson = jo.optJSONObject("share");
		if(mShareJson != null) {
			String imageUrl = mShareJson.optString("image");
			// The file is saved under ConfigManager.IMG_PATH as "find_<id>.lcjpg", so a second
			// load of the same ad writes the same name.
			NormalManager.instance().downLoadFile(imageUrl,
					ConfigManager.IMG_PATH, "find"+"_"+mId+".lcjpg", new ContentListener<String>() {

						@Override
						public void onPreExecute() {
						}

						@Override
						public void onSuccess(String result) {
							mPath = result;
						}

						@Override
						public void onError(String msg) {
						}
					});
		}
		
		TextView vTitle = (TextView)findView(R.id.title);
		vTitle.setText(jo.optString("title"));
		
		JSONArray jaImg =  jo.optJSONArray("images");
		if(jaImg != null) {
			// A missing "images" array leaves mImages null and the pager empty.
			mImages = new ArrayList<String>();
			for(int i = 0; i < jaImg.length(); i++) {
				String imgUrl = jaImg.optString(i);
				if(!StringUtil.isEmpty(imgUrl)) {
					mImages.add(imgUrl);
				}
			}
		}
		
		int w = LCApplication.SCREEN_W;
		// Banner height keeps a 375:160 ratio to screen width with integer division, e.g. w = 1080
		// gives 1080*160/375 = 460 px.
		int h = w * 160 / 375;
		RelativeLayout vImageLayout = (RelativeLayout)findView(R.id.images_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		vImageLayout.setLayoutParams(lp);
		
		TazuViewPager vViewPager = (TazuViewPager)findView(R.id.images);
		// The adapter is attached only after mImages is filled, so its first getCount already sees
		// all the images.
		ViewpagerAdapter mAdapter = new ViewpagerAdapter();
		vViewPager.setAdapter(mAdapter);
		
		String content = jo.optString("content");
		// The body HTML is loaded with a null base URL.
		vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		
		Button vToUrl = (Button)findView(R.id.go_url);
		final String urlText = jo.optString("link_title");
		final String urlLink = jo.optString("link_url");
		// The button appears only when both link_title and link_url are non-empty; tapping it
		// opens UrlActivity with link_url in the "url" extra.
		if(!StringUtil.isEmpty(urlText) && !StringUtil.isEmpty(urlLink)) {
			vToUrl.setText(urlText);
			vToUrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
					intent.putExtra("url", urlLink);
					startActivity(intent);
				}
			});			
		}else {
			vToUrl.setVisibility(View.GONE);
		}
	}
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	private void getDetail(String id) {
		// A loading dialog opens in onPreExecute and closes after showDetail on success, or on
		// error, where the screen is left empty.
		NormalManager.instance().getAdDetail(id, new ContentListener<JSONObject>() {
			private Dialog vLoadingDialog = null;

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(AdDetailActivity.this);				
			}

			@Override
			public void onSuccess(JSONObject result) {
				showDetail(result);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}	
			}

			@Override
			public void onError(String msg) {
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}	
			}
		});
	}
}
