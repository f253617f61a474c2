/*
 * Shows one food comment and its replies: the comment itself fills a list header, and its replies
 * page into a ListView below it through SubCommentListAdapter. init parses the comment passed in
 * the intent, draws the header with showDetail and loads page one with getInfoList. Scrolling near
 * the end and pull-to-refresh call getInfoList again. The send button posts a reply to whichever
 * comment mReplyID names, which is the header comment by default and a reply's id after that
 * reply's link is tapped. Likes change on screen at once and are then sent; deleting the header
 * comment closes the screen, while deleting a reply removes only its row.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.ColorInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.module.User;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;
import com.talmetra.app.widget.MultipleTextView;
import com.talmetra.app.widget.TazuGridPhotoShowView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init reads vList and vHead, which findViews assigns, so init relies on findViews having run
 * before it.
 */
public class SubFoodReplyListActivity extends BaseActivity {

    private ImageView vBack;
    private ListView vList;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private TextView vSend;
    private EditText vComment;
    /**
     * True while a reply is being posted. The send handler ignores taps while it is set, so a
     * quick double tap can't post the same text twice. onSuccess, onError and onNetWorkError each
     * clear it.
     */
    boolean isCommit = false;
    private View vHead;

    /**
     * Total reply count shown in the header. It is taken from the server total on each page load
     * and lowered by one for each reply deleted here.
     */
    private int mCommentCount = 0;
    /**
     * Next page to request, starting at 1. getInfoList raises it after each successful load, and
     * pull-to-refresh sets it back to 1.
     */
    private int mCurPage = 1;
    /**
     * Page count from the last load. The scroll listener stops asking for pages once mCurPage has
     * passed it.
     */
    private int mTotalPage = 1;
    private SubCommentListAdapter mListAdapter = null;
    /**
     * Rows the adapter shows. It stays null until the first load or post, and it is handed back to
     * the adapter with setDataSource after every change.
     */
    private List<JSONObject> mInfoList = null;
    private JSONObject mInfo;
    /**
     * Like count and like state of the header comment. showDetail seeds both from the comment
     * JSON, and the header's like taps flip them locally.
     */
    private int mDigCount = 0;
    private boolean mIsDig = false;
    /**
     * Id from the intent's "id" extra. It is sent as the target of every new reply, together with
     * the "meal" type.
     */
    private String mMainID;
    /**
     * Id of the header comment, read from the "info" extra. It keys the reply-list request and is
     * the default reply target.
     */
    private String mID;
    /**
     * Comment the next send answers: mID for the header comment, or a reply's id after that
     * reply's link is tapped. It is set back to mID after each successful post.
     */
    private String mReplyID;

