/*
 * Holds one user's profile, with Lombok's @Data generating getters, setters, equals, hashCode and
 * toString over every field, so accessor names follow the fields as written (headpic_pendant gives
 * getHeadpic_pendant). Nearly all values, including the like counts, are kept as String, so any
 * arithmetic needs parsing first. is_self and is_admin are int and read 0 until set, while object
 * fields such as level, tags and tencent_sig stay null.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

/**
 * liaocheng 上的用户字段
 */
@Data
public class User {

    /**
     * 用户id
     */
    private String uid;

    /**
     * 用户头像
     */
    private String avatar;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 官方认证
     */
    private String official;

    /**
     * 头像挂件
     */
    private String headpic_pendant;

    /**
     * 邀请码
     */
    private String invite;

    /**
     * 邮件
     */
    private String email;

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 是否完善资料
     */
    private String isPerfect;

    /**
     * 生辰日期
     */
    private String birth;

    /**
     * 性别
     */
    private String sex;

    /**
     * 个人简介
     */
    private String desc;

    /**
     * 个人头像
     */
    private String headpic;

    /**
     * 融云id
     */
    private String rong_uid;

    /**
     * 常住城市
     */
    private String address;

    /**
     * 城市id
     */
    private String city_id;

    private Token token;

    /**
     * 年龄段标签
     */
    private String tag_age;

    /**
     * 标签
     */
    private List<String> tags;

    /**
     * 签名
     */
    private String sign;

    /**
     * 空间背景图
     */
    private String space_bg;

    /**
     * 我喜欢的数
     */
    private String dig_num_me_dig;

    /**
     * 喜欢我的数
     */
    private String dig_num_dig_me;

    /**
     * 我喜欢他们的总数
     */
    private String dig_total_me_dig;

    /**
     * 他们喜欢我的总数
     */
    private String dig_total_dig_me;

    /**
     * 是否是自己
     */
    private int is_self;

    /**
     * 是否管理员
     */
    private int is_admin;

    /**
     * 等级
     */
    private Level level;

    /**
     * 聊城号id
     */
    private String liao_id;

    /**
     * 会话Key
     */
    private String sessionCode;


    /**
     * 腾讯id
     */
    private String tencent_uid;
    /**
     * 腾讯签名
     */
    private TencentSig tencent_sig;

}
