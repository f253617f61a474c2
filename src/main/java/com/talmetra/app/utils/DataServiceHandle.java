/*
 * Callback pair for service calls: Success receives response JSON with a message, and Error
 * receives error JSON.
 */
package com.talmetra.app.utils;

import com.alibaba.fastjson.JSONObject;

public interface DataServiceHandle {

    public void Success(JSONObject response,String msg);

    public void Error(JSONObject error);
}
