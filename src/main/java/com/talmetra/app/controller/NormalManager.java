/*
 * Sends requests to the app's server API and keeps a small on-disk cache of values received at
 * startup. Almost every public method has the same shape: it checks NetworkManager for a data
 * connection, fills a string parameter map, and passes it with an endpoint name to a new
 * RequestManager. It then attaches a StringCallback and calls request(). The callback unwraps the
 * body with BaseManager.parserCallBackSting and reports to the caller's ContentListener through
 * onPreExecute, onSuccess, onError or onNetWorkError. init() fills most caches by writing parts of
 * its response to files under ConfigManager.getFilePath, and the public getters read those files
 * back; the search-keyword history is stored the same way as a serialized list.
 */
package com.talmetra.app.controller;

import cn.yohoutils.StorageUtil;
import cn.yohoutils.StringUtil;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.module.BaseInfo;
import com.talmetra.app.module.HotelInfo;
import com.talmetra.app.module.ResultInfo;
import com.talmetra.app.module.ServiceInfo;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.request.RequestManager;
import com.talmetra.app.request.RequestType;
import com.talmetra.app.utils.NetworkManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no mutable state besides the lazily set singleton: the other fields are constant cache file
 * names, so every result lives in listener callbacks or in files on disk. Callers normally go
 * through instance(). The public constructor also works, and an object made with it reads and
 * writes the same files, because every path comes from ConfigManager.getFilePath with the same
 * constant names.
 */
public class NormalManager {

	/**
	 * Assigned on the first instance() call and never cleared or replaced afterwards.
	 */
	private static NormalManager instance;

	public NormalManager() {
	}

	/**
	 * Lazy accessor: the first call creates the object and every later call returns that same
	 * reference.
	 */
	public static NormalManager instance() {
		if (instance == null) {
			instance = new NormalManager();
		}
		return instance;
	}

