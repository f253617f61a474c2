/*
 * Persists app state (current user, city, cart, search history, per-store mall product cache and
 * an unread counter) as key/value pairs in the default MMKV instance, keyed by the constants
 * below. The typed methods turn objects into JSON strings and go through put and get. Those two
 * choose the MMKV encode or decode overload from the runtime type of the value or default passed
 * in. Because get picks its decoder from the default's type, a reader must pass a default of the
 * same type the writer stored. User and City values are read with fastjson and the cart is both
 * written and read with Gson.
 */
package com.talmetra.app.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.app.pojo.Store;
import com.talmetra.app.pojo.User;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SPStorageUtils {

	/**
	 * 存储的文件键与键值
	 */
	public static final String FILE_NAME = "talmetra_sotrage";
	public static final String STORAGE_KEY_CUR_USER = "storage_cur_user";
	public static final String STORAGE_KEY_CURRENT_CITY = "storage_current_city";
	public static final String STORAGE_KEY_CURRENT_LOCATION = "storage_current_location";
	public static final String STORAGE_KEY_LOCATION_CITY = "storage_location_city";
	public static final String STORAGE_KEY_ALL_CITY = "storage_all_city";
	public static final String STORAGE_KEY_LETTER_CITY = "storage_letter_city";
	public static final String STORAGE_KEY_CART = "storage_cart_info";
	public static final String STORAGE_KEY_SHOW_CARD_PAY = "storage_show_card_pay";
	public static final String STORAGE_KEY_OPS = "storage_is_ops";
	public static final String STORAGE_KEY_UNREAD_MSG = "storage_unread_msg";
	public static final String STORAGE_KEY_UNREAD_COMMENT_COUNT = "storage_unread_comment_count";
	public static final String STORAGE_KEY_IS_READ_UNREAD_MSG = "storage_is_read_unread_msg";
	public static final String STORAGE_KEY_UNREAD_MSG_COUNT = "storage_unread_msg_count";
	public static final String STORAGE_KEY_SEARCH_HISTORY = "storage_search_history";
	public static final String STORAGE_KEY_SEARCH_HISTORY_MALL = "storage_search_history_mall";
	public static final String STORAGE_KEY_MONEY_PACKET_READ = "storage_money_packet_read";
	public static final String STORAGE_KEY_IM_TOKEN = "storage_im_token";
	public static final String STORAGE_KEY_TEL_CODE = "storage_tel_code";
	public static final String STORAGE_KEY_EO_DATA = "storage_eo_data";
	public static final String STORAGE_KEY_MALL_PRODUCTS_ALL = "storage_mall_products_all";
	public static final String STORAGE_KEY_IP_COUNTRY = "storage_ip_country";
	public static final String STORAGE_KEY_DEFAULT_MALL_COUNTRY = "storage_default_mall_country";
	public static final String STORAGE_KEY_FIRST = "storage_cur_first";
	public static final String STORAGE_KEY_RPIVACY_AGREE = "storage_cur_privacy_agree";
	public static final String STORAGE_KEY_BOOTPAGE = "storage_bootpage";//新版功能引导页
	public static final String STORAGE_KEY_MALL_ADDRESS = "storage_mall_address";//商城地址
	public static final String STORAGE_KEY_BACK_NO_REFRESH = "storage_back_no_refresh";
	public static final String STORAGE_KEY_TREE_ALERT = "storage_tree_alert";//是否弹出过tree的弹出框
	public static final String STORAGE_KEY_TREE_DETROY_IMG = "storage_tree_destroy_img";//缓存树被废弃的卡片信息
	public static final String STORAGE_KEY_GTCID = "storage_gtcid";//个推id
	public static final String STORAGE_KEY_PERMISSION_NOTIFICATION_REJECT_COUNT = "storage_permission_notification_reject_count";//权限被拒绝次数
	public static final String STORAGE_KEY_PERMISSION_LOCATION_REJECT_COUNT = "storage_permission_location_reject_count";//权限被拒绝次数
	public static final String STORAGE_KEY_RONG_TOKEN = "storage_rong_token";//融云token
	public static final String STORAGE_KEY_UMEN_DEVICE_TOKEN = "storage_umen_device_token";//友盟标识token
	public static final String STORAGE_KEY_IM_FIRST_PUSH = "storage_im_first_push";//判断是否第一次注册推送消息
	public static final String STORAGE_KEY_UPGRADE_TIP = "storage_upgrade_tip";//升级需要显示的提示信息
    public static final String STORAGE_KEY_INITDATA = "storage_init_data";//初始化的数据
    public static final String STORAGE_KEY_FEED_CACHE = "storage_cache_feed";//feed 缓存数据
/*---------------------------------------------------个人信息------------------------------------------------------------------*/

//设置个推id
public static void setGTcid(Context context, String gtcid) {
	put(context, STORAGE_KEY_GTCID, gtcid);
}

public static User getCurUser(Context context) {

	// The String default makes get use decodeString, so an absent or empty entry yields null
	// rather than a User.
	Object val = get(context, STORAGE_KEY_CUR_USER, "");
	if (val != null && StringUtils.isNotEmpty((String) val)) {
		return JSONObject.parseObject((String) val, User.class);
	}
	return null;
}

/*---------------------------------------------------城市------------------------------------------------------------------*/

public static void setCity(Context context, City city) {
	put(context, STORAGE_KEY_CURRENT_CITY, JSONObject.toJSONString(city));
	// The event is posted after the write, so a subscriber that calls getCity sees the new city.
	EventBus.getDefault().post(new EventBusMsg("ebus_refresh_city", city));
}

public static City getCity(Context context) {
	Object val = get(context, STORAGE_KEY_CURRENT_CITY, "");
	if (val != null && StringUtils.isNotEmpty((String) val)) {
		return JSONObject.parseObject((String) val, City.class);
	}
	return null;
}

/*---------------------------------------------------商城购物车------------------------------------------------------------------*/
public static List<Store> getCartInfo(Context context) {
	// Returns null, not an empty list, when no cart has been saved.
	Object obj = get(context, STORAGE_KEY_CART, "");
	if (obj != null && StringUtils.isNotEmpty((String) obj)) {
		System.out.println(obj);
		// An anonymous TypeToken subclass keeps the List<Store> element type that erasure would
		// otherwise lose, so Gson builds Store objects instead of generic maps.
		Type listType = new TypeToken<List<Store>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson((String) obj,listType);
	}
	return null;

}

public static void setCartInfo(Context context, List<Store> list) {
	Gson gson = new Gson();
	put(context, STORAGE_KEY_CART, gson.toJson(list));
}

/*---------------------------------------------------搜索记录------------------------------------------------------------------*/

public static void add2SearchHistory(Context context, Object msg, int channelType) {
	String key = getSearchHistoryKey(channelType);
	Object arr = get(context, key, "");

	// Entries are appended at the end with no size limit and no duplicate check, so searching the
	// same term twice stores it twice; a null or empty parse result starts a fresh list.
	List<String> list = JSONArray.parseArray((String) arr, String.class);
	if (list == null || list.size() == 0)
		list = new ArrayList<>();

	// msg must be a String or null; any other type throws ClassCastException here.
	list.add((String) msg);
	put(context, key, JSONArray.toJSONString(list));
}

public static List<String> getSearchHistory(Context context, int channelType) {

	String key = getSearchHistoryKey(channelType);
	Object arr = get(context, key, "");
	// Only the exact empty string counts as no history; a stored value is parsed as a JSON string
	// array, oldest entry first.
	if (!"".equals(arr)) {
		return JSONArray.parseArray((String) arr, String.class);
	}
	return new ArrayList<>();
}

public static void clearSearchHistory(Context context, int channelType) {
	String key = getSearchHistoryKey(channelType);
	// Removes only the key of the chosen channel, so the other channel's history is kept.
	remove(context, key);
}

/*---------------------------------------------商城原数据缓存-----------------------------------------------------------------------*/
public static void setMallAllProductByStoreId(Context context, String storeId, String products, String typeList) {
	JSONObject json = new JSONObject();
	// The save time is in epoch milliseconds, so the reader can reject entries older than one
	// minute.
	json.put("time", new Date().getTime());
	json.put("products", products);
	json.put("types", typeList);

	// Each store id gets its own key, e.g. store "12" is stored under
	// storage_mall_products_all_12.
	put(context, STORAGE_KEY_MALL_PRODUCTS_ALL + "_" + storeId, JSON.toJSONString(json));
}

//缓存一分钟内有效
public static JSONObject getMallAllProductByStoreId(Context context, String storeId) {
	Object obj = get(context, STORAGE_KEY_MALL_PRODUCTS_ALL + "_" + storeId, "");
	if (obj != null && !"".equals(obj)) {
		JSONObject ret = JSON.parseObject((String) obj);
		long time = ret.getLongValue("time");
		// An entry is valid for strictly less than 60,000 ms: saved at t, a read at t+59,999
		// returns the object and one at t+60,000 returns null. Stale entries stay stored until
		// overwritten.
		if (new Date().getTime() - time < 60 * 1000) {
			return ret;
		}
	}
	return null;
}


/*-----------------------------------SP存储------------------------------------------*/

/**
 * 保存数据(MMKV)
 *
 * @param key     键值
 * @param object  值
 */
public static void put(Context context, String key, Object object) {
	MMKV mmkv = MMKV.defaultMMKV();
	// The order of checks picks the MMKV overload; anything that is not Boolean, Float, Integer or
	// Long is cast to String, so other types throw ClassCastException.
	if (object instanceof Boolean) {
		mmkv.encode(key, (Boolean) object);
	} else if (object instanceof Float) {
		mmkv.encode(key, (Float) object);
	} else if (object instanceof Integer) {
		mmkv.encode(key, (Integer) object);
	} else if (object instanceof Long) {
		mmkv.encode(key, (Long) object);
	} else {
		mmkv.encode(key, (String) object);
	}

}

/**
 * 获取保存的数据(MMKV)
 *
 * @param defaultObject 默认值
 */
public static Object get(Context context, String key, Object defaultObject) {
	Object res = null;
	MMKV mmkv = MMKV.defaultMMKV();
	// The decoder follows the default's type, not what was stored, so reading a key with a default
	// of a different type from the one it was written with does not return the written value.
	if (defaultObject instanceof Boolean) {
		res = mmkv.decodeBool(key);
	} else if (defaultObject instanceof Float) {
		res = mmkv.decodeFloat(key);
	} else if (defaultObject instanceof Integer) {
		res = mmkv.decodeInt(key);
	} else if (defaultObject instanceof Long) {
		res = mmkv.decodeLong(key);
	} else {
		res = mmkv.decodeString(key);
	}
	// The boolean and numeric decoders return primitives, which box to non-null values, so the
	// default is returned only from the String branch when the key is absent.
	return res != null ? res : defaultObject;
}

/**
 * 移除存储
 */
public static void remove(Context context, String key) {
	MMKV.defaultMMKV().remove(key);
}

/**
 * 获取所有键值对(MMKV)
 */

public static Map<String, ?> getAll(Context context) {
	return MMKV.defaultMMKV().getAll();
}

/**
 * 清除所有数据(MMKV)
 */
public static void clear(Context context) {
	// Wipes every key in the default MMKV instance, not only the keys declared in this class.
	MMKV.defaultMMKV().clear();
}

/**
 * 查询某个key是否存在(MMKV)
 */
public static boolean contains(Context context, String key) {
	return MMKV.defaultMMKV().contains(key);
}

	public static void setBadge(Context context) {
		// The Integer default selects decodeInt, so the stored count comes back as an Integer and
		// the cast below unboxes it.
		Object val = get(context, STORAGE_KEY_UNREAD_MSG, 0);
		int unreadMsg = 0;
		if (val != null) {
			unreadMsg = (int) val;
		}
		// Each call adds one, e.g. a stored 3 becomes 4; the count is read and written in two
		// separate steps.
		unreadMsg += 1;
		put(context, STORAGE_KEY_UNREAD_MSG, unreadMsg);
	}

public static String getSearchHistoryKey(int channelType) {
	// Channel 2 maps to the mall search history; any other value, including 0 or a negative, maps
	// to the general history.
	return 2 == channelType ? STORAGE_KEY_SEARCH_HISTORY_MALL : STORAGE_KEY_SEARCH_HISTORY;
}

}
