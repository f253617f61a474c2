/*
 * Lists the products of one order from a snapshot passed in the "snapshot" argument. onCreateView
 * parses that JSON string, takes its inner "snapshot" object, and parses each value into a
 * SnapshotProduct in productList. initData then inflates one row per product into productGroup,
 * showing the first image URL and the name. When the product has SKUs, the row also shows the
 * first SKU's price, divided by 100, and its quantity. The list must be filled before initData
 * runs, because initData reads it once and builds the rows.
 */
package com.talmetra.app.ui.mall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talmetra.app.R;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.pojo.SnapshotProduct;
import com.talmetra.app.ui.base.BaseFragment;
import com.talmetra.app.ui.components.MyImageView;
import com.talmetra.app.utils.CommonUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 订单商品
 */
public class MallOrderProductsFragment extends BaseFragment {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.product_group)
    LinearLayout productGroup;

    /**
     * Filled in onCreateView before initData reads it. The order follows the key set iteration of
     * the parsed snapshot object.
     */
    List<SnapshotProduct> productList = new ArrayList();

    @Override
    protected View onCreateView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mall_order_products, null);
        setStatusBarColor(getActivity());
        ButterKnife.bind(this, root);

        if (getArguments() != null) {
            Gson gson = new Gson();
            String snapshot = getArguments().getString("snapshot");

            // A null or empty argument leaves productList empty, so initData adds no rows.
            if (StringUtils.isNotEmpty(snapshot)) {
                JSONObject snapshotJson = JSONObject.parseObject(snapshot);
                JSONObject jsonObject = snapshotJson.getJSONObject("snapshot");

                Set<String> keys = jsonObject.keySet();

                for (String key : keys) {
                    // Each value under the inner object is read back as a string and parsed on its
                    // own as one SnapshotProduct; the keys themselves are not kept.
                    SnapshotProduct item = JSONObject.parseObject(jsonObject.getString(key), SnapshotProduct.class);
                    productList.add(item);
                }
            }

        }

        initTopbar();
        initData();

        return root;
    }

    private void initTopbar() {
        mTopBar.setTitle("订单商品");
        mTopBar.addLeftBackImageButton().setOnClickListener(v -> {
            popBackStack();
        });

    }

    private void initData() {

        if (productList != null && productList.size() > 0) {
            // Existing rows are removed first, so building again does not duplicate products.
            productGroup.removeAllViews();
            for (SnapshotProduct product : productList) {
                View pdView = LayoutInflater.from(getActivity()).inflate(R.layout.item_mall_order_detail_product, null);
                MyImageView itemPic = pdView.findViewById(R.id.item_pic);

                // The image field holds a JSON array of URL strings; only the element at index 0
                // is shown.
                String imageUrl = JSONArray.parseArray(product.getImage(), String.class).get(0);

                itemPic.setImageURL(imageUrl);

                TextView itemName = pdView.findViewById(R.id.item_name);
                itemName.setText(product.getName());


                TextView itemPrice = pdView.findViewById(R.id.item_price);
                // Price and quantity are set only when at least one SKU exists; otherwise those
                // views keep the item layout's defaults.
                if (product.getSku_infos() != null && product.getSku_infos().size() > 0) {
                    ProductSku productSku = product.getSku_infos().get(0);
                    // The SKU price is divided by 100 to two decimals, rounding down. For example,
                    // 1999 becomes 19.99 and 1234.5 becomes 12.34, before it is formatted by
                    // bigDecimal2fixedEURO.
                    itemPrice.setText(CommonUtil.bigDecimal2fixedEURO(getContext(), productSku.getPrice().divide(new BigDecimal(100), 2, BigDecimal.ROUND_DOWN)));

                    TextView itemNum = pdView.findViewById(R.id.item_num);
                    // The quantity is shown with a leading "x", so a number of 3 displays as "x3".
                    itemNum.setText("x" + productSku.getNumber());

                }

                productGroup.addView(pdView);
            }
        }
    }


}
