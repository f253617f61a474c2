/*
 * Runs the requests for every module class. Each call starts a new thread, puts Urls.URL_BASE in
 * front of the path, builds the form body through RequestParams and passes the JSON reply to a
 * CommonHttpUtils callback. That callback turns the reply into a Success or Error call on the
 * caller's DataServiceHandle, so every module reports results the same way.
 */
package com.talmetra.app.service;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.service.param.RequestParams;
import com.talmetra.app.utils.CommonHttpUtils;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.HttpComplete;

public class BaseService {

    /**
     * isAuth is passed to RequestParams, which builds the form body; the method returns at once,
     * before any callback runs.
     */
    public static void HttpPost(final String url, final JSONObject body, final DataServiceHandle handle, final boolean isAuth) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonHttpUtils.HttpPost(Urls.URL_BASE + url,
                        new RequestParams(body, isAuth).getFormBody(), new HttpComplete() {
                            @Override
                            public void onCompleted(JSONObject js) {
                                try {
                                    // A reply is a success only when code is 200, and fastjson's
                                    // getIntValue gives 0 for a missing code, so such replies go
                                    // to Error. Example:
                                    // {"code":200,"data":{"id":5},"message":"ok"} gives
                                    // Success({"id":5}, "ok"); a list or an absent data field
                                    // passes the whole reply instead.
                                    if (js != null && js.getIntValue("code") == 200) {
                                        if (js.get("data") instanceof JSONObject) {
                                            handle.Success(js.getJSONObject("data"), js.getString("message"));
                                        } else {
                                            handle.Success(js, js.getString("message"));
                                        }
                                    } else {
                                        // For firstIM, a non-200 or null reply is still delivered
                                        // as Success with an empty message, so its handler may
                                        // receive a null object.
                                        if (url.equals("/y/im/firstIM")) {
                                            handle.Success(js, "");
                                        } else {
                                            handle.Error(js);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                // A transport failure reaches Error as a new object holding only
                                // isError=true, so a handler can tell it apart from a server reply
                                // with a non-200 code.
                                JSONObject js = new JSONObject();
                                js.put("isError", true);
                                handle.Error(js);
                            }
                        });
            }
        }).start();
    }

    public static void HttpUploadFile(final String url, final JSONObject body, final DataServiceHandle handle, final boolean isAuth) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonHttpUtils.HttpUploadFile(Urls.URL_BASE + url,
                        new RequestParams(body, isAuth).getUploadFormBody(), new HttpComplete() {
                            @Override
                            public void onCompleted(JSONObject js) {
                                try {
                                    if (js != null && js.getIntValue("code") == 200) {
                                        if (js.get("data") instanceof JSONObject) {
                                            handle.Success(js.getJSONObject("data"), js.getString("message"));
                                        } else {
                                            // Unlike HttpPost, an upload success without object
                                            // data passes an empty message, and the Error branch
                                            // has no path exception.
                                            handle.Success(js, "");
                                        }
                                    } else {
                                        handle.Error(js);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                JSONObject js = new JSONObject();
                                js.put("isError", true);
                                handle.Error(js);
                            }
                        });
            }
        }).start();

    }

}
