/*
 * Shows the detail page for one item whose type is news, ad or observation. init reads the id,
 * type and url from the launching intent, builds the comment adapter and calls getDetail. On
 * success, getDetail hands the result to showDetail, which fills the header (web content, share,
 * favourite, dig and comment controls), and then calls getCommentList to fill the list when
 * commenting is allowed. Posting, replying, deleting, favouriting and digging go through
 * NormalManager callbacks that update the shared fields mInfoList, mCommentCount, mIsFav, mIsDig
 * and mDigNum and then redraw through setCommentCount, setFavStatus or setDigStatus. finish
 * returns the id and the final favourite state to the caller.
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
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 通用的详情页
 */
public class GenericDetailActivity extends BaseActivity {
    private ImageView vBack = null;
    private TextView vTitle, vSend;
    private EditText vComment;
    private ListView vList;
    private View vHead,vFoot;
    /**
     * mIsFav is flipped on click before the server answers. mCanComment is set from can_comment in
     * showDetail and decides whether getDetail loads the comment list.
     */
    private boolean mIsFav, mCanComment,mIsDig;
    private ImageView vShare,vFav;
    private RelativeLayout vCommentLayout;
    private TextView vCancelReply = null;
    private TextView vCommentCount;
    /**
     * mTypeName is derived from mType in init and sent with every comment, favourite and dig
     * request. mReplyID is null unless a reply target is chosen. mUrl starts from the intent and
     * is overwritten by the detail's url.
     */
    private String mId, mTypeName,mPath,mReplyID,mUrl;
    /**
     * The share block of the loaded detail; the share button does nothing while this is null.
     */
    private JSONObject mShareJson;
    /**
     * Blocks a second comment post while one is in flight; it is set in onPreExecute and cleared
     * on success, error and network error.
     */
    private boolean isCommit = false;
    /**
     * mPos is -1 for a new top-level comment, otherwise the mInfoList index of the comment being
     * replied to. mType is 0, 1 or 2. mDigNum is clamped to at least zero after each dig click.
     */
    private int mPos = -1,mType,mDigNum;
    private CommentListAdapter mListAdapter = null;
    /**
     * Backing list of the adapter; getCommentList replaces it wholesale, while posting and
     * deleting edit it in place and hand it back to the adapter.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Server-side total, not the size of mInfoList, which may be cut to COMMENT_MAX_COUNT.
     */
    private int mCommentCount = 0;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    /**
     * The layout id goes to BaseActivity; init relies on the views looked up in findViews, so it
     * must run after findViews.
     */
    public GenericDetailActivity() {
        super(R.layout.activity_generic_detail);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vTitle = (TextView) findView(R.id.title);
        vList = (ListView) findView(R.id.list);
        // The detail header and the comment footer are list rows, so list position 0 is the header
        // and the first comment sits at position 1.
        vHead = View.inflate(getApplicationContext(), R.layout.veiw_generic_detail, null);
        vCancelReply = (TextView) vHead.findViewById(R.id.cancel_reply);
        vFoot = View.inflate(getApplicationContext(),R.layout.view_comment_foot,null);
        vList.addHeaderView(vHead);
        vList.addFooterView(vFoot);
        vSend = (TextView) findView(R.id.send);
        vComment = (EditText) findView(R.id.comment_edit);
        vShare = (ImageView) findViewById(R.id.ic_share);
        vFav = (ImageView) findViewById(R.id.ic_fav);
        vCommentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
        vCommentCount = (TextView) vHead.findViewById(R.id.comment_count);
        vSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
    }

