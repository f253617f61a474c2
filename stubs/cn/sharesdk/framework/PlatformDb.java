/*
 * STAND-IN for ShareSDK, which is not served here: the account record a Platform keeps for its
 * signed-in user. The stand-in signs no one in, so the record is always empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String get(String key) {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public long getExpiresIn() {
        return 0L;
    }
}
