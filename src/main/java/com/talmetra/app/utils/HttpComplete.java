/*
 * Result callback that receives a fastjson JSONObject on success or the Exception on failure.
 */
package com.talmetra.app.utils;

import com.alibaba.fastjson.JSONObject;

public interface HttpComplete {

    void onCompleted(JSONObject jsonResult);

    void onError(Exception e);

}
