/*
 * Holds one parsed reply; callers check isSuccess before reading dataResponse.
 */
package com.talmetra.app.module;

/**
 * The server's reply envelope {code, message, status, data}. Code 200 is success, as for the newer
 * screens; dataResponse is the data part (a JSONArray, a JSONObject or null).
 */
public class ServiceInfo {

    private String code;
    private String msg;
    private String status;
    private Object dataResponse;

    public ServiceInfo() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDataResponse(Object dataResponse) {
        this.dataResponse = dataResponse;
    }

    public Object getDataResponse() {
        return dataResponse;
    }

    /**
     * The code is compared as text, so a null or numeric-looking but different code such as "0200"
     * counts as failure.
     */
    public boolean isSuccess() {
        return "200".equals(code);
    }
}
