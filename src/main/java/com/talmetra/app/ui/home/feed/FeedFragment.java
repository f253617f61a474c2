/*
 * Shows a paged, pull-to-refresh feed in a RecyclerView whose rows are server feed posts mixed
 * with synthetic header, banner, menu, recommended-user and "lifes" rows, each bound to its own
 * layout by the anonymous adapter built in initData. Data enters through onDataLoaded, either from
 * a one-shot cached JSON string in SPStorageUtils or from FeedService.listindex. It then passes
 * through handleFeedData, which records the paging sign and marks the user's own posts, into
 * updateFeedList, which replaces or appends adapter rows on the UI thread. Tapping a header tag
 * changes tagtype and reloads page one, while EventBus messages handled in onEvent let other
 * screens refresh, trim or scroll this list. The fields page, sign, tagtype, the tag maps and
 * curData are shared between the binding code, the network callbacks and the event handler, and
 * each refresh resets or rebuilds them.
 */
package com.talmetra.app.ui.home.feed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.talmetra.app.R;
import com.talmetra.app.pojo.BannerDto;
import com.talmetra.app.pojo.Comment;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.pojo.MenuFeed;
import com.talmetra.app.pojo.Tag;
import com.talmetra.app.pojo.User;
import com.talmetra.app.pojo.UserInfo;
import com.talmetra.app.service.module.ContentService;
import com.talmetra.app.service.module.FeedService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.common.SearchFeedFragment;
import com.talmetra.app.ui.components.BannerImageAdapter;
import com.talmetra.app.ui.components.CustomVideoPlayer;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.MyNineGridLayout;
import com.talmetra.app.ui.components.ShareUtil;
import com.talmetra.app.ui.home.HomeFragment;
import com.talmetra.app.ui.home.find.PersonCenterFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIFloatLayout;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lives inside the home screen and uses BaseFragment helpers such as startFragment, showLoading,
 * checkPermission, finishPullAction and goBannerOrMenu, plus the inherited title, page and
 * homeTabIndex values, to pick the request type and to drive navigation.
 */
public class FeedFragment extends BaseFragment {
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;
    /**
     * Holds every row shown in the list. All mutations (setData, add, remove) are made inside
     * runOnUiThread blocks because the service callbacks that trigger them may not run on the main
     * thread.
     */
    private BaseRecyclerAdapter<Feed> mAdapter;

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    public String type;
    /**
     * Id of the header tag the user last picked. It is sent as "tagtype" only on tabs other than
     * the first and only when non-empty, so picking the "全部" tag, whose id is the empty string,
     * removes the filter from the next request.
     */
    public String tagtype;
    /**
     * Paging cursor copied by handleFeedData from the last loaded item that carries a non-empty
     * sign. onDataLoaded sends it only with load-more requests, so a refresh always starts without
     * it.
     */
    protected String sign;

    private int mCurrentItemCount = 4;
    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    /**
     * The post whose More button was tapped most recently. The quick-action handlers in showMore
     * read it when an action is chosen, so it has to be assigned before showMore is called, as the
     * More button listener does.
     */
    private Feed curData;
    // 是否下拉刷新
    protected boolean isPullUp = false;

    private boolean showHeader = true;
    private QMUIPullLayout.PullAction pullAction;
    private boolean isChangeing = false;
    private int lastVideoIndex = -1;
    /**
     * Maps a tag id to its Tag so that cards can turn the ids in tag_textlist into names. It is
     * cleared and refilled on every refresh that returns a tag list: on the first tab it holds the
     * second-level "items" tags, and on other tabs it holds the top-level tags.
     */
    private Map<String, Tag> childTagsMap = new HashMap<String, Tag>();
    /**
     * Header button currently styled as selected. createTags sets it for the tag marked hot, and
     * setSelectedTag sets it when the user taps a tag, after restoring the old button's normal
     * style.
     */
    private QMUIRoundButton selectTag;
    /**
     * Name of the selected tag. It is kept as a string rather than a view so that, after a refresh
     * rebuilds the header buttons, onDataLoaded can mark the tag with the same name as hot again.
     */
    private String selectTagText;
    // 子tag view map
    private Map<String, QMUIRoundButton> childTagViewMap = new HashMap<String, QMUIRoundButton>();

    /**
     * Mirrors setUserVisibleHint. onDataLoaded reads it so the blocking loading dialog only
     * appears for a fragment the user can actually see.
     */
    private boolean isVisibleToUser = false;

    /**
     * Static, so one value is shared by every FeedFragment instance. It is only read when the
     * "ebus_show_feed_goTop" message arrives.
     */
    public static boolean isShowGoToTop = false;
    /**
     * Inflated view kept for the life of the fragment instance so that onCreateView can hand it
     * back instead of rebuilding it.
     */
    private View root;

