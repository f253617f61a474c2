/*
 * Shows one item's detail and its paged comment thread on a single screen, using the "id" extra
 * from the starting intent. A header view holds the title, time, image, an HTML body in a WebView,
 * and the like and comment controls; it sits at the top of a ListView whose rows are comments.
 * init() hides the header, attaches the adapter, then starts the detail request and the first
 * comment page; each response fills shared fields: the share data, the type, like and favourite
 * flags, counts and the comment list. Scrolling near the end loads more pages. The isLoading and
 * isCommit flags stop duplicate page loads and duplicate comment posts.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.yohoutils.EfficientAdapter;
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
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.NetworkManager;
import com.talmetra.app.utils.PublicFunction;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservedDetailActivity extends BaseActivity {
    /**
     * Comment rows fed to the adapter; null until the first page or the first posted comment
     * arrives. Page 1 replaces it, later pages append to it, and new comments are inserted at
     * index 0; every change is pushed back with setDataSource.
     */
    private List<JSONObject> mInfoList = null;
    private CommentListAdapter mAdapter = null;
    private ListView vList;
    private View vHead;
    private ImageView vBack = null;
    /**
     * Next comment page to request; it starts at 1 and grows only after a successful load.
     * mTotalPage is overwritten from each response.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;
    /**
     * mId comes from the intent extra "id" and keys every request. mPath is the local path of the
     * downloaded share thumbnail; it is set asynchronously, so it is still null if sharing starts
     * before the download ends.
     */
    private String mId, mPath;
    private WebView vWebView;
    private ImageView vShare, vFav;
    /**
     * The "share" object of the detail response; the share button does nothing while it is null.
     */
    private JSONObject mShareJson;
    /**
     * The detail's "type" value, sent with both favourite and like requests.
     */
    private String mType;
    /**
     * Like count for the item; the header shows it and the like toggle changes it locally before
     * the server answers.
     */
    private int mDigNum;
    /**
     * Drives both the text and the visibility of the header's comment-count row.
     */
    private int mCommentCount = 0;
    private boolean mIsFav, mIsdig;
    private TextView vWriteMsg;

    /**
     * Hands the screen layout to BaseActivity, which inflates it.
     */
    public ObservedDetailActivity() {
        super(R.layout.activity_observeddetai);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews() {
        // The header is inflated with no parent and then added to the list, so it scrolls with the
        // comments and takes list position 0.
        vHead = View.inflate(this.getApplicationContext(),
                R.layout.view_observeddetail, null);
        vList = (ListView) findView(R.id.list);
        vBack = (ImageView) findViewById(R.id.back);
        // The WebView is looked up in the header, not in the activity layout.
        vWebView = (WebView) vHead.findViewById(R.id.content);
        vShare = (ImageView) findView(R.id.ic_share);
        vFav = (ImageView) findView(R.id.ic_fav);
        vWriteMsg = (TextView) findViewById(R.id.write_msg);
        // The header is added here, before init() sets the adapter; older Android versions do not
        // accept headers added after setAdapter.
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

        // Builds the share dialog from the share JSON: the link, title and description, a 210-size
        // image URL, and the local thumbnail path in mPath.
        vShare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShareJson != null) {
                    ShareUtil share = new ShareUtil(ObservedDetailActivity.this);
                    String shareUrl = mShareJson.optString("url");
                    String imgUrl = ImageUrlUtil.get210Url(mShareJson
                            .optString("image"));
                    String shareTitle = mShareJson.optString("title");
                    String shareDesc = mShareJson.optString("desc");
                    share.showShareDialog(ObservedDetailActivity.this,
                            shareTitle, shareDesc, shareUrl, mPath, imgUrl);
                }
            }
        });

        // A logged-out user is sent to the login screen. Otherwise the flag flips and the icon is
        // redrawn before the request goes out, so the button responds at once; the server reply is
        // only shown as a toast.
        vFav.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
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

        vWriteMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    // An empty id makes this a top-level comment rather than a reply; the text box
                    // starts empty.
                    showWriteMsgView("", "留言", "");
                }
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleCount, int totalCount) {
                // totalCount includes the header, so loading starts only when at least one comment
                // row exists and the last visible row is within 5 of the end. Example: header plus
                // 20 rows gives totalCount 21; first 12 plus 5 visible gives 17 ≥ 16, so a load
                // fires. onScroll fires often; isLoading in getCommentList drops repeat calls.
                if ((totalCount - 1) > 0
                        && (firstVisibleItem + visibleCount) >= (totalCount - 5)) {
                    if (mCurPage <= mTotalPage) {
                        getCommentList(mId);
                    }
                }
            }

        });
    }

    @Override
    protected void init() {
        // Single-column layout, overview mode and a wide viewport make the HTML body fit the
        // screen width.
        WebSettings webSetting = vWebView.getSettings();
        webSetting
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);

        webSetting.setJavaScriptEnabled(true);
        // When the network is up, the normal cache policy is used; when it is down, cached copies
        // are served even if stale.
        if (NetworkManager.instance().isDataUp()) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        vWebView.setWebChromeClient(new WebChromeClient());
        // Exposes a bridge to page scripts under the name "SahuanJs". On this screen only
        // webCallBack acts, loading the URL it is given into the same WebView; the other callbacks
        // do nothing.
        WebAppInterface mWebAppInterface = new WebAppInterface(this);
        mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {

            @Override
            public void showPayDialog(String orderCode, String price, String title,
                                      String url) {

            }

            @Override
            public void webCallBack(String jsUrl) {
                vWebView.loadUrl(jsUrl);
            }

            @Override
            public void shareCallBack(String shareTitle, String shareUrl,
                                      String shareDesc, String shareImg) {
            }

            @Override
            public void hideMenu() {

            }

            @Override
            public void initComment(String method, String data) {

            }

            @Override
            public void showCommentBox(String data) {

            }

            @Override
            public void showAddressBox(String data) {

            }

            @Override
            public void back() {

            }
        });
        vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
        // The listener passed to TazuWebViewClient leaves both page-finished and URL-override
        // events empty.
        vWebView.setWebViewClient(new TazuWebViewClient(this,
                new TazuWebViewClient.WebViewListener() {

                    @Override
                    public void onFinished(WebView view, String url) {

                    }

                    @Override
                    public void shouldOverrideUrlLoading(WebView view,
                                                         String url) {

                    }
                }));

        // 设置head
        showDetail(null);

        // Before the first page arrives, mInfoList is still null here. showDetail(null) just above
        // has already hidden the header, so no empty header shows while loading.
        mAdapter = new CommentListAdapter(getApplicationContext(), mInfoList);
        vList.setAdapter(mAdapter);

        // The detail request and the first comment page run in parallel with no ordering between
        // them; both depend on mId, which must be read first.
        mId = getIntent().getStringExtra("id");
        getDetail(mId);
        getCommentList(mId);
    }

    /**
     * A null argument only hides the header. Otherwise the JSON fills the header views and the
     * shared fields mType, mShareJson, mIsFav, mIsdig, mDigNum and mCommentCount, then redraws the
     * favourite, like and comment-count views.
     */
    private void showDetail(JSONObject jo) {
        if (jo == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);

            mType = jo.optString("type");
            mShareJson = jo.optJSONObject("share");
            if (mShareJson != null) {
                String thumbUrl = mShareJson.optString("image");
                // Saves the share image under IMG_PATH as "observed_<id>.lcjpg"; only success
                // stores the path, and errors leave mPath unchanged.
                NormalManager.instance().downLoadFile(thumbUrl,
                        ConfigManager.IMG_PATH,
                        "observed_" + mId + ".lcjpg", new ContentListener<String>() {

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

            // Only the first entry of "images" is used; with no array, img stays null and is still
            // passed to the URL helper.
            JSONArray jaImg = jo.optJSONArray("images");
            String img = null;
            if (jaImg != null) {
                img = jaImg.optString(0);
            }

            // The image area keeps a 375:268 ratio of the screen width. Example: w = 1080 gives
            // 1080*268/375 = 771 after integer division.
            int w = LCApplication.SCREEN_W;
            int h = w * 268 / 375;

            RelativeLayout vImageLayout = (RelativeLayout) vHead.findViewById(R.id.image_layout);
            ImageView vTopImage = (ImageView) vHead.findViewById(R.id.top_img);
            // 设置图片
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    w, h);
            // LinearLayout.LayoutParams are used, so the image layout's parent in the header must
            // be a LinearLayout.
            vImageLayout.setLayoutParams(lp);
            String imgUrl = ImageUrlUtil.get750x536Url(img);
            ImageLoader.instance().displayImage(vTopImage, imgUrl);

            String title = jo.optString("title");
            String time = jo.optString("time");
            TextView vTitle = (TextView) vHead.findViewById(R.id.title);
            TextView vTime = (TextView) vHead.findViewById(R.id.time);
            vTitle.setText(title);
            vTime.setText(time);

            String content = jo.optString("content");
            // The body is an HTML fragment loaded as data with no base URL and no history URL.
            vWebView.loadDataWithBaseURL(null, content,
                    "text/html", "UTF-8", null);

            //是否已收藏
            mIsFav = jo.optInt("fav") == 1;
            // Only an int value of 1 counts as favourited; a missing "fav" key reads as 0, so it
            // counts as not favourited.
            setFavStatus();

            //是否已赞
            mIsdig = jo.optInt("is_dig") == 1;
            // The like state comes from "is_dig" == 1, and a missing "dig_num" reads as 0.
            mDigNum = jo.optInt("dig_num");
            setDigStatus();

            // A missing "comment_num" gives 0, which hides the count row.
            mCommentCount = jo.optInt("comment_num");
            setCommentCount();

        }

    }

    /**
     * A count of zero or less hides the whole row; a positive count is shown with the Chinese
     * suffix, e.g. 3 becomes "3条留言".
     */
    private void setCommentCount() {
        LinearLayout vCommentLayout = (LinearLayout) vHead.findViewById(R.id.comment_layout);
        TextView vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);

        if (mCommentCount <= 0) {
            vCommentLayout.setVisibility(View.GONE);
        } else {
            vCommentLayout.setVisibility(View.VISIBLE);
            vCommentCount.setText(mCommentCount + "条留言");
        }
    }

    /**
     * Both branches set the same label; only the icon differs. A zero count shows a single space,
     * not "0". The click listener is attached again on every call, replacing the previous one.
     */
    private void setDigStatus() {
        LinearLayout vDigLayout = (LinearLayout) vHead.findViewById(R.id.dig_layout);
        ImageView vDigStatus = (ImageView) vHead.findViewById(R.id.dig_status);
        TextView vDisText = (TextView) vHead.findViewById(R.id.dig_text);
        TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);

        if (mIsdig) {
            vDigStatus.setImageResource(R.mipmap.dig_y);

            vDisText.setText("赞");
        } else {
            vDigStatus.setImageResource(R.mipmap.dig_n);
            vDisText.setText("赞");
        }

        if (mDigNum == 0) {
            vDigCount.setText(" ");
        } else {
            vDigCount.setText(mDigNum + "");
        }

        vDigLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    // The count moves by one against the current state, then is clamped so it
                    // never shows a negative. Example: 0 while liked, then un-liked, gives -1,
                    // clamped to 0.
                    if (mIsdig) {
                        mDigNum--;
                    } else {
                        mDigNum++;
                    }

                    if (mDigNum <= 0) {
                        mDigNum = 0;
                    }

                    // The flag flips only after the count change, because the direction of that
                    // change depends on the old state.
                    mIsdig = !mIsdig;
                    setDigStatus();

                    // The server call uses the item's mType and mId. Its reply is only toasted and
                    // never changes mIsdig or mDigNum.
                    NormalManager.instance().dig(mType, mId,
                            new ContentListener<ServiceInfo>() {

                                @Override
                                public void onPreExecute() {
                                }

                                @Override
                                public void onSuccess(ServiceInfo result) {
                                    UIUtil.showShortMessage(result
                                            .getMsg());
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
     * Guards against posting twice: it is set in onPreExecute and cleared by success, error and
     * network error alike.
     */
    boolean isCommit = false;

    /**
     * id is the parent comment id ("" for a new top-level comment), title is the dialog heading,
     * and text prefills the input.
     */
    private void showWriteMsgView(String id, String title, String text) {
        View view = View.inflate(this.getApplicationContext(),
                R.layout.view_feedback, null);

        // The dialog is fetched from DialogUtil after it is shown, so the close and submit buttons
        // dismiss that same instance.
        DialogUtil dialogUtil = new DialogUtil(this.getApplicationContext());
        dialogUtil.showCustomDialog(ObservedDetailActivity.this, view);
        final Dialog dialog = dialogUtil.getCurDialog();

        TextView vTitle = (TextView) view.findViewById(R.id.dialog_title);
        vTitle.setText(title);

        ImageView vClose = (ImageView) view.findViewById(R.id.close);
        vClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final EditText vFeedback = (EditText) view
                .findViewById(R.id.et_feekback);
        final TextView vCommit = (TextView) view.findViewById(R.id.commit);
        // The prefill puts the cursor at the end, so a reply is typed after the "回复 name : "
        // prefix set by the reply button.
        if (text != null) {
            vFeedback.setText(text);
            vFeedback.setSelection(text.length());
        }

        vCommit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = vFeedback.getText().toString();
                // Empty input, or a post already in flight, is ignored. The request carries the
                // fixed type "observation", the item id, the text and the parent id.
                if (!StringUtil.isEmpty(content) && !isCommit) {
                    NormalManager.instance().comment("observation",
                            mId, content, id, new ContentListener<JSONObject>() {

                                @Override
                                public void onPreExecute() {
                                    isCommit = true;
                                }

                                @Override
                                public void onSuccess(JSONObject result) {
                                    // The server returns the stored comment under
                                    // "currentcomment". It is put at the top, the count goes up,
                                    // and setSelection(1) scrolls to the first row below the
                                    // header; the dialog closes only on success.
                                    JSONObject jo = result
                                            .optJSONObject("currentcomment");
                                    UIUtil.showShortMessage(result
                                            .optString("message"));
                                    if (mInfoList == null) {
                                        mInfoList = new ArrayList<JSONObject>();
                                    }
                                    mInfoList.add(0, jo);
                                    mAdapter.setDataSource(mInfoList);
                                    mCommentCount++;
                                    setCommentCount();
                                    vList.setSelection(1);
                                    dialog.dismiss();
                                    isCommit = false;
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

    }

    /**
     * pos is the row's adapter position from bindView and is used as an index into mInfoList. A
     * row with no id is removed locally at once; otherwise removal waits for server success, and
     * failure changes nothing.
     */
    private void delComment(JSONObject info, final int pos) {
        if (info == null || StringUtil.isEmpty(info.optString("id"))) {
            mInfoList.remove(pos);
            mAdapter.setDataSource(mInfoList);
            mCommentCount--;
            setCommentCount();
        } else {
            NormalManager.instance().delComment(info.optString("id"),
                    new ContentListener<String>() {

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            mInfoList.remove(pos);
                            mAdapter.setDataSource(mInfoList);
                            mCommentCount--;
                            setCommentCount();
                        }

                        @Override
                        public void onError(String msg) {

                        }
                    });
        }
    }

    /**
     * Picks the active or plain favourite icon from mIsFav.
     */
    private void setFavStatus() {
        int resId = R.mipmap.ic_fav;
        if (mIsFav) {
            resId = R.mipmap.ic_fav_active;
        }
        vFav.setImageResource(resId);
    }

    /**
     * True from a page request's onPreExecute until its success or error callback; getCommentList
     * starts nothing while it is set.
     */
    boolean isLoading = false;

    /**
     * The loading dialog appears only for page 1 with no rows yet, so later pages load quietly.
     */
    private void getCommentList(String id) {
        if (!isLoading) {
            NormalManager.instance().getNoticesComments("observation", id, mCurPage,
                    new ContentListener<ResultInfo<JSONObject>>() {
                        private Dialog vLoadingDialog = null;

                        @Override
                        public void onPreExecute() {
                            isLoading = true;
                            if (mCurPage == 1) {
                                if (mInfoList == null || mInfoList.size() == 0) {
                                    vLoadingDialog = DialogUtil
                                            .createLoadingDialog(ObservedDetailActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(ResultInfo<JSONObject> result) {
                            // Page 1, or an empty list, replaces the rows; later pages append.
                            // mCurPage advances only here, so after an error the next scroll asks
                            // for the same page again.
                            mTotalPage = result.getTotalPage();
                            if (mCurPage == 1
                                    || (mInfoList == null || mInfoList.size() == 0)) {
                                mInfoList = result.getInfoList();
                            } else {
                                mInfoList.addAll(result.getInfoList());
                            }
                            mAdapter.setDataSource(mInfoList);
                            mCurPage++;

                            if (vLoadingDialog != null) {
                                vLoadingDialog.dismiss();
                            }
                            isLoading = false;
                        }

                        @Override
                        public void onError(String msg) {
                            if (vLoadingDialog != null) {
                                vLoadingDialog.dismiss();
                            }
                            isLoading = false;
                        }
                    });
        }
    }

    /**
     * Adds one view per non-null comment object to the activity's comment_layout; null arrays and
     * null entries are skipped.
     */
    private void showComment(JSONArray jaComment) {
        if (jaComment != null) {
            LinearLayout commentLayout = (LinearLayout) findView(R.id.comment_layout);
            for (int i = 0; i < jaComment.length(); i++) {
                JSONObject jo = jaComment.optJSONObject(i);
                if (jo != null) {
                    View view = createSingleCommentView(jo);
                    commentLayout.addView(view);
                }
            }
        }
    }

    /**
     * "time" holds seconds and is turned into milliseconds for formatting; e.g. 1 becomes 1000.
     */
    public View createSingleCommentView(JSONObject info) {
        View view = View.inflate(this.getApplicationContext(),
                R.layout.item_comment, null);
        ImageView vAvatar = (ImageView) view.findViewById(R.id.avatar);
        TextView vNickname = (TextView) view.findViewById(R.id.nickname);
        TextView vTime = (TextView) view.findViewById(R.id.time);
        TextView vContent = (TextView) view.findViewById(R.id.content);
        String imgUrl = ImageUrlUtil.get210Url(info.optString("avatar"));
        ImageLoader.instance().displayCircleImage(vAvatar, imgUrl);
        vNickname.setText(info.optString("nickname"));
        vTime.setText(PublicFunction.getPublishTimeByMillis(info
                .optLong("time") * 1000));
        vContent.setText(info.optString("content"));
        return view;
    }

    /**
     * EfficientAdapter calls getItemLayout to inflate rows, initView once per new row, and
     * bindView for each position.
     */
    private class CommentListAdapter extends EfficientAdapter<JSONObject> {
        CommentListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_notice_msg;
        }

        @Override
        protected void initView(View v) {
            // The holder is stored under the key R.id.tag_view. The self-marker label text is set
            // once per holder, since every row shows the same text.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vNickname = (TextView) v.findViewById(R.id.nickname);
                holder.vIsPublisher = (TextView) v
                        .findViewById(R.id.is_publisher);
                holder.vIsPublisher.setText("我");
                holder.vTime = (TextView) v.findViewById(R.id.time);
                holder.vDigCount = (TextView) v.findViewById(R.id.dig_count);
                holder.vDigStatus = (ImageView) v.findViewById(R.id.dig_status);
                holder.vContent = (TextView) v.findViewById(R.id.content);
                holder.vReplay = (TextView) v.findViewById(R.id.reply);
                holder.vDel = (TextView) v.findViewById(R.id.del);
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info,
                                final int position) {
            // Reads the holder with the same key initView stored it under.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                String id = info.optString("id");
                // Rows whose id is the literal "-0426" lose their like and reply controls, and
                // (below) their delete button.
                if ("-0426".equals(id)) {
                    holder.vDigCount.setVisibility(View.GONE);
                    holder.vDigStatus.setVisibility(View.GONE);
                    holder.vReplay.setVisibility(View.GONE);
                } else {
                    holder.vDigCount.setVisibility(View.VISIBLE);
                    holder.vDigStatus.setVisibility(View.VISIBLE);
                    holder.vReplay.setVisibility(View.VISIBLE);
                }

                holder.vNickname.setText(info.optString("nickname"));
                boolean isSelf = false;
                // "is_self" == 1 shows the self label and, except for the "-0426" row, the delete
                // button.
                if (info.optInt("is_self") == 1) {
                    isSelf = true;
                }
                if (isSelf) {
                    holder.vIsPublisher.setVisibility(View.VISIBLE);
                } else {
                    holder.vIsPublisher.setVisibility(View.GONE);
                }

                if (isSelf && !"-0426".equals(id)) {
                    holder.vDel.setVisibility(View.VISIBLE);
                } else {
                    holder.vDel.setVisibility(View.GONE);
                }

                String content = info.optString("content");
                // Text starting with the two-character reply prefix, which the reply dialog
                // writes, gets those first 2 characters in gray1.
                if (content != null && content.startsWith("回复")) {
                    PublicFunction.setTextViewMultiColor(holder.vContent,
                            content, 0, 2, getResources().getColor(
                                    R.color.gray1));
                } else {
                    holder.vContent.setText(content);
                }

                // A count of zero or less shows blank text rather than "0".
                final int digCount = info.optInt("dig_num");
                if (digCount <= 0) {
                    holder.vDigCount.setText("");
                } else {
                    holder.vDigCount.setText("" + digCount);
                }
                boolean isDig = info.optInt("is_dig") == 1;
                if (isDig) {
                    holder.vDigCount.setTextColor(getResources().getColor(
                            R.color.main_red));
                    holder.vDigStatus.setImageResource(R.mipmap.ic_dig_on);
                } else {
                    holder.vDigCount.setTextColor(getResources().getColor(
                            R.color.gray1));
                    holder.vDigStatus.setImageResource(R.mipmap.ic_dig_off);
                }

                String avatar = ImageUrlUtil.get210Url(info
                        .optString("avatar"));
                ImageLoader.instance().displayCircleImage(holder.vAvatar,
                        avatar);
                holder.vTime.setText(PublicFunction.getPublishTimeByMillis(info
                        .optLong("time") * 1000));

                // Avatar and nickname both open the user page for the comment's "uid" with isFav
                // false.
                holder.vAvatar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", info.optString("uid"));
                        startActivity(intent);
                    }
                });
                holder.vNickname.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                UserPageActivity.class);
                        intent.putExtra("isFav", false);
                        intent.putExtra("id", info.optString("uid"));
                        startActivity(intent);
                    }
                });
                // Replies pass this comment's id as the parent and prefill the text with its
                // author's nickname.
                holder.vReplay.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        User user = ConfigManager.getUser();
                        if (user == null) {
                            startActivity(LoginBeforeActivity.class);
                        } else {
                            showWriteMsgView(info.optString("id"), "回复留言",
                                    "回复 " + info.optString("nickname") + " : ");
                        }
                    }
                });

                // Deletion needs confirmation; on OK, the row's JSON and position go to
                // delComment.
                holder.vDel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ConfirmDialog dialog = new ConfirmDialog(
                                ObservedDetailActivity.this, "确认删除这条评论?");
                        // 点击确认按钮
                        dialog.setOkBtnClicklistener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 删除
                                delComment(info, position);
                                dialog.dismiss();
                            }
                        });
                        // 显示对话框
                        dialog.show();
                    }
                });

                // State is read from the row's JSON, not the views, and written back after the
                // toggle, so a recycled or rebound row shows the same result. Example: is_dig 0
                // and dig_num 4 becomes is_dig 1 and dig_num 5 with a red count.
                holder.vDigStatus.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        User user = ConfigManager.getUser();
                        if (user == null) {
                            startActivity(LoginBeforeActivity.class);
                        } else {

                            boolean isDig = info.optInt("is_dig") == 1;
                            // current count, kept up to date in info after each toggle
                            int newDigNum = info.optInt("dig_num");
                            if (isDig) {
                                newDigNum--;
                                holder.vDigStatus
                                        .setImageResource(R.mipmap.ic_dig_off);
                                holder.vDigCount.setTextColor(getResources()
                                        .getColor(R.color.gray1));
                            } else {
                                newDigNum++;
                                holder.vDigStatus
                                        .setImageResource(R.mipmap.ic_dig_on);
                                holder.vDigCount.setTextColor(getResources()
                                        .getColor(R.color.main_red));
                            }
                            // Flipped after the count change, because the count's direction
                            // depends on the old value.
                            isDig = !isDig;

                            if (newDigNum <= 0) {
                                holder.vDigCount.setText("");
                            } else {
                                holder.vDigCount.setText("" + newDigNum);
                            }
                            // putOpt can throw JSONException; it is only logged, and the views are
                            // already updated.
                            try {
                                if (isDig) {
                                    info.putOpt("is_dig", 1);
                                } else {
                                    info.putOpt("is_dig", 0);
                                }
                                info.putOpt("dig_num", newDigNum);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Sent by comment id; the reply is only toasted and does not alter the
                            // stored state.
                            NormalManager.instance()
                                    .digComment(info.optString("id"),
                                            new ContentListener<ServiceInfo>() {

                                                @Override
                                                public void onPreExecute() {

                                                }

                                                @Override
                                                public void onSuccess(
                                                        ServiceInfo result) {
                                                    UIUtil.showShortMessage(result
                                                            .getMsg());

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
         * Caches one row's child views so bindView skips the lookups.
         */
        private class ViewHolder {
            private ImageView vAvatar;
            private TextView vNickname, vTime, vDel, vIsPublisher, vDigCount,
                    vContent, vReplay;
            private ImageView vDigStatus;
        }
    }

    /**
     * Sends mType and mId once the caller has flipped mIsFav; the result string is only toasted
     * and is not used to set the flag.
     */
    private void fav() {
        NormalManager.instance().fav(mType, mId,
                new ContentListener<String>() {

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
     * A loading dialog covers the request. Success fills the header through showDetail, then
     * dismisses the dialog; an error only dismisses it, so the header stays hidden.
     */
    private void getDetail(String id) {
        NormalManager.instance().getObservedDetail(id,
                new ContentListener<JSONObject>() {
                    private Dialog vLoadingDialog = null;

                    @Override
                    public void onPreExecute() {
                        vLoadingDialog = DialogUtil
                                .createLoadingDialog(ObservedDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(JSONObject jo) {
                        showDetail(jo);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }
                });
    }

}
