/*
 * Shows one anonymous post with its author, image, text and reaction counters, and the comment
 * thread under it. From there the user can react, comment, reply, report, or delete their own
 * comments. onCreateView reads the post id and color from the arguments and builds the list in
 * initComments, which ends by calling initData. initData requests the post and its comments in
 * parallel, and the callbacks push the results to the main thread. curData holds the loaded post
 * and gates every action that needs its id, while commentId and privateFlag carry the reply target
 * and private mode into sendComment.
 */
package com.talmetra.app.ui.home.tree;

import android.graphics.Color;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Comment;
import com.talmetra.app.pojo.Tree;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyLengthFilter;
import com.talmetra.app.ui.third.imagezoom.util.ImageZoom;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Opens other screens by calling startFragment and then posting a sticky EventBusMsg with that
 * screen's input, so the new screen receives it when it registers. It also subscribes to sticky
 * messages itself, so it can reload when another screen asks.
 */
public class TreeDetailFragment extends BaseFragment {
    /**
     * Reaction codes are kept as strings because they are sent as the "status" request field; they
     * are parsed to int when compared with a dig_status value.
     */
    public static final String DIG_DIG = "1";
    public static final String DIG_NEGATIVE = "2";
    /**
     * Privacy values are sent as the "private" field of a new comment and compared with a
     * comment's is_private when it is drawn.
     */
    public static final int NO_PRIVATE = 0;
    public static final int IS_PRIVATE = 1;
    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;

