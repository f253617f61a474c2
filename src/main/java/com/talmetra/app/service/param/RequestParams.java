/*
 * Builds and signs the body of one API request. The constructor serialises the caller's JSON into
 * parameters, stamps the current time in seconds, and, if asked, attaches the stored session as
 * authInfo. It then replaces the initial sign value with an MD5 digest over those fields. After
 * that, getFormBody or getUploadFormBody turns the same fields into an OkHttp body. Signing
 * happens only in the constructor, so setter changes are sent but not re-signed.
 */
package com.talmetra.app.service.param;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.talmetra.app.MainActivity;
import com.talmetra.app.pojo.FileDto;
import com.talmetra.app.service.AuthService;
import com.talmetra.app.utils.MD5Utils;

import java.io.File;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {

    private String app_key = "YOUR_APP_KEY";
    private String platform = "Android";
    private String sign = "YOUR_APP_SECRET"; // 初始为签名密钥，构造后替换为签名结果
    private String timestamp = "";
    private String parameters = null; // JSON字符串
    private String authInfo = null; // JSON字符串
    private List<FileDto> files; // 文件列表


    /**
     * Lets a subclass opt out of equality. equals also asks the other object, so that a.equals(b)
     * and b.equals(a) agree.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RequestParams;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestParams)) return false;
        final RequestParams other = (RequestParams) o;
        if (!other.canEqual(this)) return false;
        final Object this$app_key = this.getApp_key();
        final Object other$app_key = other.getApp_key();
        if (this$app_key == null ? other$app_key != null : !this$app_key.equals(other$app_key)) return false;
        final Object this$platform = this.getPlatform();
        final Object other$platform = other.getPlatform();
        if (this$platform == null ? other$platform != null : !this$platform.equals(other$platform)) return false;
        final Object this$sign = this.getSign();
        final Object other$sign = other.getSign();
        if (this$sign == null ? other$sign != null : !this$sign.equals(other$sign)) return false;
        final Object this$timestamp = this.getTimestamp();
        final Object other$timestamp = other.getTimestamp();
        if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp)) return false;
        final Object this$parameters = this.getParameters();
        final Object other$parameters = other.getParameters();
        if (this$parameters == null ? other$parameters != null : !this$parameters.equals(other$parameters))
            return false;
        final Object this$authInfo = this.getAuthInfo();
        final Object other$authInfo = other.getAuthInfo();
        if (this$authInfo == null ? other$authInfo != null : !this$authInfo.equals(other$authInfo)) return false;
        final Object this$files = this.getFiles();
        final Object other$files = other.getFiles();
        if (this$files == null ? other$files != null : !this$files.equals(other$files)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the fields in the same order as equals, multiplying by 59 each step and using 43
        // for a null field. For example, two null fields from a start of 1 give (1*59+43)*59+43 =
        // 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $app_key = this.getApp_key();
        result = result * PRIME + ($app_key == null ? 43 : $app_key.hashCode());
        final Object $platform = this.getPlatform();
        result = result * PRIME + ($platform == null ? 43 : $platform.hashCode());
        final Object $sign = this.getSign();
        result = result * PRIME + ($sign == null ? 43 : $sign.hashCode());
        final Object $timestamp = this.getTimestamp();
        result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
        final Object $parameters = this.getParameters();
        result = result * PRIME + ($parameters == null ? 43 : $parameters.hashCode());
        final Object $authInfo = this.getAuthInfo();
        result = result * PRIME + ($authInfo == null ? 43 : $authInfo.hashCode());
        final Object $files = this.getFiles();
        result = result * PRIME + ($files == null ? 43 : $files.hashCode());
        return result;
    }

    public void setApp_key(final String app_key) {
        this.app_key = app_key;
    }

    public void setAuthInfo(final String authInfo) {
        this.authInfo = authInfo;
    }

    public void setFiles(final List<FileDto> files) {
        this.files = files;
    }

    public void setParameters(final String parameters) {
        this.parameters = parameters;
    }

    public void setPlatform(final String platform) {
        this.platform = platform;
    }

    public void setSign(final String sign) {
        this.sign = sign;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "RequestParams(app_key=" + this.getApp_key() + ", platform=" + this.getPlatform() + ", sign=" + this.getSign() + ", timestamp=" + this.getTimestamp() + ", parameters=" + this.getParameters() + ", authInfo=" + this.getAuthInfo() + ", files=" + this.getFiles() + ")";
    }

    public RequestParams(JSONObject data, boolean auth) {

        // An empty object becomes the empty string, which leaves parameters out of both the signed
        // string and the body. data must not be null, because size() is called on it.
        if (data.size() == 0) {
            this.parameters = "";
        } else {
            // WriteMapNullValue keeps keys whose value is null, so they are still signed and sent.
            // A files entry is serialised here too, since data still holds it.
            this.parameters = JSON.toJSONString(data, SerializerFeature.WriteMapNullValue);
        }

        // Integer division drops the milliseconds, e.g. 1500 ms gives 1. The same tt feeds both
        // the field and the signed string, so the two always match.
        long tt = (new Date()).getTime() / 1000;
        this.timestamp = tt + "";

        if (auth) {
            JSONObject userInfo = AuthService.getUserInfo(MainActivity.getMyActivity());
            // If auth is set but no user info is stored, authInfo stays null and is left out of
            // the signature and the body, just as when auth is false.
            if (userInfo != null) {
                JSONObject authTmp = new JSONObject();
                authTmp.put("sessionCode", userInfo.getString("sessionCode"));
                authTmp.put("uid", userInfo.getString("uid"));

                authInfo = JSON.toJSONString(authTmp);
            }
        }

        // The string is built by prepending, so the final key order is app_key, authInfo,
        // parameters, platform, timestamp, which is alphabetical. With no session and data {"a":1}
        // it reads app_key=K&parameters={"a":1}&platform=Android&timestamp=T.
        String encryptStr = "platform=" + platform + "&timestamp=" + tt;
        if (!this.parameters.equals("")) {
            encryptStr = "parameters=" + this.parameters + "&" + encryptStr;
        }

        if (authInfo != null) {
            encryptStr = "authInfo=" + authInfo + "&" + encryptStr;
        }
        encryptStr = "app_key=" + app_key + "&" + encryptStr;
        // 签名 = md5(md5(参数串) + 密钥)
        encryptStr = MD5Utils.md5(MD5Utils.md5(encryptStr) + sign);
        // Up to here, sign holds its initial value, which the digest above uses. Each new instance
        // starts from that initial value again, so building one request does not affect the next.
        this.sign = encryptStr;

        if (data.get("files") != null) {
            this.files = (List<FileDto>) data.get("files");
        }
    }


    public String getApp_key() {
        return this.app_key;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getSign() {
        return this.sign;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public String getParameters() {
        return this.parameters;
    }

    public String getAuthInfo() {
        return this.authInfo;
    }

    public List<FileDto> getFiles() {
        return this.files;
    }

    /**
     * Builds a URL-encoded form from the already-signed fields. parameters and authInfo are added
     * under the same conditions that put them into the signature, so the form and the digest cover
     * the same fields.
     */
    public FormBody getFormBody() {
        FormBody.Builder formBuilder = new FormBody.Builder();

        formBuilder.add("sign", this.sign);
        formBuilder.add("app_key", this.app_key);
        formBuilder.add("platform", this.platform);
        formBuilder.add("timestamp", this.timestamp);
        if (this.parameters.length() > 0) {
            formBuilder.add("parameters", this.parameters);
        }
        if (this.authInfo != null) {
            formBuilder.add("authInfo", this.authInfo);
        }

        return formBuilder.build();
    }

    public MultipartBody getUploadFormBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // add text
        builder.addFormDataPart("app_key", this.app_key);
        builder.addFormDataPart("platform", this.platform);
        builder.addFormDataPart("timestamp", this.timestamp);
        builder.addFormDataPart("sign", this.sign);

        if (this.parameters.length() > 0) {
            builder.addFormDataPart("parameters", this.parameters);
        }
        if (this.authInfo != null) {
            builder.addFormDataPart("authInfo", this.authInfo);
        }

        List<FileDto> files = this.files;
        if (files != null) {
            // with files
            for (FileDto file : files) {
                // Each file becomes a part named by getName, with getUri as its filename and its
                // content read from the File at that path. When files is null, only the text
                // fields are sent.
                builder.addFormDataPart(file.getName(), file.getUri(), RequestBody.create(MediaType.parse("multipart/form-data"), new File(file.getUri())));
            }
        }

        return builder.build();
    }

}
