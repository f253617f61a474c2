/*
 * STAND-IN for the RongCloud IM SDK (IMLib 2.x), which is not served here, written from its
 * callers in this tree (ConfigManager, ConversationSettingActivity): the connection and the
 * conversation data of the older chat screens. It keeps no IM of its own: users, one-to-one
 * conversations and messages are those of the in-process IM com.tencent.imsdk.LocalIMService,
 * which also serves the Tencent IM stand-in. The two share its one client session: connecting
 * here logs that user in there (and a TUIKit login of another user ends this connection), so the
 * app's server should give a user the same IM id under both.
 *
 * For the app's server stand-in (stubs/server), as the real app server uses RongCloud's server API
 * to answer /y/im/getToken:
 *   RongIMClient.issueToken(userId)   issue a connection token for userId (the IM user is created
 *                                     when unknown). RongIM.connect(token, cb) succeeds with the
 *                                     user of the token while it is valid (LocalIMService's
 *                                     signature lifetime), else calls cb.onTokenIncorrect().
 *
 * The user's own settings of a conversation (pinned, notifications) are kept here in memory.
 * Callbacks run on the main thread, as the real SDK's do.
 */
package io.rong.imlib;

import android.content.Context;

import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

import io.rong.imlib.model.Conversation;

import java.util.HashMap;
import java.util.Map;

public class RongIMClient {

    /** Why a call failed. */
    public enum ErrorCode {
        NOT_INIT("RongIM.init was not called"),
        NOT_CONNECTED("not connected"),
        PARAMETER_ERROR("parameter error"),
        UNKNOWN_USER("unknown user"),
        REJECTED_BY_BLACKLIST("rejected by the receiver's blacklist");

        /**
         * Only a message is kept here; the SDK's codes also carry a number (getValue), which
         * callers of this class cannot read.
         */
        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** The outcome of a call, on the main thread. */
    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** The outcome of connect: onSuccess(userId), onTokenIncorrect() for an unknown or expired token. */
    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    private static final class Settings {
        boolean top;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
    }

    private static final Object LOCK = new Object();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Map<String, Settings>> settings = new HashMap<>();
    private static boolean initialized;
    private static String currentUser;

    private RongIMClient() {
    }

    // ---------------------------------------------------------------- server side (the app's server stand-in)

    public static String issueToken(String userId) {
        String token = LocalIMService.issueSig(userId);
        synchronized (LOCK) {
            tokens.put(token, userId);
        }
        return token;
    }

    // ---------------------------------------------------------------- client side (RongIM)

    public static void init(Context context) {
        // The context is not used here, unlike the SDK's init, which needs it; this one only
        // starts the in-process IM.
        LocalIMService.initSDK();
        synchronized (LOCK) {
            initialized = true;
        }
    }

    public static void connect(String token, final ConnectCallback callback) {
        final String userId;
        synchronized (LOCK) {
            if (!initialized) {
                post(callback, null, ErrorCode.NOT_INIT);
                return;
            }
            userId = token == null ? null : tokens.get(token);
        }
        LocalIMService.Result r = userId == null ? null : LocalIMService.login(userId, token);
        if (r != null && r.ok()) {
            synchronized (LOCK) {
                currentUser = userId;
            }
            post(callback, userId, null);
        } else if (r != null && r.code == LocalIMService.ERR_SDK_NOT_INITIALIZED) {
            post(callback, null, ErrorCode.NOT_INIT);
        } else if (callback != null) {
            LocalIMService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
        }
    }

    /** The connected user, or null (not connected, or the IM session went to another user). */
    public static String getCurrentUserId() {
        String user;
        synchronized (LOCK) {
            user = currentUser;
        }
        return user != null && user.equals(LocalIMService.getLoginUser()) ? user : null;
    }

    /** The conversation with targetId, or null when there is none yet. */
    public static void getConversation(Conversation.ConversationType type, String targetId,
                                       ResultCallback<Conversation> callback) {
        // The conversation type is never looked at by this or the other conversation calls, so
        // every target is treated as a one-to-one chat, while the SDK keeps conversations of
        // different types apart.
        String user = getCurrentUserId();
        if (user == null || targetId == null) {
            post(callback, null, user == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        Conversation conversation = null;
        synchronized (LOCK) {
            Settings s = settings(user, targetId, false);
            if (s != null || LocalIMService.getConversation(targetId) != null) {
                conversation = s == null
                        ? new Conversation(false, Conversation.ConversationNotificationStatus.NOTIFY)
                        : new Conversation(s.top, s.status);
            }
        }
        post(callback, conversation, null);
    }

    public static void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                            ResultCallback<Boolean> callback) {
        String user = getCurrentUserId();
        if (user == null || targetId == null) {
            post(callback, null, user == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (LOCK) {
            settings(user, targetId, true).top = isTop;
        }
        post(callback, true, null);
    }

    public static void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                         Conversation.ConversationNotificationStatus status,
                                                         ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        String user = getCurrentUserId();
        if (user == null || targetId == null || status == null) {
            post(callback, null, user == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (LOCK) {
            settings(user, targetId, true).status = status;
        }
        post(callback, status, null);
    }

    /** Deletes the user's copy of every message of the conversation (the peer keeps theirs). */
    public static void clearMessages(Conversation.ConversationType type, String targetId,
                                     ResultCallback<Boolean> callback) {
        String user = getCurrentUserId();
        if (user == null || targetId == null) {
            post(callback, null, user == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        for (V2TIMMessage m : LocalIMService.getMessages(targetId)) {
            LocalIMService.deleteMessage(targetId, m);
        }
        post(callback, true, null);
    }

    /** Sends a text from the connected user to targetId; the message then shows in both users' conversation. */
    public static void sendTextMessage(String targetId, String text, ResultCallback<Boolean> callback) {
        if (getCurrentUserId() == null) {
            post(callback, null, ErrorCode.NOT_CONNECTED);
            return;
        }
        if (targetId == null || text == null || text.isEmpty()) {
            post(callback, null, ErrorCode.PARAMETER_ERROR);
            return;
        }
        V2TIMMessage msg = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        msg.setTextElem(new V2TIMTextElem(text));
        LocalIMService.Result r = LocalIMService.send(msg, targetId);
        if (r.ok()) {
            post(callback, true, null);
        } else if (r.code == LocalIMService.ERR_IN_BLACKLIST) {
            post(callback, null, ErrorCode.REJECTED_BY_BLACKLIST);
        } else if (r.code == LocalIMService.ERR_INVALID_USER) {
            post(callback, null, ErrorCode.UNKNOWN_USER);
        } else {
            post(callback, null, ErrorCode.NOT_CONNECTED);
        }
    }

    // ---------------------------------------------------------------- internals

    private static Settings settings(String owner, String peer, boolean create) {
        Map<String, Settings> mine = settings.get(owner);
        if (mine == null) {
            if (!create) {
                return null;
            }
            mine = new HashMap<>();
            settings.put(owner, mine);
        }
        Settings s = mine.get(peer);
        if (s == null && create) {
            s = new Settings();
            mine.put(peer, s);
        }
        return s;
    }

    /** Calls back on the main thread: onError(error) when error is set, else onSuccess(value). */
    private static <T> void post(final ResultCallback<T> callback, final T value, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(value);
                }
            }
        });
    }
}
