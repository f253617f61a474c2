/*
 * Holds one place record: title, opening state, location, address texts, images, tags, contact
 * phone and nested feed data, all plain Lombok data fields.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class LCCityFind {
    private String id;
    private String type;
    private String type_id;
    private String title;
    private String sub_title;
    private int opening;
    private String open_desc;
    private String current_open_time;
    /**
     * Opentime, Tag and Feed resolve to types in this package, since no import names them.
     */
    private List<Opentime> opentime;
    private String project_type_desc;
    /**
     * Coordinates and distance are kept as strings, so callers must parse them before doing
     * arithmetic.
     */
    private String lat;
    private String lng;
    private String distance;
    private String parking_info;
    private String thumb;
    private int is_recomm;
    private int allow_evaluate;
    private String visible_address;
    private String order_num;
    private String pay_level;
    private String lc_card_image;
    private String card_image_size;
    private String address_desc;
    private String store_desc;
    private String consume_desc;
    private String project_address;
    private String lc_desc;
    private String exponential;
    private List<Tag> tags;
    private List<String> images;
    private Feed feed_info;
    private String contact_phone;
}
