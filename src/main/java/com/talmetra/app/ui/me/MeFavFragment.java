/*
 * Shows the list returned by userInfoService.userFavList as a feed, reusing the paging, refresh
 * and list-update machinery it inherits from FeedFragment. Only onDataLoaded is overridden: it
 * asks the inherited resetPageOrLoadAll whether to stop, resets page on refresh, sends the
 * request, then closes the matching refresh or load-more indicator and passes the parsed Feed list
 * to the inherited updateFeedList. page and refreshLayout are inherited state shared with that
 * superclass.
 */
package com.talmetra.app.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Feed;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.home.feed.FeedFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.List;

public class MeFavFragment extends FeedFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;


    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;
    private BaseRecyclerAdapter<Feed> mAdapter;

    @Override
    protected View onCreateView() {
       View layout =  LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_fav, null);
       ButterKnife.bind(this,layout);
       initTopbar();
       initData();
       return layout;
    }


    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_fav);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDataLoaded(final boolean refresh) {
        try {

            // When the inherited check returns true, the load-more indicator is closed and no
            // request is sent.
            if(resetPageOrLoadAll(refresh)){
                finishLoadMore(refreshLayout);
                return;
            }
            JSONObject params = new JSONObject();
            // A refresh restarts from page 1; a load-more sends the inherited page value as it
            // stands.
            if(refresh){
                page=1;
            }
            params.put("page", page);
            showLoading(getContext());
            HttpService.userInfoService.userFavList(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject object, String message) {
                    try {
                        hideLoading();
                        // The indicator closed matches the direction of the load: pull-to-refresh
                        // or load-more.
                        if(refresh){
                            finishPullAction(refreshLayout);
                        }else{
                            finishLoadMore(refreshLayout);
                        }
                        setPage(object.getIntValue("totalPage"));
                        final List<Feed> datas = JSON.parseArray(object.getJSONArray("list").toString(), Feed.class);
                        // The empty view is hidden on the UI thread only for a refresh that
                        // returned items; updateFeedList then applies the data.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (refresh) {
                                    if (datas != null && datas.size() > 0) {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        updateFeedList(datas,refresh);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                }

                @Override
                public void Error(JSONObject object) {
                    hideLoading();
                    if(refresh){
                        // The two-argument forms with false end the indicator as a failed action.
                        finishPullAction(refreshLayout,false);
                    }else{
                        finishLoadMore(refreshLayout,false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
