/*
 * STAND-IN for ShareSDK, which is not served here: a sign-in/share platform. No platform client
 * is installed and no one is signed in by it: isClientValid() is false, the account record is
 * empty, and showUser reports an error to the listener. As with the real service, the listener is
 * called on a worker thread, not the main thread.
 */
package cn.sharesdk.framework;

public abstract class Platform {

    /** Action code passed to the listener for showUser. */
    private static final int ACTION_SHOW_USER = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether the platform's client app is installed and usable: never here. */
    public boolean isClientValid() {
        return false;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the signed-in account; there is none here. */
    public void removeAccount(boolean removeCookie) {
    }

    /** Whether to skip single sign-on through the client app; nothing to switch here. */
    public void SSOSetting(boolean disable) {
    }

    /** Asks for the profile of account (null: the signed-in user); always fails here. */
    public void showUser(String account) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                l.onError(Platform.this, ACTION_SHOW_USER,
                        new IllegalStateException(getName() + " sign-in is not available (stand-in)"));
            }
        }, "sharesdk-standin");
        // A listener may keep this thread in a Looper (the app's toast helper does): let it not hold
        // the process open.
        t.setDaemon(true);
        t.start();
    }
}