    @Override
    protected View onCreateView() {
        // A view can only be attached to one parent, so the cached root is first detached from its
        // old container before being returned. Returning early also keeps binding, EventBus
        // registration and the first data load to one time per fragment instance.
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
            return root;
        }
        root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feed, null);

        // Must run before initData, because initData dereferences mRecyclerView and refreshLayout,
        // which are only assigned by this bind.
        ButterKnife.bind(this, root);

        // Because onEvent subscribes with sticky = true, registering here at once delivers the
        // most recent sticky EventBusMsg. A refresh or scroll request posted before this fragment
        // existed is therefore still handled.
        EventBus.getDefault().register(this);

        initData();

        return root;
    }

    /**
     * Dispatches on the message key. Each branch that touches views goes through runOnUiThread,
     * since posters may send from background threads and sticky delivery happens during
     * registration.
     */
    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        // Calling equals on getKey requires every posted EventBusMsg to carry a non-null key.
        if (msg.getKey().equals("ebus_refresh_feed")) {
            Log.e("FeedFragment", "onEvent: 3333333333333333");
            Integer index = (Integer)msg.getMsg();
            // The payload is an optional tab index: null refreshes every feed fragment, otherwise
            // only the one whose homeTabIndex matches. For example, a payload of 2 refreshes only
            // the fragment with homeTabIndex 2, because the Integer is unboxed for the comparison.
            if (index == null || index == homeTabIndex) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("FeedFragment", "onEvent: 555555555555555555");
                        onRefreshData();
                    }
                });
            }
        }
        // Reloads page one through onDataLoaded(true) directly, so unlike onRefreshData it does
        // not also jump the list to the top.
        if (msg.getKey().equals("ebus_refresh_feed_from_detail")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDataLoaded(true);
                }
            });
        }
        // The payload is a user id, and every row posted by that user is removed. shield does its
        // own UI-thread posting, so no wrapper is needed here.
        if (msg.getKey().equals("ebus_refresh_feed_from_shield")) {
            shield((String) msg.getMsg());
        }
        if (msg.getKey().equals("ebus_feed_to_top")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(0);
                }
            });
        }
        // Only answers with a request to show the to-top button when the static isShowGoToTop flag
        // is set; otherwise the message is ignored.
        if (msg.getKey().equals("ebus_show_feed_goTop")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isShowGoToTop) {
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_to_top_btn", true));
                    }
                }
            });
        }
    }

    /**
     * The pull header triggers a page-one reload, and the footer triggers loadMore, which calls
     * onDataLoaded(false) so that the stored sign and the current page are sent.
     */
    protected void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isPullUp = true;
                onRefreshData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the one registration done in onCreateView. Since a cached root skips
        // registration, the subscription lasts for the whole fragment instance and ends only here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Lets the video player handle back first, for example to leave full screen. Only when
        // backPress returns false does the fragment's own back handling run.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            isVisibleToUser = true;
        } else {
            isVisibleToUser = false;
        }
    }

    /**
     * Opens FeedDetailFragment with the current tab title and the post id as arguments. Card text,
     * image grids, comments and row clicks all funnel through here.
     */
    private void go2Detail(String title, String id) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("id", id);
        BaseFragment fragment = new FeedDetailFragment();
        fragment.setArguments(args);
        startFragment(fragment);
    }

    /**
     * Order matters: the refresh callbacks, layout manager and adapter must be in place before the
     * final onDataLoaded(true), whose results are pushed straight into mAdapter.
     */
    protected void initData() {
        initRefreshLayout();

        // Rows are inflated with a null parent, so the overridden default layout params make them
        // span the full width with wrapped height instead of shrinking to their content.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });

        // 设置缓存的最大limit，getItemView都会先找mCachedViews中有无对应ViewHolder复用
        mRecyclerView.setItemViewCacheSize(200);
        // The adapter starts with no data. getItemViewType maps each Feed's type string to one of
        // the local view-type constants, getItemLayoutId picks the layout, and bindData fills in
        // the row for that type.
        mAdapter = new BaseRecyclerAdapter<Feed>(getContext(), null) {
            public static final int TYPE_FEED = 1;
            public static final int TYPE_BANNER = 2;
            public static final int TYPE_MENU = 3;
            public static final int TYPE_RECOMMUSER = 4;
            public static final int TYPE_HEADER = 5;
            public static final int TYPE_LIFES = 6;

            @Override
            public void bindData(RecyclerViewHolder holder, int position, final Feed item) {
                // Feed content is only bound when the type string is literally "feed". Unknown
                // types also get TYPE_FEED and the feed layout, but none of this branch runs for
                // them.
                if (getItemViewType(position) == TYPE_FEED && item.getType().equals("feed")) {

                    // 绑定位置数据
                    holder.setText(R.id.card_view_city, item.getCity_name());
                    // The search screen is started first, and then the city is posted as a sticky
                    // event so the new fragment receives it whenever it subscribes.
                    holder.setClickListener(R.id.card_view_city, v -> {
                        startFragment(new SearchFeedFragment());
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_text", item.getCity_name()));
                    });

                    // 绑定时间
                    holder.getTextView(R.id.card_view_time).setText(item.getTime());

                    // 绑定标题
                    TextView contentTV = holder.getTextView(R.id.card_view_content);
                    holder.setText(R.id.card_view_content, item.getContent());
                    contentTV.setOnClickListener(v -> {
                        go2Detail(title, item.getId());
                    });
                    // 绑定连接
                    int urlIndex = item.getContent().indexOf("http://");
                    if (urlIndex < 0) {
                        urlIndex = item.getContent().indexOf("https://");
                    }
                    // An index of 0 (content starts with a URL) or -1 (no URL) leaves the full
                    // content in place and hides the link row. Both taps on the text and on the
                    // link row open the detail page.
                    if (urlIndex > 0) {
                        holder.getTextView(R.id.card_view_content_link).setVisibility(View.VISIBLE);
                        holder.setText(R.id.card_view_content, item.getContent().substring(0, urlIndex));
                        String url = item.getContent().substring(urlIndex, item.getContent().length());
                        holder.setClickListener(R.id.card_view_content_link, v -> {
                            go2Detail(title, item.getId());
                        });
                    } else {
                        holder.getTextView(R.id.card_view_content_link).setVisibility(View.GONE);
                    }

                    // child tag
                    QMUIRoundLinearLayout childTagLayout = holder.getView(R.id.card_view_childtag);

                    // 绑定tag
                    if (!getString(R.string.action_tab_1).equals(title) && title != null) {
                        childTagLayout.setVisibility(View.GONE);
                        ImageView imageView = holder.getView(R.id.card_view_tag_image);
                        imageView.setVisibility(View.GONE);
                        TextView tagText = holder.getView(R.id.card_view_tag_text);
                        QMUIRoundLinearLayout tagLayout = holder.getView(R.id.card_view_tag);

                        // The text "[]" is treated like an empty list, so the tag pill is hidden
                        // for it as well as for a null or empty string.
                        if (StringUtils.isNotEmpty(item.getTag_textlist()) && !"[]".equals(item.getTag_textlist())) {
                            List<String> listChildTags = JSON.parseArray(item.getTag_textlist(), String.class);
                            tagLayout.setVisibility(View.VISIBLE);
                            for (String tagId : listChildTags) {
                                if (childTagsMap.containsKey(tagId)) {
                                    Tag childTag = childTagsMap.get(tagId);
                                    tagText.setText(childTag.getName());
                                    // 点击时选中头部对应的标签
                                    tagLayout.setOnClickListener(v -> {
                                        QMUIRoundButton tagButton = childTagViewMap.get(childTag.getId());
                                        if (tagButton != null) {
                                            setSelectedTag(childTag, tagButton);
                                        }
                                    });
                                    break;
                                }
                            }
                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // The first tab, or a null title, shows both rows. The "#"-prefixed child
                        // tag comes from the first known id in tag_textlist, and the card tag is
                        // parsed from the JSON object in item.getTag().
                        if (StringUtils.isNotEmpty(item.getTag_textlist()) && !"[]".equals(item.getTag_textlist())) {

                            // child tag
                            childTagLayout.setVisibility(View.VISIBLE);
                            TextView childTagText = holder.getView(R.id.card_view_childtag_text);
                            List<String> listChildTags = JSON.parseArray(item.getTag_textlist(), String.class);
                            for (String tagId : listChildTags) {
                                if (childTagsMap.containsKey(tagId)) {
                                    Tag childTag = childTagsMap.get(tagId);
                                    if (childTag != null) {
                                        childTagText.setText("#" + childTag.getName());
                                    }
                                    break;
                                }
                            }
                        } else {
                            childTagLayout.setVisibility(View.GONE);
                        }

                        TextView tagText = holder.getView(R.id.card_view_tag_text);
                        QMUIRoundLinearLayout tagLayout = holder.getView(R.id.card_view_tag);
                        if (StringUtils.isNotEmpty(item.getTag()) && !"[]".equals(item.getTag())) {

                            tagLayout.setVisibility(View.VISIBLE);
                            Tag tag = JSONObject.parseObject(item.getTag(), Tag.class);
                            if (tag != null) {
                                tagText.setText(tag.getName());
                                // Tapping the card tag opens search with the tag name, passed the
                                // same way as the city, as a sticky event after the fragment
                                // starts.
                                tagLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startFragment(new SearchFeedFragment());
                                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_text", tag.getName()));
                                    }
                                });
                            }
                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    }

                    // 加载内链文章
                    View newsTitleDiv = holder.getView(R.id.news_title_div);
                    // The linked-article strip is suppressed for audio and article-card posts
                    // because those get their own card in the media section. Otherwise it is shown
                    // only when the post has a URL, and its button opens that URL in a web view.
                    if ("1".equals(item.getIs_audio()) || StringUtils.isNotEmpty(item.getWx_title())) {
                        newsTitleDiv.setVisibility(View.GONE);
                    } else {
                        if (StringUtils.isNotEmpty(item.getUrl())) {
                            newsTitleDiv.setVisibility(View.VISIBLE);
                            String content = item.getContent();
                            holder.setText(R.id.news_title, StringUtils.isNotEmpty(item.getWx_title()) ? item.getWx_title() : content);
                            holder.setClickListener(R.id.news_url_btn, v -> {
                                go2Webview(item.getUrl());
                            });
                        } else {
                            newsTitleDiv.setVisibility(View.GONE);
                        }
                    }

                    // 加载图片和视频
                    QMUIFloatLayout imgFloatLayout =  holder.getView(R.id.card_view_content_img_floatlayout);
                    // Cleared on every bind because holders can be reused, and stale video views
                    // would otherwise pile up.
                    imgFloatLayout.removeAllViews();
                    // Only one kind of media is shown, in this priority: a video URL wins, then
                    // audio or an article card, then the image grid.
                    if (StringUtils.isNotEmpty(item.getVideo_url())) {
                        View pagerItemFeedVideo = LayoutInflater.from(getActivity()).inflate(R.layout.feed_pager_item_feed_video, null);
                        CustomVideoPlayer customVideoPlayer = pagerItemFeedVideo.findViewById(R.id.player_list_video);
                        ViewGroup.LayoutParams layRegionItem = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The first image is used as the video thumbnail only when setUp reports
                        // success and at least one image exists.
                        boolean setUpStatus = customVideoPlayer.setUp(item.getVideo_url(), JCVideoPlayerStandard.SCREEN_LAYOUT_LIST, "");
                        if (setUpStatus) {
                            if (item.getImages() != null && item.getImages().size() > 0) {
                                Glide.with(getContext()).load(item.getImages().get(0)).into(customVideoPlayer.thumbImageView);
                            }
                        }
                        QMUIRoundButton videoTime = pagerItemFeedVideo.findViewById(R.id.video_time);
                        // video_time is shown as given with an "s" suffix, for example 15 becomes
                        // "15s".
                        videoTime.setText(item.getVideo_time() + "s");
                        imgFloatLayout.addView(pagerItemFeedVideo, layRegionItem);
                    } else if ("1".equals(item.getIs_audio()) || StringUtils.isNotEmpty(item.getWx_title())) {
                        // 加载音频

                        // 绑定链接
                        holder.getTextView(R.id.card_view_content_link).setVisibility(View.VISIBLE);
                        // One layout serves both cases. The is_audio flag decides whether the
                        // audio block with its play icon or the article block is visible, and the
                        // other block is hidden.
                        View audioItemView = LayoutInflater.from(getActivity()).inflate(R.layout.item_feed_audio_or_wx, null);
                        ImageView playImageView = audioItemView.findViewById(R.id.img_play);
                        if ("1".equals(item.getIs_audio())) {
                            playImageView.setVisibility(View.VISIBLE);
                            audioItemView.findViewById(R.id.audio_layout).setVisibility(View.VISIBLE);
                            audioItemView.findViewById(R.id.wx_layout).setVisibility(View.GONE);
                        } else {
                            playImageView.setVisibility(View.GONE);
                            audioItemView.findViewById(R.id.wx_layout).setVisibility(View.VISIBLE);
                            audioItemView.findViewById(R.id.audio_layout).setVisibility(View.GONE);
                        }
                        MyImageView audioPic = audioItemView.findViewById(R.id.audio_pic);
                        audioPic.setImageURL(item.getWx_image());
                        TextView audioNameCN = audioItemView.findViewById(R.id.audio_name_cn);
                        audioNameCN.setText(item.getWx_title());
                        TextView audioNameEN = audioItemView.findViewById(R.id.audio_name);
                        audioNameEN.setText(item.getWx_desc());

                        TextView wxTitle = audioItemView.findViewById(R.id.wx_title);
                        wxTitle.setText(item.getWx_title());
                        audioItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                go2Webview(item.getUrl());
                            }
                        });
                        LinearLayout contentDiv = holder.getView(R.id.card_view_content_div);
                        // Replaces the child at index 1 of the content container with the audio or
                        // article card. The container therefore needs at least two children when
                        // this runs, or removeViewAt throws.
                        contentDiv.removeViewAt(1);
                        contentDiv.addView(audioItemView);
                    } else {
                        if (item.getImages() != null && item.getImages().size() > 0) {
                            // The float layout is only used for video, so it is hidden and the
                            // nine-grid view shows the pictures.
                            imgFloatLayout.setVisibility(View.GONE);
                            MyNineGridLayout myNineGridLayout =  holder.getView(R.id.card_view_content_imgs);

                            // 只有一张图时，按图片信息设置尺寸
                            if (item.getImages().size() == 1) {
                                if (item.getImageinfos() != null) {
                                    String imageinfosString = item.getImageinfos();
                                    if (imageinfosString.startsWith("{")) {
                                        JSONObject imageinfos = JSONObject.parseObject(imageinfosString);
                                        if (imageinfos != null) {
                                            JSONObject image0 = imageinfos.getJSONObject(item.getImages().get(0));
                                            if (image0 != null) {
                                                int width = image0.getIntValue("width");
                                                int height = image0.getIntValue("height");
                                                myNineGridLayout.setOnePicSize(width, height);
                                            }
                                        }
                                    }

                                }
                                myNineGridLayout.setLongImgTip(holder.getView(R.id.card_view_long_image));
                            }
                            // Posts that have a URL make the grid open the detail page on tap and
                            // are flagged as links for the grid's own display.
                            if (StringUtils.isNotEmpty(item.getUrl())) {
                                myNineGridLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        go2Detail(title, item.getId());
                                    }
                                });
                            }
                            myNineGridLayout.setIsShowAll(false);
                            // Pictures are spaced 4dp apart, and setIsShowAll(false) lets the grid
                            // decide how many of the images to show.
                            myNineGridLayout.setSpacing(QMUIDisplayHelper.dpToPx(4));
                            myNineGridLayout.setUrlList(item.getImages());
                            if (StringUtils.isNotEmpty(item.getUrl())) {
                                myNineGridLayout.setIsLink(true);
                            }

                        }
                    }

                    // 绑定发布用户
                    if (item.getUser() != null) {
                        holder.setText(R.id.card_view_label_nickname, item.getUser().getNickname());

                        holder.setClickListener(R.id.card_view_label_nickname, v -> {
                            startFragment(new PersonCenterFragment());
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", item.getUser().getUid()));
                        });

                        // The avatar's laid-out width in pixels is appended to the image query
                        // suffix so the requested thumbnail matches the view size.
                        int w = holder.getNetImageView(R.id.card_view_avatar).getLayoutParams().width;
                        holder.setNetImage(R.id.card_view_avatar, item.getUser().getAvatar(), "?imageMogr2/interlace/1/quality/75/thumbnail/" + w);
                        holder.setClickListener(R.id.card_view_avatar, v -> {
                            startFragment(new PersonCenterFragment());
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", item.getUser().getUid()));
                        });

                        // Reading getLevel().getLevel_ico() requires every post user to carry a
                        // non-null level.
                        holder.setNetImage(R.id.card_level_img, item.getUser().getLevel().getLevel_ico());
                    }

                    LinearLayout commentLayout = holder.getView(R.id.card_view_comment);
                    commentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            go2Detail(title, item.getId());
                        }
                    });
                    // Comment lines are rebuilt on each bind, since a reused holder may still hold
                    // the previous post's comments.
                    commentLayout.removeAllViews();
                    if (item.getComments() != null && item.getComments().size() > 0) {
                        int total = item.getComments().size();
                        for (int i = 0; i < total; i++) {
                            Comment comment = item.getComments().get(i);
                            TextView textView = new TextView(getActivity());

                            int padding = QMUIDisplayHelper.dp2px(getContext(), 4);
                            // Vertical padding separates the lines. For example, with three
                            // comments the first gets only bottom padding, the middle one both,
                            // and the last only top; a single comment gets none. A last comment
                            // without a nickname also loses its horizontal padding.
                            if (i == 0 && i == total - 1) {
                                // 第1评论且只有1条
                                textView.setPadding(padding * 2, 0, padding * 2, 0);
                            } else if (i == 0) {
                                // 第1条
                                textView.setPadding(padding * 2, 0, padding * 2, padding);
                            }  else if (i == total - 1) {
                                // 最后一条
                                if (StringUtils.isNotEmpty(comment.getNickname())) {
                                    textView.setPadding(padding * 2, padding, padding * 2, 0);
                                } else {
                                    textView.setPadding(0, padding, 0, padding);
                                }
                            } else {
                                // 中间的评论
                                textView.setPadding(padding * 2, padding, padding * 2, padding);
                            }
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                            String content = comment.getContent();
                            // Comments with a nickname show a bold gray "name：" before gray text
                            // on a bordered background. Comments without a nickname are wrapped in
                            // an UnderlineSpan whose draw state sets a fixed color and turns the
                            // underline off, so the span acts only as a color.
                            if (StringUtils.isNotEmpty(comment.getNickname())) {
                                textView.append(CommonUtil.formatColorGrayAndBoldString(getContext(), comment.getNickname()+"："));
                                textView.append(CommonUtil.formatColorGrayString(getContext(), content));
                                textView.setBackground(getResources().getDrawable(R.drawable.border));
                            } else {
                                SpannableString str1= new SpannableString(content);
                                str1.setSpan(new UnderlineSpan() {

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(getResources().getColor(R.color.color_comment_text_all));
                                        ds.setUnderlineText(false);
                                    }

                                }, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                textView.append(str1);
                            }
                            // Each comment is forced to one ellipsized line, and any tap on it
                            // opens the post detail.
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setSingleLine();
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    go2Detail(title, item.getId());
                                }
                            });
                            commentLayout.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    // 赞
                    updateZanData(holder, item);

                    // 底部处理
                    QMUIRadiusImageView2 btnDelete = holder.getView(R.id.card_view_delete);
                    // Reset to hidden on every bind so a reused holder never keeps a delete button
                    // from another post; it is shown only when handleFeedData marked the post as
                    // the user's own.
                    btnDelete.setVisibility(View.GONE);
                    // 是否是自己
                    if (item.isIsmine()) {
                        btnDelete.setVisibility(View.VISIBLE);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is the one captured when this row was bound, and
                                // deleteFeed later removes that adapter index.
                                showDeleteTip(item, position);
                            }
                        });
                    }

                    QMUIRadiusImageView2 btnShare = holder.getView(R.id.card_view_share);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareUtil.showSimpleBottomSheetGrid(getContext(), item.getShare());
                        }
                    });

                    QMUIRadiusImageView2 btnMore = holder.getView(R.id.card_view_more);
                    // Stores the tapped post in curData before opening the quick-action popup,
                    // because the popup's handlers only read curData.
                    btnMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击“更多”界面
                            curData = item;
                            showMore(v);
                        }
                    });
                    // The More menu (save, block, report) is hidden on the user's own posts.
                    if (item.isIsmine()) {
                        // 是否是自己，是的话隐藏
                        btnMore.setVisibility(View.GONE);
                    }

                } else if (getItemViewType(position) == TYPE_MENU) {
                    GridLayout gridLayout = holder.getView(R.id.menu_view);
                    gridLayout.removeAllViews();
                    List<MenuFeed> menus = item.getMenus();

                    // 东八区时不显示“撩城速汇”菜单
                    List<MenuFeed> overseaMenuList = new ArrayList<>();
                    // Only when the device's current offset is exactly "+08:00" is the list
                    // rebuilt without the menu whose description matches the filtered literal;
                    // other offsets keep every menu.
                    if ("+08:00".equals(CommonUtil.getCurrentTimezoneOffset())) {
                        for (int j = 0; j < menus.size(); j++) {
                            MenuFeed menu = item.getMenus().get(j);
                            if (!"撩城速汇".equals(menu.getDesc())) {
                                overseaMenuList.add(menu);
                            }
                        }
                        menus = overseaMenuList;
                    }
                    int menuCount = menus.size();
                    // An empty menu list returns early, leaving the cleared grid empty and
                    // avoiding a division by zero in the width calculation below.
                    if (menuCount == 0) {
                        return;
                    }
                    gridLayout.setColumnCount(menuCount);
                    // Each menu gets an equal share of the screen width minus 20dp, and its title
                    // size is a fifth of that share. For example, on a 1080px screen where 20dp is
                    // 60px, four menus give 1020/4 = 255px per cell, a 51px font and a 195px
                    // square icon.
                    int itemW = (QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dpToPx(20)) / menuCount;
                    int fontSize = itemW / 5;
                    for (int i = 0; i < menuCount; i++) {
                        MenuFeed menu = menus.get(i);
                        View pagerItemFeedMenu = LayoutInflater.from(getActivity()).inflate(R.layout.item_feed_menu, null);
                        MyImageView menuImage = pagerItemFeedMenu.findViewById(R.id.menu_image);

                        // Menus of type "FEED" use a bundled drawable, and all other types load
                        // their image URL.
                        if ("FEED".equals(menu.getQr_type())) {
                            menuImage.setImageDrawable(getResources().getDrawable(R.mipmap.comment_board));
                        } else {
                            menuImage.setImageURL(menu.getImage());
                        }
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(itemW - QMUIDisplayHelper.dpToPx(20), itemW - QMUIDisplayHelper.dpToPx(20));
                        menuImage.setLayoutParams(imageLayoutParams);
                        TextView menuTitle = pagerItemFeedMenu.findViewById(R.id.menu_title);

                        String itemDesc = menu.getDesc();
                        if (StringUtils.isNotEmpty(itemDesc)) {
                            // Titles longer than five characters are cut to their first five, so
                            // they fit the fixed-width cell.
                            if (itemDesc.length() > 5) {
                                itemDesc = itemDesc.substring(0, 5);
                            }
                            menuTitle.setText(itemDesc);
                            menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                        }

                        LinearLayout.LayoutParams layRegionItem = new LinearLayout.LayoutParams(itemW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        gridLayout.addView(pagerItemFeedMenu, layRegionItem);
                        menuImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The menu is copied into a BannerDto so that the inherited
                                // goBannerOrMenu handles both banner and menu taps by type and
                                // value.
                                BannerDto bannerDto = new BannerDto();
                                bannerDto.setType(menu.getQr_type());
                                bannerDto.setVal(menu.getVal());
                                bannerDto.setImage(menu.getImage());
                                goBannerOrMenu(bannerDto);
                            }
                        });
                    }
                } else if (getItemViewType(position) == TYPE_BANNER) {

                    List<BannerDto> banners = item.getBanners();
                    Banner banner = holder.getView(R.id.card_view_banner);

                    // 设置banner的图片比例，3:1
                    int widhtBanner = QMUIDisplayHelper.getScreenWidth(getContext()) - QMUIDisplayHelper.dpToPx(20);
                    // The banner keeps a 3:1 ratio of width to height. For example, 1020px of
                    // usable width gives a 340px height.
                    int heightBanner = widhtBanner / 3;
                    // The cast requires the banner to sit inside a LinearLayout in the banner row
                    // layout.
                    LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams)banner.getLayoutParams();
                    imageLayoutParams.height = heightBanner;

                    // 添加banner
                    banner.setAdapter(new BannerImageAdapter(banners));
                    banner.setIndicator(new CircleIndicator(getContext()));
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(Object data, int position) {
                            BannerDto bannerDto = (BannerDto)data;
                            goBannerOrMenu(bannerDto);
                        }
                    });
                } else if (getItemViewType(position) == TYPE_RECOMMUSER) {
                    LinearLayout recommUserLayoutRoot = holder.getView(R.id.recomm_user_root);
                    recommUserLayoutRoot.removeAllViews();
                    int totalRecomm = item.getList().size();
                    for (int i = 0; i < totalRecomm; i++) {

                        Object obj = item.getList().get(i);
                        // Each list entry is turned back into JSON text with toString and then
                        // parsed as a UserInfo, so entries must be JSON objects.
                        UserInfo user = JSONObject.parseObject(obj.toString(), UserInfo.class);
                        View pagerItemRecommUser = LayoutInflater.from(getActivity()).inflate(R.layout.item_feed_recomm_user, null);
                        MyImageView avatarView = pagerItemRecommUser.findViewById(R.id.recommuser_avatar);
                        int w = avatarView.getLayoutParams().width;
                        // The same size suffix as the post avatar is appended, using this avatar
                        // view's width in pixels.
                        avatarView.setImageURL(user.getAvatar() + "?imageMogr2/interlace/1/quality/75/thumbnail/" + w);
                        TextView nickname = pagerItemRecommUser.findViewById(R.id.recommuser_nickname);
                        nickname.setText(user.getNickname());

                        // 绑定标签
                        if (user.getTags() != null && user.getTags().size() > 0) {
                            QMUIRoundButton tagButton = pagerItemRecommUser.findViewById(R.id.recommuser_tag);
                            Tag mTag = user.getTags().get(0);
                            tagButton.setText(mTag.getName());
                            // Only the user's first tag is shown, tinted with that tag's color.
                            // Color.parseColor throws on a malformed or null color string, so tag
                            // colors must be valid.
                            tagButton.setTextColor(Color.parseColor(mTag.getColor()));
                            tagButton.setStrokeColors(ColorStateList.valueOf(Color.parseColor(mTag.getColor())));
                        }

                        pagerItemRecommUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startFragment(new PersonCenterFragment());
                                // Opens the profile screen and then sends the uid as a sticky
                                // event so that screen loads this user after it subscribes.
                                EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", user.getUid()));
                            }
                        });

                        recommUserLayoutRoot.addView(pagerItemRecommUser);
                    }
                } else if (getItemViewType(position) == TYPE_HEADER) {
                    LinearLayout headerLayout = holder.getView(R.id.header_view);
                    TextView title1 = holder.getView(R.id.header_title);
                    title1.setText(title);

                    TextView content = holder.getView(R.id.header_content);
                    // Tabs 2, 3 and 4 each get their own background and intro text, and any other
                    // title keeps the layout's defaults while still showing the title.
                    if (getString(R.string.action_tab_2).equals(title)) {
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.feed_header_bg_1));
                        content.setText(getResources().getString(R.string.action_tab_2_header_content));
                    } else if (getString(R.string.action_tab_3).equals(title)) {
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.feed_header_bg_2));
                        content.setText(getResources().getString(R.string.action_tab_3_header_content));
                    } else if (getString(R.string.action_tab_4).equals(title)) {
                        headerLayout.setBackground(getResources().getDrawable(R.drawable.feed_header_bg_3));
                        content.setText(getResources().getString(R.string.action_tab_4_header_content));
                    }
                    FlexboxLayout tagsLayout = holder.getView(R.id.tags_view);
                    // Rebuilding the header tags also resets childTagViewMap and restyles the tag
                    // marked hot as selected.
                    initTags(tagsLayout, item.getTags());

                } else if (getItemViewType(position) == TYPE_LIFES) {
                    LinearLayout lifesLayout = holder.getView(R.id.items_view);

                    lifesLayout.removeAllViews();
                    int total = item.getList().size();
                    for (int i = 0; i < total; i++) {

                        Object obj = item.getList().get(i);
                        // Each entry is re-serialized and parsed as a Feed. Its user must be
                        // non-null for the avatar URL to be built.
                        Feed feedLife = JSONObject.parseObject(obj.toString(), Feed.class);
                        View pagerItemLife = LayoutInflater.from(getActivity()).inflate(R.layout.item_feed_lifes, null);

                        MyImageView avatarView = pagerItemLife.findViewById(R.id.lifes_avatar);
                        int w = avatarView.getLayoutParams().width;
                        avatarView.setImageURL(feedLife.getUser().getAvatar() + "?imageMogr2/interlace/1/quality/75/thumbnail/" + w);

                        TextView nickname = pagerItemLife.findViewById(R.id.lifes_content);
                        nickname.setText(feedLife.getContent());

                        // The pill shows the name of the first id in the entry's tag_textlist that
                        // childTagsMap knows, and stays unset when none match.
                        if (StringUtils.isNotEmpty(feedLife.getTag_textlist()) && !"[]".equals(feedLife.getTag_textlist())) {
                            QMUIRoundButton tagView = pagerItemLife.findViewById(R.id.lifes_tag);
                            List<String> tagsList = JSON.parseArray(feedLife.getTag_textlist(), String.class);
                            for(String str : tagsList) {
                                if (childTagsMap.containsKey(str)) {
                                    Tag tag = childTagsMap.get(str);
                                    tagView.setText(tag.getName());
                                    break;
                                }
                            }
                        }

                        pagerItemLife.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping a lifes entry switches the home screen's tabs to index 2
                                // through the static HomeFragment reference instead of opening a
                                // detail page.
                                HomeFragment.homeFragment.getTab().selectTab(2);
                            }
                        });

                        lifesLayout.addView(pagerItemLife);
                    }
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The mapping relies on every item having a non-null type. Any unrecognized type
                // falls back to TYPE_FEED.
                Feed item = getItem(position);
                if (item.getType().equals("menu")) {
                    return TYPE_MENU;
                } else if (item.getType().equals("banner")) {
                    return TYPE_BANNER;
                } else if (item.getType().equals("feed")) {
                    return TYPE_FEED;
                } else if (item.getType().equals("recomm_user")) {
                    return TYPE_RECOMMUSER;
                } else if (item.getType().equals("feed_header")) {
                    return TYPE_HEADER;
                } else if (item.getType().equals("lifes")) {
                    return TYPE_LIFES;
                } else {
                    return TYPE_FEED;
                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                if (TYPE_FEED == viewType) {
                    return R.layout.feed_pager_item_feed;
                } else if (TYPE_BANNER == viewType) {
                    return R.layout.feed_pager_item_banner;
                } else if (TYPE_MENU == viewType) {
                    return R.layout.feed_pager_item_menu;
                } else if (TYPE_RECOMMUSER == viewType) {
                    return R.layout.feed_pager_item_recomm_user;
                } else if (TYPE_HEADER == viewType) {
                    return R.layout.feed_pager_item_header;
                } else if (TYPE_LIFES == viewType) {
                    return R.layout.feed_pager_item_lifes;
                } else {
                    return R.layout.feed_pager_item_feed;
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A lifes row switches tabs and any other row opens the detail page. Exceptions,
                // such as a row whose type is null, are caught and only printed.
                try {
                    Feed feed = mAdapter.getItem(position);
                    if (feed.getType().equals("lifes")) {
                        HomeFragment.homeFragment.getTab().selectTab(2);
                    } else {
                        go2Detail(title, feed.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // View type 1 is TYPE_FEED, and a pool limit of 0 means feed holders are never taken from
        // the shared recycled pool. They are only reused through the large per-position cache set
        // above.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 0);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only logs when the list starts being dragged or settles, and any logging failure
                // is swallowed.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    try {
                        LogUtil.i("停止加载图片", BaseRecyclerAdapter.class, 158);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Recomputes on every scroll event whether the list has left the top and posts the
                // result for the to-top button.
                checkIsTop();
            }
        });

        // First load of page one, with the same path a pull refresh uses.
        onDataLoaded(true);

    }

    /**
     * Binds the like count, up to all likers' avatars and the like button state, and rebinds
     * itself from the server's copy of the post after a like succeeds.
     */
    private void updateZanData(RecyclerViewHolder holder, Feed item) {
        // 绑定赞次数
        TextView textView = holder.getTextView(R.id.card_view_zancount);
        // dig_num is a numeric string, and Integer.parseInt throws if it is not. For example, "12"
        // shows "12次赞", while "0" hides the count.
        if (Integer.parseInt(item.getDig_num()) > 0) {
            textView.setVisibility(View.VISIBLE);
            holder.setText(R.id.card_view_zancount, item.getDig_num() + "次赞");
        } else {
            textView.setVisibility(View.GONE);
        }
        // 绑定赞头像
        LinearLayout zanAvatarLayout = (LinearLayout)holder.getView(R.id.card_view_zanavatar);
        // Avatars are recreated on each call so a rebind after liking does not append duplicates.
        // Each one is a 20dp square with a 2dp corner and a 5px left margin.
        zanAvatarLayout.removeAllViews();
        if (item.getDig_list() != null && item.getDig_list().size() > 0) {
            int total = item.getDig_list().size();
            for (int i = 0; i < total; i++) {
                User dig = item.getDig_list().get(i);
                MyImageView zanAvatar = new MyImageView(getActivity());
                zanAvatar.setCornerRadius(QMUIDisplayHelper.dp2px(getContext(), 2));
                int zanAvatarWidth = QMUIDisplayHelper.dp2px(getContext(), 20);
                LinearLayout.LayoutParams zanLayoutParams = new LinearLayout.LayoutParams(zanAvatarWidth, zanAvatarWidth);
                String zanImgSize = "?imageMogr2/interlace/1/quality/75/thumbnail/" + zanAvatarWidth;
                zanAvatar.setImageURL(dig.getAvatar() + zanImgSize);
                zanLayoutParams.setMargins(5, 0, 0, 0);
                zanAvatar.setLayoutParams(zanLayoutParams);
                zanAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startFragment(new PersonCenterFragment());
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_userid", dig.getUid()));
                    }
                });
                zanAvatarLayout.addView(zanAvatar);
            }
        }

        // 绑定赞按钮
        QMUIRadiusImageView2 btnZan = holder.getView(R.id.card_btn_zan);
        // An is_dig value of 1 shows the filled red icon, and any other value shows the outline
        // icon.
        if (item.getIs_dig() == Integer.parseInt("1")) {
            btnZan.setImageDrawable(getResources().getDrawable(R.mipmap.fav_red));
        } else {
            btnZan.setImageDrawable(getResources().getDrawable(R.mipmap.fav_cancel));
        }
        btnZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only users who pass checkPermission can like. The request always sends status
                // "1", and on success the post in the response's "object" field is rebound into
                // this same holder on the UI thread.
                if (checkPermission(getContext())) {
                    JSONObject params = new JSONObject();
                    params.put("id", item.getId());
                    params.put("type", "feed");
                    params.put("status", "1");
                    showLoading(getContext());
                    ContentService.dig(params, new DataServiceHandle() {
                        @Override
                        public void Success(JSONObject data, String msg) {
                            hideLoading();
                            Feed feed = JSONObject.parseObject(data.getString("object"), Feed.class);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateZanData(holder, feed);
                                }
                            });
                            ToastUtil.showWithLooper(getContext(), msg);
                        }

                        @Override
                        public void Error(JSONObject error) {
                            hideLoading();
                            ToastUtil.showWithLooper(getContext(), error.getString("message"));
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the post on the server and, only on success, removes the adapter row at the given
     * index on the UI thread. On error the row stays and the server message is toasted.
     */
    private void deleteFeed(Feed feed, int position) {
        JSONObject params = new JSONObject();
        params.put("feed_id", feed.getId());
        showLoading(getContext());
        FeedService.delFeed(params, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String msg) {
                hideLoading();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.remove(position);
                    }
                });

                ToastUtil.showWithLooper(getContext(), msg);
            }

            @Override
            public void Error(JSONObject error) {
                hideLoading();
                ToastUtil.showWithLooper(getContext(), error.getString("message"));
            }
        });
    }

    /**
     * Asks for confirmation in a centered bottom sheet with a cancel button, and no check mark
     * because isAddMenuHandler is false.
     */
    private void showDeleteTip(Feed feed, int position) {
        showSimpleBottomSheetList(true, true, false,  getResources().getString(R.string.tip_delete_feed), 3, false, false, feed, position);
    }

    /**
     * The sheet contains exactly one item, "确定", at index 0, so only that item reaches deleteFeed;
     * the cancel button just closes the sheet.
     */
    private void showSimpleBottomSheetList(boolean isGravityCenter, boolean addCancelBtn, boolean hasTitle, CharSequence title, int initCheckedIndex, boolean skinChange, boolean isAddMenuHandler, Feed feed, int position) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getActivity());

        builder.setGravityCenter(isGravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                .setTitle(title).setAddCancelBtn(addCancelBtn)
                .setAllowDrag(skinChange).setNeedRightMark(isAddMenuHandler).setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
            @Override
            public void onClick(QMUIBottomSheet dialog, View itemView, int which, String tag) {
                dialog.dismiss();
                if (which == 0) {
                    deleteFeed(feed, position);
                }
            }
        });
        if (isAddMenuHandler) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("确定");
        builder.build().show();
    }

    /**
     * With pullToRefresh true it loads page one and replaces the list, and with false it loads the
     * next page and appends. Any exception thrown while building or sending the request is caught
     * and printed.
     */
    protected void onDataLoaded(boolean pullToRefresh) {
        try {
            Log.e("FeedFragment:onDataLoaded", "onEvent: 555555555555555555");
            
            // A cached feed string takes priority over the network. It is consumed once: it is
            // parsed, shown, then removed so the next call goes to the server.
            String feedDatas = (String) SPStorageUtils.get(getContext(), "storage_cache_feed", "");

            if (StringUtils.isNotEmpty(feedDatas)) {
                finishPullAction(refreshLayout);

                List<Feed> data = JSON.parseArray(feedDatas, Feed.class);
                handleFeedData(data, pullToRefresh);
                SPStorageUtils.remove(getContext(), "storage_cache_feed");
                showFeed("1");
            } else {
                JSONObject requestParams = new JSONObject();
                // The sign cursor is only sent when loading more, so a refresh always starts
                // fresh.
                if (!pullToRefresh && StringUtils.isNotEmpty(sign)) {
                    requestParams.put("sign", sign);
                }
                // The current tab title picks the request type 1–4. A title matching no tab sends
                // no type at all.
                if (getString(R.string.action_tab_1).equals(title)) {
                    requestParams.put("type", 1);
                } else if (getString(R.string.action_tab_2).equals(title)) {
                    requestParams.put("type", 2);
                } else if (getString(R.string.action_tab_3).equals(title)) {
                    requestParams.put("type", 3);
                } else if (getString(R.string.action_tab_4).equals(title)) {
                    requestParams.put("type", 4);
                }

                // The tag filter applies only outside the first tab, and an empty tagtype, such as
                // after picking "全部", sends no filter.
                if (!getString(R.string.action_tab_1).equals(title)) {
                    if (StringUtils.isNotEmpty(tagtype)) {
                        requestParams.put("tagtype", tagtype);
                    }
                }

                // The blocking dialog appears only for a programmatic full reload on a visible
                // fragment. Otherwise the flag is reset so the next non-gesture refresh can show
                // it again.
                if (!isPullUp && pullToRefresh && isVisibleToUser) {
                    showLoading(getContext());
                } else {
                    isPullUp = false;
                }

                // Refresh resets to page 1 before the request, and success increments the page, so
                // a refresh fetches page 1 and leaves page at 2 for the next load-more.
                if (pullToRefresh) {
                    page = 1;
                }
                requestParams.put("page", page);

                FeedService.listindex(requestParams, new DataServiceHandle() {
                    @Override
                    public void Success(JSONObject data, String msg) {
                        // The page only advances on success, so a failed load-more retries the
                        // same page next time.
                        page++;

                        if (pullToRefresh) {
                            // Ends whichever indicator started this request: the pull header for
                            // refresh or the footer for load-more.
                            finishPullAction(refreshLayout);
                        } else {
                            finishLoadMore(refreshLayout);
                        }

                        hideLoading();
                        // The response must contain a "list" array, and the banner, menu and other
                        // rows all arrive inside it apart from the banners and tags handled below.
                        List<Feed> list = JSON.parseArray(data.getJSONArray("list").toString(), Feed.class);


                        List<BannerDto> topBanners = null;
                        if (data.getJSONArray("banners") != null) {
                            topBanners = JSON.parseArray(data.getJSONArray("banners").toString(), BannerDto.class);
                        }

                        JSONObject tagList = null;
                        // The first tab reads its tags from "alltypes" and the other tabs from
                        // "tagtypes".
                        if (getString(R.string.action_tab_1).equals(title)) {
                            if (data.getJSONObject("alltypes") != null) {
                                tagList = data.getJSONObject("alltypes");
                            }
                        } else {
                            if (data.getJSONObject("tagtypes") != null) {
                                tagList = data.getJSONObject("tagtypes");
                            }
                        }


                        // 处理轮播图
                        if (topBanners != null && topBanners.size() > 0) {
                            List<BannerDto> topBanners2 = new ArrayList<BannerDto>();

                            for (BannerDto banner : topBanners) {
                                if (StringUtils.isNotEmpty(banner.getImage())) {
                                    topBanners2.add(banner);
                                }
                            }

                            Feed feed = new Feed();
                            feed.setType("banner");
                            feed.setBanners(topBanners2);

                            list.add(0, feed);
                        }

                        // 处理tag列表数据
                        if (pullToRefresh) {

                            if (tagList != null) {
                                // 全部
                                List<Tag> tagList2 = new ArrayList<Tag>();
                                Tag tag = new Tag();
                                tag.setName("全部");
                                tag.setId("");
                                tag.setCount(0);
                                tagList2.add(tag);

                                childTagsMap.clear();
                                Iterator it = tagList.values().iterator();
                                while(it.hasNext()){
                                    JSONObject tagitem = (JSONObject)it.next();
                                    Tag tmpTag = JSON.parseObject(tagitem.toString(), Tag.class);
                                    tagList2.add(tmpTag);
                                    if (StringUtils.isNotEmpty(tmpTag.getId())) {
                                        // Outside the first tab, top-level tags with a non-empty
                                        // id go into childTagsMap.
                                        if (!getString(R.string.action_tab_1).equals(title)) {
                                            childTagsMap.put(tmpTag.getId(), tmpTag);
                                        }
                                    }
                                    // 展开二级数据
                                    if (tagitem.get("items") != null) {
                                        // On the first tab only the nested "items" tags are
                                        // indexed. The first tab's cards resolve their "#" child
                                        // tag from those second-level ids.
                                        if (getString(R.string.action_tab_1).equals(title)) {
                                            Iterator it2 = ((JSONObject)tagitem.get("items")).values().iterator();
                                            while (it2.hasNext()) {
                                                Tag child = JSON.parseObject(it2.next().toString(), Tag.class);
                                                if (StringUtils.isNotEmpty(child.getId())) {
                                                    childTagsMap.put(child.getId(), child);
                                                }
                                            }
                                        }
                                    }
                                }

                                // 手动处理选定的tag
                                if (!getString(R.string.action_tab_1).equals(title)) {
                                    for (Tag tmpTag : tagList2) {
                                        // 如果没有选中标签，默认选“全部”
                                        if (selectTag == null) {
                                            if (tmpTag.getName().equals("全部")) {
                                                tmpTag.setIs_hot("1");
                                                break;
                                            }
                                        } else if (tmpTag.getName().equals(selectTagText)) {
                                            tmpTag.setIs_hot("1");
                                            break;
                                        }
                                    }

                                    Feed feed = new Feed();
                                    feed.setType("feed_header");
                                    feed.setTags(tagList2);

                                    // Inserted at index 0 after the banner row, so on these tabs
                                    // the header comes first and the banner second.
                                    list.add(0, feed);
                                }
                            }
                        }

                        // On both paths, the cached string above and this network response, the
                        // list reaches the adapter through handleFeedData and is followed by the
                        // show-feed signal.
                        handleFeedData(list, pullToRefresh);

                        showFeed("1");
                    }

                    @Override
                    public void Error(JSONObject error) {
                        if (pullToRefresh) {
                            // The false argument tells the indicator the load failed, and the
                            // existing rows are left untouched.
                            finishPullAction(refreshLayout, false);
                        } else {
                            finishLoadMore(refreshLayout, false);
                        }

                        hideLoading();

                        // Only errors explicitly flagged isError send the "0" signal; other
                        // failures just stop the indicators.
                        if (error.containsKey("isError") && error.getBooleanValue("isError")) {
                            showFeed("0");
                        }
                    }
                });
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the sticky "ebus_show_feed" code ("1" after data, "0" after a flagged error) one
     * second later. The Handler is created inside runOnUiThread so the delayed post runs on the
     * main looper.
     */
    private void showFeed(String code) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_feed", code));
                    }
                }, 1000);
            }
        });
    }

    /**
     * Walks the new rows once. The last row with a non-empty sign becomes the cursor for the next
     * load-more, and rows whose author uid equals the current user's uid are marked as the user's
     * own before reaching the adapter.
     */
    private void handleFeedData(List<Feed> list, boolean pullToRefresh) {
        User mUser = SPStorageUtils.getCurUser(getContext());
        String userId = "";
        if (mUser != null) {
            userId = mUser.getUid();
        }

        int total = list.size();
        for (int i = 0; i < total; i++) {
            Feed tmp = list.get(i);
            if (StringUtils.isNotEmpty(tmp.getSign())) {
                sign = tmp.getSign();
            }

            // With no logged-in user the uid stays empty, so no row is marked as the user's own
            // and no delete buttons appear.
            if (StringUtils.isNotEmpty(userId) && tmp.getUser() != null) {
                if (tmp.getUser().getUid().equals(userId)) {
                    tmp.setIsmine(true);
                }
            }
        }

        updateFeedList(list, pullToRefresh);
    }

    /**
     * Runs on the UI thread. Refresh scrolls to the top and replaces all rows, while load-more
     * appends the rows after the current last one in order.
     */
    public void updateFeedList(List<Feed> datas, boolean pullToRefresh) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pullToRefresh) {
                    mRecyclerView.scrollToPosition(0);
                    // If the server lists the menu directly before the banner at the top of a
                    // refresh, the two are swapped so the banner is shown first.
                    if (datas != null && datas.size() > 1 && "menu".equals(datas.get(0).getType()) && "banner".equals(datas.get(1).getType())) {
                        Collections.swap(datas, 0, 1);
                    }
                    mAdapter.setData(datas);
                } else {
                    // Each row is added at the growing end index, so three new rows after ten
                    // existing ones land at positions 10, 11 and 12.
                    int startPosition = mAdapter.getItemCount();
                    for (Feed feed : datas) {
                        mAdapter.add(startPosition, feed);
                        startPosition++;
                    }
                }
            }
        });
    }

    /**
     * The scroll here runs right after the request is sent; updateFeedList scrolls to the top
     * again once the data arrives.
     */
    protected void onRefreshData() {
        onDataLoaded(true);
        mRecyclerView.scrollToPosition(0);
    }

    public void loadMore() {
        onDataLoaded(false);
    }

    /**
     * Builds a 56dp quick-action popup anchored to the tapped button with three actions: save,
     * block the author and report. Each action is gated by checkPermission and reads the post from
     * curData.
     */
    private void showMore(View v) {
        QMUIQuickAction mQuickAction = QMUIPopups.quickAction(getContext(), QMUIDisplayHelper.dp2px(getContext(), 56), QMUIDisplayHelper.dp2px(getContext(), 56))
                .shadow(true)
                .skinManager(QMUISkinManager.defaultInstance(getContext()))
                .edgeProtection(QMUIDisplayHelper.dp2px(getContext(), 5))
                .addAction(new QMUIQuickAction.Action().text("收藏").onClick(new QMUIQuickAction.OnClickListener() {
                    @Override
                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int position) {
                        quickAction.dismiss();

                        if (checkPermission(getContext())) {
                            // Saves the post as a favorite and only toasts the server's message;
                            // no row changes.
                            JSONObject params = new JSONObject();
                            params.put("id", curData.getId());
                            params.put("type", "feed");
                            showLoading(getContext());
                            ContentService.doFav(params, new DataServiceHandle() {
                                @Override
                                public void Success(JSONObject data, String msg) {
                                    hideLoading();
                                    ToastUtil.showWithLooper(getContext(), msg);
                                }

                                @Override
                                public void Error(JSONObject error) {
                                    hideLoading();
                                    ToastUtil.showWithLooper(getContext(), error.getString("message"));
                                }
                            });
                        }
                    }
                }))
                .addAction(new QMUIQuickAction.Action().text("屏蔽此人").onClick(new QMUIQuickAction.OnClickListener() {
                    @Override
                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int position) {
                        quickAction.dismiss();
                        // A confirmation dialog comes first; only its "确定" action sends the block
                        // request with status "1".
                        if (checkPermission(getContext())) {
                            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity())
                                    .setTitle("屏蔽")
                                    .setMessage("屏蔽后在屏蔽列表中可以解除屏蔽，确定要屏蔽该用户吗？")
                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()))
                                    .addAction("取消", new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.addAction(0, "确定", 0, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    JSONObject params = new JSONObject();
                                    params.put("to_uid", curData.getUser().getUid());
                                    params.put("status", "1");
                                    showLoading(getContext());
                                    FeedService.shield(params, new DataServiceHandle() {
                                        @Override
                                        public void Success(JSONObject data, String msg) {
                                            hideLoading();

                                            // After the server confirms the block, every row by
                                            // that author is removed locally, using the uid read
                                            // from curData at that moment.
                                            shield(curData.getUser().getUid());

                                            ToastUtil.showWithLooper(getContext(), msg);
                                        }

                                        @Override
                                        public void Error(JSONObject error) {
                                            hideLoading();

                                            ToastUtil.showWithLooper(getContext(), error.getString("message"));
                                        }
                                    });
                                }
                            });
                            builder.create(mCurrentDialogStyle).show();
                        }
                    }
                }))
                .addAction(new QMUIQuickAction.Action().text("举报").onClick(new QMUIQuickAction.OnClickListener() {
                    @Override
                    public void onClick(QMUIQuickAction quickAction, QMUIQuickAction.Action action, int position) {
                        quickAction.dismiss();

                        if (checkPermission(getContext())) {

                            // The report always sends the fixed content "举报" with an empty comment
                            // id. On success the server's "info" text is shown in a dialog with a
                            // single close action.
                            JSONObject params = new JSONObject();
                            params.put("content", "举报");
                            params.put("comment_id", "");
                            params.put("type", "feed");
                            params.put("oid", curData.getId());
                            showLoading(getContext());
                            ContentService.report(params, new DataServiceHandle() {
                                @Override
                                public void Success(JSONObject data, String msg) {
                                    hideLoading();
                                    String info = data.getString("info");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity())
                                                    .setTitle("")
                                                    .setMessage(info)
                                                    .setSkinManager(QMUISkinManager.defaultInstance(getContext()));
                                            builder.addAction(0, "关闭", 0, new QMUIDialogAction.ActionListener() {
                                                @Override
                                                public void onClick(QMUIDialog dialog, int index) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create(mCurrentDialogStyle).show();
                                        }
                                    });

                                }

                                @Override
                                public void Error(JSONObject error) {
                                    hideLoading();
                                    ToastUtil.showWithLooper(getContext(), error.getString("message"));
                                }
                            });
                        }
                    }
                }));
        mQuickAction.show(v);

    }

    /**
     * Removes every row whose author uid equals the given uid. The loop runs from the end so that
     * removing a row does not shift the indexes still to be visited; for example, with matches at
     * 1 and 3, index 3 goes first and index 1 is still correct.
     */
    private void shield(String uid) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<Feed> feeds = mAdapter.getItems();
                int total = feeds.size();
                for (int i = total - 1; i >=0; i--) {
                    Feed feed = feeds.get(i);
                    // A null uid would throw here, so callers must pass a real id. Rows without a
                    // user, such as banners or menus, are skipped.
                    if (feed.getUser() != null && uid.equals(feed.getUser().getUid())) {
                        mAdapter.remove(i);
                    }
                }
            }
        });
    }

    /**
     * Replaces the header's buttons and rebuilds childTagViewMap from the given list, in list
     * order. Duplicate ids keep only the last button in the map.
     */
    public void initTags(FlexboxLayout flexLayout, List<Tag> list) {
        flexLayout.removeAllViews();
        childTagViewMap.clear();
        for (Tag tag:list) {
            QMUIRoundButton tagTv = createTags(tag);
            flexLayout.addView(tagTv);
            childTagViewMap.put(tag.getId(), tagTv);
        }
    }

    /**
     * The count is appended after the name only when positive, and capped for display. For
     * example, a count of 42 gives "name 42", 1234 gives "name 999+" and 0 gives just "name".
     * getCount must not be null, since it is unboxed here.
     */
    public QMUIRoundButton createTags(Tag tag) {
        final QMUIRoundButton tagTv = new QMUIRoundButton(getContext());
        String title = tag.getName();
        Integer count = tag.getCount();
        if (count > 0) {
            String countStr = count + "";
            if (count >= 1000) {
                countStr = "999+";
            }
            title = title + " " + countStr;
        }
        tagTv.setText(title);

        ColorStateList colorStateListBorder;
        // A hot tag is drawn selected (white text, filled with the select color) and recorded as
        // selectTag and selectTagText, so that later taps can restore it to normal.
        if ("1".equals(tag.getIs_hot())) {
            // 初始状态
            tagTv.setTextColor(getResources().getColor(R.color.colorWhite));
            colorStateListBorder = ColorStateList.valueOf(getResources().getColor(R.color.color_tag_select_border_color));
            tagTv.setStrokeColors(colorStateListBorder);
            ((QMUIRoundButtonDrawable)tagTv.getBackground()).setBgData(colorStateListBorder);
            selectTag = tagTv;
            selectTagText = tag.getName();
        } else {
            // 普通状态
            tagTv.setTextColor(getResources().getColor(R.color.color_tag_normal_text_color));
            colorStateListBorder = ColorStateList.valueOf(getResources().getColor(R.color.color_tag_normal_border_color));
        }
        tagTv.setStrokeData(1, colorStateListBorder);
        ((QMUIRoundButtonDrawable)tagTv.getBackground()).setCornerRadius(QMUIDisplayHelper.dpToPx(15));
        tagTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedTag(tag, tagTv);
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 10, 10);
        tagTv.setLayoutParams(layoutParams);
        // Min width and height are cleared and padding is set to 9dp by 5dp so the pills wrap
        // tightly around their text inside the flex layout.
        tagTv.setMinWidth(0);
        tagTv.setMinimumWidth(0);
        tagTv.setMinHeight(0);
        tagTv.setMinimumHeight(0);
        tagTv.setPadding(QMUIDisplayHelper.dpToPx(9), QMUIDisplayHelper.dpToPx(5), QMUIDisplayHelper.dpToPx(9), QMUIDisplayHelper.dpToPx(5));
        return tagTv;
    }

    /**
     * Restores the previous selection's normal style, selects the tapped button and stores its id
     * in tagtype, then scrolls to the top and reloads page one with that filter. The reload
     * rebuilds the header, so the stored name is what carries the selection forward.
     */
    public void setSelectedTag(Tag tag, QMUIRoundButton tagTv) {
        if (selectTag != null) {

            // 之前选择的标签设置恢复普通状态
            selectTag.setTextColor(getResources().getColor(R.color.color_tag_normal_text_color));
            ColorStateList colorStateListBorder = ColorStateList.valueOf(getResources().getColor(R.color.color_tag_normal_border_color));
            selectTag.setStrokeColors(colorStateListBorder);
            selectTag.setStrokeData(QMUIDisplayHelper.dpToPx(1), colorStateListBorder);
            ((QMUIRoundButtonDrawable)selectTag.getBackground()).setBgData(null);
        }

        // 设置选中标签
        tagtype = tag.getId();
        tagTv.setTextColor(getResources().getColor(R.color.colorWhite));
        ColorStateList colorStateListBorder = ColorStateList.valueOf(getResources().getColor(R.color.color_tag_select_border_color));
        tagTv.setStrokeColors(colorStateListBorder);
        tagTv.setStrokeData(QMUIDisplayHelper.dpToPx(1), colorStateListBorder);
        ((QMUIRoundButtonDrawable)tagTv.getBackground()).setBgData(colorStateListBorder);
        selectTag = tagTv;
        selectTagText = tag.getName();

        mRecyclerView.scrollToPosition(0);
        onDataLoaded(true);
    }
    @Override
    public void go2Top() {
        // Smooth scrolling over a long distance is slow, so when the last visible position is past
        // 5 the list first jumps to position 5 and then animates the rest. For example, from
        // position 40 it jumps to 5 and animates only those few rows.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int lastItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        }
        if (lastItemPosition <= 5) {
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(5);
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void checkIsTop() {

        // canScrollVertically(-1) is true when content lies above, meaning the list is not at its
        // top, and only then is the to-top button asked to show. A null recycler also counts as at
        // the top.
        if (mRecyclerView != null && mRecyclerView.canScrollVertically(-1)) {
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_go2top", true));
        } else {
            EventBus.getDefault().postSticky(new EventBusMsg("ebus_show_go2top", false));
        }
    }
}
