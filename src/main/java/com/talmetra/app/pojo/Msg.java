/*
 * Holds one message record as plain fields, with a nested MsgUser; Lombok's @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class Msg {
    private String id;
    private String article_id;
    private String message_id;
    private String content;
    /**
     * A primitive long, so an unset time reads as 0, not null.
     */
    private long time;
    private String dig_status;
    private String dig_num;
    private MsgUser user;
    private String type;
    private String headpic;
    private String jump_error;
    private String nick_name;
    private int is_new;
}
