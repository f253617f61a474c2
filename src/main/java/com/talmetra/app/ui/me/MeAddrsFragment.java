/*
 * Lists the user's saved addresses from the server, with two modes chosen by the "from" argument.
 * In manage mode a tap opens the address editor. In choose mode a tap stores the address as JSON
 * under "storage_mall_address", leaves the screen and posts a sticky "ebus_refresh_order_addr"
 * event. The list reloads on a pull from the top edge or on a sticky "ebus_refresh_addrs" event.
 * Each reload preselects the row whose id matches the stored address. The add button is blocked
 * once the list holds 10 entries.
 */
package com.talmetra.app.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.AddressDbDto;
import com.talmetra.app.pojo.AddressDto;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.mall.MallOrderAddressFragment;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeAddrsFragment extends BaseFragment {

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;


    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    private BaseRecyclerAdapter<AddressDbDto> mAdapter;

    /**
     * Mode values read from the "from" argument; they are mutable statics, not constants.
     */
    public static int FROM_MANAGE = 1;
    public static int FROM_CHOOSE = 2;

    /**
     * Defaults to manage mode when there are no arguments. If arguments exist without "from",
     * getInt yields 0, which is neither mode: rows then show check buttons, but a tap opens the
     * editor.
     */
    private int from = FROM_MANAGE;

    /**
     * Index of the checked row in the adapter list; 0 by default, so the first row appears checked
     * in choose mode until a stored address matches another row.
     */
    private int selectPos = 0;


    @Override
    protected View onCreateView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_addr, null);
        ButterKnife.bind(this,rootView);
        // Registration follows view binding, because a sticky event already posted is delivered on
        // registration and its handler uses the bound views. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        if (getArguments() != null) {
            from = getArguments().getInt("from");
        }


        initTopbar();
        initData();
        return rootView;
    }


    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg ebus) {
        // Only the key is checked; any message with this key triggers a full reload.
        if(ebus.getKey().equals("ebus_refresh_addrs")) {
            onRefreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_addrs);
        mTopBar.addLeftBackImageButton().setOnClickListener(view -> {
            popBackStack();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }




    private void initData() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // A zero delay moves the handling to the next pass of the message loop. Only a
                // top-edge pull reloads; pulls from any edge are handed to setPullAction.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            onRefreshData();
                        }
                        setPullAction(pullAction);
                    }
                }, 0);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @NonNull
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Gives every row full width and content height, whatever the item layout
                // requests.
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });

        mAdapter = new BaseRecyclerAdapter<AddressDbDto>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, AddressDbDto item) {
                // Manage mode hides the whole check area; otherwise exactly one row, the one at
                // selectPos, shows the "on" button.
                if (from == FROM_MANAGE) {
                    holder.getView(R.id.view_check).setVisibility(View.GONE);
                } else {
                    holder.getView(R.id.view_check).setVisibility(View.VISIBLE);
                    if (position == selectPos) {
                        holder.getView(R.id.btn_check_on).setVisibility(View.VISIBLE);
                        holder.getView(R.id.btn_check_off).setVisibility(View.GONE);
                    } else {
                        holder.getView(R.id.btn_check_on).setVisibility(View.GONE);
                        holder.getView(R.id.btn_check_off).setVisibility(View.VISIBLE);
                    }
                }
                // Tapping the already-checked button chooses the same address again, with the same
                // store, pop and event steps as the other choice paths.
                holder.getView(R.id.btn_check_on).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SPStorageUtils.put(MeAddrsFragment.this.getContext(), "storage_mall_address", JSONObject.toJSONString(MallOrderAddressFragment.transder2Addr(item)));
                        MeAddrsFragment.this.popBackStack();
                        // Posted as sticky, so a subscriber that registers later still receives
                        // the refresh request.
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_addr",""));
                    }
                });
                holder.getView(R.id.btn_check_off).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectPos is updated and the list redrawn even though the screen pops
                        // right after.
                        selectPos = position;
                        notifyDataSetChanged();

                        SPStorageUtils.put(MeAddrsFragment.this.getContext(), "storage_mall_address", JSONObject.toJSONString(MallOrderAddressFragment.transder2Addr(item)));
                        MeAddrsFragment.this.popBackStack();
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_addr",""));

                    }
                });
                holder.getView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BaseFragment fragment = new MallOrderAddressFragment();
                        Bundle bundle = new Bundle();
                        // The editor receives the database entry itself as a Serializable under
                        // "addr".
                        bundle.putSerializable("addr",item);
                        fragment.setArguments(bundle);
                        MeAddrsFragment.this.startFragment(fragment);
                    }
                });


                // Line one joins area, postal code and city with spaces; a null field shows up as
                // the text "null".
                holder.setText(R.id.text_line1, item.getArea() + " " + item.getPlz() + " " +item.getCity());
                holder.setText(R.id.text_line2, item.getProvince());
                holder.setText(R.id.text_line3, item.getLastname() + " " +item.getFirstname() + " " + item.getMobile());
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_me_addr;
            }
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AddressDbDto item = mAdapter.getItem(position);
                // Row taps repeat the check-button behaviour in choose mode, and open the editor
                // in every other mode, including an unrecognised "from" value.
                if (MeAddrsFragment.this.from == FROM_CHOOSE) {
                    selectPos = position;
                    mAdapter.notifyDataSetChanged();
                    SPStorageUtils.put(MeAddrsFragment.this.getContext(), "storage_mall_address", JSONObject.toJSONString(MallOrderAddressFragment.transder2Addr(item)));
                    MeAddrsFragment.this.popBackStack();
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_order_addr",""));
                } else {
                    BaseFragment fragment = new MallOrderAddressFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addr",item);
                    fragment.setArguments(bundle);
                    MeAddrsFragment.this.startFragment(fragment);
                }

            }
        });


        mRecyclerView.setAdapter(mAdapter);


        // Keeps up to 50 off-screen row views cached.
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Glide image loads pause while the list is dragged or settling and resume
                    // when scrolling stops. The context check skips this once the fragment is
                    // detached.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        LogUtil.i("停止加载图片",BaseRecyclerAdapter.class,158);
                        if (MeAddrsFragment.this.getContext() != null)
                            Glide.with(MeAddrsFragment.this.getContext()).pauseRequests();
                    } else {
                        if (MeAddrsFragment.this.getContext() != null)
                            Glide.with(MeAddrsFragment.this.getContext()).resumeRequests();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The first load counts as a refresh, so it replaces the adapter's null initial data.
        onDataLoaded(true);
    }





    /**
     * Sends an empty JSON body and returns true at once, before the asynchronous reply. Both
     * callbacks hide the loader and end any pull gesture first, so they run even when parsing
     * fails.
     */
    private boolean onDataLoaded(boolean refresh) {
        JSONObject jb = new JSONObject();
        showLoading(getContext());

        HttpService.userInfoService.getUserAddr(jb, new DataServiceHandle() {
            @Override
            public void Success(final JSONObject data, String msg) {
                try {
                    hideLoading();
                    finishPullAction(mPullLayout);
                    // Reads the address array from the reply's "data" key. If that key is missing,
                    // calling toString on null throws, the catch below absorbs it, and the list
                    // stays as it was.
                    List<AddressDbDto> dataList = JSON.parseArray(data.getJSONArray("data").toString(), AddressDbDto.class);
                    updateDataList(dataList, refresh);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject data) {
                hideLoading();
                finishPullAction(mPullLayout);
            }
        });

        return true;
    }


    /**
     * Posts to the UI thread because the service callback may arrive on another thread. A refresh
     * replaces the list; otherwise the entries are appended.
     */
    public void updateDataList(List<AddressDbDto> datas, boolean refresh) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(refresh) {
                    // The empty view is only hidden here, never shown again, so it stays hidden
                    // after a later reload returns no addresses.
                    if(datas!=null && datas.size()>0){
                        emptyView.setVisibility(View.GONE);
                    }

                    // preselect the address stored as the current order address
                    String tempChoosed = (String) SPStorageUtils.get(getContext(), "storage_mall_address", "");
                    if(StringUtils.isNotEmpty(tempChoosed)) {
                        AddressDto choosed = JSONObject.parseObject(tempChoosed, AddressDto.class);
                        int index = 0;
                        // Scans every entry, so the last id match wins. With no match, selectPos
                        // keeps its old value. For example, a stored id of 7 with list ids [3, 7,
                        // 9] sets selectPos to 1.
                        for(AddressDbDto item : datas) {
                            if(item.getId() == choosed.getId()) {
                                selectPos = index;
                            }
                            index ++;
                        }

                    }
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }

            }
        });
    }


    private void onRefreshData() {
        onDataLoaded(true);
        // Scrolls to the top immediately, before the asynchronous reload has returned.
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        // Asks for an append rather than a replace; the request body is identical to a refresh.
        onDataLoaded(false);
    }




    /**
     * Sends the given id as "to_uid" with status "0" to the shield call, then toasts the server's
     * message on success or the "message" field on error.
     */
    public void delete(String toUid){
        JSONObject jb = new JSONObject();
        jb.put("to_uid", toUid);
        jb.put("status", "0");
        HttpService.feedService.shield(jb, new DataServiceHandle() {
            @Override
            public void Success(JSONObject data, String msg) {
                try {
                    ToastUtil.show(getContext(),msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject data) {
                ToastUtil.show(getContext(),data.getString("message"));
            }
        });
    }

    @OnClick(R.id.bottom_add)
    public void go2AddAddr() {
       // The add is refused only when the count is exactly 10. Otherwise the editor opens with no
       // arguments, for a new address.
       if(mAdapter.getItemCount()==10) {
           ToastUtil.show(getContext(),"每个⽤户最多可以创建10个地址!");
       } else {
           startFragment(new MallOrderAddressFragment());
       }
    }

}
