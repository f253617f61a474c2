/*
 * Sets up one okhttp request from a type, a path or URL, optional parameters and optional files,
 * then hands it to a listener. For POST and UPLOAD, signedParams turns the parameter map into
 * RequestParams and re-signs it with the signed-in user. request then builds a body from it and
 * chooses which of the two listeners receives the result. A listener must be set before request is
 * called, since request reads it only at that moment.
 */
package com.talmetra.app.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.talmetra.app.ConfigManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.module.User;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.service.Urls;
import com.talmetra.app.service.param.RequestParams;
import com.talmetra.app.utils.MD5Utils;
import com.talmetra.app.utils.PublicFunction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One server call of the older screens. POST and UPLOAD go to Urls.URL_BASE + "/" + path with
 * the signed form RequestParams builds for the newer screens (parameters as JSON, authInfo from
 * ConfigManager's user); null values in the map are left out. UPLOAD sends the files as the parts
 * liaochengimg0..N-1. GET and DOWNLOAD fetch the given absolute URL. The listener's callbacks run
 * on the main thread.
 */
public class RequestManager {

    /** The key RequestParams signs with (its initial "sign" value). */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Part names are this prefix plus the file's index in the list.
     */
    private static final String UPLOAD_PREFIX = "liaochengimg";

    private final RequestType mType;
    private final String mUrl;
    private final Map<String, String> mParams;
    private final List<File> mFiles;
    /**
     * StringCallback serves GET, POST and UPLOAD; FileCallback serves only DOWNLOAD.
     */
    private StringCallback mRequestListener;
    private FileCallback mFileDownListener;

    public RequestManager(RequestType type, String url) {
        this(type, url, null, null);
    }

    public RequestManager(RequestType type, String url, Map<String, String> params) {
        this(type, url, params, null);
    }

    public RequestManager(RequestType type, String url, Map<String, String> params, List<File> files) {
        mType = type;
        mUrl = url;
        mParams = params;
        mFiles = files;
    }

    public void setRequestListener(StringCallback listener) {
        mRequestListener = listener;
    }

    public void setFileDownListener(FileCallback listener) {
        mFileDownListener = listener;
    }

    public void request() {
        Request.Builder builder;
        // GET and DOWNLOAD ignore mParams and mFiles, and send no User-Agent or language header.
        if (mType == RequestType.GET || mType == RequestType.DOWNLOAD) {
            builder = new Request.Builder().url(mUrl).get();
        } else {
            RequestParams params = signedParams();
            RequestBody body;
            if (mType == RequestType.UPLOAD) {
                List<FileDto> files = new ArrayList<FileDto>();
                if (mFiles != null) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        // Two files, for example, become the parts liaochengimg0 and
                        // liaochengimg1, in list order.
                        files.add(new FileDto(UPLOAD_PREFIX + i, mFiles.get(i).getAbsolutePath()));
                    }
                }
                params.setFiles(files);
                body = params.getUploadFormBody();
            } else {
                body = params.getFormBody();
            }
            // mUrl is joined to the base with one slash, so a path that starts with "/" ends up
            // with two.
            builder = new Request.Builder().url(Urls.URL_BASE + "/" + mUrl).post(body)
                    .header("User-Agent", PublicFunction.getUserAgent(LCApplication.getContext()))
                    .header("Accept-Language", "zh-CN,zh;q=0.8");
        }
        BaseRequest request = new BaseRequest(builder.build());
        // With no listener of the matching kind, the request is built but never executed.
        if (mType == RequestType.DOWNLOAD) {
            if (mFileDownListener != null) {
                request.execute(mFileDownListener);
            }
        } else if (mRequestListener != null) {
            request.execute(mRequestListener);
        }
    }

    /**
     * RequestParams without its own authInfo (that one is the newer screens' user), then the
     * signed-in user of ConfigManager added and signed the same way RequestParams signs.
     */
    private RequestParams signedParams() {
        // Only entries with a non-null key and value are copied, so a null-valued parameter is
        // left out rather than sent empty.
        JSONObject data = new JSONObject();
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
        }
        RequestParams params = new RequestParams(data, false);
        // Without a signed-in user, no authInfo is set, and the sign stays as RequestParams
        // produced it.
        User user = ConfigManager.getUser();
        if (user != null) {
            JSONObject auth = new JSONObject();
            auth.put("sessionCode", user.getSessionCode());
            auth.put("uid", user.getId());
            // The auth object is serialized once, and that same string is both sent and signed, so
            // the two cannot differ.
            String authInfo = JSON.toJSONString(auth);
            params.setAuthInfo(authInfo);
            // Produces the text app_key=K&authInfo=A&parameters=P&platform=X&timestamp=T. The
            // parameters part is left out when it is "", which gives
            // app_key=K&authInfo=A&platform=X&timestamp=T.
            String encryptStr = "platform=" + params.getPlatform() + "&timestamp=" + params.getTimestamp();
            if (!params.getParameters().equals("")) {
                encryptStr = "parameters=" + params.getParameters() + "&" + encryptStr;
            }
            encryptStr = "app_key=" + params.getApp_key() + "&authInfo=" + authInfo + "&" + encryptStr;
            // The sign is the MD5 of the MD5 of that text with APP_SECRET appended.
            params.setSign(MD5Utils.md5(MD5Utils.md5(encryptStr) + APP_SECRET));
        }
        return params;
    }
}
