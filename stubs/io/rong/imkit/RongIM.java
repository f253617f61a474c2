/*
 * STAND-IN for the RongCloud IM SDK (IMKit 2.x), which is not served here, written from its
 * callers in this tree (LCApplication, ConfigManager, ConversationSettingActivity, IndexFragment,
 * MineFragment, UserListActivity): the kit's entry. init and connect go to RongIMClient (whose
 * in-process IM is com.tencent.imsdk.LocalIMService); startPrivateChat opens the app's
 * conversation screen through the URI rong://<package>/conversation/private?targetId=..&title=..
 * (ConversationActivity's intent filter; its layout shows io.rong.imkit.fragment.ConversationFragment).
 *
 * User profiles shown in the chat come from the kit's cache (filled by refreshUserInfoCache and,
 * when caching is on, by the app's UserInfoProvider), else from the provider (asked once per user
 * when it caches), else from the IM's own profile of the user. With setMessageAttachedUserInfo(true)
 * a message sent carries the sender's cached profile to the IM, so the receiver shows it too.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.imsdk.LocalIMService;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIM {

    /** The app's source of user profiles; it may answer null and call refreshUserInfoCache later. */
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();

    private final Object lock = new Object();
    private final Map<String, UserInfo> userCache = new HashMap<>();
    private final Set<String> asked = new HashSet<>();
    private final List<Runnable> userInfoObservers = new CopyOnWriteArrayList<>();
    private UserInfoProvider provider;
    private boolean cacheUserInfo;
    private boolean messageAttachedUserInfo;

    private RongIM() {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        RongIMClient.init(context);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /** isCacheUserInfo: keep what the provider answers (and ask it once per user). */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (INSTANCE.lock) {
            INSTANCE.provider = provider;
            INSTANCE.cacheUserInfo = isCacheUserInfo;
            INSTANCE.asked.clear();
        }
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        synchronized (lock) {
            messageAttachedUserInfo = attached;
        }
    }

    /** Puts info into the cache and redraws the chat views that show the user. */
    public void refreshUserInfoCache(UserInfo info) {
        if (info == null || info.getUserId() == null) {
            return;
        }
        synchronized (lock) {
            userCache.put(info.getUserId(), info);
        }
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Runnable r : userInfoObservers) {
                    r.run();
                }
            }
        });
    }

    /** Opens the one-to-one chat with targetId, titled title. */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri.Builder uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(Conversation.ConversationType.PRIVATE.getName());
        if (targetId != null) {
            uri.appendQueryParameter("targetId", targetId);
        }
        if (title != null) {
            uri.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getConversation(type, targetId, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.setConversationToTop(type, targetId, isTop, callback);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.setConversationNotificationStatus(type, targetId, status, callback);
    }

    public void clearMessages(Conversation.ConversationType type, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.clearMessages(type, targetId, callback);
    }

    // ---------------------------------------------------------------- for the kit's views

    /** The profile to show for userId (see the class comment), or null when none is known yet. */
    public UserInfo getUserInfo(String userId) {
        UserInfoProvider p;
        synchronized (lock) {
            UserInfo cached = userCache.get(userId);
            if (cached != null) {
                return cached;
            }
            p = provider;
            if (p != null && cacheUserInfo && !asked.add(userId)) {
                p = null;
            }
        }
        UserInfo info = p == null ? null : p.getUserInfo(userId);
        if (info != null) {
            if (cacheUserInfo) {
                synchronized (lock) {
                    userCache.put(userId, info);
                }
            }
            return info;
        }
        V2TIMUserFullInfo u = LocalIMService.getUser(userId);
        if (u == null) {
            return null;
        }
        String face = u.getFaceUrl();
        return new UserInfo(userId, u.getNickName(), face == null || face.isEmpty() ? null : Uri.parse(face));
    }

    /** Sends text to targetId as the connected user, with the user's cached profile when attached. */
    public void sendTextMessage(String targetId, String text, RongIMClient.ResultCallback<Boolean> callback) {
        String me = RongIMClient.getCurrentUserId();
        UserInfo mine = null;
        synchronized (lock) {
            if (messageAttachedUserInfo && me != null) {
                mine = userCache.get(me);
            }
        }
        if (mine != null) {
            LocalIMService.putUser(me, mine.getName(),
                    mine.getPortraitUri() == null ? null : mine.getPortraitUri().toString());
        }
        RongIMClient.sendTextMessage(targetId, text, callback);
    }

    /** observer runs (on the main thread) whenever a cached profile changes. */
    public void addUserInfoObserver(Runnable observer) {
        userInfoObservers.add(observer);
    }

    public void removeUserInfoObserver(Runnable observer) {
        userInfoObservers.remove(observer);
    }
}
