/*
 * Shows one comment with its sub-replies. The header view, filled by showDetail, renders the
 * comment passed as JSON in the "info" intent extra. getInfoList pages the replies from
 * NormalManager into mInfoList, and SubCommentListAdapter renders them. init parses the extras,
 * fills the header and requests page 1; after that the scroll listener and swipe refresh load
 * further pages through the shared mCurPage, mTotalPage and isLoading fields. The send button
 * posts the typed text to the id held in mReplyID, which the header and row reply buttons change,
 * and puts the returned comment at the top of the list.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.imageLoad.ImageLoader;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads three intent extras: "info" (JSON of the comment shown in the header), "id" (sent as the
 * main id when posting) and "type" (passed through to the post request).
 */
public class SubReplyListActivity extends BaseActivity {

    /**
     * True from the post request's onPreExecute until it succeeds, fails or hits a network error,
     * so the send handler ignores clicks while a post is in flight.
     */
    boolean isCommit = false; // 防止重复提交
    /** 控件 */
    private ImageView vBack;
    private ListView vList;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private View vHead;
    private TextView vSend;
    private TextView vSecret;
    private EditText vComment;

    /**
     * 数据
     */
    private String mMainID;
    /**
     * Id of the header comment, taken from the "info" JSON. It is used to page its sub-replies, to
     * like or delete it, and as the default reply target.
     */
    private String mID;
    /**
     * Total reply count from the last loaded page, lowered by one for each successful row delete;
     * setCommentCount renders it.
     */
    private int mCommentCount = 0;
    /**
     * Next page to request, starting at 1. It is incremented only after a page loads, so with
     * mTotalPage 3 it reaches 4 after the third page and the scroll listener stops asking.
     */
    private int mCurPage = 1;
    /**
     * Page count reported by the server; the scroll listener keeps loading while mCurPage is not
     * greater than this.
     */
    private int mTotalPage = 1;
    private SubCommentListAdapter mListAdapter = null; // 适配器
    /**
     * Rows shown by the adapter. Null until the first page or the first posted comment arrives,
     * and replaced rather than appended to when page 1 loads.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Like count and like state of the header comment, seeded by showDetail and changed locally on
     * each header like click.
     */
    private int mDigCount = 0;
    private boolean mIsDig = false;

    /**
     * Lets getInfoList run only one request at a time; set in onPreExecute and cleared in
     * onSuccess or onError.
     */
    boolean isLoading = false;

    /**
     * Id the next post replies to: mID for the header comment, or a row's id after that row's
     * reply button. It falls back to mID after each successful post.
     */
    private String mReplyID;
    private JSONObject mInfo;
    /**
     * Passed through to the post request; "notice_anonymous" also makes the private-mode toggle
     * visible.
     */
    private String mType;

    public SubReplyListActivity() {
        super(R.layout.activity_subcoment_list);
    }