    @Override
    protected void setListeners()  {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A pull-to-refresh reloads the whole detail; both getDetail callbacks stop the refresh
        // spinner.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDetail(mId);
            }
        });

        vCancelReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the new-comment state: no reply id, mPos -1 and the default hint.
                vCancelReply.setVisibility(View.GONE);
                mReplyID = null;
                mPos = -1;
                vComment.setHint("说点什么吧");
                UIUtil.showShortMessage("取消回复");
            }
        });

        // Opens the full comment list for this id and type; getCommentList shows the footer only
        // when it cut the list short.
        vFoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),CommentListActivity.class);
                intent.putExtra("id",mId);
                intent.putExtra("type",mTypeName);
                startActivity(intent);
            }
        });

        vShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mShareJson != null) {
                    ShareUtil mShareUtil = new ShareUtil(GenericDetailActivity.this);
                    String shareUrl = mShareJson.optString("url");
                    String imgUrl = ImageUrlUtil.get210Url(mShareJson.optString("image"));
                    String title = mShareJson.optString("title");
                    String desc = mShareJson.optString("desc");
                    mShareUtil.showShareDialog(GenericDetailActivity.this,title, desc, shareUrl, mPath,  imgUrl);
                }
            }
        });

        vFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User mUser = ConfigManager.getUser();
                // A visitor who is not logged in goes to login and the favourite state stays
                // unchanged.
                if (mUser == null) {
                    startActivity(LoginBeforeActivity.class);
                } else {
                    // The icon is flipped before the request is sent, so the UI answers at once.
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
                // Empty text and a post already in flight are both ignored.
                if (StringUtil.isEmpty(content)) {
                    return;
                }

                if (isCommit) {
                    return;
                }

                // A null mReplyID posts a top-level comment; otherwise the post is a reply to that
                // comment.
                NormalManager.instance().comment(mTypeName, mId, content, mReplyID, new ContentListener<JSONObject>() {
                    @Override
                    public void onPreExecute() {
                        isCommit = true;
                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        JSONObject jo = result.optJSONObject("commentinfo");
                        UIUtil.showShortMessage(result.optString("message"));
                        if (mInfoList == null) {
                            mInfoList = new ArrayList<JSONObject>();
                        }
                        // Example: with mPos -1 the new comment is inserted at index 0, the count
                        // rises by one and the list scrolls to position 1, just below the header.
                        // With mPos 3, the entry at index 3 is replaced by the returned comment
                        // and the count is unchanged.
                        if (mPos < 0) {
                            mPos = 0;
                            mCommentCount += 1;
                            setCommentCount();
                            mInfoList.add(mPos, jo);
                            vList.setSelection(1);
                        } else {
                            mInfoList.remove(mPos);
                            mInfoList.add(mPos, jo);
                            vList.setSelection(mPos);
                        }
                        // After a successful post, the adapter gets the edited list, the input is
                        // cleared, the reply target is reset and the keyboard is hidden.
                        mListAdapter.setDataSource(mInfoList);
                        isCommit = false;
                        vComment.setText("");
                        mReplyID = null;
                        vComment.setHint("说点什么吧");
                        mPos = -1;
                        InputMethodManager inputManager = (InputMethodManager) vComment.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(vComment.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);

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
        });
    }

    @Override
    public void finish() {
        // Every call to finish, including the back button's, reports the id and current favourite
        // flag with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("id",mId);
        intent.putExtra("isFav",mIsFav);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void init() {
        // This runs before mUrl is read from the intent, so mUrl is still null and the header
        // stays hidden until the detail arrives.
        showDetail(null);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mType = intent.getIntExtra("type", 0);
        mUrl = intent.getStringExtra("url");
        // Types other than 0, 1 and 2 leave mTypeName null.
        if(mType == 0){
            mTypeName = "news";
        }
        else if(mType == 1){
            mTypeName = "ad";
        }
        else if(mType == 2){
            mTypeName = "observation";
        }

        mListAdapter = new CommentListAdapter(this,mId,mTypeName,getApplicationContext(),mInfoList);
        mListAdapter.setCommentCallback(new CommentListAdapter.CommentCallback() {
            @Override
            public void delClick(JSONObject info, int pos) {
                delComment(info,pos);
            }

            @Override
            public void replyClick(final JSONObject info, final int pos) {
                // The reply hint is built from the target comment's nickname.
                final String replyID = info.optString("id");
                final String content = "回复 "+info.optString("nickname") +" : ";
                // A confirm dialog is shown only when text is typed and a different comment is
                // already the reply target. Example: text typed while replying to A, then a tap on
                // reply for B asks first; with an empty box or no current target, the switch is
                // direct.
                if(!StringUtil.isEmpty(vComment.getText().toString())&& !replyID.equals(mReplyID) && !StringUtil.isEmpty(mReplyID))
                {
                    final ConfirmDialog dialog = new ConfirmDialog(GenericDetailActivity.this,"","回复 "+info.optString("nickname"));
                    dialog.setOkBtnClicklistener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming switches the target and hint but keeps the typed text.
                            vCancelReply.setVisibility(View.VISIBLE);
                            mPos = pos;
                            mReplyID = info.optString("id");
                            vComment.setHint(content);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    vCancelReply.setVisibility(View.VISIBLE);
                    mReplyID = info.optString("id");
                    vComment.setHint(content);
                    // The field is made focusable before requestFocus so the soft keyboard can
                    // open on it.
                    vComment.setFocusable(true);
                    vComment.setFocusableInTouchMode(true);
                    vComment.requestFocus();
                    mPos = pos;
                    InputMethodManager inputManager =
                            (InputMethodManager)vComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(vComment, 0);
                }
            }
        });
        vList.setAdapter(mListAdapter);
        getDetail(mId);
    }


    /**
     * jo is null only in the call from init, where the header is hidden.
     */
    private void showDetail(JSONObject jo) {
        if(jo == null && StringUtil.isEmpty(mUrl)){
            vHead.setVisibility(View.GONE);
           return;
        }
          vHead.setVisibility(View.VISIBLE);

        boolean canShare;
        // Each flag counts as true only when equal to 1; a missing key reads as 0 through optInt,
        // so the feature is hidden.
        if (jo.optInt("can_share") == 1) {
            canShare = true;
        } else {
            canShare = false;
        }

        if (canShare) {
            vShare.setVisibility(View.VISIBLE);
            mShareJson = jo.optJSONObject("share");
            if (mShareJson != null) {
                String imageUrl = mShareJson.optString("image");
                // The share image is saved in the image directory under a name built from mId.
                // mPath stays null until the download succeeds, and the share dialog receives
                // whatever mPath holds at click time.
                NormalManager.instance().downLoadFile(imageUrl, ConfigManager.IMG_PATH, "generic_" + mId + ".lcjpg",
                        new ContentListener<String>() {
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

        boolean canFav;
        if (jo.optInt("can_fav") == 1) {
            canFav = true;
        } else {
            canFav = false;
        }

        if (canFav) {
            vFav.setVisibility(View.VISIBLE);
        } else {
            vFav.setVisibility(View.GONE);
        }

        String typeName = jo.optString("type_name");
        if (!StringUtil.isEmpty(typeName)) {
            vTitle.setText(typeName);
        }

        mCanComment = jo.optInt("can_comment") == 1;
        if (mCanComment) {
            vCommentLayout.setVisibility(View.VISIBLE);

        } else {
            vCommentLayout.setVisibility(View.GONE);
        }

        // comment_num is shown at once; getCommentList later overwrites it with the list's total
        // count.
        mCommentCount = jo.optInt("comment_num");
        setCommentCount();
        boolean canDig;
        if (jo.optInt("can_dig") == 1) {
            canDig = true;
        }
        else {canDig = false;}

        setDigStatus(canDig);
        // The dig state is read here and the layout is drawn again, so the button shows dig_status
        // and dig_num.
        mIsDig = jo.optInt("dig_status") == 1;
        mDigNum = jo.optInt("dig_num");
        setDigStatus(canDig);


        final WebView vContent = (WebView) vHead.findViewById(R.id.content);
        WebSettings webSetting = vContent.getSettings();
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        // When data is up, pages load normally; offline, cached copies are preferred over the
        // network.
        if(NetworkManager.instance().isDataUp()) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        vContent.setWebChromeClient(new WebChromeClient());
        // The page's JavaScript reaches this object under the name SahuanJs. Through it the page
        // can load a url into this view, hide the share button, or open the lottery screens with
        // an id parsed from its JSON data.
        WebAppInterface mWebAppInterface = new WebAppInterface(this);
        mWebAppInterface.setCallBack(new WebAppInterface.WebCallBack() {
            @Override
            public void webCallBack(String jsUrl) {
                vContent.loadUrl(jsUrl);
            }

            @Override
            public void shareCallBack(String shareTitle, String shareUrl, String shareDesc, String shareImg) {

            }

            @Override
            public void hideMenu() {
                vShare.setVisibility(View.GONE);
            }

            @Override
            public void showPayDialog(String orderCode, String price, String title, String url) {

            }

            @Override
            public void initComment(String method, String data) {

            }

            @Override
            public void showCommentBox(String data) {
               Intent intent = new Intent(getApplicationContext(), LotteryActivity.class);
                try {
                    // If the data is not valid JSON, the stack trace is printed and the activity
                    // still starts without an id.
                    intent.putExtra("id",new JSONObject(data).optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }

            @Override
            public void showAddressBox(String data) {
                Intent intent = new Intent(getApplicationContext(), LotteryAddressActivity.class);
                try {
                    intent.putExtra("id",new JSONObject(data).optString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }

            @Override
            public void back() {

            }

        });

        vContent.addJavascriptInterface(mWebAppInterface, "SahuanJs");
        // The listener's shouldOverrideUrlLoading opens the url in UrlActivity.
        vContent.setWebViewClient(new TazuWebViewClient(this,new TazuWebViewClient.WebViewListener() {
            @Override
            public void onFinished(WebView view, String url) {

            }
            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }));

        // tip_content is preferred to content, and a non-empty url wins over both. mUrl takes the
        // server's value, so a later showDetail call uses it.
        String content = jo.optString("tip_content");
        if (StringUtil.isEmpty(content)) {
            content = jo.optString("content");
        }
        mUrl = jo.optString("url");
        if(!StringUtil.isEmpty(mUrl)) {
            vContent.loadUrl(mUrl);
        }
        else{
            vContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        // The favourite state is read last and drawn on the icon.
        mIsFav = jo.optInt("fav_status") == 1;
        setFavStatus();
    }

    private void setFavStatus(){
        int resId = R.mipmap.ic_fav;
        if (mIsFav) {
            resId = R.mipmap.ic_fav_active;
        }
        vFav.setImageResource(resId);
    }

    /**
     * A count of zero or less hides the label; a count of 3 shows the label text followed by
     * "(3)".
     */
    private void setCommentCount() {
        if (mCommentCount <= 0) {
            vCommentCount.setVisibility(View.GONE);
        } else {
            vCommentCount.setVisibility(View.VISIBLE);
            vCommentCount.setText("留言区" + "(" + mCommentCount + ")");
        }
    }

    /**
     * Views are looked up on every call, and the click listener is reset on each redraw with the
     * same showDig value.
     */
    private void setDigStatus(final boolean showDig){
        LinearLayout vDigLayout = (LinearLayout)vHead.findViewById(R.id.dig_layout);
        ImageView vDigStatus = (ImageView)vHead.findViewById(R.id.dig_status);
        TextView vDisText = (TextView)vHead.findViewById(R.id.dig_text);
        TextView vDigCount = (TextView)vHead.findViewById(R.id.dig_count);
        if(!showDig){
            vDigLayout.setVisibility(View.GONE);
        }
        else{
            vDigLayout.setVisibility(View.VISIBLE);
            if(mIsDig){
                vDigLayout.setBackgroundResource(R.drawable.dig_bg_y);
                vDigStatus.setImageResource(R.mipmap.dig_y);
                vDisText.setText("已赞");
                vDisText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            }
            else {
                vDigLayout.setBackgroundResource(R.drawable.dig_bg_n);
                vDigStatus.setImageResource(R.mipmap.dig_n);
                vDisText.setText("赞一下吧");
                vDisText.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.main_red));
                vDigCount.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.main_red));
            }
            // A count of zero is shown as a blank space instead of "0".
            if(mDigNum == 0)
            vDigCount.setText(" ");
            else
                vDigCount.setText(""+mDigNum);

            vDigLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User mUser = ConfigManager.getUser();
                    if (mUser == null) {
                        startActivity(LoginBeforeActivity.class);
                    } else {
                        // Example: a count of 5 while dug becomes 4 and not dug; from not dug it
                        // becomes 6. The clamp keeps the count at zero or above. The UI changes
                        // before the request is sent.
                        if(mIsDig)
                            mDigNum--;
                        else
                            mDigNum++;
                        if(mDigNum <= 0)
                            mDigNum = 0;
                        mIsDig = !mIsDig;
                        setDigStatus(showDig);
                        // The same dig call is sent in both directions, and only the server's
                        // message is shown.
                        NormalManager.instance().dig(mTypeName,mId, new ContentListener<ServiceInfo>() {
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
     * pos is an index into mInfoList. An entry without an id is removed locally without a server
     * call, and the count drops by one.
     */
    private void delComment(JSONObject info, final int pos) {
        if(null == info || StringUtil.isEmpty(info.optString("id"))){
            mInfoList.remove(pos);
            mListAdapter.setDataSource(mInfoList);
            mCommentCount -= 1;
            setCommentCount();
            return;
        }

        // The entry is removed only after the server confirms; on error, nothing changes.
        NormalManager.instance().delComment(info.optString("id"),new ContentListener<String>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(String result) {
                mInfoList.remove(pos);
                mListAdapter.setDataSource(mInfoList);
                mCommentCount -= 1;
                setCommentCount();
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    private void fav() {
        // The local flag has already been flipped by the click, and the request carries only type
        // and id.
        NormalManager.instance().fav(mTypeName, mId, new ContentListener<String>() {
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

    private void getDetail(String id) {
        // Each request creates its own loading dialog and dismisses it on both success and error.
        NormalManager.instance().getGenericDetail(mType,id, new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;
            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(GenericDetailActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                showDetail(result);
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                // This check must come after showDetail, which sets mCanComment from the fresh
                // detail.
                if (mCanComment) {
                   getCommentList(mId);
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
     * Stops overlapping comment list requests, for example from repeated refreshes; it is set in
     * onPreExecute and cleared on success and error.
     */
    boolean isLoading = false;
    private void getCommentList(String id) {
        if(isLoading)
            return;
        // Only page 1 of the comments is requested here.
        NormalManager.instance().getNoticesComments(mTypeName,id,1,new ContentListener<ResultInfo<JSONObject>>() {
            @Override
            public void onPreExecute() {
                isLoading = true;
            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                mInfoList = result.getInfoList();
                mCommentCount = result.getTotalCount();
                setCommentCount();
                if(mInfoList!=null){
                    // If the server returns more than COMMENT_MAX_COUNT entries, only the first
                    // COMMENT_MAX_COUNT are kept and the footer is shown to open the full list.
                    if(mInfoList.size() > ConfigManager.COMMENT_MAX_COUNT){
                        mInfoList = mInfoList.subList(0,ConfigManager.COMMENT_MAX_COUNT);
                        vFoot.setVisibility(View.VISIBLE);
                    }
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
