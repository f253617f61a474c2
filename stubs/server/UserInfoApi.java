/*
 * Part of the server stand-in (see StubServer): the /y/userinfo paths: profile, tags, likes, favourites, blocks.
 * Also the list of the users one blocked (/y/feed/shieldList; FeedApi's /y/feed/shield blocks and unblocks) and the
 * shipping addresses (the /y/userinfo/*UserAddr paths). The state is on the accounts and in Store.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class UserInfoApi {

    /** Rows on one page of a list. */
    static final int PAGE = 10;

    static void register(StubServer s) {
        Store store = s.store;

        // Someone's profile (mine when to_uid is empty or mine).
        s.route("/y/userinfo/personalCenter", r -> {
            JSONObject viewer = r.optUser();
            String toUid = r.str("to_uid");
            JSONObject u = toUid == null || toUid.isEmpty() ? r.user() : store.users.get(toUid);
            if (u == null) throw new StubServer.ApiError(404, "用户不存在");
            return profile(store, u, viewer);
        });

        // My own profile, with a newly issued IM signature (the app asks again when its signature expired).
        s.route("/y/userinfo/getInfo", r -> {
            JSONObject me = r.user();
            store.passport.refreshIm(me);
            return profile(store, me, me);
        });

        s.route("/y/userinfo/update", r -> {
            JSONObject me = r.user();
            String nickname = r.str("nickname") == null ? "" : r.str("nickname").trim();
            if (nickname.isEmpty()) throw new StubServer.ApiError(400, "请输入昵称");
            String sex = r.str("sex") == null ? "" : r.str("sex");
            if (!sex.isEmpty() && !sex.equals("1") && !sex.equals("2")) throw new StubServer.ApiError(400, "性别不正确");
            String birth = r.str("birth") == null ? "" : r.str("birth").trim();
            if (!birth.isEmpty() && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) throw new StubServer.ApiError(400, "生日格式不正确");
            String email = r.str("email") == null ? "" : r.str("email").trim();
            // The address format the app's own address screen checks (MallOrderAddressFragment).
            if (!email.isEmpty() && !email.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                throw new StubServer.ApiError(400, "请输入正确的邮箱地址");
            }
            me.put("nickname", nickname);
            me.put("sex", sex);
            me.put("birth", birth);
            me.put("email", email);
            setAddress(store, me, r.str("address"));
            r.message = "保存成功";
            return null;
        });

        // The city picked on the settings screen, by its name.
        s.route("/y/userinfo/updateUserAddress", r -> {
            setAddress(store, r.user(), r.str("address"));
            return null;
        });

        // A new avatar (the uploaded picture image0); the reply's avatar is its URL.
        s.route("/y/userinfo/avatar", r -> {
            JSONObject me = r.user();
            File f = r.files.containsKey("image0") ? r.files.get("image0")
                    : r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (f == null) throw new StubServer.ApiError(400, "请选择图片");
            me.put("avatar", keep(s, f, "avatar.jpg"));
            JSONObject data = new JSONObject();
            data.put("avatar", me.getString("avatar"));
            return data;
        });

        // The profile's background: the URL an upload (/y/common/uploadImage) gave.
        s.route("/y/userinfo/spacebg", r -> {
            JSONObject me = r.user();
            String bg = r.str("space_bg");
            if (bg == null || bg.isEmpty()) throw new StubServer.ApiError(400, "请选择图片");
            me.put("space_bg", bg);
            r.message = "背景已更换";
            return null;
        });

        // My tags: "id,id,...", from the init data's all_user_tags, at most maxCount a category.
        s.route("/y/userinfo/setUserTags", r -> {
            JSONObject me = r.user();
            JSONArray ids = new JSONArray();
            String sent = r.str("tags");
            if (sent != null) {
                for (String id : sent.split(",")) if (!id.trim().isEmpty() && !ids.contains(id.trim())) ids.add(id.trim());
            }
            for (Object c : store.seed.getJSONArray("all_user_tags")) {
                JSONObject category = (JSONObject) c;
                int chosen = 0;
                for (Object t : category.getJSONArray("items")) {
                    if (ids.contains(((JSONObject) t).getString("id"))) chosen++;
                }
                int max = Integer.parseInt(category.getString("maxCount"));
                if (chosen > max) throw new StubServer.ApiError(400, category.getString("name") + "最多选择" + max + "个");
            }
            JSONArray tags = tags(store, ids);
            if (tags.size() != ids.size()) throw new StubServer.ApiError(400, "标签不存在");
            me.put("tags", tags);
            return null;
        });

        // Changes my password: oldpwd must be the current one.
        s.route("/y/userinfo/resetpassword", r -> {
            JSONObject me = r.user();
            String newpwd = r.str("newpwd");
            if (newpwd == null || newpwd.isEmpty()) throw new StubServer.ApiError(400, "请输入新密码");
            store.passport.changePassword(me, r.str("oldpwd"), newpwd);
            r.message = "密码修改成功";
            return null;
        });

        // People to meet, newest accounts first, without me, the service accounts and those I
        // blocked. Each row's sign is where the next page starts (sent back as sign).
        s.route("/y/userinfo/findPerson", r -> {
            JSONObject me = r.optUser();
            Set<String> blocked = me == null ? null : store.blocked.get(me.getString("uid"));
            List<JSONObject> all = new ArrayList<>(store.users.values());
            Collections.reverse(all);
            String after = r.str("sign");
            boolean started = after == null || after.isEmpty();
            JSONArray list = new JSONArray();
            for (JSONObject a : all) {
                if (!started) {
                    started = a.getString("uid").equals(after);
                    continue;
                }
                if (list.size() == PAGE) break;
                if (me != null && me.getString("uid").equals(a.getString("uid"))) continue;
                if ("1".equals(a.getString("official"))) continue;
                if (blocked != null && blocked.contains(a.getString("uid"))) continue;
                JSONObject row = store.publicUser(a.getString("uid"));
                row.put("tag_age", tagAge(a.getString("birth")));
                JSONArray names = new JSONArray();
                for (Object t : a.getJSONArray("tags")) names.add(((JSONObject) t).getString("name"));
                row.put("tags", names);
                row.put("sign", a.getString("uid"));
                list.add(row);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        // Likes a user, or takes the like back (a toggle): uid is the one liked.
        s.route("/y/userinfo/diguser", r -> {
            JSONObject me = r.user();
            String uid = r.str("uid");
            if (store.users.get(uid) == null) throw new StubServer.ApiError(404, "用户不存在");
            if (uid.equals(me.getString("uid"))) throw new StubServer.ApiError(400, "不能喜欢自己");
            JSONArray digs = me.getJSONArray("digs");
            boolean undone = digs.remove(uid);
            if (!undone) digs.add(uid);
            r.message = undone ? "已取消喜欢" : "已喜欢";
            return null;
        });

        // Likes between users: type "1", those to_uid likes; otherwise those who like to_uid
        // (to_uid empty: me). Newest first.
        s.route("/y/userinfo/diguserlist", r -> {
            String toUid = r.str("to_uid");
            JSONObject u = toUid == null || toUid.isEmpty() ? r.user() : store.users.get(toUid);
            if (u == null) throw new StubServer.ApiError(404, "用户不存在");
            List<String> uids = new ArrayList<>();
            if ("1".equals(r.str("type"))) {
                for (Object o : u.getJSONArray("digs")) uids.add((String) o);
            } else {
                for (JSONObject a : store.users.values()) {
                    if (a.getJSONArray("digs").contains(u.getString("uid"))) uids.add(a.getString("uid"));
                }
            }
            Collections.reverse(uids);
            return userPage(store, uids, r.num("page", 1));
        });

        // The users I blocked, last blocked first.
        s.route("/y/feed/shieldList", r -> {
            JSONObject me = r.user();
            List<String> uids = new ArrayList<>();
            Set<String> blocked = store.blocked.get(me.getString("uid"));
            if (blocked != null) uids.addAll(blocked);
            Collections.reverse(uids);
            return userPage(store, uids, r.num("page", 1));
        });

        // My favourites (made by /y/content/doFav), newest first, as feed cards.
        s.route("/y/userinfo/userFavList", r -> {
            JSONObject me = r.user();
            List<JSONObject> cards = new ArrayList<>();
            List<String> favs = store.favourites.get(me.getString("uid"));
            if (favs != null && store.feeds != null) {
                for (String id : favs) {
                    JSONObject card = store.feeds.card(id, me);
                    if (card != null) cards.add(card);
                }
            }
            return page(cards, r.num("page", 1));
        });

        // My shipping addresses (data: the list).
        s.route("/y/userinfo/getUserAddr", r -> {
            JSONObject me = r.user();
            return new JSONArray(new ArrayList<>(addresses(store, me)));
        });

        // A new address (the app sends id 0).
        s.route("/y/userinfo/saveUserAddr", r -> {
            JSONObject me = r.user();
            JSONObject a = address(r.params);
            a.put("id", store.nextId());
            a.put("uid", Integer.valueOf(me.getString("uid")));
            addresses(store, me).add(a);
            JSONObject data = new JSONObject();
            data.put("id", a.getInteger("id"));
            return data;
        });

        // Changes one of my addresses, by its id.
        s.route("/y/userinfo/updateUserAddr", r -> {
            JSONObject me = r.user();
            JSONObject old = myAddress(store, me, r.str("id"));
            JSONObject a = address(r.params);
            a.put("id", old.getInteger("id"));
            a.put("uid", old.getInteger("uid"));
            List<JSONObject> mine = addresses(store, me);
            mine.set(mine.indexOf(old), a);
            return null;
        });

        s.route("/y/userinfo/deleteUserAddr", r -> {
            JSONObject me = r.user();
            addresses(store, me).remove(myAddress(store, me, r.str("id")));
            return null;
        });
    }

    /**
     * A user's profile as the viewer sees it (pojo.UserInfo): for the user's own eyes also the
     * birth date, email, mobile, invite code, card number and IM id and signature.
     */
    static JSONObject profile(Store store, JSONObject u, JSONObject viewer) {
        String uid = u.getString("uid");
        boolean self = viewer != null && uid.equals(viewer.getString("uid"));
        JSONObject p = store.publicUser(uid);
        p.put("city_id", u.getString("city_id"));
        p.put("tag_age", tagAge(u.getString("birth")));
        p.put("space_bg", u.getString("space_bg"));
        p.put("tags", u.getJSONArray("tags").clone());
        int digMe = 0;
        for (JSONObject a : store.users.values()) if (a.getJSONArray("digs").contains(uid)) digMe++;
        p.put("dig_num_me_dig", String.valueOf(u.getJSONArray("digs").size()));
        p.put("dig_num_dig_me", String.valueOf(digMe));
        p.put("is_self", self ? 1 : 0);
        if (self) {
            p.put("birth", u.getString("birth"));
            p.put("email", u.getString("email"));
            p.put("mobile", u.getString("mobile"));
            p.put("invite", u.getString("invite"));
            p.put("liao_id", u.getString("liao_id"));
            p.put("isPerfect", u.getString("mobile") == null ? "0" : "1");
            p.put("tencent_uid", u.getString("tencent_uid"));
            p.put("tencent_sig", u.getJSONObject("tencent_sig"));
        }
        return p;
    }

    /** The tags with those ids, as {id, name, color} from the seed's all_user_tags, in that order. */
    static JSONArray tags(Store store, JSONArray ids) {
        JSONArray tags = new JSONArray();
        for (Object id : ids) {
            for (Object c : store.seed.getJSONArray("all_user_tags")) {
                for (Object t : ((JSONObject) c).getJSONArray("items")) {
                    JSONObject tag = (JSONObject) t;
                    if (tag.getString("id").equals(String.valueOf(id))) {
                        JSONObject copy = new JSONObject(true);
                        copy.put("id", tag.getString("id"));
                        copy.put("name", tag.getString("name"));
                        copy.put("color", tag.getString("color"));
                        tags.add(copy);
                    }
                }
            }
        }
        return tags;
    }

    /** An age group from a birth date, e.g. "1998-04-12" -> "95后"; "" without one. */
    static String tagAge(String birth) {
        if (birth == null || !birth.matches("\\d{4}-.*")) return "";
        int y = Integer.parseInt(birth.substring(0, 4)) % 100;
        return String.format("%02d后", y / 10 * 10 + (y % 10 >= 5 ? 5 : 0));
    }

    /** The address (a city name) and, when it is one of the seed's cities, its id. */
    private static void setAddress(Store store, JSONObject u, String address) {
        address = address == null ? "" : address.trim();
        u.put("address", address);
        u.put("city_id", null);
        for (Object o : store.seed.getJSONArray("cities")) {
            JSONObject c = (JSONObject) o;
            if (address.equals(c.getString("name_cn")) || address.equalsIgnoreCase(c.getString("name_en"))) {
                u.put("city_id", c.getString("id"));
            }
        }
    }

    /** One page of users as list rows (uid, nickname, avatar, headpic, level, ...), with totalPage. */
    private static JSONObject userPage(Store store, List<String> uids, int page) {
        List<JSONObject> rows = new ArrayList<>();
        for (String uid : uids) {
            JSONObject u = store.publicUser(uid);
            if (u != null) rows.add(u);
        }
        return page(rows, page);
    }

    /** Page (from 1) of a list: {list, totalPage}. */
    static JSONObject page(List<JSONObject> all, int page) {
        JSONArray list = new JSONArray();
        int from = (Math.max(page, 1) - 1) * PAGE;
        for (int i = from; i < Math.min(all.size(), from + PAGE); i++) list.add(all.get(i));
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("totalPage", Math.max(1, (all.size() + PAGE - 1) / PAGE));
        return data;
    }

    private static List<JSONObject> addresses(Store store, JSONObject me) {
        return store.addresses.computeIfAbsent(me.getString("uid"), k -> new ArrayList<>());
    }

    private static JSONObject myAddress(Store store, JSONObject me, String id) {
        for (JSONObject a : addresses(store, me)) {
            if (a.getString("id").equals(id)) return a;
        }
        throw new StubServer.ApiError(404, "地址不存在");
    }

    /** An address's fields as the app sends them (pojo.AddressDbDto). */
    private static JSONObject address(JSONObject sent) {
        JSONObject a = new JSONObject(true);
        for (String key : new String[]{"name", "mobile", "country", "province", "city", "area", "addr", "email", "plz",
                "co", "firstname", "lastname", "extno"}) {
            a.put(key, sent.getString(key));
        }
        for (String key : new String[]{"firstname", "lastname", "area", "addr", "plz", "city", "country", "mobile"}) {
            if (a.getString(key) == null || a.getString(key).trim().isEmpty()) {
                throw new StubServer.ApiError(400, "请填写完整的地址信息");
            }
        }
        return a;
    }

    private static String keep(StubServer s, File f, String name) {
        try {
            return s.keep(f, name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the account has the tag with that id. */
    private static boolean hasTag(JSONObject u, String id) {
        for (Object t : u.getJSONArray("tags")) if (id.equals(((JSONObject) t).getString("id"))) return true;
        return false;
    }

    // ---- The older screens (controller.UserManager) ----

    /**
     * userinfo/getInfo answers the older shell too, which adds up its unread counts for the
     * badge: unReadComment, my unread messages about my posts, and unReadMessage, my unread
     * system notices (Store.messages, kinds 2 and 1).
     */
    static void registerOlder(StubServer s) {
        StubServer.Handler newerGetInfo = s.handler("/y/userinfo/getInfo");
        s.route("/y/userinfo/getInfo", r -> {
            JSONObject data = (JSONObject) newerGetInfo.handle(r);
            int comments = 0, notices = 0;
            for (JSONObject m : s.store.messages) {
                if (!data.getString("uid").equals(m.getString("to_uid")) || m.getIntValue("is_new") != 1) continue;
                if (m.getIntValue("kind") == 2) comments++;
                else if (m.getIntValue("kind") == 1) notices++;
            }
            data.put("unReadComment", comments);
            data.put("unReadMessage", notices);
            return data;
        });

        // The older profile page (MineFragment) reads the like counts as dig_total_dig_me and
        // dig_total_me_dig, and the user's IM id (the uid, as im/getToken gives it) as rong_uid.
        // A verified writer's profile carries the verification (seed older_authentication), which
        // lets the older publish chooser offer the verified post.
        StubServer.Handler newerCenter = s.handler("/y/userinfo/personalCenter");
        s.route("/y/userinfo/personalCenter", r -> {
            JSONObject p = (JSONObject) newerCenter.handle(r);
            p.put("dig_total_dig_me", p.getString("dig_num_dig_me"));
            p.put("dig_total_me_dig", p.getString("dig_num_me_dig"));
            p.put("rong_uid", p.getString("uid"));
            JSONObject auth = s.store.seed.getJSONObject("older_authentication");
            if (auth != null && auth.getJSONObject(p.getString("uid")) != null) {
                JSONObject a = (JSONObject) auth.getJSONObject(p.getString("uid")).clone();
                a.put("ico", s.store.feeds.abs(a.getString("ico")));
                p.put("authentication", a);
            }
            return p;
        });
        // The older profile screen sends only the fields that are filled (the others stay as
        // they are), sex "0" for none and the birthday as its date picker writes it ("1990-7-5").
        StubServer.Handler newerUpdate = s.handler("/y/userinfo/update");
        s.route("/y/userinfo/update", r -> {
            JSONObject me = r.user();
            for (String key : new String[]{"nickname", "sex", "birth", "email", "address"}) {
                if (r.str(key) == null) r.params.put(key, me.getString(key));
            }
            if ("0".equals(r.str("sex"))) r.params.put("sex", "");
            String birth = r.str("birth") == null ? "" : r.str("birth").trim();
            if (birth.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                String[] ymd = birth.split("-");
                r.params.put("birth", String.format("%s-%02d-%02d", ymd[0], Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
            }
            return newerUpdate.handle(r);
        });
        // The older screens send the city's name as city.
        StubServer.Handler newerAddress = s.handler("/y/userinfo/updateUserAddress");
        s.route("/y/userinfo/updateUserAddress", r -> {
            if (r.str("address") == null) r.params.put("address", r.str("city"));
            return newerAddress.handle(r);
        });
        // People to meet as the older list reads them: with their IM id (rong_uid) and, when a
        // tag (its id) is given, only those who have that tag, a full page at a time.
        StubServer.Handler newerFind = s.handler("/y/userinfo/findPerson");
        s.route("/y/userinfo/findPerson", r -> {
            String tag = r.str("tag");
            JSONArray rows = new JSONArray();
            while (rows.size() < PAGE) {
                JSONArray list = ((JSONObject) newerFind.handle(r)).getJSONArray("list");
                for (Object o : list) {
                    JSONObject row = (JSONObject) o;
                    if (rows.size() == PAGE) break;
                    if (tag != null && !tag.isEmpty() && !hasTag(s.store.users.get(row.getString("uid")), tag)) continue;
                    row.put("rong_uid", row.getString("uid"));
                    rows.add(row);
                }
                if (list.size() < PAGE) break;
                r.params.put("sign", list.getJSONObject(list.size() - 1).getString("sign"));
            }
            JSONObject data = new JSONObject();
            data.put("list", rows);
            return data;
        });
    }
}
