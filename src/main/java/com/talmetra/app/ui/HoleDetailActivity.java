/*
 * Shows one anonymous post of type "notice_anonymous": a header with author, text, image and
 * like/dislike counts, a comment list below it, and a box for writing comments and replies. init
 * reads the launching intent and either draws a post passed in as JSON or picks a random
 * background colour and uses the passed id. It then asks the server for the post through
 * getDetail, which redraws the header and loads the first page of comments. mReplyID, mPos and the
 * tag on vSecret decide what the send button posts and where the result lands in mInfoList. finish
 * hands the id and the current like, dislike and comment counts back to the calling screen.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StorageUtil;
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
import com.talmetra.app.utils.CommentListAdapter.CommentCallback;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one post and its comments. The post and comment data are JSON objects held in fields
 * so that click handlers and server callbacks can share them.
 */
public class HoleDetailActivity extends BaseActivity
{
    private RelativeLayout vGuide = null;
    private TextView vSend = null;
    private EditText vComment = null;
    private ListView vList = null;
    
    private View vHead = null;
    
    private ImageView vBack = null;
    
    /**
     * Adapter for the comment rows. It is created in init with mInfoList, which may still be null,
     * and gets new data through setDataSource.
     */
    private CommentListAdapter mListAdapter = null;
    
    private JSONObject mInfo = null;
    
    /**
     * The adapter shows this list. getCommentList replaces it as a whole; sending and deleting a
     * comment add and remove entries at given indexes.
     */
    private List<JSONObject> mInfoList = null; //评论列表
    
    private String mId = null;
    
    private int mCommentCount = 0;
    
    private int mDigStatus = 0; //赞踩状态,0默认状态 1赞了,2踩了
    
    /**
     * Like and dislike counts shown in the header. The click handlers change them before the
     * server replies, and finish reports them to the caller.
     */
    private int mDigNum = 0;
    
    private int mBadNum = 0;
    
    /**
     * Background colour of the header. It comes from the "code" extra, or from a random palette
     * entry when no post JSON was passed.
     */
    private int mBgColor;
    
    /**
     * Id of the comment being replied to. Null or empty means the next send posts a top-level
     * comment on the post itself.
     */
    private String mReplyID = null;
    
    /**
     * Set in onPreExecute and cleared when the send finishes or fails. While it is true, the send
     * button ignores taps, so one text is not posted twice.
     */
    private boolean isCommit = false;
    
    /**
     * Index in mInfoList of the comment being replied to. -1 means a new top-level comment, which
     * is inserted at index 0 when the send succeeds.
     */
    private int mPos = -1;
    
