/*
 * Sends blocking HTTP requests with OkHttp and hands the fastjson-parsed body to an HttpComplete
 * callback. HttpPost and HttpUploadFile each get a fresh client from getClient and attach a
 * User-Agent from getUserAgent plus an Accept-Language header. They run the call on the current
 * thread and report through either onCompleted or onError. getUserAgent gathers device details,
 * the stored city and location, and the timezone offset from other utilities.
 */
package com.talmetra.app.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.talmetra.app.AppApplication;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHttpUtils {

    /**
     * JSON_2 and FORM are media types for callers that build request bodies; the methods below
     * take bodies that are already built.
     */
    public static final MediaType JSON_2 = MediaType.get("application/json; charset=utf-8");
    public static final MediaType FORM =
            MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");

    /**
     * The connect timeout is fixed at 15 s. The argument is the read timeout in seconds, so 20
     * becomes 20000 ms. A new client is built for each request.
     */
    private static OkHttpClient getClient(int timeout){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15000, TimeUnit.MILLISECONDS)//设置连接超时
                .readTimeout(timeout*1000, TimeUnit.MILLISECONDS)//设置读取超时
                .build();
        return client;
    }

    public static void HttpPost(String url, FormBody params, HttpComplete callBack){
        OkHttpClient okClient  = CommonHttpUtils.getClient(20);
        // With an empty form the request stays a plain GET to url with none of the custom headers.
        // Only a non-empty form switches it to a POST.
        Request request = new Request.Builder().url(url).build();
        try {
            // A null params throws here, and the catch reports it through onError.
            if (params.size() > 0){
                request = new Request.Builder()
                        .url(url)
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent",CommonHttpUtils.getUserAgent(AppApplication.getContext()))
                        .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                        .post(params)
                        .build();
            }
            // execute() blocks until the response arrives, so callers must run this off the
            // Android main thread.
            Response response = okClient.newCall(request).execute();
            String res = response.body().string();
            System.out.println("I got a JSONObject: "+res);
            // A non-JSON body throws in parseObject and goes to onError. An exception thrown
            // inside onCompleted is caught too, so onError can follow onCompleted.
            callBack.onCompleted(JSON.parseObject(res));
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError(e);
        }
    }



    /**
     * Joins, with commas, the model, screen width*height, "Android " plus OS version, app version
     * name, URL-encoded city, location, timezone offset and current epoch millis. The location
     * default "0,0" contains a comma itself, so fields cannot be found by counting commas.
     */
    public static String getUserAgent(Context context) {
        String base = "";
        try {
            String androidVersion = SystemUtil.getVersionName(context);
            String clientModel =SystemUtil.getSystemModel();
            String sysVersion = "Android "+SystemUtil.getSystemVersion();
            String clientBrand = SystemUtil.getDeviceBrand();
            String screenSize = QMUIDisplayHelper.getScreenWidth(context)+"*"+QMUIDisplayHelper.getScreenHeight(context);
            // Uses getName_cn() from the stored city object when there is one. Otherwise it uses
            // the "storage_location_city" value, which defaults to empty.
            String userCity = SPStorageUtils.getCity(context) !=null? URLEncoder.encode(SPStorageUtils.getCity(context).getName_cn(), "utf-8"):URLEncoder.encode((String) SPStorageUtils.get(context,"storage_location_city",""), "utf-8");
            String location = (String) SPStorageUtils.get(context,"storage_current_location","0,0");

            String timezone = CommonUtil.getCurrentTimezoneOffset();
            long LogTime = new Date().getTime();
            base = clientModel + "," + screenSize + "," + sysVersion + ","
                    + androidVersion+","+userCity+","+location+","+timezone+","+LogTime;
        } catch (UnsupportedEncodingException e) {
        }

        // If encoding fails, base is still "", so the header value sent is empty.
        return base;
    }

    /**
     * Uses a 60 s read timeout for uploads. As in HttpPost, any failure reaches onError.
     */
    public static void HttpUploadFile(String url,MultipartBody params,HttpComplete callBack){
        OkHttpClient okClient  = CommonHttpUtils.getClient(60);
        try {
            // Unlike HttpPost, this always sends a POST with the custom headers, whatever the
            // number of parts.
            Request request = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent",CommonHttpUtils.getUserAgent(AppApplication.getContext()))
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                    .post(params)
                    .build();
            Response response = okClient.newCall(request).execute();
            String res = response.body().string();
            System.out.println("upload JSONObject: "+res);
            callBack.onCompleted(JSON.parseObject(res));
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onError(e);
        }
    }
}
