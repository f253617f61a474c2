/*
 * Maps one JSON entry of a find list onto public fields; a null object leaves them all null.
 */
package com.talmetra.app.module;

import org.json.JSONObject;

/**
 * A place of the "find" lists (content/findlist).
 */
public class HotelInfo {
    public String id;
    public String title;
    public String thumb;
    public String cuisineType;
    public String openStatus;
    public String distance;
    public String parkInfo;
    public boolean isOpen;

    public HotelInfo(JSONObject jo) {
        if (jo != null) {
            id = jo.optString("id");
            title = jo.optString("title");
            thumb = jo.optString("thumb");
            cuisineType = jo.optString("project_type_desc");
            openStatus = jo.optString("open_desc");
            // isOpen is true only for open_status 1; a missing key reads as 0 and therefore as
            // closed. Missing string keys read as "".
            isOpen = jo.optInt("open_status") == 1;
            distance = jo.optString("distance");
            parkInfo = jo.optString("parking_info");
        }
    }
}
