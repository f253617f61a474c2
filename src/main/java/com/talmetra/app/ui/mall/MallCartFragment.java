/*
 * Shows the cart as a list of stores, each row holding product thumbnails, first-SKU prices and a
 * store total read from Cart, and redraws it through onDataLoaded whenever it may have changed.
 * Creating the view binds the layout, sets up the top bar, sends the cart's product ids to
 * mallService.getCartProducts for checking, builds the pull layout and adapter, and only then
 * registers with EventBus. Clearing all, deleting a store or the sticky ebus_refresh_cart_data
 * event each reload the list. The buy button asks storeDetail whether the store is open, then
 * opens MallOrderFragment or a closed-store dialog.
 */
package com.talmetra.app.ui.mall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.MallService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.dialog.IKnowDialog;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.LogUtil;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallCartFragment extends BaseFragment {

    /**
     * These four fields stay null until ButterKnife.bind runs in onCreateView through
     * MallCartFragment_ViewBinding, so nothing may touch them earlier.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;

    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.emptyView)
    QMUIEmptyView emptyView;

    private BaseRecyclerAdapter<Store> mAdapter;

    private int page = 1;

    private int totalPage = 1;

    @Override
    protected View onCreateView() {
        // Inflated without a parent, so layout_ attributes on the layout's root element are not
        // applied here.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_cart,null);
        // Binding must come before initTopbar and initData, which both use the bound views.
        ButterKnife.bind(this,root);

        initTopbar();

        initData();

        // Registering only after initData has created mAdapter matters: a sticky EventBusMsg
        // already held by EventBus is delivered to onEvent during this call, and the reload it
        // triggers uses the adapter.
        EventBus.getDefault().register(this);
        setStatusBarColor(getActivity());

        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("购物车");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
            }
        });
        mTopBar.addRightTextButton("清空",QMUIViewHelper.generateViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAll();
            }
        });
    }

    /**
     * Sticky with the default posting thread mode: it runs on whichever thread posted, and at
     * registration it receives the last sticky EventBusMsg, whatever its key. Other keys are
     * ignored, and the reload moves to the UI thread in updateStoreList.
     */
    @Subscribe(sticky = true)
    public void onEvent( EventBusMsg msg) {
        switch (msg.getKey()) {
            case "ebus_refresh_cart_data":
                onDataLoaded(true);
                break;
        }
    }

    /**
     * Clears the stored cart, redraws from the cart data, then broadcasts; that sticky event also
     * comes back to this fragment's onEvent and reloads once more.
     */
    private void removeAll() {
        Cart.clear(getContext());
        onDataLoaded(true);
        notifyRefreshCart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor(getActivity());
    }

    /**
     * Starts the product check request before any view wiring, and ends with a first synchronous
     * load of the local cart so rows appear without waiting for the server.
     */
    private void initData() {

        //获取购物车内商品详情
        getCartProducts();

        // Any pull waits 3000 ms; only a pull from the top edge reloads and jumps to the first
        // row, but every action, top or not, is released through finishActionRun.
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            onRefreshData();
                        }
                        mPullLayout.finishActionRun(pullAction);
                    }
                }, 3000);
            }
        });

        //新建一个LinearLayoutManager 用于设置RecyclerView的布局格式
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
        });

        (mAdapter = new BaseRecyclerAdapter<Store>(getContext(), null) {
            @Override
            public void bindData(RecyclerViewHolder holder, int position, Store item) {
                holder.setText(R.id.store_name, item.getName());
                // Store total comes from Cart.getStoreProductPrice for this store id, formatted by
                // CommonUtil.bigDecimal2fixed with the euro string appended.
                holder.setText(R.id.total_price, CommonUtil.bigDecimal2fixed(Cart.getStoreProductPrice(item.getStore_id())) + getString(R.string.money_euro));

                // The product strip is rebuilt on each bind because a recycled row still holds the
                // previous store's product views.
                initProducts(item.getProducts(), (LinearLayout) holder.getView(R.id.product_group));

                holder.setClickListener(R.id.store_name_div, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The store page is started first and the store id then posted sticky, so
                        // MallStoreFragment receives it whenever it registers, even after this
                        // post.
                        startFragment(new MallStoreFragment());
                        //推送数据到下级页面
                        JSONObject params = new JSONObject();
                        params.put("storeId", item.getStore_id());
                        EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_store_data", params));
                    }
                });

                holder.setClickListener(R.id.btn_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Cart.remove(getContext(), item.getStore_id());
                        onDataLoaded(true);
                        notifyRefreshCart();
                    }
                });

                holder.setClickListener(R.id.btn_buy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkPermission(getContext())) {
                            JSONObject params = new JSONObject();
                            // The same params object is later given storeId and storeName and
                            // posted to the order page, so it carries store_id as well.
                            params.put("store_id", item.getStore_id());

                            //数据二次加载中
                            QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                    .create();
                            tipDialog.show();

                            //获取商店信息
                            HttpService.mallService.storeDetail(params, new DataServiceHandle() {
                                @Override
                                public void Success(JSONObject data, String message) {
                                    tipDialog.dismiss();

                                    //数据处理
                                    Store storeDetail = JSONObject.parseObject(data.toJSONString(), Store.class);
                                    //数据拼装
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any is_onservice other than the string "0",
                                            // including null, counts as open: "1" leads to the
                                            // order page, "0" to the closed dialog with the
                                            // store's servicemsg.
                                            if (storeDetail != null
                                                    && !"0".equals(storeDetail.getIs_onservice()))//如果商店开启了营业
                                            {
                                                //进入下单页面
                                                startFragment(new MallOrderFragment());
                                                //推送数据到下级页面
                                                params.put("storeId", item.getStore_id());
                                                params.put("storeName", item.getName());
                                                // Posted after startFragment and sticky, so
                                                // MallOrderFragment gets the store data once it
                                                // subscribes.
                                                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_store_data", params));
                                            } else {
                                                //店铺关闭组件
                                                showStoreCloseDialog(storeDetail.getServicemsg());
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void Error(JSONObject data) {
                                    tipDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_mall_cart_store;
            }
        }).setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // 开启RecyclerView的缓存机制，提高大量item渲染的性能
        mRecyclerView.setItemViewCacheSize(50);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // 滚动时暂停图片加载，停止滚动后恢复
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // 如果列表滚动或惯性滚动时，暂停图片加载
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        LogUtil.i("停止加载图片", BaseRecyclerAdapter.class, 158);
                        if (getContext() != null) {
                            Glide.with(getContext()).pauseRequests();
                        }
                    }
                    // 停止滚动时，恢复图片加载
                    else {
                        if (getContext() != null) {
                            Glide.with(getContext()).resumeRequests();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //第一次查询数据
        onDataLoaded(true);
    }

    /**
     * Replaces every child of productGroup with one inflated view per product; each product is
     * expected to have at least one SKU, whose first price is shown.
     */
    private void initProducts(List<Product> products, LinearLayout productGroup) {
        productGroup.removeAllViews();
        for (Product item : products) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mall_store_product_recommen, null);
            MyImageView productImg = view.findViewById(R.id.item_img);
            // The image is set only when the list has an entry, and then from its first URL;
            // otherwise the inflated default stays.
            if (item.getImage() != null && item.getImage().size() > 0) {
                productImg.setImageURL((String) item.getImage().get(0));
            }
            TextView productPrice = view.findViewById(R.id.item_price);
            productPrice.setText(CommonUtil.bigDecimal2fixed(((ProductSku) item.getProduct_sku().get(0)).getPrice()) + getString(R.string.money_euro));
            productGroup.addView(view);
        }
    }

    /**
     * Reads the cart synchronously on the calling thread; if that throws, the exception is printed
     * and the shown list stays as it was.
     */
    private void onDataLoaded(final boolean refresh) {
        try {
            List<Store> arr = Cart.getCartData(getContext());
            updateStoreList(arr, refresh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refresh replaces the adapter data and shows emptyView only when it is empty; otherwise datas
     * is appended.
     */
    public void updateStoreList(final List<Store> datas, final boolean refresh) {
        // Wrapped in runOnUiThread so callers on EventBus or network threads can use it; on the
        // main thread it runs at once. getActivity() must not be null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    // An empty or null list shows emptyView; a list of two stores hides it.
                    emptyView.setVisibility(datas != null && datas.size() > 0 ? View.GONE : View.VISIBLE);
                    mAdapter.setData(datas);
                } else {
                    mAdapter.append(datas);
                }
            }
        });
    }

    private void onRefreshData() {
        onDataLoaded(true);
        mRecyclerView.scrollToPosition(0);
    }

    private void onLoadMore() {
        onDataLoaded(false);
    }

    private void notifyRefreshCart(){
        // Same key that onEvent handles, with an empty string as payload; being sticky, it also
        // reaches screens that register later, until another sticky EventBusMsg replaces it.
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", ""));
    }

    private void showStoreCloseDialog(String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IKnowDialog dialog = new IKnowDialog(getContext());
                dialog.setData("店铺关闭中", msg);
                dialog.setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    private void getCartProducts() {
        // An empty cart sends no request and shows no dialog. Otherwise the ids are joined with
        // commas, e.g. ids 12 and 7 give "12,7," and then "12,7" once the trailing comma is cut.
        List<Product> products = Cart.getAllProducts(MallCartFragment.this.getContext());
        if(products != null && products.size()>0){
            String productIds = "";
            if (products != null && products.size() > 0) {
                for (Product item : products) {
                    productIds += item.getProduct_id() + ",";
                }
            }

            if (productIds.endsWith(",")) {
                productIds = productIds.substring(0, productIds.length() - 1);
            }

            JSONObject params = new JSONObject();
            params.put("product_ids", productIds);

            //数据二次加载中
            QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在校验购物车商品...")
                    .create();
            tipDialog.show();

            //获取购物车商品信息
            HttpService.mallService.getCartProducts(params, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    tipDialog.dismiss();
                    //处理商品 失效 库存不足 等
                    List<Product> productArr = JSONArray.parseArray(data.getString("list"), Product.class);

                    //check products
                    Map checkResult = MallOrderFragment.checkProducts(productArr);
                    String msg = (String) checkResult.get("invalidProducts");
                    if(StringUtils.isNotEmpty(msg)){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeleteInvalidProductDialog(msg);
                            }
                        });
                    }

                    // Both refresh events are posted whatever the check found; the cart one comes
                    // back to this fragment's onEvent and redraws the list.
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", null));
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_product_data", null));
                }

                @Override
                public void Error(JSONObject data) {
                    tipDialog.dismiss();
                    // On failure the server's message field is toasted through showWithLooper and
                    // the cart is left as it was.
                    ToastUtil.showWithLooper(getContext(), data.getString("message"));
                }
            });
        }

    }


    private void showDeleteInvalidProductDialog(String msg) {
        if(StringUtils.isNotEmpty(msg)){
            IKnowDialog dialog = new IKnowDialog(getContext());
            dialog.setData("商品已下架", msg);
            dialog.setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
