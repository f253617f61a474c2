/*
 * Part of the server stand-in (see StubServer): the /y/content paths: comments (list, write, reply,
 * like, delete, the replies under a comment), likes and favourites of posts, reports, the tree hole
 * (its two channels, a post's detail, anonymous identities, publishing, private "whisper" comments,
 * like/dislike, my own tree-hole posts), the help answers (newsDetail), the stores to discover
 * (findlist, findDetail, ratings) and the LC card pages. Posts and comments live in FeedApi (the
 * feed area's state); the seed is seed_feed.json. A comment, or a like of a post, leaves the one it
 * is about a message (Store.addMessage, listed by /y/message/myMsg).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class ContentApi {

    private static final String FEED = "feed";
    private static final String TREE = "notice_anonymous";
    /** Tree-hole posts on one page of notice2. */
    private static final int TREE_PAGE = 10;

    private final StubServer s;
    private final JSONObject seed;
    /** Tree-hole posts by id, in the order written. */
    private final Map<Integer, JSONObject> trees = new LinkedHashMap<>();
    /** The anonymous identity each user has under a tree-hole post: "postId/uid" -> identity id. */
    private final Map<String, String> masks = new HashMap<>();
    /** The identity getAnonymous last offered each user, so that the next one differs. */
    private final Map<String, String> offered = new HashMap<>();
    /** Reports received: uid, type, oid, comment_id, content, time. */
    final List<JSONObject> reports = new ArrayList<>();
    /** The stores to discover by id (seed find_stores). */
    private final Map<String, JSONObject> stores = new LinkedHashMap<>();
    /** Store ratings: store id -> uid -> {evaluate item id: value}. */
    private final Map<String, Map<String, JSONObject>> ratings = new HashMap<>();
    private final Random random = new Random();
    /**
     * The older screens' articles by kind (news, ad, observation, tip, tip_add, research; meal, a
     * food deal): the one with an id, or null. registerOlder and registerOlderPlaces fill it;
     * comments, likes and reports take them as posts.
     */
    final Map<String, java.util.function.Function<String, JSONObject>> olderArticles = new HashMap<>();

    private ContentApi(StubServer s) {
        this.s = s;
        this.seed = s.store.seed;
        long now = FeedApi.now();
        for (Object o : seed.getJSONArray("tree_posts")) {
            JSONObject sp = (JSONObject) o;
            JSONObject t = new JSONObject(true);
            t.put("id", sp.getInteger("id"));
            t.put("uid", sp.getString("uid"));
            t.put("tid", sp.getString("tid"));
            t.put("city_id", sp.getString("city_id"));
            t.put("content", sp.getString("content"));
            t.put("images", sp.getJSONArray("images") == null ? new JSONArray() : sp.getJSONArray("images"));
            t.put("destroy_after_reading", sp.getString("destroy_after_reading") == null ? "0" : sp.getString("destroy_after_reading"));
            t.put("created", now - sp.getLongValue("minutes_ago") * 60);
            t.put("last_reply", t.getLongValue("created"));
            t.put("digs", sp.getJSONArray("digs") == null ? new JSONArray() : sp.getJSONArray("digs"));
            t.put("negatives", sp.getJSONArray("negatives") == null ? new JSONArray() : sp.getJSONArray("negatives"));
            trees.put(t.getInteger("id"), t);
            masks.put(t.getString("id") + "/" + t.getString("uid"), sp.getString("anonymous_id"));
        }
        for (Object o : seed.getJSONArray("find_stores")) {
            JSONObject st = (JSONObject) o;
            stores.put(st.getString("id"), st);
            Map<String, JSONObject> byUser = new LinkedHashMap<>();
            for (Object r : st.getJSONArray("ratings")) byUser.put(((JSONObject) r).getString("uid"), (JSONObject) r);
            ratings.put(st.getString("id"), byUser);
        }
    }

    static void register(StubServer s) {
        ContentApi c = new ContentApi(s);
        s.store.content = c;
        // The seed's tree-hole comments join the feed area's comments.
        for (Object o : c.seed.getJSONArray("tree_comments")) {
            JSONObject sc = (JSONObject) o;
            JSONObject post = c.trees.get(sc.getInteger("post"));
            c.feeds().addComment(sc.getInteger("id"), TREE, post.getString("id"), post.getString("uid"), sc.getString("uid"),
                    sc.getString("content"), FeedApi.now() - sc.getLongValue("minutes_ago") * 60, sc.getIntValue("reply_to"),
                    sc.getIntValue("private"), sc.getJSONArray("digs"), sc.getJSONArray("negatives"));
            c.mask(post.getString("id"), sc.getString("uid"));
            post.put("last_reply", Math.max(post.getLongValue("last_reply"), FeedApi.now() - sc.getLongValue("minutes_ago") * 60));
        }

        // ---- comments (type "feed" for posts, "notice_anonymous" for tree-hole posts) ----

        // The top-level comments of a post, newest first, each with its latest replies.
        s.route("/y/content/commentlist", r -> {
            JSONObject viewer = r.optUser();
            String type = c.type(r);
            String id = r.str("id");
            c.article(type, id);
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject cm : c.feeds().comments) {
                if (c.of(cm, type, id) && cm.getIntValue("parent") == 0 && c.feeds().visible(cm, viewer)) top.add(cm);
            }
            Collections.reverse(top);
            return c.paged(top, r.num("page", 1), FeedApi.PAGE, cm -> c.view(cm, viewer, true));
        });

        // Writes a comment, or with reply_id a reply (under the same top-level comment). private
        // "1" makes it a whisper that only its writer and the one it answers can read.
        s.route("/y/content/comment", r -> {
            JSONObject me = r.user();
            String type = c.type(r);
            String id = r.str("id");
            JSONObject article = c.article(type, id);
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(400, "发布内容不能为空！");
            String replyId = r.str("reply_id");
            int replyTo = 0;
            if (replyId != null && !replyId.isEmpty()) {
                JSONObject answered = c.feeds().comment(replyId);
                if (answered == null || !c.of(answered, type, id)) throw new StubServer.ApiError(404, "该评论不存在或已被删除");
                replyTo = answered.getIntValue("id");
            }
            long now = FeedApi.now();
            JSONObject cm = c.feeds().addComment(s.store.nextId(), type, article.getString("id"), article.getString("uid"),
                    me.getString("uid"), content, now, replyTo, "1".equals(r.str("private")) ? 1 : 0, null, null);
            if (TREE.equals(type)) {
                c.mask(article.getString("id"), me.getString("uid"));
                article.put("last_reply", now);
            }
            c.tell(cm.getString("to_uid"), me, type, article.getString("id"), cm.getString("id"), "评论了你：" + content);
            JSONObject data = new JSONObject();
            r.message = "评论成功";
            data.put("currentcomment", c.view(cm, me, true));
            JSONObject root = cm.getIntValue("parent") == 0 ? cm : c.feeds().comment(cm.getString("parent"));
            data.put("commentinfo", c.view(root, me, true));
            return data;
        });

        // Deletes one of my comments; a top-level one takes its replies with it.
        s.route("/y/content/delComment", r -> {
            JSONObject me = r.user();
            JSONObject cm = c.feeds().comment(r.str("id"));
            if (cm == null) throw new StubServer.ApiError(404, "该评论不存在或已被删除");
            if (!me.getString("uid").equals(cm.getString("uid"))) throw new StubServer.ApiError(403, "只能删除自己的评论");
            c.feeds().comments.removeIf(x -> x == cm || x.getString("parent").equals(cm.getString("id")));
            r.message = "删除成功";
            return null;
        });

        // Likes a comment (status "1") or, in the tree hole, dislikes it ("2"); the same again takes it back.
        s.route("/y/content/digcomment", r -> {
            JSONObject me = r.user();
            JSONObject cm = c.feeds().comment(r.str("id"));
            if (cm == null) throw new StubServer.ApiError(404, "该评论不存在或已被删除");
            int status = toggle(cm, me.getString("uid"), r.str("status"));
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("dig_num", String.valueOf(cm.getJSONArray("digs").size()));
            data.put("negative_num", String.valueOf(cm.getJSONArray("negatives").size()));
            return data;
        });

        // The replies under a top-level comment, newest first.
        s.route("/y/content/getchildcomment", r -> {
            JSONObject viewer = r.optUser();
            JSONObject root = c.feeds().comment(r.str("id"));
            if (root == null) throw new StubServer.ApiError(404, "该评论不存在或已被删除");
            List<JSONObject> replies = new ArrayList<>();
            for (JSONObject cm : c.feeds().comments) {
                if (cm.getString("parent").equals(root.getString("id")) && c.feeds().visible(cm, viewer)) replies.add(cm);
            }
            Collections.reverse(replies);
            return c.paged(replies, r.num("page", 1), 20, cm -> c.view(cm, viewer, false));
        });

        // ---- likes, favourites, reports ----

        // A post's like is a toggle (the app always sends status "1") and the reply is the post's
        // card; a tree-hole post takes status "1" (like) or "2" (dislike), each a toggle.
        s.route("/y/content/dig", r -> {
            JSONObject me = r.user();
            String type = c.type(r);
            JSONObject article = c.article(type, r.str("id"));
            JSONObject data = new JSONObject();
            if (FEED.equals(type)) {
                int liked = toggle(article, me.getString("uid"), "1");
                r.message = liked == 1 ? "点赞成功" : "已取消点赞";
                if (liked == 1) {
                    c.tell(article.getString("uid"), me, type, article.getString("id"), null, "赞了你的动态");
                }
                data.put("object", c.feeds().card(article, me));
            } else {
                data.put("status", toggle(article, me.getString("uid"), r.str("status")));
                data.put("count", String.valueOf(article.getJSONArray("digs").size()));
                data.put("negative_num", String.valueOf(article.getJSONArray("negatives").size()));
            }
            return data;
        });

        // Favourites a post, or takes it back when it is already a favourite (Store.favourites).
        s.route("/y/content/doFav", r -> {
            JSONObject me = r.user();
            if (!FEED.equals(r.str("type"))) throw new StubServer.ApiError(400, "该内容不能收藏");
            JSONObject post = c.article(FEED, r.str("id"));
            List<String> favs = s.store.favourites.computeIfAbsent(me.getString("uid"), k -> new ArrayList<>());
            JSONObject data = new JSONObject();
            if (favs.remove(post.getString("id"))) {
                data.put("is_fav", 0);
                r.message = "已取消收藏";
            } else {
                favs.add(0, post.getString("id"));
                data.put("is_fav", 1);
                r.message = "收藏成功";
            }
            return data;
        });

        // A report on a post or a tree-hole post, or with comment_id on one of its comments.
        s.route("/y/content/report", r -> {
            JSONObject me = r.user();
            String type = c.type(r);
            String oid = r.str("oid");
            c.article(type, oid);
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(400, "请输入正确内容！");
            String commentId = r.str("comment_id");
            if (commentId != null && !commentId.isEmpty()) {
                JSONObject cm = c.feeds().comment(commentId);
                if (cm == null || !c.of(cm, type, oid)) throw new StubServer.ApiError(404, "该评论不存在或已被删除");
            }
            JSONObject report = new JSONObject(true);
            report.put("uid", me.getString("uid"));
            report.put("type", type);
            report.put("oid", oid);
            report.put("comment_id", commentId == null ? "" : commentId);
            report.put("content", content);
            report.put("time", FeedApi.now());
            c.reports.add(report);
            JSONObject data = new JSONObject();
            data.put("info", "举报成功，我们会尽快核实处理，感谢你的反馈！");
            return data;
        });

        // ---- tree hole ----

        // One channel's posts (tid), by publish time or by last reply (order "reply_time"),
        // TREE_PAGE at a time after last_id; a page shorter than pageSize is the last.
        s.route("/y/content/notice2", r -> {
            JSONObject viewer = r.optUser();
            String tid = r.str("tid");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : c.trees.values()) {
                if (tid == null || tid.isEmpty() || tid.equals(t.getString("tid"))) list.add(t);
            }
            Comparator<JSONObject> newest = Comparator.comparingInt(t -> -t.getIntValue("id"));
            if ("reply_time".equals(r.str("order"))) {
                list.sort(Comparator.<JSONObject>comparingLong(t -> -t.getLongValue("last_reply")).thenComparing(newest));
            } else {
                list.sort(newest);
            }
            int from = 0;
            String lastId = r.str("last_id");
            if (lastId != null && !lastId.isEmpty()) {
                for (int i = 0; i < list.size(); i++) if (list.get(i).getString("id").equals(lastId)) from = i + 1;
            }
            JSONArray page = new JSONArray();
            for (JSONObject t : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + TREE_PAGE))) {
                page.add(c.treeView(t, viewer));
            }
            JSONObject data = new JSONObject();
            data.put("list", page);
            data.put("pageSize", TREE_PAGE);
            return data;
        });

        s.route("/y/content/anonymousDetail", r -> c.treeView(c.article(TREE, r.str("id")), r.optUser()));

        // An anonymous identity for the publish page, another one on each call.
        s.route("/y/content/getAnonymous", r -> {
            JSONObject me = r.user();
            JSONArray all = c.seed.getJSONArray("tree_anonymous");
            JSONObject pick;
            do {
                pick = all.getJSONObject(c.random.nextInt(all.size()));
            } while (all.size() > 1 && pick.getString("id").equals(c.offered.get(me.getString("uid"))));
            c.offered.put(me.getString("uid"), pick.getString("id"));
            return c.identity(pick.getString("id"));
        });

        // Publishes a tree-hole post in channel type, under the identity anonymous_id, in city cid;
        // images is the uploaded picture's URL, destroy_after_reading "1" makes it burn after reading.
        s.route("/y/content/publishAnonymous", r -> {
            JSONObject me = r.user();
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(400, "内容不能为空");
            String tid = r.str("type");
            if (c.channelName(tid) == null) throw new StubServer.ApiError(400, "树洞频道不存在");
            String anonymousId = r.str("anonymous_id");
            if (c.identity(anonymousId) == null) throw new StubServer.ApiError(400, "请重新获取匿名身份");
            String cid = r.str("cid");
            if (cid == null || c.feeds().cityName(cid).isEmpty()) throw new StubServer.ApiError(400, "请选择城市");
            JSONObject t = new JSONObject(true);
            int id = s.store.nextId();
            t.put("id", id);
            t.put("uid", me.getString("uid"));
            t.put("tid", tid);
            t.put("city_id", cid);
            t.put("content", content);
            JSONArray images = new JSONArray();
            String joined = r.str("images");
            if (joined != null) {
                for (String i : joined.split(",")) if (!i.trim().isEmpty()) images.add(i.trim());
            }
            t.put("images", images);
            t.put("destroy_after_reading", "1".equals(r.str("destroy_after_reading")) ? "1" : "0");
            t.put("created", FeedApi.now());
            t.put("last_reply", t.getLongValue("created"));
            t.put("digs", new JSONArray());
            t.put("negatives", new JSONArray());
            c.trees.put(id, t);
            c.masks.put(id + "/" + me.getString("uid"), anonymousId);
            JSONObject data = new JSONObject();
            data.put("id", String.valueOf(id));
            return data;
        });

        // My own tree-hole posts (type: the tree hole's channel id; a sub-channel's id starts with
        // it), newest first: the identity used, the channel, city and time, the text.
        s.route("/y/content/mynotice", r -> {
            JSONObject me = r.user();
            String type = r.str("type");
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : c.trees.values()) {
                if (!t.getString("uid").equals(me.getString("uid"))) continue;
                if (type != null && !type.isEmpty() && !t.getString("tid").startsWith(type)) continue;
                mine.add(t);
            }
            Collections.reverse(mine);
            return c.paged(mine, r.num("page", 1), TREE_PAGE, t -> {
                JSONObject item = new JSONObject(true);
                item.put("id", t.getString("id"));
                item.put("title", c.identity(c.masks.get(t.getString("id") + "/" + me.getString("uid"))).getString("name"));
                item.put("attribute", c.channelName(t.getString("tid")) + " · " + c.feeds().cityName(t.getString("city_id"))
                        + " · " + FeedApi.timeText(t.getLongValue("created")));
                item.put("content", t.getString("content"));
                return item;
            });
        });

        // ---- help answers ----

        s.route("/y/content/newsDetail", r -> {
            for (Object o : c.seed.getJSONArray("news")) {
                JSONObject n = (JSONObject) o;
                if (n.getString("id").equals(r.str("id"))) return n.clone();
            }
            throw new StubServer.ApiError(404, "内容不存在");
        });

        // ---- stores to discover ----

        // The stores of one category (tid), nearest first when the app sends where it is.
        s.route("/y/content/findlist", r -> {
            String tid = r.str("tid");
            String lat = r.str("lat");
            String lng = r.str("lng");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject st : c.stores.values()) {
                if (tid == null || tid.isEmpty() || tid.equals(st.getString("tid"))) list.add(st);
            }
            if (km(list.isEmpty() ? null : list.get(0), lat, lng) != null) {
                list.sort(Comparator.comparingDouble(st -> km(st, lat, lng)));
            }
            return c.paged(list, r.num("page", 1), FeedApi.PAGE, st -> c.storeView(st, lat, lng, null));
        });

        // A store's page: pictures, hours (opening now by the app's time), map point, the average
        // ratings and the viewer's own.
        s.route("/y/content/findDetail", r -> {
            JSONObject st = c.store(r.str("id"));
            JSONObject view = c.storeView(st, r.str("lat"), r.str("lng"), r.str("time"));
            JSONObject viewer = r.optUser();
            JSONObject mine = viewer == null ? null : c.ratings.get(st.getString("id")).get(viewer.getString("uid"));
            JSONArray result = new JSONArray();
            JSONArray my = new JSONArray();
            int raters = c.ratings.get(st.getString("id")).size();
            double sum = 0;
            for (Object o : c.seed.getJSONArray("find_evaluate_items")) {
                JSONObject item = (JSONObject) o;
                double total = 0;
                for (JSONObject rating : c.ratings.get(st.getString("id")).values()) total += rating.getDoubleValue(item.getString("id"));
                double avg = raters == 0 ? 0 : total / raters;
                sum += avg;
                result.add(evaluate(item, String.format("%.1f", avg)));
                my.add(evaluate(item, mine == null || mine.get(item.getString("id")) == null ? "0"
                        : String.valueOf(mine.getDoubleValue(item.getString("id")))));
            }
            view.put("evaluate_result", result);
            view.put("evaluate_my", my);
            view.put("allow_evaluate", 1);
            view.put("exponential", String.format("%.1f", result.isEmpty() ? 0 : sum / result.size()));
            view.put("exponential_desc", raters + "人点评");
            return view;
        });

        // Rates a store: one value from 0 to 5 per evaluate item (keyed by its id); a new rating
        // replaces the viewer's earlier one.
        s.route("/y/content/doFindEvaluation", r -> {
            JSONObject me = r.user();
            JSONObject st = c.store(r.str("id"));
            JSONObject rating = new JSONObject(true);
            rating.put("uid", me.getString("uid"));
            for (Object o : c.seed.getJSONArray("find_evaluate_items")) {
                String key = ((JSONObject) o).getString("id");
                if (r.params.get(key) == null) continue;
                double v;
                try {
                    v = Double.parseDouble(r.str(key));
                } catch (NumberFormatException e) {
                    throw new StubServer.ApiError(400, "评分无效");
                }
                if (v < 0 || v > 5) throw new StubServer.ApiError(400, "评分无效");
                rating.put(key, v);
            }
            if (rating.size() == 1) throw new StubServer.ApiError(400, "请先评分");
            c.ratings.get(st.getString("id")).put(me.getString("uid"), rating);
            r.message = "感谢你的点评";
            return null;
        });

        // ---- LC card ----

        // A city's LC card page: the offers of the stores in that city, the recommendations and
        // the card holder (the signed-in user; empty when no one is).
        s.route("/y/content/lcCard", r -> {
            JSONObject viewer = r.optUser();
            String cityId = r.str("city_id");
            JSONArray finds = new JSONArray();
            for (JSONObject st : c.stores.values()) {
                if (st.getBooleanValue("lc_card") && st.getString("city_id").equals(cityId)) {
                    finds.add(c.lcView(st, r.str("lat"), r.str("lng"), null, viewer));
                }
            }
            JSONArray recommends = new JSONArray();
            for (Object o : c.seed.getJSONArray("lccard_recommends")) {
                JSONObject rec = (JSONObject) ((JSONObject) o).clone();
                rec.put("find_image", c.feeds().abs(rec.getString("find_image")));
                rec.put("url", c.feeds().abs(rec.getString("url")));
                recommends.add(rec);
            }
            JSONObject holder = new JSONObject(true);
            if (viewer != null) {
                holder.putAll(c.feeds().publicUser(viewer.getString("uid")));
                holder.put("liao_id", viewer.getString("liao_id") != null ? viewer.getString("liao_id") : viewer.getString("uid"));
            }
            JSONObject data = new JSONObject();
            data.put("recommen_finds", recommends);
            data.put("city_finds", finds);
            data.put("user_info", holder);
            return data;
        });

        // The cities that have LC card stores.
        s.route("/y/content/getCity", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject st : c.stores.values()) if (st.getBooleanValue("lc_card")) ids.add(st.getString("city_id"));
            JSONArray list = new JSONArray();
            for (Object o : c.seed.getJSONArray("cities")) {
                JSONObject city = (JSONObject) o;
                if (!ids.contains(city.getString("id"))) continue;
                JSONObject lc = new JSONObject(true);
                lc.put("city_id", city.getString("id"));
                lc.put("city_name", city.getString("name_cn"));
                list.add(lc);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        // One LC card offer: the store as the offer page reads it and the store's tags.
        s.route("/y/content/mealDetail", r -> {
            JSONObject st = c.store(r.str("id"));
            JSONObject data = new JSONObject();
            data.put("find_detail", c.lcView(st, r.str("lat"), r.str("lng"), r.str("time"), r.optUser()));
            data.put("tags", FeedApi.copy(st.getJSONArray("tags")));
            return data;
        });
    }

    // ---- helpers ----

    private FeedApi feeds() {
        return s.store.feeds;
    }

    private String type(StubServer.Request r) {
        String type = r.str("type");
        if (type == null || type.isEmpty()) return FEED;
        if (NOTICE.equals(type) || MEAL.equals(type)) return type;
        if (!FEED.equals(type) && !TREE.equals(type) && !olderArticles.containsKey(type)) throw new StubServer.ApiError(400, "类型错误");
        return type;
    }

    /** The post (type "feed"), tree-hole post, notice or food deal (a store) with that id, else code 404. */
    private JSONObject article(String type, String id) {
        JSONObject a = null;
        if (FEED.equals(type)) {
            a = feeds().post(id);
        } else if (olderArticles.containsKey(type)) {
            a = id == null ? null : olderArticles.get(type).apply(id.trim());
        } else if (NOTICE.equals(type) && id != null) {
            a = notices.get(number(id));
        } else if (MEAL.equals(type) && id != null) {
            a = stores.get(id.trim());
        } else if (id != null) {
            try {
                a = trees.get(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                a = null;
            }
        }
        if (a == null) throw new StubServer.ApiError(404, "该内容不存在或已被删除");
        return a;
    }

    private boolean of(JSONObject comment, String type, String articleId) {
        return type.equals(comment.getString("kind")) && comment.getString("article_id").equals(articleId);
    }

    /** One page (from 1) of a list as {list, page, total, totalPage}. */
    private JSONObject paged(List<JSONObject> all, int page, int size, java.util.function.Function<JSONObject, JSONObject> view) {
        int p = Math.max(1, page);
        JSONArray list = new JSONArray();
        for (int i = (p - 1) * size; i < Math.min(all.size(), p * size); i++) list.add(view.apply(all.get(i)));
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("page", p);
        data.put("total", all.size());
        data.put("totalPage", (all.size() + size - 1) / size);
        return data;
    }

    /**
     * Likes (status "1") or dislikes ("2") for uid, taking back the one already given: returns 1
     * liked, 2 disliked, 0 neither.
     */
    private static int toggle(JSONObject target, String uid, String status) {
        JSONArray digs = target.getJSONArray("digs");
        if (target.getJSONArray("negatives") == null) target.put("negatives", new JSONArray());
        JSONArray negatives = target.getJSONArray("negatives");
        boolean liked = digs.remove(uid);
        boolean disliked = negatives.remove(uid);
        if ("2".equals(status)) {
            if (disliked) return 0;
            negatives.add(uid);
            return 2;
        }
        if (liked) return 0;
        digs.add(uid);
        return 1;
    }

    /** A comment as the detail screens read it (pojo.Comment); a top-level one with its latest replies. */
    private JSONObject view(JSONObject cm, JSONObject viewer, boolean withReplies) {
        String me = viewer == null ? null : viewer.getString("uid");
        boolean tree = TREE.equals(cm.getString("kind"));
        JSONObject v = new JSONObject(true);
        v.put("id", cm.getString("id"));
        v.put("article_id", cm.getString("article_id"));
        v.put("type", "comment");
        v.put("content", cm.getString("content"));
        v.put("time", cm.getString("created"));
        if (tree) {
            JSONObject mask = identity(masks.get(cm.getString("article_id") + "/" + cm.getString("uid")));
            v.put("nickname", mask.getString("name"));
            v.put("avatar", mask.getString("ico"));
            v.put("anonymous", mask);
        } else {
            JSONObject user = feeds().publicUser(cm.getString("uid"));
            v.put("uid", cm.getString("uid"));
            v.put("nickname", user.getString("nickname"));
            v.put("avatar", user.getString("avatar"));
        }
        if (cm.getIntValue("reply_to") != 0) {
            JSONObject answered = feeds().comment(cm.getString("reply_to"));
            String to = answered != null ? answered.getString("uid") : cm.getString("to_uid");
            JSONObject reply = new JSONObject(true);
            if (tree) {
                reply.put("nickname", identity(masks.get(cm.getString("article_id") + "/" + to)).getString("name"));
            } else {
                JSONObject user = feeds().publicUser(to);
                reply.put("uid", to);
                reply.put("nickname", user.getString("nickname"));
                reply.put("avatar", user.getString("avatar"));
            }
            v.put("reply", reply);
        }
        v.put("user_tag", "");
        JSONArray digs = cm.getJSONArray("digs");
        JSONArray negatives = cm.getJSONArray("negatives");
        v.put("dig_num", String.valueOf(digs.size()));
        v.put("negative_num", String.valueOf(negatives.size()));
        v.put("dig_status", me != null && digs.contains(me) ? 1 : me != null && negatives.contains(me) ? 2 : 0);
        v.put("is_self", cm.getString("uid").equals(me) ? 1 : 0);
        v.put("is_private", cm.getIntValue("private"));
        v.put("can_read", 1);
        if (cm.getIntValue("parent") == 0) {
            List<JSONObject> replies = new ArrayList<>();
            for (JSONObject x : feeds().comments) {
                if (x.getString("parent").equals(cm.getString("id")) && feeds().visible(x, viewer)) replies.add(x);
            }
            v.put("reply_num", String.valueOf(replies.size()));
            if (withReplies) {
                JSONArray list = new JSONArray();
                for (JSONObject x : replies.subList(Math.max(0, replies.size() - 2), replies.size())) list.add(view(x, viewer, false));
                if (replies.size() > 2) {
                    JSONObject more = new JSONObject(true);
                    more.put("type", "more");
                    more.put("message", "共" + replies.size() + "条回复 >");
                    list.add(more);
                }
                v.put("commentlist", list);
            }
        }
        return v;
    }

    /**
     * Leaves a user a message about their post or comment (Store.addMessage, kind 2), from someone
     * else: the feed shows its sender by name and picture, the tree hole by the identity used there.
     * A message about a comment keeps that comment's id (commentId, else null) as comment_id.
     * The older screens' articles leave none (the message list opens only posts and tree-hole posts).
     */
    private void tell(String toUid, JSONObject from, String type, String articleId, String commentId, String what) {
        if (toUid == null || toUid.equals(from.getString("uid")) || !(FEED.equals(type) || TREE.equals(type))) return;
        JSONObject m = new JSONObject(true);
        m.put("type", FEED.equals(type) ? "feed" : "notice_anonymous");
        m.put("article_id", articleId);
        if (commentId != null) m.put("comment_id", commentId);
        String name;
        if (FEED.equals(type)) {
            JSONObject u = feeds().publicUser(from.getString("uid"));
            name = u.getString("nickname");
            m.put("headpic", u.getString("avatar"));
            m.put("nick_name", name);
        } else {
            JSONObject mask = identity(masks.get(articleId + "/" + from.getString("uid")));
            name = mask.getString("name");
            JSONObject user = new JSONObject(true);
            user.put("name", name);
            user.put("ico", mask.getString("ico"));
            user.put("color", mask.getString("color"));
            m.put("user", user);
        }
        m.put("content", "<b>" + html(name) + "</b> " + html(what));
        s.store.addMessage(toUid, 2, m);
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The identity a user has under a tree-hole post, given on the first comment there (one no one else there uses, while any is left). */
    private String mask(String postId, String uid) {
        String key = postId + "/" + uid;
        String id = masks.get(key);
        if (id != null) return id;
        Set<String> used = new LinkedHashSet<>();
        for (Map.Entry<String, String> e : masks.entrySet()) if (e.getKey().startsWith(postId + "/")) used.add(e.getValue());
        JSONArray all = seed.getJSONArray("tree_anonymous");
        int start = Math.floorMod(key.hashCode(), all.size());
        id = all.getJSONObject(start).getString("id");
        for (int i = 0; i < all.size(); i++) {
            String candidate = all.getJSONObject((start + i) % all.size()).getString("id");
            if (!used.contains(candidate)) {
                id = candidate;
                break;
            }
        }
        masks.put(key, id);
        return id;
    }

    /** An anonymous identity {id, name, ico}, or null. */
    private JSONObject identity(String id) {
        for (Object o : seed.getJSONArray("tree_anonymous")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("id").equals(id)) {
                JSONObject v = new JSONObject(true);
                v.put("id", a.getString("id"));
                v.put("name", a.getString("name"));
                v.put("ico", feeds().abs(a.getString("ico")));
                v.put("color", a.getString("color"));
                return v;
            }
        }
        return null;
    }

    private String channelName(String tid) {
        for (Object o : seed.getJSONArray("tree_channels")) {
            JSONObject ch = (JSONObject) o;
            if (ch.getString("tid").equals(tid)) return ch.getString("name");
        }
        return null;
    }

    /** A tree-hole post as the list and detail read it (pojo.Tree): its writer only as the identity used. */
    private JSONObject treeView(JSONObject t, JSONObject viewer) {
        String me = viewer == null ? null : viewer.getString("uid");
        JSONObject v = new JSONObject(true);
        v.put("id", t.getString("id"));
        v.put("time", FeedApi.timeText(t.getLongValue("created")));
        v.put("reply_time", FeedApi.timeText(t.getLongValue("last_reply")));
        v.put("city_name", feeds().cityName(t.getString("city_id")));
        v.put("content", t.getString("content"));
        JSONArray images = new JSONArray();
        for (Object i : t.getJSONArray("images")) images.add(feeds().abs((String) i));
        v.put("images", images);
        v.put("destroy_after_reading", t.getString("destroy_after_reading"));
        JSONArray digs = t.getJSONArray("digs");
        JSONArray negatives = t.getJSONArray("negatives");
        v.put("dig_num", String.valueOf(digs.size()));
        v.put("negative_num", String.valueOf(negatives.size()));
        int count = 0;
        for (JSONObject cm : feeds().comments) if (of(cm, TREE, t.getString("id")) && feeds().visible(cm, viewer)) count++;
        v.put("comment_num", String.valueOf(count));
        v.put("dig_status", me != null && digs.contains(me) ? 1 : me != null && negatives.contains(me) ? 2 : 0);
        v.put("is_self", t.getString("uid").equals(me) ? 1 : 0);
        JSONObject mask = identity(masks.get(t.getString("id") + "/" + t.getString("uid")));
        JSONObject user = new JSONObject(true);
        user.put("name", mask.getString("name"));
        user.put("ico", mask.getString("ico"));
        user.put("color", mask.getString("color"));
        v.put("user", user);
        return v;
    }

    private JSONObject store(String id) {
        JSONObject st = id == null ? null : stores.get(id.trim());
        if (st == null) throw new StubServer.ApiError(404, "该店铺不存在");
        return st;
    }

    private static JSONObject evaluate(JSONObject item, String val) {
        JSONObject e = new JSONObject(true);
        e.put("id", item.getString("id"));
        e.put("name", item.getString("name"));
        e.put("val", val);
        return e;
    }

    /** The kilometres from (lat, lng) to the store, or null when the app sent no position. */
    private static Double km(JSONObject st, String lat, String lng) {
        if (st == null || lat == null || lng == null || lat.isEmpty() || lng.isEmpty()) return null;
        try {
            double la1 = Math.toRadians(Double.parseDouble(lat)), lo1 = Math.toRadians(Double.parseDouble(lng));
            double la2 = Math.toRadians(st.getDoubleValue("lat")), lo2 = Math.toRadians(st.getDoubleValue("lng"));
            double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
            return 2 * 6371 * Math.asin(Math.sqrt(h));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A store as the lists and the store page read it (pojo.FindStore), open or not at the time given (yyyyMMddHHmmss; now when absent). */
    private JSONObject storeView(JSONObject st, String lat, String lng, String time) {
        JSONObject v = new JSONObject(true);
        for (String key : new String[]{"id", "type", "title", "sub_title", "project_type_desc", "parking_info", "lat", "lng",
                "project_address", "address_desc", "contact_phone", "store_desc", "consume_desc", "lc_desc", "content"}) {
            v.put(key, st.getString(key));
        }
        v.put("type_id", st.getString("tid"));
        v.put("thumb", feeds().abs(st.getString("thumb")));
        v.put("website", feeds().abs(st.getString("website")));
        JSONArray images = new JSONArray();
        for (Object i : st.getJSONArray("images")) images.add(feeds().abs((String) i));
        v.put("images", images);
        Double km = km(st, lat, lng);
        v.put("distance", km == null ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));

        LocalDateTime at;
        try {
            at = time == null || time.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        } catch (Exception e) {
            at = LocalDateTime.now();
        }
        int today = at.getDayOfWeek().getValue() - 1;
        int minute = at.getHour() * 60 + at.getMinute();
        JSONArray opentime = new JSONArray();
        boolean open = false;
        String todays = "";
        JSONArray week = st.getJSONArray("opentime");
        for (int d = 0; d < week.size(); d++) {
            JSONObject day = week.getJSONObject(d);
            boolean openNow = false;
            for (Object range : day.getJSONArray("time")) {
                String[] ends = ((String) range).split("-");
                if (d == today && minutes(ends[0]) <= minute && minute < minutes(ends[1])) openNow = true;
            }
            if (d == today) {
                open = openNow;
                todays = String.join(" ", day.getJSONArray("time").toJavaList(String.class));
            }
            JSONObject o = new JSONObject(true);
            o.put("name", day.getString("name"));
            o.put("time", FeedApi.copy(day.getJSONArray("time")));
            o.put("is_today", d == today ? 1 : 0);
            o.put("open_status", openNow ? 1 : 0);
            opentime.add(o);
        }
        v.put("opentime", opentime);
        v.put("opening", open ? 1 : 0);
        v.put("open_desc", open ? "营业中" : "休息中");
        v.put("current_open_time", todays.isEmpty() ? " 今日休息" : " " + todays);
        v.put("is_recomm", 0);
        return v;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** A store as the LC card pages read it (pojo.LCCityFind): with its tags, rating and the post about it. */
    private JSONObject lcView(JSONObject st, String lat, String lng, String time, JSONObject viewer) {
        JSONObject v = storeView(st, lat, lng, time);
        v.put("tags", FeedApi.copy(st.getJSONArray("tags")));
        Map<String, JSONObject> byUser = ratings.get(st.getString("id"));
        double sum = 0;
        int n = 0;
        for (JSONObject rating : byUser.values()) {
            for (Object o : seed.getJSONArray("find_evaluate_items")) {
                sum += rating.getDoubleValue(((JSONObject) o).getString("id"));
                n++;
            }
        }
        v.put("exponential", String.format("%.1f", n == 0 ? 0 : sum / n));
        if (st.getString("feed_id") != null) {
            JSONObject card = feeds().card(st.getString("feed_id"), viewer);
            if (card != null) v.put("feed_info", card);
        }
        return v;
    }

    // ---- The older screens' notices, their tree hole and the five modes of WriteReportActivity ----

    /** Comment, like, favourite and report type of a notice (the older screens'). */
    private static final String NOTICE = "notice";
    /** Comment type of a food deal: the deal is a store (see mealDetail). */
    private static final String MEAL = "meal";
    /** The older screens' tree hole (ConfigManager.NOTICE_HOLE): it publishes with no channel, into this one. */
    private static final String OLDER_HOLE = "1000091";
    /** The category each publish path writes to (NoticePublishActivity's three forms). */
    private static final Map<String, String> PUBLISH_PATHS = Map.of(
            "/y/content/publishHouse", "1000046", "/y/content/publishSecondhand", "1000047", "/y/content/publishRecruit", "1000048");
    /** The row type the older screens read (NoticeListFragment shows a lease line for "notice_house"). */
    private static final Map<String, String> NOTICE_TYPES = Map.of(
            "1000046", "notice_house", "1000047", "notice_secondhand", "1000048", "notice_recruit");
    private static final String DAY = "yyyy.MM.dd";

    /**
     * Notices by id, in the order written: id, tid (the category, seed older_notice_category),
     * uid, city_id, type2 (1 offer / part-time, 2 wanted / full-time), type3 and sex (house),
     * title, content, tags (names), images, position, start_time, time_desc, time (the validity
     * "yyyy.MM.dd-yyyy.MM.dd"; past its end the notice has expired), mobile, email, wechat, qq,
     * contact_name, created and last_reply (seconds), digs, negatives, adds (follow-ups {time, content}).
     */
    final Map<Integer, JSONObject> notices = new LinkedHashMap<>();
    /** Favourite notices: uid -> notice ids, newest first (content/dofav type "notice"). */
    final Map<String, List<String>> noticeFavs = new HashMap<>();

    private static void olderNotices(StubServer s) {
        ContentApi c = s.store.content;
        long now = FeedApi.now();
        for (Object o : c.seed.getJSONArray("older_notices")) {
            JSONObject sn = (JSONObject) o;
            JSONObject n = new JSONObject(true);
            for (String key : new String[]{"tid", "uid", "city_id", "title", "content", "position", "start_time", "time_desc",
                    "mobile", "email", "wechat", "qq", "contact_name"}) {
                n.put(key, sn.getString(key));
            }
            for (String key : new String[]{"type2", "type3", "sex"}) n.put(key, sn.getIntValue(key));
            n.put("id", sn.getInteger("id"));
            n.put("tags", sn.containsKey("tags") ? FeedApi.copy(sn.getJSONArray("tags")) : new JSONArray());
            n.put("images", sn.containsKey("images") ? FeedApi.copy(sn.getJSONArray("images")) : new JSONArray());
            long created = now - sn.getLongValue("minutes_ago") * 60;
            if (sn.containsKey("days")) n.put("time", validity(created, sn.getIntValue("days")));
            n.put("created", created);
            n.put("last_reply", created);
            n.put("digs", new JSONArray());
            n.put("negatives", new JSONArray());
            n.put("adds", new JSONArray());
            c.notices.put(n.getInteger("id"), n);
        }
        for (Object o : c.seed.getJSONArray("older_notice_comments")) {
            JSONObject sc = (JSONObject) o;
            JSONObject n = c.notices.get(sc.getInteger("notice"));
            long created = now - sc.getLongValue("minutes_ago") * 60;
            c.feeds().addComment(sc.getIntValue("id"), NOTICE, n.getString("id"), n.getString("uid"), sc.getString("uid"),
                    sc.getString("content"), created, 0, 0, null, null);
            n.put("last_reply", Math.max(n.getLongValue("last_reply"), created));
        }

        // A category's notices (tid), last replied first, page by page, filtered by type2, by time
        // (1 the last week, 2 two weeks, 3 a month, 0 all) and by tags (names: any of them);
        // expired ones are left out. Any other tid is the tree hole's.
        StubServer.Handler newerList = s.handler("/y/content/notice2");
        s.route("/y/content/notice2", r -> {
            String tid = r.str("tid");
            if (c.noticeCategory(tid) == null) return newerList.handle(r);
            JSONObject viewer = r.optUser();
            int type2 = r.num("type2", 0);
            int days = new int[]{0, 7, 14, 30}[Math.max(0, Math.min(3, r.num("time", 0)))];
            List<String> tags = new ArrayList<>();
            if (r.str("tags") != null) for (String t : r.str("tags").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject n : c.notices.values()) {
                if (!tid.equals(n.getString("tid")) || c.expired(n)) continue;
                if (type2 != 0 && n.getIntValue("type2") != type2) continue;
                if (days != 0 && n.getLongValue("created") < FeedApi.now() - days * 86400L) continue;
                if (!tags.isEmpty() && Collections.disjoint(tags, n.getJSONArray("tags"))) continue;
                found.add(n);
            }
            found.sort(Comparator.<JSONObject>comparingLong(n -> -n.getLongValue("last_reply")).thenComparingInt(n -> -n.getIntValue("id")));
            return c.paged(found, r.num("page", 1), TREE_PAGE, n -> c.noticeView(n, viewer));
        });

        s.route("/y/content/noticedetail", r -> {
            JSONObject viewer = r.optUser();
            JSONObject n = c.article(NOTICE, r.str("id"));
            JSONObject v = c.noticeView(n, viewer);
            v.put("user", c.feeds().publicUser(n.getString("uid")));
            for (String key : new String[]{"mobile", "email", "wechat", "qq"}) v.put(key, n.getString(key) == null ? "" : n.getString(key));
            JSONArray adds = new JSONArray();
            for (Object o : n.getJSONArray("adds")) {
                JSONObject add = new JSONObject(true);
                add.put("time", new java.text.SimpleDateFormat(DAY).format(new java.util.Date(((JSONObject) o).getLongValue("time") * 1000)));
                add.put("content", ((JSONObject) o).getString("content"));
                adds.add(add);
            }
            v.put("add_items", adds);
            JSONObject share = new JSONObject(true);
            share.put("title", n.getString("title"));
            share.put("desc", n.getString("content"));
            share.put("image", n.getJSONArray("images").isEmpty() ? v.getJSONObject("user").getString("avatar")
                    : c.feeds().abs(n.getJSONArray("images").getString(0)));
            share.put("url", s.baseUrl() + "/m/default/notice/detail?id=" + n.getString("id"));
            v.put("share", share);
            return v;
        });

        // NoticePublishActivity's three forms; NoticeOtherPublishActivity (and the older
        // NoticesPublishActivity) publish any category but the tree hole with a validity.
        for (Map.Entry<String, String> path : PUBLISH_PATHS.entrySet()) {
            s.route(path.getKey(), r -> c.publishNotice(r, path.getValue()));
        }
        s.route("/y/content/publishnotice", r -> {
            if (c.noticeCategory(r.str("type_id")) == null) throw new StubServer.ApiError(400, "请选择告示类型");
            if (blank(r.str("contact_name"))) throw new StubServer.ApiError(400, "请输入发布者");
            if (blank(r.str("time"))) throw new StubServer.ApiError(400, "请选择有效期");
            return c.publishNotice(r, r.str("type_id"));
        });

        // A follow-up to one of my notices, shown above its text.
        s.route("/y/content/addnotice", r -> {
            JSONObject n = c.mine(r.user(), c.article(NOTICE, r.str("id")));
            if (blank(r.str("content"))) throw new StubServer.ApiError(400, "请输入追加内容");
            JSONObject add = new JSONObject(true);
            add.put("time", FeedApi.now());
            add.put("content", r.str("content").trim());
            n.getJSONArray("adds").add(0, add);
            r.message = "追加成功";
            return null;
        });

        // Deletes one of my notices or one of my tree-hole posts (NoticeMineListActivity lists
        // both), with their comments.
        s.route("/y/content/delNotice", r -> {
            JSONObject me = r.user();
            String id = r.str("id");
            boolean isNotice = c.notices.containsKey(number(id));
            JSONObject a = c.mine(me, c.article(isNotice ? NOTICE : TREE, id));
            String kind = isNotice ? NOTICE : TREE;
            (isNotice ? c.notices : c.trees).remove(a.getInteger("id"));
            c.feeds().comments.removeIf(cm -> c.of(cm, kind, a.getString("id")));
            for (List<String> favs : c.noticeFavs.values()) favs.remove(a.getString("id"));
            r.message = "删除成功";
            return null;
        });

        // Favourites a notice, or takes it back; other types go on to the favourites before.
        StubServer.Handler otherFavs = s.handler("/y/content/dofav") != null ? s.handler("/y/content/dofav") : s.handler("/y/content/doFav");
        s.route("/y/content/dofav", r -> {
            if (!NOTICE.equals(r.str("type"))) return otherFavs.handle(r);
            JSONObject me = r.user();
            JSONObject n = c.article(NOTICE, r.str("id"));
            List<String> favs = c.noticeFavs.computeIfAbsent(me.getString("uid"), k -> new ArrayList<>());
            JSONObject data = new JSONObject();
            boolean was = favs.remove(n.getString("id"));
            if (!was) favs.add(0, n.getString("id"));
            data.put("is_fav", was ? 0 : 1);
            r.message = was ? "已取消收藏" : "收藏成功";
            return data;
        });

        // My notices of one category (type); the tree hole's id gives my tree-hole posts, as
        // the tree hole lists them, marked as such.
        StubServer.Handler newerMine = s.handler("/y/content/mynotice");
        s.route("/y/content/mynotice", r -> {
            JSONObject me = r.user();
            String type = r.str("type");
            if (c.noticeCategory(type) == null) {
                JSONObject data = (JSONObject) newerMine.handle(r);
                for (Object o : data.getJSONArray("list")) {
                    ((JSONObject) o).put("type", TREE);
                    ((JSONObject) o).put("status", 1);
                }
                return data;
            }
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject n : c.notices.values()) {
                if (n.getString("uid").equals(me.getString("uid")) && type.equals(n.getString("tid"))) mine.add(n);
            }
            Collections.reverse(mine);
            return c.paged(mine, r.num("page", 1), TREE_PAGE, n -> {
                JSONObject item = new JSONObject(true);
                item.put("id", n.getString("id"));
                item.put("type", NOTICE_TYPES.getOrDefault(n.getString("tid"), NOTICE));
                item.put("title", n.getString("title"));
                item.put("attribute", c.noticeCategory(n.getString("tid")).getString("name") + " · "
                        + c.feeds().cityName(n.getString("city_id")) + " · " + FeedApi.timeText(n.getLongValue("created")));
                item.put("content", n.getString("content"));
                item.put("status", c.expired(n) ? 3 : 1);
                return item;
            });
        });

        // The older tree hole publishes without a channel: into its own one.
        StubServer.Handler newerPublish = s.handler("/y/content/publishAnonymous");
        s.route("/y/content/publishAnonymous", r -> {
            if (blank(r.str("type"))) r.params.put("type", OLDER_HOLE);
            Object data = newerPublish.handle(r);
            r.message = "发布成功";
            return data;
        });

        // A comment on a notice moves it up its list.
        StubServer.Handler newerComment = s.handler("/y/content/comment");
        s.route("/y/content/comment", r -> {
            Object data = newerComment.handle(r);
            if (NOTICE.equals(r.str("type"))) c.notices.get(number(r.str("id"))).put("last_reply", FeedApi.now());
            return data;
        });

        // The older screens read a comment's like as is_dig; CommentListActivity asks with a capital L.
        StubServer.Handler newerComments = s.handler("/y/content/commentlist");
        s.route("/y/content/commentlist", r -> isDig((JSONObject) newerComments.handle(r)));
        s.route("/y/content/commentList", r -> s.handler("/y/content/commentlist").handle(r));
        StubServer.Handler newerReplies = s.handler("/y/content/getchildcomment");
        s.route("/y/content/getchildcomment", r -> isDig((JSONObject) newerReplies.handle(r)));

        // WriteReportActivity's report mode: type "notice" covers the tree hole's posts too.
        StubServer.Handler newerReport = s.handler("/y/content/report");
        s.route("/y/content/report", r -> {
            if (NOTICE.equals(r.str("type")) && !c.notices.containsKey(number(r.str("oid")))) r.params.put("type", TREE);
            JSONObject data = (JSONObject) newerReport.handle(r);
            r.message = data.getString("info");
            return data;
        });

    }

    /** A notice category of older_notice_category (the tree hole's is not one), or null. */
    JSONObject noticeCategory(String tid) {
        if (tid == null || OLDER_HOLE.equals(tid)) return null;
        for (Object o : seed.getJSONArray("older_notice_category")) {
            if (tid.equals(((JSONObject) o).getString("tid"))) return (JSONObject) o;
        }
        return null;
    }

    /** The categories of a user's notices, for userinfo/myCityNotice: each with the count of theirs, the tree hole's too. */
    JSONArray myNoticeTypes(JSONObject me) {
        JSONArray list = new JSONArray();
        for (Object o : seed.getJSONArray("older_notice_category")) {
            JSONObject cat = (JSONObject) o;
            String tid = cat.getString("tid");
            int num = 0;
            for (JSONObject n : noticeCategory(tid) == null ? trees.values() : notices.values()) {
                if (n.getString("uid").equals(me.getString("uid")) && n.getString("tid").startsWith(tid)) num++;
            }
            JSONObject item = new JSONObject(true);
            item.put("notice_id", tid);
            item.put("notice_name", cat.getString("name"));
            item.put("notice_num", num);
            item.put("notice_ico", feeds().abs(cat.getString("icon")));
            list.add(item);
        }
        return list;
    }

    private JSONObject publishNotice(StubServer.Request r, String tid) {
        JSONObject me = r.user();
        if (blank(r.str("title"))) throw new StubServer.ApiError(400, "请输入告示标题");
        if (blank(r.str("content"))) throw new StubServer.ApiError(400, "请输入告示内容");
        if (blank(r.str("mobile")) && blank(r.str("email")) && blank(r.str("wechat")) && blank(r.str("qq"))) {
            throw new StubServer.ApiError(400, "至少一个联系方式");
        }
        if (!blank(r.str("email")) && !r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubServer.ApiError(400, "请输入正确的邮箱地址");
        }
        if (r.str("cid") == null || feeds().cityName(r.str("cid")).isEmpty()) throw new StubServer.ApiError(400, "请选择城市");
        JSONObject n = new JSONObject(true);
        int id = s.store.nextId();
        n.put("id", id);
        n.put("tid", tid);
        n.put("uid", me.getString("uid"));
        n.put("city_id", r.str("cid"));
        for (String key : new String[]{"title", "content", "position", "start_time", "time_desc", "time", "mobile", "email",
                "wechat", "qq", "contact_name"}) {
            n.put(key, blank(r.str(key)) ? null : r.str(key).trim());
        }
        for (String key : new String[]{"type2", "type3", "sex"}) n.put(key, r.num(key, 0));
        JSONArray tags = new JSONArray();
        JSONArray allowed = noticeCategory(tid).getJSONArray("tags");
        if (r.str("tags") != null) {
            for (String t : r.str("tags").split(",")) if (allowed != null && allowed.contains(t.trim())) tags.add(t.trim());
        }
        n.put("tags", tags);
        JSONArray images = new JSONArray();
        if (r.str("images") != null) for (String i : r.str("images").split(",")) if (!i.trim().isEmpty()) images.add(i.trim());
        n.put("images", images);
        n.put("created", FeedApi.now());
        n.put("last_reply", n.getLongValue("created"));
        n.put("digs", new JSONArray());
        n.put("negatives", new JSONArray());
        n.put("adds", new JSONArray());
        notices.put(id, n);
        r.message = "发布成功";
        JSONObject data = new JSONObject();
        data.put("id", String.valueOf(id));
        return data;
    }

    /** A notice as the lists read it (NoticeListFragment, NoticeAdapter); the detail adds to it. */
    private JSONObject noticeView(JSONObject n, JSONObject viewer) {
        String me = viewer == null ? null : viewer.getString("uid");
        JSONObject v = new JSONObject(true);
        v.put("id", n.getString("id"));
        v.put("type", NOTICE_TYPES.getOrDefault(n.getString("tid"), NOTICE));
        v.put("type_name", noticeCategory(n.getString("tid")).getString("name"));
        for (String key : new String[]{"title", "content", "position", "start_time", "time_desc", "time", "contact_name"}) {
            v.put(key, n.getString(key) == null ? "" : n.getString(key));
        }
        v.put("type2", n.getIntValue("type2"));
        v.put("tags", FeedApi.copy(n.getJSONArray("tags")));
        JSONArray images = new JSONArray();
        for (Object i : n.getJSONArray("images")) images.add(feeds().abs((String) i));
        v.put("images", images);
        v.put("publish_time", FeedApi.timeText(n.getLongValue("created")));
        v.put("reply_time", FeedApi.timeText(n.getLongValue("last_reply")));
        v.put("publish_city", feeds().cityName(n.getString("city_id")));
        v.put("city_name", feeds().cityName(n.getString("city_id")));
        v.put("status", expired(n) ? 3 : 1);
        v.put("is_new", n.getLongValue("created") > FeedApi.now() - 86400 ? 1 : 0);
        v.put("is_self", n.getString("uid").equals(me) ? 1 : 0);
        List<String> favs = me == null ? null : noticeFavs.get(me);
        v.put("fav", favs != null && favs.contains(n.getString("id")) ? 1 : 0);
        JSONArray digs = n.getJSONArray("digs");
        v.put("dig_num", String.valueOf(digs.size()));
        v.put("is_dig", me != null && digs.contains(me) ? 1 : 0);
        int count = 0;
        for (JSONObject cm : feeds().comments) if (of(cm, NOTICE, n.getString("id")) && feeds().visible(cm, viewer)) count++;
        v.put("comment_num", String.valueOf(count));
        return v;
    }

    /** Whether the notice's validity ended before today. */
    private boolean expired(JSONObject n) {
        String time = n.getString("time");
        if (time == null || time.lastIndexOf('-') < 0) return false;
        try {
            java.util.Date end = new java.text.SimpleDateFormat(DAY).parse(time.substring(time.lastIndexOf('-') + 1).trim());
            return end.getTime() / 1000 + 86400 <= FeedApi.now();
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /** The validity NoticeOtherPublishActivity writes: from that day to days later. */
    private static String validity(long from, int days) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(DAY);
        return f.format(new java.util.Date(from * 1000)) + "-" + f.format(new java.util.Date((from + days * 86400L) * 1000));
    }

    /** The notice or tree-hole post when it is the user's own, else code 403. */
    private JSONObject mine(JSONObject me, JSONObject a) {
        if (!me.getString("uid").equals(a.getString("uid"))) throw new StubServer.ApiError(403, "只能操作自己的告示");
        return a;
    }

    /** Each comment of a list (and the replies under it) with is_dig, as the older screens read a like. */
    private static JSONObject isDig(JSONObject data) {
        for (Object o : data.getJSONArray("list")) {
            JSONObject cm = (JSONObject) o;
            cm.put("is_dig", cm.getIntValue("dig_status") == 1 ? 1 : 0);
            if (cm.getJSONArray("commentlist") != null) isDig(new JSONObject(Map.of("list", cm.getJSONArray("commentlist"))));
        }
        return data;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static int number(String id) {
        try {
            return id == null ? -1 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- The older screens (controller.NormalManager) ----

    /** content/tip: the home page's "换一换", the tip after the one with the given id (the first after the last). */
    static void registerOlder(StubServer s) {
        s.route("/y/content/tip", r -> {
            JSONArray tips = s.store.seed.getJSONObject("older_tips").getJSONArray("list");
            int next = 0;
            for (int i = 0; i < tips.size(); i++) {
                if (tips.getJSONObject(i).getString("id").equals(r.str("id"))) next = (i + 1) % tips.size();
            }
            return tips.getJSONObject(next).clone();
        });
        registerOlderArticles(s);
        olderNotices(s); // after the articles: its favourites of notices hand the other kinds on to theirs
    }

    // ---- The older screens' articles: news, ads, observations, research by column, tips ----

    /**
     * The older screens' reading: news (newsList, newsDetail), ads (newsDetail, adDetail),
     * observations (observationDetail), research articles by category (research) and by column
     * (authors, researchByAuthor, researchDetail), tips (tipDetail; tipAdd adds to one), each
     * with a hit count, likes, favourites (dofav) and comments (the comment paths above, by kind).
     * The seed is older_articles, older_authors and older_tips.
     */
    private static void registerOlderArticles(StubServer s) {
        ContentApi c = s.store.content;
        JSONObject seed = s.store.seed;
        Map<String, JSONObject> articles = new LinkedHashMap<>();
        long now = FeedApi.now();
        for (Object o : seed.getJSONArray("older_articles")) {
            JSONObject a = (JSONObject) ((JSONObject) o).clone();
            a.put("uid", a.getString("uid") == null ? "10004" : a.getString("uid"));
            a.put("created", now - a.getLongValue("minutes_ago") * 60);
            a.put("hits", a.getIntValue("hits"));
            olderState(a);
            articles.put(a.getString("id"), a);
        }
        for (String kind : new String[]{"news", "ad", "observation", "research"}) {
            c.olderArticles.put(kind, id -> {
                JSONObject a = articles.get(id);
                return a != null && kind.equals(a.getString("kind")) ? a : null;
            });
        }
        Map<String, JSONObject> tips = new LinkedHashMap<>();
        for (Object o : seed.getJSONObject("older_tips").getJSONArray("list")) {
            JSONObject t = (JSONObject) ((JSONObject) o).clone();
            t.put("kind", "tip");
            t.put("uid", "10004");
            t.put("adds", new JSONArray());
            olderState(t);
            tips.put(t.getString("id"), t);
        }
        Map<String, JSONObject> adds = new LinkedHashMap<>();
        c.olderArticles.put("tip", tips::get);
        c.olderArticles.put("tip_add", adds::get);

        // A category's news (type: its tid), newest first.
        s.route("/y/content/newsList", r -> {
            String tid = r.str("type");
            List<JSONObject> list = c.olderList(articles, "news", "tid", tid);
            JSONObject viewer = r.optUser();
            return c.paged(list, r.num("page", 1), FeedApi.PAGE, a -> c.olderItem(a, viewer));
        });

        // A news, ad or observation article (the generic detail page); any other id is a help answer.
        StubServer.Handler helpAnswer = s.handler("/y/content/newsDetail");
        s.route("/y/content/newsDetail", r -> {
            JSONObject a = articles.get(String.valueOf(r.str("id")).trim());
            if (a == null || "research".equals(a.getString("kind"))) return helpAnswer.handle(r);
            return c.olderDetail(a, r.optUser(), true);
        });
        s.route("/y/content/adDetail", r -> c.olderDetail(c.article("ad", r.str("id")), r.optUser(), true));
        s.route("/y/content/observationDetail", r -> c.olderDetail(c.article("observation", r.str("id")), r.optUser(), true));
        s.route("/y/content/researchDetail", r -> c.olderDetail(c.article("research", r.str("id")), r.optUser(), true));

        // Research articles of a category (tid; "0" or none: all).
        s.route("/y/content/research", r -> {
            String tid = r.str("tid");
            List<JSONObject> list = c.olderList(articles, "research", "tid", "0".equals(tid) ? null : tid);
            JSONObject viewer = r.optUser();
            return c.paged(list, r.num("page", 1), FeedApi.PAGE, a -> c.olderItem(a, viewer));
        });

        // The columns, each with how many articles it has.
        s.route("/y/content/authors", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : seed.getJSONArray("older_authors")) {
                JSONObject au = (JSONObject) o;
                JSONObject v = new JSONObject(true);
                v.put("author_id", au.getString("author_id"));
                v.put("name", au.getString("name"));
                v.put("image", c.feeds().abs(au.getString("image")));
                v.put("desc", au.getString("desc"));
                v.put("count_desc", c.olderList(articles, "research", "author_id", au.getString("author_id")).size() + "篇文章");
                list.add(v);
            }
            return c.paged(list, r.num("page", 1), FeedApi.PAGE, v -> v);
        });

        // A column: its introduction (info), its share card and its articles, newest first.
        s.route("/y/content/researchByAuthor", r -> {
            JSONObject au = null;
            for (Object o : seed.getJSONArray("older_authors")) {
                if (((JSONObject) o).getString("author_id").equals(r.str("author_id"))) au = (JSONObject) o;
            }
            if (au == null) throw new StubServer.ApiError(404, "该专栏不存在");
            JSONObject viewer = r.optUser();
            JSONObject data = c.paged(c.olderList(articles, "research", "author_id", au.getString("author_id")),
                    r.num("page", 1), FeedApi.PAGE, a -> c.olderItem(a, viewer));
            JSONObject info = new JSONObject(true);
            info.put("name", au.getString("name"));
            info.put("image_top", c.feeds().abs(au.getString("image_top")));
            info.put("desc", au.getString("intro"));
            data.put("info", info);
            JSONObject share = new JSONObject(true);
            share.put("title", au.getString("name"));
            share.put("desc", au.getString("desc"));
            share.put("image", c.feeds().abs(au.getString("image")));
            share.put("url", s.baseUrl() + "/m/default/content/author?id=" + au.getString("author_id"));
            data.put("share", share);
            return data;
        });

        // A tip with what readers added to it.
        s.route("/y/content/tipDetail", r -> {
            JSONObject t = c.article("tip", r.str("tip_id"));
            JSONObject viewer = r.optUser();
            JSONObject v = c.olderDetail(t, viewer, true);
            v.put("type_name", seed.getJSONObject("older_tips").getString("title"));
            v.put("tip_content", "<h3>" + t.getString("title") + "</h3><p>" + t.getString("content") + "</p>");
            JSONArray list = new JSONArray();
            for (Object o : t.getJSONArray("adds")) {
                JSONObject add = (JSONObject) o;
                JSONObject item = new JSONObject(true);
                JSONObject user = c.feeds().publicUser(add.getString("uid"));
                item.put("id", add.getString("id"));
                item.put("user_name", user.getString("nickname"));
                item.put("headpic", user.getString("avatar"));
                item.put("content", add.getString("content"));
                item.put("images", FeedApi.copy(add.getJSONArray("images")));
                item.put("create_time", add.getLongValue("created"));
                item.put("dig_num", add.getJSONArray("digs").size());
                item.put("dig_status", viewer != null && add.getJSONArray("digs").contains(viewer.getString("uid")) ? 1 : 0);
                list.add(item);
            }
            v.put("add_num", list.size());
            v.put("add_list", list);
            return v;
        });

        // Adds to a tip: a text and the uploaded pictures' URLs (images, joined by commas).
        s.route("/y/content/tipAdd", r -> {
            JSONObject me = r.user();
            JSONObject t = c.article("tip", r.str("tip_id"));
            String content = r.str("content");
            if (content == null || content.trim().isEmpty()) throw new StubServer.ApiError(400, "请输入内容");
            JSONObject add = new JSONObject(true);
            add.put("id", String.valueOf(s.store.nextId()));
            add.put("kind", "tip_add");
            add.put("uid", me.getString("uid"));
            add.put("content", content.trim());
            JSONArray images = new JSONArray();
            String joined = r.str("images");
            if (joined != null) {
                for (String i : joined.split(",")) if (!i.trim().isEmpty()) images.add(i.trim());
            }
            add.put("images", images);
            add.put("created", FeedApi.now());
            olderState(add);
            t.getJSONArray("adds").add(add);
            adds.put(add.getString("id"), add);
            r.message = "补充成功，感谢你的分享";
            return null;
        });

        // Favourites a post (type feed, the card back as object) or an article of the older
        // screens, or takes it back when it is one already.
        s.route("/y/content/dofav", r -> {
            JSONObject me = r.user();
            String type = c.type(r);
            String uid = me.getString("uid");
            JSONObject data = new JSONObject();
            boolean on;
            if (FEED.equals(type)) {
                JSONObject post = c.article(FEED, r.str("id"));
                List<String> favs = s.store.favourites.computeIfAbsent(uid, k -> new ArrayList<>());
                on = !favs.remove(post.getString("id"));
                if (on) favs.add(0, post.getString("id"));
                data.put("object", FeedApi.olderCard(s, post, me));
            } else if (TREE.equals(type)) {
                throw new StubServer.ApiError(400, "该内容不能收藏");
            } else {
                JSONArray favs = c.article(type, r.str("id")).getJSONArray("favs");
                on = !favs.remove(uid);
                if (on) favs.add(uid);
            }
            data.put("is_fav", on ? 1 : 0);
            r.message = on ? "收藏成功" : "已取消收藏";
            return data;
        });

        // The home page's article modules: the banners first, and after the tip the latest news,
        // the ads (the focus pictures) and the columns with their latest research articles.
        StubServer.Handler index = s.handler("/y/common/index3");
        s.route("/y/common/index3", r -> {
            JSONObject data = (JSONObject) index.handle(r);
            JSONObject viewer = r.optUser();
            JSONArray modules = data.getJSONArray("list");
            JSONObject banner = new JSONObject(true);
            banner.put("type", "banner");
            JSONArray banners = new JSONArray();
            for (Object o : seed.getJSONArray("older_banners")) {
                JSONObject b = (JSONObject) ((JSONObject) o).clone();
                b.put("image", c.feeds().abs(b.getString("image")));
                banners.add(b);
            }
            banner.put("data", banners);
            JSONObject category = seed.getJSONObject("older_news_category");
            JSONObject news = new JSONObject(true);
            news.put("type", "news");
            news.put("title", category.getString("name"));
            news.put("ico", category.getString("ico"));
            news.put("tid", category.getString("tid"));
            JSONArray latest = new JSONArray();
            for (JSONObject a : c.olderList(articles, "news", "tid", category.getString("tid"))) {
                if (latest.size() < 3) latest.add(c.olderItem(a, viewer));
            }
            news.put("data", latest);
            JSONObject ad = new JSONObject(true);
            ad.put("type", "ad");
            ad.put("title", "活动推荐");
            JSONArray ads = new JSONArray();
            for (JSONObject a : c.olderList(articles, "ad", "kind", null)) ads.add(c.olderItem(a, viewer));
            ad.put("data", ads);
            JSONObject research = new JSONObject(true);
            research.put("type", "research");
            research.put("title", "调研/专题");
            research.put("ico", "");
            JSONArray columns = new JSONArray();
            for (Object o : seed.getJSONArray("older_authors")) {
                JSONObject au = (JSONObject) o;
                JSONObject column = new JSONObject(true);
                column.put("author_id", au.getString("author_id"));
                column.put("name", au.getString("name"));
                column.put("image", c.feeds().abs(au.getString("image")));
                JSONArray items = new JSONArray();
                for (JSONObject a : c.olderList(articles, "research", "author_id", au.getString("author_id"))) {
                    if (items.size() < 3) items.add(c.olderItem(a, viewer));
                }
                column.put("items", items);
                columns.add(column);
            }
            research.put("data", columns);
            int tip = 0;
            while (tip < modules.size() && !"tip".equals(modules.getJSONObject(tip).getString("type"))) tip++;
            int at = tip < modules.size() ? tip + 1 : 0;
            modules.add(at, research);
            modules.add(at, ad);
            modules.add(at, news);
            modules.add(0, banner);
            return data;
        });

        // The older screens name the comment list with a capital L (CommentListActivity); a path's
        // letter case makes no difference to the server.
    }

    /** Gives an older screens' article its likes, dislikes and favourites (uids). */
    private static void olderState(JSONObject a) {
        a.put("digs", new JSONArray());
        a.put("negatives", new JSONArray());
        a.put("favs", new JSONArray());
    }

    /** The articles of a kind, newest first, whose field has the value (any, when value is empty). */
    private List<JSONObject> olderList(Map<String, JSONObject> articles, String kind, String field, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : articles.values()) {
            if (!kind.equals(a.getString("kind"))) continue;
            if (value != null && !value.isEmpty() && !value.equals(a.getString(field))) continue;
            list.add(a);
        }
        list.sort(Comparator.comparingLong(a -> -a.getLongValue("created")));
        return list;
    }

    private int olderCommentCount(JSONObject a, JSONObject viewer) {
        int count = 0;
        for (JSONObject cm : feeds().comments) if (of(cm, a.getString("kind"), a.getString("id")) && feeds().visible(cm, viewer)) count++;
        return count;
    }

    /** An article as the lists read it (news, research: the home page modules, the lists). */
    private JSONObject olderItem(JSONObject a, JSONObject viewer) {
        JSONObject v = new JSONObject(true);
        v.put("id", a.getString("id"));
        v.put("title", a.getString("title"));
        v.put("desc", a.getString("desc") == null ? "" : a.getString("desc"));
        v.put("thumb", feeds().abs(a.getString("thumb")));
        v.put("tag", a.getString("tag") == null ? "" : a.getString("tag"));
        v.put("timestamp", a.getLongValue("created"));
        v.put("is_new", FeedApi.now() - a.getLongValue("created") < 86400 ? 1 : 0);
        v.put("hit_num", a.getIntValue("hits"));
        v.put("dig_num", a.getJSONArray("digs").size());
        v.put("comment_num", olderCommentCount(a, viewer));
        v.put("url", "");
        return v;
    }

    /**
     * An article as its detail screen reads it, and one more read when counted: the fields of the
     * generic, research, observation and ad pages (each reads its own names: fav_status or fav,
     * dig_status or is_dig).
     */
    private JSONObject olderDetail(JSONObject a, JSONObject viewer, boolean counted) {
        if (counted) a.put("hits", a.getIntValue("hits") + 1);
        String me = viewer == null ? null : viewer.getString("uid");
        String kind = a.getString("kind");
        JSONObject v = new JSONObject(true);
        v.put("id", a.getString("id"));
        v.put("type", kind);
        String typeName = "news".equals(kind) ? seed.getJSONObject("older_news_category").getString("name")
                : "ad".equals(kind) ? "活动推荐" : "observation".equals(kind) ? "观察" : "research".equals(kind) ? "专题" : "";
        v.put("type_name", typeName);
        v.put("title", a.getString("title"));
        v.put("time", FeedApi.timeText(a.getLongValue("created")));
        String body = a.getString("content");
        v.put("content", "news".equals(kind) || "ad".equals(kind) ? "<h3>" + a.getString("title") + "</h3>" + body : body);
        JSONArray images = new JSONArray();
        if (a.getJSONArray("images") != null) for (Object i : a.getJSONArray("images")) images.add(feeds().abs((String) i));
        v.put("images", images);
        if (a.getString("author_id") != null) {
            for (Object o : seed.getJSONArray("older_authors")) {
                JSONObject au = (JSONObject) o;
                if (au.getString("author_id").equals(a.getString("author_id"))) v.put("type_image", feeds().abs(au.getString("image")));
            }
        }
        if (a.getString("link_url") != null) {
            v.put("link_title", a.getString("link_title"));
            v.put("link_url", a.getString("link_url").isEmpty() ? "" : feeds().abs(a.getString("link_url")));
        }
        v.put("url", "");
        v.put("hit_num", a.getIntValue("hits"));
        v.put("can_comment", 1);
        v.put("can_dig", 1);
        v.put("can_fav", 1);
        v.put("can_share", 1);
        v.put("comment_num", olderCommentCount(a, viewer));
        int dig = me != null && a.getJSONArray("digs").contains(me) ? 1 : 0;
        int fav = me != null && a.getJSONArray("favs").contains(me) ? 1 : 0;
        v.put("dig_num", a.getJSONArray("digs").size());
        v.put("dig_status", dig);
        v.put("is_dig", dig);
        v.put("fav_status", fav);
        v.put("fav", fav);
        JSONObject share = new JSONObject(true);
        share.put("title", a.getString("title"));
        String text = body == null ? "" : body.replaceAll("<[^>]*>", "");
        share.put("desc", text.length() > 50 ? text.substring(0, 50) : text);
        share.put("image", !images.isEmpty() ? images.getString(0) : a.getString("thumb") != null ? feeds().abs(a.getString("thumb"))
                : feeds().publicUser(a.getString("uid")).getString("avatar"));
        share.put("url", s.baseUrl() + "/m/default/content/" + kind + "?id=" + a.getString("id"));
        v.put("share", share);
        return v;
    }

    // ---- The older screens' places and food deals ----

    /**
     * The older screens' places (FindListFragment, FindDetailActivity) and food deals
     * (FoodListActivity, FoodDetailActivity, the food reviews): a place is a store to discover,
     * read as the older screens read it (finddetail: its favourite, share, tags and the places of
     * its category; doFindEvaluation answers with the ratings). A food deal is an LC card store's
     * deal (seed older_meals, by the store's id; mealDetail answers the newer offer page too); its
     * reviews are comments of type "meal" with stars, tags and pictures, one a user (a new review
     * replaces the earlier one), its score their average. Favourites of places and deals
     * (content/dofav, types find and meal) are Store.olderFavourites.
     */
    static void registerOlderPlaces(StubServer s) {
        ContentApi c = s.store.content;
        Map<String, JSONObject> meals = new LinkedHashMap<>();
        for (Object o : c.seed.getJSONArray("older_meals")) meals.put(((JSONObject) o).getString("id"), (JSONObject) o);
        c.olderArticles.put(MEAL, id -> meals.containsKey(id) ? c.stores.get(id) : null);
        for (Object o : c.seed.getJSONArray("older_meal_reviews")) {
            JSONObject sr = (JSONObject) o;
            JSONObject cm = c.feeds().addComment(sr.getIntValue("id"), MEAL, sr.getString("meal"), null, sr.getString("uid"),
                    sr.getString("content"), FeedApi.now() - sr.getLongValue("minutes_ago") * 60, sr.getIntValue("reply_to"), 0, null, null);
            cm.put("star", sr.getIntValue("star"));
            cm.put("tags", sr.getJSONArray("tags") == null ? new JSONArray() : FeedApi.copy(sr.getJSONArray("tags")));
            cm.put("images", new JSONArray());
        }
        s.store.favRows.put(FIND, (id, viewer) -> {
            JSONObject st = c.stores.get(id);
            if (st == null) return null;
            JSONObject v = c.storeView(st, null, null, null);
            JSONObject row = new JSONObject(true);
            row.put("type", FIND);
            row.put("id", v.getString("id"));
            row.put("oid", v.getString("id"));
            row.put("title", v.getString("title"));
            row.put("open_desc", v.getString("open_desc"));
            row.put("desc", v.getString("project_type_desc"));
            row.put("thumb", v.getString("thumb"));
            return row;
        });
        s.store.favRows.put(MEAL, (id, viewer) -> meals.containsKey(id) && c.stores.containsKey(id)
                ? c.mealRow(meals.get(id), null, null) : null);

        // A place's open_status, as the older list rows read whether it is open.
        StubServer.Handler newerFindList = s.handler("/y/content/findlist");
        s.route("/y/content/findlist", r -> {
            JSONObject data = (JSONObject) newerFindList.handle(r);
            for (Object o : data.getJSONArray("list")) ((JSONObject) o).put("open_status", ((JSONObject) o).getIntValue("opening"));
            return data;
        });

        s.route("/y/content/finddetail", r -> {
            JSONObject view = (JSONObject) s.handler("/y/content/findDetail").handle(r);
            JSONObject st = c.store(r.str("id"));
            JSONObject viewer = r.optUser();
            view.put("type", FIND);
            view.put("fav", c.isOlderFav(viewer, FIND, view.getString("id")) ? 1 : 0);
            view.put("per_capita", st.getString("consume_desc"));
            JSONArray tags = new JSONArray();
            for (Object o : st.getJSONArray("tags")) {
                JSONObject tag = new JSONObject(true);
                tag.put("name", ((JSONObject) o).getString("name"));
                tag.put("bg", c.seed.getString("older_find_tag_bg"));
                tags.add(tag);
            }
            view.put("tags", tags);
            JSONObject share = new JSONObject(true);
            share.put("title", st.getString("title"));
            share.put("desc", st.getString("store_desc"));
            share.put("image", c.feeds().abs(st.getString("thumb")));
            share.put("url", c.feeds().abs(st.getString("website")));
            view.put("share", share);
            // The other places of its category.
            JSONArray recomm = new JSONArray();
            for (JSONObject other : c.stores.values()) {
                if (other != st && st.getString("tid").equals(other.getString("tid"))) {
                    recomm.add(c.storeView(other, r.str("lat"), r.str("lng"), null));
                }
            }
            view.put("recomm", recomm);
            // The page ends with the link that reports an error in it.
            view.put("content", view.getString("content") + "<p><a href=\"" + s.baseUrl()
                    + "/m/default/content/feedback-" + view.getString("id") + "\">报错</a></p>");
            return view;
        });
        // A holiday spot is a place too, and its page reads as a place's.
        s.route("/y/content/holidaydetail", r -> s.handler("/y/content/finddetail").handle(r));

        // A rating answers with the place's ratings as they are now.
        StubServer.Handler newerEvaluate = s.handler("/y/content/doFindEvaluation");
        s.route("/y/content/doFindEvaluation", r -> {
            newerEvaluate.handle(r);
            JSONObject view = (JSONObject) s.handler("/y/content/findDetail").handle(r);
            JSONObject data = new JSONObject(true);
            data.put("evaluate_result", view.get("evaluate_result"));
            data.put("evaluate_my", view.get("evaluate_my"));
            r.message = "评价成功";
            return data;
        });

        // The LC card stores with a deal, nearest first, each with its deals; the recommended
        // deals are the banner.
        s.route("/y/content/mealIndex", r -> {
            String lat = r.str("lat"), lng = r.str("lng");
            List<JSONObject> places = new ArrayList<>();
            JSONArray banner = new JSONArray();
            for (JSONObject meal : meals.values()) {
                JSONObject st = c.stores.get(meal.getString("id"));
                if (st == null) continue;
                places.add(st);
                if (meal.getBooleanValue("recomm")) {
                    JSONObject b = new JSONObject(true);
                    b.put("id", meal.getString("id"));
                    b.put("image", c.feeds().abs(meal.getString("image")));
                    banner.add(b);
                }
            }
            if (km(places.isEmpty() ? null : places.get(0), lat, lng) != null) places.sort(Comparator.comparingDouble(st -> km(st, lat, lng)));
            JSONObject data = c.paged(places, r.num("page", 1), FeedApi.PAGE, st -> {
                JSONObject row = new JSONObject(true);
                row.put("id", st.getString("id"));
                row.put("find", st.getString("title"));
                row.put("distance", c.storeView(st, lat, lng, null).getString("distance"));
                JSONArray list = new JSONArray();
                list.add(c.mealRow(meals.get(st.getString("id")), lat, lng));
                row.put("meallist", list);
                return row;
            });
            data.put("banner", banner);
            return data;
        });

        // A deal: the newer offer page's answer, and the deal itself, its tags with how many
        // reviews chose each, and the viewer's own review.
        StubServer.Handler newerMealDetail = s.handler("/y/content/mealDetail");
        s.route("/y/content/mealDetail", r -> {
            JSONObject data = (JSONObject) newerMealDetail.handle(r);
            JSONObject meal = meals.get(r.str("id").trim());
            if (meal == null) return data;
            JSONObject viewer = r.optUser();
            data.putAll(c.mealRow(meal, r.str("lat"), r.str("lng")));
            data.put("meal_name", meal.getString("meal_name"));
            for (String key : new String[]{"price_source", "need_know", "per_capita"}) data.put(key, meal.getString(key));
            data.put("pay_level", meal.getIntValue("pay_level"));
            data.put("items", FeedApi.copy(meal.getJSONArray("items")));
            JSONObject gift = (JSONObject) meal.getJSONObject("gift").clone();
            gift.put("image", c.feeds().abs(gift.getString("image")));
            data.put("gift", gift);
            JSONArray images = new JSONArray();
            for (Object i : meal.getJSONArray("images")) images.add(c.feeds().abs((String) i));
            data.put("images", images);
            JSONObject st = c.stores.get(meal.getString("id"));
            JSONArray tags = new JSONArray();
            JSONArray storeTags = st.getJSONArray("tags");
            for (int i = 0; i < storeTags.size(); i++) {
                String name = storeTags.getJSONObject(i).getString("name");
                int num = storeTags.getJSONObject(i).getIntValue("num");
                for (JSONObject review : c.mealReviews(meal.getString("id"))) if (review.getJSONArray("tags").contains(name)) num++;
                JSONObject tag = new JSONObject(true);
                tag.put("id", String.valueOf(i + 1));
                tag.put("name", name);
                tag.put("num", num);
                tags.add(tag);
            }
            data.put("tags", tags);
            JSONObject share = new JSONObject(true);
            share.put("title", meal.getString("meal_name"));
            share.put("desc", st.getString("title"));
            share.put("image", c.feeds().abs(meal.getString("image")));
            share.put("url", c.feeds().abs(st.getString("website")));
            data.put("share", share);
            JSONObject detail = data.getJSONObject("find_detail");
            detail.put("type", FIND);
            detail.put("fav", c.isOlderFav(viewer, MEAL, meal.getString("id")) ? 1 : 0);
            for (JSONObject review : c.mealReviews(meal.getString("id"))) {
                if (viewer != null && viewer.getString("uid").equals(review.getString("uid"))) {
                    JSONObject mine = new JSONObject(true);
                    mine.put("star", review.getIntValue("star"));
                    mine.put("content", review.getString("content"));
                    mine.put("tags", FeedApi.copy(review.getJSONArray("tags")));
                    mine.put("images", FeedApi.copy(review.getJSONArray("images")));
                    data.put("my_comment", mine);
                }
            }
            return data;
        });

        // A review of a deal: stars (1 to 5), tags (their names) and pictures (their URLs), both
        // comma-separated; it replaces the reviewer's earlier review. A reply to one needs no stars.
        StubServer.Handler otherComment = s.handler("/y/content/comment");
        s.route("/y/content/comment", r -> {
            boolean review = MEAL.equals(r.str("type")) && (r.str("reply_id") == null || r.str("reply_id").isEmpty());
            int star = r.num("star", 0);
            if (review && (star < 1 || star > 5)) {
                r.user();
                throw new StubServer.ApiError(400, "您还没为套餐打星级");
            }
            JSONObject data = (JSONObject) otherComment.handle(r);
            if (review) {
                JSONObject cm = c.feeds().comment(data.getJSONObject("currentcomment").getString("id"));
                cm.put("star", star);
                cm.put("tags", split(r.str("tags")));
                cm.put("images", split(r.str("images")));
                for (JSONObject earlier : c.mealReviews(r.str("id").trim())) {
                    if (earlier != cm && earlier.getString("uid").equals(cm.getString("uid"))) {
                        c.feeds().comments.removeIf(x -> x == earlier || x.getString("parent").equals(earlier.getString("id")));
                    }
                }
                r.message = "评价成功";
            }
            return data;
        });

        // A deal's reviews as the review rows read them: stars, tags, pictures and is_dig.
        StubServer.Handler otherList = s.handler("/y/content/commentlist");
        StubServer.Handler otherListL = s.handler("/y/content/commentList");
        s.route("/y/content/commentlist", r -> c.withReviews(r, otherList.handle(r)));
        s.route("/y/content/commentList", r -> c.withReviews(r, (otherListL != null ? otherListL : otherList).handle(r)));

        // Favourites a place, a deal or another type whose rows Store.favRows shows; the others
        // go on to the favourites before.
        StubServer.Handler otherFavs = s.handler("/y/content/dofav");
        s.route("/y/content/dofav", r -> {
            String type = r.str("type");
            java.util.function.BiFunction<String, JSONObject, JSONObject> row = type == null ? null : s.store.favRows.get(type);
            if (row == null) {
                if (otherFavs == null) throw new StubServer.ApiError(400, "该内容不能收藏");
                return otherFavs.handle(r);
            }
            JSONObject me = r.user();
            String id = r.str("id") == null ? null : r.str("id").trim();
            if (id == null || row.apply(id, me) == null) throw new StubServer.ApiError(404, "该内容不存在或已被删除");
            List<String> favs = s.store.olderFavourites.computeIfAbsent(me.getString("uid"), k -> new ArrayList<>());
            boolean on = !favs.remove(type + "/" + id);
            if (on) favs.add(0, type + "/" + id);
            JSONObject data = new JSONObject();
            data.put("is_fav", on ? 1 : 0);
            r.message = on ? "收藏成功" : "已取消收藏";
            return data;
        });
    }

    private static final String FIND = "find";

    private boolean isOlderFav(JSONObject viewer, String type, String id) {
        List<String> favs = viewer == null ? null : s.store.olderFavourites.get(viewer.getString("uid"));
        return favs != null && favs.contains(type + "/" + id);
    }

    /** A deal's reviews (its top-level comments), oldest first. */
    private List<JSONObject> mealReviews(String mealId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject cm : feeds().comments) if (of(cm, MEAL, mealId) && cm.getIntValue("parent") == 0) list.add(cm);
        return list;
    }

    /** A deal as the lists read it (FoodListActivity, FavFoodListAdapter); its score is its reviews' average. */
    private JSONObject mealRow(JSONObject meal, String lat, String lng) {
        JSONObject st = stores.get(meal.getString("id"));
        JSONObject row = new JSONObject(true);
        row.put("id", meal.getString("id"));
        row.put("type", MEAL);
        row.put("oid", meal.getString("id"));
        row.put("name", meal.getString("meal_name"));
        for (String key : new String[]{"add_food", "price", "type_desc", "time_desc"}) row.put(key, meal.getString(key));
        row.put("image", feeds().abs(meal.getString("image")));
        row.put("recomm_image", meal.getBooleanValue("recomm") ? feeds().abs(st.getString("thumb")) : "");
        row.put("tag", FeedApi.copy(meal.getJSONArray("tag")));
        row.put("sell_count", meal.getIntValue("sell_count"));
        List<JSONObject> reviews = mealReviews(meal.getString("id"));
        double sum = 0;
        for (JSONObject review : reviews) sum += review.getIntValue("star");
        row.put("score", reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0);
        row.put("distance", storeView(st, lat, lng, null).getString("distance"));
        return row;
    }

    /** Adds to a deal's review rows (and their replies) what the review rows read. */
    private Object withReviews(StubServer.Request r, Object answer) {
        if (!MEAL.equals(r.str("type")) || !(answer instanceof JSONObject)) return answer;
        for (Object o : ((JSONObject) answer).getJSONArray("list")) {
            JSONObject row = (JSONObject) o;
            JSONObject cm = feeds().comment(row.getString("id"));
            row.put("star", cm == null ? 0 : cm.getIntValue("star"));
            row.put("tags", cm == null || cm.getJSONArray("tags") == null ? new JSONArray() : FeedApi.copy(cm.getJSONArray("tags")));
            row.put("images", cm == null || cm.getJSONArray("images") == null ? new JSONArray() : FeedApi.copy(cm.getJSONArray("images")));
            row.put("is_dig", row.getIntValue("dig_status") == 1 ? 1 : 0);
        }
        return answer;
    }

    /** The parts of a comma-separated list, trimmed, without empty ones. */
    private static JSONArray split(String joined) {
        JSONArray parts = new JSONArray();
        if (joined != null) {
            for (String p : joined.split(",")) if (!p.trim().isEmpty()) parts.add(p.trim());
        }
        return parts;
    }
}