    // 初始化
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
        vSecret = (TextView) findView(R.id.secret);
        vComment = (EditText) findView(R.id.comment_edit);
        // With this header added, list position 0 is the header and data rows start at position 1.
        vHead = View.inflate(getApplicationContext(), R.layout.view_subreply, null);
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
        vSecret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds 0 for normal mode and 1 for private mode. init stores 0, so the
                // cast has an Integer to unbox once init has run.
                int status = (int) vSecret.getTag();
                if (status == 0) {
                    vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret));
                    vSecret.setTag(1);
                    UIUtil.showShortMessage("您当前处于悄悄话模式");
                } else if (status == 1) {
                    vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                    vSecret.setTag(0);
                    UIUtil.showShortMessage("您当前处于普通留言模式");
                }
            }
        });
        vSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs a logged-in user; without one the login screen opens and nothing
                // is sent.
                if (ConfigManager.getUser() == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    String content = vComment.getText().toString();
                    if (StringUtil.isEmpty(content)) {
                        return;
                    }
                    if (isCommit) {
                        return;
                    }
                    // The private-mode tag is sent as the string "0" or "1".
                    int status = (int) vSecret.getTag();
                    // Posts under mMainID, with mReplyID as the comment being answered.
                    NormalManager.instance().comment(mType, mMainID, content, mReplyID, status + "", new ContentListener<JSONObject>() {
                        @Override
                        public void onPreExecute() {
                            isCommit = true;
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            // The server's copy of the new comment goes in at data index 0 so it
                            // shows first; selection 1 skips the header at list position 0.
                            JSONObject jo = result.optJSONObject("currentcomment");
                            UIUtil.showShortMessage(result.optString("message"));
                            if (mInfoList == null) {
                                mInfoList = new ArrayList<>();
                            }
                            mInfoList.add(0, jo);
                            vList.setSelection(1);
                            mListAdapter.setDataSource(mInfoList);
                            isCommit = false;
                            vComment.setText("");
                            // After a post the reply target falls back to the header comment, the
                            // reply hint is cleared and the keyboard is closed.
                            mReplyID = mID;
                            vComment.setHint("");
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
                            isCommit = false;
                        }
                    });
                }
            }
        });

        // listview滑到底部后自动加载
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Loads the next page once the last visible position is within five of the end. For
            // example, with 20 positions (header included), first visible 12 and 5 visible, 17 >=
            // 15 triggers a load. This runs on every scroll callback, so the isLoading check in
            // getInfoList is what keeps requests from stacking.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
                        // 当前页数不大于总页数时继续加载
                        if (mCurPage <= mTotalPage) {
                            getInfoList();
                        }
                    }
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, whose result replaces the list. If a load is
                // already running, getInfoList returns at once and the spinner stops when that
                // earlier load ends.
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    /**
     * Fills the header from the comment JSON, or hides it when the JSON is null. It also binds the
     * header's reply, delete and like buttons, which close over jo and the shared mReplyID,
     * mDigCount and mIsDig fields.
     */
    private void showDetail(final JSONObject jo) {
        if (jo == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);
            TextView vNickname = (TextView) vHead.findViewById(R.id.nickname);
            ImageView vAvatar = (ImageView) vHead.findViewById(R.id.avatar);
            TextView vContent = (TextView) vHead.findViewById(R.id.content);
            TextView vTime = (TextView) vHead.findViewById(R.id.time);
            TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);
            ImageView vDigStatus = (ImageView) vHead.findViewById(R.id.dig_status);
            TextView vDel = (TextView) vHead.findViewById(R.id.del);
            TextView vReply = (TextView) vHead.findViewById(R.id.reply);
            // The delete button shows only for the user's own comment; the anonymous branch below
            // hides it again for other users.
            boolean isSelf = jo.optInt("is_self") == 1;
            if (isSelf) {
                vDel.setVisibility(View.VISIBLE);
            } else {
                vDel.setVisibility(View.GONE);
            }

            vNickname.setText(jo.optString("nickname"));
            boolean isChangeColor = jo.optInt("is_private") == 1;
            boolean canRead = jo.optInt("can_read") == 1;
            String content = jo.optString("content");
            // A private comment is always drawn in the secret color, but the "悄悄话" prefix is added
            // only when can_read is 1.
            if (isChangeColor) {
                if (canRead) {
                    content = "悄悄话" + content;
                }
                vContent.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret_text));
            }
            vContent.setText(content);
            // An "anonymous" object replaces the avatar with its icon on a circle of its color.
            // The color string must be one Color.parseColor accepts, or that call throws.
            JSONObject joHoleUser = jo.optJSONObject("anonymous");
            if (joHoleUser != null) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Color.parseColor(joHoleUser.optString("color")));
                vAvatar.setBackgroundDrawable(circle);
                ImageLoader.instance().displayImage(vAvatar, joHoleUser.optString("ico"));
                if (isSelf) {
                    // For one's own anonymous comment the name gets a separator char followed by
                    // 我, and only that separator char is colored. For example, name "abc" gives
                    // start 3 and end 4.
                    String strShow = joHoleUser.optString("name") + "\u3163我";
                    int start = strShow.indexOf("\u3163");
                    int end = start + 1;
                    PublicFunction.setTextViewMultiColor(vNickname, strShow, start, end,
                        ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                } else {
                    vDel.setVisibility(View.GONE);
                    vNickname.setText(joHoleUser.optString("name"));
                }
            } else {
                String avatar = ImageUrlUtil.get210Url(jo.optString("avatar"));
                ImageLoader.instance().displayRoundedImage(vAvatar, avatar);
            }
            // time is in seconds; multiplying by 1000 gives milliseconds, so 1500 becomes 1500000.
            vTime.setText(PublicFunction.getPublishTimeByMillis(jo.optLong("time") * 1000L));

            mDigCount = jo.optInt("dig_num");
            mIsDig = jo.optInt("is_dig") == 1;
            // A zero or negative count shows as empty text rather than as 0.
            if (mDigCount <= 0) {
                vDigCount.setText("");
            } else {
                vDigCount.setText("" + mDigCount);
            }
            if (mIsDig) {
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                vDigStatus.setImageResource(R.mipmap.ic_dig_on);
            } else {
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                vDigStatus.setImageResource(R.mipmap.ic_dig_off);
            }

            vReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Targets the header comment directly when no target is set, when it is
                    // already the target, or when the input is empty, so no draft is lost.
                    // Otherwise a dialog asks before switching.
                    if (StringUtil.isEmpty(mReplyID) || mReplyID.equals(mID) || StringUtil.isEmpty(vComment.getText().toString())) {
                        // 输入框内容为空，或者为同一个回复对象 直接回复
                        String content = "回复 " + jo.optString("nickname") + " : ";
                        vComment.setHint(content);
                        vComment.setFocusable(true);
                        vComment.setFocusableInTouchMode(true);
                        vComment.requestFocus();
                        mReplyID = mID;
                        InputMethodManager inputManager = (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(vComment, 0);
                        // Replying to a private comment turns private mode on; replying to a
                        // public one leaves the mode as it was.
                        boolean isPrivate = jo.optInt("is_private") == 1;
                        if (isPrivate) {
                            vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret));
                            vSecret.setTag(1);
                            UIUtil.showShortMessage("您当前处于悄悄话模式");
                        }
                    } else {
                        // 回复对象不同，弹出提示框询问是否切换
                        final ConfirmDialog dialog = new ConfirmDialog(SubReplyListActivity.this, "", "回复主评论");
                        dialog.setOkBtnClicklistener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirming switches the target to the header comment and shows
                                // the keyboard, but keeps the typed text.
                                mReplyID = mID;
                                vComment.setHint("");
                                dialog.dismiss();
                                InputMethodManager inputManager = (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(vComment, 0);
                            }
                        });

                        dialog.show();
                    }
                }
            });

            vDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ConfirmDialog dialog = new ConfirmDialog(SubReplyListActivity.this, "确认删除这条评论?");
                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // true marks the header comment, so on success the screen closes
                            // instead of a row being removed; pos is not used in that case.
                            delComment(true, mID, 0);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });

            vDigStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = ConfigManager.getUser();
                    if (user == null) {
                        startActivity(LoginBeforeActivity.class);
                    } else {
                        // The count moves by one before the request is sent. For example, 3 and
                        // not liked becomes 4 and liked. No server result is written back, and an
                        // error only shows its message.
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
                            vDigCount.setText("" + mDigCount);
                        }
                        // 先更新界面，再提交点赞
                        NormalManager.instance().digComment(mID, new ContentListener<ServiceInfo>() {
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
     * Deletes by id and reacts only on success. For the header comment it closes the activity; for
     * a row it removes mInfoList at pos, refreshes the adapter and lowers the reply count by one.
     * A failure changes nothing on screen.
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
                    mCommentCount -= 1;
                    setCommentCount();
                }
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Looks up the count view in the header on each call and shows "暂无回复" for zero or less,
     * otherwise "N条回复".
     */
    private void setCommentCount() {
        TextView vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);
        if (mCommentCount <= 0) {
            vCommentCount.setText("暂无回复");
        } else {
            vCommentCount.setText(mCommentCount + "条回复");
        }
    }

    @Override
    protected void init() {
        // Stores the private-mode tag before any click handler reads and casts it.
        vSecret.setTag(0);
        String info = getIntent().getStringExtra("info");
        mMainID = getIntent().getStringExtra("id");
        mType = getIntent().getStringExtra("type");
        if ("notice_anonymous".equals(mType)) {
            vSecret.setVisibility(View.VISIBLE);
            vSecret.setTag(0);
        }
        // Without an "info" extra, showDetail is never called and mID stays null, and that null is
        // the id used to page replies.
        if (!StringUtil.isEmpty(info)) {
            try {
                mInfo = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mID and mReplyID are both taken from the parsed JSON, so the reply target starts as
            // the header comment.
            showDetail(mInfo);
            mID = mInfo.optString("id");
            mReplyID = mID;
        }
        // The adapter starts with a possibly null mInfoList; later data arrives through
        // setDataSource.
        mListAdapter = new SubCommentListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mListAdapter);
        getInfoList();
    }

    // 分页加载更多
    private void getInfoList() {
        if (isLoading) {
            return;
        }
        // Pages the replies of mID (the header comment), not of mMainID.
        NormalManager.instance().getSubCommentList(mCurPage, mID, new ContentListener<ResultInfo<JSONObject>>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                isLoading = true;
                // The blocking loading dialog appears only for a first-page load into an empty
                // list; refreshes and later pages rely on the swipe spinner or show nothing.
                if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                    vLoadingDialog = DialogUtil.createLoadingDialog(SubReplyListActivity.this);
                }
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                mTotalPage = result.getTotalPage();
                mCommentCount = result.getTotalCount();
                setCommentCount();
                // Page 1 or an empty list replaces the data; later pages append. mCurPage then
                // advances so the next call asks for the following page.
                if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                    mInfoList = result.getInfoList();
                } else {
                    mInfoList.addAll(result.getInfoList());
                }
                mListAdapter.setDataSource(mInfoList);
                mCurPage++;
                isLoading = false;
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                vSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                // On error mCurPage stays as it was, so the next scroll retries the same page.
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                isLoading = false;
                vSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Renders each sub-reply row from its JSON and binds that row's avatar, reply, delete and like
     * handlers. The like handler edits the row's JSON in place.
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
            // The holder is stored under the keyed tag R.id.tag_view, which bindView reads back.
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
        protected void bindView(View view, final JSONObject info, final int pos) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                String id = info.optString("id");
                // Rows with this id hide the like and reply controls. The is_self check below
                // decides delete visibility again and overrides what is set here.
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
                // Builds "nickname, separator, 我 :" for the user's own row or "nickname :" for
                // other rows, inserts " 回复 target" before the colon when the row answers someone,
                // then appends the content. colorList records the ranges that
                // PublicFunction.getMultiColor paints.
                final String content = info.optString("content");
                List<ColorInfo> colorList = new ArrayList<>();
                boolean isSelf = info.optInt("is_self") == 1;
                boolean isChangeColor = info.optInt("is_private") == 1;
                JSONObject joReplyUser = info.optJSONObject("reply");
                String strShow;
                if (isSelf) {
                    holder.vDel.setVisibility(View.VISIBLE);
                    strShow = info.optString("nickname") + "\u3163我";
                    if (joReplyUser == null) {
                        strShow += " :";
                        ColorInfo info01 = new ColorInfo();
                        // Colors the separator red. For nickname "A", the separator sits at index
                        // 1, so the range runs from 1 to 2.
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
                        // Colors the two chars of the first 回复 in gray.
                        info02.start = strShow.indexOf("回复");
                        info02.end = info02.start + 2;
                        info02.color = ContextCompat.getColor(getApplicationContext(), R.color.gray1);
                        colorList.add(info02);
                    }
                } else {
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
                ColorInfo info03 = new ColorInfo();
                if (isChangeColor) {
                    strShow = strShow + content;
                    // For private rows the secret color runs from just after the space of the
                    // first " :" to the end, covering the colon and the content. For example, a
                    // 7-char string with " :" at index 3 gives the range 4 to 7.
                    info03.start = strShow.indexOf(" :") + 1;
                    info03.end = strShow.length();
                    info03.color = ContextCompat.getColor(getApplicationContext(), R.color.secret_text);
                    colorList.add(info03);
                } else {
                    strShow = strShow + content;
                }
                SpannableStringBuilder ssb = PublicFunction.getMultiColor(strShow, colorList);
                holder.vContent.setText(ssb);
                // Like count and state come from the row JSON, which the like handler keeps
                // current, so a recycled view shows the latest local value.
                int digCount = info.optInt("dig_num");
                if (digCount <= 0) {
                    holder.vDigCount.setText("");
                } else {
                    holder.vDigCount.setText(digCount + "");
                }
                boolean isDig = info.optInt("is_dig") == 1;
                if (isDig) {
                    holder.vDigCount.setTextColor(ContextCompat.getColor(SubReplyListActivity.this, R.color.main_red));
                    holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                } else {
                    holder.vDigCount.setTextColor(ContextCompat.getColor(SubReplyListActivity.this, R.color.gray1));
                    holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                }

                JSONObject joHoleUser = info.optJSONObject("anonymous");
                if (joHoleUser != null) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(Color.parseColor(joHoleUser.optString("color")));
                    holder.vAvatar.setBackgroundDrawable(circle);
                    ImageLoader.instance().displayImage(holder.vAvatar, joHoleUser.optString("ico"));
                } else {
                    String avatar = ImageUrlUtil.get210Url(info.optString("avatar"));
                    ImageLoader.instance().displayRoundedImage(holder.vAvatar, avatar);
                }
                holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info.optLong("time") * 1000L));

                holder.vAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the author's page by uid, with isFav false.
                        Intent intent = new Intent(getApplicationContext(), UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", info.optString("uid"));
                        startActivity(intent);
                    }
                });

                holder.vReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        User user = ConfigManager.getUser();
                        if (user == null) {
                            startActivity(LoginBeforeActivity.class);
                        } else {
                            final String replyID = info.optString("id");
                            final String content = "回复 " + info.optString("nickname") + " : ";
                            // Same rule as the header reply: switch directly when the input is
                            // empty, the row is already the target, or no target is set; otherwise
                            // confirm first, so a draft is not silently sent to someone else.
                            if (StringUtil.isEmpty(vComment.getText().toString()) ||
                                replyID.equals(mReplyID) || StringUtil.isEmpty(mReplyID)) {
                                // 输入框内容为空，或者为同一个回复对象 直接回复
                                mReplyID = info.optString("id");
                                vComment.setHint(content);
                                vComment.setFocusable(true);
                                vComment.setFocusableInTouchMode(true);
                                vComment.requestFocus();
                                InputMethodManager inputManager = (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(vComment, 0);
                                boolean isPrivate = info.optInt("is_private") == 1;
                                if (isPrivate) {
                                    vSecret.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secret));
                                    vSecret.setTag(1);
                                    UIUtil.showShortMessage("您当前处于悄悄话模式");
                                }
                            } else {
                                // 回复对象不同，弹出提示框询问是否切换
                                final ConfirmDialog dialog = new ConfirmDialog(SubReplyListActivity.this, "", "回复 " + info.optString("nickname"));
                                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Confirming switches the target and hint but, unlike the
                                        // direct path, neither focuses the input nor changes
                                        // private mode.
                                        mReplyID = info.optString("id");
                                        vComment.setHint(content);
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                            }
                        }
                    }
                });

                holder.vDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ConfirmDialog dialog = new ConfirmDialog(SubReplyListActivity.this, "确认删除这条评论?");
                        dialog.setOkBtnClicklistener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // false marks a row, so on success the data index pos captured at
                                // bind time is removed.
                                delComment(false, info.optString("id"), pos);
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
                            // Toggles from the row JSON. dig_num 5 with is_dig 0 becomes 6 and 1,
                            // and a second click brings it back to 5 and 0.
                            boolean isDig = info.optInt("is_dig") == 1;
                            // 以当前记录中的点赞数为准，连续点击时保持一致
                            int currentDigCount = info.optInt("dig_num");
                            int newDigCount;
                            if (isDig) {
                                newDigCount = currentDigCount - 1;
                                holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                                holder.vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.gray1));
                            } else {
                                newDigCount = currentDigCount + 1;
                                holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                                holder.vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                            }
                            final boolean finalIsDig = !isDig;
                            if (newDigCount <= 0) {
                                holder.vDigCount.setText("");
                            } else {
                                holder.vDigCount.setText("" + newDigCount);
                            }
                            // Writing the values back to the JSON keeps later binds and clicks in
                            // step with what is shown; putOpt declares JSONException, which is
                            // only logged here.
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
                            // 先更新界面，再提交点赞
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
         * Caches a row's child views so bindView does not look them up again on each bind.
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
