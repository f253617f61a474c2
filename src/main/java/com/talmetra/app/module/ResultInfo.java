/*
 * Plain holder filled by the parser of a list reply; nothing is computed here. Every field stays
 * null or 0 until its setter runs, so a totalCount or totalPage of 0 cannot, by itself, tell an
 * empty list from an unset one. The generic type only fixes the element type of infoList; the
 * extras stay raw JSON for each screen to read.
 */
package com.talmetra.app.module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * One page of a list reply: the entries (data.list), the totals (data.total, data.totalPage),
 * the server message and the extras some lists carry (banner, info/myscore, share).
 */
public class ResultInfo<T> {

    private String message;
    private int totalCount;
    private int totalPage;
    private List<T> infoList;
    private JSONObject extraInfo;
    private JSONArray extraArrayInfo;
    private JSONObject info;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<T> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<T> infoList) {
        this.infoList = infoList;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(JSONObject extraInfo) {
        this.extraInfo = extraInfo;
    }

    public JSONArray getExtraArrayInfo() {
        return extraArrayInfo;
    }

    public void setExtraArrayInfo(JSONArray extraArrayInfo) {
        this.extraArrayInfo = extraArrayInfo;
    }

    public JSONObject getInfo() {
        return info;
    }

    public void setInfo(JSONObject info) {
        this.info = info;
    }
}
