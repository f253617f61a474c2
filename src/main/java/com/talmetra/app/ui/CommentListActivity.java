/*
 * Shows the paged comments for the item named by the "type" and "id" intent extras and lets the
 * user post, reply to and delete comments. mInfoList is the shared list that every change edits
 * and then hands to the adapter through setDataSource. mReplyID and mPos hold the comment being
 * replied to; replyClick sets them, and cancel, a successful send or deleting that comment clears
 * them. isCommit and mIsLoading block a second send or page load while one runs, and vSecret's tag
 * carries the private mode, 0 or 1, sent with each comment.
 */
package com.talmetra.app.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.CommentListAdapter;
import com.talmetra.app.utils.CommentListAdapter.CommentCallback;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

	private ImageView vBack;
	private TextView vSecret;
	private TextView vCancelReply = null;
	private ListView vList = null; //留言列表
	private TextView vSend;
	private EditText vComment;
	
	private CommentListAdapter mListAdapter;
	private String mType;
	private String mId;
	/**
	 * Null until the first page loads or a comment is sent; the adapter is created while it is
	 * still null.
	 */
	private List<JSONObject> mInfoList = null;
	
	private boolean isCommit = false; // 是否提交留言中 
	
	// 回复留言id
	private String mReplyID;
	/**
	 * Index in mInfoList of the comment being replied to, or -1 when writing a new comment.
	 */
	private int mPos = -1;
	
	// 留言分页
	private int mCurPage = 1;
	/**
	 * mCurPage is the next page to fetch; mTotalPage stays 0 until a page arrives, so the scroll
	 * listener cannot load more before the first response.
	 */
	private int mTotalPage = 0;
	private boolean mIsLoading = false;

	public CommentListActivity() {
		super(R.layout.activity_commentlist, false, false); // 定义布局文件
	}

	@Override
	protected void findViews() {
		vBack = findView(R.id.back);
		vSecret = findView(R.id.secret);
		vCancelReply = findView(R.id.cancel_reply);
		vList = findView(R.id.list);
		vSend = findView(R.id.send);
		vComment = findView(R.id.comment_edit);
	}

	@Override
	protected void setListeners() {
		vBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		vSecret.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The Integer cast relies on init having set the tag to 0.
				int status = (Integer) vSecret.getTag();
				if(status == 0) {
					vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret));
					vSecret.setTag(1);
					UIUtil.showShortMessage("您当前处于悄悄话模式");
				} else if(status == 1) {
					vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
					vSecret.setTag(0);
					UIUtil.showShortMessage("您当前处于普通留言模式");
				}
			}
		});
		
		vCancelReply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReplyID = null;
				vComment.setHint("");
				mPos = -1;
				UIUtil.showShortMessage("取消回复");
				vCancelReply.setVisibility(View.GONE);
			}
		});
		
		vList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(totalItemCount > 0) {
					// Loads the next page once the last visible row is within five of the end,
					// e.g. 10 + 6 = 16 ≥ 20 − 5; onScroll fires often, and getCommentList's
					// mIsLoading check keeps this to one request at a time.
					if(firstVisibleItem + visibleItemCount >= totalItemCount - 5 &&
							mCurPage <= mTotalPage) {
						getCommentList();
					}
				}
			}
		});
		
		vSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Signed-out users are sent to log in and nothing is posted.
				if(ConfigManager.getUser() == null) {
					startActivity(LoginBeforeActivity.class);
				} else {
					String content = vComment.getText().toString();
					if(StringUtil.isEmpty(content))
						return;
					// isCommit turns true only in onPreExecute and is cleared on every outcome, so
					// taps while a send is running are dropped.
					if(!isCommit) {
						int status = (Integer) vSecret.getTag();
						// The private flag is sent as the string "0" or "1".
						NormalManager.instance().comment(mType, mId, content, mReplyID, status+"", new ContentListener<JSONObject>() {
							
							@Override
							public void onPreExecute() {
								isCommit = true;
							}
							
							@Override
							public void onSuccess(JSONObject result) {
								JSONObject commentInfo = result.optJSONObject("commentinfo");
								UIUtil.showShortMessage(result.optString("message"));
								if(mInfoList == null)
									mInfoList = new ArrayList<JSONObject>();
								// With no reply target the new comment goes to index 0 and
								// position 1 is selected; when replying, the entry at mPos is
								// replaced by the returned commentinfo.
								if(mPos < 0) {
									mPos = 0;
									mInfoList.add(mPos, commentInfo);
									vList.setSelection(1);
								} else {
									mInfoList.remove(mPos);
									mInfoList.add(mPos, commentInfo);
									vList.setSelection(mPos);
								}
								mListAdapter.setDataSource(mInfoList);
								
								// Reply state is reset after a send, so the next send adds a new
								// comment at the top unless a reply is chosen again.
								isCommit = false;
								vComment.setText("");
								mReplyID = null;
								vComment.setHint("");
								mPos = -1;
								
								InputMethodManager inputManager = (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.hideSoftInputFromWindow(vComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
							
							@Override
							public void onError(String msg) {
								UIUtil.showShortMessage(msg);
								isCommit = false;
							}
							
							@Override
							public void onNetWorkError() {
								// A network failure only unlocks sending; the typed text stays in
								// the box.
								isCommit = false;
							}
						});
					}
				}
			}
		});
	}
	
	@Override
	protected void init() {
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		mId = intent.getStringExtra("id");
		// The private-mode toggle is shown only for this type, and the tag starts at 0, normal
		// mode, for every type.
		if("notice_anonymous".equals(mType))
			vSecret.setVisibility(View.VISIBLE);
		vSecret.setTag(0);
		
		mListAdapter = new CommentListAdapter(this, mId, mType, getApplicationContext(), mInfoList);
		mListAdapter.setCommentCallback(new CommentallbackLister());
		vList.setAdapter(mListAdapter);
		
		getCommentList();
	}
	
	private void getCommentList() {
		if(!mIsLoading) {
			NormalManager.instance().getCommentList(mCurPage, mType, mId, new ContentListener<ResultInfo<JSONObject>>(){

				@Override
				public void onPreExecute() {
					mIsLoading = true;
				}

				@Override
				public void onSuccess(ResultInfo<JSONObject> result) {
					if(result != null) {
						mTotalPage = result.getTotalPage();
						// The first page, or any page loaded while the list is empty, replaces the
						// list, and later pages are appended. mCurPage advances only after a
						// non-null result, so a failed page is requested again on the next scroll.
						if(mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
							mInfoList = result.getInfoList();
						} else {
							mInfoList.addAll(result.getInfoList());
						}
						mListAdapter.setDataSource(mInfoList);
						mCurPage ++;
						mIsLoading = false;
					}
				}

				@Override
				public void onError(String msg) {
					mIsLoading = false;
				}
			});
		}
	}
	
	private class CommentallbackLister implements CommentCallback {

		@Override
		public void delClick(final JSONObject info, final int pos) {
			delComment(info, pos);
		}

		@Override
		public void replyClick(final JSONObject info, final int pos) {
			final String replyID = info.optString("id");
			// This text is only shown as the hint; what gets sent is whatever the user types in
			// vComment.
			final String content = "回复 " + info.optString("nickname") + " : ";
			// A confirm dialog is shown only when text is typed and a different reply target is
			// already set; confirming switches the target but neither refocuses the box nor checks
			// private mode.
			if(!StringUtil.isEmpty(vComment.getText().toString()) 
					&& !replyID.equals(mReplyID) && !StringUtil.isEmpty(mReplyID)) {
				final ConfirmDialog dialog = new ConfirmDialog(CommentListActivity.this, "", "回复 " + info.optString("nickname"));
				dialog.setOkBtnClicklistener(new OnClickListener() {
					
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
				
			} else {
				vCancelReply.setVisibility(View.VISIBLE);
				mReplyID = info.optString("id");
				vComment.setHint(content);
				vComment.setFocusable(true);
				vComment.setFocusableInTouchMode(true);
				vComment.requestFocus();
				mPos = pos;
				
				InputMethodManager inputManager = (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(vComment, 0);	

				// Replying to a private comment under notice_anonymous switches to private mode; a
				// non-private comment leaves the current mode unchanged.
				boolean isPrivate = info.optInt("is_private") == 1? true : false;
				if(isPrivate && "notice_anonymous".equals(mType)) {
					vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret));
					vSecret.setTag(1);
					UIUtil.showShortMessage("您当前处于悄悄话模式");
				}
			}
		}
		
	}
	
	/**
	 * A comment with an id is removed locally only after the server confirms; one without an id is
	 * removed at once without a request. pos must be a valid index in mInfoList.
	 */
	private void delComment(final JSONObject info, final int pos) {
		if(info != null && !StringUtil.isEmpty(info.optString("id"))) {
			NormalManager.instance().delComment(info.optString("id"), new ContentListener<String>() {

				@Override
				public void onPreExecute() {
				}

				@Override
				public void onSuccess(String result) {
					mInfoList.remove(pos);
					onCommentRemoved(pos);
					mListAdapter.setDataSource(mInfoList);
				}

				@Override
				public void onError(String msg) {
				}
			});
		} else {
			mInfoList.remove(pos);
			onCommentRemoved(pos);
			mListAdapter.setDataSource(mInfoList);
		}
	}
	
	/**
	 * Keeps mPos on the same comment after a removal: deleting the reply target clears the reply,
	 * and deleting an earlier one shifts mPos down, e.g. mPos 3 becomes 2 when index 1 is removed.
	 */
	private void onCommentRemoved(int pos) {
		if(pos == mPos) {
			mReplyID = null;
			vComment.setHint("");
			mPos = -1;
			vCancelReply.setVisibility(View.GONE);
		} else if(pos < mPos) {
			mPos--;
		}
	}
}
