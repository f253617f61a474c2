/*
 * Part of the server stand-in (see StubServer): the /y/feed paths: the home feed's tabs (listindex:
 * banners, menus, recommended users, tag filter), the other feed lists (list2: keyword search, a
 * user's own posts), a post's detail, publishing, deleting one's own post, link previews and blocking
 * users. It also keeps the feed area's state (posts, the comments on posts and on tree-hole posts,
 * likes) that ContentApi's comment, like and favourite paths work on; the seed is seed_feed.json.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class FeedApi {

    /** Posts on one page of a feed list. */
    static final int PAGE = 10;

    private final StubServer s;
    private final JSONObject seed;
    /** Posts by id, newest first (ids grow with time). */
    final Map<Integer, JSONObject> posts = new TreeMap<>(Comparator.reverseOrder());
    /**
     * Comments, oldest first, on posts (kind "feed") and on tree-hole posts (kind
     * "notice_anonymous"): id, kind, article_id, uid, content, created, parent (the top-level
     * comment a reply belongs to, 0 for a top-level one), reply_to (the comment answered, 0 for
     * none), to_uid (whom it answers: that comment's author, or the post's), private, digs,
     * negatives.
     */
    final List<JSONObject> comments = new ArrayList<>();

    private FeedApi(StubServer s) {
        this.s = s;
        this.seed = s.store.seed;
        long now = now();
        for (Object o : seed.getJSONArray("feed_posts")) {
            JSONObject sp = (JSONObject) o;
            JSONObject p = new JSONObject(true);
            p.put("id", sp.getInteger("id"));
            p.put("uid", sp.getString("uid"));
            p.put("created", now - sp.getLongValue("minutes_ago") * 60);
            p.put("tag", sp.getString("tag"));
            p.put("city_name", cityName(sp.getString("city_id")));
            p.put("content", sp.getString("content"));
            JSONArray images = new JSONArray();
            if (sp.getJSONArray("images") != null) {
                for (Object i : sp.getJSONArray("images")) images.add(abs((String) i));
            }
            p.put("images", images);
            p.put("url", abs(sp.getString("url")));
            p.put("wx_title", sp.getString("wx_title"));
            p.put("wx_image", abs(sp.getString("wx_image")));
            p.put("wx_desc", sp.getString("wx_desc"));
            p.put("digs", sp.getJSONArray("digs") == null ? new JSONArray() : sp.getJSONArray("digs"));
            posts.put(p.getInteger("id"), p);
        }
        for (Object o : seed.getJSONArray("feed_comments")) {
            JSONObject sc = (JSONObject) o;
            JSONObject post = posts.get(sc.getInteger("post"));
            addComment(sc.getInteger("id"), "feed", post.getString("id"), post.getString("uid"), sc.getString("uid"),
                    sc.getString("content"), now - sc.getLongValue("minutes_ago") * 60, sc.getIntValue("reply_to"),
                    sc.getIntValue("private"), sc.getJSONArray("digs"), sc.getJSONArray("negatives"));
        }
    }

    static void register(StubServer s) {
        FeedApi f = new FeedApi(s);
        s.store.feeds = f;

        // The home feed: type 1 is every post (with banners, menus, recommended users and a row of
        // posts from tab 3 on its first page, and alltypes: the categories with their tags); types
        // 2 to 4 are one category each, with tagtypes (its tags) and tagtype filtering by one tag.
        // Load-more sends the last post's sign (all older posts), else page counts from 1.
        s.route("/y/feed/listindex", r -> {
            JSONObject viewer = r.optUser();
            int type = r.num("type", 1);
            String category = f.tabCategory(type);
            String tagtype = type == 1 ? null : r.str("tagtype");
            List<JSONObject> all = f.visiblePosts(viewer);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : all) {
                if (!category.isEmpty() && !category.equals(f.categoryOf(p.getString("tag")))) continue;
                if (tagtype != null && !tagtype.isEmpty() && !tagtype.equals(p.getString("tag"))) continue;
                found.add(p);
            }
            String sign = r.str("sign");
            boolean first = (sign == null || sign.isEmpty()) && r.num("page", 1) <= 1;
            JSONArray list = new JSONArray();
            for (JSONObject p : f.page(found, sign, r.num("page", 1))) list.add(f.card(p, viewer));
            JSONObject data = new JSONObject();
            if (type == 1) {
                if (first) {
                    JSONArray banners = new JSONArray();
                    for (Object o : f.seed.getJSONArray("feed_banners")) {
                        JSONObject b = (JSONObject) ((JSONObject) o).clone();
                        b.put("image", f.abs(b.getString("image")));
                        banners.add(b);
                    }
                    data.put("banners", banners);
                    f.addExtraRows(list, all, viewer);
                }
                data.put("alltypes", f.allTypes(all));
            } else {
                data.put("tagtypes", f.tagTypes(category, all));
            }
            data.put("list", list);
            return data;
        });

        // The other feed lists: to_uid gives one user's posts (the Me page, someone's profile), q
        // searches text, city, tags and nicknames (the search page, city and tag chips); type and
        // tagtype filter as in listindex. Paged by sign (the last post's), PAGE at a time. Blocked
        // users' posts are left out for the blocker, except in the blocker's own list.
        s.route("/y/feed/list2", r -> {
            JSONObject viewer = r.optUser();
            String toUid = r.str("to_uid");
            String q = r.str("q");
            String type = r.str("type");
            String category = type == null || type.isEmpty() ? "" : f.tabCategory(Integer.parseInt(type));
            String tagtype = r.str("tagtype");
            boolean own = viewer != null && viewer.getString("uid").equals(toUid);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : own ? new ArrayList<>(f.posts.values()) : f.visiblePosts(viewer)) {
                if (toUid != null && !toUid.isEmpty() && !toUid.equals(p.getString("uid"))) continue;
                if (!category.isEmpty() && !category.equals(f.categoryOf(p.getString("tag")))) continue;
                if (tagtype != null && !tagtype.isEmpty() && !tagtype.equals(p.getString("tag"))) continue;
                if (q != null && !q.trim().isEmpty() && !f.matches(p, q.trim())) continue;
                found.add(p);
            }
            JSONArray list = new JSONArray();
            for (JSONObject p : f.page(found, r.str("sign"), 1)) list.add(f.card(p, viewer));
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        s.route("/y/feed/detail", r -> {
            JSONObject p = f.post(r.str("id"));
            if (p == null) throw new StubServer.ApiError(404, "该动态不存在或已被删除");
            JSONObject data = new JSONObject();
            data.put("feed", f.card(p, r.optUser()));
            return data;
        });

        // Publishing: the images are the uploaded files' URLs joined by commas (a video post sends
        // its cover there and the video as video_url); a link post sends wx_title, wx_image,
        // wx_desc and url. The tag decides the post's category (its tab).
        s.route("/y/feed/publish", r -> {
            JSONObject me = r.user();
            Object content = r.params.get("content");
            if (!(content instanceof String) || ((String) content).trim().isEmpty()) {
                throw new StubServer.ApiError(400, "内容不能为空");
            }
            String tag = r.str("tag");
            if (tag != null && !tag.isEmpty() && f.tagInfo(tag) == null) {
                throw new StubServer.ApiError(400, "标签不存在");
            }
            JSONObject p = new JSONObject(true);
            int id = s.store.nextId();
            p.put("id", id);
            p.put("uid", me.getString("uid"));
            p.put("created", now());
            p.put("tag", tag == null ? "" : tag);
            String city = r.str("city");
            p.put("city_name", city != null && !city.isEmpty() ? f.cityName(city)
                    : me.getString("address") == null ? "" : me.getString("address"));
            p.put("content", content);
            JSONArray images = new JSONArray();
            String joined = r.str("images");
            if (joined != null) {
                for (String i : joined.split(",")) if (!i.trim().isEmpty()) images.add(i.trim());
            }
            p.put("images", images);
            for (String key : new String[]{"url", "wx_title", "wx_image", "wx_desc", "video_url", "video_time"}) {
                p.put(key, r.str(key));
            }
            p.put("digs", new JSONArray());
            f.posts.put(id, p);
            JSONObject data = new JSONObject();
            data.put("id", String.valueOf(id));
            return data;
        });

        // A link's card for the publish page. The stand-in has no way out to the web (none is
        // reachable here), so the card is made from the address itself: its host as the title,
        // the whole address as the description.
        s.route("/y/feed/grabNew", r -> {
            String url = r.str("url");
            URI uri;
            try {
                uri = url == null ? null : new URI(url.trim());
            } catch (Exception e) {
                uri = null;
            }
            if (uri == null || uri.getHost() == null
                    || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                throw new StubServer.ApiError(400, "链接无法解析，请检查链接是否正确");
            }
            JSONObject link = new JSONObject();
            link.put("wx_title", uri.getHost());
            link.put("wx_image", "");
            link.put("wx_desc", url.trim());
            return link;
        });

        // Deletes one of my own posts with its comments, likes and the favourites that point at it.
        s.route("/y/feed/delFeed", r -> {
            JSONObject me = r.user();
            JSONObject p = f.post(r.str("feed_id"));
            if (p == null) throw new StubServer.ApiError(404, "该动态不存在或已被删除");
            if (!me.getString("uid").equals(p.getString("uid"))) {
                throw new StubServer.ApiError(403, "只能删除自己的动态");
            }
            f.posts.remove(p.getInteger("id"));
            f.comments.removeIf(c -> "feed".equals(c.getString("kind")) && p.getString("id").equals(c.getString("article_id")));
            for (List<String> favs : s.store.favourites.values()) favs.remove(p.getString("id"));
            r.message = "删除成功";
            return null;
        });

        // Blocks (status "1") or unblocks (status "0") a user for the signed-in one. The screens
        // that unblock read the outcome from data.message.
        s.route("/y/feed/shield", r -> {
            JSONObject me = r.user();
            String uid = me.getString("uid");
            String toUid = r.str("to_uid");
            JSONObject data = new JSONObject();
            if ("1".equals(r.str("status"))) {
                if (uid.equals(toUid)) throw new StubServer.ApiError(400, "不能屏蔽自己");
                if (f.account(toUid) == null) throw new StubServer.ApiError(404, "用户不存在");
                s.store.blocked.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(toUid);
                data.put("message", "屏蔽成功");
                r.message = "屏蔽成功";
            } else {
                Set<String> blocked = s.store.blocked.get(uid);
                if (blocked == null || !blocked.remove(toUid)) throw new StubServer.ApiError(400, "该用户未被屏蔽");
                data.put("message", "已取消屏蔽");
                r.message = "已取消屏蔽";
            }
            return data;
        });
    }

    // ---- posts ----

    /** The post with that id, or null. */
    JSONObject post(String id) {
        try {
            return id == null ? null : posts.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The post with that id as a list card for the viewer (a user or null), or null once it is gone. */
    public JSONObject card(String id, JSONObject viewer) {
        JSONObject p = post(id);
        return p == null ? null : card(p, viewer);
    }

    /** Posts newest first, less those of the users the viewer blocked. */
    List<JSONObject> visiblePosts(JSONObject viewer) {
        Set<String> blocked = viewer == null ? null : s.store.blocked.get(viewer.getString("uid"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : posts.values()) {
            if (blocked == null || !blocked.contains(p.getString("uid"))) list.add(p);
        }
        return list;
    }

    /** One page of a list that is newest first: after the post whose id is sign, else page (from 1). */
    private List<JSONObject> page(List<JSONObject> list, String sign, int page) {
        int from = 0;
        if (sign != null && !sign.isEmpty()) {
            int after = Integer.parseInt(sign.trim());
            while (from < list.size() && list.get(from).getIntValue("id") >= after) from++;
        } else {
            from = Math.max(0, page - 1) * PAGE;
        }
        return from >= list.size() ? Collections.emptyList() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    private boolean matches(JSONObject p, String q) {
        String needle = q.toLowerCase();
        List<String> hay = new ArrayList<>();
        hay.add(p.getString("content"));
        hay.add(p.getString("city_name"));
        JSONObject tag = tagInfo(p.getString("tag"));
        if (tag != null) {
            hay.add(tag.getString("name"));
            hay.add(tag.getJSONObject("category").getString("name"));
        }
        JSONObject author = account(p.getString("uid"));
        if (author != null) hay.add(author.getString("nickname"));
        for (String h : hay) {
            if (h != null && h.toLowerCase().contains(needle)) return true;
        }
        return false;
    }

    /** A post as the list and detail screens read it (pojo.Feed), for the viewer (a user or null). */
    JSONObject card(JSONObject p, JSONObject viewer) {
        String id = p.getString("id");
        String me = viewer == null ? null : viewer.getString("uid");
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("type", "feed");
        c.put("sign", id);
        c.put("content", p.getString("content"));
        c.put("city_name", p.getString("city_name"));
        c.put("time", timeText(p.getLongValue("created")));
        c.put("timestamp", p.getString("created"));
        JSONObject tag = tagInfo(p.getString("tag"));
        if (tag != null) {
            // tag is the category as a JSON text (the chip), tag_textlist the tag's id in a JSON list.
            JSONObject category = new JSONObject(true);
            category.put("id", tag.getJSONObject("category").getString("id"));
            category.put("name", tag.getJSONObject("category").getString("name"));
            c.put("tag", category.toJSONString());
            c.put("tag_textlist", JSONArray.toJSONString(Collections.singletonList(tag.getString("id"))));
        } else {
            c.put("tag", "");
            c.put("tag_textlist", "[]");
        }
        c.put("images", copy(p.getJSONArray("images")));
        for (String key : new String[]{"url", "wx_title", "wx_image", "wx_desc", "video_url", "video_time"}) {
            if (p.getString(key) != null) c.put(key, p.getString(key));
        }
        c.put("is_audio", "0");
        c.put("user", publicUser(p.getString("uid")));

        // The newest three top-level comments; a last line without nickname when there are more.
        List<JSONObject> top = new ArrayList<>();
        int count = 0;
        for (JSONObject cm : comments) {
            if (!"feed".equals(cm.getString("kind")) || !id.equals(cm.getString("article_id"))) continue;
            if (!visible(cm, viewer)) continue;
            count++;
            if (cm.getIntValue("parent") == 0) top.add(cm);
        }
        Collections.reverse(top);
        JSONArray preview = new JSONArray();
        for (JSONObject cm : top.subList(0, Math.min(3, top.size()))) {
            JSONObject line = new JSONObject(true);
            line.put("id", cm.getString("id"));
            line.put("nickname", nickname(cm.getString("uid")));
            line.put("content", cm.getString("content"));
            preview.add(line);
        }
        if (top.size() > 3) {
            JSONObject more = new JSONObject();
            more.put("content", "查看全部" + top.size() + "条评论");
            preview.add(more);
        }
        c.put("comments", preview);
        c.put("comment_num", String.valueOf(count));

        JSONArray digs = p.getJSONArray("digs");
        c.put("dig_num", String.valueOf(digs.size()));
        JSONArray digList = new JSONArray();
        for (int i = digs.size() - 1; i >= 0 && digList.size() < 10; i--) digList.add(publicUser(digs.getString(i)));
        c.put("dig_list", digList);
        c.put("is_dig", me != null && digs.contains(me) ? 1 : 0);
        List<String> favs = me == null ? null : s.store.favourites.get(me);
        c.put("is_fav", favs != null && favs.contains(id) ? 1 : 0);

        JSONObject share = new JSONObject(true);
        String author = nickname(p.getString("uid"));
        share.put("title", (author == null ? "" : author) + "的动态");
        String text = p.getString("content");
        share.put("desc", text.length() > 50 ? text.substring(0, 50) : text);
        JSONArray images = p.getJSONArray("images");
        share.put("image", images.isEmpty() ? publicUser(p.getString("uid")).getString("avatar") : images.getString(0));
        share.put("url", s.baseUrl() + "/m/default/feed/detail?id=" + id);
        c.put("share", share);
        return c;
    }

    /** The first page's extra rows of tab 1: menus on top, recommended users and a row from tab 3 between the posts. */
    private void addExtraRows(JSONArray list, List<JSONObject> all, JSONObject viewer) {
        JSONObject menuRow = new JSONObject(true);
        menuRow.put("type", "menu");
        JSONArray menus = new JSONArray();
        for (Object o : seed.getJSONArray("feed_menus")) {
            JSONObject m = (JSONObject) ((JSONObject) o).clone();
            m.put("image", abs(m.getString("image")));
            if ("W".equals(m.getString("qr_type"))) m.put("val", abs(m.getString("val")));
            menus.add(m);
        }
        menuRow.put("menus", menus);

        // Recommended users: the latest posters other than the viewer, with their first tags.
        String me = viewer == null ? null : viewer.getString("uid");
        Set<String> uids = new LinkedHashSet<>();
        for (JSONObject p : all) {
            if (!p.getString("uid").equals(me) && account(p.getString("uid")) != null) uids.add(p.getString("uid"));
        }
        JSONArray users = new JSONArray();
        for (String uid : uids) {
            if (users.size() == 5) break;
            JSONObject u = publicUser(uid);
            u.put("tags", userTags(account(uid)));
            users.add(u);
        }
        JSONObject userRow = new JSONObject(true);
        userRow.put("type", "recomm_user");
        userRow.put("list", users);

        String lifesCategory = tabCategory(3);
        JSONArray lifes = new JSONArray();
        for (JSONObject p : all) {
            if (lifes.size() == 3) break;
            if (!lifesCategory.isEmpty() && lifesCategory.equals(categoryOf(p.getString("tag")))) lifes.add(card(p, viewer));
        }
        JSONObject lifesRow = new JSONObject(true);
        lifesRow.put("type", "lifes");
        lifesRow.put("list", lifes);

        if (!lifes.isEmpty()) list.add(Math.min(6, list.size()), lifesRow);
        if (!users.isEmpty()) list.add(Math.min(3, list.size()), userRow);
        list.add(0, menuRow);
    }

    /** A user's tags as the recommended-user row reads them: objects with a name and a colour. */
    private JSONArray userTags(JSONObject account) {
        JSONArray tags = new JSONArray();
        Object raw = account == null ? null : account.get("tags");
        List<Object> items = new ArrayList<>();
        if (raw instanceof JSONArray) items.addAll((JSONArray) raw);
        else if (raw instanceof String && !((String) raw).isEmpty()) Collections.addAll(items, ((String) raw).split(","));
        for (Object t : items) {
            JSONObject tag = new JSONObject(true);
            if (t instanceof JSONObject) {
                tag.put("id", ((JSONObject) t).getString("id"));
                tag.put("name", ((JSONObject) t).getString("name"));
                String color = ((JSONObject) t).getString("color");
                tag.put("color", color != null && color.matches("#[0-9A-Fa-f]{6}") ? color : "#FF6F91");
            } else {
                tag.put("name", String.valueOf(t));
                tag.put("color", "#FF6F91");
            }
            tags.add(tag);
        }
        return tags;
    }

    // ---- categories and tags ----

    /** The category a tab shows ("" for tab 1, every post). */
    String tabCategory(int type) {
        for (Object o : seed.getJSONArray("feed_tabs")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("type") == type) return t.getString("category");
        }
        return "";
    }

    /** The tag with that id with its category ({id, name}), or null. */
    JSONObject tagInfo(String tagId) {
        if (tagId == null || tagId.isEmpty()) return null;
        for (Object o : seed.getJSONArray("feed_categories")) {
            JSONObject cat = (JSONObject) o;
            for (Object t : cat.getJSONArray("tags")) {
                if (tagId.equals(((JSONObject) t).getString("id"))) {
                    JSONObject tag = (JSONObject) ((JSONObject) t).clone();
                    JSONObject category = new JSONObject(true);
                    category.put("id", cat.getString("id"));
                    category.put("name", cat.getString("name"));
                    tag.put("category", category);
                    return tag;
                }
            }
        }
        return null;
    }

    private String categoryOf(String tagId) {
        JSONObject tag = tagInfo(tagId);
        return tag == null ? "" : tag.getJSONObject("category").getString("id");
    }

    /** Tab 1's alltypes: each category with its post count and its tags (items) keyed by id. */
    private JSONObject allTypes(List<JSONObject> all) {
        JSONObject types = new JSONObject(true);
        for (Object o : seed.getJSONArray("feed_categories")) {
            JSONObject cat = (JSONObject) o;
            JSONObject items = tagTypes(cat.getString("id"), all);
            int count = 0;
            for (Object t : items.values()) count += ((JSONObject) t).getIntValue("count");
            JSONObject type = new JSONObject(true);
            type.put("id", cat.getString("id"));
            type.put("name", cat.getString("name"));
            type.put("count", count);
            type.put("items", items);
            types.put(cat.getString("id"), type);
        }
        return types;
    }

    /** A category's tags keyed by id, each with the number of posts that carry it. */
    private JSONObject tagTypes(String categoryId, List<JSONObject> all) {
        JSONObject types = new JSONObject(true);
        for (Object o : seed.getJSONArray("feed_categories")) {
            JSONObject cat = (JSONObject) o;
            if (!cat.getString("id").equals(categoryId)) continue;
            for (Object t : cat.getJSONArray("tags")) {
                JSONObject tag = (JSONObject) ((JSONObject) t).clone();
                int count = 0;
                for (JSONObject p : all) if (tag.getString("id").equals(p.getString("tag"))) count++;
                tag.put("count", count);
                types.put(tag.getString("id"), tag);
            }
        }
        return types;
    }

    // ---- comments ----

    /** Adds a comment (see {@link #comments}) and returns it; replyTo 0 makes a top-level one. */
    JSONObject addComment(int id, String kind, String articleId, String postAuthor, String uid, String content,
                          long created, int replyTo, int isPrivate, JSONArray digs, JSONArray negatives) {
        JSONObject c = new JSONObject(true);
        c.put("id", String.valueOf(id));
        c.put("kind", kind);
        c.put("article_id", articleId);
        c.put("uid", uid);
        c.put("content", content);
        c.put("created", created);
        JSONObject answered = replyTo == 0 ? null : comment(String.valueOf(replyTo));
        c.put("parent", answered == null ? 0 : answered.getIntValue("parent") != 0 ? answered.getIntValue("parent") : answered.getIntValue("id"));
        c.put("reply_to", answered == null ? 0 : replyTo);
        c.put("to_uid", answered == null ? postAuthor : answered.getString("uid"));
        c.put("private", isPrivate);
        c.put("digs", digs == null ? new JSONArray() : digs);
        c.put("negatives", negatives == null ? new JSONArray() : negatives);
        comments.add(c);
        return c;
    }

    JSONObject comment(String id) {
        for (JSONObject c : comments) if (c.getString("id").equals(id)) return c;
        return null;
    }

    /** A private comment (a whisper) is shown only to its writer and to the one it answers. */
    boolean visible(JSONObject c, JSONObject viewer) {
        if (c.getIntValue("private") == 0) return true;
        String me = viewer == null ? null : viewer.getString("uid");
        return me != null && (me.equals(c.getString("uid")) || me.equals(c.getString("to_uid")));
    }

    // ---- users, cities, addresses and times ----

    /** The account with that uid (from the accounts, else from the seed's users), or null. */
    JSONObject account(String uid) {
        if (uid == null) return null;
        JSONObject u = s.store.users.get(uid);
        if (u == null && seed.get("users") instanceof JSONArray) {
            for (Object o : seed.getJSONArray("users")) {
                if (uid.equals(((JSONObject) o).getString("uid"))) return (JSONObject) o;
            }
        }
        return u;
    }

    String nickname(String uid) {
        JSONObject a = account(uid);
        return a == null ? "" : a.getString("nickname");
    }

    /** What others see of a user in the feed: uid, nickname, avatar and level (pojo.User). */
    JSONObject publicUser(String uid) {
        JSONObject a = account(uid);
        JSONObject u = new JSONObject(true);
        u.put("uid", uid);
        u.put("nickname", a == null ? "" : a.getString("nickname"));
        u.put("avatar", a == null ? "" : abs(a.getString("avatar")));
        JSONObject level = new JSONObject(true);
        Object l = a == null ? null : a.get("level");
        if (l instanceof JSONObject) {
            level.putAll((JSONObject) l);
            level.put("level_ico", abs(level.getString("level_ico")));
        } else {
            level.put("level", l instanceof Number ? ((Number) l).intValue() : 1);
        }
        if (level.getString("level_ico") == null) level.put("level_ico", "");
        u.put("level", level);
        return u;
    }

    /** A city's Chinese name from the seed's cities, by id. */
    String cityName(String id) {
        for (Object o : seed.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("id").equals(id)) return c.getString("name_cn");
        }
        return "";
    }

    /** The seed's addresses start with "/" (pictures under /files/, pages): made whole with this server's address. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? s.baseUrl() + url : url;
    }

    /**
     * A copy of a list kept here, for a reply: fastjson writes an object met twice in one reply
     * as a "$ref" that the app cannot read (e.g. a post both in the list and in the lifes row).
     */
    static JSONArray copy(JSONArray list) {
        return list == null ? null : JSON.parseArray(list.toJSONString());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A time as the cards show it: "刚刚", "5分钟前", "3小时前", "2天前", else the date. */
    static String timeText(long seconds) {
        long d = now() - seconds;
        if (d < 60) return "刚刚";
        if (d < 3600) return d / 60 + "分钟前";
        if (d < 86400) return d / 3600 + "小时前";
        if (d < 7 * 86400) return d / 86400 + "天前";
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }

    // ---- The older screens (controller.NoticeManager) ----

    /**
     * feed/list: the older screens' feed, the same posts as list2 (to_uid one user's, q a search,
     * after sign the next page; blocked users' posts left out for the blocker, but in their own
     * list) with total and totalPage; each card as the older list reads it ({@link #olderCard}).
     * feed/detail and a post's like (content/dig) answer the newer card, with what the older
     * screens read besides ({@link #olderExtras}); feed/shield says its outcome as its message.
     */
    static void registerOlder(StubServer s) {
        s.route("/y/feed/list", r -> {
            FeedApi f = s.store.feeds;
            JSONObject viewer = r.optUser();
            String toUid = r.str("to_uid");
            String q = r.str("q");
            boolean own = viewer != null && viewer.getString("uid").equals(toUid);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject p : own ? new ArrayList<>(f.posts.values()) : f.visiblePosts(viewer)) {
                if (toUid != null && !toUid.isEmpty() && !toUid.equals(p.getString("uid"))) continue;
                if (q != null && !q.trim().isEmpty() && !f.matches(p, q.trim())) continue;
                found.add(p);
            }
            JSONArray list = new JSONArray();
            for (JSONObject p : f.page(found, r.str("sign"), 1)) list.add(olderCard(s, p, viewer));
            JSONObject data = new JSONObject(true);
            data.put("total", found.size());
            data.put("totalPage", (found.size() + PAGE - 1) / PAGE);
            data.put("list", list);
            return data;
        });
        StubServer.Handler newerDetail = s.handler("/y/feed/detail");
        s.route("/y/feed/detail", r -> {
            JSONObject data = (JSONObject) newerDetail.handle(r);
            olderExtras(s, data.getJSONObject("feed"), r.optUser());
            return data;
        });
        // The older screens toast the reply's own message on a block.
        StubServer.Handler newerShield = s.handler("/y/feed/shield");
        s.route("/y/feed/shield", r -> {
            JSONObject data = (JSONObject) newerShield.handle(r);
            r.message = data.getString("message");
            return data;
        });
        StubServer.Handler newerDig = s.handler("/y/content/dig");
        s.route("/y/content/dig", r -> {
            JSONObject data = (JSONObject) newerDig.handle(r);
            if (data.get("object") instanceof JSONObject) olderExtras(s, data.getJSONObject("object"), r.optUser());
            return data;
        });
    }

    /**
     * A post as the older list reads it: the newer card with {@link #olderExtras}, and the tag as
     * {name, color} (the newer card's tag is its category as a JSON text, which the newer screens
     * read on feed/detail and content/dig: there the older screens show no tag).
     */
    static JSONObject olderCard(StubServer s, JSONObject p, JSONObject viewer) {
        FeedApi f = s.store.feeds;
        JSONObject c = f.card(p, viewer);
        olderExtras(s, c, viewer);
        JSONObject tag = f.tagInfo(p.getString("tag"));
        if (tag == null) {
            c.remove("tag");
        } else {
            JSONObject t = new JSONObject(true);
            t.put("name", tag.getString("name"));
            t.put("color", tag.getString("color"));
            c.put("tag", t);
        }
        return c;
    }

    /**
     * What the older screens read on a newer card besides: the time in seconds (create_time),
     * whether the viewer favourited it (fav) and the writer's verification (user.authentication,
     * {ico, desc}, seed older_authentication).
     */
    static void olderExtras(StubServer s, JSONObject card, JSONObject viewer) {
        FeedApi f = s.store.feeds;
        JSONObject p = f.post(card.getString("id"));
        if (p != null) card.put("create_time", p.getLongValue("created"));
        card.put("fav", card.getIntValue("is_fav"));
        JSONObject user = card.getJSONObject("user");
        JSONObject auth = f.seed.getJSONObject("older_authentication");
        if (user != null && auth != null && auth.getJSONObject(user.getString("uid")) != null) {
            JSONObject a = (JSONObject) auth.getJSONObject(user.getString("uid")).clone();
            a.put("ico", f.abs(a.getString("ico")));
            user.put("authentication", a);
        }
    }
}