	/**
	 * Startup call to common/init with no parameters. On success it refreshes the on-disk caches
	 * that the getters below read, and it gives the listener only the bootpage object, not the
	 * whole response. A caller that needs any other startup value reads it afterwards through the
	 * matching getter, such as getCategoryInfo or getVerInfo.
	 */
	public void init(final ContentListener<JSONObject> listener) {
		// Without a data connection nothing is sent: onNetWorkError is called at once, before this
		// method returns, and onPreExecute is never called. The same guard opens every network
		// method in this class.
		if (NetworkManager.instance().isDataUp()) {
			// This constructor takes only a type and an endpoint name and carries no parameter
			// map, unlike the three- and four-argument forms used by the calls that send fields.
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/init");
			// The anonymous StringCallback turns OkGo's callback events into ContentListener
			// calls. It captures listener, which is why the parameter has to be final.
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					// The raw body is not used directly. Everything after this line reads the
					// ServiceInfo built by BaseManager.parserCallBackSting, whose isSuccess picks
					// either the data path or onError with the server's message.
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						// A null ServiceInfo is reported with the fixed text "Response null", so
						// callers can tell it apart from a server message only by that text.
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						// The cast expects the data part to be a JSON object or null; a data part
						// of any other type makes the cast throw inside the callback.
						JSONObject data = (JSONObject) info.getDataResponse();
						// Order matters here. The bootpage object goes to the listener only after
						// find_category and the city lists have been written, but before the other
						// keys are stored. If onSuccess throws, the caches after that point are
						// not refreshed for this run. If data is null, the listener gets onError.
						if (data != null) {
							// find_category
							saveCategoryInfo(data
									.optJSONArray("find_category"));

							// city
							JSONObject joCity = data.optJSONObject("city");
							// When the response has no city object, neither city cache is touched,
							// so files from an earlier init stay readable. Only a city object that
							// lacks list or hot clears the matching file, because optJSONObject
							// and optJSONArray return null for a missing key and the save methods
							// delete on null.
							if (joCity != null) {
								// list is stored as an object and hot as an array. These types
								// must match getCityInfo and getHotCityInfo, which parse the text
								// back with exactly those types.
								saveCityInfo(joCity.optJSONObject("list"));
								saveHotCityInfo(joCity.optJSONArray("hot"));
							}

							// bootpage
							listener.onSuccess(data.optJSONObject("bootpage"));

							// notice_category
							saveCityCategoryInfo(data
									.optJSONArray("notice_category"));

							// research_category
							saveResearchCategoryInfo(data
									.optJSONArray("research_category"));

							// about_us
							saveAboutInfo(data.optString("about_us"));

							// authentication_url
							saveAuthInfo(data.optString("authentication_url"));

							// search_tags
							saveHotKeyword(data.optJSONArray("search_tags"));

							// feed_publish_tip
							savePublishTip(data.optString("feed_publish_tip"));

							// feed_search_tip
							saveSearchTip(data.optString("feed_search_tip"));

							// all_user_tags
							saveUserTags(data.optJSONArray("all_user_tags"));

							// ver
							saveVerInfo(data.optString("apk"),
									data.optString("lowest_version"),
									data.optString("lowest_version_desc"));
						} else {
							// A success status without a data object is still treated as a failure
							// here, and no cache file is written or deleted on this path.
							listener.onError(info.getMsg());
						}
					} else {
						// Server-reported failure: the response's message goes to onError and
						// every cache keeps its previous content.
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					// The listener hears onPreExecute first, and OkGo's own onBefore runs after
					// it.
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					// Transport or HTTP failure. If a Response object exists, its toString text is
					// reported; otherwise the exception's message is reported, and that message
					// can itself be null.
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					// The superclass handler still runs after the listener has been told of the
					// error.
					super.onError(call, response, e);
				}
			});
			// request() starts the call. Every listener callback except onNetWorkError arrives
			// later through the StringCallback set above.
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/*******************************************
	 * 城市列表
	 *******************************************/
	private final String CITY_LIST = "cityList.bin";

	/**
	 * Writes the city object as JSON text into cityList.bin through StorageUtil. A null object
	 * deletes the file instead, so getCityInfo then has nothing to read. A String is serialized,
	 * not the JSONObject, which is why the reader casts FileToObject's result to String and parses
	 * it again.
	 */
	private void saveCityInfo(JSONObject jsonObject) {
		String path = ConfigManager.getFilePath(CITY_LIST);
		if (jsonObject != null) {
			StorageUtil.SerializeToFile(jsonObject.toString(), path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Reads back what saveCityInfo wrote. It returns null when no content comes back from the
	 * file, and also when the stored text does not parse as a JSON object.
	 */
	public JSONObject getCityInfo() {
		String path = ConfigManager.getFilePath(CITY_LIST);
		String info = (String) StorageUtil.FileToObject(path);
		JSONObject jsonObject = null;
		if (info != null) {
			try {
				jsonObject = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/************************************
	 * 热门城市列表
	 ************************************/
	private final String HOT_CITY_LIST = "hotcity.bin";

	/**
	 * Same write-or-delete rule as saveCityInfo, applied to the hot-city array and the file
	 * hotcity.bin. init calls it only when the response contains a city object.
	 */
	private void saveHotCityInfo(JSONArray jsonArray) {
		String path = ConfigManager.getFilePath(HOT_CITY_LIST);
		if (jsonArray != null) {
			StorageUtil.SerializeToFile(jsonArray.toString(), path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Returns the cached hot-city array, or null when nothing is stored or the text does not parse
	 * as a JSON array.
	 */
	public JSONArray getHotCityInfo() {
		String path = ConfigManager.getFilePath(HOT_CITY_LIST);
		String info = (String) StorageUtil.FileToObject(path);
		JSONArray jsonArray = null;
		if (info != null) {
			try {
				jsonArray = new JSONArray(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/*****************************************
	 * 分类列表
	 *****************************************/
	private final String CATEGORY_LIST = "category.bin";

	/**
	 * Stores find_category from init. A response without that key makes optJSONArray return null,
	 * which deletes category.bin rather than leaving an old category list in place.
	 */
	private void saveCategoryInfo(JSONArray jsonArray) {
		String path = ConfigManager.getFilePath(CATEGORY_LIST);
		if (jsonArray != null) {
			StorageUtil.SerializeToFile(jsonArray.toString(), path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Returns the cached category array, or null when the file is missing or empty or holds text
	 * that is not a JSON array.
	 */
	public JSONArray getCategoryInfo() {
		String path = ConfigManager.getFilePath(CATEGORY_LIST);
		String info = (String) StorageUtil.FileToObject(path);
		JSONArray jsonArray = null;
		if (info != null) {
			try {
				jsonArray = new JSONArray(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/*****************************************
	 * 公告分类列表
	 *****************************************/
	private final String CITY_CATEGORY_LIST = "citycategory.bin";

	/**
	 * Stores the notice_category array from init in citycategory.bin. The file and method names
	 * differ from the JSON key, so search by the key when tracing where notice categories are
	 * kept. Null deletes the file.
	 */
	private void saveCityCategoryInfo(JSONArray jsonArray) {
		String path = ConfigManager.getFilePath(CITY_CATEGORY_LIST);
		if (jsonArray != null) {
			StorageUtil.SerializeToFile(jsonArray.toString(), path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Reads citycategory.bin back as a JSON array, giving null when nothing is stored or parsing
	 * fails.
	 */
	public JSONArray getCityCategoryInfo() {
		String path = ConfigManager.getFilePath(CITY_CATEGORY_LIST);
		String info = (String) StorageUtil.FileToObject(path);
		JSONArray jsonArray = null;
		if (info != null) {
			try {
				jsonArray = new JSONArray(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**************************************
	 * 调研分类列表
	 **************************************/
	private final String RESEARCH_CATEGORY_LIST = "researchcategory.bin";

	/**
	 * Stores research_category from init in researchcategory.bin with the same write-or-delete
	 * rule as the other array caches.
	 */
	private void saveResearchCategoryInfo(JSONArray jsonArray) {
		String path = ConfigManager.getFilePath(RESEARCH_CATEGORY_LIST);
		if (jsonArray != null) {
			StorageUtil.SerializeToFile(jsonArray.toString(), path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Returns the cached research categories as a JSON array, or null.
	 */
	public JSONArray getResearchCategoryInfo() {
		String path = ConfigManager.getFilePath(RESEARCH_CATEGORY_LIST);
		String info = (String) StorageUtil.FileToObject(path);
		JSONArray jsonArray = null;
		if (info != null) {
			try {
				jsonArray = new JSONArray(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/*********************************
	 * 开机广告支持
	 *********************************/
	private final String AD_INFO = "ad.bin";

	/**
	 * Fetches the boot page separately from init. A usable object is written to ad.bin first and
	 * only then passed to onSuccess, so a listener that calls getStartAdInfo inside its callback
	 * already sees the new value. init passes its own bootpage object to its listener without
	 * writing ad.bin, so this method is the only one here that fills that cache.
	 */
	public void getBootPage(final ContentListener<JSONObject> listener) {
		if (NetworkManager.instance().isDataUp()) {
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/bootpage");
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info
								.getDataResponse();
						if (data != null) {
							// Saving before notifying keeps the cache current during onSuccess. On
							// every failure branch ad.bin keeps its earlier content.
							saveStartAdInfo(data);
							listener.onSuccess(data);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * Write-or-delete for the boot-page object in ad.bin. getBootPage checks for null before
	 * calling it, so on that path this method always writes.
	 */
	private void saveStartAdInfo(JSONObject jsonObject) {
		String path = ConfigManager.getFilePath(AD_INFO);
		if (jsonObject != null) {
			StorageUtil.SerializeToFile(jsonObject.toString(), path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Reads ad.bin back as a JSON object; it returns null when nothing is stored or the text does
	 * not parse.
	 */
	public JSONObject getStartAdInfo() {
		String path = ConfigManager.getFilePath(AD_INFO);
		String info = (String) StorageUtil.FileToObject(path);
		JSONObject jsonObject = null;
		if (info != null) {
			try {
				jsonObject = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/***************************************
	 * 关于
	 ***************************************/
	private final String ABOUT_INFO = "about.bin";

	/**
	 * Stores the about_us string. init passes the result of optString, which is "" rather than
	 * null for a missing key, so a call from init always writes. An absent key therefore caches an
	 * empty string instead of deleting about.bin.
	 */
	private void saveAboutInfo(String url) {
		String path = ConfigManager.getFilePath(ABOUT_INFO);
		if (url != null) {
			StorageUtil.SerializeToFile(url, path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Returns the stored string unchanged, or whatever FileToObject gives for a missing file. It
	 * does no parsing and supplies no default, unlike getSearchTip.
	 */
	public String getAboutInfo() {
		String path = ConfigManager.getFilePath(ABOUT_INFO);
		String info = (String) StorageUtil.FileToObject(path);
		return info;
	}

	/*********************************************
	 * 认证
	 *********************************************/
	private final String AUTH_URL = "auth_url.bin";

	/**
	 * Stores authentication_url with the same rule as saveAboutInfo. A call from init always
	 * writes, because optString never returns null, so a missing key caches "".
	 */
	private void saveAuthInfo(String url) {
		String path = ConfigManager.getFilePath(AUTH_URL);
		if (url != null) {
			StorageUtil.SerializeToFile(url, path);
		} else {
			File file = new File(path);
			if (file.exists())
				file.delete();
		}
	}

	/**
	 * Returns the cached authentication URL text exactly as stored, with no parsing or fallback.
	 */
	public String getAuthInfo() {
		String path = ConfigManager.getFilePath(AUTH_URL);
		String info = (String) StorageUtil.FileToObject(path);
		return info;
	}

	/********************************************
	 * 版本
	 ********************************************/
	private final String VER_INFO = "ver.bin";

	/**
	 * Packs the three version strings into one JSON object and adds only those that are non-empty.
	 * Example: apk "a", lowest_version "" and lowest_version_desc "" give {"apk":"a"}. The file is
	 * always rewritten, so a response with none of the keys stores "{}", and getVerInfo then
	 * returns an empty object rather than null.
	 */
	private void saveVerInfo(String apk, String lowest_version,
			String lowest_version_desc) {
		String path = ConfigManager.getFilePath(VER_INFO);
		JSONObject jo = new JSONObject();
		try {
			if (!StringUtil.isEmpty(apk)) {
				jo.putOpt("apk", apk);
			}
			if (!StringUtil.isEmpty(lowest_version)) {
				jo.putOpt("lowest_version", lowest_version);
			}
			if (!StringUtil.isEmpty(lowest_version_desc)) {
				jo.putOpt("lowest_version_desc", lowest_version_desc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StorageUtil.SerializeToFile(jo.toString(), path);
	}

	/**
	 * Parses ver.bin as a JSON object. Once init has run, this file holds at least "{}", so
	 * callers should look for each key rather than expect null to mean no version data.
	 */
	public JSONObject getVerInfo() {
		String path = ConfigManager.getFilePath(VER_INFO);
		String info = (String) StorageUtil.FileToObject(path);
		JSONObject jsonObject = null;
		if (info != null) {
			try {
				jsonObject = new JSONObject(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/*******************************************
	 * 热门搜索
	 *******************************************/
	private final String HOT_KEYWORDS = "hot.bin";

	/**
	 * Stores search_tags as array text in hot.bin, and a null array deletes the file.
	 * getHotKeyword turns the stored array into BaseInfo items.
	 */
	private void saveHotKeyword(JSONArray jsonArray) {
		String path = ConfigManager.getFilePath(HOT_KEYWORDS);
		if (jsonArray != null) {
			StorageUtil.SerializeToFile(jsonArray.toString(), path);
		} else {
			File file = new File(path);
			if (file != null && file.exists())
				file.delete();
		}
	}

	/**
	 * Returns a list in every case: it is empty when nothing is cached or parsing fails. Each
	 * non-empty entry becomes a BaseInfo whose first constructor argument is the entry's original
	 * index as text. Example: ["a", "", "b"] gives ("0","a") and ("2","b"), so the ids keep a gap
	 * where the empty entry was skipped.
	 */
	public List<BaseInfo<String>> getHotKeyword() {
		String path = ConfigManager.getFilePath(HOT_KEYWORDS);
		String info = (String) StorageUtil.FileToObject(path);
		List<BaseInfo<String>> keyWords = new ArrayList<BaseInfo<String>>();
		if (info != null) {
			try {
				JSONArray jsonArray = new JSONArray(info);
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String key = jsonArray.optString(i);
						if (!StringUtil.isEmpty(key)) {
							BaseInfo<String> baseInfo = new BaseInfo<String>(i
									+ "", key);
							keyWords.add(baseInfo);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return keyWords;
	}

	/********************************************
	 * 发布提示
	 ********************************************/
	private final String PUBLISH_TIP = "publish_tip.bin";

	/**
	 * Unlike the array caches, this has no delete branch: the tip string is written on every init,
	 * even when it is empty.
	 */
	private void savePublishTip(String tip) {
		String path = ConfigManager.getFilePath(PUBLISH_TIP);
		StorageUtil.SerializeToFile(tip, path);
	}

	/**
	 * Returns the publish tip as stored, with no fallback text.
	 */
	public String getPublishTip() {
		String path = ConfigManager.getFilePath(PUBLISH_TIP);
		String info = (String) StorageUtil.FileToObject(path);
		return info;
	}

	/*******************************************
	 * 搜索提示
	 *******************************************/
	private final String SEARCH_TIP = "search_tip.bin";

	/**
	 * Always writes, as savePublishTip does, so a missing feed_search_tip key stores an empty
	 * string.
	 */
	private void saveSearchTip(String tip) {
		String path = ConfigManager.getFilePath(SEARCH_TIP);
		StorageUtil.SerializeToFile(tip, path);
	}

	/**
	 * Never returns an empty value. A missing file, a null read or a stored empty string all fall
	 * back to the fixed prompt below, so an empty value written by saveSearchTip is replaced when
	 * it is read.
	 */
	public String getSearchTip() {
		String path = ConfigManager.getFilePath(SEARCH_TIP);
		String info = (String) StorageUtil.FileToObject(path);
		if (StringUtil.isEmpty(info)) {
			info = "大家都在找什么？";
		}
		return info;
	}

	/******************************************
	 * 所有用户标签
	 ******************************************/
	private final String USER_TAGS = "usertag.bin";

	/**
	 * Stores all_user_tags as array text in usertag.bin. A null array deletes the file.
	 */
	private void saveUserTags(JSONArray jsonArray) {
		String path = ConfigManager.getFilePath(USER_TAGS);
		if (jsonArray != null) {
			StorageUtil.SerializeToFile(jsonArray.toString(), path);
		} else {
			File file = new File(path);
			if (file != null && file.exists())
				file.delete();
		}
	}

	/**
	 * Returns the cached user tags as a JSON array, or null when nothing usable is stored.
	 */
	public JSONArray getUserTags() {
		String path = ConfigManager.getFilePath(USER_TAGS);
		String info = (String) StorageUtil.FileToObject(path);
		JSONArray jsonArray = null;
		if (info != null) {
			try {
				jsonArray = new JSONArray(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/****************************************************
	 * 搜索关键字处理
	 ****************************************************/
	private final String KEYWORDS_USED = "userKeywords.bin";

	/**
	 * Returns the keyword history as addUsedKeyword wrote it, newest first. When getFilePath gives
	 * an empty path, it returns null without touching the file. The cast is unchecked; within this
	 * class the file is only ever written with a List of String.
	 */
	public List<String> getUsedKeywordList() {
		String path = ConfigManager.getFilePath(KEYWORDS_USED);
		if (!StringUtil.isEmpty(path)) {
			List<String> keywordList = (List<String>) StorageUtil
					.FileToObject(path);
			return keywordList;
		} else {
			return null;
		}
	}

	/**
	 * Moves the keyword to the front and keeps at most ten entries. A keyword already present is
	 * removed first, so each keyword appears once. Example: [b, a, c] plus a becomes [a, b, c].
	 * Adding an eleventh distinct keyword makes the size 11, and the last, oldest entry is
	 * dropped.
	 */
	public void addUsedKeyword(String keyword) {
		List<String> list = getUsedKeywordList();
		if (list == null) {
			list = new ArrayList<String>();
		}
		// remove(Object) removes only the first equal entry. Because every add here removes the
		// keyword before inserting it again, at most one copy exists.
		if (list.contains(keyword)) {
			list.remove(keyword);
		}
		list.add(0, keyword);

		String path = ConfigManager.getFilePath(KEYWORDS_USED);
		int size = list.size();
		if (size > 10) {
			// The first ten entries are copied into a new ArrayList before serializing, so the
			// saved object is a plain list and not a view onto the longer one.
			list = new ArrayList<String>(list.subList(0, 10));
		}
		StorageUtil.SerializeToFile(list, path);
	}

	/**
	 * Removes one keyword from the history and rewrites the file, keeping the order of the
	 * remaining entries. When no history exists, nothing is written.
	 */
	public void removeKeyword(String keyword) {
		List<String> list = getUsedKeywordList();
		if (list != null) {
			if (list.contains(keyword)) {
				list.remove(keyword);
			}
			String path = ConfigManager.getFilePath(KEYWORDS_USED);
			int size = list.size();
			if (size > 10) {
				list = list.subList(0, 10);
			}
			StorageUtil.SerializeToFile(list, path);
		}
	}

	/**
	 * Deletes the history file. The boolean result of File.delete is ignored, so a missing file is
	 * not treated as an error.
	 */
	public void removeAllKeyword() {
		String path = ConfigManager.getFilePath(KEYWORDS_USED);
		File file = new File(path);
		file.delete();
	}

	/********************************************
	 * 首页内容
	 ********************************************/

	public void getIndexInfoNew(String time,
			final ContentListener<JSONObject> listener) {
		// Posts time to common/index3 and forwards the data object unchanged, which can be null
		// even on a success status. Nothing is cached.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("time", time);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/index3", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * Same request shape as getIndexInfoNew, sent to common/getMenu. The data part is cast to
	 * JSONArray here, so the server must answer with an array or with null.
	 */
	public void getMenuInfo(String time,
			final ContentListener<JSONArray> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("time", time);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/getMenu", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						// A success with no data part passes null to onSuccess. Only a null
						// ServiceInfo or a failure status reaches onError.
						JSONArray data = (JSONArray) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 获取当前活动
	 * 
	 * @param listener
	 */
	public void getDoingInfo(final ContentListener<JSONObject> listener) {
		// Posts to activity/index with no parameters and forwards the data object as-is, null
		// included.
		if (NetworkManager.instance().isDataUp()) {
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "activity/index");
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 获取活动详情
	 * 
	 * @param type
	 *            类型
	 * @param listener
	 */
	public void getDoingDetail(String type, final ContentListener<JSONObject> listener) {
		// Posts type to activity/list and returns the raw data object. type goes into the HashMap
		// even when null, because HashMap accepts null values.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", type);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "activity/list", params);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 发现列表
	 ********************************************************/

	public void getFindListByType(int curPage, String tid, double lat,
			double lng, final ContentListener<ResultInfo<HotelInfo>> listener) {
		// Sends page, tid and coordinates as text. An int or double is turned into its Java
		// decimal string, for example page 3 becomes "3" and lat 48.137 becomes "48.137".
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			parmars.put("tid", tid);
			parmars.put("lat", "" + lat);
			parmars.put("lng", "" + lng);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/findlist", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<HotelInfo> resultInfo = new ResultInfo<HotelInfo>();
						JSONObject data = (JSONObject) info.getDataResponse();
						// Paged calls only report success when data is an object. A success without
						// data is reported as an error.
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							// optInt gives 0 for a missing or non-numeric total or totalPage, so
							// these counts alone cannot tell an empty result from a missing field.
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							// Unlike the other paged calls, each list entry here becomes a
							// HotelInfo built from its JSON object. Entries that are not objects
							// are skipped: a list of [object, 5, object] yields two HotelInfo
							// items. When list is absent, setInfoList is never called.
							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<HotelInfo> list = new ArrayList<HotelInfo>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										HotelInfo hotelInfo = new HotelInfo(jo);
										list.add(hotelInfo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 内容相关详情
	 ********************************************************/

	/**
	 * 获取发现内容详情
	 * 
	 * @param type
	 *            内容类型
	 * @param tid
	 *            详情ID
	 * @param time
	 *            时间
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param listener
	 *            返回值
	 */
	public void getFindDetail(String type, String tid, long time, double lat,
			double lng, final ContentListener<JSONObject> listener) {
		// Posts id, time and the coordinates. time is sent as the decimal text of the long, and
		// tid is sent under the key id.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			parmars.put("time", "" + time);
			parmars.put("lat", "" + lat);
			parmars.put("lng", "" + lng);
			String requestMethod = "content/finddetail";
			// The endpoint is chosen by type: exactly "holiday" selects content/holidaydetail, and
			// any other value, null included, keeps content/finddetail. Calling equals on the
			// literal keeps a null type from throwing.
			if ("holiday".equals(type)) {
				requestMethod = "content/holidaydetail";
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, requestMethod, parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getNoticesDetail(String tid,
			final ContentListener<JSONObject> listener) {
		// Posts tid as id to content/noticedetail and forwards the data object unchanged. There is
		// no paging and no caching.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/noticedetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getInfoDetail(String tid,
			final ContentListener<JSONObject> listener) {
		// Posts tid as id to feed/detail. Only part of the response is forwarded, as the note
		// inside onSuccess explains.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "feed/detail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						// Only the nested feed object is passed on, and it is null when the key is
						// absent. A success without a data object also passes null.
						listener.onSuccess(data == null ? null : data.optJSONObject("feed"));
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getHoleDetail(String tid,
			final ContentListener<JSONObject> listener) {
		// Posts tid as id to content/anonymousDetail and forwards the data object unchanged,
		// possibly null.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/anonymousDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getObservedDetail(String tid,
			final ContentListener<JSONObject> listener) {
		// Posts tid as id to content/observationDetail and forwards the data object unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/observationDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getReseachDetail(String tid,
			final ContentListener<JSONObject> listener) {
		// Posts tid as id to content/researchDetail and forwards the data object unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/researchDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getResearchListByType(int curPage, String tid,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to content/research with page and tid. Unlike getFindListByType, the list
		// entries stay as raw JSON objects.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			parmars.put("tid", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/research", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						// The ResultInfo is created before the data check but is delivered only
						// when data exists. Otherwise the server's message goes to onError, the
						// same rule the other paged lists follow.
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								// Entries that are not JSON objects, such as strings, numbers or
								// nulls, are dropped, so the delivered list can be shorter than
								// the page the server sent. When list is absent, setInfoList is
								// never called and the ResultInfo keeps its default.
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 上传图片
	 ********************************************************/

	/**
	 * 上传图片
	 * 
	 * @param fileList
	 *            文件列表
	 * @param listener
	 *            返回值
	 */
	public void uploadImage(List<File> fileList,
			final ContentListener<JSONObject> listener) {
		// Uses RequestType.UPLOAD, the only constructor form here that also takes a file list,
		// together with the fixed field project=uploadimg. The files are passed on exactly as
		// given, with no check here that they exist. The data object from the response is
		// forwarded unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("project", "uploadimg");
			RequestManager requestManager = new RequestManager(
					RequestType.UPLOAD, "common/uploadImage", parmars, fileList);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 抽奖
	 ********************************************************/
	public void getLotteryCode(String id, String code, String name,
			String mobile, String email,
			final ContentListener<JSONObject> listener) {
		// Posts id, name, email and a combined mobile field to activity/join. The mobile field is
		// code and mobile joined by one space: "12" and "345" are sent as "12 345". A null part
		// becomes the text "null" through Java string concatenation.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			parmars.put("name", name);
			parmars.put("mobile", code + " " + mobile);
			parmars.put("email", email);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "activity/join", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void setLotteryAddress(String id, String name, String address,
			String plz, String city, final ContentListener<String> listener) {
		// Posts id, name, address, city and plz to activity/address. On success only the server's
		// message string reaches onSuccess, because no data part is read.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			parmars.put("name", name);
			parmars.put("address", address);
			parmars.put("city", city);
			parmars.put("plz", plz);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "activity/address", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 广告相关详情
	 ********************************************************/

	public void getAdDetail(String tid,
			final ContentListener<JSONObject> listener) {
		// Posts tid as id to content/adDetail and forwards the data object unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/adDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 个人信息
	 ********************************************************/
	/**
	 * 上传头像
	 * 
	 * @param listener
	 *            结果反馈
	 * @param file
	 *            头像文件
	 */
	public void uploadAvatar(File file,
			final ContentListener<String> listener) {
		// Wraps the single file in a one-element list because the UPLOAD constructor takes a list.
		// It sends the same project field as uploadImage, but to userinfo/avatar.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("project", "uploadimg");
			List<File> list = new ArrayList<File>();
			list.add(file);
			RequestManager requestManager = new RequestManager(
					RequestType.UPLOAD, "userinfo/avatar", parmars, list);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						// Only the avatar field is passed on, and an absent field gives "". A null
						// data object is reported as an error.
						if (data != null) {
							listener.onSuccess(data.optString("avatar"));
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void uploadUserBg(String path,
			final ContentListener<String> listener) {
		// A plain POST, not an upload: path is sent as the text value of space_bg and no file is
		// read here. On success the listener gets the server message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("space_bg", path);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/spacebg", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 切换城市
	 ********************************************************/
	/**
	 * 修改当前用户Address
	 * 
	 * @param cityName
	 *            名称
	 * @param listener
	 *            返回值
	 */
	public void updateAddress(String cityName,
			final ContentListener<String> listener) {
		// Posts the city name to userinfo/updateUserAddress, and success yields the server
		// message. No local cache, including cityList.bin, is changed by this call.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("city", cityName);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/updateUserAddress", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/*********************************************
	 * 消息中心
	 *********************************************/

	public void getMyMsgList(int curPage,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged message list from message/myMsg, requested by page number only.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "message/myMsg", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							// The whole data object is also kept as extra info, so callers can
							// read fields other than total, totalPage and list from the same
							// response.
							resultInfo.setExtraInfo(data);
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getSysMsgList(int curPage,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged list from message/getMessage with the same shape as getMyMsgList, including the
		// full data object kept as extra info.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "message/getMessage", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setExtraInfo(data);
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void delMsg(String id, final ContentListener<String> listener) {
		// Posts id to message/delMessage. On success the listener gets only the server message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "message/delMessage", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void readAll(String type, final ContentListener<String> listener) {
		// Posts type to message/readAll and returns the server message on success. type is passed
		// through as given.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "message/readAll", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void setRead(String id, final ContentListener<String> listener) {
		// The id is posted under message_id, not id as in delMsg, and it goes to message/read.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("message_id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "message/read", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 设置用户标签
	 ********************************************************/
	public void setUserTag(String tags, final ContentListener<String> listener) {
		// tags is sent as one string exactly as the caller built it; this class does no joining or
		// formatting.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("tags", tags);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/setUserTags", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 屏蔽用户
	 ********************************************************/

	public void shieldUser(String uid, String status,
			final ContentListener<String> listener) {
		// Posts status and to_uid to feed/shield. status is passed through as given, and success
		// yields the server message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("status", status);
			parmars.put("to_uid", uid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "feed/shield", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void clearAll(final ContentListener<String> listener) {
		// Posts to message/delAll with no parameters. Success yields the server message.
		if (NetworkManager.instance().isDataUp()) {
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "message/delAll");
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 原始接口
	 ********************************************************/

	public void request(String method, String jsonParmars,
			final ContentListener<String> listener) {
		// General call to any endpoint with parameters given as JSON text. Unlike the typed calls,
		// the success body is passed on raw without parserCallBackSting, so a body with a failure
		// status still arrives through onSuccess and the caller must check it.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = null;
			// An empty or null jsonParmars leaves the map null, and RequestManager receives that
			// null. Text that fails to parse leaves an empty, non-null map, because the
			// JSONException is thrown before any key is read.
			if (!StringUtil.isEmpty(jsonParmars)) {
				parmars = new HashMap<String, String>();
				try {
					JSONObject result = new JSONObject(jsonParmars);
					Iterator<?> it = result.keys();
					while (it.hasNext()) {
						String key = it.next().toString();
						// Each top-level value is flattened with optString: numbers and booleans
						// become text, and nested objects or arrays become their JSON text.
						// Example: {"page":2,"q":"x"} gives page="2" and q="x".
						String value = result.optString(key);
						parmars.put(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, method, parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					listener.onSuccess(body);
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 收藏
	 ********************************************************/

	/**
	 * 点评
	 * 
	 * @param id
	 *            ID
	 * @param listener
	 *            返回值
	 */

	public void evaluate(String id, int e1, int e2, int e3, int e4, int e5,
			final ContentListener<JSONObject> listener) {
		// Posts id and the five integer ratings e1 to e5, each as decimal text, to
		// content/doFindEvaluation. The data object is forwarded unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			parmars.put("e1", "" + e1);
			parmars.put("e2", "" + e2);
			parmars.put("e3", "" + e3);
			parmars.put("e4", "" + e4);
			parmars.put("e5", "" + e5);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/doFindEvaluation", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 收藏
	 * 
	 * @param type
	 *            收藏分类
	 * @param id
	 *            收藏ID
	 * @param listener
	 *            返回值
	 */

	public void favInfo(String type, String id,
			final ContentListener<ServiceInfo> listener) {
		// Sends the same request as fav below: type and id to content/dofav. Only the result
		// differs: here the whole ServiceInfo reaches onSuccess, so callers can read both its data
		// part and its message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/dofav", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void fav(String type, String id, final ContentListener<String> listener) {
		// Same request as favInfo, but only the server's message string reaches onSuccess.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/dofav", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 收藏分组
	 * 
	 * @param page
	 *            第几页
	 * @param listener
	 *            返回值
	 */
	public void getFavTypeList(int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to userinfo/favTypes. Only page is sent, and entries stay as raw JSON
		// objects.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/favTypes", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void getMyNoticeTypeList(int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to userinfo/myCityNotice with the same list handling as getFavTypeList.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/myCityNotice", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/*******************************************************
	 * 评论回复列表
	 *******************************************************/
	public void getSubCommentList(int page, String commentID,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged replies under one comment: commentID is posted as id together with page to
		// content/getchildcomment.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			parmars.put("id", commentID);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/getchildcomment", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 收藏内容列表
	 * 
	 * @param typeID
	 *            分类ID
	 * @param curPage
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getFavList(String typeID, int curPage,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged entries of one collection: typeID goes as type_id together with page to
		// userinfo/favDetail.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type_id", typeID);
			parmars.put("page", "" + curPage);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/favDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 用户收藏列表
	 * 
	 */

	public void getInfoFavList(int curPage,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to userinfo/userFavList that sends only page.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/userFavList", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 找人列表
	 ********************************************************/

	public void getUserList(String lastID, String tag,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Both parameters are optional and are sent only when non-empty: lastID goes under sign
		// and tag under tag. With both empty the map is empty but not null. The result still
		// carries total and totalPage like the numbered-page lists.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(lastID)) {
				parmars.put("sign", lastID);
			}
			if (!StringUtil.isEmpty(tag)) {
				parmars.put("tag", tag);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/findPerson", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 赞列表
	 ********************************************************/

	/**
	 * 赞列表
	 * 
	 * @param page
	 *            页数
	 * @param uid
	 *            用户ID
	 * @param type
	 *            类别
	 * @param listener
	 *            返回值
	 */
	public void getDigUserList(int page, String uid, String type,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// page is always sent. to_uid and type are added only when non-empty, so an empty uid
		// sends no to_uid at all.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			if (!StringUtil.isEmpty(uid)) {
				parmars.put("to_uid", uid);
			}
			if (!StringUtil.isEmpty(type)) {
				parmars.put("type", type);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/diguserlist", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 黑名单
	 ********************************************************/

	/**
	 * 黑名单列表
	 * 
	 * @param page
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getBlackList(int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to feed/shieldList with page only. Entries stay as raw JSON objects.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "feed/shieldList", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 话题列表
	 ********************************************************/

	/**
	 * 话题列表
	 * 
	 * @param curPage
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getTopicList(int curPage,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to content/authors with page only, using the shared list handling.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/authors", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 话题详情
	 * 
	 * @param curPage
	 *            页数
	 * @param id
	 *            话题id
	 * @param listener
	 *            返回值
	 */
	public void getTopicDetail(int curPage, String id,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to content/researchByAuthor, with id posted under author_id.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			parmars.put("author_id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/researchByAuthor", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							// Two extra objects come with the list: data.info is stored as extra
							// info and data.share as info. Either is null when its key is missing.
							resultInfo.setExtraInfo(data.optJSONObject("info"));
							resultInfo.setInfo(data.optJSONObject("share"));
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 下载
	 ********************************************************/
	/**
	 * 下载文件
	 * 
	 * @param url
	 *            文件地址
	 * @param dir
	 *            存储目录
	 * @param fileName
	 *            文件名
	 * @param listener
	 *            返回值
	 */
	public void downLoadFile(String url, String dir, String fileName,
			final ContentListener<String> listener) {
		// The url is passed to RequestManager whole, not as a relative endpoint name, with
		// RequestType.DOWNLOAD. A FileCallback saves the file under dir with fileName. onSuccess
		// reports the saved file's absolute path, and only when the file object is non-null and
		// exists on disk.
		if (NetworkManager.instance().isDataUp()) {
			RequestManager requestManager = new RequestManager(
					RequestType.DOWNLOAD, url);
			requestManager.setFileDownListener(new FileCallback(dir, fileName) {

				@Override
				public void onSuccess(File file, Call call, Response response) {
					if (file != null && file.exists()) {
						listener.onSuccess(file.getAbsolutePath());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}

				// Progress updates are dropped, so the listener hears only start, success or
				// error.
				@Override
				public void downloadProgress(long currentSize, long totalSize,
						float progress, long networkSpeed) {

				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 发表
	 ********************************************************/
	/**
	 * 发表评论
	 * 
	 * @param type
	 *            发表评论类别
	 * @param id
	 *            发表评论ID
	 * @param content
	 *            发表评论内容
	 * @param replyID
	 *            回复评论ID
	 * @param listener
	 *            返回值
	 */
	public void comment(String type, String id, String content,
			String replyID, final ContentListener<JSONObject> listener) {
		// Shortest form: not private ("0"), star 0, and no images or tags.
		comment(type, id, content, replyID, "0", 0, null, null, listener);
	}

	public void comment(String type, String id, String content,
			String replyID, String isPrivate, final ContentListener<JSONObject> listener) {
		// Lets the caller set isPrivate. star stays 0 and no images or tags are sent.
		comment(type, id, content, replyID, isPrivate, 0, null, null, listener);
	}

	public void comment(String type, String id, String content,
			String replyID, int star, List<String> imgs,
			List<BaseInfo<String>> tags, final ContentListener<JSONObject> listener) {
		// Rating form: star, images and tags are given, and isPrivate is fixed at "0".
		comment(type, id, content, replyID, "0", star, imgs, tags, listener);
	}

	/**
	 * Full form that every overload delegates to. type, id, content, reply_id, star and private
	 * are always put into the map, even when null or empty. images and tags are added only when
	 * their lists have at least one entry.
	 */
	public void comment(String type, String id, String content,
			String replyID, String isPrivate, int star, List<String> imgs,
			List<BaseInfo<String>> tags, final ContentListener<JSONObject> listener) {
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("id", id);
			parmars.put("content", content);
			parmars.put("reply_id", replyID);
			parmars.put("star", "" + star);
			parmars.put("private", isPrivate);
			if (imgs != null && imgs.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < imgs.size(); i++) {
					sb.append(",").append(imgs.get(i));
				}
				// Each item is prefixed with a comma, and the first character is then cut off,
				// which joins the items with commas and no leading separator. Example:
				// ["a.jpg","b.jpg"] builds ",a.jpg,b.jpg" and sends "a.jpg,b.jpg". The size check
				// above ensures substring(1) never runs on an empty string.
				String imageStr = sb.toString().substring(1);
				parmars.put("images", imageStr);
			}
			if (tags != null && tags.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < tags.size(); i++) {
					// Tags contribute getInfo() of each BaseInfo, not the whole object, joined the
					// same way. The result goes under the key tags.
					sb.append(",").append(tags.get(i).getInfo());
				}
				String imageStr = sb.toString().substring(1);
				parmars.put("tags", imageStr);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/comment", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							try {
								// The server's message is copied into the data object under
								// "message", so a single JSONObject carries both. putOpt skips a
								// null message, and a null data object reaches onSuccess as null.
								data.putOpt("message", info.getMsg());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 点赞
	 ********************************************************/
	public void dig(String type, String id, int status,
			final ContentListener<ServiceInfo> listener) {
		// Posts type, id and status to content/dig. The whole ServiceInfo reaches onSuccess.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("id", id);
			parmars.put("status", "" + status);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/dig", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void dig(String type, String id,
			final ContentListener<ServiceInfo> listener) {
		// Two-argument form that always sends status 1.
		dig(type, id, 1, listener);
	}

	/**
	 * 点赞评论
	 * 
	 * @param id
	 *            评论ID
	 * @param listener
	 *            返回值
	 */
	public void digComment(String id,
			final ContentListener<ServiceInfo> listener) {
		// Short form that always sends status 1.
		digComment(id, 1, listener);
	}

	public void digComment(String id, int status,
			final ContentListener<ServiceInfo> listener) {
		// Posts id and status to content/digcomment and hands the full ServiceInfo to onSuccess,
		// like dig.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			parmars.put("status", "" + status);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/digcomment", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 列表
	 ********************************************************/

	/**
	 * 评论列表
	 * 
	 * @param curPage
	 *            页数
	 * @param type
	 *            类别
	 * @param id
	 *            ID
	 * @param listener
	 *            返回值
	 */
	public void getCommentList(int curPage, String type, String id,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to content/commentList with page, type and id, using the shared list
		// handling.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + curPage);
			parmars.put("type", type);
			parmars.put("id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/commentList", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 地址转换
	 ********************************************************/

	public void getAddressBylatlng(double lat, double lng,
			final ContentListener<JSONObject> listener) {
		// Reverse-geocodes a coordinate with a GET to a fixed external geocoding URL, not to the
		// app server. lat and lng are appended as "lat,lng": 31.23 and 121.47 give
		// latlng=31.23,121.47. The answer is not a ServiceInfo, so it is parsed directly in
		// onSuccess.
		if (NetworkManager.instance().isDataUp()) {
			String baseUrl = "http://maps.google.cn/maps/api/geocode/json?language=zh-CN&sensor=true&latlng=";
			String url = baseUrl + lat + "," + lng;
			RequestManager requestManager = new RequestManager(RequestType.GET,
					url);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					try {
						JSONArray jaResult = new JSONObject(body)
								.optJSONArray("results");
						// Only the first result is used. Its address_components are scanned, and
						// every entry of each component's types list is checked: locality sets
						// cityName from long_name, and country sets countryCode from short_name. A
						// later matching component overwrites an earlier one.
						if (jaResult != null && jaResult.length() > 0) {
							JSONObject jsonObject = jaResult.optJSONObject(0);
							// joResult is created before the component checks, so when the first
							// result has no usable components the listener still gets an empty
							// object, not null.
							JSONObject joResult = new JSONObject();
							if (jsonObject != null) {

								JSONArray jaAddress = jsonObject
										.optJSONArray("address_components");
								if (jaAddress != null) {
									for (int i = 0; i < jaAddress.length(); i++) {
										JSONObject joName = jaAddress
												.optJSONObject(i);
										if (joName != null) {
											JSONArray jaTypes = joName
													.optJSONArray("types");
											if (jaTypes != null) {
												for (int j = 0; j < jaTypes
														.length(); j++) {
													String type = jaTypes
															.optString(j);
													if ("locality".equals(type)) {
														joResult.put(
																"cityName",
																joName.optString("long_name"));
													}
													if ("country".equals(type)) {
														joResult.put(
																"countryCode",
																joName.optString("short_name"));
													}
												}
											}
										}
									}
								}
							}
							listener.onSuccess(joResult);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 请求URL
	 ********************************************************/
	/**
	 * 以GET方式请求URL并解析为JSON
	 * 
	 * @param url
	 *            URL
	 * @param listener
	 *            返回值
	 */
	public void requestUrl(String url, final ContentListener<JSONObject> listener) {
		// GETs the given URL and parses the whole body as one JSON object, without the ServiceInfo
		// envelope. Only a body that parses as an object reaches onSuccess.
		if (NetworkManager.instance().isDataUp()) {
			RequestManager requestManager = new RequestManager(RequestType.GET,
					url);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					try {
						JSONObject joData = new JSONObject(body);
						listener.onSuccess(joData);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 发布公告
	 ********************************************************/

	/**
	 * 发布公告
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param type_id
	 *            分类ID
	 * @param cid
	 *            城市ID
	 * @param mobile
	 *            手机号
	 * @param email
	 *            邮箱
	 * @param wechat
	 *            微信
	 * @param qq
	 *            QQ
	 * @param contact_name
	 *            联系人
	 * @param time
	 *            时间
	 * @param imgs
	 *            图片串
	 * @param listener
	 *            返回值
	 */

	public void publishNotice(String title, String content, String type_id,
			String cid, String mobile, String email, String wechat, String qq,
			String contact_name, String time, List<String> imgs,
			final ContentListener<String> listener) {
		// Every text field is optional and goes into the map only when non-empty, so blank inputs
		// are left out instead of being sent as empty values. Images are comma-joined as in
		// comment. On success the listener gets only the server's message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(title)) {
				parmars.put("title", title);
			}
			if (!StringUtil.isEmpty(content)) {
				parmars.put("content", content);
			}
			if (!StringUtil.isEmpty(type_id)) {
				parmars.put("type_id", type_id);
			}
			if (!StringUtil.isEmpty(cid)) {
				parmars.put("cid", cid);
			}
			if (!StringUtil.isEmpty(mobile)) {
				parmars.put("mobile", mobile);
			}
			if (!StringUtil.isEmpty(email)) {
				parmars.put("email", email);
			}
			if (!StringUtil.isEmpty(wechat)) {
				parmars.put("wechat", wechat);
			}
			if (!StringUtil.isEmpty(qq)) {
				parmars.put("qq", qq);
			}
			if (!StringUtil.isEmpty(contact_name)) {
				parmars.put("contact_name", contact_name);
			}
			if (!StringUtil.isEmpty(time)) {
				parmars.put("time", time);
			}
			if (imgs != null && imgs.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < imgs.size(); i++) {
					sb.append(",").append(imgs.get(i));
				}
				String imageStr = sb.toString().substring(1);
				parmars.put("images", imageStr);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/publishnotice", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 发布动态
	 ********************************************************/

	/**
	 * 发布动态
	 * 
	 * @param content
	 *            内容
	 * @param tag
	 *            标签
	 * @param city
	 *            城市
	 * @param url
	 *            链接地址
	 * @param imgs
	 *            图片串
	 * @param listener
	 *            返回值
	 */

	public void publishInfo(String content, String tag, String city,
			String url, List<String> imgs,
			final ContentListener<String> listener) {
		// Delegates to the full form with no share image, title or description.
		publishInfo(content, tag, city, url, imgs, null, null, null, listener);
	}

	public void publishInfo(String content, String tag, String city,
			String url, List<String> imgs, String wx_img, String wx_title,
			String wx_desc, final ContentListener<String> listener) {
		// Sends only non-empty fields to feed/publish. The wx_img argument is posted under the key
		// wx_image, while wx_title and wx_desc keep their own names. Images are comma-joined with
		// the same leading-comma trim as comment.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(content)) {
				parmars.put("content", content);
			}
			if (!StringUtil.isEmpty(tag)) {
				parmars.put("tag", tag);
			}
			if (!StringUtil.isEmpty(url)) {
				parmars.put("url", url);
			}
			if (!StringUtil.isEmpty(city)) {
				parmars.put("city", city);
			}
			if (!StringUtil.isEmpty(wx_img)) {
				parmars.put("wx_image", wx_img);
			}
			if (!StringUtil.isEmpty(wx_title)) {
				parmars.put("wx_title", wx_title);
			}
			if (!StringUtil.isEmpty(wx_desc)) {
				parmars.put("wx_desc", wx_desc);
			}
			if (imgs != null && imgs.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < imgs.size(); i++) {
					sb.append(",").append(imgs.get(i));
				}
				String imageStr = sb.toString().substring(1);
				parmars.put("images", imageStr);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "feed/publish", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 链接解析
	 ********************************************************/

	public void parseLink(String url, final ContentListener<JSONObject> listener) {
		// An empty url is not sent. A success without data is reported as an error.
		if (NetworkManager.instance().isDataUp()) {
			// The map is created even when url is empty, so in that case the request goes to
			// feed/grabNew with no fields.
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(url)) {
				parmars.put("url", url);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "feed/grabNew", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info
								.getDataResponse();
						if (data != null) {
							listener.onSuccess(data);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 添加公告栏
	 ********************************************************/
	public void addNotice(String id, String content,
			final ContentListener<String> listener) {
		// Posts to content/addnotice. id and content are each sent only when non-empty, and
		// success yields the server message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(id)) {
				parmars.put("id", id);
			}
			if (!StringUtil.isEmpty(content)) {
				parmars.put("content", content);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/addnotice", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 删除评论
	 ********************************************************/
	public void delComment(String id, final ContentListener<String> listener) {
		// Posts id to content/delComment only when it is non-empty. Success yields the server
		// message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(id)) {
				parmars.put("id", id);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/delComment", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void delNotice(String id, final ContentListener<String> listener) {
		// Same shape as delComment, sent to content/delNotice.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(id)) {
				parmars.put("id", id);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/delNotice", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void delInfo(String id, final ContentListener<String> listener) {
		// The id goes under feed_id, not id, and is sent to feed/delFeed.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(id)) {
				parmars.put("feed_id", id);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "feed/delFeed", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	public void delayNotice(String id,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Unlike the list calls, a success without a data object still reaches onSuccess, with a
		// ResultInfo that has neither message nor info set. When data exists, the whole object
		// becomes info.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			if (!StringUtil.isEmpty(id)) {
				parmars.put("id", id);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/delayNotice", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setInfo(data);
						}
						listener.onSuccess(resultInfo);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 我的公告列表
	 ********************************************************/

	public void getMyNoticeList(String type, int curPage,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to content/mynotice with type and page, using the shared list handling.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("page", "" + curPage);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/mynotice", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 公告评论列表
	 ********************************************************/

	/**
	 * 公告评论列表
	 * 
	 * @param type
	 *            类别
	 * @param id
	 *            ID
	 * @param page
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getNoticesComments(String type, String id, int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Sent to content/commentlist with a lower-case l, unlike getCommentList's
		// content/commentList. Both send type, id and page and parse the same list shape.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("type", type);
			parmars.put("id", id);
			parmars.put("page", "" + page);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/commentlist", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**********************************************************
	 * 个推接口
	 **********************************************************/

	/**
	 * 绑定个推客户端
	 * 
	 * @param clientID
	 *            推送ID
	 */

	public void bindGetuiClientID(String clientID,
			final ContentListener<String> listener) {
		// device_id is always sent. uid is added from ConfigManager.getUserID only when non-empty,
		// so with no stored user id only device_id goes to common/setClient.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("device_id", clientID);
			String uid = ConfigManager.getUserID();
			if (!StringUtil.isEmpty(uid)) {
				parmars.put("uid", uid);
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/setClient", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						String msg = info.getMsg();
						listener.onSuccess(msg);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 二维码识别
	 ********************************************************/

	/**
	 * 二维码识别
	 * 
	 * @param content
	 *            二维码内容
	 * @param listener
	 *            返回值
	 */
	public void qrInfo(String content, final ContentListener<JSONObject> listener) {
		// The content is URL-encoded as UTF-8 before it is posted as q, for example "a b&c"
		// becomes "a+b%26c". Every Java platform must support UTF-8, so the catch below is not
		// expected to run; if it did, q would be absent from the map.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			try {
				parmars.put("q", URLEncoder.encode(content, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "common/qr", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 美食接口
	 ********************************************************/

	/**
	 * 美食列表
	 * 
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param page
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getFoodList(double lat, double lng, int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to content/mealIndex with coordinates and page. Each double is sent as its
		// Java decimal string.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("lat", "" + lat);
			parmars.put("lng", "" + lng);
			parmars.put("page", "" + page);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/mealIndex", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));
							// The banner array is kept as extra array info and is null when the
							// key is missing.
							resultInfo.setExtraArrayInfo(data.optJSONArray("banner"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 美食详情
	 * 
	 * @param tid
	 *            ID
	 * @param lat
	 *            纬度
	 * @param lng
	 *            经度
	 * @param listener
	 *            返回值
	 */
	public void getFoodDetail(String tid, double lat, double lng,
			final ContentListener<JSONObject> listener) {
		// time is created here as whole seconds since the epoch. Integer division drops the
		// milliseconds: 1234567 ms becomes "1234".
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", tid);
			parmars.put("lat", "" + lat);
			parmars.put("lng", "" + lng);
			long time = System.currentTimeMillis() / 1000;
			parmars.put("time", "" + time);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/mealDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 资讯
	 ********************************************************/

	/**
	 * 资讯列表
	 * 
	 * @param page
	 *            页数
	 * @param tid
	 *            分类ID
	 * @param listener
	 *            返回值
	 */
	public void getNewsList(int page, String tid,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// tid is posted under the key type to content/newsList. The banner array is kept as extra
		// array info, as in getFoodList.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			parmars.put("type", tid);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/newsList", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));
							resultInfo.setExtraArrayInfo(data.optJSONArray("banner"));

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 累计价值
	 ********************************************************/

	/**
	 * 累计价值列表
	 * 
	 * @param type
	 *            类型 1积分从高到低排序 2积分从低到高排序 其他不传排序
	 * @param page
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getAccumulateList(int type, int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// type maps to a sort value: 1 sends sort=score_down, 2 sends score_up, and any other
		// number leaves sort out of the request.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			if (type == 1) {
				parmars.put("sort", "score_down");
			} else if (type == 2) {
				parmars.put("sort", "score_up");
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "scoremall/scoreMall", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));

							// myscore is wrapped in a new object under the key myScore, with a
							// capital S. optString makes it "" when missing, so the key is always
							// present and extra info is never null on this path.
							String myScore = data.optString("myscore");
							JSONObject joScore = new JSONObject();
							try {
								joScore.putOpt("myScore", myScore);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							resultInfo.setExtraInfo(joScore);

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}

							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 累计价值详情
	 * 
	 * @param id
	 *            商品ID
	 * @param listener
	 *            返回值
	 */
	public void getAccumulateDetail(String id,
			final ContentListener<JSONObject> listener) {
		// Posts id to scoremall/scoreGoodsDetail and forwards the data object unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "scoremall/scoreGoodsDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 累计价值兑换
	 * 
	 * @param id
	 *            商品ID
	 * @param name
	 *            收件人
	 * @param address
	 *            收件地址
	 * @param mail
	 *            邮箱
	 * @param mobile
	 *            手机
	 * @param listener
	 *            返回值
	 */
	public void exchange(String id, String name, String address, String mail,
			String mobile, final ContentListener<String> listener) {
		// Field names differ from argument names: id goes as goods_id, name as u_name and mail as
		// email. Success yields the server message.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("goods_id", id);
			parmars.put("u_name", name);
			parmars.put("address", address);
			parmars.put("email", mail);
			parmars.put("mobile", mobile);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "scoremall/exchangeGoods", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						listener.onSuccess(info.getMsg());
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 提示
	 ********************************************************/

	/**
	 * 提示换一换
	 * 
	 * @param id
	 *            提示ID
	 * @param listener
	 *            返回值
	 */
	public void changeTips(String id, final ContentListener<JSONObject> listener) {
		// Posts id to content/tip and forwards the data object unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/tip", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 提示详情
	 * 
	 * @param id
	 *            提示ID
	 * @param listener
	 *            返回值
	 */
	public void getTipsDetail(String id,
			final ContentListener<JSONObject> listener) {
		// The id is posted under tip_id to content/tipDetail, and the data object is forwarded
		// unchanged.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("tip_id", id);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "content/tipDetail", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 详情
	 ********************************************************/
	/**
	 * 通用详情
	 * 
	 * @param type
	 *            详情类型
	 * @param id
	 *            详情ID
	 * @param listener
	 *            返回值
	 */
	public void getGenericDetail(int type, String id,
			final ContentListener<JSONObject> listener) {
		// Every type value ends at content/newsDetail: the default is that endpoint, and case 0
		// sets the same one.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("id", id);
			String method = "content/newsDetail";
			switch (type) {
			case 0:
				method = "content/newsDetail";
				break;

			default:
				break;
			}
			RequestManager requestManager = new RequestManager(
					RequestType.POST, method, parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info.getDataResponse();
						listener.onSuccess(data);
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/**
	 * 累计价值明细
	 * 
	 * @param page
	 *            页数
	 * @param listener
	 *            返回值
	 */
	public void getAccumlateList(int page,
			final ContentListener<ResultInfo<JSONObject>> listener) {
		// Paged call to userinfo/myScore. The whole data object is also kept as extra info so that
		// fields outside the list stay readable.
		if (NetworkManager.instance().isDataUp()) {
			Map<String, String> parmars = new HashMap<String, String>();
			parmars.put("page", "" + page);
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "userinfo/myScore", parmars);
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						ResultInfo<JSONObject> resultInfo = new ResultInfo<JSONObject>();
						JSONObject data = (JSONObject) info.getDataResponse();
						if (data != null) {
							resultInfo.setMessage(info.getMsg());
							resultInfo.setTotalCount(data.optInt("total"));
							resultInfo.setTotalPage(data.optInt("totalPage"));
							resultInfo.setExtraInfo(data);

							JSONArray array = data.optJSONArray("list");
							if (array != null) {
								List<JSONObject> list = new ArrayList<JSONObject>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject jo = array.optJSONObject(i);
									if (jo != null) {
										list.add(jo);
									}
								}
								resultInfo.setInfoList(list);
							}
							
							listener.onSuccess(resultInfo);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 融云
	 ********************************************************/
	public void getRongyunToken(final ContentListener<JSONObject> listener) {
		// isSuccess is not checked here: any response that parses into a ServiceInfo sends its
		// data object, possibly null, to onSuccess. onError is reached only for a null parse or a
		// transport failure.
		if (NetworkManager.instance().isDataUp()) {
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "im/getToken");
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo result = BaseManager.parserCallBackSting(body);
					if (result == null) {
						listener.onError("Response null");
					} else {
						JSONObject data = (JSONObject) result
								.getDataResponse();
						listener.onSuccess(data);
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}

	/********************************************************
	 * 发布标签
	 ********************************************************/

	public void getFeedTags(final ContentListener<JSONObject> listener) {
		// Fetches publish tags. A success without data is reported as an error.
		if (NetworkManager.instance().isDataUp()) {
			// The endpoint name starts with an upper-case C, unlike the other endpoint names, and
			// is passed on exactly as written.
			RequestManager requestManager = new RequestManager(
					RequestType.POST, "Common/getPowerFeedTags");
			requestManager.setRequestListener(new StringCallback() {

				@Override
				public void onSuccess(String body, Call call, Response response) {
					ServiceInfo info = BaseManager.parserCallBackSting(body);
					if (info == null) {
						listener.onError("Response null");
					} else if (info.isSuccess()) {
						JSONObject data = (JSONObject) info
								.getDataResponse();
						if (data != null) {
							listener.onSuccess(data);
						} else {
							listener.onError(info.getMsg());
						}
					} else {
						listener.onError(info.getMsg());
					}
				}

				@Override
				public void onBefore(BaseRequest request) {
					listener.onPreExecute();
					super.onBefore(request);
				}

				@Override
				public void onError(Call call, Response response, Exception e) {
					if (response != null) {
						listener.onError(response.toString());
					} else {
						listener.onError(e.getMessage());
					}
					super.onError(call, response, e);
				}
			});
			requestManager.request();
		} else {
			listener.onNetWorkError();
		}
	}
}
