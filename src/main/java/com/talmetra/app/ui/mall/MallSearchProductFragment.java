/*
 * Shows one store's products that match a search query, with pull-to-refresh and load-more, plus
 * and minus buttons on each row, a bottom-sheet cart and a checkout button. The store id, store
 * name and query come from the fragment arguments, and the first refresh is started from
 * initRecycleView once the adapter exists. Every cart change goes through the static Cart methods
 * and then posts a sticky EventBus refresh message so other screens can catch up. Rows are redrawn
 * by removing and re-adding the same adapter item, which makes the adapter bind it again with the
 * fresh Cart count.
 */
package com.talmetra.app.ui.mall;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.R;
import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.base.BaseRecyclerAdapter;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.base.RecyclerViewHolder;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.ui.components.ScrollSpeedLinearLayoutManger;
import com.talmetra.app.utils.CommonUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.uitools.ToastUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLayout;
import com.qmuiteam.qmui.widget.pullLayout.QMUIPullLoadMoreView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MallSearchProductFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreateView. It scopes the product request, the cart sheet,
     * checkout and the bottom cart bar to one store.
     */
    private String storeId;
    private String storeName;
    /**
     * Search text. It becomes the title, the request's "q" field, and the placeholder sent back
     * when leaving.
     */
    private String q;
    private QMUIPullLayout.PullAction pullAction;
    /**
     * Holds the search results. updateProduct and getPosition also read it when redrawing rows
     * after cart changes.
     */
    private BaseRecyclerAdapter<Product> mAdapter;
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.pull_layout)
    QMUIPullLayout mPullLayout;
    @BindView(R.id.load_more_view)
    QMUIPullLoadMoreView loadMoreView;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.cart_product_count)
    QMUIRoundButton cartProductCount;
    @BindView(R.id.cart_price)
    TextView cartPrice;
    @BindView(R.id.cart_express_fee)
    TextView cartExpressFee;
    @BindView(R.id.cart_num_view)
    ConstraintLayout cartNumView;
    @BindView(R.id.cart_view)
    ConstraintLayout cartView;
    @BindView(R.id.btn_buy)
    Button btnBuy;
    @BindView(R.id.root_view)
    ConstraintLayout rootView;
    @BindView(R.id.image_cart)
    MyImageView imageCart;

    @Override
    protected View onCreateView() {
        // ButterKnife binds the @BindView fields to this root. The arguments are then read, and
        // only after that are the topbar and list set up, since both use storeId and q.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_product, null);
        ButterKnife.bind(this, root);
        setStatusBarColor(getActivity());
        if(getArguments()!=null){
            storeId=getArguments().getString("storeId");
            storeName=getArguments().getString("storeName");
            q=getArguments().getString("q");
        }
        initTopbar();
        initData();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    private void initTopbar() {
        mTopBar.setTitle("搜索结果："+q);
        // The back button pops this fragment and then posts a sticky message with type 3 and the
        // current query. A sticky post stays available, so the search screen still gets it if it
        // subscribes after this post.
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStack();
                JSONObject obj = new JSONObject();
                obj.put("type",3);
                obj.put("placeholder",q);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_search_data",obj));

            }
        });
    }
    private void initData() {
        initRecycleView();

    }


    //数据加载事件
    private void onDataLoaded(boolean isRefresh) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("store_id",storeId);
            obj.put("product_type","");
            obj.put("all","1");
            obj.put("page",page);
            obj.put("q",q);

            showLoading(getContext());
            // The loading indicator shown above is hidden on both success and error. If parsing
            // the "list" array throws, the exception is only printed and the list stays as it was.
            HttpService.mallService.productList(obj, new DataServiceHandle() {
                @Override
                public void Success(JSONObject data, String message) {
                    try {
                        hideLoading();
                        JSONArray array=data.getJSONArray("list");
                        List<Product> results=JSON.parseArray(array.toString(),Product.class);
                        updateListView(results,isRefresh);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void Error(JSONObject data) {
                   hideLoading();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on the UI thread because the network callback's thread is not fixed here. In the append
     * case, items go in one by one from the current end. With 10 items shown and 5 returned, they
     * land at indexes 10 to 14 in their original order.
     */
    public void updateListView(final List<Product> datas,boolean isRefresh){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isRefresh){
                    mAdapter.setData(datas);
                }else{
                    int index=mAdapter.getItemCount();
                    for(Product item:datas){
                        mAdapter.add(index,item);
                        index++;
                    }

                }

            }
        });
    }
    private void updateCartView(JSONObject data){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip="";
                String full=data.getString("full");
                String basic_freight=data.getString("basic_freight");
                basic_freight= CommonUtil.bigString2fixed(basic_freight);
                tip= CommonUtil.formatByParams(getString(R.string.mall_cart_express),new Object[]{basic_freight,full});
                cartExpressFee.setText(tip);

            }
        });
    }

    /**
     * The scroll to the top happens right after the request is sent, not after the new data
     * arrives.
     */
    private void onRefreshData() {
        onDataLoaded(true);
        mRecyclerView.scrollToPosition(0);
    }

    public void onLoadMore() {
       onDataLoaded(false);
    }


    /**
     * Wires the pull layout, sets up the list and its adapter, and then starts the first load. The
     * adapter must exist before onRefreshData, because updateListView writes into mAdapter.
     */
    private void initRecycleView() {
        mPullLayout.setActionListener(new QMUIPullLayout.ActionListener() {
            @Override
            public void onActionTriggered(final QMUIPullLayout.PullAction pullAction) {
                // The pull is handled in a zero-delay post, so the load starts on a later pass of
                // the message loop rather than inside the pull callback. A top pull refreshes and
                // a bottom pull loads more. The action is then handed to setPullAction.
                mPullLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_TOP) {
                            onRefreshData();
                        } else if (pullAction.getPullEdge() == QMUIPullLayout.PULL_EDGE_BOTTOM) {
                            onLoadMore();
                        }
                        setPullAction(pullAction);
                    }
                }, 0);
            }
        });
        mPullLayout.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // This ScrollSpeedLinearLayoutManger replaces the manager set just above, so it is the one
        // the list uses.
        RecyclerView.LayoutManager layoutManager = new ScrollSpeedLinearLayoutManger(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new BaseRecyclerAdapter<Product>(getContext(), null) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_mall_store_product;
            }

            // Binds one product row. The first image is shown, along with the price in euros and a
            // struck-through source price. The buy count comes from Cart and the stock note from
            // the first SKU. Stock is the first SKU's stock string parsed as an int, so a
            // non-numeric value throws while binding. A product with no SKUs counts as stock 0 and
            // shows the out-of-stock note.
            @Override
            public void bindData(final RecyclerViewHolder holder, int position, final Product item) {
                if(item.getImage()!=null&&item.getImage().size()>0) {
                    holder.getNetImageView(R.id.item_pic).setImageURL(item.getImage().get(0));
                }
                holder.setText(R.id.item_name,item.getName());
                String price= CommonUtil.bigDecimal2fixed(item.getPrice())+getResources().getString(R.string.money_euro);
                holder.setText(R.id.item_price,price);
                BigDecimal sourcePriceValue=item.getSource_price();
                String paramStr=CommonUtil.parseSourcePrice(getContext(),sourcePriceValue);
                holder.setText(R.id.item_source_price,paramStr);
                holder.getTextView(R.id.item_source_price).getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
                int currentNum=Cart.getProductNum(getContext(),item.getProduct_id());
                setBuyNum(holder,currentNum,item.getStore_id());
                //库存
                int stock=0;
                if(item.getProduct_sku()!=null&&item.getProduct_sku().size()>0) {
                    stock=Integer.parseInt(item.getProduct_sku().get(0).getStock());
                }
                TextView stockTip=holder.getTextView(R.id.stock_tip);
                if (stock==0) {
                    stockTip.setVisibility(View.VISIBLE);
                    stockTip.setText(getResources().getString(R.string.mall_stock_tip_1));
                }else{
                    stockTip.setVisibility(View.GONE);
                }
                // The plus button re-reads stock when clicked. It only adds while the cart count
                // is below stock: with stock 3 and 3 in the cart it shows the shortage toast
                // instead. The cart add itself happens later, at the end of the fly-to-cart
                // animation in showAnimate, not here.
                holder.setClickListener(R.id.item_jia_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<ProductSku> skuList=item.getProduct_sku();
                        int stock=0;
                        if(skuList!=null&&item.getProduct_sku().size()>0) {
                            stock=Integer.parseInt(item.getProduct_sku().get(0).getStock());
                        }
                        if(stock==0){
                            ToastUtil.show(getContext(),getResources().getString(R.string.mall_stock_tip_1));
                        }else{
                            int currentNum=Cart.getProductNum(getContext(),item.getProduct_id());
                            if(currentNum<stock) {
                                showAnimate(holder.getImageView(R.id.item_jia_btn),item,holder);
                            }else {
                                ToastUtil.show(getContext(),"库存不足");
                            }
                        }

                    }
                });
                // Cart.remove returns the count left for this product. setBuyNum hides the minus
                // button when that count reaches 0 and also refreshes the bottom cart bar.
                holder.setClickListener(R.id.item_jian_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ret=Cart.remove(getContext(),item.getStore_id(),item.getProduct_id());
                        setBuyNum(holder,ret,item.getStore_id());
                        notifyRefreshCart();
                    }
                });

            }
        };
        // Tapping a row opens the detail fragment and then posts the product id as a sticky
        // message, which the new fragment can still receive after it registers.
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Product item = mAdapter.getItem(position);
                    startFragment(new MallProductDetailFragment());
                    EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_product_id", item.getProduct_id()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        onRefreshData();
    }

    /**
     * With a count of 0 the row shows an empty count and no minus button, so a product cannot be
     * taken below zero from the list. It then always refreshes the bottom cart bar for the given
     * store.
     */
    private void setBuyNum(RecyclerViewHolder holder,int currentNum,String storeId) {
        if(currentNum>0){
            holder.setText(R.id.item_buy_num,""+currentNum);
            holder.getImageView(R.id.item_jian_btn).setVisibility(View.VISIBLE);
        }else {
            holder.setText(R.id.item_buy_num,"");
            holder.getImageView(R.id.item_jian_btn).setVisibility(View.GONE);
        }
        updateCartInfo(storeId);
    }
    /**
     * Fills the bottom bar from Cart's totals for one store. An empty store shows "0" plus the
     * euro sign and hides the count badge.
     */
    private void updateCartInfo(String storeId){
        //更新购物信息
        int productNum=Cart.getStoreProductNum(storeId);
        String price=getString(R.string.money_euro);
        if(productNum>0) {
            cartProductCount.setVisibility(View.VISIBLE);
            cartProductCount.setText(""+productNum);
            cartPrice.setText(CommonUtil.bigDecimal2fixed(Cart.getStoreProductPrice(storeId))+price);
        }else {
            cartPrice.setText("0"+price);
            cartProductCount.setVisibility(View.GONE);
        }

    }
    /**
     * Goes to the order screen only if checkPermission passes and this store's cart is non-empty.
     * The store id and name are posted as a sticky message after the order fragment is started, so
     * it can pick them up when it registers.
     */
    @OnClick(R.id.btn_buy)
    public void go2Buy(){
        boolean loggedIn=checkPermission(getContext());
        if(loggedIn) {
            List<Product> cartList = Cart.getProductListFromStore(getContext(), storeId);
            if(cartList!=null&&cartList.size()>0){
                startFragment(new MallOrderFragment());
                JSONObject obj = new JSONObject();
                obj.put("storeId", storeId);
                obj.put("storeName", storeName);
                EventBus.getDefault().postSticky(new EventBusMsg("ebus_get_order_store_data", obj));
            }
        }
    }
    private void notifyRefreshCart(){
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data",""));
    }

    /**
     * Opens the cart sheet only when this store's cart has products. The sheet is kept in the
     * field so refreshCart can dismiss it once the cart empties.
     */
    @OnClick(R.id.cart_view)
    public void showCart(){
       //显示购物车
      List<Product> productList=Cart.getProductListFromStore(getContext(),storeId);
      if(productList!=null&&productList.size()>0){
          sheet= new QMUIBottomSheet(getContext());
          final View cartDetail= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_cart_detail, null);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT
          );
          // The product ids are read before Cart.remove(storeId) clears the store, since
          // afterwards the list would be empty. refreshCart then finds no products and dismisses
          // the sheet.
          cartDetail.findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  List<Product> products=Cart.getProductListFromStore(getContext(),storeId);
                  for(Product item:products){
                      updateProduct(item.getProduct_id());
                  }
                  Cart.remove(getContext(),storeId);
                  refreshCart(cartDetail);
              }
          });
          cartDetail.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  sheet.dismiss();
              }
          });
          refreshCart(cartDetail);
          sheet.addContentView(cartDetail,layoutParams);
          sheet.setRadius(0);
          sheet.show();
      }
    }
    QMUIBottomSheet sheet;
    /**
     * Builds one 100dp row per cart product inside the sheet. It reuses the list row layout and
     * shows the cart quantity from product.getNum(). Each row's buttons change Cart directly, then
     * redraw the matching search-result row through updateProduct and post a cart refresh message.
     */
    private void addProduct(List<Product> productList, LinearLayout itemContainer, View cartDetail) {
        for(final Product product:productList) {
            View item= LayoutInflater.from(getActivity()).inflate(R.layout.item_mall_store_product, null);
            MyImageView pic=item.findViewById(R.id.item_pic);
            if(product.getImage()!=null&&product.getImage().size()>0) {
                pic.setImageURL(product.getImage().get(0));
            }
            TextView name=item.findViewById(R.id.item_name);
            name.setText(product.getName());
            TextView price=item.findViewById(R.id.item_price);
            String value= CommonUtil.bigDecimal2fixedEURO(getContext(),product.getPrice());
            price.setText(value);
            TextView sourcePrice=item.findViewById(R.id.item_source_price);
            BigDecimal sourcePriceValue=product.getSource_price();
            String sourcePriceStr=CommonUtil.parseSourcePrice(getContext(),sourcePriceValue);
            sourcePrice.setText(sourcePriceStr);
            sourcePrice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG);
            TextView size=item.findViewById(R.id.item_buy_num);
            size.setText(""+product.getNum());
            final TextView buyNumView=size;
            itemContainer.addView(item,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(100)));
            item.findViewById(R.id.item_jian_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the count drops to 0, the quantity is hidden and the whole sheet is
                    // rebuilt, which drops this row. If that was the last product, refreshCart
                    // closes the sheet.
                    int num=Cart.remove(getContext(),product.getStore_id(),product.getProduct_id());
                    if(num>0){
                        buyNumView.setText(""+num);
                    }else {
                        buyNumView.setVisibility(View.GONE);
                        refreshCart(cartDetail);
                    }
                    notifyRefreshCart();
                    updateProduct(product.getProduct_id());
                }
            });
            item.findViewById(R.id.item_jia_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentNum=Cart.getProductNum(getContext(),product.getProduct_id());
                    //库存
                    List<ProductSku> skuList=product.getProduct_sku();
                    // A cart product with no SKU list is treated as out of stock. Its product id
                    // is also reported as an analytics event.
                    if(skuList==null||skuList.size()==0){
                        ToastUtil.show(getContext(),"库存不足");
                        HashMap<String, String> map = new HashMap<>();
                        map.put("productId", product.getProduct_id());
                        MobclickAgent.onEvent(getContext(), "EVENT002", map);
                        return;
                    }
                    int stock=Integer.parseInt(product.getProduct_sku().get(0).getStock());
                    // Adds only while the cart count is below the first SKU's parsed stock.
                    // checkHasExpress returns false, so this add branch runs whenever there is
                    // stock.
                    if(currentNum<stock) {
                        if(!checkHasExpress(getContext(),product)){
                            int num=Cart.add2Cart(getContext(),product);
                            buyNumView.setText(""+num);
                            notifyRefreshCart();
                            updateProduct(product.getProduct_id());
                        }

                    }else {
                        ToastUtil.show(getContext(),"库存不足");
                    }

                }
            });

        }

    }
    /**
     * Clears and rebuilds the sheet's product rows from the current Cart contents on every call.
     * With nothing left, it dismisses the sheet if one was opened. Either way it posts a cart
     * refresh message.
     */
    private void refreshCart(View cartDetail){
        LinearLayout itemContainer=cartDetail.findViewById(R.id.product_list);
        itemContainer.removeAllViews();
        List<Product> productList=Cart.getProductListFromStore(getContext(),storeId);
        if(productList!=null&&productList.size()>0) {

            addProduct(productList,itemContainer,cartDetail);
        }else if(sheet!=null){
            sheet.dismiss();
        }
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data",""));
    }
    /**
     * Removing the item and adding it back at the same position makes the adapter bind that row
     * again. The new bind reads the latest cart count from Cart. Products not in the search
     * results (pos -1) are ignored.
     */
    private void updateProduct(String productId) {
        int pos=getPosition(productId);
        if(pos>-1){
            Product item=mAdapter.getItem(pos);
            View view= LayoutInflater.from(getActivity()).inflate(R.layout.item_mall_store_product, null);
            mAdapter.remove(pos);
            mAdapter.add(pos,item);
        }
    }
    /**
     * Linear search that returns the first index whose product id equals productId, or -1 when the
     * list is empty or has no match. A null productId throws here.
     */
    private int getPosition(String productId){
        List<Product> datas=mAdapter.getItems();
        if(datas!=null&&datas.size()>0){
            for(int i=0;i<datas.size();i++){
                Product item=datas.get(i);
                if(productId.equals(item.getProduct_id())){
                    return i;
                }
            }
        }
        return -1;
    }

    //加入购物车动画
    private void showAnimate(ImageView image, Product obj, RecyclerViewHolder holder) {
        // Makes a temporary 20dp icon at the plus button's window position and flies it to the
        // cart image. The end point is shifted right and up by half the cart image's width.
        // Example: start (100, 800) and a cart at (40, 1600) with width 60 give an end of (70,
        // 1570), so the moves are -30 in x and 770 in y.
        final ImageButton ib = new ImageButton(getContext());
        ib.setBackgroundResource(R.mipmap.shop_kinson);
        int[] start_location = new int[2];
        int[] end_location = new int[2];
        image.getLocationInWindow(start_location);
        imageCart.getLocationInWindow(end_location);// 购物车图片的坐标位置。
        end_location[0] = end_location[0] + imageCart.getWidth() / 2;
        end_location[1] = end_location[1] - imageCart.getWidth() / 2;
        ib.setX(start_location[0]);
        ib.setY(start_location[1]);
        rootView.addView(ib, QMUIDisplayHelper.dpToPx(20), QMUIDisplayHelper.dpToPx(20)); // 大小为 20dp
        AnimationSet animationSet = new AnimationSet(false);
        // X and Y are separate translations, with acceleration on Y only, so the icon moves
        // steadily sideways while dropping faster and faster. This gives a curved path over 300ms.
        TranslateAnimation translateAnimationX = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                end_location[0] - start_location[0] , Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        TranslateAnimation translateAnimationY = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, end_location[1] - start_location[1]);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        animationSet.addAnimation(translateAnimationX);
        animationSet.addAnimation(translateAnimationY);
        animationSet.setDuration(300);// 动画的执行时间
        ib.startAnimation(animationSet);
        // 动画监听事件
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {

            }
            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // On completion, the icon removal and the cart add are posted to run later on this
                // thread's looper instead of inside the animation callback. The cart count and the
                // bottom bar only change after the animation, and only if checkHasExpress returns
                // false.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(ib);
                        if(!checkHasExpress(getContext(),obj)){
                            int productNum=Cart.add2Cart(getContext(),obj);
                            setBuyNum(holder,productNum,obj.getStore_id());
                            notifyRefreshCart();
                        }


                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * Returns false for every context and product, so each caller's add-to-cart branch always
     * runs.
     */
    public static boolean checkHasExpress(Context context, Product product) {
        return false;
    }

}
