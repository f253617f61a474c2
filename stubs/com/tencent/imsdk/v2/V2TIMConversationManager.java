/*
 * STAND-IN for the Tencent IM SDK (com.tencent.imsdk, native, not runnable on the JVM): 
 * the logged-in user's conversation list, its unread total and change listeners.
 */
package com.tencent.imsdk.v2;

import com.tencent.imsdk.LocalIMService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {
    private static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();
    private final Map<V2TIMConversationListener, LocalIMService.ConversationListener> listeners = new HashMap<>();

    static V2TIMConversationManager getInstance() {
        return INSTANCE;
    }

    /** The conversations from position nextSeq on (0 = the first), at most count of them, the latest first. */
    public void getConversationList(long nextSeq, int count, final V2TIMValueCallback<V2TIMConversationResult> callback) {
        final LocalIMService.Result r = LocalIMService.checkSession();
        List<V2TIMConversation> all = r.ok() ? LocalIMService.getConversations() : new ArrayList<V2TIMConversation>();
        // Here nextSeq is a plain position clamped to the list, so a negative one starts at 0 and
        // one past the end gives an empty, finished page; the real SDK's nextSeq is a cursor taken
        // from the previous page.
        int from = (int) Math.min(Math.max(nextSeq, 0), all.size());
        int to = (int) Math.min((long) from + Math.max(count, 0), all.size());
        final V2TIMConversationResult result = new V2TIMConversationResult(new ArrayList<>(all.subList(from, to)), to, to >= all.size());
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (r.ok()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(r.code, r.desc);
                }
            }
        });
    }

    public void getTotalUnreadMessageCount(final V2TIMValueCallback<Long> callback) {
        final LocalIMService.Result r = LocalIMService.checkSession();
        final long total = r.ok() ? LocalIMService.getTotalUnread() : 0;
        LocalIMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (r.ok()) {
                    callback.onSuccess(total);
                } else {
                    callback.onError(r.code, r.desc);
                }
            }
        });
    }

    public synchronized void addConversationListener(final V2TIMConversationListener listener) {
        if (listeners.containsKey(listener)) {
            return;
        }
        LocalIMService.ConversationListener l = new LocalIMService.ConversationListener() {
            @Override
            public void onConversationChanged(String peerId, boolean isNew) {
                V2TIMConversation c = LocalIMService.getConversation(peerId);
                if (c == null) {
                    return;
                }
                if (isNew) {
                    // Each callback here carries exactly one conversation, the one that changed,
                    // while the real SDK may hand several in one list.
                    listener.onNewConversation(Collections.singletonList(c));
                } else {
                    listener.onConversationChanged(Collections.singletonList(c));
                }
            }
        };
        listeners.put(listener, l);
        LocalIMService.addConversationListener(l);
    }

    public synchronized void removeConversationListener(V2TIMConversationListener listener) {
        LocalIMService.ConversationListener l = listeners.remove(listener);
        if (l != null) {
            LocalIMService.removeConversationListener(l);
        }
    }
}
