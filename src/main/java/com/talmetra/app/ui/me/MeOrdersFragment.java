/*
 * Shows the user's order list with pull-to-refresh at the top edge and load-more at the bottom
 * edge. onDataLoaded sends a paged request, guarded by isLoading, and updateFeedList either
 * replaces or appends the rows on the UI thread. Each row shows up to three product images, a
 * price in one of two currencies, and a pay button for unpaid orders; every tap opens
 * MallOrderDetailFragment and passes the order id through a sticky EventBus message. A sticky
 * refresh message received on the bus reloads the first page.
 */
package com.talmetra.app.ui.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.MeOrder;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.mall.MallOrderDetailFragment;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MeOrdersFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.load_more_view)
    QMUIPullLoadMoreView loadMoreView;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    private BaseRecyclerAdapter<MeOrder> mAdapter;

    /**
     * Page last requested; raised before a load-more request and lowered again if that request
     * fails.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * True while a request is pending; onDataLoaded returns early instead of sending a second one.
     */
    private boolean isLoading;

    @Override
    protected View onCreateView() {
        View thisView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me_orders, null);
        setStatusBarColor(getActivity());
        ButterKnife.bind(this, thisView);
        // Registering for sticky events delivers the latest matching sticky message right away, so
        // a pending refresh request runs as soon as the screen is created.
        EventBus.getDefault().register(this);
        initTopbar();
        initData();
        return thisView;
    }

    @Subscribe(sticky = true)
    public void onEvent(EventBusMsg msg) {
        // Only this key triggers a reload; other keys on the same bus are ignored.
        if (msg.getKey().equals("ebus_refresh_order_status")) {
            onRefreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without unregistering, the bus would keep delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(getActivity());
    }

    private void initTopbar() {
        mTopBar.setTitle(R.string.me_setting_orders);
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

    private void initData() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // The delay of 0 moves the work to a later pass of the message loop, after the
                // pull gesture callback has returned.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // edge 2 refreshes, edge 8 loads the next page
                        if (pullAction.getPullEdge() == 2) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == 8) {
                            onLoadMore();
                        }
                        // setPullAction is called after the refresh or load has been started.
                        setPullAction(pullAction);
                    }
                }, 0);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                // Rows fill the full list width and size their height to their content.
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        (mAdapter = new BaseRecyclerAdapter<MeOrder>(getContext(), null) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_me_order;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, final int position, final MeOrder item) {
                holder.setText(R.id.store_name, item.getStore_info().getStore_name());
                holder.setText(R.id.order_status, item.getOrder_status().getName());

                List<Product> products = item.getProducts();

                LinearLayout productImgDiv = (LinearLayout) holder.getView(R.id.product_group);
                // Holders are reused, so images from the order shown before must be removed before
                // new ones are added.
                productImgDiv.removeAllViews();

                for (int i = 0; i < products.size(); i++) {
                    // Only the first three products get a thumbnail; with five products, three
                    // images are added and the more icon follows.
                    if (i < 3) {
                        Product product = products.get(i);
                        MyImageView productImg = new MyImageView(MeOrdersFragment.this.getContext());
                        // The first entry of the product's image list is taken as its URL, so each
                        // product needs at least one image.
                        productImg.setImageURL((String) product.getImage().get(0));
                        productImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(60), QMUIDisplayHelper.dpToPx(60));
                        // The right margin of 5 is in raw pixels, while the size is converted from
                        // 60 dp.
                        imgParams.setMargins(0, 0, 5, 0);

                        productImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fragment is started before the sticky post; because the
                                // message is sticky, the detail fragment still receives the order
                                // id when it registers later.
                                startFragment(new MallOrderDetailFragment());
                                JSONObject data = new JSONObject();
                                data.put("orderId", item.getOrder_id());
                                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_data", data));
                            }
                        });
                        productImgDiv.addView(productImg, imgParams);
                    }
                }

                if (products.size() > 3) {
                    ImageView more = new ImageView(MeOrdersFragment.this.getContext());
                    more.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    more.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more));

                    LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(QMUIDisplayHelper.dpToPx(60), QMUIDisplayHelper.dpToPx(60));
                    imgParams.setMargins(0, 0, 5, 0);

                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startFragment(new MallOrderDetailFragment());
                            JSONObject data = new JSONObject();
                            data.put("orderId", item.getOrder_id());
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_data", data));
                        }
                    });
                    productImgDiv.addView(more, imgParams);
                }

                String rmbPrice = getString(R.string.money_rmb) + CommonUtil.bigDecimal2fixed(item.getPay_price_rmb());
                String noeroPrice = getString(R.string.money_euro) + CommonUtil.bigDecimal2fixed(item.getPay_price_ou());

                // When the yuan price matches the euro price times the rate within 0.1, the euro
                // label is shown instead; for example, 70.00 yuan against 10.00 euro at rate 7
                // gives a difference of 0, so the euro price is used. parseDouble needs
                // bigDecimal2fixed to return a plain number string.
                if (Math.abs(Double.parseDouble(CommonUtil.bigDecimal2fixed(item.getPay_price_rmb())) - Double.parseDouble(CommonUtil.bigDecimal2fixed(item.getPay_price_ou().multiply(item.getRate())))) < 0.1) {
                    rmbPrice = noeroPrice;
                }

                holder.setText(R.id.order_price, rmbPrice);
                holder.setText(R.id.order_product_num, CommonUtil.formatByParams("共{0}件", new Object[]{item.getProduct_total()}));

                holder.setText(R.id.order_time, item.getCreate_time());

                QMUIRoundButton btnPay = (QMUIRoundButton) holder.getView(R.id.btn_pay);
                // Status 0 shows the pay button, and its tap adds showPay "1" to the message so
                // the detail screen can offer payment.
                if (item.getOrder_status().getStatus() == 0) {
                    btnPay.setVisibility(View.VISIBLE);
                    holder.setClickListener(R.id.btn_pay, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startFragment(new MallOrderDetailFragment());
                            JSONObject data = new JSONObject();
                            data.put("orderId", item.getOrder_id());
                            data.put("showPay", "1");
                            EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_data", data));
                        }
                    });
                } else {
                    // Hiding the button here clears a visible button left from a reused holder.
                    btnPay.setVisibility(View.GONE);
                }

                holder.setClickListener(R.id.product_group_div, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startFragment(new MallOrderDetailFragment());
                        JSONObject data = new JSONObject();
                        data.put("orderId", item.getOrder_id());
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_data", data));
                    }
                });
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MeOrder item = mAdapter.getItem(position);
                startFragment(new MallOrderDetailFragment());
                JSONObject data = new JSONObject();
                data.put("orderId", item.getOrder_id());
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_data", data));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // A larger view cache keeps more bound rows, which avoids rebuilding their product image
        // views while scrolling back.
        mRecyclerView.setItemViewCacheSize(50); //默认为2
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Image loading is paused while the list is dragged or settling and resumed
                    // once it is idle; the context check skips Glide when the fragment is
                    // detached.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        LogUtil.i("停止加载图片", BaseRecyclerAdapter.class, 158);
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    } else {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        onDataLoaded(true);
    }

    private boolean onDataLoaded(final boolean refresh) {
        // A false return means nothing was requested, either because a request is in flight or
        // because of the check below.
        if (isLoading) {
            return false;
        }
        isLoading = true;
        // When resetPageOrLoadAll reports true, the pull gesture and load-more view are finished
        // and hidden without sending a request, and isLoading stays true.
        if (resetPageOrLoadAll(refresh)) {
            finishPullAction(mPullLayout);
            loadMoreView.onActionFinished();
            loadMoreView.setVisibility(View.GONE);

            return false;
        }
        JSONObject data = new JSONObject();
        // A refresh always asks for page 1; a load-more asks for the page after the last one
        // requested.
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        data.put("page", page);

        showLoading(getContext());
        HttpService.mallService.orderList(data, new DataServiceHandle() {
            @Override
            public void Success(JSONObject results, String data) {
                try {
                    // The flag is cleared first, so a new pull can start even if parsing below
                    // fails.
                    isLoading = false;
                    hideLoading();
                    finishPullAction(mPullLayout);

                    // Orders are read from the "list" array of the response; a missing array
                    // throws and is caught, leaving the list unchanged.
                    List<MeOrder> datas = JSON.parseArray(results.getJSONArray("list").toString(), MeOrder.class);
                    updateFeedList(datas, refresh);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject o) {
                isLoading = false;
                // Only a failed load-more moves the page back, so the next pull retries the same
                // page; for example, page 3 failing returns page to 2.
                if (!refresh) {
                    page--;
                }
                hideLoading();
                finishPullAction(mPullLayout);
            }
        });

        return true;
    }

    public void updateFeedList(final List<MeOrder> datas, final boolean refresh) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty page shows a no-more-data toast and leaves the current rows in place,
                // even on refresh.
                if (datas.size() == 0) {
                    ToastUtil.show(getContext(), getResources().getString(R.string.no_more_data));
                } else {
                    if (refresh) {
                        if (datas != null && datas.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        }
                        // A refresh replaces all rows, while a load-more appends to the rows
                        // already shown.
                        mAdapter.setData(datas);
                    } else {
                        mAdapter.append(datas);
                    }
                }
            }
        });
    }

    private void onRefreshData() {
        onDataLoaded(true);
        // The list jumps to the top and the load-more view is shown again, since the early exit in
        // onDataLoaded may have hidden it.
        mRecyclerView.scrollToPosition(0);
        loadMoreView.setVisibility(View.VISIBLE);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }

    public void delete(String uid) {
        JSONObject data = new JSONObject();
        data.put("to_uid", uid);
        data.put("status", "0");
        // Sends to_uid with status "0" to the shield endpoint; the success toast shows the string
        // the server returns and the error toast shows its "message" field.
        HttpService.feedService.shield(data, new DataServiceHandle() {
            @Override
            public void Success(JSONObject results, String data) {
                try {
                    ToastUtil.show(getContext(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Error(JSONObject o) {
                ToastUtil.show(getContext(), o.getString("message"));
            }
        });
    }
}
