/*
 * Part of the server stand-in (see StubServer): the /y/mall paths of MallService: the mall home,
 * store lists and search, stores with their product types and products, the cart check, prices,
 * orders (create, list, detail, cancel, parcel tracking), the wallet (red packets) and its rules,
 * and payment. The seed is seed_mall.json. The cart itself is kept by the app.
 *
 * Payment is billing: the pay paths hand the app the data it passes to the WeChat, Alipay, card and
 * PayPal SDKs or pages, and the euro bank-transfer details, but no path marks an order paid. Only a
 * test's own call does that: MallApi.of(server).markPaid(orderId) (and markShipped after it).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Keeps one server's mall state in memory. Stores and products come from the seed; products and
 * SKUs are cloned, so stock changes stay off the seed's objects. Orders and wallets are built
 * while the server runs. The routes share helpers: lines parses and checks a cart string, price
 * turns lines and a wallet balance into euro and RMB sums, and orderRow and orderDetail render
 * orders from their stored lines and the current product data. An order goes from UNPAID to
 * CANCELLED through cancelOrder, or to PAID and SHIPPED only through markPaid and markShipped.
 * Creating an order holds its stock and books the wallet deduction, and cancelling it returns
 * both. APIS maps each server weakly to its instance so that of(server) can find it.
 */
public class MallApi {

    /** Order statuses as the app reads them (order_status.status). */
    static final int CANCELLED = -1, UNPAID = 0, PAID = 1, SHIPPED = 3;

    private static final Map<StubServer, MallApi> APIS = new WeakHashMap<>();

    private final StubServer s;
    private final JSONObject rules;
    private final JSONObject moneyRules;
    private final BigDecimal rate;
    /** Stores by store_id, in seed order. */
    private final Map<String, JSONObject> stores = new LinkedHashMap<>();
    /** Products by product_id, in seed order; their skus carry the current stock. */
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** SKUs by sku_id. */
    private final Map<String, JSONObject> skus = new HashMap<>();
    /** Orders by order_id, oldest first. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** Wallets by uid: balance (RMB cents) and the records, newest first. */
    private final Map<String, JSONObject> wallets = new HashMap<>();

    private MallApi(StubServer s) {
        this.s = s;
        JSONObject seed = s.store.seed;
        rules = seed.getJSONObject("mall_rules");
        moneyRules = seed.getJSONObject("money_rules");
        rate = new BigDecimal(rules.getString("rate"));
        for (Object o : seed.getJSONArray("mall_stores")) {
            JSONObject st = (JSONObject) o;
            stores.put(st.getString("store_id"), st);
        }
        for (Object o : seed.getJSONArray("mall_products")) {
            JSONObject p = (JSONObject) ((JSONObject) o).clone();
            JSONArray own = new JSONArray();
            for (Object k : p.getJSONArray("skus")) {
                JSONObject sku = (JSONObject) ((JSONObject) k).clone();
                sku.put("product_id", p.getString("product_id"));
                own.add(sku);
                skus.put(sku.getString("sku_id"), sku);
            }
            p.put("skus", own);
            products.put(p.getString("product_id"), p);
        }
    }

    /** The mall area of a running server (for tests: markPaid, markShipped). */
    public static MallApi of(StubServer s) {
        synchronized (APIS) {
            return APIS.get(s);
        }
    }

