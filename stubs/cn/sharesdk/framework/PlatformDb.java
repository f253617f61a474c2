/*
 * STAND-IN for ShareSDK, which is not served here: the account record a Platform keeps for its
 * signed-in user. The stand-in signs no one in by itself, so the record is empty unless a test
 * handed the platform an identity (Platform.handIdentity).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();
    private String userId;
    private String token;
    private long expiresIn;

    public String get(String key) {
        return values.get(key);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /** Fills the record from the identity a test handed (null: empties it). */
    void fill(Platform.Identity id) {
        values.clear();
        userId = id == null ? null : id.userId;
        token = id == null ? null : id.token;
        expiresIn = id == null ? 0L : id.expiresIn;
        if (id != null) {
            values.put("openid", id.openId);
            values.put("unionid", id.unionId);
        }
    }
}
