/*
 * Part of the server stand-in (see StubServer): the /y/common paths the start calls.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CommonApi {

    static void register(StubServer s) {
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
    }
}
