/*
 * Shows one anonymous comment with its child replies, and lets the user vote on it, reply, report,
 * delete their own replies and post new ones. Data arrives through a sticky EventBus message. That
 * message sets curData, replyId and commentId, fills the header and builds the reply list, and
 * building the list then loads the child comments from the server. Reply buttons change commentId,
 * which sendComment sends as reply_id; after a post the list is rebuilt and reloaded. Most server
 * callbacks move their view updates onto the UI thread with runOnUiThread.
 */
package com.talmetra.app.ui.home.tree;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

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
import com.talmetra.app.ui.components.MyLengthFilter;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * * 回复详情页面
 */
public class TreeCommentDetailFragment extends BaseFragment {

    /**
     * The views below are injected by ButterKnife.bind in onCreateView and can be used only after
     * it has run. The header views show curData; the others belong to the reply list and the input
     * bar.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.detail_comment_avatar)
    MyImageView detailCommentAvatar;
    @BindView(R.id.detail_comment_nickname)
    TextView detailCommentNickname;
    @BindView(R.id.detail_comment_content)
    TextView detailCommentContent;
    @BindView(R.id.detail_comment_time)
    TextView detailCommentTime;
    @BindView(R.id.comment_reply)
    LinearLayout commentReply;
    @BindView(R.id.card_view_negative)
    QMUIRadiusImageView2 cardViewNegative;
    @BindView(R.id.negative_count)
    TextView negativeCount;
    @BindView(R.id.card_view_dig)
    QMUIRadiusImageView2 cardViewDig;
    @BindView(R.id.dig_count)
    TextView digCount;

    @BindView(R.id.detail_comment_recyclerView)
    RecyclerView detailCommentRecyclerView;
    @BindView(R.id.reply_num)
    TextView replyNum;
    @BindView(R.id.comment_count)
    TextView commentCount;

    @BindView(R.id.text_comment)
    EditText textComment;
    @BindView(R.id.btn_send)
    QMUIRoundButton btnSend;

    @BindView(R.id.card_view_comment_reply_btn)
    TextView cardViewCommentReplyBtn;
    @BindView(R.id.btn_report_comment)
    TextView btnReportComment;
    @BindView(R.id.tree_btn_group)
    LinearLayout treeBtnGroup;
    @BindView(R.id.btn_private)
    TextView btnPrivate;
    @BindView(R.id.font_num_text)
    TextView fontNumText;

    /**
     * Created anew by initComments, so this reference is replaced on every detail event and after
     * every successful post.
     */
    private BaseRecyclerAdapter<Comment> commentAdapter;

    /**
     * Id sent as reply_id by sendComment. It is null until onEvent runs; after that the header
     * reply button sets it to the shown comment and a row's reply button sets it to that row.
     */
    private String commentId;

    /**
     * The comment shown in the header, set only in onEvent. initData, dig, reply, sendComment and
     * the report handler all read it, so they depend on the event having arrived first.
     */
    private Comment curData;
    private int mCurrentItemCount = 4;

    /**
     * Page number sent with each child-comment request.
     */
    private int page = 1;
    /**
     * Id of the shown comment, kept apart from commentId so that the header reply button can point
     * replies back at it after a row reply changed commentId.
     */
    private String replyId = "";
    /**
     * Either 0 or 1, flipped by setPrivate and sent as the "private" field of a new comment.
     */
    private int privateFlag = 0;

