/*
 * Shows one notice, fetched by the id passed in the launching intent, as a list header above a
 * paged list of comments. It lets the user favourite, like, share, delete, extend and comment on
 * the notice. init hides the header, attaches the comment adapter and requests the detail. When
 * the detail arrives, showDetail fills the header, and only then does the first comment page load;
 * later pages are fetched as the list scrolls near its end. Favourite and like taps update fields
 * and views at once and then send the request, and finish hands the id, deletion flag, favourite
 * flag and like count back as the activity result.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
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
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.TazuGridPhotoShowView;
import com.talmetra.app.widget.TazuGridPhotoShowView.GridPhotoShowItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticesDetailActivity extends BaseActivity {
	private ImageView vBack = null;
	private ImageView vShare = null;
	private ImageView vFav = null;
	/**
	 * Favourite state, first taken from the detail's fav field and then flipped on each tap by a
	 * logged-in user; it is returned to the caller in finish as isFav.
	 */
	private boolean mIsFav;

	private ListView vList = null;
	private CommentListAdapter mListAdapter = null;
	/**
	 * Comment rows shown by mListAdapter; null until the first page arrives or a comment is
	 * posted, then replaced, appended to or edited in place by the paging, posting and deleting
	 * code.
	 */
	private List<JSONObject> mInfoList = null;
	private View vHead = null;
	/**
	 * Next comment page to request, starting at 1 and raised after each page that loads; with
	 * mTotalPage it stops paging once mCurPage passes the page count, e.g. with 2 pages the third
	 * request is never made.
	 */
	private int mCurPage = 1;
	/**
	 * Starts at 1 so the first scroll-triggered request is allowed before any page has reported
	 * the real total.
	 */
	private int mTotalPage = 1;
	private JSONObject mShareJson;
	/**
	 * Local file path of the downloaded share image, set asynchronously from showDetail; it stays
	 * null if share is tapped before the download succeeds.
	 */
	private String mPath;
	/**
	 * Set only after the server confirms deletion, so the caller sees isDelete true only for a
	 * deleted notice.
	 */
	private boolean mIsDelete = false;
	private TextView vDelNotice;
	private TextView vWriteMsg;
	/**
	 * Like state and count of the notice itself, loaded from is_dig and dig_num and changed
	 * optimistically by the like button; mDigNum is also returned in finish as num.
	 */
	private boolean mIsdig;
	private int mDigNum;
	/**
	 * Notice status from the detail; setDigStatus hides the like area for 0, 2 and 3 and shows it
	 * for 1.
	 */
	private int mStatus;
	private int mCommentCount = 0;
	/**
	 * True while a comment request is in flight, from onPreExecute until success, error or network
	 * error resets it; the submit button ignores taps while it is set.
	 */
	boolean isCommit = false;

	/**
	 * Contact area and its logged-out placeholder, assigned only once showDetail has a detail to
	 * show, which is why setContactStatus checks them for null.
	 */
	private LinearLayout vNoticeLogin;
	private ImageView vNoticeLogout;

	public NoticesDetailActivity() {
		super(R.layout.activity_noticesdetail);
	}

	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vShare = (ImageView) findView(R.id.ic_share);
		vFav = (ImageView) findView(R.id.ic_fav);
		vList = (ListView) findView(R.id.list);
		vDelNotice = (TextView) findViewById(R.id.notice_del);
		vWriteMsg = (TextView) findViewById(R.id.write_msg);
		// The notice detail is a header row of the list, so list positions are shifted by one:
		// position 0 is the header and the first comment is at position 1.
		vHead = View.inflate(getApplicationContext(), R.layout.view_notice_detail, null);
		vList.addHeaderView(vHead);

	}

	@Override
	protected void setListeners() {

		vBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		vShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Share data comes with the detail; until it has loaded the share button does
				// nothing.
				if (mShareJson == null) {
					return;
				}
				ShareUtil shareUtil = new ShareUtil(NoticesDetailActivity.this);
				String url = mShareJson.optString("url");
				String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
				String title = mShareJson.optString("title");
				String desc = mShareJson.optString("desc");
				shareUtil.showShareDialog(NoticesDetailActivity.this, title, desc, url, mPath, imgUrl);
			}
		});

		vFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				User user = ConfigManager.getUser();
				if (user == null) {
					startActivity(LoginBeforeActivity.class);
				} else {
					// The icon flips before the request is sent, so the change shows at once; the
					// request result is only shown as a message.
					mIsFav = !mIsFav;
					setFavStatus();
					fav();
				}

			}
		});

		vList.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page when more than the header row is present, the last visible
				// row is within five of the end and pages remain. With the header plus 20
				// comments, totalItemCount is 21, and rows 12 to 16 visible give 17 >= 16, so a
				// load starts. A list holding only the header gives 0 for the first test and never
				// pages.
				if (totalItemCount - 1 > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
					getCommentList(mId);
				}
			}
		});

		vDelNotice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				final ConfirmDialog dialog = new ConfirmDialog(NoticesDetailActivity.this, "您的告示即将被删除,此次操作不可恢复,您确认要删除此告示？", "删除告示");
				dialog.setOkBtnClicklistener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is dismissed only on success; on error the message is shown
						// and the dialog stays open.
						NormalManager.instance().delNotice(mId, new ContentListener<String>() {

							@Override
							public void onSuccess(String result) {
								UIUtil.showShortMessage(result);
								mIsDelete = true;
								finish();
								dialog.dismiss();
							}

							@Override
							public void onError(String msg) {
								UIUtil.showShortMessage(msg);
							}

							@Override
							public void onPreExecute() {
							}
						});
					}
				});
				dialog.show();
			}
		});

		vWriteMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				User user = ConfigManager.getUser();
				if (user == null) {
					startActivity(LoginBeforeActivity.class);
				} else {
					// An empty reply id makes a top-level comment, and no text is pre-filled.
					showWriteMsgView("", "留言", "");
				}

			}
		});
	}

	@Override
	public void finish() {
		// Both the back button and a completed delete pass through here, so the caller receives
		// the current id, deletion flag, favourite flag and like count.
		Intent intent = new Intent();
		intent.putExtra("id", mId);
		intent.putExtra("isDelete", mIsDelete);
		intent.putExtra("isFav", mIsFav);
		intent.putExtra("num", mDigNum);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void init() {
		// Hides the header until the detail arrives; the adapter is created with mInfoList, still
		// null here, and later receives data through setDataSource.
		showDetail(null);
		mListAdapter = new CommentListAdapter(getApplicationContext(), mInfoList);
		vList.setAdapter(mListAdapter);
		// mId must be set before getDetail, and before any paging, posting, liking or deleting,
		// since those requests all send it.
		mId = getIntent().getStringExtra("id");
		getDetail(mId);
	}

	/**
	 * A null detail only hides the header. Otherwise it binds every header field, loads the state
	 * fields other methods use (favourite, like, status, share data, comment count) and wires the
	 * header's click handlers.
	 */
	private void showDetail(final JSONObject jo) {
		if (jo == null) {
			vHead.setVisibility(View.GONE);
		} else {
			vHead.setVisibility(View.VISIBLE);
			final TextView vTitle = (TextView) vHead.findViewById(R.id.title);
			TextView vContactCity = (TextView) vHead.findViewById(R.id.contact_city);
			TextView vContactName = (TextView) vHead.findViewById(R.id.contact_name);
			TextView vType = (TextView) vHead.findViewById(R.id.notice_type);
			TextView vTime = (TextView) vHead.findViewById(R.id.notice_time);
			TextView vContent = (TextView) vHead.findViewById(R.id.content);
			TazuGridPhotoShowView vImages = (TazuGridPhotoShowView) vHead.findViewById(R.id.notices_img);
			TextView vAddNotice = (TextView) vHead.findViewById(R.id.add_notice);

			TextView vMobile = (TextView) vHead.findViewById(R.id.notice_mobile);
			TextView vMail = (TextView) vHead.findViewById(R.id.notice_mail);
			TextView vWechat = (TextView) vHead.findViewById(R.id.notice_wechat);
			TextView vQQ = (TextView) vHead.findViewById(R.id.notice_qq);
			vNoticeLogin = (LinearLayout) vHead.findViewById(R.id.notice_login);
			vNoticeLogout = (ImageView) vHead.findViewById(R.id.notice_logout);
			ImageView vPublisherAvatar = (ImageView) vHead.findViewById(R.id.publisher_avatar);
			TextView vPublisherName = (TextView) vHead.findViewById(R.id.publisher_name);
			TextView vPublisherTime = (TextView) vHead.findViewById(R.id.publisher_time);

			// fav, is_dig and is_self count as true only when equal to 1; any other value or a
			// missing key counts as false.
			mIsFav = jo.optInt("fav") == 1;
			setFavStatus();
			mIsdig = jo.optInt("is_dig") == 1;
			mDigNum = jo.optInt("dig_num");
			mStatus = jo.optInt("status");
			setDigStatus();

			// The share image is downloaded to a file named after the notice id so the share
			// dialog can be given a local path; only success sets mPath.
			mShareJson = jo.optJSONObject("share");
			if (mShareJson != null) {
				String imageUrl = mShareJson.optString("image");
				NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH, "notice_" + mId + ".lcjpg", new ContentListener<String>() {

					@Override
					public void onSuccess(String result) {
						mPath = result;
					}

					@Override
					public void onError(String msg) {
					}

					@Override
					public void onPreExecute() {
					}
				});
			}

			final JSONObject joUser = jo.optJSONObject("user");
			if (joUser != null) {
				String avatar = ImageUrlUtil.get210Url(joUser.optString("avatar"));
				ImageLoader.instance().displayCircleImage(vPublisherAvatar, avatar);
				vPublisherName.setText(joUser.optString("nickname"));
				vPublisherAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
						intent.putExtra("isFav", false);
						intent.putExtra("id", joUser.optString("uid"));
						startActivity(intent);
					}
				});
				vPublisherName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
						intent.putExtra("isFav", false);
						intent.putExtra("id", joUser.optString("uid"));
						startActivity(intent);
					}
				});
			}

			long publishTime = jo.optLong("publish_time");
			// publish_time is in seconds and is multiplied by 1000 for the millisecond-based
			// formatter, so 1500 becomes 1500000.
			vPublisherTime.setText(PublicFunction.getPublishTimeByMillis(publishTime * 1000) + "发布");

			vTitle.setText(jo.optString("title"));
			vContactName.setText(jo.optString("contact_name"));
			vContactCity.setText(jo.optString("city_name"));
			vType.setText(jo.optString("type_name"));
			vTime.setText(jo.optString("time"));
			vContent.setText(jo.optString("content"));
			JSONArray jaAdd = jo.optJSONArray("add_items");
			showAddInfo(jaAdd);
			vImages.setShowMode(0);
			JSONArray jaImages = jo.optJSONArray("images");
			List<String> imgs = null;
			// Empty entries are dropped, so an images array holding only empty strings hides the
			// grid just as a missing array does.
			if (jaImages != null) {
				imgs = new ArrayList<String>();
				for (int i = 0; i < jaImages.length(); i++) {
					String img = jaImages.optString(i);
					if (!StringUtil.isEmpty(img)) {
						imgs.add(img);
					}
				}
			}
			if (imgs == null || imgs.size() == 0) {
				vImages.setVisibility(View.GONE);
			} else {
				vImages.setVisibility(View.VISIBLE);
				vImages.setSource(imgs);
			}
			// Each contact line is shown only when its field is non-empty; the text set here is
			// what the click handlers below read back.
			if (StringUtil.isEmpty(jo.optString("mobile"))) {
				vMobile.setVisibility(View.GONE);
			} else {
				vMobile.setVisibility(View.VISIBLE);
				vMobile.setText(jo.optString("mobile"));
			}
			if (StringUtil.isEmpty(jo.optString("email"))) {
				vMail.setVisibility(View.GONE);
			} else {
				vMail.setVisibility(View.VISIBLE);
				vMail.setText(jo.optString("email"));
			}
			if (StringUtil.isEmpty(jo.optString("wechat"))) {
				vWechat.setVisibility(View.GONE);
			} else {
				vWechat.setVisibility(View.VISIBLE);
				vWechat.setText(jo.optString("wechat"));
			}
			if (StringUtil.isEmpty(jo.optString("qq"))) {
				vQQ.setVisibility(View.GONE);
			} else {
				vQQ.setVisibility(View.VISIBLE);
				vQQ.setText(jo.optString("qq"));
			}
			// Shows either the contact details or the logged-out placeholder according to the
			// current user; onResume repeats this so a login done elsewhere takes effect on
			// return.
			setContactStatus();

			mCommentCount = jo.optInt("comment_num");
			setCommentCount();


			// Only the publisher sees the append and delete controls, while the comment button is
			// shown to everyone once the detail loads.
			boolean mIsMine = jo.optInt("is_self") == 1;
			if (mIsMine) {
				vAddNotice.setVisibility(View.VISIBLE);
				vDelNotice.setVisibility(View.VISIBLE);
			} else {
				vAddNotice.setVisibility(View.GONE);
				vDelNotice.setVisibility(View.GONE);
			}
			vWriteMsg.setVisibility(View.VISIBLE);
			vMobile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String mobile = vMobile.getText().toString();
					if (!StringUtil.isEmpty(mobile)) {
						PublicFunction.call(getApplicationContext(), mobile);
					}
				}
			});

			vMail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String mail = vMail.getText().toString();
					if (!StringUtil.isEmpty(mail)) {
						// ACTION_SENDTO with a mailto URI targets mail apps, and the notice title
						// becomes the subject.
						Intent data = new Intent(Intent.ACTION_SENDTO);
						data.setData(Uri.parse("mailto:" + mail));
						data.putExtra(Intent.EXTRA_SUBJECT, vTitle.getText().toString());
						startActivity(data);
					}
				}
			});
			vWechat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String wechat = vWechat.getText().toString();
					if (!StringUtil.isEmpty(wechat)) {
						// WeChat and QQ ids are copied to the clipboard rather than opened, with a
						// toast confirming the copy.
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text", wechat);
						cmb.setPrimaryClip(clip);
						UIUtil.showShortMessage("微信号已复制到剪贴板");
					}
				}
			});

			vQQ.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String qq = vQQ.getText().toString();
					if (!StringUtil.isEmpty(qq)) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("simple text", qq);
						cmb.setPrimaryClip(clip);
						UIUtil.showShortMessage("QQ号已复制到剪贴板");
					}
				}
			});

			vImages.setItemOnClickListener(new GridPhotoShowItemClickListener() {

				@Override
				public void itemClick(List<String> mPicUrls, int pos) {
					Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
					if (mPicUrls != null) {
						// The photo list and tapped index go through the shared
						// LCApplication.mHashMap under the keys list and index instead of intent
						// extras; the viewer is started only when the list is non-null.
						LCApplication.mHashMap.put("list", mPicUrls);
						LCApplication.mHashMap.put("index", pos);
						startActivity(intent);
					}
				}

				@Override
				public void videoPlayClick(String videourl) {

				}

				@Override
				public void delClick(List<String> dataList, int pos) {
				}

				@Override
				public void moreClick(List<String> dataList, int pos) {
				}
			});
			vAddNotice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					showAddView();
				}
			});
		}
	}

	private void setContactStatus() {
		// Runs from onResume as well as from showDetail; before the first detail load both views
		// are null and nothing is done.
		if (vNoticeLogin == null || vNoticeLogout == null) {
			return;
		}
		User user = ConfigManager.getUser();
		if (user == null) {
			vNoticeLogin.setVisibility(View.GONE);
			vNoticeLogout.setVisibility(View.VISIBLE);
		} else {
			vNoticeLogin.setVisibility(View.VISIBLE);
			vNoticeLogout.setVisibility(View.GONE);
		}
		vNoticeLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LoginBeforeActivity.class);
			}
		});
	}

	private void setFavStatus() {
		int resId = R.mipmap.ic_fav;
		if (mIsFav) {
			resId = R.mipmap.ic_fav_active;
		}
		vFav.setImageResource(resId);
	}

	private void setDigStatus() {
		LinearLayout vDigLayout = (LinearLayout) vHead.findViewById(R.id.dig_layout);
		ImageView vDigStatus = (ImageView) vHead.findViewById(R.id.dig_status);
		TextView vDisText = (TextView) vHead.findViewById(R.id.dig_text);
		TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);
		if (mIsdig) {
			vDigStatus.setImageResource(R.mipmap.dig_y);
			vDisText.setText("赞");
		} else {
			vDigStatus.setImageResource(R.mipmap.dig_n);
			vDisText.setText("赞");
		}
		// A zero count shows a single space instead of 0.
		if (mDigNum == 0) {
			vDigCount.setText(" ");
		} else {
			vDigCount.setText(mDigNum + "");
		}
		// Status 1 falls through to default, which only breaks; any status outside 0 to 3 leaves
		// the like area's visibility as it was.
		switch (mStatus) {
		case 0:
		case 2:
		case 3:
			vDigLayout.setVisibility(View.GONE);
			break;
		case 1:
			vDigLayout.setVisibility(View.VISIBLE);
		default:
			break;
		}

		vDigLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				User user = ConfigManager.getUser();
				if (user == null) {
					startActivity(LoginBeforeActivity.class);
				} else {
					// Toggles optimistically: a liked notice loses one, an unliked one gains one,
					// and the result is clamped at zero, so a liked notice with count 0 stays 0.
					// setDigStatus then redraws and re-registers this listener before the request
					// goes out, and the server result is only shown as a message.
					if (mIsdig) {
						mDigNum -= 1;
					} else {
						mDigNum += 1;
					}
					if (mDigNum <= 0) {
						mDigNum = 0;
					}
					mIsdig = !mIsdig;
					setDigStatus();
					NormalManager.instance().dig("notice", mId, new ContentListener<ServiceInfo>() {

						@Override
						public void onSuccess(ServiceInfo result) {
							UIUtil.showShortMessage(result.getMsg());
						}

						@Override
						public void onError(String msg) {
							UIUtil.showShortMessage(msg);
						}

						@Override
						public void onPreExecute() {
						}
					});
				}

			}
		});
	}

	/**
	 * Opens the dialog used for both new comments and replies. replyID is empty for a new comment
	 * or holds the replied comment's id, and content pre-fills the box with the cursor at its end,
	 * e.g. after the prefix 回复 nickname : built by the reply button.
	 */
	private void showWriteMsgView(final String replyID, String title, String content) {
		View view = View.inflate(getApplicationContext(), R.layout.view_feedback, null);
		DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
		dialogUtil.showCustomDialog(this, view);
		final Dialog dialog = dialogUtil.getCurDialog();
		TextView vTitle = (TextView) view.findViewById(R.id.dialog_title);
		vTitle.setText(title);
		ImageView vClose = (ImageView) view.findViewById(R.id.close);
		vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final EditText vFeedback = (EditText) view.findViewById(R.id.et_feekback);
		TextView vCommit = (TextView) view.findViewById(R.id.commit);
		if (content != null) {
			vFeedback.setText(content);
			vFeedback.setSelection(content.length());
		}
		vCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = vFeedback.getText().toString();
				// Empty text is ignored, and isCommit stops a second submit while a request is
				// pending.
				if (!StringUtil.isEmpty(content) && !isCommit) {
					NormalManager.instance().comment("notice", mId, content, replyID, new ContentListener<JSONObject>() {

						@Override
						public void onSuccess(JSONObject result) {
							UIUtil.showShortMessage(result.optString("message"));
							JSONObject jo = PublicFunction.createNewComment(content);
							if (mInfoList == null) {
								mInfoList = new ArrayList<JSONObject>();
							}
							// The new comment is built locally from the typed text and placed
							// first in the list instead of reloading, and the header count goes up
							// by one.
							mInfoList.add(0, jo);
							mListAdapter.setDataSource(mInfoList);
							
							mCommentCount++;
							setCommentCount();
							
							// Position 1 is the first comment row, just below the header, where
							// the new comment was inserted.
							vList.setSelection(1);
							dialog.dismiss();
							isCommit = false;
						}

						@Override
						public void onError(String msg) {
							UIUtil.showShortMessage(msg);
							isCommit = false;
						}

						@Override
						public void onNetWorkError() {
							isCommit = false;
						}

						@Override
						public void onPreExecute() {
							isCommit = true;
						}
					});
				}
			}

		});
	}
	
	private void setCommentCount() {
		LinearLayout vCommentLayout = (LinearLayout) vHead.findViewById(R.id.comment_layout);
		TextView vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);
		// The count line is hidden at zero or below, e.g. after deleting the last comment, and
		// otherwise shows the number followed by 条留言.
		if (mCommentCount <= 0) {
			vCommentLayout.setVisibility(View.GONE);
		} else {
			vCommentLayout.setVisibility(View.VISIBLE);
			vCommentCount.setText(mCommentCount + "条留言");
		}
	}
	/**
	 * Notes appended in this session; it starts null and does not hold the add_items received with
	 * the detail.
	 */
	private JSONArray mAddJsonArray;

	private void showAddView() {
		View view = View.inflate(getApplicationContext(), R.layout.view_feedback, null);
		DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
		dialogUtil.showCustomDialog(this, view);
		final Dialog dialog = dialogUtil.getCurDialog();
		TextView vTitle = (TextView) view.findViewById(R.id.dialog_title);
		vTitle.setText("追加告示");
		ImageView vClose = (ImageView) view.findViewById(R.id.close);
		vClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final EditText vFeedback = (EditText) view.findViewById(R.id.et_feekback);
		TextView vCommit = (TextView) view.findViewById(R.id.commit);
		vCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = vFeedback.getText().toString();
				// Empty text is ignored. On success a note holding a yyyy.MM.dd time string from
				// PublicFunction.getTimeByMillis and the typed content is stored at index 0 of
				// mAddJsonArray and passed to showAddInfo, then the dialog closes; on error it
				// stays open.
				if (!StringUtil.isEmpty(content)) {
					NormalManager.instance().addNotice(mId, content, new ContentListener<String>() {

						@Override
						public void onSuccess(String result) {
							UIUtil.showShortMessage(result);
							if (mAddJsonArray == null) {
								mAddJsonArray = new JSONArray();
							}
							JSONObject jo = new JSONObject();
							String time = PublicFunction.getTimeByMillis("yyyy.MM.dd", 0);
							try {
								jo.putOpt("time", time);
								jo.putOpt("content", content);
								mAddJsonArray.put(0, jo);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							showAddInfo(mAddJsonArray);

							dialog.dismiss();
						}

						@Override
						public void onError(String msg) {
							UIUtil.showShortMessage(msg);
						}

						@Override
						public void onPreExecute() {
						}
					});
				}
			}

		});
	}

	/**
	 * Adds one row per object in the array to the add_layout container, skipping entries that are
	 * not objects; a null or empty array hides the container.
	 */
	private void showAddInfo(JSONArray jaAdd) {
		LinearLayout vAddLayout = (LinearLayout) findView(R.id.add_layout);
		if (jaAdd != null && jaAdd.length() > 0) {
			vAddLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < jaAdd.length(); i++) {
				JSONObject jo = jaAdd.optJSONObject(i);
				if (jo != null) {
					View view = createSingleAddView(jo);
					vAddLayout.addView(view);
				}
			}
		} else {
			vAddLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds one appended-note row from its time and content strings; missing keys show as empty
	 * text.
	 */
	public View createSingleAddView(JSONObject info) {
		View view = View.inflate(getApplicationContext(), R.layout.item_addinfo, null);
		TextView vTime = (TextView) view.findViewById(R.id.time);
		TextView vContent = (TextView) view.findViewById(R.id.content);
		vTime.setText(info.optString("time"));
		vContent.setText(info.optString("content"));
		return view;
	}

	/**
	 * Sends the favourite toggle for this notice; the caller has already flipped the local flag
	 * and icon.
	 */
	private void fav() {
		NormalManager.instance().fav("notice", mId, new ContentListener<String>() {

			@Override
			public void onSuccess(String result) {
				UIUtil.showShortMessage(result);
			}

			@Override
			public void onError(String msg) {
				UIUtil.showShortMessage(msg);
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	/**
	 * The loading dialog lives in the listener so success and error can both dismiss it. The first
	 * comment page is requested only after the detail is shown, so the header is filled before
	 * comments appear.
	 */
	private void getDetail(String id) {
		NormalManager.instance().getNoticesDetail(id, new ContentListener<JSONObject>() {
			private Dialog vLoadingDialog = null;

			@Override
			public void onSuccess(JSONObject result) {
				showDetail(result);
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
				getCommentList(mId);
			}

			@Override
			public void onError(String msg) {
				if (vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
			}

			@Override
			public void onPreExecute() {
				vLoadingDialog = DialogUtil.createLoadingDialog(NoticesDetailActivity.this);
			}
		});
	}

	/**
	 * Guards getCommentList so scroll events firing while a page loads do not start duplicate
	 * requests for the same mCurPage; set in onPreExecute and cleared on success or error.
	 */
	boolean isLoading = false;

	private void getCommentList(String id) {
		if (isLoading) {
			return;
		}
		NormalManager.instance().getNoticesComments("notice", id, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

			@Override
			public void onSuccess(ResultInfo<JSONObject> result) {
				mTotalPage = result.getTotalPage();
				// Page 1, or a list that is still null or empty, replaces the data, and later
				// pages are appended. For example, after page 1 with 20 comments, page 2 adds its
				// rows after them and mCurPage becomes 3.
				if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
					mInfoList = result.getInfoList();
				} else {
					mInfoList.addAll(result.getInfoList());
				}
				mListAdapter.setDataSource(mInfoList);
				mCurPage++;
				isLoading = false;
			}

			@Override
			public void onError(String msg) {
				isLoading = false;
			}

			@Override
			public void onPreExecute() {
				isLoading = true;
				if (mCurPage == 1) {
					if (mInfoList != null && mInfoList.size() == 0) {
					}
				}

			}
		});
	}

	/**
	 * pos is the row's index in mInfoList as passed to bindView. A row with no info or no id is
	 * removed locally without a request; otherwise it is removed and the count lowered only after
	 * the server confirms, and an error leaves the row in place.
	 */
	private void delComment(final JSONObject info, final int pos) {
		if (info == null || StringUtil.isEmpty(info.optString("id"))) {
			mInfoList.remove(pos);
			mListAdapter.setDataSource(mInfoList);
			mCommentCount--;
			setCommentCount();
			return;
		}
		NormalManager.instance().delComment(info.optString("id"), new ContentListener<String>() {

			@Override
			public void onSuccess(String result) {
				mInfoList.remove(pos);
				mListAdapter.setDataSource(mInfoList);
				mCommentCount--;
				setCommentCount();

			}

			@Override
			public void onError(String msg) {
			}

			@Override
			public void onPreExecute() {
			}
		});
	}

	@Override
	protected void onResume() {
		// Refreshes the contact area each time the screen returns, so a login done elsewhere
		// reveals the contact details.
		setContactStatus();
		super.onResume();
	}

	/**
	 * Binds each comment JSON object to an item_notice_msg row; row views are looked up in
	 * initView and filled in bindView.
	 */
	private class CommentListAdapter extends EfficientAdapter<JSONObject> {

		CommentListAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_notice_msg;
		}

		@Override
		protected void initView(View v) {
			// The holder is stored under the R.id.tag_view key, and bindView reads it back with
			// the same key.
			if (v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
				holder.vNickname = (TextView) v.findViewById(R.id.nickname);
				holder.vIsPublisher = (TextView) v.findViewById(R.id.is_publisher);
				holder.vTime = (TextView) v.findViewById(R.id.time);
				holder.vDigCount = (TextView) v.findViewById(R.id.dig_count);
				holder.vDigStatus = (ImageView) v.findViewById(R.id.dig_status);
				holder.vContent = (TextView) v.findViewById(R.id.content);
				holder.vReplay = (TextView) v.findViewById(R.id.repaly);
				holder.vDel = (TextView) v.findViewById(R.id.del);
				v.setTag(R.id.tag_view, holder);
			}

		}

		@Override
		protected void bindView(View view, final JSONObject info, final int position) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			if (info != null) {
				int digCount;
				String id = info.optString("id");
				// A row whose id equals -0426 hides the like count, like button and reply; its
				// delete visibility is decided again further down.
				if ("-0426".equals(id)) {
					holder.vDigCount.setVisibility(View.GONE);
					holder.vDigStatus.setVisibility(View.GONE);
					holder.vReplay.setVisibility(View.GONE);
					holder.vDel.setVisibility(View.VISIBLE);
				} else {
					holder.vDigCount.setVisibility(View.VISIBLE);
					holder.vDigStatus.setVisibility(View.VISIBLE);
					holder.vReplay.setVisibility(View.VISIBLE);
					holder.vDel.setVisibility(View.GONE);
				}
				holder.vNickname.setText(info.optString("nickname"));
				boolean isPublisher = info.optInt("is_publisher") == 1;
				if (isPublisher) {
					holder.vIsPublisher.setVisibility(View.VISIBLE);
				} else {
					holder.vIsPublisher.setVisibility(View.GONE);
				}
				String content = info.optString("content");
				// Content starting with 回复 is passed to setTextViewMultiColor with range 0 to 2
				// and colour gray1, so the reply prefix stands apart from the text.
				if (content != null && content.startsWith("回复")) {
					PublicFunction.setTextViewMultiColor(holder.vContent, content, 0, 2, getResources().getColor(R.color.gray1));
				} else {
					holder.vContent.setText(content);
				}
				boolean isSelf = info.optInt("is_self") == 1;
				// After this block, delete is visible only for the user's own comments whose id is
				// not -0426.
				if (isSelf && !"-0426".equals(id)) {
					holder.vDel.setVisibility(View.VISIBLE);
				} else {
					holder.vDel.setVisibility(View.GONE);
				}

				// A count of zero or less shows no number; liked rows use main red text and the on
				// icon, the rest gray and the off icon.
				digCount = info.optInt("dig_num");
				if (digCount <= 0) {
					holder.vDigCount.setText("");
				} else {
					holder.vDigCount.setText(digCount + "");
				}

				boolean isDig = info.optInt("is_dig") == 1;
				if (isDig) {
					holder.vDigCount.setTextColor(getResources().getColor(R.color.main_red));
					holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
				} else {
					holder.vDigCount.setTextColor(getResources().getColor(R.color.gray1));
					holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
				}
				String avatar = ImageUrlUtil.get210Url(info.optString("avatar"));
				ImageLoader.instance().displayCircleImage(holder.vAvatar, avatar);
				holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000));

				holder.vAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
						intent.putExtra("id", info.optString("uid"));
						startActivity(intent);
					}
				});
				holder.vNickname.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
						intent.putExtra("id", info.optString("uid"));
						startActivity(intent);
					}
				});
				holder.vReplay.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = ConfigManager.getUser();
						if (user == null) {
							startActivity(LoginBeforeActivity.class);
						} else {
							// The reply passes this comment's id as replyID and pre-fills 回复 with
							// the commenter's nickname and a colon.
							showWriteMsgView(info.optString("id"), "回复留言", "回复 " + info.optString("nickname") + " : ");
						}

					}
				});
				holder.vDel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletion asks for confirmation first; delComment then receives this
						// row's object and position.
						final ConfirmDialog dialog = new ConfirmDialog(NoticesDetailActivity.this, "确认删除这条评论?");
						dialog.setOkBtnClicklistener(new OnClickListener() {

							@Override
							public void onClick(View okView) {
								delComment(info, position);
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				});
				// The count is taken from info's dig_num at tap time, and not from the TextView.
				// Writing is_dig and dig_num back into info keeps later rebinds of this row in step
				// with the optimistic change. For example, with dig_num 3 and not yet dug, a tap shows
				// 4 and stores 4.
				holder.vDigStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						User user = ConfigManager.getUser();
						if (user == null) {
							startActivity(LoginBeforeActivity.class);
						} else {
							boolean isDig = info.optInt("is_dig") == 1;
							int newDigCount;
							if (isDig) {
								newDigCount = info.optInt("dig_num") - 1;

								holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
								holder.vDigCount.setTextColor(getResources().getColor(R.color.gray1));
							} else {
								newDigCount = info.optInt("dig_num") + 1;
								holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
								holder.vDigCount.setTextColor(getResources().getColor(R.color.main_red));
							}
							isDig = !isDig;
							if (newDigCount <= 0) {
								holder.vDigCount.setText("");
							} else {
								holder.vDigCount.setText(newDigCount + "");
							}
							try {
								if (isDig) {
									info.putOpt("is_dig", 1);
								} else {
									info.putOpt("is_dig", 0);
								}
								info.putOpt("dig_num", newDigCount);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>() {

								@Override
								public void onSuccess(ServiceInfo result) {
									UIUtil.showShortMessage(result.getMsg());
								}

								@Override
								public void onError(String msg) {
									UIUtil.showShortMessage(msg);
								}

								@Override
								public void onPreExecute() {
								}
							});
						}

					}
				});
			}

		}

		/**
		 * Holds a row's child views so bindView does not search for them on each bind.
		 */
		private class ViewHolder {
			private ImageView vAvatar;
			private TextView vNickname;
			private TextView vIsPublisher;
			private TextView vTime;
			private TextView vDigCount;
			private ImageView vDigStatus;
			private TextView vContent;
			private TextView vReplay;
			private TextView vDel;
		}
	}
}
