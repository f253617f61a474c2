/*
 * STAND-IN for OkGo 2.x (com.lzy.okgo), which is not served here: the common base of its
 * callbacks, written from what the app's RequestManager and controllers need. BaseRequest calls
 * onBefore on the calling thread, reads the reply with convertResponse on OkHttp's thread, and
 * then calls onSuccess or onError on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks OkGo's onAfter, cache and upload-progress hooks, so none of them is ever called here.
 */
public abstract class AbsCallback<T> {

    /** Before the request is sent, on the calling thread. */
    public void onBefore(BaseRequest request) {
    }

    /** Turns the reply into the result; runs on OkHttp's thread. */
    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /** A failed call (response null), a reply whose code is not 2xx, or a reply that could not be read. */
    public void onError(Call call, Response response, Exception e) {
    }
}
