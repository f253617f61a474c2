/*
 * Turns a raw JSON response string into a ServiceInfo carrying code, message, status and the data
 * payload. Empty input yields null, while text that fails to parse yields a ServiceInfo with no
 * fields set, since the object is created before parsing starts.
 */
package com.talmetra.app.controller;

import cn.yohoutils.StringUtil;

import com.talmetra.app.module.ServiceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseManager {

    public static ServiceInfo parserCallBackSting(String response) {
        ServiceInfo info = null;
        if (StringUtil.isEmpty(response)) {
            info = null;
        }else {
            info = new ServiceInfo();
            try {
                JSONObject json = new JSONObject(response);
                String code = json.optString("code");
                String msg = json.optString("message");
                String status = json.optString("status");
                // The payload is tried as an array first, then as an object, and stays null if it
                // is neither, so callers cast it to the shape they expect.
                Object data = json.optJSONArray("data");
                if (data == null)
                    data = json.optJSONObject("data");

                info.setCode(code);
                info.setMsg(msg);
                info.setStatus(status);
                info.setDataResponse(data);
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
}
