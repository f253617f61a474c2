/*
 * Shows one feed post and its comments in a single list: position 0 holds the post as a header row
 * and every later position holds a top-level comment. Loading runs from onCreateView through
 * initDetail, which fetches the post, rebuilds the adapter and inserts the header. It then calls
 * initComment, which fetches a page of comments and hands it to updateCommentData to replace or
 * extend the list. curData, headHolder, replyId and replyPosition are shared by the binding code
 * and the click handlers: tapping reply on a comment fills the reply fields, and sendComment reads
 * them. Network callbacks push view changes through runOnUiThread, and actions that change the
 * post post sticky EventBus messages so other screens can reload.
 */
package com.talmetra.app.ui.home.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Comment;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.pojo.User;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.SearchFeedFragment;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyNineGridLayout;
import com.talmetra.app.ui.components.ShareUtil;
import com.talmetra.app.ui.home.find.PersonCenterFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.DateUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIKeyboardHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment for the post-detail screen; besides binding its layout it is subscribed to EventBus
 * from onCreateView until onDestroy.
 */
public class FeedDetailFragment extends BaseFragment {  // 详情和评论

    @BindView(R.id.detail_comment_recyclerView)
    RecyclerView detailCommentRecyclerView;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.text_comment)
    EditText textComment;
    /**
     * Post id read from the fragment arguments; it is sent as the id parameter of both the detail
     * request and the comment-list request.
     */
    private String id;
    private int mCurrentItemCount = 4;
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    /**
     * Items form a mixed list, a Feed at index 0 and Comment objects after it, so every
     * index-based change (add at 1, set at 0, remove at a comment's position) relies on the header
     * staying first.
     */
    private BaseRecyclerAdapter<Object> commentAdapter;
    /**
     * The post as last loaded or replaced; the comment count, the reply flag and the More menu
     * actions all read and write this object rather than the header views directly.
     */
    private Feed curData;
    /**
     * Id of the comment being replied to; empty means a new top-level comment. It is set by a
     * row's reply button and cleared by cancelReply, together with replyPosition.
     */
    private String replyId = "";
    /**
     * Adapter index of the comment being replied to, or -1 when there is no reply target; after a
     * successful reply the item at this index is swapped for the server's version.
     */
    private int replyPosition = -1;
    @BindView(R.id.refresh_btn)
    QMUIRoundButton refreshBtn;
    @BindView(R.id.loading_view)
    FrameLayout loadingView;
    @BindView(R.id.feed_detail_loading)
    ImageView feedDetailLoading;
    /**
     * Holder of the header row, captured each time a Feed is bound, so the header can be rebound
     * from elsewhere without looking the row up.
     */
    private RecyclerViewHolder headHolder;
    /**
     * Dialog theme used when building the block-confirmation and report-result dialogs.
     */
    private int mCurrentDialogStyle = com.talmetra.app.R.style.QMUI_Dialog;

    @Override
    public View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feed_detail, null);
        // Binds the annotated views and the click and focus handlers to this root, so every bound
        // field below is usable only after this line.
        ButterKnife.bind(this, root);
        // Paired with the unregister in onDestroy; because the subscriber method is sticky,
        // EventBus delivers an already posted sticky message of that type at this point.
        EventBus.getDefault().register(this);//注册
        // The id and title arguments are optional; without arguments id stays null.
        if(getArguments()!=null){
            this.id=getArguments().getString("id");
            this.title=getArguments().getString("title");
        }
        // The top bar, refresh layout and adapter are set up before initData starts the request
        // and the refresh animation that depend on them.
        initTopbar();
        initRefreshLayout();
        initCommentRecycler();
        initData();
        return root;
    }

    /**
     * Only the key "ebus_refresh_feed_comment" is handled, and it reloads the first comment page
     * without reloading the post. The comment-row click below posts a sticky message under this
     * same key, so that post also reaches this subscriber.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {  //特别注意！！ 订阅的 EventBusMsg 类必须一模一样
        String key = msg.getKey();
        if(key.equals("ebus_refresh_feed_comment")){
            onRefreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreateView; otherwise EventBus keeps a reference to the
        // destroyed fragment and keeps delivering to it.
        EventBus.getDefault().unregister(this);
        // Closes a soft keyboard that the reply button or the comment box may have opened.
        QMUIKeyboardHelper.hideKeyboard(mTopBar);
    }

    /**
     * Sets a fixed title and a back button that pops this fragment off the stack.
     */
    private void initTopbar() {  //构造顶部bar
        mTopBar.setTitle("动态正文");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts the detail request and shows the header spinner; autoRefreshAnimationOnly plays the
     * animation without firing the refresh listener, so initDetail is not requested a second time.
     */
    private void initData(){
        initDetail();
        refreshLayout.autoRefreshAnimationOnly();

    }

    /**
     * Fetches the post by id. On success the parsed Feed becomes curData, a fresh adapter is built
     * on the main thread with the Feed as its only item, and the first comment page is requested;
     * on error the retry button is shown and the pull is marked as failed.
     */
    private void initDetail(){
        JSONObject params = new JSONObject();
        params.put("id", id);
        HttpService.feedService.detail(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                try {
                    // The response wraps the post under "feed"; a missing key or a parse failure
                    // lands in the catch below, so the loading view stays visible and no comment
                    // request is made.
                    Feed feed = JSON.parseObject(data.getJSONObject("feed").toString(), Feed.class);
                    curData = feed;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilding the adapter here drops any rows from an earlier load, so
                            // a pull-to-refresh or a retry starts from an empty list before the
                            // header is added.
                            initCommentRecycler();
                            refreshBtn.setVisibility(View.GONE);
                            loadingView.setVisibility(View.GONE);
                            commentAdapter.add(0, feed);
                        }
                    });
                    // Called on the callback's thread right after the runnable is posted; when the
                    // comments arrive, updateCommentData replaces the whole list with the header
                    // plus the first page.
                    initComment(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void Error(JSONObject data) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshBtn.setVisibility(View.VISIBLE);
                            // Ends the pull animation started by initData or by the user, passing
                            // false to mark it as unsuccessful.
                            finishPullAction(refreshLayout, false);
                        }
                    });
                }
            }
        });

    }

    /**
     * Retry button handler; it repeats the full detail-then-comments load, spinner included.
     */
    @OnClick(R.id.refresh_btn)
    public void reloadFeed(){
        initData();
    }

    /**
     * Requests one page of comments. When resetPageOrLoadAll reports there is nothing to fetch, it
     * only ends the running pull or load-more animation. Otherwise it sends id, page and type
     * "feed". It returns true on both paths.
     */
    private boolean initComment(boolean refresh){
        if(resetPageOrLoadAll(refresh))
        {
            if(refresh) {
                finishPullAction(refreshLayout);
            }
            else {
                finishLoadMore(refreshLayout);
            }
            return true;
        }
        JSONObject params = new JSONObject();
        params.put("id", id);
        // page comes from the inherited paging state that resetPageOrLoadAll works on.
        params.put("page", page);
        params.put("type", "feed");
        HttpService.contentService.commentlist(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String message) {
                try {
                    // The animation to end depends on how the request started: refresh for a pull
                    // or the first load, load-more for a footer pull.
                    if(refresh) {

                        finishPullAction(refreshLayout);
                    }
                    else {
                        finishLoadMore(refreshLayout);
                    }
                    // Passes the server's page count to the inherited paging state.
                    setPage(data.getIntValue("totalPage"));
                    // The header's count is taken from the server's total and is written before
                    // the list update, so the header rebound there shows the new number.
                    curData.setReplyNum(data.getIntValue("total"));
                    List<Comment> comments = JSON.parseArray(data.getJSONArray("list").toString(), Comment.class);
                    // Any exception while parsing, including a missing list, is caught below after
                    // the animation has already been ended.
                    updateCommentData(comments, refresh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void Error(JSONObject data) {
                if(refresh) {
                    finishPullAction(refreshLayout, false);
                }
                else {
                    finishLoadMore(refreshLayout, false);
                }
            }
        });
        return true;

    }

    /**
     * Applies a page of comments on the main thread. A refresh replaces every item with curData
     * followed by the page. A load-more rebinds the header with curData so the updated total
     * shows, then appends the page after the existing rows. Example: with 10 comments shown and a
     * second page of 10, the list grows from 11 items to 21.
     */
    private void updateCommentData(List<Comment> datas, boolean refresh){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Object> data = new ArrayList<>();
                if(refresh) {
                    data.add(curData);
                    data.addAll(datas);
                    commentAdapter.setData(data);
                }
                else {
                    commentAdapter.bindData(headHolder, 0, curData);
                    data.addAll(datas);
                    commentAdapter.append(data);
                }
            }
        });
    }

    /**
     * Guards header binding: nothing happens once the fragment is detached, or when no header
     * holder exists, as when updateDetailInfo finds no view holder at position 0.
     */
    private void updateDetailData(RecyclerViewHolder holder, Feed data){
        if(!isAttachedToActivity()){
            return;
        }
        if(holder == null){
            return;
        }
        initDetailView(holder, data);
    }

    /**
     * Fills the header row from one Feed: count, city, time, text with an optional trailing link,
     * tag, article card, one media block, author, comment previews, likes, and the share and More
     * buttons. It runs on every bind of position 0, so containers that gain child views are
     * emptied before they are filled.
     */
    private void initDetailView(RecyclerViewHolder holder, Feed data){
        ((LinearLayout)holder.getView(R.id.card_view_comment)).setVisibility(View.GONE);  //最近评论区域不显示
        TextView detail_comment_num_value=holder.getTextView(R.id.detail_comment_num_value);
        detail_comment_num_value.setVisibility(View.VISIBLE);  //评论总数显示
        // Shows the count in parentheses; a reply number of 7 becomes "(7)".
        detail_comment_num_value.setText("("+data.getReplyNum()+")");

        // 城市名
        holder.setText(R.id.card_view_city, data.getCity_name());
        // The search text is posted as a sticky message after the search screen is started;
        // EventBus keeps it and delivers it when that screen registers.
        holder.setClickListener(R.id.card_view_city, new View.OnClickListener() { // 添加监听
            @Override
            public void onClick(View v) {
                startFragment(new SearchFeedFragment());
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_text",data.getCity_name()));
            }
        });
        // 内容时间
        TextView card_view_time=holder.getTextView(R.id.card_view_time);
        card_view_time.setText(data.getTime());

        // 内容文本
        TextView card_view_content=holder.getTextView(R.id.card_view_content);
        card_view_content.setMaxLines(Integer.MAX_VALUE); //不限制行数

        // 链接区域
        String link; // 链接
        int links_index=data.getContent().indexOf("http://"); //检测http链接索引
        if(links_index<0){
            links_index=data.getContent().indexOf("https://");;
        }
        if(links_index>0){  //内容存在http链接
            holder.getTextView(R.id.card_view_content_link).setVisibility(View.VISIBLE);  //显示内容链接
            holder.setText(R.id.card_view_content, data.getContent().substring(0, links_index));  //内容取http前面文本填充
            link = data.getContent().substring(links_index,data.getContent().length()); // 链接
            holder.setClickListener(R.id.card_view_content_link, new View.OnClickListener() { // 添加链接监听
                @Override
                public void onClick(View v) {
                    // Opens the trailing part of the content, from the scheme to the end of the
                    // text, in the web view.
                    go2Webview(link);
                }
            });
        }
        else{  //内容不存在http链接
            holder.setText(R.id.card_view_content, data.getContent());  //内容直接填充
            holder.getTextView(R.id.card_view_content_link).setVisibility(View.GONE);  //隐藏内容链接
        }

        // 内容特定标签
        TextView tagTextView=(TextView)holder.getView(R.id.card_view_tag_text); //标签文本
        QMUIRoundLinearLayout tagDiv=(QMUIRoundLinearLayout)holder.getView(R.id.card_view_tag); //标签区域div
        // The tag field holds JSON text; an empty value or the empty array "[]" hides the tag box,
        // and anything else is parsed as one Tag object whose name is shown.
        if(StringUtils.isNotEmpty(data.getTag()) && !"[]".equals(data.getTag())){ //存在标签
            tagDiv.setVisibility(View.VISIBLE);
            // If parsing yields null, the box stays visible with its earlier text.
            Tag tag = JSONObject.parseObject(data.getTag(), Tag.class);
            if(tag != null){
                tagTextView.setText(tag.getName());
            }
        }
        else{
            tagDiv.setVisibility(View.GONE);
        }

        // 链接文章卡片
        View news_title_div=holder.getView(R.id.news_title_div); //文章标题所在父div
        // The article card appears only for a non-audio post with no wx_title and a non-empty url.
        // Inside this branch wx_title is empty, so the title set below is always the post content.
        if(!"1".equals(data.getIs_audio()) && StringUtils.isEmpty(data.getWx_title()) && StringUtils.isNotEmpty(data.getUrl())){
            news_title_div.setVisibility(View.VISIBLE); //显示标题区域
            String content = data.getContent();
            holder.setText(R.id.news_title, StringUtils.isNotEmpty(data.getWx_title())
                    ? data.getWx_title() : content); //设置标题
            holder.setClickListener(R.id.news_url_btn, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    go2Webview(data.getUrl());
                }
            });
        }
        else{
            news_title_div.setVisibility(View.GONE); //隐藏标题区域
        }

        //图片列表
        QMUIFloatLayout imgDiv=(QMUIFloatLayout) holder.getView(R.id.card_view_content_img_floatlayout);  //图片父容器div
        // Cleared first because a recycled holder may still contain media from an earlier bind.
        imgDiv.removeAllViews();  //先移除所有子view
        // Only one media block is built, chosen in this order: video when video_url is set, then
        // the audio or article card, then the image grid.
        if(StringUtils.isNotEmpty(data.getVideo_url())){  //有视频
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.feed_pager_item_feed_video, null);  //导入视频框架
            JCVideoPlayerStandard videoPlayer = view.findViewById(R.id.player_list_video);  //获取视频播放组件
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);   // 宽度铺满，高度包裹内容

            // The thumbnail is loaded from the first image only when setUp returns true and at
            // least one image URL exists.
            if (videoPlayer.setUp(data.getVideo_url(), 1, "")  // 列表模式
                    && data.getImages()!=null && data.getImages().size()>0) {
                Glide.with(getContext())  // 设置预览图
                        .load(data.getImages().get(0))
                        .into(videoPlayer.thumbImageView);
            }

            QMUIRoundButton timeButton = view.findViewById(R.id.video_time);  //视频时长组件
            // The duration gets an "s" suffix; a video_time of 15 becomes "15s".
            timeButton.setText(String.valueOf(data.getVideo_time()+"s"));  // 设置秒数
            imgDiv.addView(view,layoutParams); //添加视频卡片
        }
        else if("1".equals(data.getIs_audio()) || StringUtils.isNotEmpty(data.getWx_title())){  //音频或文章
            ((TextView)holder.getView(R.id.card_view_content_link)).setVisibility(View.VISIBLE);  //显示内容链接
            // One shared layout serves both cases; the three visibility calls below switch between
            // its audio part and its article part.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_feed_audio_or_wx, null);  //加载音频和文章通用的框架
            if("1".equals(data.getIs_audio())){  //是音频
                view.findViewById(R.id.img_play).setVisibility(View.VISIBLE);  //显示播放图标
                view.findViewById(R.id.audio_layout).setVisibility(View.VISIBLE);   //显示音频名称+描述
                view.findViewById(R.id.wx_layout).setVisibility(View.GONE);   //隐藏文章
            }
            else{  //是文章
                view.findViewById(R.id.img_play).setVisibility(View.GONE);  //隐藏播放图标
                view.findViewById(R.id.wx_layout).setVisibility(View.VISIBLE);  //显示文章
                view.findViewById(R.id.audio_layout).setVisibility(View.GONE);   //隐藏音频名称+描述
            }
            MyImageView img=view.findViewById(R.id.audio_pic);   //音频图片
            // Audio and article cards both take their picture, title and description from the wx_
            // fields.
            img.setImageURL(data.getWx_image());  //设置音频图片
            TextView audio_name_cn=view.findViewById(R.id.audio_name_cn);   //音频名称
            audio_name_cn.setText(data.getWx_title());  //设置名称
            TextView audio_name=view.findViewById(R.id.audio_name); //音频描述
            audio_name.setText(data.getWx_desc());  //设置描述
            TextView wx_title=view.findViewById(R.id.wx_title);   //文章标题
            wx_title.setText(data.getWx_title()); // 设置文章标题

            // Tapping anywhere on the card opens the post's url.
            view.setOnClickListener(new View.OnClickListener() {   // 添加监听
                @Override
                public void onClick(View v) {
                    go2Webview(data.getUrl());
                }
            });
            LinearLayout card_view_content_div=((LinearLayout)holder.getView(R.id.card_view_content_div));  //内容父容器div
            // Each bind removes the content container's child at index 1 and adds the new card at
            // the end.
            card_view_content_div.removeViewAt(1); //移除第二个子view
            card_view_content_div.addView(view);  //填充音频或文章卡片
        }
        else{ //普通图片
            // A post with no images shows nothing in this slot.
            if(data.getImages() != null && data.getImages().size() > 0) {// 按 url 解析图片
                // Image posts use the nine-grid view instead of the float container, which is
                // hidden.
                imgDiv.setVisibility(View.GONE);  // 隐藏原始图片列表
                MyNineGridLayout imgs=(MyNineGridLayout)holder.getView(R.id.card_view_content_imgs);

                // For a single image the grid is sized from imageinfos, a JSON object keyed by
                // image URL whose entries hold width and height. Example: an entry
                // {"width":800,"height":600} under the first URL sets an 800 by 600 size; a
                // missing or non-object value leaves the default.
                if(data.getImages().size() == 1) {  //仅有一张图
                    if (data.getImageinfos() != null) { //存在图片信息
                        String imgInfo=data.getImageinfos();  // 图片信息 json
                        if(imgInfo.startsWith("{")){
                            JSONObject jsonObject=JSONObject.parseObject(imgInfo);
                            if(jsonObject!=null){ //图片信息不为空
                                JSONObject img = jsonObject.getJSONObject(data.getImages().get(0)); //取第一张
                                if(img!=null){ //该图片信息不为空
                                    // fastjson's getIntValue gives 0 for an absent width or
                                    // height.
                                    imgs.setOnePicSize(img.getIntValue("width"), img.getIntValue("height")); //设置单张图片宽高
                                }
                            }
                        }
                    }
                    imgs.setLongImgTip((QMUIRoundButton)holder.getView(R.id.card_view_long_image));  //长图提示
                }

                // When the post has a url, the whole grid opens it, and below the grid is also
                // marked as a link.
                if (StringUtils.isNotEmpty(data.getUrl())){ // 内容块超链接跳转
                    imgs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            go2Webview(data.getUrl());
                        }
                    });
                }
                // 图片列表
                imgs.setIsShowAll(false);
                // A 4dp gap between grid cells, converted to pixels.
                imgs.setSpacing(QMUIDisplayHelper.dpToPx(4)); //设置宫格间距
                imgs.setUrlList(data.getImages());  //设置图片url列表
                if(StringUtils.isNotEmpty(data.getUrl())) {
                    imgs.setIsLink(true);  //标记为链接图片
                }
            }
        }

        //用户数据
        if(data.getUser() != null){
            // 用户昵称
            holder.setText(R.id.card_view_label_nickname, data.getUser().getNickname());
            // Nickname and avatar both open the profile screen; the uid is posted as a sticky
            // message so that screen can read it once it registers.
            holder.setClickListener(R.id.card_view_label_nickname, new View.OnClickListener() { // 添加监听
                @Override
                public void onClick(View v) {
                    startFragment(new PersonCenterFragment());  //跳转到个人中心
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid",data.getUser().getUid()));
                }
            });
            // 用户头像
            holder.setNetImage(R.id.card_view_avatar, data.getUser().getAvatar());
            holder.setClickListener(R.id.card_view_avatar, new View.OnClickListener() { // 添加监听
                @Override
                public void onClick(View v) {
                    startFragment(new PersonCenterFragment());  //跳转到个人中心
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid",data.getUser().getUid()));
                }
            });
            // 用户等级图标
            holder.setNetImage(R.id.card_level_img, data.getUser().getLevel().getLevel_ico());
        }
        //评论列表
        List<Comment> comments =data.getComments();   //评论列表
        // The preview container is rebuilt on every bind, although it is hidden at the top of this
        // method.
        LinearLayout card_view_comment=(LinearLayout)holder.getView(R.id.card_view_comment);
        card_view_comment.removeAllViews();
        if(comments != null && comments.size()>0) { // 有几条显示几条
            TextView tv;  //文本组件
            Comment comment;  //评论对象
            for(int i=0,len=comments.size();i<len;i++){
                comment=comments.get(i);
                tv=new TextView(getContext());  //创建文本组件
                // dp2px converts for the current screen density; 4dp becomes 8px at density 2.
                int padding= QMUIDisplayHelper.dp2px(getContext(),4);//dp值转px
                tv.setPadding(padding, padding, padding, padding);  //设置padding
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setLines(1);
                String content=comment.getContent(); //评论内容
                // With a nickname the line reads "nickname：content" in two shades of gray; without
                // one only the content is shown.
                if(StringUtils.isNotEmpty(comment.getNickname())){   //昵称不为空
                    tv.append(CommonUtil.formatColorString(comment.getNickname() + "："
                            ,ContextCompat.getColor(getContext(),R.color.color2HeavyGray)));//拼接昵称
                    tv.append(CommonUtil.formatColorString(content
                            ,ContextCompat.getColor(getContext(),R.color.colorHeavyGray)));//拼接评论内容
                }
                else{ // 无昵称
                    tv.append(CommonUtil.formatColorGrayString(getContext(),content));   //评论内容
                }
                card_view_comment.addView(tv, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // 点赞数文本
        TextView card_view_zancount=holder.getTextView(R.id.card_view_zancount);
        // dig_num is a numeric string, and a value that is not a number throws
        // NumberFormatException here. Example: "3" shows "3次赞", while "0" hides the text.
        int zanCount=Integer.parseInt(data.getDig_num());
        if(zanCount>0){
            card_view_zancount.setVisibility(View.VISIBLE); //点赞数文本显示
            holder.setText(R.id.card_view_zancount, data.getDig_num()+"次赞");
        }
        else{
            card_view_zancount.setVisibility(View.GONE); // 点赞数为0，隐藏点赞数文本
        }
        // 点赞人头像区域
        final LinearLayout card_view_zanavatar =(LinearLayout)holder.getView(R.id.card_view_zanavatar);
        // Cleared first so that rebinding does not duplicate avatars.
        card_view_zanavatar.removeAllViews(); //移除所有点赞头像
        if( data.getDig_list() != null && data.getDig_list().size()>0){ //有用户点赞
            MyImageView zanAvatar;  //点赞人头像
            LinearLayout.LayoutParams params;
            // Each avatar is a 20dp square with 2dp corners; the left margin of 5 is in raw
            // pixels, not dp.
            int widthPx=QMUIDisplayHelper.dp2px(getContext(), 20);
            final List<User> diglist =data.getDig_list(); //点赞人列表
            for(int i=0,len=diglist.size();i<len;i++){
                final User user=diglist.get(i); //点赞人
                zanAvatar=new MyImageView(getActivity());
                zanAvatar.setImageURL(user.getAvatar()); //设置点赞人头像
                zanAvatar.setCornerRadius(QMUIDisplayHelper.dp2px(getContext(), 2));  //圆角
                params=new LinearLayout.LayoutParams(widthPx,widthPx); //构造头像布局参数
                params.setMargins(5, 0, 0, 0);  //构造布局参数
                zanAvatar.setLayoutParams(params); //给组件设置布局参数
                zanAvatar.setOnClickListener(new View.OnClickListener() { //增加点赞头像点击监听
                    @Override
                    public void onClick(View v) { //点赞头像跳转到个人中心
                        startFragment(new PersonCenterFragment());  //跳转到个人中心
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid",user.getUid()));
                    }
                });
                card_view_zanavatar.addView(zanAvatar); //给点赞区域添加头像
            }
        }
        final QMUIRadiusImageView2 zanBtn= (QMUIRadiusImageView2) holder.getView(R.id.card_btn_zan); //点赞按钮
        // An is_dig of 1 shows the red icon; any other value shows the grey one.
        if(data.getIs_dig()==Integer.parseInt("1")) { //　用户已点赞
            zanBtn.setImageDrawable(getResources().getDrawable(R.mipmap.fav_red)); //设置红色点赞图标
        }
        else{
            zanBtn.setImageDrawable(getResources().getDrawable(R.mipmap.fav_cancel)); //设置灰色未点赞图标
        }
        // 增加点击监听
        zanBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkPermission is inherited; a false result stops the action before any request
                // is sent.
                if(!checkPermission(getContext())){
                    return;
                }
                JSONObject params = new JSONObject();
                params.put("id", data.getId());  //id
                params.put("type", "feed");  //点赞动态
                params.put("status", "1");  //1:点赞
                showLoading(getContext());
                HttpService.contentService.dig(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject data, String message) {
                        hideLoading();
                        // curData and the list's header item are replaced with the returned feed,
                        // and the header views are rebound with it.
                        final Feed feed = JSONObject.parseObject(data.getString("object"), Feed.class);
                        // The server returns the updated post as a JSON string under "object", and
                        // the swap is posted to the main thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                curData = feed;
                                commentAdapter.getItems().set(0, feed);
                                commentAdapter.bindData(holder,0,feed);
                            }
                        });
                        // After the local update, other screens are told to reload so they show
                        // the new like state.
                        refreshFragmentList();
                        ToastUtil.showWithLooper(getContext(), message);
                    }

                    @Override
                    public void Error(JSONObject data) {
                        hideLoading();
                        String message = data.getString("message");
                        // The error message is also passed to the two-argument checkPermission
                        // overload before it is shown as a toast.
                        checkPermission(getContext(), message);
                        ToastUtil.showWithLooper(getContext(), data.getString("message"));
                    }
                });
            }
        });


        // 分享按钮
        QMUIRadiusImageView2 shareBtn=(QMUIRadiusImageView2)holder.getView(R.id.card_view_share); //分享按钮
        // 分享按钮添加监听
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share grid with the post's share data.
                ShareUtil.showSimpleBottomSheetGrid(getContext(), data.getShare());
            }
        });
        // 更多按钮
        QMUIRadiusImageView2 more=(QMUIRadiusImageView2)holder.getView(R.id.card_view_more); //更多按钮
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Points curData at the feed this header was bound with, because every More action
                // reads curData.
                curData = data;
                showMore(v);
            }
        });
    }

    /**
     * Pulling down reloads the post and then the first comment page through initDetail; pulling
     * the footer up fetches the next page through loadMore.
     */
    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));//设置 Header 为 Material 样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));//设置 Footer 为 经典 样式
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {    // 刷新监听器
            @Override
            public void onRefresh(RefreshLayout refreshlayout) { //下拉刷新
                initDetail();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {    // 加载监听器
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) { //上拉加载
                loadMore();
            }
        });
    }

    /**
     * Creates a new adapter and installs it. It is called from onCreateView and again after every
     * successful detail load, so each load starts from an empty list.
     */
    private void initCommentRecycler(){
        // 设置LayoutManager为LinearLayoutManager
        detailCommentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            // Default item params make every row fill the width and wrap its height.
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {  //列表项布局参数
                return new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
        // 创建并设置Adapter
        (commentAdapter = new BaseRecyclerAdapter<Object>(getContext(), null) { //参数: 上下文,数据列表
                    // The adapter starts with null data and gets its items through add, setData
                    // and append; view type 1 is the header and type 2 is a comment row, each
                    // mapped to its own layout.
                    int ITEM_TYPE_HEAD=1;
                    int ITEM_TYPE_BODY=2;
                    @Override
                    public int getItemLayoutId(int viewType) {
                        if(viewType==ITEM_TYPE_HEAD){//动态详情布局
                            return R.layout.feed_detail_item;
                        }
                        else{ //评论布局
                            return R.layout.feed_detail_comment_item;
                        }
                    }

                    @Override
                    public int getItemViewType(int position){
                        if(position==0){
                            return ITEM_TYPE_HEAD;
                        }
                        else{
                            return  ITEM_TYPE_BODY;
                        }
                    }

                    @Override
                    public void bindData(RecyclerViewHolder holder, int position, Object item) {
                        if(item==null){
                            return;
                        }
                        if(item instanceof Feed){// 动态详情头部
                            Feed data=(Feed)item;
                            // Saved for later header rebinds by updateCommentData, the reply
                            // button and cancelReply.
                            headHolder = holder;
                            updateDetailData(holder, data);
                        }
                        else {// 评论区域
                            // Comment row: avatar, name, time, text, nested replies, and the
                            // delete, like and reply buttons.
                            final Comment data = (Comment) item;// 用户头像
                            holder.setNetImage(R.id.detail_comment_avatar, data.getAvatar());
                            holder.getNetImageView(R.id.detail_comment_avatar).setOnClickListener(new View.OnClickListener() { // 点击用户头像监听器
                                @Override
                                public void onClick(View v) {
                                    startFragment(new PersonCenterFragment());
                                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", data.getUid()));
                                }
                            });

                            TextView nickName=holder.getTextView(R.id.detail_comment_nickname);
                            //粗体
                            nickName.append(CommonUtil.formatBoldString(data.getNickname()));
                            if(StringUtils.isNotEmpty(data.getUser_tag())) {  //存在特定角色标签
                                //拼接|
                                nickName.append(CommonUtil.formatColorString(" | "
                                        , getResources().getColor(R.color.app_color_btn_red)));
                                nickName.append(CommonUtil.formatBoldString(data.getNickname()));
                            }
                            holder.setText(R.id.detail_comment_nickname, data.getNickname());
                            // The time field is parsed with Long.parseLong before formatting; a
                            // non-numeric value throws NumberFormatException.
                            holder.setText(R.id.detail_comment_time, DateUtil.format(Long.parseLong(data.getTime()))); // 评论时间
                            holder.setText(R.id.detail_comment_content, data.getContent());  // 评论内容


                            //  评论的回复
                            LinearLayout reply = (LinearLayout) holder.getView(R.id.comment_reply);  //文本回复区域
                            // The reply box is emptied on every bind because rows are recycled.
                            reply.removeAllViews();
                            if (data.getCommentlist() != null && data.getCommentlist().size() > 0) {  // 存在评论的评论
                                reply.setVisibility(View.VISIBLE);
                                for (final Comment commentList : data.getCommentlist()) {  //遍历评论的评论
                                    // Nested entries are typed: "comment" renders as "name | tag
                                    // 回复 target：text", and "more" renders the server's message as
                                    // a hint; other types add nothing.
                                    if (commentList.getType().equals("comment")) {  // 普通评论
                                        TextView tv = new TextView(getContext());
                                        //粗体
                                        tv.append(CommonUtil.formatBoldString(commentList.getNickname()));
                                        if(StringUtils.isNotEmpty(commentList.getUser_tag())) {  //存在特定角色标签
                                            //拼接|
                                            tv.append(CommonUtil.formatColorString(" | "
                                                    , getResources().getColor(R.color.app_color_btn_red)));
                                            //拼接特定角色标签
                                            tv.append(CommonUtil.formatBoldString(commentList.getUser_tag()));
                                        }
                                        tv.append(CommonUtil.formatColorString(" 回复 "
                                                , getResources().getColor(R.color.color_comment_text_all)));
                                        // Each "comment" entry needs a reply object, since its
                                        // nickname is read without a null check.
                                        tv.append(CommonUtil.formatBoldString( commentList.getReply().getNickname())); //粗体
                                        tv.append("：");
                                        tv.append(commentList.getContent());
                                        // The padding is in raw pixels.
                                        tv.setPadding(0, 10, 0, 10);
                                        reply.addView(tv);
                                    } else if (commentList.getType().equals("more")) {   // 更多评论提示
                                        TextView tv = new TextView(getContext());
                                        tv.append(CommonUtil.formatColorString(commentList.getMessage(),
                                                getResources().getColor(R.color.color_comment_text_all)));
                                        tv.setPadding(0, 10, 0, 10);
                                        reply.addView(tv);
                                    }
                                }
                            } else {
                                reply.setVisibility(View.GONE);
                            }
                            // The delete button appears only when is_self equals 1.
                            if (1 == data.getIs_self()) {
                                holder.getTextView(R.id.btn_comment_delete).setVisibility(View.VISIBLE);
                                holder.setClickListener(R.id.btn_comment_delete, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The adapter position captured at bind time is what
                                        // deleteComment later removes.
                                        showDeleteTip(holder, data, position);
                                    }
                                });
                            } else {
                                holder.getTextView(R.id.btn_comment_delete).setVisibility(View.GONE);
                            }
                            // Shows the stored count and like state; the button below sends a like
                            // and then redraws both from the server's reply.
                            setDigNum(holder, data.getDig_num(), data.getDig_status());
                            holder.setClickListener(R.id.btn_comment_dig, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {// 点赞评论
                                    if (!checkPermission(getContext())) {
                                        return;
                                    }
                                    JSONObject params = new JSONObject();
                                    params.put("id", data.getId());  //id
                                    params.put("status", "1");  //1：点赞
                                    showLoading(getContext());
                                    HttpService.contentService.digcomment(params, new DataServiceHandle() {
                                        @Override
                                        public void Success(final JSONObject res, String message) {
                                            hideLoading();
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // dig_num and status from the response replace the
                                                    // row's values, so the shown state follows the
                                                    // server.
                                                    setDigNum(holder, res.getString("dig_num"), res.getIntValue("status"));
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
                            });

                            // Reply setup: the hint names the target, curData gets the
                            // cancel-reply flag and the header is rebound, the input takes focus
                            // with the keyboard open, and the target's id and position are stored
                            // for sendComment.
                            holder.setClickListener(R.id.btn_comment_reply, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {// 回复
                                    if (!checkPermission(getContext())) {
                                        return;
                                    }
                                    textComment.setHint("回复 " + data.getNickname() + "：");  //修改输入框提示
                                    curData.setShowCancelReply(true);  //修改取消回复按钮为显示
                                    commentAdapter.bindData(headHolder, 0, curData);
                                    textComment.requestFocus();  //输入框获取焦点
                                    QMUIKeyboardHelper.showKeyboard(textComment, 0); // 自动弹出键盘
                                    replyId = data.getId();
                                    replyPosition = position;
                                }
                            });
                        }
                    }
                }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {// 点击评论项
                    @Override
                    public void onItemClick(View v, int position) {
                        // Position 0 is the header, so only comment rows open the comment detail
                        // screen, with the Comment posted as a sticky message under the key this
                        // fragment also subscribes to.
                        if (position > 0) {// 跳转评论详情
                            Comment data = (Comment) commentAdapter.getItem(position); //当前评论
                            startFragment(new CommentDetailFragment());
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed_comment", data));
                        }
                    }
                });
        detailCommentRecyclerView.setAdapter(commentAdapter);
    }

    /**
     * Updates a comment row's like count and icon. digNum must parse as an int: "0" or a negative
     * value hides the count, and "12" shows "12". A dig_status of 1 shows the on icon; anything
     * else shows the off icon.
     */
    private void setDigNum(RecyclerViewHolder holder, String digNum, int dig_status) {
        int curNum = Integer.parseInt(digNum);
        if (curNum > 0) {
            holder.getTextView(R.id.text_comment_dig_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.text_comment_dig_num, digNum);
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
     * Deletes one comment on the server. On success the row at the captured position is removed,
     * the header count drops by one (8 becomes 7, for example), and the header is redrawn through
     * updateDetailInfo.
     */
    private void deleteComment(final RecyclerViewHolder holder, final Comment data, final int position) {
        JSONObject params = new JSONObject();
        params.put("id", data.getId());
        showLoading(getContext());
        HttpService.contentService.delComment(params, new DataServiceHandle() {
            @Override
            public void Success(final JSONObject data, String message) {
                hideLoading();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commentAdapter.remove(position);
                        int commentNum = curData.getReplyNum();
                        commentNum -= 1;
                        curData.setReplyNum(commentNum);
                        updateDetailInfo(curData);
                    }
                });
                // Tells other screens to reload after the deletion.
                refreshFragmentList();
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
     * Asks for confirmation in a centered bottom sheet with a cancel button and a single confirm
     * item.
     */
    private void showDeleteTip(final RecyclerViewHolder holder, final Comment data, final int position) {
        showSimpleBottomSheetList(true, true, false, getResources().getString(R.string.tip_delete_comment), 3, false, false, holder, data, position);
    }

    /**
     * Builds the bottom-sheet list; the sheet closes on any item click, and only index 0 starts
     * the delete.
     */
    private void showSimpleBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean isCancelable, CharSequence title,
                                           int itemCount, boolean allowDrag, final boolean withCheckedIndex, final RecyclerViewHolder holder, final Comment data, final int position) {
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDrag)
                .setNeedRightMark(withCheckedIndex)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int index, String tag) {
                        // Dismissed before acting, so the sheet does not stay open during the
                        // request.
                        dialog.dismiss();
                        if (index == 0) {
                            deleteComment(holder, data, position);
                        }
                    }
                });
        if (withCheckedIndex) {
            builder.setCheckedIndex(40);
        }
        // The only item added, so index 0 in the listener above always means this confirm item.
        builder.addItem("确定");
        builder.build().show();
    }

    /**
     * Shared entry for refresh and load-more; any exception thrown while starting the comment
     * request is caught and printed.
     */
    private void onDataLoaded(boolean refresh) { //加载数据 参数: 是否刷新
        try {
            JSONObject extParmas = new JSONObject();
            initComment(refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the EventBus subscriber; it reloads the first comment page without refetching
     * the post.
     */
    private void onRefreshData(){ // 下拉刷新
        onDataLoaded(true);
    }

    /**
     * Reached from the footer's load-more listener; it fetches the next comment page.
     */
    private void loadMore(){ //上拉加载
        onDataLoaded(false);
    }


    // 评论输入框（获取焦点）
    @OnFocusChange(R.id.text_comment) public void textComment(){
        // Runs when the comment input's focus changes; its only effect is the inherited permission
        // check.
        if (!checkPermission(getContext())) {
            return;
        }
    }

    // 点击发送按钮后触发
    @OnClick(R.id.btn_send) public void sendComment() {
        // Posts the typed text as a comment on curData. Empty text shows a toast and sends
        // nothing; otherwise a loading tip stays up until the request returns.
        if (!checkPermission(getContext())) {
            return;
        }
        String content = textComment.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.show(getContext(), "发布内容不能为空！");
        } else {
            final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())  // 消息通知组件
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在发布...")
                    .create();
            tipDialog.show();
            // 参数
            JSONObject params = new JSONObject(); //参数
            params.put("id", curData.getId());  // 动态id
            params.put("content", content);  //发布内容
            // An empty reply_id makes a top-level comment; a non-empty one makes a reply to that
            // comment.
            params.put("reply_id", replyId);  //回复的评论id
            params.put("type", "feed");   //动态
            params.put("private", "0");  // 非私有
            params.put("star", "0");

            HttpService.contentService.comment(params, new DataServiceHandle() {  //调用评论接口
                @Override
                public void Success(final JSONObject data, final String message) {  //请求成功回调
                    tipDialog.dismiss();
                    // Two comments come back: currentcomment is inserted as a new top-level row,
                    // and commentinfo replaces the replied-to row.
                    final Comment curcomment = JSONObject.parseObject(data.get("currentcomment").toString(), Comment.class);
                    final Comment comment = JSONObject.parseObject(data.get("commentinfo").toString(), Comment.class);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textComment.setText(""); //清空文本输入框
                            // Reply case: the row at replyPosition is swapped for commentinfo and
                            // the reply target is cleared, with no change to the top-level count.
                            // Top-level case: the count rises by one (7 becomes 8), the header is
                            // redrawn, and currentcomment goes in at index 1, just under the
                            // header.
                            if(StringUtils.isNotEmpty(replyId) && replyPosition != -1){
                                commentAdapter.remove(replyPosition);
                                commentAdapter.add(replyPosition, comment);
                                cancelReply();
                            }
                            else {
                                int commentNum = curData.getReplyNum();
                                commentNum += 1;
                                curData.setReplyNum(commentNum);
                                updateDetailInfo(curData);
                                commentAdapter.add(1, curcomment);
                            }
                            refreshFragmentList();
                        }
                    });
                    ToastUtil.showWithLooper(getContext(), message);
                }

                @Override
                public void Error(JSONObject data) {  // 请求失败回调
                    tipDialog.dismiss();
                    // The error data can be null here; the fallback toast covers that case.
                    if(data != null){
                        String message=data.getString("message");
                        ToastUtil.showWithLooper(getContext(), message);
                    }else{
                        ToastUtil.showWithLooper(getContext(), "发布失败");
                    }
                }
            });
        }
    }

    /**
     * Shows a quick-action popup anchored at the given view with favorite, block and report
     * actions. Each action dismisses the popup, checks permission and acts on curData, which the
     * More click sets to the bound feed.
     */
    private void showMore(final View view) {
        QMUIQuickAction action = QMUIPopups.quickAction(getContext(),
                QMUIDisplayHelper.dp2px(getContext(), 56),
                QMUIDisplayHelper.dp2px(getContext(), 56)
        );
        action.shadow(true)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .edgeProtection(QMUIDisplayHelper.dp2px(getContext(), 20));
        // 收藏
        action.addAction(new QMUIQuickAction.Action().text("收藏").onClick(new QMUIQuickAction.OnClickListener() {
            @Override
            public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int pos) {
                quickAction.dismiss();
                if(!checkPermission(getContext())){
                    return;
                }
                JSONObject params = new JSONObject();  //参数
                // Favorites the post by its id and type; on success other screens are told to
                // reload.
                params.put("id", curData.getId());  // 动态id
                params.put("type", "feed");   //动态
                HttpService.contentService.doFav(params, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject v, String message) {
                        refreshFragmentList();
                        ToastUtil.showWithLooper(getContext(), message);
                    }

                    @Override
                    public void Error(JSONObject v) {
                        ToastUtil.showWithLooper(getContext(), v.getString("message"));
                    }
                });
            }
        }));
        //  屏蔽
        action.addAction(new QMUIQuickAction.Action().text("屏蔽此人").onClick(new QMUIQuickAction.OnClickListener() {
            @Override
            public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int pos) {
                quickAction.dismiss();
                if(!checkPermission(getContext())){
                    return;
                }

                // Blocking needs a second confirmation; only the confirm action sends the request.
                QMUIDialog.MessageDialogBuilder builder=new QMUIDialog.MessageDialogBuilder(getActivity())
                        .setTitle("屏蔽")
                        .setMessage("屏蔽后在屏蔽列表中可以解除屏蔽，确定要屏蔽该用户吗？")
                        .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                        .addAction("取消", new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0,"确定", 0, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                JSONObject params = new JSONObject();  //参数
                                // Blocks the post's author by uid, so curData must carry a user
                                // here.
                                params.put("to_uid", curData.getUser().getUid());  // 被屏蔽人id
                                params.put("status", "1");   //1：屏蔽
                                HttpService.feedService.shield(params, new DataServiceHandle() {
                                    @Override
                                    public void Success(JSONObject v, String message) {
                                        // The blocked uid is posted as a sticky message so other
                                        // screens receive it, followed by the general reload
                                        // message.
                                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed_from_shield",curData.getUser().getUid()));
                                        refreshFragmentList();
                                        ToastUtil.showWithLooper(getContext(), message);
                                    }

                                    @Override
                                    public void Error(JSONObject v) {
                                        ToastUtil.showWithLooper(getContext(), v.getString("message"));
                                    }
                                });

                            }
                        });
                builder.create(mCurrentDialogStyle).show();
            }
        }));
        //  举报
        action.addAction(new QMUIQuickAction.Action().text("举报").onClick(new QMUIQuickAction.OnClickListener() {
            @Override
            public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int pos) {
                quickAction.dismiss();
                if(!checkPermission(getContext())){
                    return;
                }
                JSONObject params = new JSONObject();  //参数
                // The report sends the fixed reason "举报" with an empty comment_id, and targets the
                // post through oid.
                params.put("content", "举报");  // 举报理由
                params.put("comment_id", "");   //举报评论id
                params.put("type", "feed");   //举报类型
                params.put("oid", curData.getId());   //举报对象id
                HttpService.contentService.report(params, new DataServiceHandle() {
                    @Override
                    public void Success(final JSONObject v, String message) {
                        // The server's info text is shown in a dialog with a single close action.
                        final String tip=v.getString("info");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                QMUIDialog.MessageDialogBuilder builder=new QMUIDialog.MessageDialogBuilder(getActivity())
                                        .setTitle("")
                                        .setMessage(tip)
                                        .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                        .addAction(0,"关闭", 0, new QMUIDialogAction.ActionListener() {
                                            @Override public void onClick(QMUIDialog dialog, int index) { dialog.dismiss();}
                                        });
                                builder.create(mCurrentDialogStyle).show();
                            }
                        });
                    }

                    @Override
                    public void Error(JSONObject v) {
                        ToastUtil.showWithLooper(getContext(), v.getString("message"));
                    }
                });
            }
        }));
        action.show(view);
    }

    /**
     * Hides the cancel-reply control in the header, clears the reply target and puts back the
     * default hint.
     */
    public void cancelReply() {
        replyId = "";
        replyPosition = -1;
        curData.setShowCancelReply(false);  //修改取消回复按钮为隐藏
        // Rebinding through the saved header holder applies the cleared flag at once.
        commentAdapter.bindData(headHolder, 0, curData);
        textComment.setHint(getString(R.string.tip_comment));
    }

    /**
     * Posts a sticky message with an empty value; it is called after a successful like, comment,
     * delete, favorite or block.
     */
    public void refreshFragmentList(){
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_feed_from_detail",""));
    }

    /**
     * Redraws the header from the view holder at position 0; when that row is not laid out, for
     * example when it is scrolled off screen, findViewHolderForAdapterPosition returns null and
     * nothing is redrawn.
     */
    private void updateDetailInfo(Feed feed){
        RecyclerViewHolder holder = (RecyclerViewHolder) detailCommentRecyclerView.findViewHolderForAdapterPosition(0);
        updateDetailData(holder, feed);
    }

}
