/*
 * Shows one feed post and its comments. init reads the post id from the launching Intent and
 * getDetail fetches the post; showDetail fills a header view that sits at the top of the comment
 * ListView and wires its like, favourite, share, delete and menu actions, and only then does
 * getCommentList load comments into the adapter. Posting, replying and deleting comments share
 * mReplyID and mPos (the comment being answered), mInfoList (the adapter's data) and mCommentCount
 * (the header counter). The favourite flag is kept in mIsFav and mirrored into mInfo, which finish
 * returns to the caller with the delete flag. findViews must run before setListeners and init,
 * because both use the views it assigns.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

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
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.RoundedBackgroundSpan;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.CustomPopWindow;
import com.talmetra.app.widget.TazuGridPhotoShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
资讯详情
 */
public class InfoDetailActivity extends BaseActivity {
    private ImageView vBack = null;
    private ImageView vFav = null;
    /**
     * Post header inflated in findViews and added as the ListView's first row, so list position 0
     * is the header and comments start at position 1.
     */
    private View vHead = null;
    private TextView vCancelReply = null;
    private ListView vList = null;
    private TextView vSend = null;
    private EditText vComment = null;

    private String mReplyID = null; //评论回复ID
    /**
     * Set while a comment request is in flight and cleared on every outcome, so the send button
     * ignores repeated taps during that time.
     */
    private boolean isCommit = false;
    /**
     * Index in mInfoList of the comment being replied to, or -1 for a new top-level comment; it
     * decides whether a posted comment is inserted or replaces an entry.
     */
    private int mPos = -1;
    private CommentListAdapter mListAdapter = null;
    /**
     * Adapter data; stays null until the comment list loads, so the send path creates it on
     * demand.
     */
    private List<JSONObject> mInfoList = null;
    private String mId = null;
    /**
     * Current favourite state, set from "is_fav" in showDetail and flipped locally by the toolbar
     * icon and the pop-up menu before each request.
     */
    private boolean mIsFav;
    /**
     * Set only after the server confirms deletion of the post, and returned to the caller through
     * finish.
     */
    private boolean mIsDelete = false;
    /**
     * Comment total shown in the header: seeded from "comment_num", incremented for each new
     * top-level comment and decremented for each deleted one.
     */
    private int mCommentCount = 0;
    /**
     * The post JSON last shown by showDetail; local favourite changes are written into it so the
     * caller receives the updated state.
     */
    private JSONObject mInfo = null;

