/*
 * STAND-IN for the Tencent IM service behind the IM SDK (com.tencent.imsdk) and TUIKit: the real SDK is native
 * code that talks to Tencent's servers, neither of which can run or be reached here. This class is the one
 * process-wide, in-memory IM: it keeps the users (id, nickname, face URL), the login signatures it issued, every
 * user's one-to-one conversations with their messages, unread counts, read receipts and blacklists, and the one
 * client session of this process (the user the app logged in through TUIKit.login).
 *
 * For the app's server stand-in (stubs/server), which runs in the same process, as the real app server uses
 * the IM's server API:
 *   LocalIMService.issueSig(userId)                     issue a login signature (UserSig) for userId; the user
 *                                                       is created when unknown. TUIKit.login(userId, sig, cb)
 *                                                       succeeds only with a sig issued for that same userId
 *                                                       and not yet expired (SIG_LIFETIME_MS).
 *   LocalIMService.putUser(userId, nickName, faceUrl)   create or update a user's profile (e.g. the service
 *                                                       accounts, or after a profile change).
 *   LocalIMService.sendTextMessage(from, to, text)      send a message as user "from" (e.g. a welcome message
 *   LocalIMService.sendCustomMessage(from, to, data)    or a notice with a JSON payload) to user "to".
 * Messages are only delivered between known users; a receiver who blacklisted the sender gets nothing.
 *
 * The SDK and TUIKit stand-ins (V2TIMManager, TUIKit, ChatLayout, ...) call the client-side methods below.
 * Listeners are called on the main thread; the SDK's callbacks are posted there too, as the real SDK does.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything lives in static fields of this one process and is gone when it ends, unlike the real
 * IM, whose users and messages are kept on Tencent's servers and reach the user's other devices
 * and other apps.
 */
public final class LocalIMService {

    // The SDK's error codes for the cases this IM can meet.
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_USER_SIG_EXPIRED = 70001;
    public static final int ERR_USER_SIG_INVALID = 70003;
    public static final int ERR_INVALID_USER = 20003;
    public static final int ERR_IN_BLACKLIST = 20007;
    public static final int ERR_INVALID_PARAMETERS = 6017;

    /** How long an issued signature stays valid. */
    public static final long SIG_LIFETIME_MS = 180L * 24 * 60 * 60 * 1000;

    /** Something changed in one conversation of the logged-in user (new message, status, read state). */
    public interface ConversationListener {
        void onConversationChanged(String peerId, boolean isNew);
    }

    /** Session events of the logged-in user. */
    public interface SessionListener {
        void onUserSigExpired();
    }

    /** The result of a client call: 0 = success, else one of the ERR_ codes. */
    public static final class Result {
        public final int code;
        public final String desc;

        Result(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public boolean ok() {
            return code == 0;
        }
    }

    private static final class Sig {
        final String userId;
        final long expireAt;

        Sig(String userId, long expireAt) {
            this.userId = userId;
            this.expireAt = expireAt;
        }
    }

    /** One user's side of a one-to-one conversation. */
    private static final class Box {
        final List<V2TIMMessage> messages = new ArrayList<>();
        long readSeq;
    }

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, V2TIMUserFullInfo> users = new LinkedHashMap<>();
    private static final Map<String, Sig> sigs = new HashMap<>();
    private static final Map<String, Map<String, Box>> boxes = new HashMap<>();
    private static final Map<String, Set<String>> blacklists = new HashMap<>();
    private static long seq;
    private static boolean initialized;
    private static String loginUser;
    private static String loginSig;
    private static final List<ConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private static final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();

    private LocalIMService() {
    }

    // ---------------------------------------------------------------- server side (the app's server stand-in)

    public static String issueSig(String userId) {
        // A random token that is valid only while sigs holds it, unlike a real UserSig, which the
        // app server signs with the app's secret key.
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        String sig = sb.toString();
        synchronized (LOCK) {
            ensureUser(userId);
            sigs.put(sig, new Sig(userId, System.currentTimeMillis() + SIG_LIFETIME_MS));
        }
        return sig;
    }

    public static void putUser(String userId, String nickName, String faceUrl) {
        synchronized (LOCK) {
            V2TIMUserFullInfo u = ensureUser(userId);
            u.setNickName(nickName);
            u.setFaceUrl(faceUrl);
        }
    }

    public static void sendTextMessage(String from, String to, String text) {
        V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        msg.setTextElem(new V2TIMTextElem(text));
        deliver(from, to, msg);
    }

    public static void sendCustomMessage(String from, String to, byte[] data) {
        V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM);
        msg.setCustomElem(new V2TIMCustomElem(data));
        deliver(from, to, msg);
    }

    // ---------------------------------------------------------------- client side (this process's SDK)

    public static void initSDK() {
        synchronized (LOCK) {
            initialized = true;
        }
    }

