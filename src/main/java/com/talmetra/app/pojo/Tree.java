/*
 * Plain data holder for one record: text, an image list and a nested TreeUser. Lombok's @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class Tree {
    private String id;

    private String uid;

    private String time;

    private String dig_num;

    private String comment_num;

    private String negative_num;

    private String city_name;

    private String content;

    private List<String> images;

    /**
     * An int, unlike most fields here, so it reads 0 rather than null when never set.
     */
    private int dig_status;

    private String  reply_time;

    private String destroy_after_reading;

    private int is_self;

    private TreeUser user;

}
