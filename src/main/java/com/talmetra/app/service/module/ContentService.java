/*
 * Maps each /y/content endpoint to a static method that calls the inherited HttpPost with its path
 * and isAuth true; every method here sends the auth flag. None of them inspects the body, so
 * callers decide which fields each endpoint receives. Replies go through BaseService's 200-code
 * split into Success or Error.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

/**
 * 社交内容相关的接口
 */
public class ContentService extends BaseService {

    /**URL路径*/
    public static final class URL_CONTENT{
        /**
         * Each path becomes the request target once Urls.URL_BASE is put in front of it; the
         * methods below use these names, so editing one string retargets every caller of that
         * method.
         */
        public static final String newsDetail = "/y/content/newsDetail";//发现-资讯详情
        public static final String mynotice = "/y/content/mynotice";//我的消息-资讯

        public static final String commentlist = "/y/content/commentlist";//评论列表

        public static final String notice2 = "/y/content/notice2";//我的消息-通知

        public static final String comment = "/y/content/comment";//评论接口
        public static final String delComment = "/y/content/delComment";//删除评论
        public static final String digcomment = "/y/content/digcomment";//评论点赞
        public static final String doFav = "/y/content/doFav";//资讯收藏
        public static final String dig = "/y/content/dig";//资讯点赞
        public static final String report = "/y/content/report";//资讯举报
        public static final String findlist = "/y/content/findlist";//发现列表
        public static final String findDetail = "/y/content/findDetail";//发现详情
        public static final String doFindEvaluation = "/y/content/doFindEvaluation";//发现评价
        public static final String getAnonymous = "/y/content/getAnonymous";//一封情书
        public static final String publishAnonymous = "/y/content/publishAnonymous";//发表情书
        public static final String getchildcomment = "/y/content/getchildcomment";//获取二级评论

        public static final String anonymousDetail = "/y/content/anonymousDetail";//资讯-情书详情
        public static final String lcCard = "/y/content/lcCard";//资讯-联创名片
        public static final String getCity = "/y/content/getCity";//根据经纬度获取城市
        public static final String mealDetail = "/y/content/mealDetail";//套餐详情
    }

    /**套餐详情*/
    public static void mealDetail(JSONObject jsonobject, DataServiceHandle handle){
        // Example: mealDetail(body, h) returns at once, then posts body on a new thread to
        // URL_BASE plus "/y/content/mealDetail"; a reply {"code":200,"data":{...},"message":"ok"}
        // reaches h.Success with the data object and "ok".
        HttpPost(URL_CONTENT.mealDetail, jsonobject, handle, true);
    }

    /**根据经纬度获取城市*/
    public static void getCity(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.getCity, jsonobject, handle, true);
    }

    /**资讯-联创名片*/
    public static void lcCard(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.lcCard, jsonobject, handle, true);
    }

    /**资讯-情书详情*/
    public static void anonymousDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.anonymousDetail, jsonobject, handle, true);
    }

    /**删除评论*/
    public static void delComment(JSONObject jsonobject, DataServiceHandle handle){
        // For actions such as this delete, a reply with code 200 but no object under data still
        // counts as success, and the handle receives the whole reply rather than a data object.
        HttpPost(URL_CONTENT.delComment, jsonobject, handle, true);
    }

    /**发现-资讯详情*/
    public static void newsDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.newsDetail, jsonobject, handle, true);
    }

    /**获取二级评论*/
    public static void getchildcomment(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.getchildcomment, jsonobject, handle, true);
    }


    /**我的消息-资讯*/
    public static void mynotice(JSONObject jsonobject, DataServiceHandle handle){
        // For listing endpoints like this one, if data comes back as an array rather than an
        // object, the handle gets the full reply and must read the array out of it.
        HttpPost(URL_CONTENT.mynotice, jsonobject, handle, true);
    }

    /**一封情书*/
    public static void getAnonymous(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.getAnonymous, jsonobject, handle, true);
    }

    /**一封情书发表*/
    public static void publishAnonymous(JSONObject jsonobject, DataServiceHandle handle){
        // Each call is a separate request on its own thread, with no de-duplication, so publishing
        // twice sends two requests that may finish in either order.
        HttpPost(URL_CONTENT.publishAnonymous, jsonobject, handle, true);
    }


    /**资讯收藏*/
    public static void doFav(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.doFav, jsonobject, handle, true);
    }

    /**资讯-举报*/
    public static void report(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.report, jsonobject, handle, true);
    }

    /**评论点赞*/
    public static void digcomment(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.digcomment, jsonobject, handle, true);
    }


    /**资讯点赞*/
    public static void dig(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.dig, jsonobject, handle, true);
    }

    /**评论*/
    public static void comment(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.comment, jsonobject, handle, true);
    }

    /**评论列表*/
    public static void commentlist(JSONObject jsonobject, DataServiceHandle handle){
        // Top-level comments come from commentlist and child comments from getchildcomment;
        // running both at once gives two independent callbacks in no fixed order.
        HttpPost(URL_CONTENT.commentlist, jsonobject, handle, true);
    }

    /**我的消息-通知*/
    public static void notice2(JSONObject jsonobject, DataServiceHandle handle){
        // A non-200 reply goes to Error with that reply, while a network failure gives Error an
        // object holding only isError=true, so a handler can tell the two apart.
        HttpPost(URL_CONTENT.notice2, jsonobject, handle, true);
    }

    /**发现列表*/
    public static void findlist(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.findlist, jsonobject, handle, true);
    }

    /**发现详情*/
    public static void findDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.findDetail, jsonobject, handle, true);
    }

    /**发现详情评价*/
    public static void doFindEvaluation(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_CONTENT.doFindEvaluation, jsonobject, handle, true);
    }


}
