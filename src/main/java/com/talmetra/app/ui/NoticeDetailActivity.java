/*
 * Shows one notice with its comments and lets the viewer comment, reply, like, favourite, share,
 * append to or delete it. init reads the notice id from the launching intent, builds the comment
 * adapter and calls getDetail. When getDetail succeeds, showDetail fills the list header, and only
 * then does getCommentList load the first page of comments. The header's favourite, like, contact
 * and comment-count views are driven by the shared fields mIsFav, mIsDig, mDigNum, mStatus and
 * mCommentCount, which the handlers change around NormalManager requests. Reply state lives in
 * mReplyID and mPos: the adapter's reply callback sets it, and the send handler uses it and then
 * clears it.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.CommentListAdapter;
import com.talmetra.app.utils.CommentListAdapter.CommentCallback;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.TazuGridPhotoShowView;
import com.talmetra.app.widget.TazuGridPhotoShowView.GridPhotoShowItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {

    private ImageView   vBack       = null;
    private ImageView   vShare;
    private ImageView   vFav;
    private ListView    vList;
    private TextView    vSend;
    private EditText    vComment;
    /**
     * Lives inside the header view, not the activity layout, and is shown while a reply target is
     * set.
     */
    private TextView    vCancelReply  = null;

    /**
     * Notice id from the launching intent. It is used by the server requests, the share-image file
     * name, the footer intent and the result of finish.
     */
    private String      mId;
    private String      mReplyID;                                                           // id of the comment being replied to
    /**
     * True while a comment request is in flight. It is set in onPreExecute and reset on success,
     * error and network error, and the send handler ignores taps while it is set.
     */
    private boolean     isCommit      = false;

    private int         mPos          = -1;                                 // list position of the comment being replied to, -1 when none

    /**
     * Share payload from the detail response, read for url, image, title and desc. While it is
     * null, the share button does nothing.
     */
    private JSONObject  mShareJson;
    /**
     * Local path of the downloaded share image. It stays null until the download started in
     * showDetail reports success, and it is handed to the share dialog.
     */
    private String      mPath;

    private CommentListAdapter  mListAdapter  = null;
    /**
     * Rows shown by the comment adapter. It is null until a comment page loads or a comment is
     * sent.
     */
    private List<JSONObject>    mInfoList     = null;

    /**
     * Favourite flag, set from the detail response, flipped on each tap by a logged-in user and
     * returned by finish.
     */
    private boolean             mIsFav           ;
    private boolean             mIsDig;
    /**
     * Like count shown in the header. A tap moves it by one and keeps it at zero or above; it is
     * returned by finish.
     */
    private int                 mDigNum;
    /**
     * Notice status from the detail response. setDigStatus uses it to decide whether the like
     * control is visible.
     */
    private int                 mStatus;

    /**
     * Becomes true only after the server confirms deletion, so that finish can report it.
     */
    private boolean             mIsDelete     = false;

    private LinearLayout        vNoticeLogin;
    private ImageView           vNoticeLogout;

    /**
     * Entries appended through showAddView during this screen's life. It is created on the first
     * successful append.
     */
    private JSONArray           mAddJsonArray;

    private View                vHead;
    private View                vFoot;

    /**
     * Comment total shown in the header. It is seeded from comment_num, raised by a new top-level
     * comment and lowered by a delete.
     */
    private int                 mCommentCount = 0;
   
    /**
     * Keeps getCommentList from starting a second load while one is running.
     */
    boolean isLoading = false;
    
    /**
     * Passes the screen layout to the base class. setListeners and init dereference views that
     * findViews assigns, so they depend on findViews having run first.
     */
    public NoticeDetailActivity() {
        super(R.layout.activity_noticesdetail);
    }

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
        vSend = (TextView) findView(R.id.send);
        vComment = (EditText) findView(R.id.comment_edit);

        // The header and footer are inflated on their own and added to the list, so their children
        // are found through vHead and vFoot rather than the activity.
        vHead = View.inflate(getApplicationContext(), R.layout.view_notice_detail, null);
        vCancelReply = (TextView) vHead.findViewById(R.id.cancel_reply);
        
        vFoot = View.inflate(getApplicationContext(), R.layout.view_comment_foot, null);

        // The header becomes list row 0 and the footer the last row. The send handler's
        // setSelection(1) for a new comment relies on the header being row 0.
        vList.addHeaderView(vHead);
        vList.addFooterView(vFoot);

    }

    @Override
    protected void setListeners() {
        
        // Opens the full comment list for this notice. getCommentList makes the footer visible
        // only when comments exceed the cap.
        vFoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("type", "notice");
                startActivity(intent);
                
            }
        });
        
        // cancel replying to a comment
        vCancelReply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clears both reply fields and restores the default hint, so the next send posts a
                // top-level comment instead of a reply.
                vCancelReply.setVisibility(View.GONE);
                mReplyID = null;
                mPos = -1;
                vComment.setHint("说点什么吧");
                UIUtil.showShortMessage("取消回复");
            }
        });



        vBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        vShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Does nothing until a detail response has supplied a share object.
                if (mShareJson != null) {

                    ShareUtil shareUtil = new ShareUtil(NoticeDetailActivity.this);
                    String shareUrl = mShareJson.optString("url");
                    String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
                    String title = mShareJson.optString("title");
                    String desc = mShareJson.optString("desc");

                    // mPath can still be null here if the image download has not finished or did
                    // not succeed.
                    shareUtil.showShareDialog(NoticeDetailActivity.this, title, desc, shareUrl, mPath, imgUrl);

                }
            }
        });

        vFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A logged-out user is sent to login. Otherwise the flag and the icon flip before
                // fav() sends the request, and neither fav() callback changes the flag again.
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    mIsFav = !mIsFav;
                    setFavStatus();
                    fav();
                }

            }
        });

        /**
         * Sends a new comment, or a reply when a comment was picked.
         */
        vSend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A logged-out user goes to login. Otherwise the typed text is sent as a comment,
                // or as a reply when mReplyID is set.
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {

                    String content = vComment.getText().toString();
                    // Empty input is ignored and no request is made.
                    if (StringUtil.isEmpty(content)) {
                        return;
                    }

                    // Drops taps while an earlier comment request is still marked in flight.
                    if (isCommit) {
                        return;
                    }

                    // A null mReplyID posts a top-level comment; otherwise the request carries the
                    // id of the comment being replied to.
                    NormalManager.instance().comment("notice", mId, content, mReplyID, new ContentListener<JSONObject>() {

                        @Override
                        public void onPreExecute() {

                            isCommit = true;
                        }

                        @Override
                        public void onSuccess(JSONObject result) {

                            // The server's commentinfo object becomes the row placed into the
                            // list.
                            JSONObject jo = result.optJSONObject("commentinfo");

                            UIUtil.showShortMessage(result.optString("message"));

                            // The list can still be null if no comment page has loaded yet.
                            if (mInfoList == null) {
                                mInfoList = new ArrayList<JSONObject>();
                            }

                            // A negative mPos means a new top-level comment: it goes to index 0
                            // and the count rises by one, so a count of 4 becomes 5. A reply
                            // instead replaces the row at mPos and leaves the count unchanged.
                            if (mPos < 0) {
                                mPos = 0;
                                mCommentCount++;
                                setCommentCount();
                                mInfoList.add(mPos, jo);
                                vList.setSelection(1); // position 0 is the header
                            } else {
                                mInfoList.remove(mPos);
                                mInfoList.add(mPos, jo);
                                vList.setSelection(mPos);
                            }

                            // Hands the changed list to the adapter so the rows redraw.
                            mListAdapter.setDataSource(mInfoList);

                            isCommit = false;

                            // Resets the input, reply target, hint and position, so the next send
                            // starts as a top-level comment.
                            vComment.setText("");
                            mReplyID = null;
                            vComment.setHint("说点什么吧");
                            mPos = -1;
                            // Hides the soft keyboard after a successful send.
                            InputMethodManager inputManager = (InputMethodManager)  vComment.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(vComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        }

                        @Override
                        public void onError(String msg) {

                            // On failure the typed text and reply target are kept, so the user can
                            // send again.
                            UIUtil.showShortMessage(msg);
                            isCommit = false;
                        }

                        @Override
                        public void onNetWorkError() {

                            // A network failure only unlocks sending; no message is shown.
                            isCommit = false;
                        }
                    });
                }

            }
        });

    }

    @Override
    public void finish() {

        // Every exit through finish, including back and a successful deletion, returns the id, the
        // deletion flag, the favourite flag and the like count with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("id", mId);
        intent.putExtra("isDelete", mIsDelete);
        intent.putExtra("isFav", mIsFav);
        intent.putExtra("num", mDigNum);

        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void init() {

        vComment.setHint("说点什么吧");
        // Hides the still-empty header until getDetail supplies data.
        showDetail(null);

        // The id is read before the adapter is built, because the adapter receives it.
        mId = getIntent().getStringExtra("id");
        // mInfoList is still null at this point; getCommentList later supplies the rows through
        // setDataSource.
        mListAdapter = new CommentListAdapter(this, mId, "notice", getApplicationContext(), mInfoList);

        mListAdapter.setCommentCallback(new CommentCallback() {

            @Override
            public void delClick(JSONObject info, int pos) {

                // The adapter reports which row to delete; delComment decides whether a server
                // call is needed.
                delComment(info, pos);
            }

            @Override
            public void replyClick(final JSONObject info, final int pos) {

                // Hint text that starts with the target's nickname, shown as the reply prompt.
                final String replyID = info.optString("id");
                final String content = "回复 " +info.optString("nickname") + " : ";

                // A confirm dialog is used only when text is already typed, a reply target is
                // already set, and the newly picked comment is a different one. For example,
                // typing a reply to comment 7 and then picking comment 9 asks first. Picking
                // comment 7 again, or picking any comment with an empty box, switches at once.
                if (!StringUtil.isEmpty(vComment.getText().toString()) && !replyID.equals(mReplyID) && !StringUtil.isEmpty(mReplyID)) {
                    final ConfirmDialog dialog = new ConfirmDialog(NoticeDetailActivity.this, "", "回复 " +info.optString("nickname"));
                    dialog.setOkBtnClicklistener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Confirming sets the same reply fields as the direct path, but does
                            // not move focus or open the keyboard.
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

                    // Focus and the soft keyboard are requested so the reply can be typed right
                    // away.
                    vComment.setFocusable(true);
                    vComment.setFocusableInTouchMode(true);
                    vComment.requestFocus();
                    mPos = pos;

                    InputMethodManager inputManager = (InputMethodManager)  vComment.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput( vComment, 0);

                }
            }
        });

        vList.setAdapter(mListAdapter);

        // Loads the notice; its comments load from the success callback.
        getDetail(mId);

    }

    /**
     * Fills the header from a detail response, or hides it when given null. Optional fields hide
     * their rows when missing or empty, and several listeners set here read this response or the
     * views it filled.
     */
    private void showDetail(JSONObject jo) {

        if (jo == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);

            TextView vTitle = (TextView) vHead.findViewById(R.id.title);

            LinearLayout vNoticeTimeLayout = (LinearLayout) vHead.findViewById(R.id.notice_time_layout);
            TextView vTime = (TextView) vHead.findViewById(R.id.notice_time);

            LinearLayout vNoticeDurationLayout = (LinearLayout) vHead.findViewById(R.id.notice_duration_layout);
            TextView vNoticeDuration = (TextView) vHead.findViewById(R.id.notice_duration);

            LinearLayout vLocationLayout = (LinearLayout) vHead.findViewById(R.id.location_layout);
            TextView vContent = (TextView) vHead.findViewById(R.id.content);
            TextView vLocation = (TextView) vHead.findViewById(R.id.location);
            TazuGridPhotoShowView vImages = (TazuGridPhotoShowView) vHead.findViewById(R.id.notices_img);
            TextView vAddNotice = (TextView) vHead.findViewById(R.id.add_notice);
            TextView vDelNotice = (TextView) vHead.findViewById(R.id.notice_del);
            TextView vReportNotice = (TextView) vHead.findViewById(R.id.report_notice);

            MultipleTextView vTagLayout = (MultipleTextView) vHead.findViewById(R.id.tag_layout);

            // contact info
            TextView vMobile = (TextView) vHead.findViewById(R.id.notice_mobile);
            TextView vMail = (TextView) vHead.findViewById(R.id.notice_mail);
            TextView vWechat = (TextView) vHead.findViewById(R.id.notice_wechat);
            TextView vQQ = (TextView) vHead.findViewById(R.id.notice_qq);

            JSONArray jaTag = jo.optJSONArray("tags");
            if (jaTag == null || jaTag.length() == 0) {
                vTagLayout.setVisibility(View.GONE);
            } else {
                // Each tag gets its array index as its id and empty strings are skipped, so ids
                // can have gaps: tags a, empty, b give ids 0 and 2.
                List<BaseInfo <String>> dataList = new ArrayList<BaseInfo <String>>();
                for (int i = 0; i < jaTag.length(); i++) {
                    String tagStr = jaTag.optString(i);
                    if (!StringUtil.isEmpty(tagStr)) {
                        BaseInfo <String> baseInfo = new BaseInfo <String>(i + "", tagStr);
                        dataList.add(baseInfo);
                    }
                }

                vTagLayout.setVisibility(View.VISIBLE);
                vTagLayout.setDataSource(dataList);
                // Every tag is passed as selected, so all of them are shown in the selected state.
                vTagLayout.setSelectedData(dataList);
            }

            // Kept in fields so that setContactStatus, which also runs from onResume, can reach
            // them. They stay null until the first detail response arrives.
            vNoticeLogin = (LinearLayout) vHead.findViewById(R.id.notice_login);
            vNoticeLogout = (ImageView) vHead.findViewById(R.id.notice_logout);
            ImageView vPublisherAvatar = (ImageView) vHead.findViewById(R.id.publisher_avatar);
            TextView vPublisherName = (TextView) vHead.findViewById(R.id.publisher_name);
            TextView vPublisherTime = (TextView) vHead.findViewById(R.id.publisher_time);

            // fav, is_dig and is_self count as true only when equal to 1; any other or missing
            // value counts as false.
            mIsFav = jo.optInt("fav") == 1;
            setFavStatus();


            mIsDig = jo.optInt("is_dig") == 1;
            mDigNum = jo.optInt("dig_num");
            mStatus = jo.optInt("status");

            setDigStatus();

            mShareJson = jo.optJSONObject("share");

            if (mShareJson != null) {
                String imageUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
                // Downloads the share image to a file named after the id, for example id 42 gives
                // notice_42.lcjpg under ConfigManager.IMG_PATH, and keeps the returned path for
                // sharing. A failed download leaves mPath unchanged.
                NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH, "notice_" + mId + ".lcjpg", new ContentListener<String>() {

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
            // The avatar and the name both open the publisher's page by uid. Without a user object
            // they keep their layout contents and get no listener.
            final JSONObject joUser = jo.optJSONObject("user");

            if (joUser != null) {
                String avatar = ImageUrlUtil.get210Url(joUser.optString("avatar"));
                ImageLoader.instance().displayCircleImage(vPublisherAvatar, avatar);
                vPublisherName.setText(joUser.optString("nickname"));

                vPublisherAvatar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", joUser.optString("uid"));

                        startActivity(intent);

                    }
                });
                
                vPublisherName.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", joUser.optString("uid"));

                        startActivity(intent);

                    }
                });
            }

            vPublisherTime.setText(jo.optString("publish_time"));

            // An empty position hides the location row. A non-empty one sets the text and leaves
            // the row's visibility as the layout has it.
            if (StringUtil.isEmpty(jo.optString("position"))) {
                vLocationLayout.setVisibility(View.GONE);
            } else {
                vLocation.setText(jo.optString("position"));
            }

            String type = jo.optString("type");

            // Duration and start time are shown only for notice_house notices that carry the
            // value. Any other type hides both rows.
            if (StringUtil.isEmpty(jo.optString("time_desc")) || !"notice_house".equals(type)) {
                vNoticeDurationLayout.setVisibility(View.GONE);
            } else {
                vNoticeDuration.setText(jo.optString("time_desc"));
            }

            if (StringUtil.isEmpty(jo.optString("start_time")) || !"notice_house".equals(type)) {
                vNoticeTimeLayout.setVisibility(View.GONE);
            } else {
                vTime.setText(jo.optString("start_time"));
            }

            vTitle.setText(jo.optString("title"));
            vContent.setText(jo.optString("content"));

            // appended notice entries
            JSONArray jaAdd = jo.optJSONArray("add_items");
            // Server-provided appended entries are shown as views under the content.
            showAddInfo(jaAdd);

            vImages.setShowMode(0);
            JSONArray jaImages = jo.optJSONArray("images");
            List<String> imgs = null;
            // Empty image strings are dropped. A missing array, or one with only empty strings,
            // hides the grid.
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

            // Each contact row is hidden when its field is empty and shown with the value
            // otherwise.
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

            // Chooses between the contact block and the login prompt, now that both views are
            // assigned.
            setContactStatus();

            // Seeds the comment count from the response and shows or hides the comment header to
            // match.
            mCommentCount = jo.optInt("comment_num");
            setCommentCount();
           

            // is_self of 1 means the viewer published the notice: the add and delete actions are
            // shown and report is hidden. Otherwise it is the reverse.
            boolean mIsMine = jo.optInt("is_self") == 1;

            if (mIsMine) {
                vAddNotice.setVisibility(View.VISIBLE);
                vDelNotice.setVisibility(View.VISIBLE);
                vReportNotice.setVisibility(View.GONE);
            } else {
                vAddNotice.setVisibility(View.GONE);
                vDelNotice.setVisibility(View.GONE);
                vReportNotice.setVisibility(View.VISIBLE);
            }

            // Each contact listener reads the text back from its own view, so it acts on the value
            // showDetail placed there. Empty text does nothing.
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
                        // Opens a mail composer addressed to the notice's email, with the notice
                        // title as the subject.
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

                        // WeChat and QQ ids cannot be dialled or mailed, so they are copied to the
                        // clipboard and a message confirms the copy.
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
                        // The image list and the tapped index are placed in the shared
                        // LCApplication.mHashMap under the keys list and index before the picture
                        // screen starts. A null list starts nothing.
                        LCApplication.mHashMap.put("list", mPicUrls);
                        LCApplication.mHashMap.put("index", pos);
                        startActivity(intent);
                    }

                }

                @Override
                public void delClick(List<String> mPicUrls, int pos) {

                }

                @Override
                public void moreClick(List<String> mPicUrls, int pos) {


                }

			
				@Override
				public void videoPlayClick(String videoUrl) {
					
					
				}
            });
            
            vReportNotice.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                }
            });

            vAddNotice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    showAddView();
                }
            });

            vDelNotice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Deletion needs confirmation. Success sets mIsDelete before finish, so the
                    // caller learns of it. An error only shows the message and leaves the dialog
                    // open.
                    final ConfirmDialog dialog = new ConfirmDialog(NoticeDetailActivity.this, "您的告示即将被删除,此次操作不可恢复,您确认要删除此告示？", "删除告示");
                    dialog.setOkBtnClicklistener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            NormalManager.instance().delNotice(mId, new ContentListener<String>() {

                                @Override
                                public void onPreExecute() {

                                }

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
                            });
                        }
                    });

                    dialog.show();
                }

            });

        }
    }

    /**
     * Does nothing until showDetail has assigned both views. A logged-out viewer sees the tappable
     * login prompt instead of the contact block. onResume repeats this check, so returning from
     * login switches the views.
     */
    private void setContactStatus() {

        if (vNoticeLogin != null && vNoticeLogout != null) {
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

    }

    private void setFavStatus() {

        // Picks the active favourite icon when mIsFav is set, and the plain one otherwise.
        int imgId = R.mipmap.ic_fav;

        if (mIsFav) {
            imgId = R.mipmap.ic_fav_active;
        }

        vFav.setImageResource(imgId);
    }

    /**
     * Redraws the like control from mIsDig, mDigNum and mStatus. Each call sets the click listener
     * again, replacing the previous one.
     */
    private void setDigStatus() {

        LinearLayout vDigLayout = (LinearLayout) vHead.findViewById(R.id.dig_layout);
        ImageView vDigStatus = (ImageView) vHead.findViewById(R.id.dig_status);
        TextView vDisText = (TextView) vHead.findViewById(R.id.dig_text);
        TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);

        if (mIsDig) {
            vDigLayout.setBackgroundResource(R.drawable.dig_bg_y);
            vDigStatus.setImageResource(R.mipmap.dig_y);
            vDisText.setText("已赞");
            vDisText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        } else {
            vDigLayout.setBackgroundResource(R.drawable.dig_bg_n);
            vDigStatus.setImageResource(R.mipmap.dig_n);
            vDisText.setText("赞一下吧");
            vDisText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));

        }

        // A count of zero is shown as a blank instead of 0.
        if (mDigNum == 0) {
            vDigCount.setText(" ");
        } else {
            vDigCount.setText(mDigNum + "");
        }

        // Status 1 shows the like control and 0, 2 or 3 hide it. Any other value leaves its
        // visibility unchanged.
        switch (mStatus) {
        case 0:
        case 2:
        case 3:
            vDigLayout.setVisibility(View.GONE);
            break;
        case 1:
            vDigLayout.setVisibility(View.VISIBLE);

            break;
        }

        vDigLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {

                    // The count moves before the request: liked with 3 becomes 2, and not liked
                    // with 3 becomes 4. The clamp keeps a liked count of 0 at 0 instead of -1. The
                    // callbacks only show a message and leave the local state as it is.
                    if (mIsDig) {
                        mDigNum--;
                    } else {
                        mDigNum++;
                    }
                    if (mDigNum <= 0) {
                        mDigNum = 0;
                    }
                    mIsDig = !mIsDig ? true : false;
                    setDigStatus();

                    NormalManager.instance().dig("notice", mId, new ContentListener<ServiceInfo>() {

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onSuccess(ServiceInfo result) {

                            UIUtil.showShortMessage(result.getMsg());

                        }

                        @Override
                        public void onError(String msg) {

                            UIUtil.showShortMessage(msg);
                        }
                    });

                }

            }
        });
    }

    /**
     * Zero or less hides the comment header. For example, a count of 3 shows the label ending in
     * (3).
     */
    private void setCommentCount() {

        LinearLayout vCommentLayout = (LinearLayout) vHead.findViewById(R.id.comment_layout);
        TextView vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);

        if (mCommentCount <= 0) {
            vCommentLayout.setVisibility(View.GONE);
        } else {
            vCommentLayout.setVisibility(View.VISIBLE);
            vCommentCount.setText("留言区(" + mCommentCount + ")");
        }
    }

    /**
     * Deletes a comment; one without an id is only removed locally.
     * @param info
     * @param pos position in the comment list
     */
    private void delComment(JSONObject info, final int pos) {

        // An entry without a server id is removed from the list and the count with no request. pos
        // must be a valid index into mInfoList.
        if (info == null || StringUtil.isEmpty(info.optString("id"))) {

            mInfoList.remove(pos);
            mListAdapter.setDataSource(mInfoList);
            mCommentCount--;
            setCommentCount();

            return;
        }

        // The row and the count change only after the server confirms; an error leaves both
        // untouched and shows nothing.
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
            public void onError(String msg) {

            }
        });
    }

    /**
     * Shows the dialog for appending text to the notice.
     */
    private void showAddView() {

        // Reuses the feedback layout, giving it the append title.
        View view = View.inflate(getApplicationContext(), R.layout.view_feedback, null);

        final DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(this, view);
        // The dialog reference is taken after showCustomDialog, so the close and commit handlers
        // can dismiss it.
        final Dialog dialog = dialogUtil.getCurDialog();

        TextView vTitle = (TextView) view.findViewById(R.id.dialog_title);
        vTitle.setText("追加告示");

        ImageView vClose = (ImageView) view.findViewById(R.id.close);
        vClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        final EditText vFeedback = (EditText) view.findViewById(R.id.et_feekback);
        TextView vCommit = (TextView) view.findViewById(R.id.commit);

        vCommit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                final String content = vFeedback.getText().toString();
                // Empty input is ignored and no request is made.
                if (StringUtil.isEmpty(content)) {
                    return;
                }

                NormalManager.instance().addNotice(mId, content, new ContentListener<String>() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(String result) {

                        UIUtil.showShortMessage(result);

                        // Created on the first successful append. It holds only the entries
                        // appended through this dialog.
                        if (mAddJsonArray == null) {
                            mAddJsonArray = new JSONArray();
                        }

                        JSONObject jo = new JSONObject();
                        // Date string for the new entry, in yyyy.MM.dd form.
                        String time = PublicFunction.getTimeByMillis("yyyy.MM.dd", 0L);

                        try {
                            jo.putOpt("time", time);
                            jo.putOpt("content", content);
                            // JSONArray.put with an index sets the value at index 0 of
                            // mAddJsonArray.
                            mAddJsonArray.put(0, jo);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }

                        // Passes every entry in mAddJsonArray to showAddInfo, then closes the
                        // dialog.
                        showAddInfo(mAddJsonArray);

                      
                        dialog.dismiss();

                    }

                    @Override
                    public void onError(String msg) {

                        UIUtil.showShortMessage(msg);
                    }
                });

            }
        });
    }

    /**
     * Adds a view for each appended entry.
     * @param jaAdd
     */
    private void showAddInfo(JSONArray jaAdd) {

        // Found through the activity rather than through vHead. Views are added here without
        // removing earlier ones.
        LinearLayout vAddLayout = (LinearLayout) findView(R.id.add_layout);

        // A null or empty array hides the whole appended section.
        if (jaAdd == null || jaAdd.length() <= 0) {
            vAddLayout.setVisibility(View.GONE);
        } else {
            vAddLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i < jaAdd.length(); i++) {

                JSONObject jo = jaAdd.optJSONObject(i);

                // Entries that are not JSON objects are skipped.
                if (jo != null) {

                    View view = createSingleAddView(jo);
                    vAddLayout.addView(view);
                }
            }
        }

    }

    /**
     * Builds the view for one appended entry.
     * @param info
     * @return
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
     * Sends the favourite toggle. The caller has already flipped mIsFav, and both outcomes only
     * show the returned message.
     */
    private void fav() {
        NormalManager.instance().fav("notice", mId, new ContentListener<String>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String result) {

                UIUtil.showShortMessage(result);

            }

            @Override
            public void onError(String msg) {

                UIUtil.showShortMessage(msg);
            }
        });
    }

    /**
     * Loads the notice, then its comments.
     * @param id
     */
    private void getDetail(String id) {

        // The loading dialog is created in onPreExecute and dismissed on both outcomes. Comments
        // load only after the detail succeeds.
        NormalManager.instance().getNoticesDetail(id, new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {

                vLoadingDialog = DialogUtil.createLoadingDialog(NoticeDetailActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {

                showDetail(result);

                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();

                }
               
                // Uses mId, the same value that init passed in as id.
                getCommentList(mId);
            }

            @Override
            public void onError(String msg) {

                if (vLoadingDialog != null) {

                    vLoadingDialog.dismiss();

                }
            }
        });

    }

    /**
     * Loads the first page of comments, cut to the maximum shown here.
     * @param id
     */
    private void getCommentList(String id) {

        // Returns at once while a previous load is marked running.
        if (isLoading) {
            return;
        }

        // Always requests page 1; further pages are reached through the footer's full comment
        // list.
        NormalManager.instance().getNoticesComments("notice", id, 1,
                new ContentListener<ResultInfo<JSONObject>>() {

                    @Override
                    public void onPreExecute() {

                        isLoading = true;

                    }

                    @Override
                    public void onSuccess(ResultInfo<JSONObject> result) {

                        mInfoList = result.getInfoList();
                        
                        // More than COMMENT_MAX_COUNT rows are cut down to that many, and the
                        // footer is shown so the rest can be reached. For example, with a cap of 5
                        // and 8 rows, rows 0 to 4 remain.
                        if (mInfoList != null && mInfoList.size() > ConfigManager.COMMENT_MAX_COUNT) {
                            mInfoList = mInfoList.subList(0, ConfigManager.COMMENT_MAX_COUNT);
                            
                            vFoot.setVisibility(View.VISIBLE);
                            
                        }
                        
                        // The result's list, including a null one, becomes the adapter's data as
                        // it is.
                        mListAdapter.setDataSource(mInfoList);

                        isLoading = false;

                    }

                    @Override
                    public void onError(String msg) {

                        // A failed load only unlocks further loads and keeps the rows already
                        // shown.
                        isLoading = false;
                    }
                });
    }

    @Override
    protected void onResume() {

        // Refreshes the login-dependent contact views, for example after coming back from the
        // login screen.
        setContactStatus();
        super.onResume();
    }

}
