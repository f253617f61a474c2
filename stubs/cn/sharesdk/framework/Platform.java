/*
 * STAND-IN for ShareSDK, which is not served here: a sign-in/share platform. No platform client
 * is installed and no one is signed in by it: isClientValid() is false, the account record is
 * empty, and showUser reports an error to the listener. As with the real service, the listener is
 * called on a worker thread, not the main thread.
 *
 * Stand-in-only member (not in the real SDK), for tests:
 *   static void handIdentity(String platform, String userId, String unionId, String openId,
 *                            String token, long expiresIn)
 * stands for a user who signs in with that platform's client (by its name, e.g. "Wechat"): the
 * showUser on such a platform then fills its account record and reports onComplete (removeAccount
 * empties the record again), and isClientValid() is true. A null userId takes the identity back.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    /** A signed-in user of a platform, as a test hands it. */
    static final class Identity {
        final String userId, unionId, openId, token;
        final long expiresIn;

        Identity(String userId, String unionId, String openId, String token, long expiresIn) {
            this.userId = userId;
            this.unionId = unionId;
            this.openId = openId;
            this.token = token;
            this.expiresIn = expiresIn;
        }
    }

    /** The identities handed by tests, by platform name. */
    private static final Map<String, Identity> IDENTITIES = new HashMap<>();

    /** Action code passed to the listener for showUser. */
    private static final int ACTION_SHOW_USER = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Stand-in only: see the comment at the top of this file. */
    public static void handIdentity(String platform, String userId, String unionId, String openId,
                                    String token, long expiresIn) {
        synchronized (IDENTITIES) {
            if (userId == null) {
                IDENTITIES.remove(platform);
            } else {
                IDENTITIES.put(platform, new Identity(userId, unionId, openId, token, expiresIn));
            }
        }
    }

    private Identity identity() {
        synchronized (IDENTITIES) {
            return IDENTITIES.get(getName());
        }
    }

    /** Whether the platform's client app is installed and usable: only with a handed identity. */
    public boolean isClientValid() {
        return identity() != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the account record (the user stays signed in to the client; showUser asks it again). */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here, while ShareSDK also clears the platform's cookies when it
        // is true.
        db.fill(null);
    }

    /** Whether to skip single sign-on through the client app; nothing to switch here. */
    public void SSOSetting(boolean disable) {
    }

    /**
     * Asks for the profile of account (null: the signed-in user): it fails unless a test handed
     * this platform an identity, which then fills the account record.
     */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final Identity id = identity();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (id == null) {
                    l.onError(Platform.this, ACTION_SHOW_USER,
                            new IllegalStateException(getName() + " sign-in is not available (stand-in)"));
                    return;
                }
                db.fill(id);
                HashMap<String, Object> profile = new HashMap<>();
                profile.put("unionid", id.unionId);
                profile.put("openid", id.openId);
                l.onComplete(Platform.this, ACTION_SHOW_USER, profile);
            }
        }, "sharesdk-standin");
        // A listener may keep this thread in a Looper (the app's toast helper does): let it not hold
        // the process open.
        t.setDaemon(true);
        t.start();
    }
}
