/*
 * Shows a paged list of info entries loaded through NoticeManager, with pull-to-refresh,
 * scroll-triggered loading of further pages and a search entry. Every part of the fragment edits
 * the one list in mInfoList and then hands it back to the adapter with setDataSource. These parts
 * are the loader, the item click, the dig/fav/del callbacks, activity results and the EventBus
 * handlers. Paging state lives in isLoading, mHasMore and mLastID, and refreshData resets it so
 * the next result replaces the list instead of extending it. The fragment registers with EventBus
 * in onCreate and unregisters in onDestroy; city events reload the list and DeleteInfo events drop
 * matching entries.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.controller.NoticeManager;
import com.talmetra.app.module.CityInfo;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListFragment extends BaseFragment {

    private InfoListAdapter mAdapter = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    /**
     * Set true in onPreExecute and cleared in both onSuccess and onError; getInfoList returns
     * early while it is true, so repeated onScroll calls during a request start no second request.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back null or empty, so onScroll stops requesting; only refreshData
     * sets it back to true.
     */
    private boolean mHasMore = true;// 是否还可上拉加载更多
    /**
     * Null until the first result arrives; a first-page result replaces it outright, and list
     * positions from the ListView index straight into it.
     */
    private List<JSONObject> mInfoList = null;
    /**
     * Cursor sent with the next request: null asks for the first page, otherwise it holds the
     * "sign" of the last "feed" item received.
     */
    private String mLastID = null;

    public static InfoListFragment newInstance() {
        InfoListFragment newFragment = new InfoListFragment();
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        // Created in onCreate with no data so that onCreateView can attach the click callbacks to
        // it before the list is shown.
        mAdapter = new InfoListAdapter(getActivity(), null);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_list, container,
                false);

        ListView vListView = (ListView) view.findViewById(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);

        LinearLayout vSearch = (LinearLayout) view
                .findViewById(R.id.search_layout);
        TextView vSearchTip = (TextView) view.findViewById(R.id.search_tip);
        vSearchTip.setText(NormalManager.instance().getSearchTip());
        // 搜索
        vSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchActivity.class);
            }
        });

        // 列表事件
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // Ignores clicks before any data has loaded and positions outside the current
                // list.
                if (position < 0 || mInfoList == null
                        || position >= mInfoList.size()) {
                    return;
                }
                JSONObject info = mInfoList.get(position);
                if (info != null) {
                    String type = info.optString("type");
                    // Only "feed" entries open a detail screen; request code 0 is what
                    // onActivityResult checks for.
                    if ("feed".equals(type)) {
                        Intent intent = new Intent(mContext,
                                InfoDetailActivity.class);
                        intent.putExtra("id", info.optString("id"));
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        // 顶踩、收藏、删除操作
        mAdapter.setClickCallback(new InfoListAdapter.ClickCallback() {

            @Override
            public void dig(JSONObject info, final String id, int status, final
                    int pos) {
                NormalManager.instance().dig("feed", id, status,
                        new ContentListener<ServiceInfo>() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onSuccess(ServiceInfo result) {
                                UIUtil.showShortMessage(result.getMsg());
                                // Replaces the entry at pos with the "object" returned by the
                                // server, so the row redraws with the state the server reports
                                // after the vote.
                                JSONObject joObject = ((JSONObject) result
                                        .getDataResponse()).optJSONObject("object");
                                mInfoList.remove(pos);
                                mInfoList.add(pos, joObject);
                                mAdapter.setDataSource(mInfoList);
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                            }
                        });
            }

            @Override
            public void fav(JSONObject info, final String id, final int pos) {
                NormalManager.instance().favInfo("feed", id,
                        new ContentListener<ServiceInfo>() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onSuccess(ServiceInfo result) {
                                UIUtil.showShortMessage(result.getMsg());
                                JSONObject joObject = ((JSONObject) result
                                        .getDataResponse()).optJSONObject("object");
                                // Same in-place replacement as dig, using the object returned by
                                // the favourite call.
                                mInfoList.remove(pos);
                                mInfoList.add(pos, joObject);
                                mAdapter.setDataSource(mInfoList);
                            }

                            @Override
                            public void onError(String msg) {
                                UIUtil.showShortMessage(msg);
                            }
                        });
            }

            @Override
            public void del(JSONObject info, final String id, final int pos) {
                // The delete request is only sent once the user presses the dialog's OK button;
                // the dialog stays open if the request fails.
                final ConfirmDialog dialog = new ConfirmDialog(mContext,
                        "确认要删除该条信息吗？", "删除");
                dialog.setOkBtnClicklistener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NormalManager.instance().delInfo(id,
                                new ContentListener<String>() {
                            @Override
                            public void onPreExecute() {

                            }

                            @Override
                            public void onSuccess(String result) {
                                UIUtil.showShortMessage(result);
                                dialog.dismiss();
                                // The row is removed locally before DeleteInfo is posted, so this
                                // fragment's own subscriber only finds a match if another entry
                                // carries the same id.
                                mInfoList.remove(pos);
                                mAdapter.setDataSource(mInfoList);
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

        // 文章列表
        vListView.setAdapter(mAdapter);
        // Initial load; with mLastID still null the result becomes the whole list.
        getInfoList();

        // 刷新
        vSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                });

        // 上拉
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Loads the next page when the visible window reaches within 5 rows of the end.
                // For example, first 10, visible 6 and total 20 gives 16 >= 15, so a load starts.
                // The totalItemCount > 0 check stops this from firing on the empty list before the
                // first load.
                boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount - 5;
                if (totalItemCount > 0 && loadMore && mHasMore)
                    getInfoList();
            }
        });

        return view;
    }

    /**
     * Called by the swipe gesture and by city-change events; resetting the cursor makes the next
     * onSuccess treat its result as a first page.
     */
    public void refreshData() {
        mHasMore = true;
        mLastID = null;
        getInfoList();
    }


    private void getInfoList() {
        if (isLoading) {
            return;
        }

        // Snapshot of the cursor this request is sent with. onSuccess uses it to choose between
        // replace and append, because mLastID is overwritten in onSuccess itself and can be reset
        // by refreshData while the request is pending.
        final String requestCursor = mLastID;
        NoticeManager.instance().getInfoList(null, null,
                mLastID, new ContentListener<ResultInfo<JSONObject>>() {
                    private Dialog vLoadingDialog = null;

                    @Override
                    public void onPreExecute() {
                        // The blocking loading dialog appears only when nothing is shown yet;
                        // later page loads run without it.
                        if (mInfoList == null || mInfoList.size() == 0)
                            vLoadingDialog = DialogUtil.createLoadingDialog
                                    (getActivity());
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(ResultInfo<JSONObject> result) {
                        isLoading = false;
                        if (result != null) {
                            List<JSONObject> infoList = result.getInfoList();
                            // requestCursor is the cursor the request was sent with, so null here
                            // means this result is a first page.
                            if (requestCursor == null) {
                                // A first page replaces the list, even with null if the result
                                // carries no list.
                                mInfoList = infoList;
                            } else {
                                if (mInfoList == null) {
                                    mInfoList = new ArrayList<>();
                                }

                                if (infoList != null) {
                                    mInfoList.addAll(infoList);
                                }
                            }

                            // A non-empty page keeps paging enabled and advances the cursor to the
                            // "sign" of its last "feed" item. For example, a page of [feed s1,
                            // other, feed s2, other] sets mLastID to s2. A page with no "feed"
                            // items leaves the cursor unchanged.
                            if (infoList != null && infoList.size() != 0) {
                                mHasMore = true;
                                for (int i = 0; i < infoList.size(); i++) {
                                    JSONObject info = infoList.get(i);
                                    if (info != null) {
                                        String type = info.optString("type");
                                        if ("feed".equals(type)) {
                                            mLastID = info.optString("sign");
                                        }
                                    }
                                }
                            } else {
                                // A null or empty page stops further scroll loads until
                                // refreshData.
                                mHasMore = false;
                            }
                            mAdapter.setDataSource(mInfoList);
                        }
                        // Runs even when result is null, so the swipe spinner and loading dialog
                        // never stay up after a reply.
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // On error only the loading flag and indicators are reset; cursor and
                        // mHasMore are kept, so the next scroll retries the same page.
                        isLoading = false;
                        vSwipeRefreshLayout.setRefreshing(false);
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the detail screen started from an item click; the result carries "isDelete" and
        // the entry's updated JSON in "info".
        if (requestCode == 0 && resultCode == Activity.RESULT_OK &&
                mInfoList != null && mInfoList.size() != 0) {
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            String strInfo = data.getStringExtra("info");
            try {
                JSONObject info = new JSONObject(strInfo);
                String id = info.optString("id");
                // Finds the first entry whose "id" matches the returned entry, then either drops
                // it or replaces it in place with the returned JSON.
                for (int i = 0; i < mInfoList.size(); i++) {
                    JSONObject jo = mInfoList.get(i);
                    if (jo == null) {
                        continue;
                    }

                    String jid = jo.optString("id");
                    if (id.equals(jid)) {
                        if (isDelete) {
                            mInfoList.remove(i);
                        } else {
                            mInfoList.remove(i);
                            mInfoList.add(i, info);
                        }
                        mAdapter.setDataSource(mInfoList);
                        break;
                    }
                }
            } catch (JSONException e) {
                // If "info" is not valid JSON the list is left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so events stop once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        // A city change reloads the list from the first page.
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteInfo info) {
        // Removes the first entry whose "id" equals the deleted id; the scan ends early if it
        // meets a null entry.
        if (info != null && mInfoList != null) {
            String delId = info.getId();
            for (int i = 0; i < mInfoList.size(); i++) {
                JSONObject jo = mInfoList.get(i);
                if (jo == null) {
                    break;
                }
                String id = jo.optString("id");
                if (id.equals(delId)) {
                    mInfoList.remove(i);
                    mAdapter.setDataSource(mInfoList);
                    break;
                }
            }
        }
    }
}
