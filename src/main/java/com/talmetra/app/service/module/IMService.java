/*
 * Wraps the /y/im endpoints as static methods. Each posts the caller's body with isAuth true
 * through the inherited HttpPost.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class IMService extends BaseService {

    public static final class URL_IM {

        public static final String getToken = "/y/im/getToken";//刷新token
        public static final String groupList = "/y/im/groupList";//获取用户group列表
        public static final String joinGroup = "/y/im/joinGroup";//加入群组
        public static final String getUserinfoByRongId = "/y/im/getUserinfoByRongId";//通过融云id获取用户信息
        public static final String getUserinfoByTencentId = "/y/im/getUserinfoByTencentId";//通过腾讯IM ID获取用户信息
        public static final String getGroupDetail = "/y/im/getGroupDetail";//获取群详情
        public static final String groupMemberList = "/y/im/groupMemberList";//群成员列表
        /**
         * BaseService compares the request path with this exact text to deliver firstIM failures
         * as Success. If this value changes without that check, those failures go to Error
         * instead.
         */
        public static final String firstIM = "/y/im/firstIM";//首次添加好友


    }

    public static void firstIM(JSONObject jsonobject, DataServiceHandle handle){
        // The handle gets Success even for a non-200 or null reply, with an empty message and the
        // reply, possibly null, as data; handlers should check the code field themselves.
        HttpPost(URL_IM.firstIM, jsonobject, handle, true);
    }

    public static void groupMemberList(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_IM.groupMemberList, jsonobject, handle, true);
    }

    public static void getGroupDetail(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_IM.getGroupDetail, jsonobject, handle, true);
    }

    public static void getUserinfoByRongId(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_IM.getUserinfoByRongId, jsonobject, handle, true);
    }

    public static void getToken(JSONObject jsonobject, DataServiceHandle handle){
        // When the reply's data is an object, Success receives only that object and the message,
        // so fields outside data are not passed on.
        HttpPost(URL_IM.getToken, jsonobject, handle, true);
    }

    public static void groupList(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_IM.groupList, jsonobject, handle, true);
    }

    public static void joinGroup(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_IM.joinGroup, jsonobject, handle, true);
    }

    public static void getUserinfoByTencentId(JSONObject jsonobject, DataServiceHandle handle){
        HttpPost(URL_IM.getUserinfoByTencentId, jsonobject, handle, true);
    }








}
