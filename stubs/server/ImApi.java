/*
 * Part of the server stand-in (see StubServer): the /y/im and /y/message paths: IM accounts and messages.
 * The groups are the seed's (im_groups); the messages are Store.messages (system notices and messages about
 * one's posts, which other areas leave with Store.addMessage).
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ImApi {


    /** Groups by id: group_id, title, image, desc, members (uids, in the order they joined). */
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    /** The users whose first IM start was reported (/y/im/firstIM). */
    private final Set<String> firstIm = new HashSet<>();

    static void register(StubServer s) {
        ImApi im = new ImApi();
        Store store = s.store;
        for (Object o : store.seed.getJSONArray("im_groups")) {
            JSONObject g = (JSONObject) ((JSONObject) o).clone();
            g.put("members", new ArrayList<>(g.getJSONArray("members").toJavaList(String.class)));
            g.put("image", g.getString("image").startsWith("/") ? s.baseUrl() + g.getString("image") : g.getString("image"));
            im.groups.put(g.getString("group_id"), g);
        }

        // The app reports its user's first IM start once (it keeps a flag per uid).
        s.route("/y/im/firstIM", r -> {
            im.firstIm.add(r.user().getString("uid"));
            return null;
        });

        // The older chat screens' IM login: a token for the user's IM id (rong_uid, the uid).
        s.route("/y/im/getToken", r -> {
            JSONObject me = r.user();
            JSONObject data = new JSONObject();
            data.put("token", rongToken(me.getString("uid")));
            data.put("rong_uid", me.getString("uid"));
            return data;
        });

        s.route("/y/im/getUserinfoByRongId", r -> im.person(store, r.str("rong_uid")));

        s.route("/y/im/getUserinfoByTencentId", r -> {
            String id = r.str("tencent_uid") == null ? "" : r.str("tencent_uid");
            String prefix = store.seed.getString("im_prefix");
            return im.person(store, id.startsWith(prefix) ? id.substring(prefix.length()) : id);
        });

        // All groups, with whether I am in each.
        s.route("/y/im/groupList", r -> {
            JSONObject me = r.optUser();
            JSONArray list = new JSONArray();
            for (JSONObject g : im.groups.values()) list.add(im.view(g, me));
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        s.route("/y/im/getGroupDetail", r -> im.view(im.group(r.str("group_id")), r.optUser()));

        s.route("/y/im/joinGroup", r -> {
            JSONObject me = r.user();
            List<String> members = im.members(im.group(r.str("group_id")));
            if (members.contains(me.getString("uid"))) throw new StubServer.ApiError(400, "你已在该群中");
            members.add(me.getString("uid"));
            r.message = "加入成功";
            return null;
        });

        // A group's members, in the order they joined.
        s.route("/y/im/groupMemberList", r -> {
            r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (String uid : im.members(im.group(r.str("group_id")))) {
                JSONObject u = store.publicUser(uid);
                if (u != null) rows.add(u);
            }
            return UserInfoApi.page(rows, r.num("page", 1));
        });

        // Messages about my posts (likes, comments), newest first.
        s.route("/y/message/myMsg", r -> {
            JSONObject me = r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : im.mine(store, me, 2)) rows.add(im.msg(store, m, me));
            return UserInfoApi.page(rows, r.num("page", 1));
        });

        // My system notices, newest first.
        s.route("/y/message/getMessage", r -> {
            JSONObject me = r.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : im.mine(store, me, 1)) rows.add(im.notice(m));
            return UserInfoApi.page(rows, r.num("page", 1));
        });

        s.route("/y/message/read", r -> {
            JSONObject me = r.user();
            for (JSONObject m : store.messages) {
                if (m.getString("id").equals(r.str("message_id")) && me.getString("uid").equals(m.getString("to_uid"))) {
                    m.put("is_new", 0);
                    return null;
                }
            }
            throw new StubServer.ApiError(404, "消息不存在");
        });

        // type "1": the system notices, 2: the messages about my posts.
        s.route("/y/message/readAll", r -> {
            JSONObject me = r.user();
            for (JSONObject m : im.mine(store, me, kind(r))) m.put("is_new", 0);
            r.message = "已全部标为已读";
            return null;
        });

        s.route("/y/message/delAll", r -> {
            JSONObject me = r.user();
            store.messages.removeAll(im.mine(store, me, kind(r)));
            r.message = "已清空";
            return null;
        });
    }

    /** The message kind a readAll/delAll means by its type: "1" notices, "2" messages about posts. */
    private static int kind(StubServer.Request r) {
        String type = r.str("type");
        if ("1".equals(type)) return 1;
        if ("2".equals(type)) return 2;
        throw new StubServer.ApiError(400, "消息类型不正确");
    }

    /** The user's messages of one kind, newest first. */
    private List<JSONObject> mine(Store store, JSONObject me, int kind) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : store.messages) {
            if (me.getString("uid").equals(m.getString("to_uid")) && m.getIntValue("kind") == kind) list.add(0, m);
        }
        return list;
    }

    /** A message about a post as the list reads it (pojo.Msg); jump_error once that feed is gone. */
    private JSONObject msg(Store store, JSONObject m, JSONObject me) {
        JSONObject v = new JSONObject(true);
        v.put("id", m.getString("id"));
        v.put("message_id", m.getString("id"));
        v.put("type", m.getString("type"));
        v.put("article_id", m.getString("article_id"));
        v.put("content", m.getString("content"));
        v.put("time", m.getLongValue("time"));
        v.put("headpic", m.getString("headpic"));
        v.put("nick_name", m.getString("nick_name"));
        v.put("user", m.getJSONObject("user"));
        v.put("is_new", m.getIntValue("is_new"));
        if ("feed".equals(m.getString("type")) && store.feeds != null && store.feeds.card(m.getString("article_id"), me) == null) {
            v.put("jump_error", "该动态已被删除");
        }
        return v;
    }

    /** A system notice as the list reads it (pojo.MsgNotify): is_new is "1" or "0". */
    private JSONObject notice(JSONObject m) {
        JSONObject v = new JSONObject(true);
        v.put("id", m.getString("id"));
        v.put("title", m.getString("title"));
        v.put("content", m.getString("content"));
        v.put("url", m.getString("url"));
        v.put("avatar", m.getString("avatar"));
        v.put("time", m.getLongValue("time"));
        v.put("is_new", String.valueOf(m.getIntValue("is_new")));
        return v;
    }

    private JSONObject group(String id) {
        JSONObject g = id == null ? null : groups.get(id);
        if (g == null) throw new StubServer.ApiError(404, "群不存在");
        return g;
    }

    @SuppressWarnings("unchecked")
    private List<String> members(JSONObject g) {
        return (List<String>) g.get("members");
    }

    /** A group as the lists read it (pojo.Group). */
    private JSONObject view(JSONObject g, JSONObject me) {
        JSONObject v = new JSONObject(true);
        v.put("group_id", g.getString("group_id"));
        v.put("title", g.getString("title"));
        v.put("image", g.getString("image"));
        v.put("desc", g.getString("desc"));
        v.put("member_num", String.valueOf(members(g).size()));
        v.put("is_join", me != null && members(g).contains(me.getString("uid")) ? 1 : 0);
        return v;
    }

    private JSONObject person(Store store, String uid) {
        JSONObject u = store.publicUser(uid);
        if (u == null) throw new StubServer.ApiError(404, "用户不存在");
        return u;
    }

    /** Issues a token for the older chat screens' IM (RongCloud) for that IM user, through its in-process stand-in. */
    private static String rongToken(String rongUid) {
        // The RongCloud client SDK only connects with a token, which RongCloud's server API
        // issues. Here the token comes from the in-process RongIMClient, so no RongCloud account
        // or server is involved.
        return RongIMClient.issueToken(rongUid);
    }

    // ---- The older screens (MsgListActivity, SystemMsgListActivity) ----

    /**
     * The older message centre. A message about a comment (its fields with comment_id, the
     * comment it is about) is listed under that comment's id, with the comment's likes (dig_num,
     * dig_status: liked and answered through the comment paths) and is_private; message_id stays
     * the message's. myMsg also counts my unread system notices (sysMsg_num). delMessage deletes
     * one of my messages; delAll with no type clears the messages about my posts.
     */
    static void registerOlder(StubServer s) {
        Store store = s.store;
        StubServer.Handler newerMyMsg = s.handler("/y/message/myMsg");
        s.route("/y/message/myMsg", r -> {
            JSONObject data = (JSONObject) newerMyMsg.handle(r);
            JSONObject me = r.user();
            for (Object o : data.getJSONArray("list")) {
                JSONObject row = (JSONObject) o;
                JSONObject cm = null;
                for (JSONObject m : store.messages) {
                    if (m.getString("id").equals(row.getString("message_id")) && m.getString("comment_id") != null) {
                        cm = store.feeds.comment(m.getString("comment_id"));
                    }
                }
                if (cm == null) continue;
                row.put("id", cm.getString("id"));
                row.put("dig_num", cm.getJSONArray("digs").size());
                row.put("dig_status", cm.getJSONArray("digs").contains(me.getString("uid")) ? 1 : 0);
                row.put("is_private", cm.getIntValue("private"));
            }
            int unread = 0;
            for (JSONObject m : store.messages) {
                if (me.getString("uid").equals(m.getString("to_uid")) && m.getIntValue("kind") == 1 && m.getIntValue("is_new") == 1) unread++;
            }
            data.put("sysMsg_num", unread);
            return data;
        });

        s.route("/y/message/delMessage", r -> {
            JSONObject me = r.user();
            boolean gone = store.messages.removeIf(m -> m.getString("id").equals(r.str("id")) && me.getString("uid").equals(m.getString("to_uid")));
            if (!gone) throw new StubServer.ApiError(404, "消息不存在");
            r.message = "已删除";
            return null;
        });

        StubServer.Handler newerDelAll = s.handler("/y/message/delAll");
        s.route("/y/message/delAll", r -> {
            if (r.str("type") == null || r.str("type").isEmpty()) r.params.put("type", "2");
            return newerDelAll.handle(r);
        });
    }
}