    /**
     * Post id taken from the "id" argument; it is sent with the detail and comment-list requests.
     */
    private String id;
    /**
     * Color string passed to Color.parseColor for the background and status bar; if no argument
     * supplies it, initData fills it with a random tree color after the first load.
     */
    private String color;
    /**
     * Reply target for sendComment, sent as reply_id. The reply button sets it to a comment id;
     * the comment button and a successful send set it to an empty string.
     */
    private String commentId;
    /**
     * Hint captured from the layout so it can be restored after a reply has replaced it with a "回复
     * name" hint.
     */
    private CharSequence commentHint;
    private int mCurrentItemCount = 4;
    private BaseRecyclerAdapter<Comment> commentAdapter;
    private String page;
    /**
     * Post returned by the last successful detail load; it stays null until then, which is why the
     * reaction, report and send handlers check it first.
     */
    private Tree curData;
    @BindView(R.id.card_view_first)
    LinearLayout cardViewFirst;
    @BindView(R.id.card_view_img)
    MyImageView cardViewImg;
    @BindView(R.id.card_view_avatar)
    MyImageView cardViewAvatar;
    @BindView(R.id.card_view_city)
    TextView cardViewCity;
    @BindView(R.id.card_view_time)
    TextView cardViewTime;
    @BindView(R.id.card_view_content)
    TextView cardViewContent;
    @BindView(R.id.dig_count)
    TextView digCount;
    @BindView(R.id.card_view_dig)
    QMUIRadiusImageView2 cardViewDig;
    @BindView(R.id.negative_count)
    TextView negativeCount;
    @BindView(R.id.card_view_negative)
    QMUIRadiusImageView2 cardViewNegative;
    @BindView(R.id.comment_count)
    TextView commentCount;
    @BindView(R.id.card_view_operation)
    LinearLayout cardViewOperation;
    @BindView(R.id.card_view_label_nickname)
    TextView cardViewLabelNickname;
    @BindView(R.id.card_view_content_root)
    LinearLayout cardViewContentRoot;
    @BindView(R.id.card_view_img_cover)
    TextView cardViewImgCover;
    @BindView(R.id.card_view_img_hidden)
    MyImageView cardViewImgHidden;
    @BindView(R.id.detail_root)
    LinearLayout detailRoot;
    @BindView(R.id.detail_comment_recyclerView)
    RecyclerView detailCommentRecyclerView;
    @BindView(R.id.text_comment)
    EditText textComment;
    @BindView(R.id.font_num_text)
    TextView fontNumText;
    @BindView(R.id.btn_private)
    TextView btnPrivate;
    @BindView(R.id.btn_report)
    TextView btnReport;
    @BindView(R.id.btn_send)
    QMUIRoundButton btnSend;
    @BindView(R.id.card_view_comment_btn)
    QMUIRadiusImageView2 cardViewCommentBtn;
    @BindView(R.id.card_view_comment)
    LinearLayout cardViewComment;
    @BindView(R.id.btn_back)
    ImageView btnBack;
    @BindView(R.id.rootView)
    QMUIRoundLinearLayout rootView;
    /**
     * Toggled by setPrivate and sent with each comment; sending does not reset it, so private mode
     * lasts until the user toggles it off.
     */
    private int privateFlag = NO_PRIVATE;

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tree_detail, null);
        ButterKnife.bind(this, root);
        // Because onEvent is a sticky subscriber, registering delivers the most recent sticky
        // EventBusMsg to it straight away, during this call.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            id = getArguments().getString("id");
            color = getArguments().getString("color");
        }
        // The comment panel starts hidden; nothing shown here makes it visible again.
        cardViewComment.setVisibility(View.GONE);
        commentHint = textComment.getHint();
        // Caps input at 100 characters, the same limit fontNum counts down from.
        textComment.setFilters(new InputFilter[]{new MyLengthFilter(100, getContext())});
        // initComments ends by calling initData, so the first network load starts here, once the
        // views are bound and the adapter exists.
        initComments();

        return root;
    }

    /**
     * Dispatches on the message key. A key that matches nothing is ignored. The status-bar key
     * needs color to be a parseable color string, or Color.parseColor throws.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        if (msg.getKey().equals("ebus_refresh_tree_report")) {
            String value = (String) msg.getMsg();
        }
        if (msg.getKey().equals("ebus_refresh_tree_detail")) {
            String value = (String) msg.getMsg();
        }
        if (msg.getKey().equals("ebus_refresh_tree_statusbar_color")) {
            setStatusBarColor(getActivity(), Color.parseColor(color));
        }

        // deleteComment posts this key as a sticky message after a deletion, so this instance
        // reloads both the post and the comment list.
        if (msg.getKey().equals("ebus_refresh_tree_comment")) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView, so the subscription lasts for the
        // fragment's whole lifetime.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // initDetail tints the activity's status bar with the post color; leaving the screen puts
        // back the default color through the overload without a color.
        setStatusBarColor(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Does the same reset as onPause when the fragment is hidden without being paused, for
        // example when it is scrolled away in a pager.
        if (!isVisibleToUser) {
            setStatusBarColor(getActivity());
        }
    }

    @OnTextChanged(R.id.text_comment)
    public void fontNum() {
        // Remaining-character counter: 37 typed characters gives 100 - 37 = 63, shown as "63字".
        int num = 100 - textComment.length();
        fontNumText.setText(num + "字");
    }

    /**
     * Sends only the post id. A parse failure in the success callback shows a load-failed toast
     * and leaves curData as it was.
     */
    private void initData() {
        try {
            JSONObject param = new JSONObject();
            param.put("id", id);
            // The spinner is shared by the detail and comment requests; whichever of them answers
            // first calls hideLoading.
            showLoading(getContext());
            HttpService.contentService.anonymousDetail(param, new DataServiceHandle() {
                @Override
                public void Success(JSONObject jsonObject, String s) {
                    hideLoading();
                    try {
                        String jsonString = jsonObject.toString();
                        Tree item = JSON.parseObject(jsonString, Tree.class);
                        // Runs only when no color argument was supplied; later reloads reuse the
                        // color chosen here, because it is stored in the field.
                        if (StringUtils.isEmpty(color)) {
                            color = TreeColors.getRandomColor(getContext(), "", "");
                        }
                        if (item.getUser() != null) {
                            // The server's user color is overwritten, so initDetail always paints
                            // with the fragment's color.
                            item.getUser().setColor(color);
                        }
                        curData = item;
                        // curData is assigned on the callback thread, before the views are updated
                        // on the main thread.
                        updateDetailData(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showWithLooper(getContext(), "加载失败");
                    }
                }

                @Override
                public void Error(JSONObject jsonObject) {
                    hideLoading();
                }
            });
            // The comment list is requested right away, without waiting for the detail response,
            // so the two can arrive in either order.
            getComments();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends page, the fixed type "notice_anonymous" and the post id, and reads the comments from
     * the response's "list" array. If parsing fails, the error is only logged and the current list
     * stays on screen.
     */
    private void getComments() {
        JSONObject param = new JSONObject();
        param.put("page", page);
        param.put("type", "notice_anonymous");
        param.put("id", id);
        HttpService.contentService.commentlist(param, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String s) {
                hideLoading();
                try {
                    List<Comment> datas = JSON.parseArray(jsonObject.getJSONArray("list").toString(), Comment.class);
                    updateCommentData(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject jsonObject) {
                hideLoading();
            }
        });
    }

    private void updateCommentData(List<Comment> datas) {
        // Moves the adapter update onto the main thread, as view changes require; setData replaces
        // the whole list.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commentAdapter.setData(datas);
            }
        });
    }

    private void updateDetailData(Tree detail) {
        // Same main-thread hand-off for the post views, which initDetail fills in.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDetail(detail);
            }
        });
    }

    private void initDetail(Tree item) {
        //图片链接： [图片链接]?imageMogr2/thumbnail/[设置的大小]
        if (item.getUser() != null) {
            // The avatar is requested at its layout width: a width of 120 gives a URL ending in
            // "thumbnail/120".
            int width = cardViewAvatar.getLayoutParams().width;
            cardViewAvatar.setImageURL(item.getUser().getIco() + "?imageMogr2/interlace/1/quality/75/thumbnail/" + width);
            cardViewLabelNickname.setText(item.getUser().getName());
            detailRoot.setBackgroundColor(Color.parseColor(item.getUser().getColor()));
            MainActivity.getMyActivity().getWindow().setStatusBarColor(Color.parseColor(item.getUser().getColor()));
        }

        // The "image destroyed" cover is hidden by default and shown only for read-once images
        // below.
        cardViewImgCover.setVisibility(View.GONE);
        if (item.getImages() != null && item.getImages().size() > 0) {
            // For a read-once post, the visible image is a blurred version. The sharp version is
            // loaded into a separate hidden view, and a cover is laid over the visible one.
            if ("1".equals(item.getDestroy_after_reading())) {
                String imageUrl = item.getImages().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/999/blur/50x50";
                cardViewImg.setImageURL(imageUrl, true);
                String imageUrl2 = item.getImages().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/999";
                cardViewImgHidden.setImageURL(imageUrl2, true);
                cardViewImgCover.setVisibility(View.VISIBLE);
                // The flag is stored per post, for example "storage_tree_destroy_img_42" for id
                // "42". Once it exists, the cover reads "destroyed" and no click listener is
                // attached, so the image cannot be opened again.
                if (SPStorageUtils.contains(getContext(), "storage_tree_destroy_img_" + item.getId())) {
                    cardViewImgCover.setText("图片已销毁");
                } else {
                    // The read-once screen gets the post id and the sharp image URL through a
                    // sticky message posted just after it is started.
                    cardViewImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转消除界面
                            startFragment(new TreeDetailReadDestroyFragment());
                            JSONObject object = new JSONObject();
                            object.put("id", item.getId());
                            object.put("imageUrl", item.getImages().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/999");
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_tree_readdestroy", object.toJSONString()));
                        }
                    });
                }
            } else {
                // An ordinary image is shown sharp, and tapping it opens the zoom viewer at the
                // same URL.
                String imageUrl = item.getImages().get(0) + "?imageMogr2/interlace/1/quality/75/thumbnail/999";
                cardViewImg.setImageURL(imageUrl);
                cardViewImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageZoom.show(getContext(), imageUrl);
                    }
                });
            }
            // The image becomes a square of screen width minus 50 px: a 1080 px screen gives a
            // 1030 x 1030 box.
            int width = QMUIDisplayHelper.getScreenWidth(getContext()) - 50;
            ViewGroup.LayoutParams imgLayoutParams = cardViewImg.getLayoutParams();
            imgLayoutParams.width = width;
            imgLayoutParams.height = width;
        }
        // One dig_status value drives both icons: 1 lights the good icon, 2 lights the bad icon,
        // and any other value leaves both off.
        setDigImage(item.getDig_status());
        setNegativeImage(item.getDig_status());
        cardViewCity.setText(item.getCity_name());
        cardViewTime.setText(item.getTime());
        cardViewContent.setText(item.getContent());
        // Removes any line limit set by the layout, so the full text of the post is shown.
        cardViewContent.setMaxLines(Integer.MAX_VALUE);
        commentCount.setText(item.getComment_num());
        digCount.setText(item.getDig_num());
        negativeCount.setText(item.getNegative_num());
    }

    /**
     * Status 1 selects the highlighted good icon; every other status selects the plain one.
     */
    private void setDigImage(int status) {
        if (status == Integer.parseInt(DIG_DIG)) {
            cardViewDig.setImageDrawable(getResources().getDrawable(R.mipmap.ic_good_on));
        } else {
            cardViewDig.setImageDrawable(getResources().getDrawable(R.mipmap.ic_good));
        }
    }

    /**
     * Status 2 selects the highlighted bad icon; every other status selects the plain one.
     */
    private void setNegativeImage(int status) {
        if (status == Integer.parseInt(DIG_NEGATIVE)) {
            cardViewNegative.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad_on));
        } else {
            cardViewNegative.setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad));
        }
    }

    /**
     * Builds the comment list. It is called from onCreateView and again after every successful
     * send, so each call replaces the adapter and reloads everything.
     */
    private void initComments() {
        detailCommentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows default to full width and wrap their height.
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        // The adapter starts with no data; getComments fills it later through setData.
        commentAdapter = new BaseRecyclerAdapter<Comment>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder recyclerViewHolder, int position, Comment item) {
                if (item != null) {
                    recyclerViewHolder.setNetImage(R.id.detail_comment_avatar, item.getAnonymous().getIco());
                    recyclerViewHolder.setText(R.id.detail_comment_nickname, item.getAnonymous().getName());
                    // Comment times arrive as numeric strings and are parsed to long before
                    // formatting; a non-numeric value throws here.
                    long time = Long.parseLong(item.getTime());
                    String formatTime = DateUtil.format(time);
                    recyclerViewHolder.setText(R.id.detail_comment_time, formatTime);

                    TextView commentContentTV = recyclerViewHolder.getTextView(R.id.detail_comment_content);
                    // Private comments are drawn in purple.
                    if (IS_PRIVATE == item.getIs_private()) {
                        commentContentTV.setTextColor(getResources().getColor(R.color.font_color_purple));
                    }
                    recyclerViewHolder.setText(R.id.detail_comment_content, item.getContent());

                    LinearLayout layout = (LinearLayout) recyclerViewHolder.getView(R.id.comment_reply);
                    if (item.getCommentlist() != null && item.getCommentlist().size() > 0) {
                        layout.setVisibility(View.VISIBLE);
                        // Rows are recycled, so old reply views are removed before this comment's
                        // replies are added; otherwise they would pile up from earlier bindings.
                        layout.removeAllViews();
                        for (Comment replyItem : item.getCommentlist()) {
                            // A "comment" entry is built as nickname, an optional " | tag", " 回复
                            // ", the target's nickname, "：" and the text. A "more" entry shows
                            // only its message. Any other type is skipped.
                            if (replyItem.getType().equals("comment")) {
                                TextView tv = new TextView(getContext());
                                tv.append(CommonUtil.formatBoldString(replyItem.getNickname()));
                                if (StringUtils.isNotEmpty(replyItem.getUser_tag())) {
                                    //间隔符
                                    tv.append(CommonUtil.formatColorString(" | ", getResources().getColor(R.color.app_color_btn_blue)));
                                    //标记
                                    tv.append(CommonUtil.formatBoldString(replyItem.getUser_tag()));
                                }
                                tv.append(CommonUtil.formatColorString(" 回复 ", getResources().getColor(R.color.colorMiddleGray)));
                                tv.append(CommonUtil.formatBoldString(replyItem.getReply().getNickname()));
                                tv.append("：");
                                tv.append(replyItem.getContent());
                                tv.setPadding(0, 10, 0, 10);
                                layout.addView(tv);
                            } else if (replyItem.getType().equals("more")) {
                                TextView tv = new TextView(getContext());
                                tv.append(CommonUtil.formatColorString(replyItem.getMessage(), getResources().getColor(R.color.color_comment_text_all)));
                                tv.setPadding(0, 10, 0, 10);
                                layout.addView(tv);
                            }
                        }
                    } else {
                        layout.setVisibility(View.GONE);
                    }

                    recyclerViewHolder.setText(R.id.dig_count, item.getDig_num());
                    recyclerViewHolder.setText(R.id.negative_count, item.getNegative_num());
                    // Both icons are reset to plain first, because a recycled row may still show
                    // the previous comment's state; then at most one is lit for status 1 or 2.
                    recyclerViewHolder.getImageView(R.id.card_view_negative).setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad));
                    recyclerViewHolder.getImageView(R.id.card_view_dig).setImageDrawable(getResources().getDrawable(R.mipmap.ic_good));
                    if (Integer.parseInt(DIG_DIG) == item.getDig_status()) {
                        recyclerViewHolder.getImageView(R.id.card_view_dig).setImageDrawable(getResources().getDrawable(R.mipmap.ic_good_on));
                    }
                    if (Integer.parseInt(DIG_NEGATIVE) == item.getDig_status()) {
                        recyclerViewHolder.getImageView(R.id.card_view_negative).setImageDrawable(getResources().getDrawable(R.mipmap.ic_bad_on));
                    }

                    recyclerViewHolder.setClickListener(R.id.card_view_dig, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reacting to a comment goes through digComment, which reloads the
                            // whole list rather than updating this row.
                            digComment(DIG_DIG, item.getId());
                        }
                    });
                    recyclerViewHolder.setClickListener(R.id.card_view_negative, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            digComment(DIG_NEGATIVE, item.getId());
                        }
                    });
                    recyclerViewHolder.setClickListener(R.id.card_view_comment_reply_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turns the next send into a reply: the hint names the target,
                            // commentId is set, and the keyboard is opened on the input.
                            textComment.setHint("回复 " + item.getNickname());
                            commentId = item.getId();
                            QMUIKeyboardHelper.showKeyboard(textComment, false);
                        }
                    });

                    recyclerViewHolder.setClickListener(R.id.btn_report_comment, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (curData != null) {
                                // A comment report sends the post id together with the comment id,
                                // so it runs only after the post has loaded.
                                report(curData.getId(), item.getId());
                            }
                        }
                    });
                    //是我自己的评论
                    if (1 == item.getIs_self()) {
                        TextView deleteTV = recyclerViewHolder.getTextView(R.id.btn_comment_delete);
                        deleteTV.setVisibility(View.VISIBLE);
                        deleteTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position captured at bind time is the index later removed
                                // from the adapter list.
                                showDeleteTip(item, position);
                            }
                        });
                    } else {
                        recyclerViewHolder.getTextView(R.id.btn_comment_delete).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public int getItemLayoutId(int i) {
                return R.layout.item_home_tree_detail_comment;
            }
        };

        commentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Comment item = commentAdapter.getItem(position);

                //跳转回复详情
                startFragment(new TreeCommentDetailFragment());
                // The comment detail screen receives the whole Comment object through a sticky
                // message posted after it is started.
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_comment_detail", item));
            }
        });

        detailCommentRecyclerView.setAdapter(commentAdapter);
        // Loading starts only after the adapter is attached, so the comment callback always has a
        // commentAdapter to update.
        initData();
    }

    /**
     * fake逻辑 -> 加载数据
     */
    private void onDataLoaded(boolean isRefresh) {

        try {
            JSONObject jsonObject = new JSONObject();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fake逻辑 -> 刷新数据
     */
    private void onRefreshData() {
        onDataLoaded(true);
    }

    /**
     * fake逻辑 -> 上拉加载
     */
    private void onLoadMore() {
        onDataLoaded(false);
    }

    private void showSimpleBottomSheetGrid() {
        new QMUIBottomSheet.BottomGridSheetBuilder(getActivity())
                .addItem(R.mipmap.icon_more_operation_share_friend, "分享到微信", 0, 0)
                .addItem(R.mipmap.icon_more_operation_share_moment, "分享到朋友圈", 1, 0)
                .addItem(R.mipmap.icon_more_operation_share_weibo, "分享到微博", 2, 0)
                .setAddCancelBtn(true)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomGridSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView) {
                        dialog.dismiss();
                        int tag = (int) itemView.getTag();
                        switch (tag) {
                            case 0:
                                Toast.makeText(getActivity(), "分享到微信", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(getActivity(), "分享到朋友圈", Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getActivity(), "分享到微博", Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(getActivity(), "分享到私信", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                Toast.makeText(getActivity(), "保存到本地", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                })
                .build().show();
    }

    private void showMore(View view) {
        QMUIPopups.quickAction(getContext(),
                QMUIDisplayHelper.dp2px(getContext(), 56), QMUIDisplayHelper.dp2px(getContext(), 56))
                .shadow(true)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .edgeProtection(QMUIDisplayHelper.dp2px(getContext(), 20))
                .addAction(new QMUIQuickAction.Action().text("收藏").onClick(new QMUIQuickAction.OnClickListener() {
                    @Override
                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int position) {
                        quickAction.dismiss();
                        Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }))
                .addAction(new QMUIQuickAction.Action().text("屏蔽此人").onClick(new QMUIQuickAction.OnClickListener() {
                    @Override
                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int position) {
                        quickAction.dismiss();
                        Toast.makeText(getContext(), "屏蔽此人成功", Toast.LENGTH_SHORT).show();
                    }
                }))
                .addAction(new QMUIQuickAction.Action().text("举报").onClick(new QMUIQuickAction.OnClickListener() {
                    @Override
                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int position) {
                        quickAction.dismiss();
                        Toast.makeText(getContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    }
                }))
                .show(view);
    }

    @OnClick(R.id.btn_back)
    public void back() {
        // Pops this fragment from the back stack.
        popBackStack();
    }

    @OnClick(R.id.card_view_dig)
    public void dig() {
        if (curData != null) {
            // Reactions need the loaded post's id, so a tap before the detail arrives does
            // nothing.
            dig(DIG_DIG, curData.getId());
        }
    }

    @OnClick(R.id.card_view_negative)
    public void digNegative() {
        if (curData != null) {
            dig(DIG_NEGATIVE, curData.getId());
        }
    }

    /**
     * Sends the post id, the fixed type and the chosen status. The response's status, count and
     * negative_num then replace the counters and icons, so the screen shows the server's result
     * rather than the tap: a reply status of 2 lights bad and clears good.
     */
    private void dig(String status, String id) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("type", "notice_anonymous");
        object.put("status", status);
        showLoading(getContext());
        HttpService.contentService.dig(object, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String s) {
                hideLoading();
                int rStatus = jsonObject.getIntValue("status");
                String count = jsonObject.getString("count");
                String negative_num = jsonObject.getString("negative_num");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        digCount.setText(count);
                        negativeCount.setText(negative_num);
                        setDigImage(rStatus);
                        setNegativeImage(rStatus);
                    }
                });
                // The toast text is the message string passed to the success callback.
                ToastUtil.showWithLooper(getContext(), s);
            }

            @Override
            public void Error(JSONObject jsonObject) {
                hideLoading();
                // On failure, the server's "message" field is shown as the toast.
                ToastUtil.showWithLooper(getContext(), jsonObject.getString("message"));
            }
        });
    }

    /**
     * Sends only the comment id and status, with no type. On success, the comment list is fetched
     * again to show the new counts.
     */
    private void digComment(String status, String id) {
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("status", status);
        showLoading(getContext());
        HttpService.contentService.digcomment(object, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String s) {
                hideLoading();
                getComments();
                ToastUtil.showWithLooper(getContext(), s);
            }

            @Override
            public void Error(JSONObject jsonObject) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), jsonObject.getString("message"));
            }
        });
    }

    @OnClick(R.id.btn_send)
    public void sendComment() {
        String comment = textComment.getText().toString();
        // Empty input is rejected with a toast. A post that has not loaded yet makes the send
        // return silently.
        if (StringUtils.isEmpty(comment)) {
            ToastUtil.show(getContext(), "发布内容不能为空！");
            return;
        }
        if (curData == null) {
            return;
        }
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在发布...")
                .create();
        tipDialog.show();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", curData.getId());
        jsonObject.put("content", comment);
        // reply_id is commentId: empty or null for a comment on the post, or a comment id after
        // the reply button was tapped.
        jsonObject.put("reply_id", commentId);
        jsonObject.put("type", "notice_anonymous");
        jsonObject.put("private", privateFlag);
        HttpService.contentService.comment(jsonObject, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String s) {
                tipDialog.dismiss();
                // currentcomment is parsed from the response; if the field is missing, this line
                // throws inside the callback.
                Comment currentcomment = JSONObject.parseObject(jsonObject.get("currentcomment").toString(), Comment.class);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the input and the reply target and restores the original hint.
                        // initComments then rebuilds the adapter and reloads the post and
                        // comments.
                        textComment.setText("");
                        commentId = "";
                        textComment.setHint(commentHint);
                        initComments();
                    }
                });
                ToastUtil.showWithLooper(getContext(), s);
            }

            @Override
            public void Error(JSONObject jsonObject) {
                tipDialog.dismiss();
                ToastUtil.showWithLooper(getContext(), jsonObject.getString("message"));
            }
        });
    }

    @OnClick(R.id.btn_private)
    public void setPrivate() {
        // Flips between the two privacy values. The button color shows the current mode, and a tip
        // is shown for 1500 ms, dismissed by a runnable posted on the button.
        if (privateFlag == NO_PRIVATE) {
            privateFlag = IS_PRIVATE;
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
            }, 1500);

        } else {
            privateFlag = NO_PRIVATE;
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
            }, 1500);
        }
    }

    @OnClick(R.id.btn_report)
    public void report() {
        if (curData != null) {
            // An empty commentId tells the report screen the whole post is being reported.
            report(curData.getId(), "");
        }
    }

    public void report(String oid, String commentId) {
        JSONObject object = new JSONObject();
        object.put("oid", oid);
        object.put("commentId", commentId);
        // The report screen receives a JSONObject with oid and commentId through a sticky message
        // posted just after it starts.
        startFragment(new TreeReportFragment());
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_tree_report", object));
    }

    @OnClick(R.id.card_view_comment_btn)
    public void comment() {
        // Clears any reply target so the next send is a comment on the post, then opens the
        // keyboard.
        commentId = "";
        QMUIKeyboardHelper.showKeyboard(textComment, false);
    }

    /**
     * Deletes by comment id. On success, it removes the item at the given position and redraws the
     * whole list, then posts the sticky refresh key, which makes onEvent reload the post and the
     * list.
     */
    private void deleteComment(Comment comment, int position) {
        JSONObject object = new JSONObject();
        object.put("id", comment.getId());
        showLoading(getContext());
        HttpService.contentService.delComment(object, new DataServiceHandle() {
            @Override
            public void Success(JSONObject jsonObject, String s) {
                hideLoading();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.getItems().remove(position);
                        commentAdapter.notifyDataSetChanged();
                    }
                });
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_tree_comment", ""));
                ToastUtil.showWithLooper(getContext(), s);
            }

            @Override
            public void Error(JSONObject jsonObject) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), jsonObject.getString("message"));
            }
        });
    }

    private void showDeleteTip(Comment comment, int position) {
        // Opens a centered sheet with a cancel button and the delete prompt as its title; the
        // comment and its position are passed through so the sheet's handler can delete it.
        showSimpleBottomSheetList(true, true, false,
                getResources().getString(R.string.tip_delete_comment),
                3, false, false, comment, position);
    }

    private void showSimpleBottomSheetList(boolean gravityCenter,
                                           boolean addCancelBtn,
                                           boolean showFlag,
                                           CharSequence title,
                                           int desColor,
                                           boolean allowDrag,
                                           boolean needRightMark, Comment comment, int position) {

        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDrag)
                .setNeedRightMark(needRightMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int index, String tag) {
                        dialog.dismiss();
                        // The sheet holds a single "确定" item at index 0, so only that choice
                        // deletes; cancel just closes the sheet.
                        if (index == 0) {
                            deleteComment(comment, position);
                        }
                    }
                });
        // Only when a right-side check mark is wanted is a checked index set; the delete prompt
        // passes false, so it skips this.
        if (needRightMark) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("确定");
        builder.build().show();
    }
}
