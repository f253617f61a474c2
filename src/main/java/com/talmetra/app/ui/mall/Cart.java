/*
 * Keeps a shopping cart grouped by store, stored through SPStorageUtils, plus three static maps
 * that cache per-product quantities and per-store totals. Each change reads the stored list of
 * stores, edits it, writes it back and then calls update. update rebuilds the maps from storage
 * and posts a sticky EventBus message so that screens can redraw. The count and price getters read
 * only the maps, so they show the cart as it was at the last refresh. A store or product is found
 * by comparing ids, and the first match is used.
 */
package com.talmetra.app.ui.mall;

import android.content.Context;

import com.talmetra.app.pojo.Product;
import com.talmetra.app.pojo.ProductSku;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.SPStorageUtils;
import com.talmetra.app.utils.uitools.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于操作缓存的商品信息的集合类
 */
public class Cart {

    // product_id, num
    public static Map<String, Integer> productNumMap = new HashMap<>();

    // store_id, num
    public static Map<String, Integer> storeProductNumMap = new HashMap<>();

    // store_id, price
    public static Map<String, BigDecimal> storeProductPriceMap = new HashMap<>();

    /**
     * Rebuilds all three maps from storage. update calls it while holding the class lock. The maps
     * are cleared first so that items no longer stored do not keep old counts. Example: products
     * with num 2 at price 3.50 and num 1 at price 1.00 give that store a count of 3 and a price of
     * 8.00.
     */
    public static void refresh(Context context) {
        productNumMap.clear();
        storeProductNumMap.clear();
        storeProductPriceMap.clear();

        List<Store> stores = SPStorageUtils.getCartInfo(context);
        if (stores != null && stores.size() > 0) {
            for (Store s : stores) {
                List<Product> products = s.getProducts();
                // A store with no products still gets entries, with count 0 and price 0.
                BigDecimal price = new BigDecimal(0);
                int num = 0;
                for (Product p : products) {
                    int n = p.getNum();
                    // This map is keyed by product id across all stores, so a later entry with the
                    // same id replaces an earlier one.
                    productNumMap.put(p.getProduct_id(), n);
                    num += n;
                    // Only the price of the first SKU counts toward the store total.
                    price = price.add(((ProductSku) p.getProduct_sku().get(0)).getPrice().multiply(new BigDecimal(n)));
                }
                storeProductNumMap.put(s.getStore_id(), num);
                storeProductPriceMap.put(s.getStore_id(), price);
            }
        }
    }

    public static synchronized void update(Context context) {
        // The maps are rebuilt before the sticky event is posted, so a subscriber run on the
        // posting thread sees the counts after this change.
        refresh(context);
        EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_cart_data", ""));
    }

    /**
     * Returns null for a store that is not in the cart, unlike the count getters, which return 0.
     */
    public static synchronized BigDecimal getStoreProductPrice(String store_id) {
        return storeProductPriceMap.get(store_id);
    }

    /**
     * Adds up the per-store counts, which gives the total quantity of all items. The result is 0
     * when the cart is empty.
     */
    public static synchronized int getTotalProductNum() {
        int n = 0;
        for (int i : storeProductNumMap.values()) {
            n += i;
        }
        return n;
    }

    public static synchronized int getStoreProductNum(String store_id) {
        Integer i = storeProductNumMap.get(store_id);
        return i == null ? 0 : i;
    }

    public static synchronized int getProductNum(Context context, String id) {
        Integer i = productNumMap.get(id);
        return i == null ? 0 : i;
    }

    /**
     * Adds one unit and returns the product's new quantity. Example: a stored quantity of 2
     * becomes 3 and 3 is returned; a product new to the cart returns 1. Stock comes from the first
     * SKU's stock string, and Integer.parseInt throws on a value that is not numeric.
     */
    public static synchronized int add2Cart(Context context, Product product) {

        // 商品库存
        int stock = Integer.parseInt(((ProductSku) product.getProduct_sku().get(0)).getStock());
        // An out-of-stock product shows a toast and returns 0 without changing storage.
        if (stock == 0) {
            ToastUtil.show(context, "该商品暂时缺货");
            return 0;
        }

        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        // Stays 1 for both paths that insert the product fresh.
        int num = 1;

        if (cartInfo != null && cartInfo.size() > 0) {
            Store storeExist = getStoreFromList(cartInfo, product.getStore_id());

            if (storeExist != null) {
                Product productCur = getProductFromList(storeExist.getProducts(), product.getProduct_id());

                if (productCur != null) {
                    num = productCur.getNum() + 1;
                    productCur.setNum(num);
                } else {
                    product.setNum(1);
                    storeExist.getProducts().add(product);
                }

            } else {
                // The new store entry holds only the id and name from the product's store info,
                // with its own empty product list.
                Store store = copyStore(product.getStore_info());
                product.setNum(1);
                store.getProducts().add(product);
                cartInfo.add(store);
            }
        } else {
            Store store = copyStore(product.getStore_info());
            product.setNum(1);
            store.getProducts().add(product);
            cartInfo = new ArrayList<>();
            cartInfo.add(store);
        }

        // The cart is written before update because refresh reads back from storage.
        SPStorageUtils.setCartInfo(context, cartInfo);
        update(context);

        return num;
    }

