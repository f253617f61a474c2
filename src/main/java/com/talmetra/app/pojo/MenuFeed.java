package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 菜单链接
 */
@Data
public class MenuFeed {

    //类型
    private String type;
    /**
     * 图片
     */
    private String image;
    /**
     * 二维码类型
     */
    private String qr_type;
    //具体
    private String val;
    //描述
    private String desc;

}
