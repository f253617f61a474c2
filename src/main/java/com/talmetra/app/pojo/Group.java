/*
 * Plain data holder for one group; Lombok's @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class Group {
    private String group_id;	//	群id
    private String image;	//	群头像
    private String title;	//	群名称
    private String member_num;	//	群成员数量
    private String desc;	//	群简介
    /**
     * Primitive int, so it defaults to 0 where the String fields default to null.
     */
    private int is_join;
    private String rong_group_id;
}
