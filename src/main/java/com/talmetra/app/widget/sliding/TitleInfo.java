/*
 * Holds one category tab's id, title, list and publish tips, icon address and tag array. The short
 * constructors set these fields directly; the JSON constructor reads them from one category
 * object.
 */
package com.talmetra.app.widget.sliding;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类标签页的标题信息。由分类 JSON（init 接口的 find_category / notice_category /
 * research_category 中的一项）构建：tid、name 同 NoticesPublishActivity 读取的键；
 * list_tip、publish_tip、icon、tags 为列表提示、发布提示、图标地址和分类下的标签。
 */
public class TitleInfo {

    public String id;
    public String title;
    /**
     * 列表页提示
     */
    public String listTip;
    /**
     * 发布页提示
     */
    public String publishTip;
    /**
     * 图标地址
     */
    public String imgUrl;
    /**
     * 分类下的标签
     */
    public JSONArray tags;

    public TitleInfo() {
    }

    public TitleInfo(String title) {
        this.title = title;
    }

    public TitleInfo(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * optString and optJSONArray do not throw on a missing key. A missing text field becomes an
     * empty string, and missing tags leave the array null.
     */
    public TitleInfo(JSONObject jo) {
        this.id = jo.optString("tid");
        this.title = jo.optString("name");
        this.listTip = jo.optString("list_tip");
        this.publishTip = jo.optString("publish_tip");
        this.imgUrl = jo.optString("icon");
        this.tags = jo.optJSONArray("tags");
    }
}
