/*
 * Holds one liker's uid, avatar and nickname; Lombok generates accessors.
 */
package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 点赞者
 */
@Data
public class Dig {
    private String uid;
    private String avatar;//头像
    private String nickname;//昵称
}
