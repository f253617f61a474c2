/*
 * Shows one research item: a header with images, HTML content in a WebView, like, favourite and
 * share controls, followed by a short comment list and a comment input bar. After setup, init
 * calls getDetail, whose success renders the header through showDetail and only then loads the
 * first comment page through getCommentList. The send, reply, cancel-reply and delete handlers
 * share mReplyID, mPos, mInfoList and mCommentCount, which decide where a new comment lands and
 * what count is shown. When the activity finishes, it returns its id, comment count and like count
 * to the caller.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.ImageUrlUtil;
import com.talmetra.app.utils.NetworkManager;
import com.talmetra.app.utils.ShareUtil;
import com.talmetra.app.utils.TazuWebViewClient;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.utils.WebAppInterface;
import com.talmetra.app.widget.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调研详情
 */
public class ResearchDetailActivity extends BaseActivity {

    private View vHead;
    private View vFoot;
    private ListView vList;
    private ImageView vBack;
    private ImageView vShare;
    private ImageView vFav;
    private RelativeLayout vCommentLayout;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    private EditText vComment;
    private TextView vSend;

    /**
     * Comments shown under the header, in list order. It is replaced wholesale by each
     * comment-page load and edited in place by send and delete; it stays null until the first load
     * or send.
     */
    private List<JSONObject> mInfoList = null;
    private CommentListAdapter mListAdapter = null;

    /**
     * Set in onPreExecute and cleared on success or error, so a swipe refresh that finishes while
     * a comment page is still loading does not start a second request.
     */
    boolean isLoading = false;

    private WebView vWebView;
    private TextView vCancelReply = null;

    /**
     * Stops a second tap on send from posting the same text twice; every callback of the comment
     * request clears it again.
     */
    private boolean isCommit = false;

    /**
     * Id of the comment being replied to; null or empty means the next send posts a top-level
     * comment.
     */
    private String mReplyID;
    /**
     * Index in mInfoList of the comment being replied to, or -1 for a new top-level comment; the
     * send success handler uses it to choose between inserting and replacing.
     */
    private int mPos = -1;
    private String mId;
    private String mType;

    /**
     * The "share" object of the detail JSON; it holds the url, image, title and desc keys read by
     * the share button.
     */
    private JSONObject mShareJson;
    /**
     * Local path of the downloaded share image, set by whichever download succeeds; it stays null
     * until then and is passed to the share dialog as is.
     */
    private String mPath;

    private boolean mIsFav;
    private boolean mIsDig;
    private int mDigNum;
    /**
     * Total comment count shown in the header, kept in step by loads, sends and deletes, and
     * returned to the caller in finish.
     */
    private int mCommentCount = 0;

    public ResearchDetailActivity() {
        super(R.layout.activity_researchdetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews() {
        // The header and footer are inflated separately so they scroll as part of the ListView
        // instead of sitting in the activity layout.
        vHead = View.inflate(getApplicationContext(), R.layout.view_researchdetail, null);
        vFoot = View.inflate(getApplicationContext(), R.layout.view_comment_foot, null);

        vCancelReply = (TextView) vHead.findViewById(R.id.cancel_reply);
        vList = (ListView) findView(R.id.list);
        vBack = (ImageView) findViewById(R.id.back);
        vWebView = (WebView) vHead.findViewById(R.id.content);
        vShare = (ImageView) findView(R.id.ic_share);
        vFav = (ImageView) findView(R.id.ic_fav);
        vCommentLayout = (RelativeLayout) findView(R.id.comment_layout);

        vSend = (TextView) findView(R.id.send);
        vComment = (EditText) findView(R.id.comment_edit);

        // With one header added, adapter position 0 is the header and comment i sits at position i
        // + 1.
        vList.addFooterView(vFoot);
        vList.addHeaderView(vHead);

        vSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResearchDetailActivity.this.finish();
            }
        });

