/*
 * Shows a paged, pull-to-refresh list of feed items that match the keyword passed in the "id"
 * extra, and lets the user like, favourite or delete items in place. getInfoList is the single
 * loader. When mLastID is null it fetches a first page that replaces mInfoList; otherwise it
 * appends the page, and the id of the last item becomes the cursor for the next request. The
 * scroll listener asks for more near the end while mHasMore holds, and isLoading keeps requests
 * from overlapping. Adapter callbacks replace or remove the entry at the tapped position in
 * mInfoList, then push the whole list back to the adapter.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.module.DeleteInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.InfoListAdapter;
import com.talmetra.app.utils.UIUtil;
import com.talmetra.app.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {

    private ImageView vBack = null;
    private TextView vTitle = null;
    private InfoListAdapter mListAdapter = null;
    /**
     * Backing list shared with the adapter. It stays null until the first successful load, and a
     * first page replaces it rather than merging into it.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Turns false once a page comes back null or empty, which stops loading on scroll. A later
     * load that returns items sets it true again.
     */
    private boolean mHasMore = true;
    /**
     * Paging cursor: null requests the first page; otherwise it holds the id of the last loaded
     * item.
     */
    private String mLastID = null;
    private String mKeyword;

    private SwipeRefreshLayout vSwipeRefreshLayout;
    private ListView vList;

    public SearchResultActivity() {
        super(R.layout.activity_food_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vList = (ListView) findView(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);

        vTitle = (TextView) findView(R.id.title);
        ImageView vScan = (ImageView) findView(R.id.scan);
        // The shared layout carries scan controls, and this screen hides them.
        vScan.setVisibility(View.GONE);
        TextView vScanDesc = (TextView) findView(R.id.scan_desc);
        vScanDesc.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos,
                                    long id) {
                // The position is checked against mInfoList because the list can be null or
                // shorter than the view. Only items whose type is "feed" open a detail screen.
                if (pos >= 0 && mInfoList != null && pos < mInfoList.size()) {
                    JSONObject info = mInfoList.get(pos);
                    if (info != null) {
                        String type = info.optString("type");
                        if ("feed".equals(type)) {
                            Intent intent = new Intent(mContext,
                                    InfoDetailActivity.class);
                            intent.putExtra("id", info.optString("id"));
                            startActivityForResult(intent, 0);
                        }
                    }
                }
            }
        });

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is within five of the end.
                // Example: with 20 rows, first visible row 10 and 6 rows visible, 16 >= 15, so a
                // request is made. isLoading drops repeat calls while that request runs.
                if (totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    if (mHasMore) {
                        getInfoList();
                    }
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing the cursor makes the next response replace the list instead of being
                // appended to it.
                mLastID = null;
                getInfoList();
            }

        });

        // mListAdapter is only created in init, so this call needs init to have run first.
        mListAdapter.setClickCallback(new InfoListAdapter.ClickCallback() {

            @Override
            public void dig(JSONObject info, final String id, final int status, final int pos) {
                NormalManager.instance().dig("feed", id, status, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                        // The response carries the updated item under "object". It replaces the
                        // old entry at the same position, so what the adapter shows follows the
                        // server's copy.
                        JSONObject joObject = (JSONObject) result.getDataResponse();
                        joObject = joObject.optJSONObject("object");
                        mInfoList.remove(pos);
                        mInfoList.add(pos, joObject);
                        mListAdapter.setDataSource(mInfoList);
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }

            @Override
            public void fav(JSONObject info, String id, final int pos) {
                NormalManager.instance().favInfo("feed", id, new ContentListener<ServiceInfo>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(ServiceInfo result) {
                        UIUtil.showShortMessage(result.getMsg());
                        JSONObject joObject = (JSONObject) result.getDataResponse();
                        // Same in-place replacement as for dig, here using the favourite response.
                        joObject = joObject.optJSONObject("object");
                        mInfoList.remove(pos);
                        mInfoList.add(pos, joObject);
                        mListAdapter.setDataSource(mInfoList);
                    }

                    @Override
                    public void onError(String msg) {
                        UIUtil.showShortMessage(msg);
                    }
                });
            }

            @Override
            public void del(JSONObject info, final String id, final int pos) {
                // Deletion only starts after the user confirms in this dialog.
                final ConfirmDialog dialog = new ConfirmDialog(mContext, "确认要删除该条信息吗？", "删除");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NormalManager.instance().delInfo(id, new ContentListener<String>() {
                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onSuccess(String result) {
                                UIUtil.showShortMessage(result);
                                dialog.dismiss();
                                // The item is dropped locally, and a DeleteInfo holding its id is
                                // posted on the default EventBus for other subscribers. If the
                                // server call fails, the dialog stays open and only the message is
                                // shown.
                                mInfoList.remove(pos);
                                mListAdapter.setDataSource(mInfoList);
                                DeleteInfo deleteInfo = new DeleteInfo();
                                deleteInfo.setId(id);
                                EventBus.getDefault().post(deleteInfo);
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    protected void init() {
        // The keyword comes from the "id" extra set by the search screen. It is used both in the
        // title and as the query.
        mKeyword = getIntent().getStringExtra("id");
        vTitle.setText("搜索 \""+mKeyword+"\"");

        // mInfoList is still null here, so the adapter starts empty until the first page arrives.
        mListAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mListAdapter);
        getInfoList();
    }

    /**
     * Set in onPreExecute and cleared in both onSuccess and onError. While it is true, getInfoList
     * does nothing.
     */
    boolean isLoading = false;

    private void getInfoList() {
        if (!isLoading)
            NoticeManager.instance().getInfoList(null, mKeyword, mLastID, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;

                @Override
                public void onPreExecute() {
                    // The blocking loading dialog only appears while nothing is shown yet. Later
                    // pages, and refreshes of a non-empty list, rely on the swipe indicator or
                    // load silently.
                    if (mInfoList == null || mInfoList.size() == 0)
                        vLoadingDialog = DialogUtil.createLoadingDialog(SearchResultActivity.this);
                    isLoading = true;
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    isLoading = false;

                    if (result != null) {
                        List<JSONObject> infoList = result.getInfoList();
                        // Any non-empty page keeps paging going; a null or empty page ends it.
                        if (infoList != null && infoList.size() != 0)
                            mHasMore = true;
                        else
                            mHasMore = false;
                        // On a first page or refresh, the response list replaces mInfoList
                        // directly, even when it is empty. Later pages are appended, and the list
                        // is created first if needed.
                        if (mLastID == null) {
                            mInfoList = infoList;
                        } else {
                            if (mInfoList == null) {
                                mInfoList = new ArrayList<>();
                            }
                            if (infoList != null)
                                mInfoList.addAll(infoList);
                        }
                        // The adapter and the cursor only update when there is something to show.
                        // The cursor becomes the last item's id: if the loaded items end with id
                        // "42", the next request passes "42".
                        if (mInfoList != null && mInfoList.size() > 0) {
                            mListAdapter.setDataSource(mInfoList);
                            JSONObject lastInfo = mInfoList.get(mInfoList.size() - 1);
                            mLastID = lastInfo.optString("id");
                        }
                    }
                    // The success and error paths both stop the refresh spinner and close the
                    // dialog if one was opened, so neither stays up after a request ends.
                    vSwipeRefreshLayout.setRefreshing(false);
                    if (vLoadingDialog != null)
                        vLoadingDialog.dismiss();
                }

                @Override
                public void onError(String msg) {
                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                    if (vLoadingDialog != null)
                        vLoadingDialog.dismiss();
                }
            });
    }

}
