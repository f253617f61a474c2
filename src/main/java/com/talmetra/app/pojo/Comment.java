package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class Comment {
    private String id;
    private String content;
    private String time;
    private String nickname;//用户昵称
    private String uid;//动态作者的用户id
    private String avatar;//动态作者的头像
    private String dig_num;//点赞数
    private String negative_num;//踩数量
    private String reply_num;//该动态下的评论数
    /**
     * Integer flags may be null, and unboxing a null one throws.
     */
    private Integer is_self;//是否当前用户自己的动态
    private String is_dig;//是否已经点过赞
    private String images;//该动态对应的图片
    private String star;//该动态样式
    private Integer dig_status;//用户点赞状态
    private String user_tag;//用户标签
    private String user_tagcolor;//标签颜色
    private String article_id;//对应文章id
    private String type;//类型
    private Integer is_private;//是否私密动态
    private Integer can_read;//是否可查看动态
    private String message;//评论

    private List<Comment> commentlist;
    private CommentReply reply;//被引用的评论
    private Anonymous anonymous;

}
