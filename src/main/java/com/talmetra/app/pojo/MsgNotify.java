/*
 * Notification record whose accessors, equals, hashCode and toString come from Lombok's @Data.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class MsgNotify {

    private String id;
    private String title;
    private String avatar;
    private long time;
    private String content;
    // 是否查看
    private String is_new;
    // 通知消息链接
    private String url;
}
