/*
 * Part of the server stand-in (see StubServer): the older screens' points (MyAccumulateActivity,
 * userinfo/myScore) and points mall (AccumulateMallActivity, AccumulateDetailActivity, the
 * scoremall paths): each user's points history, whose sum is the user's points, and the goods
 * that points buy. An exchange costs the goods' points and is refused when they are short; the
 * goods can be favourites (content/dofav type score_goods, Store.olderFavourites). The seed is
 * seed_older_life.json (older_scores, older_score_goods, older_score_desc).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is built by registerOlder from the seed. Each history entry gets its create_time as
 * hours_ago before now and is sorted oldest first; goods keep the seed's order. Points are never
 * stored but always summed from the history, so an exchange only appends a negative entry.
 */
class ScoreMallApi {

    private static final String GOODS = "score_goods";

    /** Points history by uid, oldest first: val (points, negative when spent), desc, comment, create_time (seconds). */
    private final Map<String, List<JSONObject>> scores = new HashMap<>();
    /** Goods by id: id, name, desc, image, score (its price in points), content (HTML). */
    private final Map<String, JSONObject> goods = new LinkedHashMap<>();
    /** Exchanges made: uid, goods_id, u_name, address, email, mobile, time. */
    private final List<JSONObject> exchanges = new ArrayList<>();

    static void registerOlder(StubServer s) {
        ScoreMallApi m = new ScoreMallApi();
        JSONObject seed = s.store.seed;
        long now = FeedApi.now();
        for (Map.Entry<String, Object> e : seed.getJSONObject("older_scores").entrySet()) {
            List<JSONObject> history = new ArrayList<>();
            for (Object o : (Iterable<?>) e.getValue()) {
                JSONObject h = (JSONObject) ((JSONObject) o).clone();
                h.put("create_time", now - h.getLongValue("hours_ago") * 3600);
                h.remove("hours_ago");
                history.add(h);
            }
            history.sort(Comparator.comparingLong(h -> h.getLongValue("create_time")));
            m.scores.put(e.getKey(), history);
        }
        for (Object o : seed.getJSONArray("older_score_goods")) {
            JSONObject g = (JSONObject) ((JSONObject) o).clone();
            g.put("image", s.store.feeds.abs(g.getString("image")));
            m.goods.put(g.getString("id"), g);
        }
        // Unknown goods ids give null, so a favourite whose goods are gone has no row.
        s.store.favRows.put(GOODS, (id, viewer) -> m.goods.containsKey(id) ? m.row(m.goods.get(id)) : null);

        // My points and their history, newest first.
        s.route("/y/userinfo/myScore", r -> {
            JSONObject me = r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject h : m.history(me)) {
                JSONObject v = (JSONObject) h.clone();
                // A positive val gets a plus sign: 20 shows "+20", -50 stays "-50", 0 stays "0".
                v.put("val", (h.getIntValue("val") > 0 ? "+" : "") + h.getIntValue("val"));
                // Inserting each entry at index 0 turns the oldest-first history into newest
                // first.
                rows.add(0, v);
            }
            JSONObject data = UserInfoApi.page(rows, r.num("page", 1));
            data.put("total", rows.size());
            data.put("my_score", String.valueOf(m.points(me)));
            data.put("score_desc", seed.getString("older_score_desc"));
            return data;
        });

        // The goods, by points high to low (sort score_down) or low to high (score_up), else as
        // listed; myscore: my points ("0" for no one signed in).
        s.route("/y/scoremall/scoreMall", r -> {
            List<JSONObject> list = new ArrayList<>(m.goods.values());
            if ("score_down".equals(r.str("sort"))) list.sort(Comparator.comparingInt(g -> -g.getIntValue("score")));
            else if ("score_up".equals(r.str("sort"))) list.sort(Comparator.comparingInt(g -> g.getIntValue("score")));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : list) rows.add(m.row(g));
            JSONObject data = UserInfoApi.page(rows, r.num("page", 1));
            data.put("total", rows.size());
            JSONObject me = r.optUser();
            data.put("myscore", String.valueOf(me == null ? 0 : m.points(me)));
            return data;
        });

        // A goods' page: exchange_status 1 when my points cover its price.
        s.route("/y/scoremall/scoreGoodsDetail", r -> {
            JSONObject g = m.goods(r.str("id"));
            JSONObject me = r.optUser();
            JSONObject data = m.row(g);
            data.put("content", g.getString("content"));
            int points = me == null ? 0 : m.points(me);
            data.put("user_score", String.valueOf(points));
            data.put("exchange_status", me != null && points >= g.getIntValue("score") ? 1 : 0);
            List<String> favs = me == null ? null : s.store.olderFavourites.get(me.getString("uid"));
            data.put("is_fav", favs != null && favs.contains(GOODS + "/" + g.getString("id")) ? 1 : 0);
            JSONObject share = new JSONObject(true);
            share.put("title", g.getString("name"));
            share.put("desc", g.getString("desc"));
            share.put("image", g.getString("image"));
            share.put("url", s.baseUrl() + "/m/default/common/about");
            data.put("share", share);
            return data;
        });

        // Exchanges goods for its points, to be sent to the name and address given.
        s.route("/y/scoremall/exchangeGoods", r -> {
            JSONObject me = r.user();
            JSONObject g = m.goods(r.str("goods_id"));
            for (String key : new String[]{"u_name", "address", "email", "mobile"}) {
                if (r.str(key) == null || r.str(key).trim().isEmpty()) throw new StubServer.ApiError(400, "请填写完整的收货信息");
            }
            if (m.points(me) < g.getIntValue("score")) throw new StubServer.ApiError(400, "您的积分不足，去赚取更多积分吧");
            JSONObject spent = new JSONObject(true);
            spent.put("val", -g.getIntValue("score"));
            spent.put("desc", "积分兑换");
            spent.put("comment", g.getString("name"));
            spent.put("create_time", FeedApi.now());
            m.history(me).add(spent);
            JSONObject exchange = new JSONObject(true);
            exchange.put("uid", me.getString("uid"));
            exchange.put("goods_id", g.getString("id"));
            for (String key : new String[]{"u_name", "address", "email", "mobile"}) exchange.put(key, r.str(key).trim());
            exchange.put("time", FeedApi.now());
            m.exchanges.add(exchange);
            r.message = "兑换成功，礼品将寄往您填写的地址";
            return null;
        });
    }

    private List<JSONObject> history(JSONObject user) {
        return scores.computeIfAbsent(user.getString("uid"), k -> new ArrayList<>());
    }

    private int points(JSONObject user) {
        int sum = 0;
        for (JSONObject h : history(user)) sum += h.getIntValue("val");
        return sum;
    }

    private JSONObject goods(String id) {
        JSONObject g = id == null ? null : goods.get(id.trim());
        if (g == null) throw new StubServer.ApiError(404, "商品不存在");
        return g;
    }

    /** Goods as the lists read them (AccumulateListAdapter). */
    private JSONObject row(JSONObject g) {
        JSONObject v = new JSONObject(true);
        v.put("id", g.getString("id"));
        v.put("type", GOODS);
        v.put("oid", g.getString("id"));
        v.put("name", g.getString("name"));
        v.put("desc", g.getString("desc"));
        v.put("image", g.getString("image"));
        v.put("score", g.getIntValue("score"));
        return v;
    }
}
