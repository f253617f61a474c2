package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

public @Data
class UserInfo {
    private String uid;//用户的id
    private String avatar;//头像
    private String nickname;//昵称
    private String official;//是否是官方号码
    private String headpic_pendant;//头像框
    private String invite;
    private String email;//电子邮箱
    private String mobile;//手机号号码
    private String isPerfect;//是否完善
    private String birth;//生日
    private String sex;//性别
    private String desc;//个人简介
    private String headpic;//头像
    private String rong_uid;//融云用户的ID
    private String address;//地址
    private String city_id;//城市id
    private Token token;//用token
    private String tag_age;//年龄
    private List<Tag> tags;//印象标签
    private String sign;//个人签名
    private String space_bg;//用户空间封面
    /**
     * These counts are strings; parse them before doing arithmetic.
     */
    private String dig_num_me_dig;//我喜欢多少人
    private String dig_num_dig_me;//多少人喜欢我
    private String dig_total_me_dig;//给多少个印象
    private String dig_total_dig_me;//收到多少个喜欢
    /**
     * A primitive int reads 0, never null, when unset.
     */
    private int is_self;
    private Level level;//等级
    private String tencent_uid;
    private TencentSig tencent_sig;
}
