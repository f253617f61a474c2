/*
 * Shows one comment and the replies under it, fetched from the server, and lets the user reply to
 * the comment or to a reply, like a reply, and delete their own replies. The comment arrives
 * through a sticky "ebus_refresh_feed_comment" event. onEvent stores it in curData, makes it the
 * default reply target in replyId, draws the header and calls initComments, which builds a fresh
 * adapter and then fetches the replies through initData. After a successful send or delete, the
 * fragment posts that event again with an empty payload, so its own onEvent rebuilds the list and
 * refetches it along with the reply count. Server callbacks switch to the UI thread with
 * runOnUiThread before touching views.
 */
package com.talmetra.app.ui.home.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Comment;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.home.find.PersonCenterFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentDetailFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.detail_comment_avatar)
    MyImageView detailCommentAvatar;
    @BindView(R.id.detail_comment_nickname)
    TextView detailCommentNickname;
    @BindView(R.id.detail_comment_content)
    TextView detailCommentContent;
    @BindView(R.id.comment_reply)
    LinearLayout commentReply;
    @BindView(R.id.detail_comment_time)
    TextView detailCommentTime;
    private int mCurrentItemCount = 4;
    @BindView(R.id.detail_comment_recyclerView)
    RecyclerView detailCommentRecyclerView;
    private BaseRecyclerAdapter<Comment> commentAdapter;
    @BindView(R.id.text_comment)
    EditText textComment;
    @BindView(R.id.btn_comment_delete)
    TextView btnCommentDelete;
    @BindView(R.id.btn_comment_dig)
    ImageView btnCommentDig;
    @BindView(R.id.text_comment_dig_num)
    TextView textCommentDigNum;
    @BindView(R.id.reply_num)
    TextView replyNum;

    /**
     * Comment shown in the header, set only when an event carries a Comment and null until then.
     * Replies are posted under its article id, and sendComment does nothing while it is null.
     */
    private Comment curData;
    /**
     * Sent as reply_id on every send. onEvent sets it to the header comment's id, and setReply
     * changes it to whichever reply was tapped. A successful send does not reset it.
     */
    private String replyId = "";
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;
    private String page;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feed_comment, null);
        // Binding must come before registration: EventBus delivers a pending sticky event during
        // register, and onEvent writes to these bound views.
        ButterKnife.bind(this, root);
        EventBus.getDefault().register(this);

        initTopbar();
        return root;
    }

    /**
     * Sticky, so a comment posted before this fragment existed is still delivered on register.
     * Only the "ebus_refresh_feed_comment" key is handled; other keys are ignored. Delivered on the
     * main thread: a reply or a delete posts it from its server callback.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMsg msg) {
        switch (msg.getKey()) {
            case "ebus_refresh_feed_comment": {
                // Opening carries the Comment shown; "" after a reply or a delete only reloads it.
                if (msg.getMsg() instanceof Comment) {
                    Comment tmp = (Comment) msg.getMsg();
                    curData = tmp;
                    replyId = tmp.getId();
                    updateDetailData(tmp);
                }
                // Runs for both payloads, so each event replaces the adapter and refetches the
                // replies.
                initComments();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreateView, so a destroyed fragment no longer
        // receives refresh events.
        EventBus.getDefault().unregister(this);
        QMUIKeyboardHelper.hideKeyboard(mTopBar);
    }

    private void initTopbar() {
        mTopBar.setTitle("回复详情");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // doing nothing
    }

    /**
     * Requests one page of replies to curData with its id and page. If curData is still null,
     * getId throws here, the outer catch prints it, and no request or loading indicator starts.
     * hideLoading runs on both server outcomes.
     */
    private void initData() {
        try {
            JSONObject params = new JSONObject();
            params.put("id", curData.getId());
            params.put("page", page);

            showLoading(getContext());
            HttpService.contentService.getchildcomment(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject response, String message) {
                    hideLoading();
                    try {
                        // A missing "list" or an entry that does not map to Comment lands in the
                        // catch below, leaving the current list on screen.
                        List<Comment> commentlist = JSON.parseArray(response.getJSONArray("list").toString(), Comment.class);
                        int total = response.getIntValue("total");
                        updateCommentData(commentlist, total);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject response) {
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the network callback, so view updates are posted to the UI thread. For total 12
     * the header reads "12条回复"; for 0 or less it reads "暂无回复". setData replaces the adapter's
     * items with this page.
     */
    private void updateCommentData(final List<Comment> datas, final int total) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (total > 0) {
                    replyNum.setText(total + "条回复");
                } else {
                    replyNum.setText("暂无回复");
                }
                commentAdapter.setData(datas);
            }
        });
    }

    private void updateDetailData(final Comment detail) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDetail(detail);
            }
        });
    }

    /**
     * Fills the header from the comment. getTime must be a decimal string because it is parsed to
     * a long for DateUtil.format; any other text throws NumberFormatException.
     */
    private void initDetail(final Comment item){
        detailCommentAvatar.setImageURL(item.getAvatar());
        detailCommentAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFragment(new PersonCenterFragment());
                // Posted sticky so the profile fragment still receives the user id when it
                // registers after being started.
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", item.getUid()));
            }
        });
        detailCommentNickname.setText(item.getNickname());
        detailCommentContent.setText(item.getContent());
        detailCommentTime.setText(DateUtil.format(Long.parseLong(item.getTime())));

        // 隐藏回复内容
        commentReply.setVisibility(View.GONE);
    }

    private void initComments() {
        // Gives rows full width and content height when the adapter creates them without explicit
        // layout params.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        // 设置RecyclerView 布局
        detailCommentRecyclerView.setLayoutManager(layoutManager);
        // 设置RecyclerView的Adapter
        commentAdapter = new BaseRecyclerAdapter<Comment>(getContext(), null) {
            @Override
            public int getItemLayoutId(int viewType) {
                return (R.layout.feed_detail_comment_item);
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, final Comment item) {
                if (item != null) {
                    // Color 0 is fully transparent, clearing the row background.
                    holder.getView(R.id.comment_root).setBackgroundColor(0);

                    holder.setNetImage(R.id.detail_comment_avatar, item.getAvatar());
                    holder.getNetImageView(R.id.detail_comment_avatar).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startFragment(new PersonCenterFragment());
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", item.getUid()));
                        }
                    });
                    
                    // Hidden because the nickname is written into the content line below instead.
                    holder.getView(R.id.detail_comment_nickname).setVisibility(View.GONE);
                    holder.setText(R.id.detail_comment_time, DateUtil.format(Long.parseLong(item.getTime())));

                    // Builds "nickname[ | tag] 回复 target：content". For nickname "A", tag "T",
                    // target "B" and content "hi", this gives "A | T 回复 B：hi" with A, T and B in
                    // bold, " | " in red and " 回复 " in gray; without a tag, it gives "A 回复 B：hi".
                    // getReply must be non-null.
                    TextView tv = holder.getTextView(R.id.detail_comment_content);

                    // 复用的条目先清空旧内容
                    tv.setText("");
                    tv.append(CommonUtil.formatBoldString(item.getNickname()));
                    if(StringUtils.isNotEmpty(item.getUser_tag())){
                        tv.append(CommonUtil.formatColorString(" | ", getResources().getColor(R.color.app_color_btn_red)));
                        tv.append(CommonUtil.formatBoldString(item.getUser_tag()));
                    }
                    tv.append(CommonUtil.formatColorString(" 回复 ", getResources().getColor(R.color.colorMiddleGray)));
                    tv.append(CommonUtil.formatBoldString(item.getReply().getNickname()));
                    tv.append("：");
                    tv.append(item.getContent());

                    // 隐藏回复内容
                    LinearLayout reply_content = (LinearLayout) holder.getView(R.id.comment_reply);
                    reply_content.setVisibility(View.GONE);

                    // Both branches set visibility because recycled holders keep the state of the
                    // row they last showed.
                    if (1 == item.getIs_self()) {
                        holder.getTextView(R.id.btn_comment_delete).setVisibility(View.VISIBLE);
                        holder.setClickListener(R.id.btn_comment_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDeleteTip(item, position);
                            }
                        });
                    } else {
                        holder.getTextView(R.id.btn_comment_delete).setVisibility(View.GONE);
                    }
                    
                    // Draws the like count and icon from the item's stored values. A click below
                    // redraws this holder from the server's answer.
                    setDigNum(holder, item.getDig_num(), item.getDig_status());
                    holder.setClickListener(R.id.btn_comment_dig, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            JSONObject params = new JSONObject();
                            params.put("id", item.getId());
                            // The request always sends status "1", whatever the current like
                            // state.
                            params.put("status", "1");

                            showLoading(getContext());
                            HttpService.contentService.digcomment(params, new DataServiceHandle() {
                                @Override
                                public void Success(final JSONObject data, String message) {
                                    hideLoading();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Uses the count and status returned by the server,
                                            // not the item's fields, which stay unchanged.
                                            setDigNum(holder, data.getString("dig_num"), data.getIntValue("status"));
                                        }
                                    });
                                    ToastUtil.showWithLooper(getContext(), message);
                                }

                                @Override
                                public void Error(JSONObject response) {
                                    hideLoading();
                                    ToastUtil.showWithLooper(getContext(), response.getString("message"));
                                }
                            });
                        }
                    });

                    holder.setClickListener(R.id.btn_comment_reply, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Makes the next send a reply to this row's comment instead of the
                            // header comment.
                            setReply(item.getNickname(), item.getId(), position);
                        }
                    });

                }
            }
        };
        commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        detailCommentRecyclerView.setAdapter(commentAdapter);
        // Must follow setAdapter: the success path calls commentAdapter.setData and assumes the
        // new adapter is in place.
        initData();
    }
    
    /**
     * Points the input at a comment: it sets the hint "回复 nickname：", focuses the field, opens the
     * keyboard and stores the id used as reply_id on the next send.
     */
    private void setReply(String nickname, String id, int pos){
        textComment.setHint("回复 " + nickname + "：");
        textComment.requestFocus();
        QMUIKeyboardHelper.showKeyboard(textComment, 0);
        replyId = id;
    }

    /**
     * The count is parsed as an int. "3" shows 3, while "0" or a negative count hides the label,
     * and non-numeric text throws NumberFormatException. A status of 1 shows zan_on; any other
     * value shows zan_off.
     */
    private void setDigNum(RecyclerViewHolder holder, String dig_count, int dig_status) {
        if (Integer.parseInt(dig_count) > 0) {
            holder.getTextView(R.id.text_comment_dig_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.text_comment_dig_num, dig_count);
        } else {
            holder.getTextView(R.id.text_comment_dig_num).setVisibility(View.GONE);
        }

        if (1 == dig_status) {
            holder.setImage(R.id.btn_comment_dig, getResources().getDrawable(R.mipmap.zan_on));
        } else {
            holder.setImage(R.id.btn_comment_dig, getResources().getDrawable(R.mipmap.zan_off));
        }
    }

    /**
     * Deletes a reply on the server. On success, it removes the row at the position captured when
     * the row was bound, then posts the refresh event so the list and reply count are reloaded
     * from the server.
     */
    private void deleteComment(final Comment module, final int position) {
        JSONObject params = new JSONObject();
        params.put("id", module.getId());

        showLoading(getContext());
        HttpService.contentService.delComment(params, new DataServiceHandle() {
            @Override
            public void Success(final JSONObject response, String message) {
                hideLoading();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.getItems().remove(position);
                        commentAdapter.notifyItemRemoved(position);
                    }
                });
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed_comment", ""));
                ToastUtil.showWithLooper(getContext(), message);
            }

            @Override
            public void Error(JSONObject response) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), response.getString("message"));
            }
        });
    }

    private void showDeleteTip(final Comment comment, final int pos) {
        showSimpleBottomSheetList(true, true, false, getResources().getString(R.string.tip_delete_comment), 3, false, false, 
                comment, pos);
    }
    
    /**
     * Builds a bottom sheet with one item, "确定". Any item click dismisses the sheet, and only
     * position 0, that single item, starts the deletion. Cancelling through the added cancel
     * button deletes nothing.
     */
    private void showSimpleBottomSheetList(boolean isGravityCenter, boolean isAddCancelBtn, boolean menuRes, CharSequence title, int itemsRes, boolean isAllowDrag, boolean isNeedRightMark,
                                           final Comment comment, final int pos) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(isGravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title)
                .setAddCancelBtn(isAddCancelBtn)
                .setAllowDrag(isAllowDrag)
                .setNeedRightMark(isNeedRightMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        if (position == 0) {
                            deleteComment(comment, pos);
                        }
                    }
                });
        if (isNeedRightMark) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("确定");
        builder.build().show();
    }

    private void onDataLoaded(final boolean isRefresh) {
        try {
            JSONObject params = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRefreshData() {
        onDataLoaded(true);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }

    /**
     * Bound to btn_send. Empty input shows a toast and sends nothing, but whitespace such as "  "
     * is not empty and is sent. With no curData, nothing happens.
     */
    @OnClick(R.id.btn_send)
    public void sendComment() {
        String content = textComment.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), "发布内容不能为空！");
        } else {
            if(curData != null){
                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("正在发布...")
                        .create();
                tipDialog.show();

                JSONObject params = new JSONObject();
                // Replies are posted under the header comment's article, with reply_id choosing
                // which comment they answer.
                params.put("id", curData.getArticle_id());
                params.put("content", content);
                params.put("reply_id", replyId);
                params.put("type", "feed");
                params.put("private", "0");
                params.put("star", "0");

                HttpService.contentService.comment(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject response, String message) {
                        tipDialog.dismiss();
                        // The new comment is read from "currentcomment" and inserted at the top,
                        // then the refresh event that follows replaces the list with a fresh
                        // fetch.
                        final Comment curcomment = JSONObject.parseObject(response.get("currentcomment").toString(), Comment.class);
                        
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textComment.setText("");
                                commentAdapter.add(0, curcomment);
                            }
                        });
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed_comment", ""));
                        ToastUtil.showWithLooper(getContext(), message);
                    }

                    @Override
                    public void Error(JSONObject response) {
                        tipDialog.dismiss();
                        String message = response.getString("message");
                        // The error message goes to checkPermission as well as to the toast.
                        checkPermission(getContext(), message);
                        ToastUtil.showWithLooper(getContext(), message);
                    }
                });

            }
        }
    }

    /**
     * Bound to the header's reply button and resets the reply target to the header comment.
     * curData must be set, or this throws.
     */
    @OnClick(R.id.btn_comment_reply)
    public void setCommentReply() {
        setReply(curData.getNickname(), curData.getId(), -1);
    }
    
}