    /**
     * Passes the layout to BaseActivity, which is expected to inflate it.
     */
    public InfoDetailActivity() {
        super(R.layout.activity_info_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; view lookup, listeners and loading happen in findViews, setListeners and
        // init.
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vFav = (ImageView) findView(R.id.ic_fav);
        vList = (ListView) findView(R.id.list);
        vSend = (TextView) findView(R.id.send);
        vComment = (EditText) findView(R.id.comment_edit);
        // The header is inflated detached (null parent) and is not part of the activity layout, so
        // its children have to be looked up through vHead.
        vHead = View.inflate(getApplicationContext(), R.layout.view_info_detail_header, null);
        vCancelReply = (TextView) vHead.findViewById(R.id.cancel_reply);
        // addHeaderView is called here, before init calls setAdapter.
        vList.addHeaderView(vHead);
    }

    @Override
    protected void setListeners() {
        // Cancelling a reply resets the same three pieces of reply state that replyClick sets
        // (visible cancel link, mReplyID, mPos), so the next send posts a top-level comment.
        vCancelReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vCancelReply.setVisibility(View.GONE);
                mReplyID = null;
                mPos = -1;
                vComment.setHint("说点什么吧");
                UIUtil.showShortMessage("取消回复");
            }
        });

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Logged-out users go to the login screen. Otherwise the icon changes before the request
        // is sent (an optimistic update), and nothing here reverts it if the request fails.
        vFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    mIsFav = !mIsFav;
                    setFavStatus();
                    try {
                        if (mInfo != null) {
                            // Stored as a boolean, so the JSON handed back in finish reflects the
                            // latest toggle even if the request has not completed.
                            mInfo.putOpt("is_fav", mIsFav);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // fav sends only the type and id, not the desired state; the local mIsFav has
                    // already been flipped above.
                    fav(mId);
                }
            }
        });

        vSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked before the text, so a logged-out user is sent to the login
                // screen even with an empty box.
                if (ConfigManager.getUser() == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    String content = vComment.getText().toString();
                    if (!StringUtil.isEmpty(content)) {
                        // Blank text and taps while a request is pending are dropped without any
                        // message.
                        if (!isCommit) {
                            NormalManager.instance().comment("feed", mId, content, mReplyID, new ContentListener<JSONObject>() {
                                @Override
                                public void onPreExecute() {
                                    // The guard is raised in onPreExecute rather than at the
                                    // click, so it blocks repeats only from the moment the request
                                    // starts.
                                    isCommit = true;
                                }

                                @Override
                                public void onSuccess(JSONObject result) {
                                    // "commentinfo" is the comment object returned by the server;
                                    // it is what gets inserted into or swapped into the list.
                                    JSONObject jo = result.optJSONObject("commentinfo");
                                    UIUtil.showShortMessage(result.optString("message"));
                                    if (mInfoList == null) {
                                        mInfoList = new ArrayList<>();
                                    }

                                    // No reply target means a new top-level comment: it is
                                    // inserted at the head of the list, the counter rises, and the
                                    // list scrolls to position 1 (the first row after the header).
                                    if (mPos < 0) {
                                        mPos = 0;
                                        mCommentCount++;
                                        setCommentCount();
                                        mInfoList.add(mPos, jo);
                                        vList.setSelection(1);
                                    } else {
                                        // A reply replaces the answered comment at mPos with the
                                        // object the server returns, and the total count is left
                                        // unchanged. For example, replying to the comment at index
                                        // 2 swaps entry 2 and scrolls to list position 2.
                                        mInfoList.remove(mPos);
                                        mInfoList.add(mPos, jo);
                                        vList.setSelection(mPos);
                                    }

                                    // After a successful post the input, reply target, hint and
                                    // mPos are all reset, so the next send starts as a top-level
                                    // comment.
                                    mListAdapter.setDataSource(mInfoList);
                                    isCommit = false;
                                    vComment.setText("");
                                    mReplyID = null;
                                    vComment.setHint("说点什么吧");
                                    mPos = -1;
                                    InputMethodManager inputManager =
                                            (InputMethodManager) vComment.getContext().
                                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard
                                    // is closed once the comment has been posted.
                                    inputManager.hideSoftInputFromWindow(vComment.getWindowToken(), 2);
                                }

                                @Override
                                public void onError(String msg) {
                                    UIUtil.showShortMessage(msg);
                                    isCommit = false;
                                }

                                @Override
                                public void onNetWorkError() {
                                    // A network failure clears the guard with no message, so the
                                    // typed text stays in the box for another try.
                                    isCommit = false;
                                }
                            });
                        }
                    }
                }
            }
        });
    }


    @Override
    public void finish() {
        // The caller receives the current info JSON and the isDelete flag. The JSON carries at
        // most the first three loaded comments under "comments": 7 loaded comments send back 3.
        // mInfo is assigned only in showDetail; before that the caller gets no result.
        if (mInfo == null) {
            super.finish();
            return;
        }
        Intent intent = new Intent();
        if (mInfoList != null && mInfoList.size() > 0) {
            int size = Math.min(3, mInfoList.size());
            JSONArray jaComment = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject jo = mInfoList.get(i);
                jaComment.put(jo);
            }
            try {
                mInfo.putOpt("comments", jaComment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The "is_fav" value written by the favourite toggles is already inside mInfo, so the
        // caller sees the latest favourite choice along with the trimmed comments.
        intent.putExtra("info", mInfo.toString());
        intent.putExtra("isDelete", mIsDelete);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void init() {
        vComment.setHint("说点什么吧");
        // Hides the header until real data arrives; mInfo stays null, so finishing during loading
        // returns no result.
        showDetail(null);
        mId = getIntent().getStringExtra("id");
        // mInfoList is still null here, so the adapter starts empty; getCommentList fills it later
        // through setDataSource.
        mListAdapter = new CommentListAdapter(this, mId, "feed", getApplicationContext(), mInfoList);
        mListAdapter.setCommentCallback(new CommentListAdapter.CommentCallback() {
            @Override
            public void delClick(JSONObject info, int pos) {
                delComment(info, pos);
            }

            @Override
            public void replyClick(JSONObject info, final int pos) {
                // The tapped comment's id becomes the reply target, and the hint shows "回复
                // nickname : ".
                final String replyID = info.optString("id");
                String nickname = info.optString("nickname");
                final String content = "回复 " + nickname + " : ";
                // A confirmation is asked for only when there is typed text and it was aimed at a
                // different, non-empty reply target. For example, with a draft for comment A,
                // tapping reply on comment B opens the dialog, while tapping A again or tapping
                // with an empty box switches at once.
                if (!StringUtil.isEmpty(vComment.getText().toString()) &&
                        !replyID.equals(mReplyID) &&
                        !StringUtil.isEmpty(mReplyID)) {
                    final ConfirmDialog dialog = new ConfirmDialog(InfoDetailActivity.this, "", "回复 " + info.optString("nickname"));
                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming only moves the target and hint; the draft text stays, and
                            // the keyboard is not opened on this path.
                            vCancelReply.setVisibility(View.VISIBLE);
                            mPos = pos;
                            mReplyID = info.optString("id");
                            vComment.setHint(content);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Direct path: set the target, make the editor focusable, focus it and then
                    // open the keyboard for it.
                    vCancelReply.setVisibility(View.VISIBLE);
                    mReplyID = info.optString("id");
                    vComment.setHint(content);
                    vComment.setFocusable(true);
                    vComment.setFocusableInTouchMode(true);
                    vComment.requestFocus();
                    mPos = pos;
                    InputMethodManager inputManager =
                            (InputMethodManager) vComment.getContext().
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(vComment, 0);
                }
            }
        });
        vList.setAdapter(mListAdapter);
        // The detail request also triggers the comment request once it succeeds, so comments never
        // load before the header.
        getDetail(mId);
    }

    /**
     * Called with null to hide the header, and otherwise with the full post JSON from getDetail or
     * from a like response. Each call rebinds every header view and replaces every listener, so
     * re-rendering after a like also refreshes the captured id, like state and share data.
     */
    private void showDetail(final JSONObject info) {
        if (info == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);
            mInfo = info;
            ImageView vAvatar = (ImageView) vHead.findViewById(R.id.avatar);
            final TextView vNickname = (TextView) vHead.findViewById(R.id.nickname);
            ImageView vAntherType = (ImageView) vHead.findViewById(R.id.anther_type);
            ImageView vLevelType = (ImageView) vHead.findViewById(R.id.level_type);
            final TextView vCityName = (TextView) vHead.findViewById(R.id.city_name);
            TextView vTime = (TextView) vHead.findViewById(R.id.time);
            TextView vTopicDesc = (TextView) vHead.findViewById(R.id.topic_desc);
            TextView vContent = (TextView) vHead.findViewById(R.id.content);
            final ImageView vDig = (ImageView) vHead.findViewById(R.id.dig);
            TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);
            LinearLayout vDigLayout = (LinearLayout) vHead.findViewById(R.id.dig_user_layout);
            ImageView vShare = (ImageView) vHead.findViewById(R.id.share);
            ImageView vMore = (ImageView) vHead.findViewById(R.id.more);
            TazuGridPhotoShowView vImages = (TazuGridPhotoShowView) vHead.findViewById(R.id.info_img);
            vImages.setShowMode(0);
            RelativeLayout vLinkLayout = (RelativeLayout) vHead.findViewById(R.id.link_layout);
            TextView vLinkTitle = (TextView) vHead.findViewById(R.id.link_title);
            TextView vLinkDesc = (TextView) vHead.findViewById(R.id.link_desc);
            ImageView vLinkImg = (ImageView) vHead.findViewById(R.id.link_img);
            RelativeLayout.LayoutParams singleLp = (RelativeLayout.LayoutParams) vLinkImg.getLayoutParams();
            // The link preview image is sized from the screen width. For example, on a 1080 px
            // screen at density 3, 48 dp is 144 px, giving a width of 936 and a height of 936 * 19
            // / 34 = 523 after integer division.
            int singleW = LCApplication.SCREEN_W - SystemUtil.dip2px(mContext, 48);
            singleLp.width = singleW;
            singleLp.height = singleW * 19 / 34;
            vLinkImg.setLayoutParams(singleLp);
            final String id = info.optString("id");
            final JSONObject joUser = info.optJSONObject("user");
            // "user" is read without a null check, so the header code expects every post to carry
            // a user object.
            ImageLoader.instance().displayRoundedImage(vAvatar, joUser.optString("avatar"));
            vNickname.setText(joUser.optString("nickname"));
            final String uid = joUser.optString("uid");
            vAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserPageActivity.class);
                    intent.putExtra("isFav", false);
                    intent.putExtra("id", uid);
                    mContext.startActivity(intent);
                }
            });
            // Without an "authentication" object, both the badge icon and the description line are
            // hidden; with one, each is shown only when its own field is non-empty.
            JSONObject joAuth = joUser.optJSONObject("authentication");
            if (joAuth != null) {
                String ico = joAuth.optString("ico");
                if (!StringUtil.isEmpty(ico)) {
                    vAntherType.setVisibility(View.VISIBLE);
                    ImageLoader.instance().displayImage(vAntherType, ico);
                } else {
                    vAntherType.setVisibility(View.GONE);
                }

                String topicDesc = joAuth.optString("desc");
                if (StringUtil.isEmpty(topicDesc)) {
                    vTopicDesc.setVisibility(View.GONE);
                } else {
                    vTopicDesc.setVisibility(View.VISIBLE);
                    vTopicDesc.setText(topicDesc);
                }
            } else {
                vTopicDesc.setVisibility(View.GONE);
                vAntherType.setVisibility(View.GONE);
            }

            JSONObject joLevel = joUser.optJSONObject("level");
            // "level" is read without a null check, unlike "authentication" above.
            String levelIco = joLevel.optString("level_ico");
            if (!StringUtil.isEmpty(levelIco)) {
                vLevelType.setVisibility(View.VISIBLE);
                ImageLoader.instance().displayImage(vLevelType, levelIco);
            } else {
                vLevelType.setVisibility(View.GONE);
            }

            final String cityName = info.optString("city_name");
            vCityName.setText(cityName);
            vCityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the city records it as a used keyword and opens a search with the
                    // city name as the query id.
                    NormalManager.instance().addUsedKeyword(cityName);
                    Intent intent = new Intent(mContext, SearchResultActivity.class);
                    intent.putExtra("id", cityName);
                    mContext.startActivity(intent);
                }
            });
            // "create_time" is in seconds and is multiplied by 1000 to get the milliseconds the
            // formatter takes.
            vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("create_time") * 1000L));
            JSONObject joTag = info.optJSONObject("tag");
            if (joTag != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                String tag = joTag.optString("name");
                ssb.append(tag);
                // The eight spaces separate the tag from the body text; the span set next covers
                // only the tag characters (0 to tag.length()), so the rounded background does not
                // extend over the padding or the content.
                ssb.append("        ");
                RoundedBackgroundSpan span = new RoundedBackgroundSpan(this, Color.parseColor(joTag.optString("color")),
                        ContextCompat.getColor(mContext, R.color.white));
                ssb.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(info.optString("content"));
                vContent.setText(ssb);
            } else {
                vContent.setText(info.optString("content"));
            }

            final String url = info.optString("url");
            // Without a "url" the post shows its image grid, skipping empty entries, and the grid
            // is hidden if no image remains. With a url, the grid is hidden and a link card built
            // from the "wx_" fields opens the url in UrlActivity.
            if (StringUtil.isEmpty(url)) {
                vImages.setVisibility(View.VISIBLE);
                vLinkLayout.setVisibility(View.GONE);

                List<String> images = null;
                JSONArray jaImages = info.optJSONArray("images");

                if (jaImages != null) {
                    images = new ArrayList<String>();
                    for (int i = 0; i < jaImages.length(); i++) {
                        String img = jaImages.optString(i);
                        if (!StringUtil.isEmpty(img)) {
                            images.add(img);
                        }
                    }
                }

                if (images == null || images.size() == 0) {
                    vImages.setVisibility(View.GONE);
                } else {
                    vImages.setVisibility(View.VISIBLE);
                    vImages.setSource(images);
                }
            } else {
                vImages.setVisibility(View.GONE);
                vLinkLayout.setVisibility(View.VISIBLE);
                String imgUrl = info.optString("wx_image");
                ImageLoader.instance().displayImage(vLinkImg, imgUrl);
                vLinkTitle.setText(info.optString("wx_title"));
                vLinkDesc.setText(info.optString("wx_desc"));
                vLinkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
            }

            // The like state is captured as a final value for this render. A tap sends its
            // opposite (ac 1 to like, 0 to unlike) and flips the icon at once.
            final boolean isDig = info.optInt("is_dig") == 1;
            setDigStatus(vDig, isDig);
            vDig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = ConfigManager.getUser();
                    if (user == null) {
                        Intent intent = new Intent(mContext, LoginBeforeActivity.class);
                        mContext.startActivity(intent);
                    } else {
                        final boolean dig = !isDig;
                        setDigStatus(vDig, dig);
                        int ac = 0;
                        if (dig) {
                            ac = 1;
                        }
                        NormalManager.instance().dig("feed", id, ac, new ContentListener<ServiceInfo>() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onSuccess(ServiceInfo result) {
                                UIUtil.showShortMessage(result.getMsg());
                                JSONObject joObject = ((JSONObject) result.getDataResponse()).optJSONObject("object");
                                // On success the whole header is rebuilt from the returned
                                // "object", which refreshes the count, the avatars and the
                                // captured isDig. On error only a message is shown and the icon
                                // keeps its flipped state.
                                showDetail(joObject);
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                            }
                        });
                    }
                }
            });

            // Zero or a negative count leaves the label empty; otherwise it reads, for example,
            // "12次赞".
            int digCount = info.optInt("dig_num");
            if (digCount <= 0) {
                vDigCount.setText("");
            } else {
                vDigCount.setText(digCount + "次赞");
            }

            // The server sends "is_fav" as 1 or 0, and the toolbar icon follows it on each render.
            mIsFav = info.optInt("is_fav") == 1;
            setFavStatus();

            // The avatar row is cleared first, so each re-render does not add to the avatars from
            // the previous one.
            JSONArray jaDig = info.optJSONArray("dig_list");
            vDigLayout.removeAllViews();
            if (jaDig != null && jaDig.length() > 0) {
                int size = SystemUtil.dip2px(mContext, 24);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                int margin = SystemUtil.dip2px(mContext, 4);
                lp.setMargins(margin, 0, margin, 0);

                // The array is walked from the end and each avatar is inserted at index 0, so the
                // row ends in array order. For [A, B, C], C is added, then B before it, then A,
                // giving A B C. All avatars share one 24 dp square layout with 4 dp side margins.
                for (int i = jaDig.length() - 1; i >= 0; i--) {
                    JSONObject joDig = jaDig.optJSONObject(i);
                    if (joDig != null) {
                        ImageView vDigAvatar = new ImageView(mContext);
                        vDigAvatar.setLayoutParams(lp);
                        vDigAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        String avatar = joDig.optString("avatar");
                        final String digUid = joDig.optString("uid");
                        ImageLoader.instance().displayRoundedImage(vDigAvatar, avatar);
                        vDigLayout.addView(vDigAvatar, 0);
                        vDigAvatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                                intent.putExtra("id", digUid);
                                intent.putExtra("isFav", false);
                                InfoDetailActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Overwrites any locally adjusted count with the server value each time the header is
            // rendered.
            mCommentCount = info.optInt("comment_num");
            setCommentCount();

            // If the current user wrote the post, the icon becomes a delete button. Anyone else
            // gets a pop-up menu with a favourite toggle and a report item.
            if (uid.equals(ConfigManager.getUserID())) {
                vMore.setImageResource(R.mipmap.info_delete);
                vMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        del(id);
                    }
                });
            } else {

                vMore.setImageResource(R.mipmap.info_more);
                vMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_menu, null);
                        // This local vFav is the menu's text item and shadows the toolbar icon
                        // field; setFavStatus below still updates the toolbar icon.
                        final TextView vFav = (TextView) contentView.findViewById(R.id.fav);
                        TextView vReport = (TextView) contentView.findViewById(R.id.report);
                        // The favourite state is captured when the menu opens, and each menu tap
                        // flips from that captured value.
                        final int isFav = mIsFav ? 1 : 0;
                        if (isFav == 1) {
                            vFav.setText("取消收藏");
                        } else {
                            vFav.setText("收藏");
                        }

                        int[] location = new int[2];
                        vMore.getLocationOnScreen(location);
                        final CustomPopWindow mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext)
                                .setView(contentView).create();
                        // The pop-up is placed at the icon's screen x, with its bottom edge at the
                        // icon's top (y minus the pop-up height).
                        mCustomPopWindow.showAtLocation(vMore, Gravity.NO_GRAVITY, location[0]
                                , location[1] - mCustomPopWindow.getHeight());
                        vFav.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isFav == 1) {
                                    mIsFav = false;
                                    vFav.setText("收藏");
                                } else {
                                    mIsFav = true;
                                    vFav.setText("取消收藏");
                                }
                                try {
                                    mInfo.putOpt("is_fav", mIsFav);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                fav(id);
                                setFavStatus();
                                mCustomPopWindow.dissmiss();
                            }
                        });
                        vReport.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reporting shows a success toast and closes the menu without
                                // sending any request.
                                UIUtil.showShortMessage("举报成功");
                                mCustomPopWindow.dissmiss();
                            }
                        });
                    }
                });
            }
            vImages.setItemOnClickListener(new TazuGridPhotoShowView.GridPhotoShowItemClickListener() {
                @Override
                public void itemClick(List<String> mPicUrls, int pos) {
                    Intent intent = new Intent(getApplicationContext(), PicShowActivity.class);
                    if (mPicUrls != null) {
                        // The tapped image list and index are passed through the shared static map
                        // LCApplication.mHashMap, not as Intent extras, and only when a list is
                        // present.
                        LCApplication.mHashMap.put("list", mPicUrls);
                        LCApplication.mHashMap.put("index", pos);
                        startActivity(intent);
                    }
                }

                @Override
                public void moreClick(List<String> dataList, int pos) {
                }

                @Override
                public void delClick(List<String> dataList, int pos) {

                }

                @Override
                public void videoPlayClick(String videoUrl) {

                }
            });
            final JSONObject joShare = info.optJSONObject("share");
            vShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sharing needs a "share" object. Its image is downloaded first to
                    // ConfigManager.IMG_PATH as "info_<id>.lcjpg", and the share dialog opens only
                    // after the download succeeds, receiving both the downloaded result and the
                    // remote image url.
                    if (joShare != null) {
                        final String imgUrl = joShare.optString("image");
                        NormalManager.instance().downLoadFile(imgUrl, ConfigManager.IMG_PATH,
                                "info_" + id + ".lcjpg", new ContentListener<String>() {
                                    @Override
                                    public void onPreExecute() {

                                    }

                                    @Override
                                    public void onSuccess(String result) {
                                        ShareUtil shareUtil = new ShareUtil(mContext);
                                        String shareUrl = joShare.optString("url");
                                        String title = joShare.optString("title");
                                        String desc = joShare.optString("desc");
                                        shareUtil.showShareDialog(InfoDetailActivity.this, title, desc, shareUrl, result, imgUrl);
                                    }

                                    @Override
                                    public void onError(String msg) {

                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Sends the favourite request for a post of type "feed" and shows the server's message or the
     * error. Callers update mIsFav, the icon and mInfo themselves before calling.
     */
    public void fav(String id) {
        NormalManager.instance().favInfo("feed", id, new ContentListener<ServiceInfo>() {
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

    /**
     * Deletes the post after confirmation. The dialog is dismissed only on success, and then
     * mIsDelete is set before finish, so the result Intent reports the deletion. On error the
     * dialog stays open with a toast.
     */
    public void del(final String id) {
        final ConfirmDialog dialog = new ConfirmDialog(mContext, "确认要删除该条信息吗？", "删除");
        dialog.setOkBtnClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NormalManager.instance().delInfo(id, new ContentListener<String>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        UIUtil.showShortMessage(result);
                        dialog.dismiss();
                        mIsDelete = true;
                        finish();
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

    /**
     * Maps mIsFav to the active or inactive toolbar icon.
     */
    private void setFavStatus() {
        int resId = R.mipmap.ic_fav;
        if (mIsFav) {
            resId = R.mipmap.ic_fav_active;
        }
        vFav.setImageResource(resId);
    }

    /**
     * Takes the view as a parameter because the like icon lives in the header and is looked up
     * again on every render.
     */
    private void setDigStatus(ImageView vDig, boolean isDig) {
        int resId = R.mipmap.info_dig_off;
        if (isDig) {
            resId = R.mipmap.info_dig_on;
        }
        vDig.setImageResource(resId);
    }

    /**
     * The header comment block is hidden while the count is zero or below, and otherwise reads
     * "留言区(n)". For example, deleting the only comment takes 1 to 0 and hides it.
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
     * A comment with a server id is removed only after the server confirms, and a failure is
     * silent. A comment without an id is removed locally at once.
     */
    private void delComment(JSONObject info, final int pos) {
        if (info != null && !StringUtil.isEmpty(info.optString("id"))) {
            NormalManager.instance().delComment(info.optString("id"), new ContentListener<String>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(String result) {
                    // pos is the index the adapter reported, and it is used directly on mInfoList.
                    mInfoList.remove(pos);
                    mListAdapter.setDataSource(mInfoList);
                    mCommentCount--;
                    setCommentCount();
                }

                @Override
                public void onError(String msg) {

                }
            });
        } else {
            mInfoList.remove(pos);
            mListAdapter.setDataSource(mInfoList);
            mCommentCount--;
            setCommentCount();
        }
    }

    /**
     * Fetches the post by id, shows a loading dialog while the request runs, and only on success
     * renders the header and then requests comments for mId.
     */
    private void getDetail(String id) {
        NormalManager.instance().getInfoDetail(id, new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(InfoDetailActivity.this);
            }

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
        });
    }

    /**
     * Guards getCommentList against overlapping requests; it is raised in onPreExecute and cleared
     * on success or error.
     */
    boolean isLoading = false;

    private void getCommentList(String id) {
        if (!isLoading) {
            // Only the first page is ever requested here, so the list shows at most that page.
            int page = 1;
            NormalManager.instance().getNoticesComments("feed", id, page, new ContentListener<ResultInfo<JSONObject>>() {
                @Override
                public void onPreExecute() {
                    isLoading = true;
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    mInfoList = result.getInfoList();
                    // The page is trimmed to ConfigManager.COMMENT_MAX_COUNT entries with subList,
                    // which is a view over the returned list.
                    if (mInfoList != null && mInfoList.size() > ConfigManager.COMMENT_MAX_COUNT) {
                        mInfoList = mInfoList.subList(0, ConfigManager.COMMENT_MAX_COUNT);
                    }
                    mListAdapter.setDataSource(mInfoList);
                    isLoading = false;
                }

                @Override
                public void onError(String msg) {
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Only delegates; nothing is reloaded when the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