    /**
     * Shared by the input's length filter and by the remaining-characters counter in fontNum.
     */
    private int maxFontNum = 300;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree_comment, null);
        // Must run before any bound view is touched, including by onEvent, which register below
        // can trigger at once.
        ButterKnife.bind(this, root);
        setStatusBarColor(getActivity());
        // A sticky event posted before this fragment existed is delivered as soon as it registers,
        // so registration comes after binding and after the views exist.
        EventBus.getDefault().register(this);
        initTopbar();
        // The filter is built from maxFontNum, the same cap that fontNum counts down from.
        textComment.setFilters(new InputFilter[]{new MyLengthFilter(maxFontNum,getContext())});// 限制字数
        return root;
    }

    /**
     * Only the "ebus_refresh_tree_comment_detail" key is handled, and its payload is cast to
     * Comment. Both replyId and commentId start as the shown comment's id, so a send made without
     * choosing a row replies to that comment.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_tree_comment_detail")) {
            Comment comment = (Comment) msg.getMsg();
            curData = comment;
            replyId = comment.getId();
            commentId = comment.getId();
            // The header is filled before the list is built; both need the views bound in
            // onCreateView.
            updateDetailData(comment);
            initComments();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreateView so this fragment stops receiving events.
        EventBus.getDefault().unregister(this);
        // Closes a keyboard that a reply button may have opened.
        QMUIKeyboardHelper.hideKeyboard(mTopBar);
    }


    private void initTopbar() {
        mTopBar.setTitle("回复详情");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After popping, a sticky status-bar colour message is posted so the screen
                // underneath can restore its own colour.
                popBackStack();
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_statusbar_color", ""));
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnTextChanged(R.id.text_comment)
    public void fontNum(){
        // Runs on every text change. For example, with 42 characters typed, 300 - 42 = 258 and the
        // label reads "258字".
        int last = maxFontNum - textComment.length();
        fontNumText.setText(last + "字");
    }

    // 加载详情数据
    private void initData(boolean isReflash) {
        try {
            // Requests one page of child comments of curData, tagged with type "notice_anonymous".
            JSONObject params = new JSONObject();
            params.put("type", "notice_anonymous");
            params.put("id", curData.getId());
            params.put("page", page);
            // When resetPageOrLoadAll(true) returns true, no request is sent and no loading
            // indicator is shown.
            if (resetPageOrLoadAll(true)) {
                return;
            }
            showLoading(getContext());
            HttpService.contentService.getchildcomment(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    hideLoading();
                    try {
                        // This local page shadows the field; the server's page number is passed to
                        // setPage.
                        int page = data.getIntValue("page");
                        setPage(page);
                        // The list is written back to a string and parsed into Comment objects. If
                        // list is missing, the exception is printed, the loader is already hidden
                        // and the adapter keeps its old rows.
                        List<Comment> datas = JSON.parseArray(data.getJSONArray("list").toString(), Comment.class);
                        // fastjson's getIntValue gives 0 for a missing key, which
                        // updateCommentData shows as "暂无回复".
                        int total = data.getIntValue("total");
                        updateCommentData(datas,total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void Error(JSONObject data) {
                    // On failure only the loader is hidden; the list keeps what it had.
                    hideLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread. For example, total 3 shows "3条回复", while total 0 shows "暂无回复"; either
     * way the parsed list is handed to the adapter.
     */
    private void updateCommentData(List<Comment> datas,int total) {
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

    /**
     * Moves the header fill onto the UI thread, whichever thread delivered the event.
     */
    private void updateDetailData(Comment comment) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDetail(comment);
            }
        });
    }

    /**
     * getAnonymous() must be non-null. time must be a numeric string, or Long.parseLong throws
     * NumberFormatException before the vote counts are set. The header's nested reply box is
     * always hidden.
     */
    private void initDetail(Comment comment) {
        detailCommentAvatar.setImageURL(comment.getAnonymous().getIco());
        detailCommentNickname.setText(comment.getAnonymous().getName());
        detailCommentContent.setText(comment.getContent());
        // Lifts any line cap so that the full text is shown.
        detailCommentContent.setMaxLines(Integer.MAX_VALUE);
        detailCommentTime.setText(DateUtil.format(Long.parseLong(comment.getTime())));
        // 回复的评论先用不到
        commentReply.setVisibility(View.GONE);
        digCount.setText(comment.getDig_num());
        negativeCount.setText(comment.getNegative_num());
    }

    private void initComments() {
        // Rows get full width and a wrapped height as their default layout params.
        detailCommentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        // Starts with no data; the rows come from initData through updateCommentData.
        commentAdapter = new BaseRecyclerAdapter<Comment>(getContext(), null) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_home_tree_detail_comment;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Comment item) {
                // Null items are skipped and keep whatever the reused holder showed.
                if (item != null) {
                    // 头像
                    holder.setNetImage(R.id.detail_comment_avatar, item.getAnonymous().getIco());
                    // 昵称
                    holder.setText(R.id.detail_comment_nickname, item.getAnonymous().getName());
                    // 时间
                    holder.setText(R.id.detail_comment_time, DateUtil.format(Long.parseLong(item.getTime())));
                    //内容
                    TextView textView = (TextView) holder.getTextView(R.id.detail_comment_content);
                    // Private replies (is_private 1) are drawn in purple.
                    if (1 == item.getIs_private()) {
                        textView.setTextColor(getResources().getColor(R.color.font_color_purple));
                    }
                    textView.setMaxLines(Integer.MAX_VALUE);
                    textView.setText(item.getContent());
                    //回复
                    LinearLayout commentReply = (LinearLayout) holder.getView(R.id.comment_reply);
                    // The nested box is shown only when the row has replies. Only entries of type
                    // "comment" become lines, built as nickname, optional " | tag", " 回复 ", target
                    // nickname, "：" and content; for example "A 回复 B：hi" when A has no tag.
                    // getReply() must be non-null for each such entry.
                    if (item.getCommentlist() !=null && item.getCommentlist().size()>0){
                        commentReply.setVisibility(View.VISIBLE);
                        // 复用的条目先清掉上次添加的回复
                        commentReply.removeAllViews();
                        for(Comment c : item.getCommentlist()){
                            if (c.getType().equals("comment")){
                                TextView replyTV = new TextView(getContext());
                                replyTV.append(CommonUtil.formatBoldString(c.getNickname()));
                                if (StringUtils.isNotEmpty(c.getUser_tag())){
                                    replyTV.append(CommonUtil.formatColorString(" | ", getResources().getColor(R.color.app_color_btn_blue)));
                                    replyTV.append(CommonUtil.formatBoldString(c.getUser_tag()));
                                }
                                replyTV.append(CommonUtil.formatColorString(" 回复 ", getResources().getColor(R.color.colorMiddleGray)));
                                replyTV.append(CommonUtil.formatBoldString(c.getReply().getNickname()));
                                replyTV.append("：");
                                replyTV.append(c.getContent());
                                // Padding values are raw pixels: 10 above and 10 below each line.
                                replyTV.setPadding(0, 10, 0, 10);
                                commentReply.addView(replyTV);
                            }
                        }
                    }else {
                        commentReply.setVisibility(View.GONE);
                    }
                    //点赞反对人数
                    holder.setText(R.id.dig_count, item.getDig_num());
                    holder.setText(R.id.negative_count, item.getNegative_num());
                    // Both icons are reset before the status is applied because holders are
                    // reused. Status 1 lights dig, status 2 lights negative, and any other value
                    // leaves both off.
                    holder.getImageView(R.id.card_view_negative).setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad));
                    holder.getImageView(R.id.card_view_dig).setImageDrawable(getResources().getDrawable(R.mipmap.ic_good));
                    // 设置点赞和反对的状态背景图
                    if(Integer.parseInt("1")==item.getDig_status()){
                        holder.getImageView(R.id.card_view_dig).setImageDrawable(getResources().getDrawable(R.mipmap.ic_good_on));
                    }
                    if(Integer.parseInt("2")==item.getDig_status()){
                        holder.getImageView(R.id.card_view_negative).setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad_on));
                    }
                    // Row votes go through digComment with this row's id, and the whole page is
                    // reloaded on success.
                    holder.setClickListener(R.id.card_view_dig, new View.OnClickListener() { // 点赞
                        @Override
                        public void onClick(View view) {
                            digComment("1", item.getId());
                        }
                    });
                    holder.setClickListener(R.id.card_view_negative, new View.OnClickListener() { // 反对
                        @Override
                        public void onClick(View view) {
                            digComment("2", item.getId());
                        }
                    });
                    // Points the next send at this row by setting commentId. replyId is left
                    // alone, so the header reply button can still switch back to the shown
                    // comment.
                    holder.setClickListener(R.id.card_view_comment_reply_btn, new View.OnClickListener() { // 回复评论
                        @Override
                        public void onClick(View view) {
                            textComment.setHint("回复 " + item.getNickname());
                            commentId = item.getId();
                            QMUIKeyboardHelper.showKeyboard(textComment,false);
                        }
                    });
                    // The report pairs the shown comment's article id with this row's id.
                    holder.setClickListener(R.id.btn_report_comment, new View.OnClickListener() { // 举报评论
                        @Override
                        public void onClick(View view) {
                            report(curData.getArticle_id(),item.getId());
                        }
                    });
                    // The delete button appears only when is_self is 1. It is hidden otherwise, so
                    // a reused holder never keeps the button from an earlier row.
                    TextView deleteBtn = (TextView) holder.getTextView(R.id.btn_comment_delete);
                    if (1==item.getIs_self()){
                        deleteBtn.setVisibility(View.VISIBLE);
                        deleteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position captured at bind time is carried through the
                                // confirmation sheet to deleteComment, which removes that row.
                                showDeleteTip(item,position);
                            }
                        });
                    }else {
                        deleteBtn.setVisibility(View.GONE);
                    }
                }
            }
        };
        commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        // The adapter is attached before initData so that the loaded rows have somewhere to go.
        detailCommentRecyclerView.setAdapter(commentAdapter);
        initData(true);
    }

    /**
     * Header reply: puts commentId back to the shown comment's id, undoing any earlier row reply.
     */
    @OnClick(R.id.card_view_comment_reply_btn)
    public void reply(){
        setReply(curData.getAnonymous().getName(),replyId);
    }

    /**
     * Sets the hint, focuses the input and opens the keyboard, then makes replyid the target of
     * the next send.
     */
    private void setReply(String nickname,String replyid) {
        textComment.setHint("回复 " + nickname + "：");
        textComment.requestFocus();
        QMUIKeyboardHelper.showKeyboard(textComment,0);
        commentId = replyid;
    }

    /**
     * Shows the count only when digNum parses to more than 0, and the on icon only for status 1.
     * digNum must be an integer string, or parseInt throws.
     */
    private void setDigNum(RecyclerViewHolder holder, String digNum, int status) {
        if (Integer.parseInt(digNum) > 0) {
            holder.getTextView(R.id.text_comment_dig_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.text_comment_dig_num, digNum);
        } else {
            holder.getTextView(R.id.text_comment_dig_num).setVisibility(View.GONE);
        }
        if (1 == status) {
            holder.setImage(R.id.btn_comment_dig, getResources().getDrawable(R.mipmap.zan_on));
        } else {
            holder.setImage(R.id.btn_comment_dig, getResources().getDrawable(R.mipmap.zan_off));
        }
    }

    /**
     * On success the row is dropped on the UI thread. A sticky "ebus_refresh_tree_comment" message
     * is then posted so that a comment count kept elsewhere can refresh, and the server's message
     * is shown.
     */
    private void deleteComment(Comment comment,int position) {
        JSONObject params = new JSONObject();
        params.put("id", comment.getId());
        showLoading(getContext());
        HttpService.contentService.delComment(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                hideLoading();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.remove(position);
                        commentAdapter.notifyItemRemoved(position);
                    }
                });
                // 删除评论后更新评论数
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_comment", ""));
                ToastUtil.showWithLooper(getContext(), message);
            }

            @Override
            public void Error(JSONObject data) {
                hideLoading();
                // The failure toast shows the server's "message" field.
                ToastUtil.showWithLooper(getContext(), data.getString("message"));
            }
        });
    }

    /**
     * Confirmation sheet with a centred title, a cancel button and one "确定" item.
     */
    private void showDeleteTip(Comment comment,int position) {
        showSimpleBottomSheetList(true, true, false, getResources().getString(R.string.tip_delete_comment),
                3, false, false,comment,position);
    }

    /**
     * Items are numbered in the order they are added, so index 0 is the single "确定" item. Every
     * tap closes the sheet, and only index 0 deletes.
     */
    private void showSimpleBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean skinMode,
                                           CharSequence title, int tag, boolean use2018, boolean useCheckedView,Comment comment,int position) {
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(gravityCenter).setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title).setAddCancelBtn(addCancelBtn).setAllowDrag(use2018)
                .setNeedRightMark(useCheckedView)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int index, String tag) {
                        dialog.dismiss();
                        if (index == 0) {
                            deleteComment(comment,position);
                        }
                    }
                });
        // Only reached when useCheckedView is true, which showDeleteTip never passes.
        if (useCheckedView) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("确定");
        builder.build().show();
    }
    private void onDataLoaded(boolean isReflash) {
        try {
            JSONObject data = new JSONObject();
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
     * Status 1 lights the dig icon; any other value shows it off.
     */
    private void setDigImage(int status) {
        if (status == Integer.parseInt("1")) {
            cardViewDig.setImageDrawable(getResources().getDrawable(R.mipmap.ic_good_on));
        } else {
            cardViewDig.setImageDrawable(getResources().getDrawable(R.mipmap.ic_good));
        }
    }

    /**
     * Status 2 lights the negative icon; any other value shows it off. Since dig passes one status
     * to both setters, at most one icon is lit.
     */
    private void setNegativeImage(int status) {
        if (status == Integer.parseInt("2")) {
            cardViewNegative.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad_on));
        } else {
            cardViewNegative.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad));
        }
    }

    /**
     * Header vote buttons act on curData through dig; row votes use digComment instead.
     */
    @OnClick(R.id.card_view_dig)
    public void dig() {
        dig("1");
    }

    @OnClick(R.id.card_view_negative)
    public void digNegative() {
        dig("2");
    }


    /**
     * Votes on the comment shown (curData). Status "1" is a dig and "2" is a negative vote. The
     * header counts and icons are then replaced with the server's figures.
     */
    private void dig (String status) {
        JSONObject params = new JSONObject();
        params.put("id", curData.getId());
        params.put("status", status);
        showLoading(getContext());
        HttpService.contentService.digcomment(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                hideLoading();
                // These values are read before the UI task is posted; a missing status reads as 0
                // and leaves both icons off.
                int rStatus = data.getIntValue("status");
                String count = data.getString("dig_num");
                String negative_num = data.getString("negative_num");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        digCount.setText(count);
                        negativeCount.setText(negative_num);
                        setDigImage(rStatus);
                        setNegativeImage(rStatus);
                    }
                });
                ToastUtil.showWithLooper(getContext(), message);
            }

            @Override
            public void Error(JSONObject data) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), data.getString("message"));
            }
        });
    }

    /**
     * The commentId parameter shadows the field, so a row vote never changes the reply target.
     */
    private void digComment(String status,String commentId) {
        JSONObject params = new JSONObject();
        params.put("id",commentId);
        params.put("status",status);
        showLoading(getContext());
        HttpService.contentService.digcomment(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                hideLoading();
            // Reloads the current page so the voted row shows the server's counts and state.
            initData(false);
            ToastUtil.showWithLooper(getContext(), message);
        }

        @Override
        public void Error (JSONObject data){
            hideLoading();
            ToastUtil.showWithLooper(getContext(), data.getString("message"));
        }
    });
    }

    @OnClick(R.id.btn_send)
    public void sendComment() {
        String postsContent = textComment.getText().toString();
        // An empty input is refused with a toast. Whitespace-only text is not empty by this test,
        // so it is sent.
        if (StringUtils.isEmpty(postsContent)){
            ToastUtil.show(getContext(), "发布内容不能为空！");
        }else {
            // 提示正在提交
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在发布...")
                    .create();
            tipDialog.show();
            JSONObject params = new JSONObject();
            // id is the article the thread belongs to, and reply_id chooses which comment in it is
            // answered.
            params.put("id",curData.getArticle_id());
            params.put("content",postsContent);
            // reply_id is whatever commentId holds at send time: the opened comment's id from
            // onEvent or the header's reply button, or the id of the last row replied to.
            params.put("reply_id",commentId);
            params.put("type","notice_anonymous");
            // Sends 1 while whisper mode is on and 0 otherwise, as toggled by setPrivate.
            params.put("private",privateFlag);
            HttpService.contentService.comment(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    tipDialog.dismiss();
                    Comment currentcomment = JSONObject.parseObject(data.get("currentcomment").toString(),Comment.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textComment.setText("");
                            // Clears the input and rebuilds and reloads the list. commentId and
                            // the hint are left as they were, so the next send goes to the same
                            // target.
                            initComments();
                        }
                    });
                    ToastUtil.showWithLooper(getContext(), message);
                }

                @Override
                public void Error(JSONObject data) {
                    tipDialog.dismiss();
                    ToastUtil.showWithLooper(getContext(), data.getString("message"));
                }
            });
        }
    }

    @OnClick(R.id.btn_private)
    public void setPrivate(){
        // Each tap flips privateFlag between 0 and 1 and turns the button purple or black to
        // match. The tip dialog is closed 1500 ms later by a task posted on the button.
        if (privateFlag == 0){
            privateFlag = 1;
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setTipWord("已进入悄悄话模式！")
                    .create();
            tipDialog.show();
            btnPrivate.setTextColor(getResources().getColor(R.color.font_color_purple));
            btnPrivate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            } , 1500);
        }
        else {
            privateFlag = 0;
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setTipWord("悄悄话模式已退出！")
                    .create();
            tipDialog.show();
            btnPrivate.setTextColor(getResources().getColor(R.color.qmui_config_color_black));
            btnPrivate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            } , 1500);
        }
    }

    /**
     * The report payload holds the article id as "oid" and the reported comment's id. It is posted
     * sticky after opening TreeReportFragment, so it stays available to a subscriber that
     * registers after this call.
     */
    public void report(String artId,String comId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("oid", artId);
        jsonObject.put("commentId", comId);
        startFragment(new TreeReportFragment());
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_tree_report", jsonObject));
    }
}
