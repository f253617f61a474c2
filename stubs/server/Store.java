/*
 * Part of the server stand-in (see StubServer): the state the areas share, kept in memory: the
 * seed data read from the seed*.json files, the accounts, and the id counter.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every area's shared state in plain fields, with no locking of its own except on nextId;
 * the areas hand each other data through these fields. The constructor merges the top-level keys
 * of each seed file found on the classpath under /server/, with later files overwriting equal
 * keys, and skips files that are absent.
 */
public class Store {

    /** The seed data: cities, tags, stores, products, countries and the like. */
    public final JSONObject seed;
    /**
     * Accounts by uid, oldest first (PassportApi makes them: the seed_users.json ones, then each
     * registration). Each is the account's own record, never sent as it is: uid, nickname, avatar
     * (a whole URL), mobile and code (its dial code, e.g. "+86"), email, sex ("1" woman, "2" man,
     * "" none), birth ("yyyy-MM-dd"), address (a city name) and city_id, sign, space_bg, invite,
     * liao_id, official ("1" for the service accounts), level ({level, level_ico, level_upgrade,
     * level_percentage}), tags ([{id, name, color}], from all_user_tags), digs (the uids this user
     * likes), sessionCode, tencent_uid, tencent_sig ({token}), created (seconds). Replies to others
     * take {@link #publicUser}.
     */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** The accounts area (register, login, sessions, SMS codes); set by PassportApi.register. */
    public PassportApi passport;
    /**
     * Shipping addresses: a user's uid -> that user's addresses, oldest first, each as the app
     * sends it (pojo.AddressDbDto: id, uid, name, mobile, country, province, city, area, addr,
     * email, plz, co, firstname, lastname, extno). Written and listed by the /y/userinfo/*UserAddr
     * paths (UserInfoApi); an order's address is looked up here by its id.
     */
    public final Map<String, List<JSONObject>> addresses = new HashMap<>();
    /**
     * Messages to users, oldest first, each with to_uid, kind (1: a system notice, listed by
     * /y/message/getMessage; 2: a message about the user's posts, listed by /y/message/myMsg),
     * id, time (seconds), is_new (1 unread, 0 read) and the fields of its kind (see
     * {@link #addMessage}). Read, marked read and deleted by the /y/message paths (ImApi).
     */
    public final List<JSONObject> messages = new ArrayList<>();
    /**
     * Blocked pairs: a user's uid -> the uids that user blocked, in the order blocked. Written by
     * /y/feed/shield (FeedApi; status "1" adds, "0" removes), listed by /y/feed/shieldList; the
     * feed lists leave out the blocked users' posts for the blocker.
     */
    public final Map<String, Set<String>> blocked = new HashMap<>();
    /**
     * Favourites: a user's uid -> the ids of the feeds that user favourited, newest first. Written
     * by /y/content/doFav (ContentApi, a toggle), listed by /y/userinfo/userFavList through
     * {@link #feeds}: feeds.card(id, viewer) gives each one as a list card (null once deleted).
     */
    public final Map<String, List<String>> favourites = new HashMap<>();
    /**
     * The older screens' favourites of the types that {@link #favRows} shows (places, food deals,
     * points-mall goods): a user's uid -> "type/id" keys, newest first. Written by /y/content/dofav
     * (ContentApi, a toggle), listed by type by /y/userinfo/favTypes and favDetail (UserInfoApi).
     */
    public final Map<String, List<String>> olderFavourites = new HashMap<>();
    /** Each such type's favourite as the favourites list shows it: (id, viewer) -> its row, or null when there is none. */
    public final Map<String, java.util.function.BiFunction<String, JSONObject, JSONObject>> favRows = new HashMap<>();
    /** The feed area (posts, their comments and likes); set by FeedApi.register. */
    public FeedApi feeds;
    /** The content area (comments, likes, the tree hole, the older screens' articles and notices); set by ContentApi.register. */
    public ContentApi content;
    /**
     * The first id issued is 1001; users, messages and other records all draw from this one
     * counter.
     */
    private int lastId = 1000;

    Store() {
        seed = new JSONObject();
        // One seed file an area; each holds its own keys.
        for (String name : new String[]{"seed.json", "seed_users.json", "seed_feed.json", "seed_mall.json", "seed_older.json", "seed_older_life.json"}) {
            try (InputStream in = Store.class.getResourceAsStream("/server/" + name)) {
                if (in != null) seed.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new id, unique within this server. */
    public synchronized int nextId() {
        return ++lastId;
    }

    /**
     * What others may see of a user (for authors, members, list rows and the like): uid,
     * nickname, avatar and headpic (the same picture), sex, address, sign, official and level
     * ({level, level_ico, ...}); null when there is no such account. No mobile, email, session
     * or IM signature.
     */
    public JSONObject publicUser(String uid) {
        JSONObject a = uid == null ? null : users.get(uid);
        if (a == null) return null;
        JSONObject u = new JSONObject(true);
        u.put("uid", a.getString("uid"));
        u.put("nickname", a.getString("nickname"));
        u.put("avatar", a.getString("avatar"));
        u.put("headpic", a.getString("avatar"));
        u.put("sex", a.getString("sex"));
        u.put("address", a.getString("address"));
        u.put("sign", a.getString("sign"));
        u.put("official", a.getString("official"));
        // The level is cloned, so changing a reply leaves the account's own level record
        // untouched.
        u.put("level", a.getJSONObject("level") == null ? null : a.getJSONObject("level").clone());
        return u;
    }

    /**
     * Leaves a message for a user and returns it. kind 1, a system notice (pojo.MsgNotify):
     * fields title, content (HTML), url (opened on a tap), avatar. kind 2, about the user's posts
     * (pojo.Msg): type ("feed" opens a feed, anything else a tree-hole post), article_id (that
     * post's id), comment_id (the comment it is about, if any), content (HTML), and the sender as
     * headpic and nick_name (type "feed") or as user {name, ico, color} (the tree hole's anonymous
     * name). The message gets id, time and is_new.
     */
    public JSONObject addMessage(String toUid, int kind, JSONObject fields) {
        JSONObject m = new JSONObject(true);
        m.putAll(fields);
        m.put("id", String.valueOf(nextId()));
        m.put("to_uid", toUid);
        m.put("kind", kind);
        m.put("time", System.currentTimeMillis() / 1000);
        m.put("is_new", 1);
        messages.add(m);
        return m;
    }
}
