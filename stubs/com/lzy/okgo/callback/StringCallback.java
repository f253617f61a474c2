/*
 * STAND-IN for OkGo 2.x (com.lzy.okgo), which is not served here: the callback that receives the
 * reply body as text.
 */
package com.lzy.okgo.callback;

import okhttp3.Response;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(Response response) throws Exception {
        return response.body().string();
    }
}