        // Pull-to-refresh reloads the whole detail, and through getDetail the first comment page
        // as well.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDetail(mId);
            }
        });

        vCancelReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every piece of reply state, so the next send posts a top-level comment
                // again.
                vCancelReply.setVisibility(View.GONE);
                mReplyID = null;
                mPos = -1;
                vComment.setHint("说点什么吧");

                UIUtil.showShortMessage("取消回复");
            }
        });

        // The footer opens the full comment list for this item; getCommentList shows it only when
        // comments were cut to ConfigManager.COMMENT_MAX_COUNT.
        vFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
                intent.putExtra("id", mId);
                intent.putExtra("type", "research");
                startActivity(intent);
            }
        });

        vShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until a detail response has supplied a share object. mPath may
                // still be null if the image download has not finished yet.
                if (mShareJson != null) {
                    ShareUtil shareUtil = new ShareUtil(ResearchDetailActivity.this);
                    String shareUrl = mShareJson.optString("url");
                    String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
                    String title = mShareJson.optString("title");
                    String desc = mShareJson.optString("desc");
                    shareUtil.showShareDialog(ResearchDetailActivity.this, title, desc, shareUrl, mPath, imgUrl);
                }
            }
        });

        vFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = ConfigManager.getUser();
                if (user == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    // The icon flips at once, before the server answers, and fav() then sends the
                    // request using mType from the loaded detail.
                    mIsFav = !mIsFav;
                    setFavStatus();
                    fav();
                }
            }
        });

        vSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = vComment.getText().toString();
                // Empty text and a submit already in flight are both ignored. mReplyID is passed
                // as is, so null posts a top-level comment.
                if (!StringUtil.isEmpty(content) && !isCommit) {
                    NormalManager.instance().comment("research", mId, content, mReplyID,
                            new ContentListener<JSONObject>() {
                                @Override
                                public void onPreExecute() {
                                    isCommit = true;
                                }

                                @Override
                                public void onSuccess(JSONObject result) {
                                    JSONObject jo = result.optJSONObject("commentinfo");
                                    UIUtil.showShortMessage(result.optString("message"));
                                    if (mInfoList == null) {
                                        mInfoList = new ArrayList<>();
                                    }
                                    // A new top-level comment goes to the top of the list and
                                    // raises the count. Selection 1 is used because position 0 is
                                    // the header; for example, with 3 comments the new one becomes
                                    // index 0 and the count goes to 4.
                                    if (mPos < 0) {
                                        mPos = 0;
                                        mCommentCount++;
                                        setCommentCount();
                                        mInfoList.add(mPos, jo);
                                        vList.setSelection(1);
                                    } else {
                                        // A reply swaps the entry at mPos for the returned
                                        // "commentinfo" object and does not change the count.
                                        mInfoList.remove(mPos);
                                        mInfoList.add(mPos, jo);
                                        vList.setSelection(mPos);
                                    }
                                    // The adapter receives the edited list again, so it redraws
                                    // with the inserted or replaced entry.
                                    mListAdapter.setDataSource(mInfoList);

                                    // Reply state is reset here, as in the cancel-reply handler,
                                    // so the following send is a top-level comment again.
                                    isCommit = false;
                                    vComment.setText("");
                                    mReplyID = null;
                                    vComment.setHint("说点什么吧");
                                    mPos = -1;

                                    InputMethodManager inputManager =
                                            (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(vComment.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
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
                            }
                    );
                }
            }
        });
    }

    @Override
    protected void init() {
        WebSettings webSetting = vWebView.getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);  //开启javascript
        // With a data connection, pages load normally; offline, cached content is preferred before
        // the network is tried.
        if (NetworkManager.instance().isDataUp()) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        vWebView.setWebChromeClient(new WebChromeClient());

        // Only webCallBack does anything: page script can pass a URL, and the WebView loads it.
        // Every other callback is empty. The object is exposed to page script under the name
        // "SahuanJs".
        WebAppInterface mWebAppInterface = new WebAppInterface(this);
        mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
            @Override
            public void showPayDialog(String orderCode, String price, String title, String url) {

            }

            @Override
            public void back() {

            }

            @Override
            public void showCommentBox(String data) {

            }

            @Override
            public void shareCallBack(String shareTitle, String shareUrl, String shareDesc, String shareImg) {
            }

            @Override
            public void showAddressBox(String data) {

            }

            @Override
            public void hideMenu() {

            }

            @Override
            public void initComment(String method, String data) {

            }

            @Override
            public void webCallBack(String jsUrl) {
                vWebView.loadUrl(jsUrl);
            }
        });
        vWebView.addJavascriptInterface(mWebAppInterface, "SahuanJs");
        vWebView.setWebViewClient(new TazuWebViewClient(this, new TazuWebViewClient.WebViewListener() {
            @Override
            public void onFinished(WebView webView, String url) {

            }

            @Override
            public void shouldOverrideUrlLoading(WebView webView, String url) {

            }
        }));

        // The header stays hidden until a detail response arrives, so empty header views are not
        // shown while loading.
        showDetail(null);
        mId = getIntent().getStringExtra("id");
        // The adapter is built before any comments exist, so mInfoList may still be null here.
        // Delete and reply taps come back through the callback below with the tapped entry and its
        // index.
        mListAdapter = new CommentListAdapter(this, mId, "research", getApplicationContext(), mInfoList);
        mListAdapter.setCommentCallback(new CommentListAdapter.CommentCallback() {
            @Override
            public void delClick(final JSONObject info, final int pos) {
                delComment(info, pos);
            }

            @Override
            public void replyClick(final JSONObject info, final int pos) {
                final String replyID = info.optString("id");
                final String content = "回复 " + info.optString("nickname") + " : ";
                // The reply target switches at once if the input is empty, if the same comment is
                // tapped again, or if no reply is active. Otherwise text is already typed for
                // another target, so a confirm dialog asks first.
                if (StringUtil.isEmpty(vComment.getText().toString()) || replyID.equals(mReplyID)
                        || StringUtil.isEmpty(mReplyID)) {
                    vCancelReply.setVisibility(View.VISIBLE);
                    mReplyID = info.optString("id");
                    vComment.setHint(content);

                    vComment.setFocusable(true);
                    vComment.setFocusableInTouchMode(true);
                    vComment.requestFocus();

                    mPos = pos;

                    InputMethodManager inputManager =
                            (InputMethodManager) vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(vComment, 0);
                } else {
                    // Confirming only moves the reply target and hint; the typed text is kept.
                    // Unlike the direct branch, this branch does not focus the input or show the
                    // keyboard.
                    final ConfirmDialog dialog = new ConfirmDialog(ResearchDetailActivity.this, "", "回复 " + info.optString("nickname"));
                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            vCancelReply.setVisibility(View.VISIBLE);
                            mPos = pos;
                            mReplyID = info.optString("id");
                            vComment.setHint(content);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        vList.setAdapter(mListAdapter);

        // Relies on the views bound in findViews and on mId read above; getDetail's success then
        // triggers the comment load.
        getDetail(mId);
    }

    /**
     * A null argument only hides the header. Otherwise every header view is filled from the detail
     * JSON, and the like, comment, favourite and share controls are shown or hidden by its can_*
     * flags, where 1 means allowed.
     */
    private void showDetail(JSONObject jo) {
        if (jo == null) {
            vHead.setVisibility(View.GONE);
        } else {
            vHead.setVisibility(View.VISIBLE);
            mType = jo.optString("type");
            mShareJson = jo.optJSONObject("share");
            // The file name is built from mId and checked with isPlainFileName before any download
            // starts; if the share object is missing or the check fails, no download happens.
            String observedImageName = "observed_" + mId + ".lcjpg";
            if (mShareJson != null && isPlainFileName(observedImageName)) {
                String imageUrl = mShareJson.optString("image");
                NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH,
                        observedImageName, new ContentListener<String>() {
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

            JSONArray jaImg = jo.optJSONArray("images");
            String img = null;
            if (jaImg != null) {
                img = jaImg.optString(0);
            }

            // Heights follow the screen width by integer arithmetic. For SCREEN_W 1080 the image
            // block is 1080*303/375 = 872 px tall and the top image 1080*268/375 = 771 px.
            int w = LCApplication.SCREEN_W;
            int h = w * 303 / 375;
            RelativeLayout vImageLayout = (RelativeLayout) vHead.findViewById(R.id.image_layout);
            ImageView vTopImage = (ImageView) vHead.findViewById(R.id.top_img);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
            vImageLayout.setLayoutParams(lp);

            w = LCApplication.SCREEN_W;
            h = w * 268 / 375;
            RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(w,h);
            vTopImage.setLayoutParams(lpImage);

            String imgUrl = img;
            ImageLoader.instance().displayImage(vTopImage, imgUrl);

            ImageView vTypeImage = (ImageView) vHead.findViewById(R.id.type_img);
            // The type icon is square: for SCREEN_W 1080 each side is 1080*70/375 = 201 px.
            w = LCApplication.SCREEN_W * 70 / 375;
            h = w;
            RelativeLayout.LayoutParams lpType = (RelativeLayout.LayoutParams) vTypeImage.getLayoutParams();
            lpType.width = w;
            lpType.height = h;
            vTypeImage.setLayoutParams(lpType);

            imgUrl = ImageUrlUtil.get210Url(jo.optString("type_image"));
            ImageLoader.instance().displayImage(vTypeImage, imgUrl);

            String content = jo.optString("content");
            // The HTML content is loaded with a null base URL, so relative links inside it have no
            // base to resolve against.
            vWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

            // Favourite and like state come only from the server's integer flags; any value other
            // than 1 counts as false.
            mIsFav = jo.optInt("fav") == 1;
            setFavStatus();

            mIsDig = jo.optInt("is_dig") == 1;
            mDigNum = jo.optInt("dig_num");
            boolean canDig = jo.optInt("can_dig") == 1;
            setDigStatus(canDig);

            mCommentCount = jo.optInt("comment_num");
            setCommentCount();

            boolean canComment = jo.optInt("can_comment") == 1;
            if (canComment) {
                vCommentLayout.setVisibility(View.VISIBLE);
            } else {
                vCommentLayout.setVisibility(View.GONE);
            }

            boolean canFav = jo.optInt("can_fav") == 1;
            if (canFav) {
                vFav.setVisibility(View.VISIBLE);
            } else {
                vFav.setVisibility(View.GONE);
            }

            boolean canShare = jo.optInt("can_share") == 1;
            if (canShare) {
                vShare.setVisibility(View.VISIBLE);
                // When sharing is allowed, the share object is read again and a second download is
                // started under another file name. Each download's success overwrites mPath.
                mShareJson = jo.optJSONObject("share");
                String researchImageName = "research_" + mId + ".lcjpg";
                if (mShareJson != null && isPlainFileName(researchImageName)) {
                    String imageUrl = mShareJson.optString("image");
                    NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH,
                            researchImageName, new ContentListener<String>() {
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
            } else {
                vShare.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the name has no directory part. "research_12.lcjpg" passes; an mId of "a/b"
     * gives "research_a/b.lcjpg", whose File name is "b.lcjpg", so the check fails.
     */
    private static boolean isPlainFileName(String fileName) {
        return new File(fileName).getName().equals(fileName);
    }

    private void setCommentCount() {
        // This local LinearLayout is the header's comment-count section and hides the field of the
        // same name, which is the input bar.
        LinearLayout vCommentLayout = (LinearLayout) vHead.findViewById(R.id.comment_layout);
        TextView vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);

        // A count of zero or less hides the section, so decrements that go below one simply hide
        // it.
        if (mCommentCount <= 0) {
            vCommentLayout.setVisibility(View.GONE);
        } else {
            vCommentLayout.setVisibility(View.VISIBLE);
            vCommentCount.setText("留言区(" + mCommentCount + ")");
        }
    }

    /**
     * Redraws the like button from mIsDig and mDigNum; it is called again after each tap with the
     * same showDig. When showDig is false, the block is hidden and no click listener is set.
     */
    private void setDigStatus(final boolean showDig) {
        LinearLayout vDigLayout = (LinearLayout) vHead.findViewById(R.id.dig_layout);
        ImageView vDigStatus = (ImageView) vHead.findViewById(R.id.dig_status);
        TextView vDisText = (TextView) vHead.findViewById(R.id.dig_text);
        TextView vDigCount = (TextView) vHead.findViewById(R.id.dig_count);

        if (!showDig) {
            vDigLayout.setVisibility(View.GONE);
        } else {

            if (mIsDig) {
                vDigLayout.setBackgroundResource(R.drawable.dig_bg_y);
                vDigStatus.setImageResource(R.mipmap.dig_y);
                vDisText.setText("已赞");
                vDisText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            } else {
                vDigLayout.setBackgroundResource(R.drawable.dig_bg_n);
                vDigStatus.setImageResource(R.mipmap.dig_n);
                vDisText.setText("赞一下吧");
                vDisText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.main_red));
            }

            // A zero count shows a blank space rather than "0".
            if (mDigNum == 0) {
                vDigCount.setText(" ");
            } else {
                vDigCount.setText(mDigNum + "");
            }

            // The listener is attached again on every redraw, replacing the earlier one; users who
            // are not logged in are sent to the login screen instead.
            vDigLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User user = ConfigManager.getUser();
                    if (user == null) {
                        startActivity(LoginBeforeActivity.class);
                    } else {

                        // The count changes locally before the request is sent. For example, with
                        // the like already set and mDigNum 5, a tap gives 4 and an unset like.
                        if (mIsDig) {
                            mDigNum--;
                        } else {
                            mDigNum++;
                        }

                        // Keeps the count from going negative; for example, mDigNum 0 with the
                        // like already set would become -1 and is raised back to 0.
                        if (mDigNum <= 0) {
                            mDigNum = 0;
                        }

                        mIsDig = !mIsDig;
                        setDigStatus(showDig);

                        // The server is told about the toggle after the view has changed; success
                        // and error both only show a message.
                        NormalManager.instance().dig(mType, mId,
                                new ContentListener<ServiceInfo>() {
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

    private void setFavStatus() {
        int resId = R.mipmap.ic_fav;

        if (mIsFav) {
            resId = R.mipmap.ic_fav_active;
        }
        vFav.setImageResource(resId);
    }

    /**
     * pos indexes mInfoList, as the adapter gives it. An entry with no id is removed locally
     * without a server call; otherwise it is removed only after the server confirms.
     */
    private void delComment(final JSONObject info, final int pos) {
        if (info == null || StringUtil.isEmpty(info.optString("id"))) {
            mInfoList.remove(pos);
            mListAdapter.setDataSource(mInfoList);
            mCommentCount--;
            setCommentCount();
        } else {
            // On error nothing changes, so the comment stays in the list and the count stays the
            // same.
            NormalManager.instance().delComment(info.optString("id"), new ContentListener<String>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(String result) {
                    mInfoList.remove(pos);
                    mListAdapter.setDataSource(mInfoList);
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
     * Sends the favourite request for the current mType and mId; both outcomes only show the
     * returned text as a message.
     */
    private void fav() {
        NormalManager.instance().fav(mType, mId, new ContentListener<String>() {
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
     * Used both at start-up and by pull-to-refresh. The loading dialog lives in the listener, so
     * each call has its own dialog, and both outcomes dismiss it and stop the refresh spinner.
     */
    private void getDetail(String id) {
        NormalManager.instance().getReseachDetail(id, new ContentListener<JSONObject>() {

            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(ResearchDetailActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // The header is filled first so mType and the share data are set; the comment list
                // is loaded only after a successful detail load.
                showDetail(result);
                getCommentList(mId);

                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                vSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String msg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
                vSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Every exit, including the back arrow, returns the item id, the current comment count and the
     * like count with RESULT_OK.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("id", mId);
        intent.putExtra("count", mCommentCount);

        intent.putExtra("num", mDigNum);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Always requests page 1 of the comments. The server's total replaces mCommentCount, so the
     * header count can exceed the number of rows shown.
     */
    private void getCommentList(String id) {
        if (!isLoading) {
            NormalManager.instance().getNoticesComments("research", id, 1,
                    new ContentListener<ResultInfo<JSONObject>>() {
                        @Override
                        public void onPreExecute() {
                            isLoading = true;
                        }

                        @Override
                        public void onSuccess(ResultInfo<JSONObject> result) {
                            mInfoList = result.getInfoList();
                            mCommentCount = result.getTotalCount();
                            setCommentCount();
                            // A longer list is cut to ConfigManager.COMMENT_MAX_COUNT with
                            // subList, and the footer is shown. For example, 25 comments against a
                            // limit of 10 shows the first 10, and the footer leads to the full
                            // list.
                            if (mInfoList != null && mInfoList.size() > ConfigManager.COMMENT_MAX_COUNT) {
                                mInfoList = mInfoList.subList(0, ConfigManager.COMMENT_MAX_COUNT);
                                vFoot.setVisibility(View.VISIBLE);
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
}
