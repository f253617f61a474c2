/*
 * Shows one category's shops as a paged, pull-to-refresh list, ordered by the request around the
 * device location or ConfigManager.DEFAULT_LOCATION. Tapping a row opens FindDetailActivity.
 * mCurPage, mTotalPage and isLoading drive paging from scrolling, refresh and city-change events.
 * mRequestId acts as a generation counter: refresh and city changes bump it, and any callback
 * carrying an older id is discarded. The adapter is created in onCreate so it outlives view
 * recreation, and onCreateView binds it and starts a load.
 */
package com.talmetra.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmetra.app.ConfigManager;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.module.CityInfo;
import com.talmetra.app.module.HotelInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.DialogUtil;
import com.talmetra.app.utils.HotelAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindListFragment extends BaseFragment {
    /**
     * Category id read from the "type" argument and sent with every page request.
     */
    private String mTid = null;
    private HotelAdapter mAdapter = null;
    private int mTotalPage = 1;
    private int mCurPage = 1;
    private boolean isLoading = false;
    /**
     * Captured by each request; a response whose captured value no longer matches belongs to a
     * superseded load and is ignored.
     */
    private int mRequestId = 0;
    private List<HotelInfo> mInfoList = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    public static FindListFragment newInstance() {
        FindListFragment newFragment = new FindListFragment();
        return newFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered in onCreate and unregistered in onDestroy, so city-change events reach this
        // page for its whole lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
        // Starts with no data; onSuccess supplies the list through setDataSource.
        mAdapter = new HotelAdapter(getActivity(), null);
        Bundle bundle = getArguments();
        if(bundle != null){
            mTid = bundle.getString("type");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_list, container, false);
        ListView vListView = (ListView)view.findViewById(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        vListView.setAdapter(mAdapter);

        // Fetches mCurPage, which is only 1 the first time; a recreated view continues from the
        // page it had reached.
        getHotelList();
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Bumping the id orphans any in-flight request, and clearing isLoading lets this
                // page-1 request start instead of being blocked by the abandoned one.
                mRequestId++;
                isLoading = false;
                mCurPage = 1;
                getHotelList();
            }
        });
        vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Bounds-checks the position against mInfoList, which may be null or out of step
                // with what the list currently shows.
                if(i >= 0 && mInfoList != null && i < mInfoList.size()){
                    HotelInfo hotelInfo = mInfoList.get(i);
                    if(hotelInfo != null){
                        Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                        intent.putExtra("id", hotelInfo.id);
                        startActivity(intent);
                    }
                }
            }
        });
        vListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page when within 5 rows of the end; e.g. 30 rows with first 20
                // and 6 visible gives 26 >= 25, and once mCurPage exceeds mTotalPage, loading
                // stops.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
                    getHotelList();
                }
            }
        });
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CityInfo event) {
        mRequestId++;
        isLoading = false;
        mCurPage = 1;
        getHotelList();
    }

    private void getHotelList() {
        if(!isLoading){
            // Snapshot of the generation at send time, compared against mRequestId when the
            // response arrives.
            final int requestId = mRequestId;
            // The default location is used unless ConfigManager.getLocation returns a fix.
            double lat = ConfigManager.DEFAULT_LOCATION.getLatitude();
            double lng = ConfigManager.DEFAULT_LOCATION.getLongitude();

            Location location = ConfigManager.getLocation();
            if(location != null){
                lat = location.getLatitude();
                lng = location.getLongitude();
            }
            NormalManager.instance().getFindListByType(mCurPage, mTid, lat, lng, new ContentListener<ResultInfo<HotelInfo>>() {
                private Dialog vLoadingDialog = null;
                @Override
                public void onPreExecute() {
                    // The dialog only covers a first load with an empty list; later pages load
                    // behind the rows already shown.
                    if(mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vLoadingDialog = DialogUtil.createLoadingDialog(getActivity());
                    }
                    isLoading = true;
                }

                @Override
                public void onSuccess(ResultInfo<HotelInfo> result) {
                    // A stale response only closes its own dialog; it leaves isLoading, mCurPage
                    // and the list to the newer request.
                    if (requestId != mRequestId) {
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                        return;
                    }
                    isLoading = false;
                    if(result != null) {
                        // Page 1 replaces the list outright, which may set it to null if the
                        // response has no list.
                        if (mCurPage == 1){
                            mInfoList = result.getInfoList();
                        }else {
                            // Later pages append, creating the list if needed and skipping a null
                            // page list.
                            if(mInfoList == null){
                                mInfoList = new ArrayList<>();
                            }
                            if (result.getInfoList() != null) {
                                mInfoList.addAll(result.getInfoList());
                            }
                        }
                        mTotalPage = result.getTotalPage();
                        // After page 1 an empty or null list is not pushed to the adapter, so rows
                        // already shown stay on screen.
                        if(mCurPage == 1 || (mInfoList != null && mInfoList.size() > 0)){
                            mAdapter.setDataSource(mInfoList);
                        }
                    }
                    // Advances even when result is null, so that page is not requested again by
                    // scrolling.
                    mCurPage ++;
                    vSwipeRefreshLayout.setRefreshing(false);
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(String msg) {
                    // Same stale check as onSuccess: an error from a superseded request must not
                    // clear isLoading for the current one.
                    if (requestId != mRequestId) {
                        if (vLoadingDialog != null) {
                            vLoadingDialog.dismiss();
                        }
                        return;
                    }
                    // mCurPage is unchanged, so the next scroll retries the page that failed.
                    isLoading = false;
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    vSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
