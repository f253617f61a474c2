/*
 * Wraps the /y/common endpoints. Each method passes the caller's JSON body and handle to the
 * inherited HttpPost or HttpUploadFile with a fixed path and auth flag. Results come back through
 * the shared 200-code handling in BaseService.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class CommonService extends  BaseService {

    /**
     * These paths are relative and become full addresses only when BaseService puts Urls.URL_BASE
     * in front of them.
     */
    public static final class URL_COMMON {

        public static final String getCountry = "/y/common/getCountry";//手机国籍
        public static final String feedback = "/y/common/feedback";//投诉和反馈的接口
        public static final String init = "/y/common/init";//初始化
        public static final String getPowerFeedTags = "/y/common/getPowerFeedTags";//获取敢试新标签
        public static final String uploadImage = "/y/common/uploadImage";//上传图片
        public static final String setClient = "/y/common/setClient";//客户端设置
        public static final String androidversion = "/y/common/androidversion";//android版本信息
        public static final String bootpage = "/y/common/bootpage";//欢迎页配置
        public static final String appconfig = "/y/common/appconfig";//app配置

    }

    public static void getCountry(JSONObject jsonobject, DataServiceHandle handle){
        // isAuth is false here, and also for init, getPowerFeedTags, androidversion, bootpage and
        // appconfig; only feedback, uploadImage and setClient pass true.
        HttpPost(URL_COMMON.getCountry, jsonobject, handle, false);
    }

    public static void feedback(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_COMMON.feedback, jsonobject, handle, true);
    }

    public static void init(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_COMMON.init, jsonobject, handle, false);
    }

    public static void getPowerFeedTags(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_COMMON.getPowerFeedTags, jsonobject, handle, false);
    }

    public static void uploadImage(JSONObject jsonobject,DataServiceHandle handle){
        // The only method here that uses HttpUploadFile, so its body is built by
        // RequestParams.getUploadFormBody, and a success without object data carries an empty
        // message.
        HttpUploadFile(URL_COMMON.uploadImage,jsonobject,handle, true);
    }


    public static void setClient(JSONObject jsonobject,DataServiceHandle handle){
        HttpPost(URL_COMMON.setClient,jsonobject,handle,true);
    }




    public static void androidversion(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_COMMON.androidversion, jsonobject, handle, false);
    }

    public static void bootpage(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_COMMON.bootpage, jsonobject, handle, false);
    }

    public static void appconfig(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_COMMON.appconfig, jsonobject, handle, false);
    }




}
