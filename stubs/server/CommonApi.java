/*
 * Part of the server stand-in (see StubServer): the /y/common paths: the start's init and boot page, the app's
 * settings and version, uploads, feedback, device registration, the mall countries and the publish tags.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CommonApi {

    /** The feedback received: uid (or null), content, data, time. */
    private final List<JSONObject> feedback = new ArrayList<>();
    /** Push registrations by uid: device_id, type. */
    private final Map<String, JSONObject> clients = new HashMap<>();

    static void register(StubServer s) {
        CommonApi api = new CommonApi();
        JSONObject seed = s.store.seed;
        // init: the cities (hot ones and A to Z by their letter) and the lists later screens read.
        s.route("/y/common/init", r -> {
            JSONObject list = new JSONObject(true);
            JSONArray hot = new JSONArray();
            for (Object o : seed.getJSONArray("cities")) {
                JSONObject c = (JSONObject) o;
                JSONObject city = new JSONObject();
                city.put("id", c.getInteger("id"));
                city.put("name_cn", c.getString("name_cn"));
                city.put("name_en", c.getString("name_en"));
                String letter = c.getString("name_en").substring(0, 1).toUpperCase();
                if (!list.containsKey(letter)) list.put(letter, new JSONArray());
                list.getJSONArray(letter).add(city);
                if (c.getBooleanValue("hot")) hot.add(city);
            }
            JSONObject city = new JSONObject();
            city.put("hot", hot);
            city.put("list", list);
            JSONObject data = new JSONObject();
            data.put("city", city);
            for (String key : new String[]{"search_tags", "search_hot_tags", "mall_hot_words", "find_category", "all_user_tags"}) {
                data.put(key, seed.get(key));
            }
            return data;
        });
        // bootpage: the welcome picture with the banner type and value a tap on it opens.
        s.route("/y/common/bootpage", r -> {
            JSONObject page = (JSONObject) seed.getJSONObject("bootpage").clone();
            page.put("image", s.baseUrl() + page.getString("image"));
            if (page.getString("v").startsWith("/")) page.put("v", s.baseUrl() + page.getString("v")); // a page of this server
            return page;
        });
        // The app's settings: payoneshow "1" offers card payment.
        s.route("/y/common/appconfig", r -> (JSONObject) seed.getJSONObject("app_config").clone());
        // The current Android version (new_version), the lowest still allowed (version) and what is new (des).
        s.route("/y/common/androidversion", r -> (JSONObject) seed.getJSONObject("android_version").clone());
        // The mall's countries, joined by commas (data is that text).
        s.route("/y/common/getCountry", r -> seed.getString("mall_countries"));
        // The tags a post can carry: those of the feed's categories.
        s.route("/y/common/getPowerFeedTags", r -> {
            JSONArray tags = new JSONArray();
            for (Object o : seed.getJSONArray("feed_categories")) {
                for (Object t : ((JSONObject) o).getJSONArray("tags")) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("id", ((JSONObject) t).getString("id"));
                    tag.put("name", ((JSONObject) t).getString("name"));
                    tag.put("color", ((JSONObject) t).getString("color"));
                    tags.add(tag);
                }
            }
            JSONObject data = new JSONObject();
            data.put("tags", tags);
            return data;
        });
        // Keeps each uploaded file; data maps each part's name (image0, image1, video...) to its URL.
        s.route("/y/common/uploadImage", r -> {
            r.user();
            if (r.files.isEmpty()) throw new StubServer.ApiError(400, "请选择要上传的文件");
            JSONObject data = new JSONObject(true);
            for (Map.Entry<String, File> f : r.files.entrySet()) {
                String name = f.getKey() + (f.getKey().startsWith("video") ? ".mp4" : ".jpg");
                try {
                    data.put(f.getKey(), s.keep(f.getValue(), name));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return data;
        });
        // Feedback from the contact screen: content is the words and the email.
        s.route("/y/common/feedback", r -> {
            String content = r.str("content") == null ? "" : r.str("content").trim();
            if (content.isEmpty()) throw new StubServer.ApiError(400, "请输入留言");
            JSONObject me = r.optUser();
            JSONObject f = new JSONObject(true);
            f.put("uid", me == null ? null : me.getString("uid"));
            f.put("content", content);
            f.put("data", r.str("data"));
            f.put("time", System.currentTimeMillis() / 1000);
            api.feedback.add(f);
            return null;
        });
        // A device's push registration for the signed-in user.
        s.route("/y/common/setClient", r -> {
            JSONObject me = r.user();
            JSONObject client = new JSONObject(true);
            client.put("device_id", r.str("device_id"));
            client.put("type", r.str("type"));
            api.clients.put(me.getString("uid"), client);
            return null;
        });
    }

    // ---- The older screens (controller.NormalManager and ConfigManager) ----

    /**
     * What the older screens ask of the common area. init answers as for the newer screens, and
     * with what the older ones cache from it: each city's name (its English name) and position
     * (lat, lng, from which the city picker finds the city nearest to the user), the notice and
     * research categories, the about and authentication pages, the publish and search tips, the
     * boot page, and the lowest version still allowed (lowest_version, lowest_version_desc, apk).
     * index3 is the older home page: its menus and its modules (a tip, the newest tree-hole
     * posts, people to meet); getMenu the menus alone; content/tip (ContentApi) the next tip.
     */
    static void registerOlder(StubServer s) {
        JSONObject seed = s.store.seed;
        StubServer.Handler newerInit = s.handler("/y/common/init");
        s.route("/y/common/init", r -> {
            JSONObject data = (JSONObject) newerInit.handle(r);
            for (Object letter : data.getJSONObject("city").getJSONObject("list").values()) {
                for (Object c : (JSONArray) letter) {
                    JSONObject city = (JSONObject) c;
                    city.put("name", city.getString("name_en"));
                    for (Object o : seed.getJSONArray("cities")) {
                        JSONObject seeded = (JSONObject) o;
                        if (!seeded.getString("id").equals(city.getString("id"))) continue;
                        city.put("lat", seeded.getDouble("lat"));
                        city.put("lng", seeded.getDouble("lng"));
                    }
                }
            }
            for (Object c : data.getJSONObject("city").getJSONArray("hot")) ((JSONObject) c).put("name", ((JSONObject) c).getString("name_en"));
            data.put("notice_category", seed.getJSONArray("older_notice_category").clone());
            data.put("research_category", seed.getJSONArray("older_research_category").clone());
            JSONObject pages = seed.getJSONObject("older_pages");
            data.put("about_us", s.baseUrl() + pages.getString("about_us"));
            data.put("authentication_url", s.baseUrl() + pages.getString("authentication_url"));
            data.put("feed_publish_tip", pages.getString("feed_publish_tip"));
            data.put("feed_search_tip", pages.getString("feed_search_tip"));
            data.put("bootpage", s.handler("/y/common/bootpage").handle(r));
            JSONObject version = seed.getJSONObject("android_version");
            data.put("lowest_version", version.getString("version"));
            data.put("lowest_version_desc", version.getString("des"));
            data.put("apk", "market://details?id=com.talmetra.app");
            return data;
        });
        s.route("/y/common/getMenu", r -> olderMenus(s, r.str("time")));
        registerOlderLinks(s);
        s.route("/y/common/index3", r -> {
            JSONObject data = new JSONObject(true);
            data.put("top", new JSONObject());
            data.put("menus", olderMenus(s, r.str("time")));
            JSONArray modules = new JSONArray();
            // A tip: the first of the seed's; "换一换" asks content/tip for the next.
            JSONObject tips = seed.getJSONObject("older_tips");
            JSONObject tip = new JSONObject(true);
            tip.put("type", "tip");
            tip.put("title", tips.getString("title"));
            tip.put("ico", tips.getString("ico"));
            JSONArray first = new JSONArray();
            first.add(tips.getJSONArray("list").getJSONObject(0).clone());
            tip.put("data", first);
            modules.add(tip);
            // The newest tree-hole posts, as the tree hole lists them.
            JSONObject hole = new JSONObject(true);
            hole.put("type", "anonymous");
            hole.put("title", "树洞");
            hole.put("ico", "");
            JSONArray posts = ((JSONObject) s.handler("/y/content/notice2").handle(r)).getJSONArray("list");
            hole.put("data", new JSONArray(posts.subList(0, Math.min(3, posts.size()))));
            modules.add(hole);
            // Local notices: the newest of each notice category (house, second-hand, jobs), as the
            // category lists give them; the module stays out while there are none.
            JSONArray notices = new JSONArray();
            String[] noticeTypes = {"notice_house", "notice_secondhand", "notice_recruit"};
            JSONArray categories = seed.getJSONArray("older_notice_category");
            for (int i = 0; i < noticeTypes.length && i < categories.size(); i++) {
                JSONObject params = new JSONObject();
                params.put("tid", categories.getJSONObject(i).getString("tid"));
                params.put("page", "1");
                Object list = ((JSONObject) s.handler("/y/content/notice2").handle(
                        new StubServer.Request("/y/content/notice2", params, r.auth, s.store))).get("list");
                if (!(list instanceof JSONArray) || ((JSONArray) list).isEmpty()) continue;
                JSONObject n = (JSONObject) ((JSONObject) ((JSONArray) list).get(0)).clone();
                n.put("type", noticeTypes[i]);
                if (n.getString("attribute") == null) n.put("attribute", n.getString("publish_time"));
                notices.add(n);
            }
            if (!notices.isEmpty()) {
                JSONObject local = new JSONObject(true);
                local.put("type", "samecity");
                local.put("title", "同城发现");
                local.put("ico", "");
                local.put("data", notices);
                modules.add(local);
            }
            // People to meet: the other accounts, as their profiles show them.
            JSONObject people = new JSONObject(true);
            people.put("type", "findPerson");
            people.put("title", "发现好友");
            people.put("ico", "");
            JSONArray persons = new JSONArray();
            JSONObject me = r.optUser();
            for (JSONObject u : s.store.users.values()) {
                if (persons.size() == 3) break;
                if ("1".equals(u.getString("official")) || (me != null && me == u)) continue;
                JSONObject p = UserInfoApi.profile(s.store, u, me);
                p.put("rong_uid", u.getString("uid"));
                persons.add(p);
            }
            people.put("data", persons);
            modules.add(people);
            data.put("list", modules);
            return data;
        });
    }

    /**
     * common/qr: what a scanned code or a tapped link opens, as {t, v} (PublicFunction.getIntent):
     * this server's share links (/m/default/feed/detail?id=, /m/default/content/KIND?id=) the item
     * itself, any other web address the web page (t "W"); other text is not a code of the app.
     * Common/getPowerFeedTags: the older screens' spelling of the path, with no tags kept for
     * verified writers (verify_tags).
     */
    static void registerOlderLinks(StubServer s) {
        s.route("/y/common/qr", r -> {
            String q = r.str("q");
            try {
                q = q == null ? "" : java.net.URLDecoder.decode(q, "UTF-8").trim();
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            JSONObject link = new JSONObject(true);
            java.util.regex.Matcher own = java.util.regex.Pattern
                    .compile(java.util.regex.Pattern.quote(s.baseUrl()) + "/m/default/(feed/detail|content/[a-z_]+)\\?id=([0-9A-Za-z]+)").matcher(q);
            if (own.matches()) {
                String kind = own.group(1).equals("feed/detail") ? "feed" : own.group(1).substring("content/".length());
                link.put("t", kind);
                link.put("v", own.group(2));
            } else if (q.matches("(?i)https?://\\S+")) {
                link.put("t", "W");
                link.put("v", q);
            } else {
                throw new StubServer.ApiError(404, "无法识别该二维码");
            }
            return link;
        });
        StubServer.Handler feedTags = s.handler("/y/common/getPowerFeedTags");
        s.route("/y/Common/getPowerFeedTags", r -> {
            JSONObject data = (JSONObject) feedTags.handle(r);
            data.put("verify_tags", new JSONArray());
            return data;
        });
    }

    /**
     * The home page's menus; time is the app's "id|seconds" list of the last tap on each menu
     * ("null" for never): a menu not tapped yet shows its red dot.
     */
    private static JSONArray olderMenus(StubServer s, String time) {
        Map<String, String> tapped = new HashMap<>();
        if (time != null) {
            for (String pair : time.split(",")) {
                String[] idTime = pair.split("\\|");
                if (idTime.length == 2 && !"null".equals(idTime[1])) tapped.put(idTime[0], idTime[1]);
            }
        }
        JSONArray menus = new JSONArray();
        for (Object o : s.store.seed.getJSONArray("older_index_menus")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            if (m.getString("icon").startsWith("/")) m.put("icon", s.baseUrl() + m.getString("icon"));
            m.put("red", tapped.containsKey(m.getString("id")) ? 0 : 1);
            m.put("is_new", 0);
            menus.add(m);
        }
        return menus;
    }
}