    public SubFoodReplyListActivity() {
        // Passes the layout resource id to BaseActivity's constructor.
        super(R.layout.activity_subcoment_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vList = (ListView) findView(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        vSend = (TextView) findView(R.id.send);
        vComment = (EditText) findView(R.id.comment_edit);

        // The header takes list position 0, so every adapter row sits one position lower in the
        // ListView. On older platform versions ListView only accepts headers added before
        // setAdapter, and init sets the adapter later.
        vHead = View.inflate(getApplicationContext(), R.layout.sub_food_reply, null);
        vList.addHeaderView(vHead);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users are sent to login. Otherwise only non-empty text is sent, and
                // only when no post is pending, addressed to mMainID with mReplyID as the comment
                // being answered.
                if (ConfigManager.getUser() == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    String content = vComment.getText().toString();
                    if (!StringUtil.isEmpty(content) && !isCommit) {
                        NormalManager.instance().comment("meal", mMainID, content, mReplyID,
                                new ContentListener<JSONObject>() {
                                    @Override
                                    public void onPreExecute() {
                                        isCommit = true;
                                    }

                                    @Override
                                    public void onSuccess(JSONObject result) {
                                        // The server returns the stored comment under
                                        // "currentcomment". It is put at the top of the list, so
                                        // the new reply shows without a reload.
                                        JSONObject jo = result.optJSONObject("currentcomment");
                                        UIUtil.showShortMessage(result.optString("message"));
                                        if (mInfoList == null) {
                                            mInfoList = new ArrayList<>();
                                        }
                                        mInfoList.add(0, jo);

                                        // Position 0 is the header, so selecting 1 scrolls to the
                                        // reply just inserted at index 0.
                                        vList.setSelection(1);
                                        mListAdapter.setDataSource(mInfoList);
                                        isCommit = false;
                                        vComment.setText("");
                                        // After posting, the input goes back to answering the
                                        // header comment and the "reply to" hint is cleared.
                                        mReplyID = mID;
                                        vComment.setHint("");

                                        // Hides the keyboard once the text is sent and cleared.
                                        InputMethodManager inputManager =
                                                (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(vComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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
                                });
                    }

                }
            }
        });
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is within five of the end; the
                // header counts in totalItemCount. For example, with 20 rows plus the header (21),
                // first visible 12 and 4 visible gives 16 >= 16, so a load starts. getInfoList's
                // isLoading flag stops repeated scroll events from stacking requests.
                if (totalItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5
                            && mCurPage <= mTotalPage) {
                        getInfoList();
                    }
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and getInfoList then replaces the list instead of
                // appending to it.
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    /**
     * Fills the header view from the comment JSON and wires its avatar, nickname, reply, delete
     * and like controls. A null comment hides the header. The sub-reply lines are rebuilt on each
     * call.
     */
    private void showDetail(final JSONObject info) {
        if (info == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);

            final ImageView vAvatar = (ImageView) vHead.findViewById(R.id.avatar);
            final TextView vNickname = (TextView) vHead.findViewById(R.id.nickname);
            RatingBar vScore = (RatingBar) vHead.findViewById(R.id.score);
            TazuGridPhotoShowView vImages = (TazuGridPhotoShowView) vHead.findViewById(R.id.comment_img);
            vImages.setShowMode(0);

            final TextView vTime = (TextView) vHead.findViewById(R.id.time);
            final TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);
            final ImageView vDigStatus = (ImageView) vHead.findViewById(R.id.dig_status);
            TextView vContent = (TextView) vHead.findViewById(R.id.content);
            TextView vReply = (TextView) vHead.findViewById(R.id.reply);
            LinearLayout vSubReplyLayout = (LinearLayout) vHead.findViewById(R.id.sub_reply_layout);
            LinearLayout vReplyLayout = (LinearLayout) vHead.findViewById(R.id.sub_reply);
            TextView vAllReply = (TextView) vHead.findViewById(R.id.all_reply);
            MultipleTextView vTagLayout = (MultipleTextView) vHead.findViewById(R.id.tag_layout);
            vTagLayout.setShowType(0);
            View vDel = vHead.findViewById(R.id.reply_del);

            //是否是自己
            boolean isSelf = info.optInt("is_self") == 1;
            // For the user's own comment the delete control shows, and the nickname gets a
            // separator character and a self marker. Only the separator is recoloured red. For
            // nickname "Ann" it sits at index 3, so the span is 3 to 4.
            if (isSelf) {
                vDel.setVisibility(View.VISIBLE);
                String strShow = info.optString("nickname") + "\u3163我";
                int start = strShow.indexOf("\u3163");
                int end = start + 1;
                PublicFunction.setTextViewMultiColor(
                        vNickname,
                        strShow,
                        start,
                        end,
                        ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            } else {
                vDel.setVisibility(View.GONE);
                vNickname.setText(info.optString("nickname"));
            }
            // A missing "star" reads as 0 through optInt, so the rating bar shows empty.
            int starCount = info.optInt("star");
            vScore.setRating(starCount);//美食评分

            JSONArray jaImages = info.optJSONArray("images");//图片
            List<String> imgs = null;
            // Empty image URLs are dropped. The grid is hidden when the array is missing or no URL
            // is left.
            if (jaImages != null) {
                imgs = new ArrayList<>();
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
            String content = info.optString("content");
            // 评论内容

            if (StringUtil.isEmpty(content)) {
                vContent.setVisibility(View.GONE);
            } else {
                vContent.setVisibility(View.VISIBLE);
                // Content that starts with the two-character reply prefix has just those two
                // characters, 0 to 2, drawn gray.
                if (content.startsWith("回复")) {
                    PublicFunction.setTextViewMultiColor(
                            vContent,
                            content,
                            0,
                            2,
                            ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                } else {
                    vContent.setText(content);
                }
            }
            // A missing "is_dig" reads as 0, meaning not liked. A count of 0 or less is shown as
            // blank text, not "0".
            mDigCount = info.optInt("dig_num");
            mIsDig = info.optInt("is_dig") == 1;
            if (mDigCount <= 0) {
                vDigCount.setText("");
            } else {
                vDigCount.setText(mDigCount + "");
            }
            if (mIsDig) {
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                vDigStatus.setImageResource(R.mipmap.ic_dig_on);
            } else {
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                vDigStatus.setImageResource(R.mipmap.ic_dig_off);
            }
            //标签
            JSONArray jaTag = info.optJSONArray("tags");
            if (jaTag == null || jaTag.length() == 0) {
                vTagLayout.setVisibility(View.GONE);
            } else {
                // Each tag's id is its index in the JSON array, so skipped empty tags leave gaps
                // in the ids. Every tag is also passed as selected, so all of them draw in their
                // selected style.
                List<BaseInfo<String>> dataList = new ArrayList<>();
                for (int i = 0; i < jaTag.length(); i++) {
                    String tagStr = jaTag.optString(i);
                    if (!StringUtil.isEmpty(tagStr)) {
                        BaseInfo<String> baseInfo = new BaseInfo<>(i + "", tagStr);
                        dataList.add(baseInfo);
                    }
                }
                vTagLayout.setVisibility(View.VISIBLE);
                vTagLayout.setDataSource(dataList);
                vTagLayout.setSelectedData(dataList);
            }

            // The sub-reply container is cleared first, so calling showDetail again does not add
            // the lines a second time.
            vReplyLayout.removeAllViews();
            //子评论
            JSONArray jaSubComment = info.optJSONArray("commentlist");
            if (jaSubComment == null || jaSubComment.length() == 0) {
                vSubReplyLayout.setVisibility(View.GONE);
                vAllReply.setVisibility(View.GONE);

            } else {
                vSubReplyLayout.setVisibility(View.VISIBLE);
                vAllReply.setVisibility(View.VISIBLE);
                // The "expand all" label uses the server's "reply_num", not the number of entries
                // in "commentlist".
                vAllReply.setText("展开全部" + info.optString("reply_num") + "条评论");

                for (int i = 0; i < jaSubComment.length(); i++) {
                    JSONObject joSubComment = jaSubComment.optJSONObject(i);
                    // Null entries and entries whose type is "more" produce no line.
                    if (joSubComment == null || "more".equals(joSubComment.optString("type"))) {
                        continue;
                    }
                    TextView vSub = new TextView(getApplicationContext());
                    vSub.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black0));
                    vSub.setPadding(0, SystemUtil.dip2px(getApplicationContext(), 12), 0, 0);
                    vSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    boolean isSubSelf = joSubComment.optInt("is_self") == 1;

                    JSONObject jaReplyUser = joSubComment.optJSONObject("reply");

                    // Own lines read nickname, separator, self marker, an optional " 回复 target",
                    // then a colon and the content. For "Ann", target "Bo" and content "hi", the
                    // separator is at 3 (red span 3 to 4) and the reply word at 6 (gray span 6 to
                    // 8).
                    if (isSubSelf) {
                        String strShow = joSubComment.optString("nickname")
                                + "\u3163我"
                                + (jaReplyUser == null ? "" : " 回复 " + jaReplyUser.optString("nickname"))
                                + "： "
                                + joSubComment.optString("content");
                        List<ColorInfo> colorList = new ArrayList<>();

                        ColorInfo info01 = new ColorInfo();
                        info01.start = strShow.indexOf("\u3163");
                        info01.end = info01.start + 1;
                        info01.color = ContextCompat.getColor(getApplicationContext(), R.color.main_red);
                        colorList.add(info01);

                        ColorInfo info02 = new ColorInfo();
                        info02.start = strShow.indexOf("回复");
                        info02.end = info02.start + 2;
                        info02.color = ContextCompat.getColor(getApplicationContext(), R.color.gray1);
                        // The gray span for the reply word is added only when the line names a
                        // reply target, because without one there is no such word in the text.
                        if (jaReplyUser != null) {
                            colorList.add(info02);
                        }

                        SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                        vSub.setText(ssb);
                    } else {

                        // Other users' lines use the same layout without the self marker, so only
                        // the optional reply word is recoloured.
                        String strShow = joSubComment.optString("nickname")
                                + (jaReplyUser == null ? "" : " 回复 " + jaReplyUser.optString("nickname"))
                                + "： "
                                + joSubComment.optString("content");
                        List<ColorInfo> colorList = new ArrayList<>();

                        ColorInfo info02 = new ColorInfo();
                        info02.start = strShow.indexOf("回复");
                        info02.end = info02.start + 2;
                        info02.color = ContextCompat.getColor(getApplicationContext(), R.color.gray1);
                        if (jaReplyUser != null) {
                            colorList.add(info02);
                        }

                        SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                        vSub.setText(ssb);

                    }

                    vReplyLayout.addView(vSub);
                }
            }
            // Avatars are loaded through the 210-size URL form and drawn as circles. "time" is in
            // seconds, so it is multiplied by 1000 before being formatted as a publish time.
            String avatar = ImageUrlUtil.get210Url(info.optString("avatar"));
            ImageLoader.instance().displayCircleImage(vAvatar, avatar);
            vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000));


            // The avatar and the nickname both open the author's page, using the comment's "uid".
            vAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                    intent.putExtra("isFav", false);
                    intent.putExtra("id", info.optString("uid"));
                    startActivity(intent);
                }
            });

            vNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                    intent.putExtra("isFav", false);
                    intent.putExtra("id", info.optString("uid"));
                    startActivity(intent);
                }
            });
            vReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no draft is aimed at a reply (the target is unset or already the header
                    // comment, or the input is empty), the header's reply link just aims the input
                    // at the header comment, shows the hint, focuses it and opens the keyboard.
                    // Otherwise a dialog asks before switching away from the reply being drafted.
                    if (StringUtil.isEmpty(mReplyID)
                            || mReplyID.equals(mID)
                            || StringUtil.isEmpty(vComment.getText().toString())) {
                        String content = "回复 "
                                + info.optString("nickname") + " : ";
                        vComment.setHint(content);
                        vComment.setFocusable(true);
                        vComment.setFocusableInTouchMode(true);
                        vComment.requestFocus();
                        mReplyID = mID;

                        InputMethodManager inputManager =
                                (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(vComment, 0);
                    } else {
                        // Confirming sets the target back to the header comment and clears the
                        // hint. The typed text stays, so it will be sent as a reply to the header
                        // comment.
                        final ConfirmDialog dialog = new ConfirmDialog(SubFoodReplyListActivity.this, "", "回复主评论");
                        dialog.setOkBtnClicklistener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mReplyID = mID;
                                vComment.setHint("");
                                dialog.dismiss();
                                InputMethodManager inputManager =
                                        (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(vComment, 0);
                            }
                        });
                        dialog.show();
                    }

                }
            });

            // Deleting the header comment, after confirmation, calls delComment with isMain true,
            // which closes this screen on success.
            vDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ConfirmDialog dialog = new ConfirmDialog(SubFoodReplyListActivity.this, "确认删除这条评论?");
                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delComment(true, mID, 0);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            // Likes are updated on screen before the request: the state flips, the count moves by
            // one and the icon and colour change. For example, 3 not liked becomes 4 liked, and a
            // second tap gives 3 again. The request callbacks only show the server's message.
            vDigStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = ConfigManager.getUser();
                    if (user == null) {
                        startActivity(LoginBeforeActivity.class);
                    } else {
                        mIsDig = !mIsDig;
                        if (mIsDig) {
                            mDigCount += 1;
                            vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                            vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                        } else {
                            mDigCount -= 1;
                            vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                            vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                        }
                        if (mDigCount <= 0) {
                            vDigCount.setText("");
                        } else {
                            vDigCount.setText(mDigCount + "");
                        }
                        NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>() {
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
            // Tapping the count does the same as tapping the like icon, sharing mIsDig and
            // mDigCount with it.
            vDigCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = ConfigManager.getUser();
                    if (user == null) {
                        startActivity(LoginBeforeActivity.class);
                    } else {
                        mIsDig = !mIsDig;
                        if (mIsDig) {
                            mDigCount += 1;
                            vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                            vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                        } else {
                            mDigCount -= 1;
                            vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                            vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                        }
                        if (mDigCount <= 0) {
                            vDigCount.setText("");
                        } else {
                            vDigCount.setText(mDigCount + "");
                        }
                        NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>() {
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
    }

    /**
     * Deletes a comment on the server and then updates the screen. For the header comment (isMain)
     * the activity finishes. For a reply, the row at pos is removed and the reply count drops by
     * one. pos is an index into mInfoList, captured when that row was bound.
     */
    private void delComment(final boolean isMain, String id, final int pos) {
        NormalManager.instance().delComment(id, new ContentListener<String>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String result) {
                if (isMain) {
                    finish();
                } else {
                    mInfoList.remove(pos);
                    mListAdapter.setDataSource(mInfoList);
                    mCommentCount--;
                    setCommentCount();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void setCommentCount() {
        TextView vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);
        // Zero or fewer shows the "no replies" text; for example, 3 shows "3条回复".
        if (mCommentCount <= 0) {
            vCommentCount.setText("暂无回复");
        } else {
            vCommentCount.setText(mCommentCount + "条回复");
        }
    }

    @Override
    protected void init() {
        // The "info" extra holds the header comment as a JSON string and "id" holds the id used
        // when posting. When "info" is empty, mID and mReplyID stay null and no header data is
        // drawn.
        String info = getIntent().getStringExtra("info");
        mMainID = getIntent().getStringExtra("id");
        if (!StringUtil.isEmpty(info)) {
            try {
                mInfo = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showDetail(mInfo);
            mID = mInfo.optString("id");

            mReplyID = mID;

        }
        // The adapter starts with mInfoList, which is still null here; getInfoList then loads page
        // one into it.
        mListAdapter = new SubCommentListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mListAdapter);
        getInfoList();
    }

    /**
     * Set while a page request is in flight. getInfoList returns at once while it is set, and both
     * callbacks clear it.
     */
    boolean isLoading = false;

    /**
     * Requests page mCurPage of replies to mID and merges the result into mInfoList. Page 1
     * replaces the list and later pages append to it. The total count and the page count are
     * refreshed from every response.
     */
    private void getInfoList() {
        if (isLoading) {
            return;
        }
        NormalManager.instance().getSubCommentList(mCurPage, mID,
                new ContentListener<ResultInfo<JSONObject>>() {
                    private Dialog vLoadingDialog = null;

                        @Override
                        public void onPreExecute() {
                            isLoading = true;
                            // The blocking loading dialog appears only for a first load into an
                            // empty list. Refreshes and later pages rely on the swipe indicator or
                            // on nothing.
                            if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                            vLoadingDialog = DialogUtil.createLoadingDialog(SubFoodReplyListActivity.this);
                            }
                        }

                        @Override
                        public void onSuccess(ResultInfo<JSONObject> result) {
                            mTotalPage = result.getTotalPage();
                    mCommentCount = result.getTotalCount();
                    setCommentCount();
                    // Page 1 or an empty list takes the new page as the whole list. Otherwise the
                    // page is appended after the rows already shown.
                    if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                        mInfoList = result.getInfoList();
                    } else {
                        mInfoList.addAll(result.getInfoList());
                    }
                            mListAdapter.setDataSource(mInfoList);
                            // The page number only moves forward on success, so after an error the
                            // next scroll or refresh asks for the same page again.
                            mCurPage++;
                            isLoading = false;
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                            vSwipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(String msg) {
                    // On error the dialog and the refresh spinner are closed and loading is
                    // allowed again. The list and mCurPage are left unchanged.
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                            vSwipeRefreshLayout.setRefreshing(false);
                        }
                });
    }

    /**
     * Binds each reply row: the author line with coloured spans, like state, avatar and time, and
     * the reply, delete and like controls. Row like state is kept in the row's own JSON object.
     */
    private class SubCommentListAdapter extends EfficientAdapter<JSONObject> {

        SubCommentListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_sub_comment;
        }

        @Override
        protected void initView(View v) {
            // Finds the row's child views once and stores them in a ViewHolder under the tag_view
            // key, which bindView reads back.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vContent = (TextView) v.findViewById(R.id.content);
                holder.vTime = (TextView) v.findViewById(R.id.time);
                holder.vDigCount = (TextView) v.findViewById(R.id.dig_count);
                holder.vDigStatus = (ImageView) v.findViewById(R.id.dig_status);
                holder.vDel = (TextView) v.findViewById(R.id.del);
                holder.vReply = (TextView) v.findViewById(R.id.reply);

                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, final int position) {
            // Null rows are left as they are. Every listener is set again on each bind, so a
            // recycled view always acts on the JSON object and position it is currently showing.
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                String id = info.optString("id");
                // A row whose id equals this exact literal hides the like and reply controls and
                // shows delete. The is_self check below sets delete again afterwards.
                if ("-0426".equals(id)) {
                    holder.vDigCount.setVisibility(View.GONE);
                    holder.vDigStatus.setVisibility(View.GONE);
                    holder.vReply.setVisibility(View.GONE);
                    holder.vDel.setVisibility(View.VISIBLE);
                } else {
                    holder.vDigCount.setVisibility(View.VISIBLE);
                    holder.vDigStatus.setVisibility(View.VISIBLE);
                    holder.vReply.setVisibility(View.VISIBLE);
                    holder.vDel.setVisibility(View.GONE);
                }

                String content = info.optString("content");
                List<ColorInfo> colorList = new ArrayList<>();
                boolean isSelf = info.optInt("is_self") == 1;


                JSONObject joReplyUser = info.optJSONObject("reply");
                String strShow;
                // These visibility settings run after the id check, so for the delete control the
                // "is_self" flag decides. Own rows add the separator and self marker, with a red
                // span on the separator.
                if (isSelf) {
                    holder.vDel.setVisibility(View.VISIBLE);
                    strShow = info.optString("nickname") + "\u3163我";
                    if (joReplyUser == null) {
                        strShow += " :";
                        ColorInfo info01 = new ColorInfo();
                        info01.start = strShow.indexOf("\u3163");
                        info01.end = info01.start + 1;
                        info01.color = ContextCompat.getColor(getApplicationContext(), R.color.main_red);
                        colorList.add(info01);
                    } else {
                        // With a reply target the author part becomes, for example, "Ann",
                        // separator, marker, " 回复 Bo :". The reply word then starts at index 6 and
                        // gets a gray span of two characters.
                        strShow += " 回复 " + joReplyUser.optString("nickname") + " :";
                        ColorInfo info01 = new ColorInfo();
                        info01.start = strShow.indexOf("\u3163");
                        info01.end = info01.start + 1;
                        info01.color = ContextCompat.getColor(getApplicationContext(), R.color.main_red);
                        colorList.add(info01);

                        ColorInfo info02 = new ColorInfo();
                        info02.start = strShow.indexOf("回复");
                        info02.end = info02.start + 2;
                        info02.color = ContextCompat.getColor(getApplicationContext(), R.color.gray1);
                        colorList.add(info02);
                    }
                } else {
                    // Other users' rows hide delete and build the author part from the nickname
                    // alone, plus " 回复 target" when the reply has one.
                    holder.vDel.setVisibility(View.GONE);
                    strShow = info.optString("nickname");
                    if (joReplyUser == null) {
                        strShow += " :";
                        ColorInfo info01 = new ColorInfo();
                        info01.start = strShow.indexOf("\u3163");
                        info01.end = info01.start + 1;
                        info01.color = ContextCompat.getColor(getApplicationContext(), R.color.main_red);
                        colorList.add(info01);
                    } else {
                        strShow += " 回复 " + joReplyUser.optString("nickname") + " :";
                        ColorInfo info01 = new ColorInfo();
                        info01.start = strShow.indexOf("\u3163");
                        info01.end = info01.start + 1;
                        info01.color = ContextCompat.getColor(getApplicationContext(), R.color.main_red);
                        colorList.add(info01);

                        ColorInfo info02 = new ColorInfo();
                        info02.start = strShow.indexOf("回复");
                        info02.end = info02.start + 2;
                        info02.color = ContextCompat.getColor(getApplicationContext(), R.color.gray1);
                        colorList.add(info02);
                    }
                }
                // The content is appended right after the " :" of the author part, so spans
                // computed above still point at the same characters.
                strShow += content;
                SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                holder.vContent.setText(ssb);
                // A count of 0 or less shows blank text, and the colour and icon follow "is_dig".
                final int digCount = info.optInt("dig_num");
                if (digCount <= 0) {
                    holder.vDigCount.setText("");
                } else {
                    holder.vDigCount.setText(digCount + "");
                }
                boolean isDig = info.optInt("is_dig") == 1;
                if (isDig) {
                    holder.vDigCount.setTextColor(ContextCompat.getColor(SubFoodReplyListActivity.this, R.color.main_red));
                    holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                } else {
                    holder.vDigCount.setTextColor(ContextCompat.getColor(SubFoodReplyListActivity.this, R.color.gray1));
                    holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                }

                String avatar = ImageUrlUtil.get210Url(info.optString("avatar"));
                ImageLoader.instance().displayCircleImage(holder.vAvatar, avatar);
                holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000));

                holder.vAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", info.optString("uid"));
                        startActivity(intent);
                    }
                });
                // The reply link sends logged-out users to login. Otherwise it aims the input at
                // this reply, asking first when a non-empty draft is aimed at a different comment.
                holder.vReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User user = ConfigManager.getUser();
                        if (user == null) {
                            startActivity(LoginBeforeActivity.class);
                        } else {
                            final String replyID = info.optString("id");
                            final String content = "回复 "
                                    + info.optString("nickname") + " : ";

                            // A confirm dialog appears only when there is typed text, a target is
                            // set, and that target is not this reply. Confirming switches the
                            // target and hint but keeps the typed text and does not open the
                            // keyboard.
                            if (!StringUtil.isEmpty(vComment.getText().toString())
                                    && !replyID.equals(mReplyID)
                                    && !StringUtil.isEmpty(mReplyID)) {
                                final ConfirmDialog dialog = new ConfirmDialog(SubFoodReplyListActivity.this, "", "回复 " + info.optString("nickname"));
                                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mReplyID = info.optString("id");
                                        vComment.setHint(content);
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            } else {
                                // With nothing to lose, the target switches at once, and the input
                                // is focused with the keyboard open.
                                mReplyID = info.optString("id");
                                vComment.setHint(content);
                                vComment.setFocusable(true);
                                vComment.setFocusableInTouchMode(true);
                                vComment.requestFocus();
                                InputMethodManager inputManager =
                                        (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(vComment, 0);
                            }
                        }
                    }
                });

                // Deleting a reply, after confirmation, removes the row at the bound position once
                // the server reports success.
                holder.vDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ConfirmDialog dialog = new ConfirmDialog(SubFoodReplyListActivity.this, "确认删除这条评论?");
                        dialog.setOkBtnClicklistener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                delComment(false, info.optString("id"), position);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                    }
                });

                holder.vDigStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User user = ConfigManager.getUser();
                        if (user == null) {
                            startActivity(LoginBeforeActivity.class);
                        } else {
                            // The current state comes from the row's JSON, not from the views. For
                            // example, dig_num 5 with is_dig 0 becomes 6 and liked, and a second
                            // tap gives 5 again.
                            boolean isDig = info.optInt("is_dig") == 1;
                            // the stored count reflects earlier taps on this row
                            int curDigCount = info.optInt("dig_num");
                            int newDigCount;
                            if (isDig) {
                                newDigCount = curDigCount - 1;
                                holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                                holder.vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                            } else {
                                newDigCount = curDigCount + 1;
                                holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                                holder.vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                            }
                            final boolean finalIsDig = !isDig;
                            if (newDigCount <= 0) {
                                holder.vDigCount.setText("");
                            } else {
                                holder.vDigCount.setText(newDigCount + "");
                            }

                            // The new state is written back into the row's JSON, so the row still
                            // shows it when it is rebound after scrolling.
                            try {
                                if (finalIsDig) {
                                    info.putOpt("is_dig", 1);
                                } else {
                                    info.putOpt("is_dig", 0);
                                }
                                info.putOpt("dig_num", newDigCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The request is sent after the screen has changed, and its callbacks
                            // only show the server's message.
                            NormalManager.instance().digComment(info.optString("id"), new ContentListener<ServiceInfo>() {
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
        }


        /**
         * Caches the row's child views so bindView does not look them up again on each bind.
         */
        private class ViewHolder {

            private ImageView vAvatar;
            private TextView vContent;
            private TextView vTime;
            private TextView vDigCount;
            private ImageView vDigStatus;
            private TextView vDel;
            private TextView vReply;
        }
    }
}
