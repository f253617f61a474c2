/*
 * Carries the uid, nickname and avatar of a quoted comment's author.
 */
package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 回复下的评论
 */
@Data
public class CommentReply {
    private String uid;
    private String nickname;//用户昵称
    private String avatar;//用户头像
}
