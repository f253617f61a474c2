/*
 * Wraps the /y/feed endpoints as static methods that post the caller's body with isAuth true
 * through the inherited HttpPost. Results come back as Success or Error calls on the caller's
 * handle.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class FeedService extends BaseService {

    public static final class URL_FEED {

        public static final String list2 = "/y/feed/list2";//列表(邂逅、帮他)
        public static final String listindex = "/y/feed/listindex";//首页小红点数读取
        public static final String detail = "/y/feed/detail";//详情
        public static final String shieldList = "/y/feed/shieldList";//屏蔽用户列表
        public static final String shield = "/y/feed/shield";//屏蔽用户操作
        public static final String publish = "/y/feed/publish";//发布
        public static final String grabNew = "/y/feed/grabNew";//抢邂逅
        public static final String delFeed = "/y/feed/delFeed";//删除朋友圈
    }

    public static void list(JSONObject jsonobject, DataServiceHandle handle){
        // The method is named list but posts to list2, so trace this request by the constant
        // rather than by the method name.
        HttpPost(URL_FEED.list2, jsonobject, handle, true);
    }

    public static void listindex(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_FEED.listindex, jsonobject, handle, true);
    }

    public static void detail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_FEED.detail, jsonobject, handle, true);
    }

    public static void shieldList(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_FEED.shieldList, jsonobject, handle, true);
    }

    public static void shield(JSONObject jsonobject, DataServiceHandle handle){
        // Every call runs on its own thread, so two requests issued one after the other, such as
        // shield and then shieldList, can finish in either order. For the second to see the first
        // one's effect, start it from the first one's Success.
        HttpPost(URL_FEED.shield, jsonobject, handle, true);
    }

    public static void publish(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_FEED.publish, jsonobject, handle, true);
    }

    public static void grabNew(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_FEED.grabNew, jsonobject, handle, true);
    }

    public static void delFeed(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_FEED.delFeed, jsonobject, handle, true);
    }











}
