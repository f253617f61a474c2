package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 分享链接
 */
@Data
public class Link {

    /**
     * Lombok accessors keep underscores: getWx_title, getWx_image, getWx_desc.
     */
    private String wx_title;    // 标题
    private String wx_image;    // 图片
    private String wx_desc;     // 描述


}
