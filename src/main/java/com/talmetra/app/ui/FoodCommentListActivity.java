/*
 * Shows a paged list of comments for the item given by the "type" and "id" extras. More pages load
 * as the user scrolls near the end of the list. mCurPage, mTotalPage and mLoading are shared
 * between the scroll listener and the request callbacks so that pages are fetched one at a time
 * and in order. The adapter reports delete and reply taps back through CommentCallback. The
 * read-only comment field opens a separate publishing screen.
 */
package com.talmetra.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.FoodCommentListAdapter;

import java.util.List;

import org.json.JSONObject;

public class FoodCommentListActivity extends BaseActivity {

    private ImageView vBack;
    private ListView vList = null;
    private EditText vComment;

    private String mType;
    private String mId;
    private FoodCommentListAdapter mListAdapter;
    private List<JSONObject> mInfoList = null;
    /**
     * The next page to request; it starts at 1 and goes up after each successful load, so it ends
     * one past the last page loaded.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;
    private String mInfoStr;
    /**
     * True while a page request is in flight, so scrolling cannot start a second request for the
     * same page.
     */
    private boolean mLoading = false;

    public FoodCommentListActivity() {
        super(R.layout.activity_commentlist, false, false);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findView(R.id.back);
        vList = (ListView) findView(R.id.list);
        TextView vSend = (TextView) findView(R.id.send);
        vSend.setVisibility(View.VISIBLE);
        vComment = (EditText) findView(R.id.comment_edit);
        // Making the field non-focusable stops it from taking input here, so a tap only fires its
        // click listener and opens the publishing screen.
        vComment.setFocusable(false);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FoodCommentPublishActivity.class);
                intent.putExtra("info", mInfoStr);
                startActivityForResult(intent, 0);
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // This fires when the user is within 5 rows of the end. For example, with 20
                // items, a first visible item of 10 and 6 visible items, 16 >= 15, so the next
                // page loads.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)) {
                    // With mTotalPage 3, mCurPage becomes 4 after the third load, which stops
                    // further requests.
                    if (mCurPage <= mTotalPage && !mLoading) {
                        getCommentList();
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        mType = intent.getStringExtra("type");
        mId = intent.getStringExtra("id");
        mInfoStr = intent.getStringExtra("info");

        // mInfoList is still null at this point; the first successful load supplies the real list
        // through setDataSource.
        mListAdapter = new FoodCommentListAdapter(this, mId, getApplicationContext(), mInfoList);
        mListAdapter.setCommentCallback(new FoodCommentListAdapter.CommentCallback() {
            @Override
            public void delClick(JSONObject info, int pos) {
                delComment(info, pos);
            }

            @Override
            public void replyClick(JSONObject info) {
                Intent intent = new Intent(getApplicationContext(), WriteReportActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("typeName", "meal");
                intent.putExtra("id", mId);
                intent.putExtra("code", info.optString("id"));
                // The reply screen opens with a prefix text that contains the commenter's
                // nickname, and the comment's id is passed as "code".
                intent.putExtra("info", "回复 " + info.optString("nickname") + " : ");
                startActivity(intent);
            }
        });
        vList.setAdapter(mListAdapter);

        getCommentList();
    }

    private void getCommentList() {
        NormalManager.instance().getCommentList(mCurPage, mType, mId,
                new ContentListener<ResultInfo<JSONObject>>() {
                    @Override
                    public void onPreExecute() {
                        mLoading = true;
                    }

                    @Override
                    public void onSuccess(ResultInfo<JSONObject> result) {
                        mLoading = false;
                        if (null != result) {
                            mTotalPage = result.getTotalPage();
                            // The first page, or a load while nothing is shown yet, replaces the
                            // list; later pages are appended.
                            if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                                mInfoList = result.getInfoList();
                            } else if (result.getInfoList() != null) {
                                mInfoList.addAll(result.getInfoList());
                            }
                            mListAdapter.setDataSource(mInfoList);
                            // The page number advances only after a non-null result. On error
                            // mCurPage stays the same, so the next scroll retries the same page.
                            mCurPage++;
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        mLoading = false;
                    }
                });
    }

    private void delComment(JSONObject info, final int pos) {
        // An entry without an id is removed from the local list only, and no server request is
        // made.
        if (info == null || StringUtil.isEmpty(info.optString("id"))) {
            mInfoList.remove(pos);
            mListAdapter.setDataSource(mInfoList);
        } else {
            NormalManager.instance().delComment(info.optString("id"),
                    new ContentListener<String>() {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onSuccess(String result) {
                            // pos is the position captured when the delete was tapped, and the
                            // entry is removed only after the server reports success; on error the
                            // list is left as it was.
                            mInfoList.remove(pos);
                            mListAdapter.setDataSource(mInfoList);
                        }

                        @Override
                        public void onError(String msg) {
                        }
                    });
        }
    }
}