    public static Result login(String userId, String sig) {
        synchronized (LOCK) {
            if (!initialized) {
                return new Result(ERR_SDK_NOT_INITIALIZED, "sdk not init");
            }
            Sig s = sig == null ? null : sigs.get(sig);
            if (userId == null || s == null || !s.userId.equals(userId)) {
                return new Result(ERR_USER_SIG_INVALID, "usersig invalid");
            }
            if (s.expireAt < System.currentTimeMillis()) {
                return new Result(ERR_USER_SIG_EXPIRED, "usersig expired");
            }
            loginUser = userId;
            loginSig = sig;
        }
        return new Result(0, "");
    }

    public static void logout() {
        synchronized (LOCK) {
            loginUser = null;
            loginSig = null;
        }
    }

    /** The logged-in user, or null. */
    public static String getLoginUser() {
        synchronized (LOCK) {
            return loginUser;
        }
    }

    /** Checks the session: 0 when logged in with a valid sig; on an expired sig the session ends. */
    public static Result checkSession() {
        boolean expired = false;
        synchronized (LOCK) {
            if (loginUser == null) {
                return new Result(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            }
            Sig s = sigs.get(loginSig);
            if (s == null || s.expireAt < System.currentTimeMillis()) {
                loginUser = null;
                loginSig = null;
                expired = true;
            }
        }
        if (expired) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (SessionListener l : sessionListeners) {
                        l.onUserSigExpired();
                    }
                }
            });
            return new Result(ERR_USER_SIG_EXPIRED, "usersig expired");
        }
        return new Result(0, "");
    }

    /** The profile of a known user, or null. */
    public static V2TIMUserFullInfo getUser(String id) {
        synchronized (LOCK) {
            V2TIMUserFullInfo u = users.get(id);
            return u == null ? null : u.copy();
        }
    }

    /** Profiles of the known users among ids, in the order asked. */
    public static List<V2TIMUserFullInfo> getUsersInfo(List<String> ids) {
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        synchronized (LOCK) {
            for (String id : ids) {
                V2TIMUserFullInfo u = users.get(id);
                if (u != null) {
                    list.add(u.copy());
                }
            }
        }
        return list;
    }

    /** Sends msg from the logged-in user to receiver; the message keeps the outcome in its status. */
    public static Result send(V2TIMMessage msg, String receiver) {
        Result r = checkSession();
        if (!r.ok()) {
            msg.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
            return r;
        }
        return deliver(getLoginUser(), receiver, msg);
    }

    /** Sends a failed message of the logged-in user again, as a new message at the end of the conversation. */
    public static Result resend(V2TIMMessage msg) {
        if (msg.getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
            return new Result(ERR_INVALID_PARAMETERS, "message was not a failed one");
        }
        synchronized (LOCK) {
            String owner = msg.getSender();
            if (owner != null) {
                Box box = box(owner, msg.getUserID(), false);
                if (box != null) {
                    box.messages.remove(msg);
                }
            }
        }
        return send(msg, msg.getUserID());
    }

    private static Result deliver(String from, String to, V2TIMMessage msg) {
        Result result;
        boolean isNewForSender;
        boolean isNewForReceiver = false;
        synchronized (LOCK) {
            msg.setSender(from);
            msg.setUserID(to);
            msg.setSeq(++seq);
            msg.setTimestamp(System.currentTimeMillis() / 1000);
            if (from == null || !users.containsKey(from)) {
                msg.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
                return new Result(ERR_INVALID_USER, "invalid sender");
            }
            isNewForSender = box(from, to, false) == null;
            box(from, to, true).messages.add(msg);
            if (to == null || !users.containsKey(to)) {
                msg.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
                result = new Result(ERR_INVALID_USER, "invalid receiver");
            } else if (blacklist(to).contains(from)) {
                msg.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL);
                result = new Result(ERR_IN_BLACKLIST, "in receiver's blacklist");
            } else {
                msg.setStatus(V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC);
                isNewForReceiver = box(to, from, false) == null;
                if (!from.equals(to)) {
                    box(to, from, true).messages.add(msg);
                }
                result = new Result(0, "");
            }
        }
        notifyChanged(from, to, isNewForSender);
        if (result.ok()) {
            notifyChanged(to, from, isNewForReceiver);
        }
        return result;
    }

    /** The messages of the logged-in user's conversation with peer, oldest first. */
    public static List<V2TIMMessage> getMessages(String peer) {
        synchronized (LOCK) {
            if (loginUser == null) {
                return new ArrayList<>();
            }
            Box box = box(loginUser, peer, false);
            return box == null ? new ArrayList<V2TIMMessage>() : new ArrayList<>(box.messages);
        }
    }

    public static void deleteMessage(String peer, V2TIMMessage msg) {
        String owner;
        synchronized (LOCK) {
            owner = loginUser;
            Box box = owner == null ? null : box(owner, peer, false);
            if (box == null || !box.messages.remove(msg)) {
                return;
            }
        }
        notifyChanged(owner, peer, false);
    }

    /** Marks the logged-in user's conversation with peer as read up to its last message. */
    public static void markRead(String peer) {
        String owner;
        synchronized (LOCK) {
            owner = loginUser;
            Box box = owner == null ? null : box(owner, peer, false);
            if (box == null || box.messages.isEmpty()) {
                return;
            }
            long last = box.messages.get(box.messages.size() - 1).getSeq();
            if (box.readSeq >= last) {
                return;
            }
            box.readSeq = last;
        }
        notifyChanged(owner, peer, false);
    }

    /** Whether the receiver of msg has read it (read receipt). */
    public static boolean isPeerRead(V2TIMMessage msg) {
        synchronized (LOCK) {
            if (msg.getStatus() != V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC || msg.getUserID() == null) {
                return false;
            }
            Box box = box(msg.getUserID(), msg.getSender(), false);
            return box != null && box.readSeq >= msg.getSeq();
        }
    }

    /** The logged-in user's conversations, the latest first. */
    public static List<V2TIMConversation> getConversations() {
        List<V2TIMConversation> list = new ArrayList<>();
        synchronized (LOCK) {
            if (loginUser == null) {
                return list;
            }
            Map<String, Box> mine = boxes.get(loginUser);
            if (mine != null) {
                for (String peer : mine.keySet()) {
                    list.add(conversation(loginUser, peer));
                }
            }
        }
        Collections.sort(list, new Comparator<V2TIMConversation>() {
            @Override
            public int compare(V2TIMConversation a, V2TIMConversation b) {
                long sa = a.getLastMessage() == null ? 0 : a.getLastMessage().getSeq();
                long sb = b.getLastMessage() == null ? 0 : b.getLastMessage().getSeq();
                return Long.compare(sb, sa);
            }
        });
        return list;
    }

    public static V2TIMConversation getConversation(String peer) {
        synchronized (LOCK) {
            return loginUser == null ? null : conversation(loginUser, peer);
        }
    }

    public static long getTotalUnread() {
        long total = 0;
        for (V2TIMConversation c : getConversations()) {
            total += c.getUnreadCount();
        }
        return total;
    }

    public static boolean isInBlacklist(String peer) {
        synchronized (LOCK) {
            return loginUser != null && blacklist(loginUser).contains(peer);
        }
    }

    /** Adds peer to (or removes it from) the logged-in user's blacklist. */
    public static Result setBlack(String peer, boolean black) {
        Result r = checkSession();
        if (!r.ok()) {
            return r;
        }
        synchronized (LOCK) {
            if (black) {
                blacklist(loginUser).add(peer);
            } else {
                blacklist(loginUser).remove(peer);
            }
        }
        return r;
    }

    public static void addConversationListener(ConversationListener l) {
        conversationListeners.add(l);
    }

    public static void removeConversationListener(ConversationListener l) {
        conversationListeners.remove(l);
    }

    public static void addSessionListener(SessionListener l) {
        sessionListeners.add(l);
    }

    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---------------------------------------------------------------- internals (callers hold LOCK)

    private static V2TIMUserFullInfo ensureUser(String userId) {
        V2TIMUserFullInfo u = users.get(userId);
        if (u == null) {
            u = new V2TIMUserFullInfo(userId);
            users.put(userId, u);
        }
        return u;
    }

    private static Box box(String owner, String peer, boolean create) {
        Map<String, Box> mine = boxes.get(owner);
        if (mine == null) {
            if (!create) {
                return null;
            }
            mine = new LinkedHashMap<>();
            boxes.put(owner, mine);
        }
        Box box = mine.get(peer);
        if (box == null && create) {
            box = new Box();
            mine.put(peer, box);
        }
        return box;
    }

    private static Set<String> blacklist(String owner) {
        Set<String> set = blacklists.get(owner);
        if (set == null) {
            set = new HashSet<>();
            blacklists.put(owner, set);
        }
        return set;
    }

    private static V2TIMConversation conversation(String owner, String peer) {
        Box box = box(owner, peer, false);
        if (box == null) {
            return null;
        }
        int unread = 0;
        for (V2TIMMessage m : box.messages) {
            if (m.getSeq() > box.readSeq && peer.equals(m.getSender()) && !owner.equals(m.getSender())) {
                unread++;
            }
        }
        V2TIMUserFullInfo u = users.get(peer);
        String name = u != null && u.getNickName() != null && !u.getNickName().isEmpty() ? u.getNickName() : peer;
        V2TIMMessage last = box.messages.isEmpty() ? null : box.messages.get(box.messages.size() - 1);
        return new V2TIMConversation(peer, name, u != null ? u.getFaceUrl() : null, unread, last);
    }

    /** Tells the listeners when owner is the logged-in user. */
    private static void notifyChanged(final String owner, final String peer, final boolean isNew) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (owner == null || !owner.equals(getLoginUser())) {
                    return;
                }
                for (ConversationListener l : conversationListeners) {
                    l.onConversationChanged(peer, isNew);
                }
            }
        });
    }
}