    static void register(StubServer s) {
        MallApi m = new MallApi(s);
        synchronized (APIS) {
            APIS.put(s, m);
        }
        JSONObject seed = s.store.seed;

        // The mall home: banners, the tip picture ("new"), the store-type tiles and the
        // recommendations with their products; scountry (the country picked in the settings) keeps
        // the recommendations of that country's stores.
        s.route("/y/mall/index", r -> {
            String country = r.str("scountry");
            JSONObject data = new JSONObject();
            data.put("banners", m.banners(seed.getJSONArray("mall_banners")));
            data.put("new", m.banner(seed.getJSONObject("mall_new")));
            JSONArray types = new JSONArray();
            for (Object o : seed.getJSONArray("mall_store_types")) {
                JSONObject t = (JSONObject) o;
                JSONObject type = new JSONObject();
                type.put("store_type", t.getString("store_type"));
                type.put("name", t.getString("name"));
                type.put("image", m.abs(t.getString("image")));
                type.put("desc", t.getString("desc"));
                types.add(type);
            }
            data.put("store_types", types);
            JSONArray recommons = new JSONArray();
            for (Object o : seed.getJSONArray("mall_recommons")) {
                JSONObject rc = (JSONObject) o;
                JSONObject store = m.stores.get(rc.getString("store_id"));
                if (country != null && !country.isEmpty() && store != null && !country.equals(store.getString("country"))) {
                    continue;
                }
                JSONObject rec = new JSONObject();
                for (String k : new String[]{"title", "title_color", "vice_title", "vice_title_color", "store_id"}) {
                    rec.put(k, rc.getString(k));
                }
                rec.put("image", m.abs(rc.getString("image")));
                JSONArray ps = new JSONArray();
                for (Object id : rc.getJSONArray("products")) {
                    JSONObject p = m.products.get(String.valueOf(id));
                    if (p != null && m.shown(p)) ps.add(m.brief(p));
                }
                rec.put("products", ps);
                recommons.add(rec);
            }
            data.put("recommons", recommons);
            return data;
        });

        // The stores of one type, each with its newest products, and the type's banners.
        s.route("/y/mall/storeList", r -> {
            String type = r.str("store_type");
            JSONArray list = new JSONArray();
            for (JSONObject st : m.stores.values()) {
                if (type != null && !type.isEmpty() && !type.equals(st.getString("store_type"))) continue;
                JSONObject row = m.storeRow(st);
                JSONArray rec = new JSONArray();
                List<JSONObject> own = m.storeProducts(st.getString("store_id"));
                Collections.reverse(own);
                for (JSONObject p : own) {
                    if (rec.size() < 4) rec.add(m.brief(p));
                }
                row.put("recommen_products", rec);
                row.put("products", new JSONArray());
                list.add(row);
            }
            JSONArray banners = new JSONArray();
            for (Object o : seed.getJSONArray("mall_store_types")) {
                JSONObject t = (JSONObject) o;
                if (t.getString("store_type").equals(type) && t.getJSONArray("banners") != null) {
                    banners.addAll(m.banners(t.getJSONArray("banners")));
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            data.put("banners", banners);
            return data;
        });

        // Search: the stores (all, or the one store_id names) whose name or description holds q or
        // that have products whose name holds it; each row carries its matching products.
        s.route("/y/mall/indexSearch", r -> {
            String q = m.lower(r.str("q"));
            String storeId = r.str("store_id");
            boolean one = storeId != null && !storeId.isEmpty() && !"0".equals(storeId);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject st : m.stores.values()) {
                if (one && !storeId.equals(st.getString("store_id"))) continue;
                JSONArray hits = new JSONArray();
                for (JSONObject p : m.storeProducts(st.getString("store_id"))) {
                    if (m.lower(p.getString("name")).contains(q)) hits.add(m.brief(p));
                }
                boolean storeHit = m.lower(st.getString("name")).contains(q) || m.lower(st.getString("desc")).contains(q);
                if (!storeHit && hits.isEmpty()) continue;
                JSONObject row = m.storeRow(st);
                row.put("products", hits);
                row.put("recommen_products", new JSONArray());
                found.add(row);
            }
            JSONObject data = new JSONObject();
            data.put("list", m.page(found, r.num("page", 1), m.rules.getIntValue("store_page_size")));
            data.put("banners", new JSONArray());
            return data;
        });

        // A store's product types, in the store's order.
        s.route("/y/mall/productTypes", r -> {
            JSONObject st = m.store(r.str("store_id"));
            JSONObject data = new JSONObject();
            data.put("list", st.getJSONArray("product_types"));
            return data;
        });

        s.route("/y/mall/storeDetail", r -> m.storeDetail(m.store(r.str("store_id"))));

        // A store's products: of one type (product_type), whose name holds q; all="1" gives every
        // match in one reply, otherwise one page.
        s.route("/y/mall/productList", r -> {
            JSONObject st = m.store(r.str("store_id"));
            String type = r.str("product_type");
            String q = m.lower(r.str("q"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : m.storeProducts(st.getString("store_id"))) {
                if (type != null && !type.isEmpty() && !p.getJSONArray("types").contains(type)) continue;
                if (!m.lower(p.getString("name")).contains(q)) continue;
                list.add(m.product(p));
            }
            JSONObject data = new JSONObject();
            data.put("list", "1".equals(r.str("all")) ? list
                    : m.page(list, r.num("page", 1), m.rules.getIntValue("product_page_size")));
            return data;
        });

        s.route("/y/mall/productDetail", r -> {
            JSONObject p = m.products.get(r.str("product_id"));
            if (p == null || !m.shown(p)) throw new StubServer.ApiError(404, "商品不存在或已下架");
            JSONObject data = m.product(p);
            data.put("content", p.getString("content"));
            data.put("share", m.share(p.getString("name"), p.getString("content"), p.getJSONArray("images").getString(0),
                    "/m/default/mall/product?id=" + p.getString("product_id")));
            return data;
        });

        // The cart check: the current data of the products the cart holds (comma-separated ids);
        // a product taken off sale comes with is_show "0", so the app drops it from the cart.
        s.route("/y/mall/getCartProducts", r -> {
            JSONArray list = new JSONArray();
            String ids = r.str("product_ids");
            if (ids != null) {
                for (String id : ids.split(",")) {
                    JSONObject p = m.products.get(id.trim());
                    if (p != null) list.add(m.product(p));
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        // The price of a store's cart ("sku_id,num|sku_id,num"): goods, freight (free from the
        // store's "full"), the wallet deduction the money rules allow, the sum to pay in euros and
        // in RMB.
        s.route("/y/mall/getPriceV2", r -> {
            JSONObject user = r.user();
            JSONObject st = m.store(r.str("store_id"));
            JSONObject price = m.price(st, m.lines(st, r.str("product")), m.wallet(user.getString("uid")).getLongValue("balance"));
            JSONObject data = new JSONObject();
            data.put("list", price.getJSONObject("info"));
            JSONArray rows = new JSONArray();
            rows.addAll(price.getJSONArray("price_rows"));
            rows.addAll(price.getJSONArray("pay_rows"));
            data.put("price_list", rows);
            data.put("pay_price_ou", price.getJSONObject("info").get("pay_price_ou"));
            data.put("pay_price_rmb", price.getJSONObject("info").get("pay_price_rmb"));
            return data;
        });

        // A new order, unpaid: the stock is held and the wallet deduction taken until it is paid
        // or cancelled.
        s.route("/y/mall/createOrderV21", r -> {
            JSONObject user = r.user();
            JSONObject st = m.store(r.str("store_id"));
            if ("0".equals(st.getString("is_onservice"))) throw new StubServer.ApiError(400, st.getString("servicemsg"));
            JSONObject address = r.params.getJSONObject("address");
            if (address == null || m.blank(address.getString("name")) || m.blank(address.getString("address"))) {
                throw new StubServer.ApiError(400, "请选择收货地址");
            }
            List<JSONObject> lines = m.lines(st, r.str("product"));
            for (JSONObject line : lines) {
                JSONObject sku = m.skus.get(line.getString("sku_id"));
                JSONObject p = m.products.get(sku.getString("product_id"));
                int num = line.getIntValue("num");
                if (num > sku.getIntValue("stock")) throw new StubServer.ApiError(400, p.getString("name") + " 库存不足");
                int limit = p.getIntValue("limit_buy");
                if (limit > 0 && num > limit) throw new StubServer.ApiError(400, "该商品限购" + limit + "件：" + p.getString("name"));
            }
            String uid = user.getString("uid");
            JSONObject wallet = m.wallet(uid);
            JSONObject price = m.price(st, lines, wallet.getLongValue("balance"));
            for (JSONObject line : lines) {
                JSONObject sku = m.skus.get(line.getString("sku_id"));
                sku.put("stock", sku.getIntValue("stock") - line.getIntValue("num"));
            }
            long now = now();
            String id = String.valueOf(s.store.nextId());
            JSONObject o = new JSONObject();
            o.put("order_id", id);
            o.put("order_number", "LC" + new SimpleDateFormat("yyyyMMdd").format(new Date(now * 1000)) + id);
            o.put("uid", uid);
            o.put("store_id", st.getString("store_id"));
            o.put("status", UNPAID);
            o.put("created", now);
            o.put("lines", lines);
            o.put("address", address);
            o.put("user_remark", r.str("user_remark"));
            o.put("lack_selection", r.str("lack_selection"));
            o.put("price", price);
            o.put("pay_type", "");
            o.put("snapshot", m.snapshot(lines));
            long cents = price.getLongValue("wallet_cents");
            if (cents > 0) m.book(uid, "1", m.moneyRules.getString("deduct_des"), cents);
            m.orders.put(id, o);
            return m.orderDetail(o);
        });

        // The user's orders, newest first, one page at a time.
        s.route("/y/mall/orderList", r -> {
            String uid = r.user().getString("uid");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject o : m.orders.values()) {
                if (uid.equals(o.getString("uid"))) mine.add(0, m.orderRow(o));
            }
            JSONObject data = new JSONObject();
            data.put("list", m.page(mine, r.num("page", 1), m.rules.getIntValue("order_page_size")));
            return data;
        });

        s.route("/y/mall/orderDetailV2", r -> m.orderDetail(m.order(r)));

        // Cancel an unpaid order: the stock goes back and the wallet deduction is refunded.
        s.route("/y/mall/cancelOrder", r -> {
            JSONObject o = m.order(r);
            if (o.getIntValue("status") != UNPAID) throw new StubServer.ApiError(400, "订单当前状态不能取消");
            if (o.getJSONArray("transfer_images") != null) throw new StubServer.ApiError(400, "转账凭证审核中，订单不能取消");
            o.put("status", CANCELLED);
            for (Object l : o.getJSONArray("lines")) {
                JSONObject line = (JSONObject) l;
                JSONObject sku = m.skus.get(line.getString("sku_id"));
                sku.put("stock", sku.getIntValue("stock") + line.getIntValue("num"));
            }
            long cents = o.getJSONObject("price").getLongValue("wallet_cents");
            if (cents > 0) m.book(o.getString("uid"), "2", m.moneyRules.getString("refund_des"), cents);
            return null;
        });

        // The parcel of one of the user's shipped orders: the carrier's page and the order's steps.
        s.route("/y/mall/tracking", r -> {
            String uid = r.user().getString("uid");
            String number = r.str("tracking_number");
            for (JSONObject o : m.orders.values()) {
                if (uid.equals(o.getString("uid")) && number != null && number.equals(o.getString("tracking_number"))) {
                    return m.tracking(o);
                }
            }
            throw new StubServer.ApiError(404, "未查询到物流信息");
        });

        // The wallet: the balance and the records (RMB cents; type "1" is money spent).
        s.route("/y/mall/getUserBrokenMoney", r -> {
            JSONObject w = m.wallet(r.user().getString("uid"));
            JSONObject data = new JSONObject();
            data.put("totalmoney", String.valueOf(w.getLongValue("balance")));
            data.put("moneydetail", w.getJSONArray("details"));
            return data;
        });

        // The wallet rules, an HTML text in data (the app reads the whole reply's "data").
        s.route("/y/mall/getMoneyRule", r -> m.moneyRules.getString("rule_html"));

        // Payment. Each answers the data its SDK or page needs; none marks the order paid.
        s.route("/y/mall/wechatPayAndroid", r -> {
            JSONObject o = m.payable(r);
            JSONObject wx = m.rules.getJSONObject("wechat_pay");
            JSONObject pay = new JSONObject(true);
            pay.put("appid", wx.getString("appid"));
            pay.put("partnerid", wx.getString("partnerid"));
            // A real prepayid is returned by WeChat Pay's unified-order API. Here it is made from
            // the order number, and sign below is empty, so the WeChat SDK receives an unsigned
            // request that WeChat Pay would reject.
            pay.put("prepayid", "wx" + o.getString("order_number"));
            pay.put("packageValue", "Sign=WXPay");
            pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            pay.put("timestamp", String.valueOf(now()));
            pay.put("sign", "");
            JSONObject data = new JSONObject();
            data.put("pay_data", pay.toJSONString());
            return data;
        });
        s.route("/y/mall/alipay", r -> {
            JSONObject o = m.payable(r);
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", o.getString("order_number"));
            biz.put("total_amount", o.getJSONObject("price").getJSONObject("info").getString("pay_price_rmb"));
            biz.put("subject", m.stores.get(o.getString("store_id")).getString("name"));
            JSONObject data = new JSONObject();
            // Alipay's app payment expects an order string signed with the merchant's RSA2 key.
            // Here sign is left empty, so the string only carries the fields for the app to pass
            // on, and Alipay would not accept it as a payment.
            data.put("pay_data", "app_id=" + m.rules.getString("alipay_app_id") + "&method=alipay.trade.app.pay&charset=utf-8"
                    + "&sign_type=RSA2&version=1.0&timestamp=" + now() + "&biz_content=" + biz.toJSONString() + "&sign=");
            return data;
        });
        s.route("/y/mall/payone", r -> m.checkout(m.payable(r), "card"));
        s.route("/y/mall/paypal", r -> m.checkout(m.payable(r), "paypal"));

        // Euro bank transfer: the account to pay to and the order's reference; the proof of
        // payment is kept with the order for a person to check.
        s.route("/y/mall/transfer", r -> {
            JSONObject o = m.payable(r);
            o.put("pay_type", "欧元转账");
            JSONObject info = (JSONObject) m.rules.getJSONObject("euro_transfer").clone();
            String number = o.getString("order_number");
            info.put("orderlast6num", number.substring(Math.max(0, number.length() - 6)));
            JSONObject payData = new JSONObject();
            payData.put("ret", true);
            payData.put("info", info);
            JSONObject data = new JSONObject();
            data.put("pay_type", "transfer");
            data.put("pay_data", payData);
            return data;
        });
        s.route("/y/mall/transferimage", r -> {
            JSONObject o = m.payable(r);
            JSONArray images = r.params.getJSONArray("images");
            if (images == null || images.isEmpty() || m.blank(images.getString(0))) {
                throw new StubServer.ApiError(400, "请上传转账凭证");
            }
            o.put("pay_type", "欧元转账");
            o.put("transfer_images", images);
            return null;
        });
    }

    /**
     * For tests only (no path reaches it; payment can't be had here): marks an unpaid order paid
     * and credits the cashback the money rules give. Returns false when the order is not unpaid.
     */
    public boolean markPaid(String orderId) {
        synchronized (s.store) {
            JSONObject o = orders.get(orderId);
            if (o == null || o.getIntValue("status") != UNPAID) return false;
            o.put("status", PAID);
            o.put("paid", now());
            if (blank(o.getString("pay_type"))) o.put("pay_type", "在线支付");
            BigDecimal rmb = o.getJSONObject("price").getJSONObject("info").getBigDecimal("pay_price_rmb");
            long cents = rmb.multiply(BigDecimal.valueOf(moneyRules.getIntValue("cashback_percent")))
                    .setScale(0, RoundingMode.DOWN).longValue();
            if (cents > 0) book(o.getString("uid"), "2", moneyRules.getString("cashback_des"), cents);
            return true;
        }
    }

    /**
     * For tests only (shipping is the store's work, which no path of the app does): gives a paid
     * order its tracking number, so it shows as on its way and /y/mall/tracking answers for it.
     */
    public boolean markShipped(String orderId, String trackingNumber) {
        synchronized (s.store) {
            JSONObject o = orders.get(orderId);
            if (o == null || o.getIntValue("status") != PAID) return false;
            o.put("status", SHIPPED);
            o.put("shipped", now());
            o.put("tracking_number", trackingNumber);
            return true;
        }
    }

    // ---- stores and products

    private JSONObject store(String id) {
        JSONObject st = id == null ? null : stores.get(id);
        if (st == null) throw new StubServer.ApiError(404, "店铺不存在");
        return st;
    }

    private boolean shown(JSONObject p) {
        return "1".equals(p.getString("is_show"));
    }

    /** The store's products on sale, in seed order. */
    private List<JSONObject> storeProducts(String storeId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : products.values()) {
            if (storeId.equals(p.getString("store_id")) && shown(p)) list.add(p);
        }
        return list;
    }

    /** The store as a row of the store list / search (StoreSearch). */
    private JSONObject storeRow(JSONObject st) {
        JSONObject row = new JSONObject();
        row.put("store_id", st.getString("store_id"));
        row.put("name", st.getString("name"));
        row.put("image", abs(st.getString("image")));
        row.put("score", st.getInteger("score"));
        row.put("desc", st.getString("desc"));
        row.put("full", st.getInteger("full"));
        row.put("basic_freight", st.getBigDecimal("basic_freight"));
        return row;
    }

    /** The store as the store page reads it (Store). */
    private JSONObject storeDetail(JSONObject st) {
        JSONObject d = storeInfo(st);
        d.put("image", abs(st.getString("image")));
        d.put("score", st.getInteger("score"));
        d.put("desc", st.getString("desc"));
        d.put("shopping_remind", st.getString("shopping_remind"));
        d.put("is_onservice", st.getString("is_onservice"));
        d.put("servicemsg", st.getString("servicemsg"));
        d.put("wlcontent", st.getString("wlcontent"));
        d.put("ddcontent", st.getString("ddcontent"));
        d.put("share", share(st.getString("name"), st.getString("desc"), st.getString("image"),
                "/m/default/mall/store?id=" + st.getString("store_id")));
        return d;
    }

    /** The few store fields a product, a cart entry or an order carries (store_info). */
    private JSONObject storeInfo(JSONObject st) {
        JSONObject d = new JSONObject();
        d.put("store_id", st.getString("store_id"));
        d.put("name", st.getString("name"));
        d.put("store_name", st.getString("name"));
        d.put("full", st.getInteger("full"));
        d.put("basic_freight", st.getBigDecimal("basic_freight"));
        return d;
    }

    /** A product in short (RecommonProduct: one picture). */
    private JSONObject brief(JSONObject p) {
        JSONObject sku = p.getJSONArray("skus").getJSONObject(0);
        JSONObject b = new JSONObject();
        b.put("product_id", p.getString("product_id"));
        b.put("store_id", p.getString("store_id"));
        b.put("product_type", p.getJSONArray("types").getString(0));
        b.put("image", abs(p.getJSONArray("images").getString(0)));
        b.put("name", p.getString("name"));
        b.put("price", sku.getBigDecimal("price"));
        b.put("source_price", sku.getBigDecimal("source_price"));
        return b;
    }

    /** A product as the store page, the cart and the detail page read it (Product). */
    private JSONObject product(JSONObject p) {
        JSONObject out = brief(p);
        JSONArray images = new JSONArray();
        for (Object i : p.getJSONArray("images")) images.add(abs((String) i));
        out.put("image", images);
        out.put("type", String.join(",", p.getJSONArray("types").toJavaList(String.class)));
        out.put("limit_buy", String.valueOf(p.getIntValue("limit_buy")));
        out.put("is_show", p.getString("is_show"));
        out.put("is_sku", p.getJSONArray("skus").size() > 1 ? "1" : "0");
        JSONArray list = new JSONArray();
        for (Object k : p.getJSONArray("skus")) list.add(sku((JSONObject) k, p));
        out.put("product_sku", list);
        out.put("store_info", storeInfo(stores.get(p.getString("store_id"))));
        return out;
    }

    private JSONObject sku(JSONObject k, JSONObject p) {
        JSONObject sku = new JSONObject();
        sku.put("sku_id", k.getString("sku_id"));
        sku.put("store_id", p.getString("store_id"));
        sku.put("product_id", p.getString("product_id"));
        sku.put("image", abs(p.getJSONArray("images").getString(0)));
        sku.put("name", k.getString("name"));
        sku.put("product_name", p.getString("name"));
        sku.put("stock", String.valueOf(k.getIntValue("stock")));
        sku.put("price", k.getBigDecimal("price"));
        sku.put("source_price", k.getBigDecimal("source_price"));
        sku.put("platform_number", k.getString("platform_number"));
        return sku;
    }

    // ---- prices

    /**
     * The lines of a "sku_id,num|sku_id,num" list: each SKU must be on sale in this store; a SKU
     * named twice counts once with the sum of its numbers.
     */
    private List<JSONObject> lines(JSONObject st, String product) {
        Map<String, JSONObject> lines = new LinkedHashMap<>();
        if (product != null) {
            for (String part : product.split("\\|")) {
                if (part.trim().isEmpty()) continue;
                String[] f = part.split(",");
                JSONObject sku = skus.get(f[0].trim());
                JSONObject p = sku == null ? null : products.get(sku.getString("product_id"));
                if (p == null || !shown(p) || !st.getString("store_id").equals(p.getString("store_id"))) {
                    throw new StubServer.ApiError(400, "商品信息已失效，请重新添加到购物车");
                }
                int num;
                try {
                    num = Integer.parseInt(f.length > 1 ? f[1].trim() : "");
                } catch (NumberFormatException e) {
                    throw new StubServer.ApiError(400, "商品数量有误");
                }
                if (num < 1) throw new StubServer.ApiError(400, "商品数量有误");
                JSONObject line = lines.get(sku.getString("sku_id"));
                if (line == null) {
                    line = new JSONObject();
                    line.put("sku_id", sku.getString("sku_id"));
                    line.put("product_id", p.getString("product_id"));
                    line.put("price", sku.getBigDecimal("price"));
                    line.put("num", 0);
                    lines.put(sku.getString("sku_id"), line);
                }
                line.put("num", line.getIntValue("num") + num);
            }
        }
        if (lines.isEmpty()) throw new StubServer.ApiError(400, "未获取到商品信息，请重新添加到购物车！");
        return new ArrayList<>(lines.values());
    }

    /**
     * The price of the lines: info (PriceInfo), the rows shown under the goods (price_rows) and
     * under the sum to pay (pay_rows), and wallet_cents, the wallet money (RMB cents) it uses.
     * Freight is the store's basic freight, waived when the goods reach the store's "full"; the
     * wallet pays at most the money rules' share of the rest.
     */
    private JSONObject price(JSONObject st, List<JSONObject> lines, long balance) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject line : lines) {
            sum = sum.add(line.getBigDecimal("price").multiply(BigDecimal.valueOf(line.getIntValue("num"))));
        }
        sum = sum.setScale(2, RoundingMode.HALF_UP);
        BigDecimal freight = st.getBigDecimal("basic_freight").setScale(2, RoundingMode.HALF_UP);
        BigDecimal derate = sum.compareTo(new BigDecimal(st.getIntValue("full"))) >= 0 ? freight : BigDecimal.ZERO.setScale(2);
        BigDecimal payable = sum.add(freight).subtract(derate);
        long maxCents = payable.multiply(BigDecimal.valueOf(moneyRules.getIntValue("deduct_max_percent")))
                .multiply(rate).setScale(0, RoundingMode.DOWN).longValue();
        long cents = Math.max(0, Math.min(balance, maxCents));
        BigDecimal userMoney = BigDecimal.valueOf(cents).divide(rate.multiply(BigDecimal.valueOf(100)), 2, RoundingMode.DOWN);
        BigDecimal payOu = payable.subtract(userMoney);
        BigDecimal payRmb = payOu.multiply(rate).setScale(2, RoundingMode.HALF_UP);

        JSONObject info = new JSONObject(true);
        info.put("sum_price", sum);
        info.put("freight", freight);
        info.put("derate", derate);
        info.put("user_money", userMoney);
        info.put("real_price", payOu);
        info.put("pay_price_ou", payOu);
        info.put("pay_price_rmb", payRmb);
        info.put("rate", rate.toPlainString());
        JSONArray priceRows = new JSONArray();
        priceRows.add(row("商品总价", euro(sum)));
        priceRows.add(row("运费", euro(freight)));
        priceRows.add(row("运费减免", derate.signum() == 0 ? euro(derate) : "-" + euro(derate)));
        priceRows.add(row("零钱抵扣", userMoney.signum() == 0 ? euro(userMoney) : "-" + euro(userMoney)));
        JSONArray payRows = new JSONArray();
        payRows.add(row("实际支付", euro(payOu)));
        payRows.add(row("人民币结算（汇率 " + rate.toPlainString() + "）", "¥" + payRmb.toPlainString()));
        JSONObject price = new JSONObject();
        price.put("info", info);
        price.put("price_rows", priceRows);
        price.put("pay_rows", payRows);
        price.put("wallet_cents", cents);
        return price;
    }

    private static JSONObject row(String title, String value) {
        JSONObject r = new JSONObject(true);
        r.put("title", title);
        r.put("value", value);
        return r;
    }

    /** "12.50 €"; nothing is "0 €", the form the order page takes for no discount. */
    private static String euro(BigDecimal v) {
        return v.signum() == 0 ? "0 €" : v.setScale(2, RoundingMode.HALF_UP).toPlainString() + " €";
    }

    // ---- orders

    /** The user's order that order_id names. */
    private JSONObject order(StubServer.Request r) {
        String uid = r.user().getString("uid");
        JSONObject o = orders.get(r.str("order_id"));
        if (o == null || !uid.equals(o.getString("uid"))) throw new StubServer.ApiError(404, "订单不存在");
        return o;
    }

    /** The user's order that order_id names, if it still waits for payment. */
    private JSONObject payable(StubServer.Request r) {
        JSONObject o = order(r);
        if (o.getIntValue("status") != UNPAID) {
            throw new StubServer.ApiError(400, o.getIntValue("status") == CANCELLED ? "订单已取消" : "订单已支付");
        }
        return o;
    }

    /** The address of a card or PayPal checkout for the order (no such page is served here). */
    private JSONObject checkout(JSONObject o, String method) {
        JSONObject pay = new JSONObject();
        pay.put("info", s.baseUrl() + rules.getString("checkout_path") + "?method=" + method
                + "&order_number=" + o.getString("order_number"));
        JSONObject data = new JSONObject();
        data.put("pay_data", pay);
        return data;
    }

    private JSONObject status(JSONObject o) {
        int st = o.getIntValue("status");
        JSONObject def = rules.getJSONObject("order_status").getJSONObject(String.valueOf(st));
        JSONObject status = new JSONObject();
        status.put("status", st);
        status.put("name", def.getString("name"));
        status.put("color", def.getString("color"));
        return status;
    }

    /** The ordered products: their current data with the number ordered (product_sku[0].number). */
    private JSONArray orderProducts(JSONObject o) {
        JSONArray list = new JSONArray();
        for (Object l : o.getJSONArray("lines")) {
            JSONObject line = (JSONObject) l;
            JSONObject p = products.get(line.getString("product_id"));
            JSONObject out = product(p);
            JSONArray one = new JSONArray();
            JSONObject sku = sku(skus.get(line.getString("sku_id")), p);
            sku.put("number", String.valueOf(line.getIntValue("num")));
            one.add(sku);
            out.put("product_sku", one);
            out.put("num", line.getIntValue("num"));
            list.add(out);
        }
        return list;
    }

    private int total(JSONObject o) {
        int n = 0;
        for (Object l : o.getJSONArray("lines")) n += ((JSONObject) l).getIntValue("num");
        return n;
    }

    /** The order as a row of the order list (MeOrder). */
    private JSONObject orderRow(JSONObject o) {
        JSONObject info = o.getJSONObject("price").getJSONObject("info");
        JSONObject row = new JSONObject();
        row.put("order_id", o.getString("order_id"));
        row.put("order_number", o.getString("order_number"));
        row.put("create_time", time(o.getLongValue("created")));
        row.put("pay_type", o.getString("pay_type"));
        row.put("product_total", total(o));
        row.put("pay_price_rmb", info.getBigDecimal("pay_price_rmb"));
        row.put("pay_price_ou", info.getBigDecimal("pay_price_ou"));
        row.put("rate", rate);
        row.put("store_info", storeInfo(stores.get(o.getString("store_id"))));
        row.put("order_status", status(o));
        row.put("products", orderProducts(o));
        row.put("snapshot", o.getString("snapshot"));
        return row;
    }

    /** The order as the order page reads it (Order). */
    private JSONObject orderDetail(JSONObject o) {
        JSONObject price = o.getJSONObject("price");
        JSONObject info = price.getJSONObject("info");
        JSONObject store = storeInfo(stores.get(o.getString("store_id")));
        JSONArray ordered = orderProducts(o);
        JSONObject orderInfo = orderRow(o);
        orderInfo.put("order_status", String.valueOf(o.getIntValue("status")));
        JSONObject d = new JSONObject();
        d.put("order_info", orderInfo);
        d.put("store_info", store);
        d.put("order_status", status(o));
        d.put("address", o.getJSONObject("address"));
        d.put("address_info", o.getJSONObject("address"));
        JSONArray infoRows = new JSONArray();
        infoRows.add(row("订单编号", o.getString("order_number")));
        infoRows.add(row("下单时间", time(o.getLongValue("created"))));
        infoRows.add(row("支付方式", blank(o.getString("pay_type")) ? "未支付" : o.getString("pay_type")));
        infoRows.add(row("订单备注", blank(o.getString("user_remark")) ? "无" : o.getString("user_remark")));
        infoRows.add(row("缺货处理", o.getString("lack_selection")));
        d.put("order_info_list", infoRows);
        d.put("product_info", ordered);
        d.put("product_info_current", ordered);
        d.put("price_info", info);
        d.put("price_info_list", price.getJSONArray("price_rows"));
        d.put("pay_info_list", price.getJSONArray("pay_rows"));
        d.put("customer_service", rules.getString("customer_service"));
        d.put("tracking_number", o.getString("tracking_number"));
        d.put("timestamp", String.valueOf(o.getLongValue("created")));
        d.put("snapshot", o.getString("snapshot"));
        if (o.getString("tracking_number") != null) {
            JSONObject tracking = new JSONObject();
            tracking.put("tracking_type", rules.getJSONObject("carrier").getString("name"));
            d.put("tracking_info", tracking.toJSONString());
        }
        return d;
    }

    /**
     * The products as they were when ordered (a JSON text: {"snapshot": {product_id: {id, name,
     * image (a JSON text of the pictures), sku_infos [{sku_id, name, price in cents, number}]}}}).
     */
    private String snapshot(List<JSONObject> lines) {
        JSONObject all = new JSONObject(true);
        for (JSONObject line : lines) {
            JSONObject p = products.get(line.getString("product_id"));
            JSONObject item = all.getJSONObject(p.getString("product_id"));
            if (item == null) {
                item = new JSONObject(true);
                item.put("id", p.getString("product_id"));
                item.put("name", p.getString("name"));
                JSONArray images = new JSONArray();
                for (Object i : p.getJSONArray("images")) images.add(abs((String) i));
                item.put("image", images.toJSONString());
                item.put("sku_infos", new JSONArray());
                all.put(p.getString("product_id"), item);
            }
            JSONObject sku = skus.get(line.getString("sku_id"));
            JSONObject info = new JSONObject(true);
            info.put("sku_id", sku.getString("sku_id"));
            info.put("name", sku.getString("name"));
            info.put("price", line.getBigDecimal("price").multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP));
            info.put("number", String.valueOf(line.getIntValue("num")));
            item.getJSONArray("sku_infos").add(info);
        }
        JSONObject snapshot = new JSONObject();
        snapshot.put("snapshot", all);
        return snapshot.toJSONString();
    }

    /** The parcel of a shipped order (Express): the carrier's tracking page and the steps so far. */
    private JSONObject tracking(JSONObject o) {
        JSONObject carrier = rules.getJSONObject("carrier");
        String number = o.getString("tracking_number");
        JSONObject store = stores.get(o.getString("store_id"));
        JSONObject storeInfo = storeDetail(store);
        JSONArray steps = new JSONArray();
        steps.add(step(o.getLongValue("shipped"), "已发货", "包裹已交给 " + carrier.getString("name"), "InTransit", carrier));
        steps.add(step(o.getLongValue("paid"), "已付款", "商家备货中", "InfoReceived", carrier));
        steps.add(step(o.getLongValue("created"), "已下单", "订单已提交", "InfoReceived", carrier));
        JSONObject d = new JSONObject();
        d.put("tracking_number", number);
        d.put("tracking_status", "InTransit");
        d.put("url", carrier.getString("url") + number);
        d.put("storeinfo", storeInfo);
        d.put("tracking_info", steps);
        return d;
    }

    private JSONObject step(long when, String status, String details, String checkpoint, JSONObject carrier) {
        JSONObject t = new JSONObject();
        t.put("Date", time(when));
        t.put("StatusDescription", status);
        t.put("Details", details);
        t.put("checkpoint_status", checkpoint);
        t.put("tracking_type", carrier.getString("name"));
        return t;
    }

    // ---- wallet

    /**
     * The user's wallet, made on first use with the money rules' welcome packet: balance (RMB
     * cents) and details (MoneyDetail records, newest first).
     */
    private JSONObject wallet(String uid) {
        JSONObject w = wallets.get(uid);
        if (w == null) {
            w = new JSONObject();
            w.put("balance", 0L);
            w.put("details", new JSONArray());
            wallets.put(uid, w);
            long welcome = moneyRules.getLongValue("welcome_packet");
            if (welcome > 0) book(uid, "2", moneyRules.getString("welcome_des"), welcome);
        }
        return w;
    }

    /** Books money in (any type but "1") or out (type "1") of the user's wallet. */
    private void book(String uid, String type, String des, long cents) {
        JSONObject w = wallet(uid);
        long balance = w.getLongValue("balance") + ("1".equals(type) ? -cents : cents);
        w.put("balance", balance);
        JSONObject d = new JSONObject();
        d.put("id", String.valueOf(s.store.nextId()));
        d.put("des", des);
        d.put("create_time", time(now()));
        d.put("type", type);
        d.put("user_id", uid);
        d.put("value", cents);
        d.put("total", String.valueOf(balance));
        w.getJSONArray("details").add(0, d);
    }

    // ---- helpers

    private JSONArray banners(JSONArray seedBanners) {
        JSONArray list = new JSONArray();
        for (Object o : seedBanners) list.add(banner((JSONObject) o));
        return list;
    }

    private JSONObject banner(JSONObject b) {
        JSONObject out = (JSONObject) b.clone();
        out.put("image", abs(b.getString("image")));
        return out;
    }

    private JSONObject share(String title, String desc, String image, String path) {
        JSONObject share = new JSONObject();
        share.put("title", title);
        share.put("desc", desc == null ? "" : desc.replaceAll("<[^>]*>", ""));
        share.put("image", abs(image));
        share.put("url", s.baseUrl() + path);
        return share;
    }

    private <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private String abs(String path) {
        return path != null && path.startsWith("/") ? s.baseUrl() + path : path;
    }

    private String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase();
    }

    private boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }
}
