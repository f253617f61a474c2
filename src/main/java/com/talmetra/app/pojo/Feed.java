/*
 * Holds one feed item as a plain mutable bean. Lombok's @Data generates getters, setters, equals,
 * hashCode and toString for every field, so each field name, including the snake_case ones, sets
 * its accessor names directly. Nested User, Share, Comment, MenuFeed, BannerDto and Tag objects
 * hang off it.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

/**
 * 信息流
 */
@Data
public class Feed  {
    private String id;
    private String clevel;
    private String type;
    private String city_name;
    private String title;
    private String content;
    private String image;
    private List<String> images;
    private int is_dig;
    private int is_fav;
    private String dig_num;
    private String comment_num;
    private String url;
    private String time;
    private String timestamp;
    private String sign;
    private String status;
    private String val;
    private String tag;
    private User user;
    private boolean ismine;
    private String video_url;
    private String video_time;
    private Share share;
    /**
     * Starts false unless set; the other primitive fields start at Java's defaults of 0 or false.
     */
    private boolean showCancelReply = false;
    private String is_audio;
    private String wx_image;
    private String wx_title;
    private String wx_desc;
    private String qr_type;
    private int replyNum;
    private List<MenuFeed> menus;
    private List<Comment> comments;
    private List<User> dig_list;
    private List<Object> list;
    private List<BannerDto> banners;
    private String imageinfos;
    private List<Tag> tags;
    private String tag_textlist;
}
