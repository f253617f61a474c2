/*
 * Part of the server stand-in (see StubServer): the activity paths of the older screens
 * (DoingFragment, DoingDetailActivity, LotteryActivity, LotteryAddressActivity): the kinds of
 * events, the events of a kind with their state by the time (not started, running, drawn), the
 * lottery numbers handed out and the prize addresses given. The seed is seed_older_life.json
 * (older_activity_banner, older_activity_types, older_activities; an event's start and end are
 * hours from the server's start).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class ActivityApi {

    /** Events by id: id, type, title, url, start and end (seconds). */
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    /** The entries of each event: event id -> uid -> {number, name, mobile, email, address}. */
    private final Map<String, Map<String, JSONObject>> entries = new HashMap<>();

    static void registerOlder(StubServer s) {
        ActivityApi a = new ActivityApi();
        JSONObject seed = s.store.seed;
        long now = FeedApi.now();
        for (Object o : seed.getJSONArray("older_activities")) {
            JSONObject e = (JSONObject) ((JSONObject) o).clone();
            e.put("start", now + e.getLongValue("starts_in_hours") * 3600);
            e.put("end", now + e.getLongValue("ends_in_hours") * 3600);
            a.events.put(e.getString("id"), e);
        }

        // The kinds of events (type "3": a page of its own, url), under the banner.
        s.route("/y/activity/index", r -> {
            JSONObject data = new JSONObject(true);
            data.put("banner", banner(s));
            JSONArray list = new JSONArray();
            for (Object o : seed.getJSONArray("older_activity_types")) {
                JSONObject t = (JSONObject) ((JSONObject) o).clone();
                t.put("image", abs(s, t.getString("image")));
                t.put("url", abs(s, t.getString("url")));
                list.add(t);
            }
            data.put("list", list);
            return data;
        });

        // The events of a kind, newest first: status 1 not started, 2 running (format: until
        // when), 3 drawn; url is the event's page.
        s.route("/y/activity/list", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject e : a.events.values()) {
                if (!e.getString("type").equals(r.str("type"))) continue;
                JSONObject v = new JSONObject(true);
                v.put("id", e.getString("id"));
                v.put("title", e.getString("title"));
                v.put("status", status(e));
                v.put("format", "截止 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(e.getLongValue("end") * 1000)));
                v.put("url", abs(s, e.getString("url")) + "?id=" + e.getString("id"));
                list.add(0, v);
            }
            JSONObject data = new JSONObject(true);
            data.put("banner", banner(s));
            data.put("list", list);
            return data;
        });

        // A lottery number for a running event: one a user, the same on asking again.
        s.route("/y/activity/join", r -> {
            JSONObject me = r.user();
            JSONObject e = a.event(r.str("id"));
            if (status(e) == 1) throw new StubServer.ApiError(400, "活动还未开始");
            if (status(e) == 3) throw new StubServer.ApiError(400, "活动已结束");
            for (String key : new String[]{"name", "mobile", "email"}) {
                if (r.str(key) == null || r.str(key).trim().isEmpty()) throw new StubServer.ApiError(400, "请填写完整信息");
            }
            Map<String, JSONObject> joined = a.entries.computeIfAbsent(e.getString("id"), k -> new LinkedHashMap<>());
            JSONObject entry = joined.get(me.getString("uid"));
            if (entry == null) {
                entry = new JSONObject(true);
                entry.put("number", String.format("%06d", joined.size() + 1));
                joined.put(me.getString("uid"), entry);
            }
            for (String key : new String[]{"name", "mobile", "email"}) entry.put(key, r.str(key).trim());
            JSONObject data = new JSONObject(true);
            data.put("number", entry.getString("number"));
            data.put("end_time", e.getLongValue("end"));
            return data;
        });

        // Where the prize of an event is to go: only for one who joined it.
        s.route("/y/activity/address", r -> {
            JSONObject me = r.user();
            JSONObject e = a.event(r.str("id"));
            JSONObject entry = a.entries.getOrDefault(e.getString("id"), new HashMap<>()).get(me.getString("uid"));
            if (entry == null) throw new StubServer.ApiError(400, "你还没有参加这个活动");
            JSONObject address = new JSONObject(true);
            for (String key : new String[]{"name", "address", "plz", "city"}) {
                if (r.str(key) == null || r.str(key).trim().isEmpty()) throw new StubServer.ApiError(400, "请填写完整的地址");
                address.put(key, r.str(key).trim());
            }
            entry.put("address", address);
            r.message = "地址已提交，奖品将寄往此地址";
            return null;
        });
    }

    private JSONObject event(String id) {
        JSONObject e = id == null ? null : events.get(id.trim());
        if (e == null) throw new StubServer.ApiError(404, "活动不存在");
        return e;
    }

    private static int status(JSONObject e) {
        long now = FeedApi.now();
        return now < e.getLongValue("start") ? 1 : now < e.getLongValue("end") ? 2 : 3;
    }

    private static JSONArray banner(StubServer s) {
        JSONArray banner = new JSONArray();
        for (Object o : s.store.seed.getJSONArray("older_activity_banner")) {
            JSONObject b = (JSONObject) ((JSONObject) o).clone();
            b.put("image", abs(s, b.getString("image")));
            b.put("url", abs(s, b.getString("url")));
            banner.add(b);
        }
        return banner;
    }

    private static String abs(StubServer s, String url) {
        return url != null && url.startsWith("/") ? s.baseUrl() + url : url;
    }
}
