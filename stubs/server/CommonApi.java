/*
 * Part of the server stand-in (see StubServer): the /y/common paths: the start's init and boot page, the app's
 * settings and version, uploads, feedback, device registration, the mall countries and the publish tags.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CommonApi {

    /** The feedback received: uid (or null), content, data, time. */
    private final List<JSONObject> feedback = new ArrayList<>();
    /** Push registrations by uid: device_id, type. */
    private final Map<String, JSONObject> clients = new HashMap<>();

    static void register(StubServer s) {
        CommonApi api = new CommonApi();
        JSONObject seed = s.store.seed;
        // init: the cities (hot ones and A to Z by their letter) and the lists later screens read.
        s.route("/y/common/init", r -> {
            JSONObject list = new JSONObject(true);
            JSONArray hot = new JSONArray();
            for (Object o : seed.getJSONArray("cities")) {
                JSONObject c = (JSONObject) o;
                JSONObject city = new JSONObject();
                city.put("id", c.getInteger("id"));
                city.put("name_cn", c.getString("name_cn"));
                city.put("name_en", c.getString("name_en"));
                String letter = c.getString("name_en").substring(0, 1).toUpperCase();
                if (!list.containsKey(letter)) list.put(letter, new JSONArray());
                list.getJSONArray(letter).add(city);
                if (c.getBooleanValue("hot")) hot.add(city);
            }
            JSONObject city = new JSONObject();
            city.put("hot", hot);
            city.put("list", list);
            JSONObject data = new JSONObject();
            data.put("city", city);
            for (String key : new String[]{"search_tags", "search_hot_tags", "mall_hot_words", "find_category", "all_user_tags"}) {
                data.put(key, seed.get(key));
            }
            return data;
        });
        // bootpage: the welcome picture with the banner type and value a tap on it opens.
        s.route("/y/common/bootpage", r -> {
            JSONObject page = (JSONObject) seed.getJSONObject("bootpage").clone();
            page.put("image", s.baseUrl() + page.getString("image"));
            return page;
        });
        // The app's settings: payoneshow "1" offers card payment.
        s.route("/y/common/appconfig", r -> (JSONObject) seed.getJSONObject("app_config").clone());
        // The current Android version (new_version), the lowest still allowed (version) and what is new (des).
        s.route("/y/common/androidversion", r -> (JSONObject) seed.getJSONObject("android_version").clone());
        // The mall's countries, joined by commas (data is that text).
        s.route("/y/common/getCountry", r -> seed.getString("mall_countries"));
        // The tags a post can carry: those of the feed's categories.
        s.route("/y/common/getPowerFeedTags", r -> {
            JSONArray tags = new JSONArray();
            for (Object o : seed.getJSONArray("feed_categories")) {
                for (Object t : ((JSONObject) o).getJSONArray("tags")) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("id", ((JSONObject) t).getString("id"));
                    tag.put("name", ((JSONObject) t).getString("name"));
                    tag.put("color", ((JSONObject) t).getString("color"));
                    tags.add(tag);
                }
            }
            JSONObject data = new JSONObject();
            data.put("tags", tags);
            return data;
        });
        // Keeps each uploaded file; data maps each part's name (image0, image1, video...) to its URL.
        s.route("/y/common/uploadImage", r -> {
            r.user();
            if (r.files.isEmpty()) throw new StubServer.ApiError(400, "请选择要上传的文件");
            JSONObject data = new JSONObject(true);
            for (Map.Entry<String, File> f : r.files.entrySet()) {
                String name = f.getKey() + (f.getKey().startsWith("video") ? ".mp4" : ".jpg");
                try {
                    data.put(f.getKey(), s.keep(f.getValue(), name));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return data;
        });
        // Feedback from the contact screen: content is the words and the email.
        s.route("/y/common/feedback", r -> {
            String content = r.str("content") == null ? "" : r.str("content").trim();
            if (content.isEmpty()) throw new StubServer.ApiError(400, "请输入留言");
            JSONObject me = r.optUser();
            JSONObject f = new JSONObject(true);
            f.put("uid", me == null ? null : me.getString("uid"));
            f.put("content", content);
            f.put("data", r.str("data"));
            f.put("time", System.currentTimeMillis() / 1000);
            api.feedback.add(f);
            return null;
        });
        // A device's push registration for the signed-in user.
        s.route("/y/common/setClient", r -> {
            JSONObject me = r.user();
            JSONObject client = new JSONObject(true);
            client.put("device_id", r.str("device_id"));
            client.put("type", r.str("type"));
            api.clients.put(me.getString("uid"), client);
            return null;
        });
    }
}
