/*
 * Part of the server stand-in (see StubServer): the state the areas share, kept in memory: the
 * seed data read from the seed*.json files, the accounts, and the id counter.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Store {

    /** The seed data: cities, tags, stores, products, countries and the like. */
    public final JSONObject seed;
    /** Accounts by uid. */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    private int lastId = 1000;

    Store() {
        seed = new JSONObject();
        // One seed file an area; each holds its own keys.
        for (String name : new String[]{"seed.json", "seed_users.json", "seed_feed.json", "seed_mall.json"}) {
            try (InputStream in = Store.class.getResourceAsStream("/server/" + name)) {
                if (in != null) seed.putAll(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new id, unique within this server. */
    public synchronized int nextId() {
        return ++lastId;
    }
}
