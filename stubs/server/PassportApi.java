/*
 * Part of the server stand-in (see StubServer): the /y/passport paths: register, SMS codes, login, passwords, phone binding.
 * It makes and keeps the accounts (Store.users): the seed_users.json ones at the start, then each registration.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.imsdk.LocalIMService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps accounts' passwords, SMS codes and third-party links in maps on one instance, which
 * register builds, stores in Store.passport and lets every route close over. No SMS is sent:
 * getMobileCode only stores a random six-digit code. register, resetpassword and perfect check
 * that code through checkCode and then drop it, while validMobileCode leaves it in place. Every
 * account, seeded or registered, is made by newAccount and starts with the seed's system notices.
 * signIn issues a new 32-hex-digit session and IM signature on each call.
 */
public class PassportApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer s;
    /** Passwords by uid (kept out of the account records, which other areas read). */
    private final Map<String, String> passwords = new HashMap<>();
    /** The last SMS code issued, by mobile number. */
    private final Map<String, String> codes = new HashMap<>();
    /** Accounts signed in through a third party: "type:their id" -> uid. */
    private final Map<String, String> linked = new HashMap<>();

    private PassportApi(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        PassportApi p = new PassportApi(s);
        s.store.passport = p;
        JSONObject seed = s.store.seed;
        for (Object o : seed.getJSONArray("users")) {
            JSONObject su = (JSONObject) o;
            JSONObject u = p.newAccount(su.getString("uid"), su.getString("nickname"));
            for (String key : new String[]{"avatar", "sex", "birth", "city_id", "address", "sign", "liao_id", "invite",
                    "mobile", "code", "email", "official"}) {
                if (su.containsKey(key)) u.put(key, su.getString(key));
            }
            u.put("avatar", p.abs(u.getString("avatar")));
            JSONObject level = su.getJSONObject("level");
            if (level != null) {
                u.put("level", p.level(level.getIntValue("level"), level.getIntValue("level_percentage")));
            }
            u.put("tags", UserInfoApi.tags(s.store, su.getJSONArray("tags") == null ? new JSONArray() : su.getJSONArray("tags")));
            if (su.getJSONArray("digs") != null) u.put("digs", new JSONArray(new ArrayList<>(su.getJSONArray("digs"))));
            if (su.getString("password") != null) p.passwords.put(u.getString("uid"), su.getString("password"));
            p.refreshIm(u); // the seed people are IM users too (customer service, notices)
        }

        // The SMS code for a mobile: type "1" (register, bind a phone) wants a number no account
        // has, type "2" (forgotten password) one that an account has. The screens toast
        // data.message on success.
        s.route("/y/passport/getMobileCode", r -> {
            String mobile = p.mobile(r.str("mobile"));
            if (mobile.isEmpty()) throw new StubServer.ApiError(400, "请输入手机号");
            JSONObject owner = p.byMobile(mobile);
            if ("2".equals(r.str("type"))) {
                if (owner == null) throw new StubServer.ApiError(404, "该手机号未注册");
            } else if (owner != null) {
                throw new StubServer.ApiError(400, "该手机号已注册");
            }
            // %06d keeps leading zeros, so a draw of 4821 is stored as "004821"; a new request for
            // the same mobile replaces the earlier code.
            p.codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            r.message = "验证码已发送";
            JSONObject data = new JSONObject();
            data.put("message", r.message);
            return data;
        });

        // Checks a code without using it up (the next step sends it again).
        s.route("/y/passport/validMobileCode", r -> {
            p.checkCode(r);
            return null;
        });

        s.route("/y/passport/register", r -> p.register(r));

        // The forgotten-password step sets a new password for the mobile's account.
        s.route("/y/passport/resetpassword", r -> {
            String mobile = p.mobile(r.str("mobile"));
            JSONObject u = p.byMobile(mobile);
            if (u == null) throw new StubServer.ApiError(404, "该手机号未注册");
            p.checkCode(r);
            String password = r.str("password");
            if (password == null || password.isEmpty()) throw new StubServer.ApiError(400, "请输入新密码");
            p.codes.remove(mobile);
            p.passwords.put(u.getString("uid"), password);
            r.message = "密码重置成功";
            return null;
        });

        // Login by mobile (with its dial code when given), card number or email, and password.
        s.route("/y/passport/login", r -> {
            String account = r.str("account") == null ? "" : r.str("account").trim();
            String code = r.str("code");
            JSONObject u = null;
            for (JSONObject a : s.store.users.values()) {
                // The dial code is compared only when both sides have one, so "+86" and "86"
                // match, and an account saved without a code matches any code.
                boolean byMobile = account.equals(a.getString("mobile"))
                        && (code == null || code.isEmpty() || a.getString("code") == null
                        || p.dial(code).equals(p.dial(a.getString("code"))));
                if (byMobile || account.equals(a.getString("liao_id")) || account.equalsIgnoreCase(a.getString("email"))) {
                    u = a;
                    break;
                }
            }
            String password = u == null ? null : p.passwords.get(u.getString("uid"));
            if (password == null || !password.equals(r.str("password"))) {
                throw new StubServer.ApiError(400, "账号或密码错误");
            }
            return p.signIn(u);
        });

        // Sign-in through a third party (type "wechat", uid: their id for the user): the account
        // linked to that id, made on its first sign-in.
        s.route("/y/passport/associateLogin", r -> {
            String type = r.str("type");
            String id = r.str("uid");
            if (type == null || type.isEmpty() || id == null || id.isEmpty()) {
                throw new StubServer.ApiError(400, "授权失败，请重试");
            }
            String uid = p.linked.get(type + ":" + id);
            JSONObject u = uid == null ? null : s.store.users.get(uid);
            if (u == null) {
                // The nickname takes the last six characters of the third-party id, e.g.
                // "wx_abc123456" gives "用户123456"; a shorter id is used whole.
                u = p.newAccount(String.valueOf(s.store.nextId()), "用户" + id.substring(Math.max(0, id.length() - 6)));
                p.linked.put(type + ":" + id, u.getString("uid"));
            }
            return p.signIn(u);
        });

        // Binds a mobile (checked by its SMS code) and a password to the signed-in account.
        s.route("/y/passport/perfect", r -> {
            JSONObject me = r.user();
            String mobile = p.mobile(r.str("mobile"));
            JSONObject owner = p.byMobile(mobile);
            if (owner != null && owner != me) throw new StubServer.ApiError(400, "该手机号已被其他账号绑定");
            p.checkCode(r);
            String password = r.str("password");
            if (password == null || password.isEmpty()) throw new StubServer.ApiError(400, "请输入密码");
            p.codes.remove(mobile);
            me.put("mobile", mobile);
            me.put("code", r.str("code"));
            p.passwords.put(me.getString("uid"), password);
            r.message = "绑定成功";
            return null;
        });
    }

    /**
     * FOR TESTS ONLY (no path reaches it; a real SMS can't be had here): the last SMS code issued
     * by /y/passport/getMobileCode for that mobile number, or null.
     */
    public String lastCode(String mobile) {
        synchronized (s.store) {
            return codes.get(mobile(mobile));
        }
    }

    /** Sets a new password when the old one is right (/y/userinfo/resetpassword). */
    void changePassword(JSONObject u, String oldpwd, String newpwd) {
        String current = passwords.get(u.getString("uid"));
        if (current == null) throw new StubServer.ApiError(400, "请先绑定手机号并设置密码");
        if (!current.equals(oldpwd)) throw new StubServer.ApiError(400, "当前密码错误");
        passwords.put(u.getString("uid"), newpwd);
    }

    /** A new account with its ids and defaults, kept in Store.users. */
    private JSONObject newAccount(String uid, String nickname) {
        JSONObject u = new JSONObject(true);
        u.put("uid", uid);
        u.put("nickname", nickname);
        u.put("avatar", abs(s.store.seed.getString("default_avatar")));
        u.put("sex", "");
        u.put("address", "");
        u.put("sign", "");
        // uid must be numeric or parseInt throws; liao_id stays within 100000..999999, e.g. uid
        // "1001" gives 100000 + 1001 = "101001".
        u.put("liao_id", String.valueOf(100000 + Integer.parseInt(uid) % 900000));
        u.put("invite", inviteCode());
        u.put("level", level(1, 0));
        u.put("tags", new JSONArray());
        u.put("digs", new JSONArray());
        u.put("created", System.currentTimeMillis() / 1000);
        s.store.users.put(uid, u);
        // Every account starts with the system notices of the seed.
        for (Object o : s.store.seed.getJSONArray("system_notices")) {
            JSONObject n = (JSONObject) ((JSONObject) o).clone();
            n.put("url", abs(n.getString("url")));
            s.store.addMessage(uid, 1, n);
        }
        return u;
    }

    /** Registration: mobile, code (dial code), verificaCode, nickname, password. The reply is the new user, signed in. */
    private JSONObject register(StubServer.Request r) {
        String mobile = mobile(r.str("mobile"));
        if (mobile.isEmpty()) throw new StubServer.ApiError(400, "请输入手机号");
        if (byMobile(mobile) != null) throw new StubServer.ApiError(400, "该手机号已注册");
        checkCode(r);
        String nickname = r.str("nickname") == null ? "" : r.str("nickname").trim();
        if (nickname.isEmpty()) throw new StubServer.ApiError(400, "请输入昵称");
        String password = r.str("password");
        if (password == null || password.isEmpty()) throw new StubServer.ApiError(400, "请输入密码");
        codes.remove(mobile);
        JSONObject u = newAccount(String.valueOf(s.store.nextId()), nickname);
        u.put("mobile", mobile);
        u.put("code", r.str("code"));
        passwords.put(u.getString("uid"), password);
        r.message = "注册成功";
        return signIn(u);
    }

    /** The SMS code sent (verificaCode) must be the last one issued for the mobile. */
    private void checkCode(StubServer.Request r) {
        String sent = r.str("verificaCode");
        String issued = codes.get(mobile(r.str("mobile")));
        if (issued == null) throw new StubServer.ApiError(400, "请先获取验证码");
        if (!issued.equals(sent == null ? null : sent.trim())) throw new StubServer.ApiError(400, "验证码错误");
    }

    /** A fresh session and IM signature; the reply is the user as the app stores it (storage_cur_user). */
    private JSONObject signIn(JSONObject u) {
        u.put("sessionCode", token());
        refreshIm(u);
        JSONObject me = UserInfoApi.profile(s.store, u, u);
        me.remove("tags");
        me.put("sessionCode", u.getString("sessionCode"));
        return me;
    }

    /** Gives the account its IM id (im_prefix + uid), its IM profile and a newly issued IM signature. */
    void refreshIm(JSONObject u) {
        String tencentUid = s.store.seed.getString("im_prefix") + u.getString("uid");
        LocalIMService.putUser(tencentUid, u.getString("nickname"), u.getString("avatar"));
        JSONObject sig = new JSONObject();
        sig.put("token", imSig(tencentUid));
        u.put("tencent_uid", tencentUid);
        u.put("tencent_sig", sig);
    }

    /** Issues an IM login signature for that IM user id, through the in-process IM stand-in. */
    private String imSig(String uid) {
        return LocalIMService.issueSig(uid);
    }

    private JSONObject byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (JSONObject a : s.store.users.values()) {
            if (mobile.equals(a.getString("mobile"))) return a;
        }
        return null;
    }

    /** A mobile number as kept: digits only. */
    private String mobile(String m) {
        return m == null ? "" : m.replaceAll("[^0-9]", "");
    }

    /** A dial code without its plus sign: "+86" and "86" are the same. */
    private String dial(String code) {
        return code.replace("+", "").trim();
    }

    /** A level record: the seed's level (icon, points to the next one) and the share reached. */
    JSONObject level(int n, int percentage) {
        JSONObject level = new JSONObject(true);
        level.put("level", n);
        level.put("level_percentage", percentage);
        for (Object o : s.store.seed.getJSONArray("levels")) {
            JSONObject l = (JSONObject) o;
            if (l.getIntValue("level") == n) {
                level.put("level_ico", abs(l.getString("level_ico")));
                level.put("level_upgrade", l.getIntValue("level_upgrade"));
            }
        }
        return level;
    }

    private String abs(String url) {
        return url != null && url.startsWith("/") ? s.baseUrl() + url : url;
    }

    private static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String inviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return sb.toString();
    }
}