    /**
     * Passes the screen layout to BaseActivity, which inflates it.
     */
    public HoleDetailActivity()
    {
        super(R.layout.activity_noticesdetail);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Its tag holds an Integer: 0 for a normal comment and 1 for a private one. init sets it to 0.
     * The click handlers unbox it, so it must be set before any tap.
     */
    TextView vSecret;
    
    /**
     * The header is added to the list as a header view. That makes list position 0 the post itself
     * and position 1 the first comment.
     */
    protected void findViews()
    {
        vList = (ListView)findView(R.id.list);
        ((RelativeLayout)findView(R.id.title_layout)).setVisibility(View.GONE);
        vSecret = (TextView)findView(R.id.secret);
        vGuide = (RelativeLayout)findView(R.id.guide_view);
        vSend = (TextView)findView(R.id.send);
        vComment = (EditText)findView(R.id.comment_edit);
        
        vHead = View.inflate(getApplicationContext(), R.layout.view_hole_detail, null);
        vBack = (ImageView)vHead.findViewById(R.id.close);
        vList.addHeaderView(vHead);
        
        // The footer opens the full comment list. Only getCommentList makes it visible, and only
        // when it trims a longer result.
        vFoot = View.inflate(getApplicationContext(), R.layout.view_comment_foot, null);
        vList.addFooterView(vFoot);
    }
    
    private View vFoot = null;
    
    /**
     * Key of the flag in the "lcFile" preferences that records whether the guide overlay has
     * already been shown.
     */
    private final String HOLE_GUIDE_SHOW = "HOLE_GUIDE_SHOW";
    
    protected void setListeners()
    {
        vBack.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        vGuide.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                vGuide.setVisibility(View.GONE);
            }
        });
        
        // Switches between normal and private mode by flipping the tag between 0 and 1 and
        // changing the text colour to match.
        vSecret.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                int status = (Integer)vSecret.getTag();
                if (status == 0)
                {
                    vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret));
                    vSecret.setTag(1);
                    UIUtil.showShortMessage("您当前处于悄悄话模式");
                }
                else if (status == 1)
                {
                    vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                    vSecret.setTag(0);
                    UIUtil.showShortMessage("您当前处于普通留言模式");
                }
            }
        });
        
        // A user who is not logged in is sent to the login screen. Otherwise the text is posted as
        // a comment, or as a reply when mReplyID is set.
        vSend.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ConfigManager.getUser() == null)
                {
                    startActivity(LoginBeforeActivity.class);
                }
                else
                {
                    final String content = vComment.getText().toString();
                    // Empty text is never sent. isCommit drops taps that arrive while a request is
                    // already running.
                    if (StringUtil.isEmpty(content) || isCommit)
                    {
                        return;
                    }
                    // The mode goes to the server as the string "0" or "1".
                    int status = (Integer)vSecret.getTag();
                    NormalManager.instance().comment("notice_anonymous", mId, content,
                            mReplyID, status + "",
                            new ContentListener<JSONObject>()
                            {
                                @Override
                                public void onError(String msg)
                                {
                                    UIUtil.showShortMessage(msg);
                                    isCommit = false;
                                }
                                
                                @Override
                                public void onNetWorkError()
                                {
                                    isCommit = false;
                                }
                                
                                @Override
                                public void onPreExecute()
                                {
                                    isCommit = true;
                                }
                                
                                @Override
                                public void onSuccess(JSONObject result)
                                {
                                    // The server returns the saved comment under "commentinfo",
                                    // and that object goes into the list.
                                    JSONObject jo = result.optJSONObject("commentinfo");
                                    UIUtil.showShortMessage(result.optString("message"));
                                    // Comments may not have loaded yet, so the list is created on
                                    // first use.
                                    if (mInfoList == null)
                                    {
                                        mInfoList = new ArrayList<JSONObject>();
                                    }
                                    // A top-level comment is placed first, the count goes up, and
                                    // the list scrolls to position 1, the first row under the
                                    // header. A reply instead replaces the entry at mPos and
                                    // leaves the count unchanged. Example: replying to the third
                                    // comment (mPos 2) removes index 2 and inserts the returned
                                    // object at index 2.
                                    if (mPos < 0)
                                    {
                                        mPos = 0;
                                        mCommentCount++;
                                        setCommentCount();
                                        mInfoList.add(mPos, jo);
                                        vList.setSelection(1);
                                    }
                                    else
                                    {
                                        mInfoList.remove(mPos);
                                        mInfoList.add(mPos, jo);
                                        vList.setSelection(mPos);
                                    }
                                    // After the adapter is updated, the reply state is reset so
                                    // that the next send is a top-level comment again.
                                    mListAdapter.setDataSource(mInfoList);
                                    isCommit = false;
                                    vComment.setText("");
                                    mReplyID = null;
                                    vComment.setHint("吐槽神马的尽管来");
                                    mPos = -1;
                                    
                                    // Hides the keyboard once the comment is posted.
                                    InputMethodManager inputManager = (InputMethodManager)vComment
                                            .getContext()
                                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(vComment.getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            });
                }
            }
        });
        
        // Opens the full comment list with the same type and id used by this screen.
        vFoot.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
                intent.putExtra("type", "notice_anonymous");
                intent.putExtra("id", mId);
                startActivity(intent);
            }
        });
    }
    
    /**
     * Every exit, including the close button, goes through here. The result carries counts that
     * include local likes, new comments and deletions, so the calling list can update its row.
     */
    @Override
    public void finish()
    {
        Intent intent = new Intent();
        intent.putExtra("id", mId);
        intent.putExtra("num", mDigNum);
        intent.putExtra("numBad", mBadNum);
        intent.putExtra("numComment", mCommentCount);
        setResult(RESULT_OK, intent);
        super.finish();
    }
    
    /**
     * Sets up the mode tag, the one-time guide, the post source, the first detail request and the
     * comment adapter.
     */
    @Override
    protected void init()
    {
        vSecret.setTag(0);
        vSecret.setVisibility(View.VISIBLE);
        // The flag is read and then set to 1 at once. The guide appears only while the stored
        // value is 0, so it shows on one visit.
        int showFlg = StorageUtil.getIntDataFromSharedPreferences(
                getApplicationContext(), "lcFile", HOLE_GUIDE_SHOW);
        if (showFlg == 0)
        {
            vGuide.setVisibility(View.VISIBLE);
        }
        else
        {
            vGuide.setVisibility(View.GONE);
        }
        StorageUtil.saveIntDataBySharedPreferences(getApplicationContext(), "lcFile",
                HOLE_GUIDE_SHOW, 1);
        Intent intent = getIntent();
        
        mBgColor = intent.getIntExtra("code", 0xffffff);
        String info = intent.getStringExtra("info");
        // If the JSON cannot be parsed, mInfo stays null and the random-colour path below is used.
        if (!StringUtil.isEmpty(info))
        {
            try
            {
                mInfo = new JSONObject(info);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // A passed post is drawn right away and supplies mId. getDetail below still asks the
        // server for the same post.
        if (mInfo != null)
        {
            mId = mInfo.optString("id");
            showDetail(mInfo);
        }
        else
        {
            // With no post JSON, the header colour is drawn at random from these seven entries,
            // and the id comes from the "id" extra.
            List<String> mColorList = new ArrayList<String>();
            mColorList.add("#FDE995");
            mColorList.add("#F8C269");
            mColorList.add("#EAA189");
            mColorList.add("#EA8686");
            mColorList.add("#D3A3C7");
            mColorList.add("#A2D9E0");
            mColorList.add("#C3E0A1");
            int index = new Random().nextInt(mColorList.size());
            String colorValue = mColorList.get(index);
            mBgColor = Color.parseColor(colorValue);
            mId = intent.getStringExtra("id");
        }
        
        // Runs in both cases. Its success callback calls showDetail and getCommentList again with
        // the server's data.
        getDetail(mId);
        vComment.setHint("吐槽神马的尽管来");
        
        mListAdapter = new CommentListAdapter(HoleDetailActivity.this, mId,
                "notice_anonymous", getApplicationContext(), mInfoList);
        mListAdapter.setCommentCallback(new CommentCallback()
        {
            @Override
            public void delClick(JSONObject info, int pos)
            {
                delComment(info, pos);
            }
            
            // Sets the reply target and prefills the hint with "回复 <nickname> : ".
            @Override
            public void replyClick(JSONObject info, final int pos)
            {
                boolean isPrivate = false;
                final String replyID = info.optString("id");
                final String content = "回复 " + info.optString("nickname") + " : ";
                // A confirm dialog appears only when the box has text and a different, non-empty
                // reply target is already set. Text typed for a top-level comment is never blocked
                // by it. Confirming switches the target and keeps the typed text, but does not
                // focus the box or change the mode.
                if (!StringUtil.isEmpty(vComment.getText().toString())
                        && !replyID.equals(mReplyID)
                        && !StringUtil.isEmpty(mReplyID))
                {
                    final ConfirmDialog dialog = new ConfirmDialog(HoleDetailActivity.this, "",
                            "回复 " + info.optString("nickname"));
                    dialog.setOkBtnClicklistener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            mPos = pos;
                            mReplyID = info.optString("id");
                            vComment.setHint(content);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    
                    // Direct path: set the target, focus the box and show the keyboard.
                    mReplyID = info.optString("id");
                    vComment.setHint(content);
                    vComment.setFocusable(true);
                    vComment.setFocusableInTouchMode(true);
                    vComment.requestFocus();
                    mPos = pos;
                    
                    InputMethodManager inputManager = (InputMethodManager)vComment.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(vComment, 0);
                    // Replying to a comment marked is_private 1 switches this screen to private
                    // mode. It is never switched back here; that happens only through the vSecret
                    // toggle.
                    isPrivate = (info.has("is_private")
                            && (info.optInt("is_private") == 1)) ? true : false;
                    if (isPrivate)
                    {
                        vSecret.setTextColor(
                                ContextCompat.getColor(getApplicationContext(), R.color.secret));
                        vSecret.setTag(1);
                        UIUtil.showShortMessage("您当前处于悄悄话模式");
                    }
                }
            }
        });
        vList.setAdapter(mListAdapter);
    }
    
    /**
     * Fills the header from a post object and wires its click handlers. It is called from init and
     * from getDetail, so the handlers are set again on each call. Null hides the header.
     */
    private void showDetail(final JSONObject info)
    {
        if (info == null)
        {
            vHead.setVisibility(View.GONE);
        }
        else
        {
            vHead.setVisibility(View.VISIBLE);
            LinearLayout vColorBg = (LinearLayout)vHead.findViewById(R.id.color_bg);
            ImageView vAvatar = (ImageView)vHead.findViewById(R.id.avatar);
            TextView vName = (TextView)vHead.findViewById(R.id.name);
            TextView vPublishTime = (TextView)vHead.findViewById(R.id.time);
            final ImageView vImg = (ImageView)vHead.findViewById(R.id.hole_img);
            TextView vContent = (TextView)vHead.findViewById(R.id.content);
            TextView vCity = (TextView)vHead.findViewById(R.id.city_name);
            TextView vReportNotice = (TextView)vHead.findViewById(R.id.report_notice);
            TextView vCommentCount = (TextView)vHead.findViewById(R.id.comments);
            
            vColorBg.setBackgroundColor(mBgColor);
            final JSONObject joUser = info.optJSONObject("user");
            if (joUser != null)
            {
                vName.setText(joUser.optString("name"));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                // The "color" value must be a colour string that Color.parseColor accepts; an
                // empty or malformed value makes it throw.
                circle.setColor(Color.parseColor(joUser.optString("color")));
                vAvatar.setBackgroundDrawable(circle);
                ImageLoader.instance().displayImage(vAvatar, joUser.optString("ico"));
            }
            vPublishTime.setText(info.optString("time"));
            final JSONArray jaImages = info.optJSONArray("images");
            // The image view is hidden when "images" is missing or empty. Otherwise only the first
            // image is shown, using the URL from get700Url.
            if ((jaImages == null) | ((jaImages != null) && (jaImages.length() == 0)))
            {
                vImg.setVisibility(View.GONE);
            }
            else
            {
                vImg.setVisibility(View.VISIBLE);
                String imageUrl = ImageUrlUtil.get700Url(jaImages.optString(0));
                ImageLoader.instance().displayImage(vImg, imageUrl);
            }
            vContent.setText(info.optString("content"));
            vCity.setText(info.optString("city_name"));
            // The like state and counts from the server overwrite any local ones, and setDigStatus
            // redraws them.
            mDigStatus = info.optInt("dig_status");
            mDigNum = info.optInt("dig_num");
            mBadNum = info.optInt("negative_num");
            setDigStatus();
            mCommentCount = info.optInt("comment_num");
            setCommentCount();
            // Posts with is_self 1 belong to the current user, so the report link is hidden for
            // them.
            final boolean mIsMine = (info.has("is_self")
                    && (info.optInt("is_self") == 1)) ? true : false;
            if (mIsMine)
            {
                vReportNotice.setVisibility(View.GONE);
            }
            else
            {
                vReportNotice.setVisibility(View.VISIBLE);
            }
            
            // Tapping the comment count moves to a reply on the post itself. When a comment reply
            // with text is in progress, a dialog asks first. Confirming clears mReplyID and mPos
            // but keeps the text.
            vCommentCount.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View view)
                {
                    if (!StringUtil.isEmpty(mReplyID)
                            && !StringUtil.isEmpty(vComment.getText().toString()))
                    {
                        final ConfirmDialog dialog = new ConfirmDialog(HoleDetailActivity.this, "",
                                "回复主贴");
                        dialog.setOkBtnClicklistener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                mReplyID = null;
                                // The hint is cleared here instead of being reset to the default
                                // text used after a send.
                                vComment.setHint("");
                                mPos = -1;
                                dialog.dismiss();
                                InputMethodManager inputManager = (InputMethodManager)vComment
                                        .getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(vComment, 0);
                            }
                        });
                        dialog.show();
                    }
                    else
                    {
                        InputMethodManager inputManager = (InputMethodManager)vComment.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(vComment, 0);
                    }
                }
            });
            
            vReportNotice.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View view)
                {
                    // Opens the report form with type 1 and this post's id.
                    Intent intent = new Intent(getApplicationContext(), WriteReportActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("id", mId);
                    startActivity(intent);
                }
            });
            
            // The viewer gets the single image URL through the shared LCApplication.mHashMap keys
            // "list" and "index", not through the intent.
            vImg.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if ((jaImages == null) | ((jaImages != null) && (jaImages.length() == 0)))
                    {
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
                    List<String> mPicUrls = new ArrayList<String>();
                    mPicUrls.add(jaImages.optString(0));
                    LCApplication.mHashMap.put("list", mPicUrls);
                    LCApplication.mHashMap.put("index", 0);
                    startActivity(intent);
                }
            });
            // Comments are loaded only while none are held. Overlapping requests are held back by
            // the isLoading check in getCommentList.
            if ((mInfoList == null) || ((mInfoList != null) && (mInfoList.size() == 0)))
            {
                getCommentList(mId);
            }
        }
    }
    
    /**
     * Draws the like and dislike icons for mDigStatus, shows a count of 0 as a blank space, and
     * attaches the handlers that change the state.
     */
    private void setDigStatus()
    {
        TextView vGood = (TextView)vHead.findViewById(R.id.good);
        TextView vBad = (TextView)vHead.findViewById(R.id.bad);
        
        Drawable goodDrawable = getResources().getDrawable(R.mipmap.ic_good);
        Drawable badDrawable = getResources().getDrawable(R.mipmap.ic_bad);
        // Any value other than 0, 1 or 2 keeps both plain icons set above.
        switch (mDigStatus)
        {
            case 0:
                goodDrawable = getResources().getDrawable(R.mipmap.ic_good);
                badDrawable = getResources().getDrawable(R.mipmap.ic_bad);
                break;
            case 1:
                goodDrawable = getResources().getDrawable(R.mipmap.ic_good_on);
                badDrawable = getResources().getDrawable(R.mipmap.ic_bad);
                break;
            case 2:
                goodDrawable = getResources().getDrawable(R.mipmap.ic_good);
                badDrawable = getResources().getDrawable(R.mipmap.ic_bad_on);
                break;
        }
        // setCompoundDrawables draws nothing unless bounds are set, so each icon gets its natural
        // size.
        goodDrawable.setBounds(0, 0, goodDrawable.getMinimumWidth(), goodDrawable.getMinimumHeight());
        badDrawable.setBounds(0, 0, badDrawable.getMinimumWidth(), badDrawable.getMinimumHeight());
        vGood.setCompoundDrawables(goodDrawable, null, null, null);
        vBad.setCompoundDrawables(badDrawable, null, null, null);
        
        if (mDigNum == 0)
        {
            vGood.setText(" ");
        }
        else
        {
            vGood.setText(mDigNum + "");
        }
        if (mBadNum == 0)
        {
            vBad.setText(" ");
        }
        else
        {
            vBad.setText(mBadNum + "");
        }
        
        // Changes the local state at once and then tells the server. 0 becomes 1 with one more
        // like; 1 becomes 0 with one less; 2 becomes 1 with one more like and one less dislike.
        // Example: state 2 with 4 likes and 3 dislikes becomes state 1 with 5 likes and 2
        // dislikes.
        vGood.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                User user = ConfigManager.getUser();
                if (user == null)
                {
                    startActivity(LoginBeforeActivity.class);
                }
                else
                {
                    switch (mDigStatus)
                    {
                        case 0:
                            mDigNum++;
                            mDigStatus = 1;
                            break;
                        case 1:
                            mDigNum--;
                            mDigStatus = 0;
                            break;
                        case 2:
                            mDigNum++;
                            mBadNum--;
                            mDigStatus = 1;
                            break;
                    }
                    setDigStatus();
                    // Action 1 is sent whatever the new state is. The reply is only shown as a
                    // message; local counts are not rolled back on error.
                    NormalManager.instance().dig("notice_anonymous", mId, 1,
                            new ContentListener<ServiceInfo>()
                            {
                                @Override
                                public void onPreExecute()
                                {
                                }
                                
                                @Override
                                public void onSuccess(ServiceInfo result)
                                {
                                    UIUtil.showShortMessage(result.getMsg());
                                }
                                
                                @Override
                                public void onError(String msg)
                                {
                                    UIUtil.showShortMessage(msg);
                                }
                            });
                }
            }
        });
        
        // Works like the like handler: 0 becomes 2 with one more dislike; 1 becomes 2 with one
        // less like and one more dislike; 2 becomes 0 with one less dislike. Action 2 is then sent
        // to the server.
        vBad.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                User user = ConfigManager.getUser();
                if (user == null)
                {
                    startActivity(LoginBeforeActivity.class);
                }
                else
                {
                    switch (mDigStatus)
                    {
                        case 0:
                            mBadNum++;
                            mDigStatus = 2;
                            break;
                        case 1:
                            mDigNum--;
                            mBadNum++;
                            mDigStatus = 2;
                            break;
                        case 2:
                            mBadNum--;
                            mDigStatus = 0;
                            break;
                    }
                    setDigStatus();
                    NormalManager.instance().dig("notice_anonymous", mId, 2,
                            new ContentListener<ServiceInfo>()
                            {
                                @Override
                                public void onPreExecute()
                                {
                                }
                                
                                @Override
                                public void onSuccess(ServiceInfo result)
                                {
                                    UIUtil.showShortMessage(result.getMsg());
                                }
                                
                                @Override
                                public void onError(String msg)
                                {
                                    UIUtil.showShortMessage(msg);
                                }
                            });
                    
                }
            }
        });
    }
    
    /**
     * A count of zero or less is shown as "0", so local decrements never display a negative
     * number.
     */
    private void setCommentCount()
    {
        TextView vCommentCount = (TextView)vHead.findViewById(R.id.comments);
        if (mCommentCount <= 0)
            vCommentCount.setText("0");
        else
            vCommentCount.setText(mCommentCount + "");
    }
    
    /**
     * pos is the row's index in mInfoList. A comment with no id is removed locally without a
     * server call. Otherwise it is removed only after the server confirms, and on error nothing
     * changes.
     */
    private void delComment(final JSONObject info, final int pos)
    {
        String id = null;
        if ((info == null) || StringUtil.isEmpty((id = info.optString("id"))))
        {
            mInfoList.remove(pos);
            mListAdapter.setDataSource(mInfoList);
            mCommentCount--;
            setCommentCount();
        }
        else
        {
            NormalManager.instance().delComment(id, new ContentListener<String>()
            {
                @Override
                public void onSuccess(String msg)
                {
                    mInfoList.remove(pos);
                    mListAdapter.setDataSource(mInfoList);
                    mCommentCount--;
                    setCommentCount();
                }
                
                @Override
                public void onPreExecute()
                {
                }
                
                @Override
                public void onError(String msg)
                {
                    
                }
            });
        }
    }
    
    /**
     * Shows a loading dialog while the post is fetched. On success it redraws the header and loads
     * comments. On error it only closes the dialog, so whatever was drawn from the intent stays on
     * screen.
     */
    private void getDetail(String id)
    {
        NormalManager.instance().getHoleDetail(id, new ContentListener<JSONObject>()
        {
            private Dialog vLoadingDialog = null;
            
            @Override
            public void onSuccess(JSONObject jo)
            {
                showDetail(jo);
                if (vLoadingDialog != null)
                {
                    vLoadingDialog.dismiss();
                }
                getCommentList(mId);
            }
            
            @Override
            public void onPreExecute()
            {
                vLoadingDialog = DialogUtil.createLoadingDialog(HoleDetailActivity.this);
            }
            
            @Override
            public void onError(String msg)
            {
                if (vLoadingDialog != null)
                {
                    vLoadingDialog.dismiss();
                }
            }
            
        });
    }
    
    /**
     * Requests only page 1. If more than COMMENT_MAX_COUNT comments come back, the list is cut to
     * that many and the footer link to the full list is shown. Example: with a limit of N and N+3
     * results, the first N are kept.
     */
    private void getCommentList(String id)
    {
        if (!isLoading)
        {
            NormalManager.instance().getNoticesComments("notice_anonymous", id, 1,
                    new ContentListener<ResultInfo<JSONObject>>()
                    {
                        @Override
                        public void onSuccess(ResultInfo<JSONObject> result)
                        {
                            isLoading = false;
                            mInfoList = result.getInfoList();
                            if ((mInfoList != null)
                                    && (mInfoList.size() > ConfigManager.COMMENT_MAX_COUNT))
                            {
                                // subList returns a view backed by the server's list. Later adds
                                // and removes on mInfoList go through this view.
                                mInfoList = mInfoList.subList(0, ConfigManager.COMMENT_MAX_COUNT);
                                vFoot.setVisibility(View.VISIBLE);
                            }
                            mListAdapter.setDataSource(mInfoList);
                        }
                        
                        @Override
                        public void onPreExecute()
                        {
                            isLoading = true;
                        }
                        
                        @Override
                        public void onError(final String msg)
                        {
                            isLoading = false;
                        }
                    });
        }
    }
    
    /**
     * True while a comment request is running. Success and error both clear it, so a later call
     * can fetch again.
     */
    boolean isLoading = false;
}
