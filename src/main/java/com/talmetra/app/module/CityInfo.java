/*
 * Mutable value object, filled either from a JSON entry of the city list or field by field for the
 * other uses. Equality uses the id alone, so a list lookup with a freshly built CityInfo matches
 * on the id.
 */
package com.talmetra.app.module;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A city of the init list (keys id, name, name_cn, lat, lng); countryCode is set only for the
 * geocoded position. It also holds a dialling code:
 * name is then the country and nameCn the prefix, such as "+49". isTitle marks a letter row of
 * the city list. Equal when the ids are equal.
 */
public class CityInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String nameCn;
    public String countryCode;
    public double lat;
    public double lng;
    public boolean isTitle;

    public CityInfo() {
    }

    /**
     * optString gives "" for a missing key and optDouble gives 0, so an entry without an id gets
     * "" as id, and one without coordinates sits at 0,0. A null object leaves every field at its
     * default.
     */
    public CityInfo(JSONObject jo) {
        if (jo != null) {
            id = jo.optString("id");
            name = jo.optString("name");
            nameCn = jo.optString("name_cn");
            lat = jo.optDouble("lat", 0);
            lng = jo.optDouble("lng", 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CityInfo)) {
            return false;
        }
        String other = ((CityInfo) o).id;
        // Two entries that both lack an id are equal, whether both ids are "" from JSON or both
        // are null, as title rows built with the empty constructor are.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
