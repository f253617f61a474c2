/*
 * Wraps the message endpoints. Each static method passes its JSON params and result handle
 * unchanged to BaseService.HttpPost, with its route from URL_MSG and true as the last argument.
 * Results come back only through the handle's Success or Error, never as return values.
 */
package com.talmetra.app.service.module;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.BaseService;
import com.talmetra.app.utils.DataServiceHandle;

public class MsgService extends BaseService {
    /**
     * 路由
     */
    public static final class URL_MSG {
        /**
         * Each constant is used by exactly one method of the same name below.
         */
        public static final String readAll = "/y/message/readAll";
        public static final String myMsg = "/y/message/myMsg";
        public static final String delAll = "/y/message/delAll";
        public static final String getMessage = "/y/message/getMessage";
        public static final String read = "/y/message/read";
    }

    /**
     * 消息-全标为已读
     */
    public static void readAll(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_MSG.readAll, params, dataServiceHandle, true);
    }

    /**
     * 消息-查询消息
     */
    public static void myMsg(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_MSG.myMsg, params, dataServiceHandle, true);
    }

    /**
     * 消息-删除全部
     */
    public static void delAll(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_MSG.delAll, params, dataServiceHandle, true);
    }

    /**
     * 消息-获取消息详情
     */
    public static void getMessage(JSONObject params, DataServiceHandle dataServiceHandle) {
        HttpPost(URL_MSG.getMessage, params, dataServiceHandle, true);
    }

    /**
     * 消息-设为已读
     */
    public static void read(JSONObject params, DataServiceHandle dataServiceHandle) {
        // Nothing is added to params here, so any choice of which message to mark must already be
        // in them.
        HttpPost(URL_MSG.read, params, dataServiceHandle, true);
    }


}