    /**
     * Copies only the id and name. The fresh list keeps products added to the copy out of the
     * source store's list.
     */
    public static Store copyStore(Store s) {
        Store store = new Store();
        store.setStore_id(s.getStore_id());
        store.setName(s.getName());
        store.setProducts(new ArrayList<>());
        return store;
    }

    /**
     * Takes away one unit and returns the quantity left. num starts from the cached map, so when
     * the store or product is not found, the cached count comes back and nothing is written.
     */
    public static synchronized int remove(Context context, String store_id, String product_id) {
        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        Integer numList = productNumMap.get(product_id);
        int num = numList == null ? 0 : numList;

        if (cartInfo != null && cartInfo.size() > 0) {
            Store storeExist = getStoreFromList(cartInfo, store_id);

            if (storeExist != null) {
                Product productCur = getProductFromList(storeExist.getProducts(), product_id);

                if (productCur != null) {
                    // The last unit removes the product. If it was the store's only product, the
                    // whole store is dropped so that no empty store stays stored.
                    if (productCur.getNum() == 1) {

                        if (storeExist.getProducts().size() == 1) {
                            cartInfo.remove(storeExist);
                        } else {
                            storeExist.getProducts().remove(productCur);
                        }
                        num = 0;
                    } else {
                        num = productCur.getNum() - 1;
                        productCur.setNum(num);
                    }

                    SPStorageUtils.setCartInfo(context, cartInfo);
                    update(context);
                }
            }
        }

        return num;
    }

    /**
     * Removes the product whatever its quantity, with the same rule for dropping a store. Nothing
     * is written when the product is not found.
     */
    public static synchronized void removeAll(Context context, String store_id, String product_id) {
        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        if (cartInfo != null && cartInfo.size() > 0) {
            Store storeExist = getStoreFromList(cartInfo, store_id);

            if (storeExist != null) {
                Product productCur = getProductFromList(storeExist.getProducts(), product_id);

                if (productCur != null) {
                    if (storeExist.getProducts().size() == 1) {
                        cartInfo.remove(storeExist);
                    } else {
                        storeExist.getProducts().remove(productCur);
                    }
                    SPStorageUtils.setCartInfo(context, cartInfo);
                    update(context);
                }
            }
        }
    }

    /**
     * Removes the whole store. The cart is rewritten and update runs even when that id is missing,
     * as long as the cart is not empty. Always returns true.
     */
    public static synchronized boolean remove(Context context, String store_id) {
        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        if (cartInfo != null && cartInfo.size() > 0) {
            Store storeExist = getStoreFromList(cartInfo, store_id);
            if (storeExist != null) {
                cartInfo.remove(storeExist);
            }
            SPStorageUtils.setCartInfo(context, cartInfo);
            update(context);
        }
        return true;
    }

    /**
     * Deletes the stored entry under that key, then update rebuilds the maps from whatever storage
     * returns afterward.
     */
    public static synchronized void clear(Context context) {
        SPStorageUtils.remove(context, "storage_cart_info");
        update(context);

    }

    public static synchronized Store getStoreFromList(List<Store> cartInfo, String store_id) {
        for (Store s : cartInfo) {
            if (s.getStore_id().equals(store_id)) {
                return s;
            }
        }
        return null;
    }

    public static synchronized Product getProductFromList(List<Product> products, String product_id) {
        for (Product p : products) {
            if (p.getProduct_id().equals(product_id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Replaces the whole stored cart with the given list and refreshes.
     */
    public static synchronized void setCartData(Context context, List<Store> data) {
        SPStorageUtils.setCartInfo(context, data);
        update(context);
    }

    public static synchronized List<Store> getCartData(Context context) {
        return SPStorageUtils.getCartInfo(context);
    }

    /**
     * Returns null when the cart is empty or the store is absent.
     */
    public static synchronized List<Product> getProductListFromStore(Context context, String store_id) {
        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        if (cartInfo != null && cartInfo.size() > 0) {
            Store store = getStoreFromList(cartInfo, store_id);
            if (store != null) {
                return store.getProducts();
            }
        }
        return null;
    }

    /**
     * Writes the new product list but does not call update, so the maps and subscribers keep the
     * old counts until the next update. Always returns null.
     */
    public static synchronized List<Product> setProductListFromStore(Context context, String store_id, List<Product> products) {
        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        if (cartInfo != null && cartInfo.size() > 0) {
            Store store = getStoreFromList(cartInfo, store_id);
            if (store != null) {
                store.setProducts(products);
                SPStorageUtils.setCartInfo(context, cartInfo);
            }
        }
        return null;
    }

    /**
     * Joins the products of all stores in stored order and skips null stores. Returns null, not an
     * empty list, when the cart is empty.
     */
    public static synchronized List<Product> getAllProducts(Context context) {
        List<Store> cartInfo = SPStorageUtils.getCartInfo(context);
        if (cartInfo != null && cartInfo.size() > 0) {
            List<Product> list = new ArrayList<>();
            for (Store s : cartInfo) {
                if (s != null) {
                    list.addAll(s.getProducts());
                }
            }
            return list;
        }
        return null;
    }

}
