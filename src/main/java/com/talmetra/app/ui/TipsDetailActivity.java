/*
 * Shows one tip: the detail is fetched by the id from the launching intent, its HTML body is
 * rendered in a WebView inside a list header, supplementary contributions are listed with like
 * toggles, and the newest comments appear below. Loading is chained: comments are requested only
 * after the detail request succeeds. Both steps fill shared fields such as mInfoList and
 * mCommentCount, which the send, reply and delete handlers later change in place. Reply state
 * lives in mReplyID and mPos and is reset after each send or cancel. Every finish hands the tip id
 * and favourite flag back to the caller.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.CommentListAdapter;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.NetworkManager;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.TazuGridPhotoShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsDetailActivity extends BaseActivity {

	private ImageView vBack;
	private TextView vTitle;
	private ImageView vFav;	
	private ImageView vShare;
	private ListView vList=null;
	private View vHead = null;
	private View vFoot = null;
	private TextView vCancelReply = null;
	private CommentListAdapter mListAdapter = null;
	private List<JSONObject> mInfoList = null;

	private TextView vCommentCount;
	private EditText vComment;
	private TextView vSend;
	/**
	 * Read from the intent extra "id" in init and passed to every request, to the comment adapter
	 * and to the share image file name.
	 */
	private String mId = null;
	/**
	 * Starts as the server's total, then is adjusted locally by one on each successful new comment
	 * or delete, so it can differ from the number of rows shown.
	 */
	private int mCommentCount=0;
	/**
	 * Id of the comment being replied to; null means the next send posts a top-level comment.
	 */
	private String mReplyID;
	/**
	 * Set in onPreExecute and cleared on success, error and network error, so a second tap on send
	 * during a request is ignored.
	 */
	private boolean isCommit=false;
	private boolean mIsFav;
	/**
	 * The "share" object from the detail; while it is null the share button does nothing.
	 */
	private JSONObject mShareJson;
	/**
	 * Local path of the downloaded share image; stays null until that download succeeds, and it is
	 * passed to the share dialog as is.
	 */
	private String mPath;
	/**
	 * Index in mInfoList of the comment being replied to, or -1 for none; on send it chooses
	 * between inserting a new row at the top and replacing this row.
	 */
	private int mPos=-1;

	public TipsDetailActivity() {
		super(R.layout.activity_tips_detail);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	
	}

	@Override
	protected void findViews() {
		vBack = (ImageView)findViewById(R.id.back);
		vTitle=(TextView)findView(R.id.title);
		
		vList = (ListView) findView(R.id.list);
		// The header is inflated separately and holds the detail body, the cancel-reply label and
		// the comment count, so those views are looked up on vHead rather than the activity
		// layout.
		vHead = View.inflate(getApplicationContext(), R.layout.view_tips_detail, null);
		vCancelReply = (TextView)vHead.findViewById(R.id.cancel_reply);
		vFoot = View.inflate(getApplicationContext(), R.layout.view_comment_foot, null);
		// With the header in place, list position 0 is the header and the first comment sits at
		// position 1; both are added here, before init sets the adapter.
		vList.addHeaderView(vHead);
		vList.addFooterView(vFoot);

		vSend=(TextView)findView(R.id.send);
		vComment=(EditText)findView(R.id.comment_edit);
		vShare = (ImageView)findViewById(R.id.ic_share);
		vFav = (ImageView)findViewById(R.id.ic_fav);
		vCommentCount = (TextView)vHead.findViewById(R.id.comment_count);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		vCancelReply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing mReplyID and resetting mPos to -1 makes the next send a top-level
				// comment inserted at the top.
				vCancelReply.setVisibility(View.GONE);
				mReplyID = null;
				mPos = -1;
				vComment.setHint("说点什么吧");
				UIUtil.showShortMessage("取消回复");
			}
		});
		// The footer opens the full comment list for this tip; getCommentList only makes it
		// visible when the fetched list is longer than the display limit.
		vFoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
				intent.putExtra("id", mId);
				intent.putExtra("type", "tip");
				startActivity(intent);
			}
		});
		vSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = vComment.getText().toString();
				// Empty text and an in-flight submit are both ignored silently.
				if(!StringUtil.isEmpty(comment)&&!isCommit){
					NormalManager.instance().comment("tip", mId, comment, mReplyID, new ContentListener<JSONObject>() {

						@Override
						public void onPreExecute() {
							isCommit = true;	
						}

						@Override
						public void onSuccess(JSONObject result) {
							JSONObject jo = result.optJSONObject("commentinfo");
							UIUtil.showShortMessage(result.optString("message"));
							if(mInfoList==null){
								mInfoList = new ArrayList<JSONObject>();
							}
							// A negative mPos means a top-level comment: it is inserted at index 0
							// and the count goes up, e.g. 4 becomes "留言区(5)"; position 1 is
							// selected because position 0 is the header.
							if(mPos<0){
								mPos=0;
								mCommentCount ++;
								setCommentCount();
								mInfoList.add(mPos, jo);
								vList.setSelection(1);
							}else{
								// A reply replaces the row at mPos with the returned comment
								// instead of adding a row, and the count is left unchanged.
								mInfoList.remove(mPos);
								mInfoList.add(mPos, jo);
								vList.setSelection(mPos);
							}
							// After the list update all reply state is reset and the keyboard is
							// hidden, so the next send starts fresh.
							mListAdapter.setDataSource(mInfoList);
							isCommit = false;
							vComment.setText("");
							mReplyID = null;
							vComment.setHint("说点什么吧");
							mPos = -1;
							InputMethodManager inputManager =
					                (InputMethodManager)vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
					        inputManager.hideSoftInputFromWindow(vComment.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						}
						
						@Override
						public void onError(String errorMsg) {
							UIUtil.showShortMessage(errorMsg);
							isCommit = false;
						}
						
						@Override
						public void onNetWorkError() {
							isCommit = false;	
						}
					});
				}

			}
		});
		vShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mShareJson!=null){
					String url = mShareJson.optString("url");
					String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
					String title =mShareJson.optString("title");
					String text = mShareJson.optString("desc");
					ShareUtil su = new ShareUtil(TipsDetailActivity.this);
					su.showShareDialog(TipsDetailActivity.this, title, text, url, mPath, imgUrl);
				}
			}
		});
		vFav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				User user = ConfigManager.getUser();
				if(user==null)
					startActivity(LoginBeforeActivity.class);
				else{
					// The flag and icon flip before the request is sent; the same fav request is
					// issued whether the new state is on or off.
					mIsFav = !mIsFav;
					setFavStatus();
					fav();
				}
			}
		});

	}
	@Override
	public void finish() {
		// The result is set on every finish, including the back button, so the caller always
		// receives the id and the current favourite flag.
		Intent intent = new Intent();
		intent.putExtra("id", mId);
		intent.putExtra("isFav", mIsFav);
		setResult(RESULT_OK,intent);
		super.finish();

	}

	@Override
	protected void init() {
		// Hides the header until data arrives; the null branch does not use mId, so reading it
		// afterwards is fine.
		showDetail(null);
		mId = getIntent().getStringExtra("id");
		// mInfoList is still null here; rows are supplied later through setDataSource.
		mListAdapter = new CommentListAdapter(TipsDetailActivity.this, mId, "tip", getApplicationContext(), mInfoList);
		mListAdapter.setCommentCallback(new CommentListAdapter.CommentCallback() {

			@Override
			public void delClick(JSONObject info, int pos) {
				delComment(info, pos);

			}

			@Override
			public void replyClick(final JSONObject info, final int pos) {
				String id = info.optString("id");
				final String content = "回复 "+info.optString("nickname")+" : ";

				// The user is asked to confirm only when the box already has text and a different
				// reply target is already set; confirming switches the target but, unlike the
				// direct path, does not focus the field or open the keyboard.
				if(!StringUtil.isEmpty(vComment.getText().toString())&&(!id.equals(mReplyID))&&!StringUtil.isEmpty(mReplyID)){

					final ConfirmDialog dialog = new ConfirmDialog(TipsDetailActivity.this,"","回复 "+info.optString("nickname"));
					dialog.setOkBtnClicklistener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							vCancelReply.setVisibility(View.VISIBLE);
							mPos = pos;
							mReplyID = info.optString("id");
							vComment.setHint(content);
							dialog.dismiss();
						}
					});
					dialog.show();
				}else{
					// No conflicting draft: switch the target, focus the field and open the
					// keyboard.
					vCancelReply.setVisibility(View.VISIBLE);
					mReplyID = info.optString("id");
					vComment.setHint(content);
					vComment.setFocusable(true);
					vComment.setFocusableInTouchMode(true);    
					vComment.requestFocus();
					mPos = pos;
					InputMethodManager inputManager =
			                (InputMethodManager)vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			        inputManager.showSoftInput(vComment, 0);
				}
			}
		});
		vList.setAdapter(mListAdapter);
		// Starts the detail request; its success callback then renders the header and loads
		// comments.
		getDetail(mId);

	}
	
	private void showDetail(JSONObject jo) {
		if(jo==null){
			vHead.setVisibility(View.GONE);
		}else{
			vHead.setVisibility(View.VISIBLE);
			String title = jo.optString("type_name");
			if(!StringUtil.isEmpty(title)){
				vTitle.setText(title);
			}
			mShareJson = jo.optJSONObject("share");
			if(mShareJson!=null){
				String imgUrl = mShareJson.optString("image");
				// The share image is saved as "tips_<id>.lcjpg" under ConfigManager.IMG_PATH;
				// errors are ignored, leaving mPath null.
				NormalManager.instance().downLoadFile(imgUrl, ConfigManager.IMG_PATH, "tips_"+mId+".lcjpg", new ContentListener<String>() {

					@Override
					public void onPreExecute() {				
					}

					@Override
					public void onSuccess(String path) {	
						mPath = path;
					}

					@Override
					public void onError(String error) {
					}
					
				});
			}
			final WebView vContent = (WebView)vHead.findViewById(R.id.content);
			TextView vAddCount = (TextView)vHead.findViewById(R.id.add_count);
			LinearLayout vAddLayout = (LinearLayout)vHead.findViewById(R.id.add_layout);
			TextView vAdd = (TextView)vHead.findViewById(R.id.add_info);
			WebSettings webSetting = vContent.getSettings();
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setJavaScriptEnabled(true);
			// When online the WebView uses normal caching; offline it prefers cached content and
			// falls back to the network.
			if(NetworkManager.instance().isDataUp()){
				webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
			}else{
				webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			}
			webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
			webSetting.setAllowFileAccess(true);
			vContent.setWebChromeClient(new WebChromeClient());
			// 设置与Js交互的权限
			WebAppInterface mWebAppInterface = new WebAppInterface(this);
			mWebAppInterface.setCallBack((new WebAppInterface.WebCallBack() {

				@Override
				public void back() {
					
				}
				
				@Override
				public void webCallBack(String url) {
					// Of the JavaScript callbacks only this one acts: it loads the given URL into
					// the same WebView, while the others do nothing.
					vContent.loadUrl(url);
					
				}

				@Override
				public void shareCallBack(String title, String link, String des,
						String img) {
					
				}

				@Override
				public void hideMenu() {
					
				}

				@Override
				public void showPayDialog(String price, String name, String oId,
						String confirmUrl) {
				}

				@Override
				public void initComment(String action, String data) {	
				}

				@Override
				public void showCommentBox(String data) {
				}

				@Override
				public void showAddressBox(String data) {			
				}
			}));
			// SahuanJs是JavaScript中调用本地方法所用的接口名
			vContent.addJavascriptInterface(mWebAppInterface, "SahuanJs");
			
			vContent.setWebViewClient(new TazuWebViewClient(this, new TazuWebViewClient.WebViewListener() {
				
				@Override
				public void shouldOverrideUrlLoading(WebView view, String url) {
					

				}
				
				@Override
				public void onFinished(WebView view, String url) {
				}
			}));
			String content = jo.optString("tip_content");
			// The body is HTML from the "tip_content" field, loaded as a string with no base URL.
			vContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			int add = jo.optInt("add_num");
			if(add == 0){
				vAddCount.setVisibility(View.GONE);
				vAddLayout.setVisibility(View.GONE);
			}else{
				vAddLayout.setVisibility(View.VISIBLE);
				vAddCount.setVisibility(View.VISIBLE);
				String content1 = "已有"+add+"人参与贴士内容的补充与完善";
				// The number is highlighted by character range, e.g. add=5 gives
				// "已有5人参与贴士内容的补充与完善", where "5" starts at index 2 and ends at 3.
				int st = content1.indexOf(""+add);
				int end = content1.indexOf(""+add)+(""+add).length();
				PublicFunction.setTextViewMultiColor(vAddCount, content1, st, end, 
						ContextCompat.getColor(getApplicationContext(), R.color.main_red));
				JSONArray jaAdd = jo.optJSONArray("add_list");
				// A missing "add_list" adds no rows; null entries are skipped, and rows are
				// appended to the existing layout.
				for (int i = 0; jaAdd != null && i < jaAdd.length(); i++) {
					JSONObject data = jaAdd.optJSONObject(i);
					if(data!=null){
						View view = createAddItem(data);
						if(view!=null)
							vAddLayout.addView(view);
					}
				}
			}
			// 打开贴士时若未收藏则自动收藏
			mIsFav = jo.optInt("fav_status")==1;
			if(!mIsFav){
				fav();
			}
			// The flag is set to true without waiting for the fav request, so the icon shows the
			// favourite state as soon as the detail opens.
			mIsFav = true;
			setFavStatus();
		
			// Adding a supplement requires a login; it opens WriteReportActivity with this tip id
			// and type 0.
			vAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user = ConfigManager.getUser();
					if(user==null)
						startActivity(LoginBeforeActivity.class);
					else{
						Intent intent = new Intent(getApplicationContext(), WriteReportActivity.class);
						intent.putExtra("id", mId);
				        intent.putExtra("type", 0);
				        startActivity(intent);
					}
				}
			});
		}
	}

	private View createAddItem(JSONObject data) {
		View view=null;
		if(data==null)
			return null;
		else{
			view = View.inflate(getApplicationContext(), R.layout.item_tip_add, null);
			ImageView vAvatar = (ImageView) view.findViewById(R.id.avatar);
			TextView vName = (TextView) view.findViewById(R.id.nickname);
			TextView vTime = (TextView) view.findViewById(R.id.time);
			TextView vContent = (TextView) view.findViewById(R.id.content);
			ImageView vDigStatus = (ImageView) view.findViewById(R.id.dig_status);
			TextView vDigCount = (TextView) view.findViewById(R.id.dig_count);
			TazuGridPhotoShowView vImages = (TazuGridPhotoShowView)view.findViewById(R.id.tips_add_img);

			String avatar = ImageUrlUtil.get210Url(data.optString("headpic"));
			ImageLoader.instance().displayCircleImage(vAvatar, avatar);
			vName.setText(data.optString("user_name"));
			// "create_time" holds seconds and is scaled to milliseconds for the formatter.
			vTime.setText(PublicFunction.getPublishTimeByMillis(data.optLong("create_time")*1000));
			vContent.setText(data.optString("content"));

			vImages.setShowMode(0);
			List<String> imgs=null;
			JSONArray jaImages = data.optJSONArray("images");
			// Blank image URLs are dropped, and the grid is hidden when no images are left.
			if(jaImages!=null){
				imgs = new ArrayList<String>();
				for (int i = 0; i < jaImages.length(); i++) {
					String img = jaImages.optString(i);
					if(!StringUtil.isEmpty(img)){
						imgs.add(img);
					}
				}
			}

			if(imgs!=null&&imgs.size()!=0){
				vImages.setVisibility(View.VISIBLE);
				vImages.setSource(imgs);						
			}else{
				vImages.setVisibility(View.GONE);
			}
			vImages.setItemOnClickListener(new TazuGridPhotoShowView.GridPhotoShowItemClickListener() {

				@Override
				public void moreClick(List<String> dataList, int position) {
				}

				@Override
				public void itemClick(List<String> mPicUrls, int position) {
					Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
					if (mPicUrls != null) {
						// The picture list and tapped index are handed to PicShowActivity through
						// the shared LCApplication.mHashMap under "list" and "index", not through
						// intent extras.
						LCApplication.mHashMap.put("list", mPicUrls);
						LCApplication.mHashMap.put("index", position);
						startActivity(intent);
					}
				}

				@Override
				public void delClick(List<String> dataList, int position) {
				
				}

				@Override
				public void videoPlayClick(String videoUrl) {
				
				}
			});
			
			boolean isDig = data.optInt("dig_status")==1;
			int digNum = data.optInt("dig_num");	
			setDigStatus(data.optString("id"), vDigStatus, vDigCount, isDig, digNum);
		}
		return view;
	}

	private void setDigStatus(final String id, final ImageView vDigStatus, final TextView vDigCount, boolean isDig, int digNum ) {
		if(isDig){
			vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
			vDigStatus.setImageResource(R.mipmap.ic_dig_on);
		}else{
			vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
			vDigStatus.setImageResource(R.mipmap.ic_dig_off);
		}
		
		// A count of zero is shown as a single space, so the label keeps its place.
		if(digNum==0)
			vDigCount.setText(" ");
		else
			vDigCount.setText(""+digNum);
		// The current state is kept in the view tags so each click reads the latest values rather
		// than those captured when the listener was made.
		vDigStatus.setTag(isDig);
		vDigCount.setTag(digNum);
		vDigStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Optimistic toggle, e.g. liked with 3 becomes unliked with 2; redrawing also
				// rebinds this listener with the new state before the request is sent.
				boolean dig = (Boolean)vDigStatus.getTag();
				int num = (Integer)vDigCount.getTag();
				if(dig)
					num--;
				else
					num++;
				setDigStatus(id,vDigStatus, vDigCount, !dig, num);
				// The same dig request is sent in both directions, and the reply only triggers a
				// toast; the view is not reverted on error.
				NormalManager.instance().dig("tip_add", id, new ContentListener<ServiceInfo>() {

					@Override
					public void onPreExecute() {
						
					}

					@Override
					public void onSuccess(ServiceInfo result) {
						UIUtil.showShortMessage(result.getMsg());
					}

					@Override
					public void onError(String error) {
						UIUtil.showShortMessage(error);
					}
				});
			}
		});
		
	}

	private void setFavStatus() {
		int resId = R.mipmap.ic_fav;
		if(mIsFav)
			resId = R.mipmap.ic_fav_active;
		vFav.setImageResource(resId);
	}

	private void setCommentCount() {
		// A zero or negative count shows just the label; e.g. 4 shows "留言区(4)".
		if(mCommentCount<=0)
			vCommentCount.setText("留言区");
		else
			vCommentCount.setText("留言区"+"("+mCommentCount+")");
	
		
	}
	private void delComment(final JSONObject info, final int pos) {
		// A row without an id is removed only locally, with no request; otherwise the row is
		// removed only after the server confirms, and nothing changes on error.
		if(info==null||StringUtil.isEmpty(info.optString("id"))){
			mInfoList.remove(pos);
			mListAdapter.setDataSource(mInfoList);
			mCommentCount--;
			setCommentCount();
		}else{
			NormalManager.instance().delComment(info.optString("id"), new ContentListener<String>() {

				@Override
				public void onPreExecute() {
					
				}

				@Override
				public void onSuccess(String result) {
					mInfoList.remove(pos);
					mListAdapter.setDataSource(mInfoList);
					mCommentCount--;
					setCommentCount();
				}

				@Override
				public void onError(String error) {
				
				}
			});
		}

	}
	private void fav(){	
		// Shows the server's message or error as a toast and changes no local state; callers
		// update mIsFav and the icon themselves.
		NormalManager.instance().fav("tip", mId, new ContentListener<String>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onSuccess(String result) {
				UIUtil.showShortMessage(result);
			}

			@Override
			public void onError(String error) {
				UIUtil.showShortMessage(error);
			}
		});
	}
	private void getDetail(String id) {
		NormalManager.instance().getTipsDetail(id, new ContentListener<JSONObject>() {
			
			// Held per request so each call dismisses its own loading dialog.
			private Dialog vLoadingDialog = null;

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(TipsDetailActivity.this);		
			}
			
			@Override
			public void onSuccess(JSONObject result) {
				// Header rendering runs before comments are requested, so the comment count view
				// is already visible when setCommentCount fills it.
				showDetail(result);
				if(vLoadingDialog!=null)
					vLoadingDialog.dismiss();
				getCommentList(mId);		
			}
			
			@Override
			public void onError(String error) {
				if(vLoadingDialog!=null)
					vLoadingDialog.dismiss();
			}
		});
	}
	boolean isLoading=false;
	private void getCommentList(String id){
		// isLoading skips a new request while one is in flight; it is cleared on both success and
		// error.
		if(!isLoading){
			NormalManager.instance().getNoticesComments("tip", id, 1, new ContentListener<ResultInfo<JSONObject>>() {

				@Override
				public void onPreExecute() {
					isLoading = true;
				}

				@Override
				public void onSuccess(ResultInfo<JSONObject> result) {
					mInfoList = result.getInfoList();
					mCommentCount = result.getTotalCount();
					setCommentCount();
					// Only the first COMMENT_MAX_COUNT comments are kept, as a subList view over
					// the returned list, and the footer link to the full list is shown.
					if(mInfoList!=null&&mInfoList.size()>ConfigManager.COMMENT_MAX_COUNT){
						mInfoList = mInfoList.subList(0, ConfigManager.COMMENT_MAX_COUNT);
						vFoot.setVisibility(View.VISIBLE);
					}
					mListAdapter.setDataSource(mInfoList);
					isLoading=false;
				}

				@Override
				public void onError(String errorMsg) {
					isLoading=false;
				}
			});
		}
		
	}


}
