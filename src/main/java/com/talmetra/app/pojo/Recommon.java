/*
 * Lombok @Data block that groups RecommonProduct entries under an image, a colored title, a
 * subtitle and a store id.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class Recommon {

    private String image;
    private String title;
    private String title_color;
    private String vice_title;
    private String vice_title_color;
    private String store_id;
    private List<RecommonProduct> products;
    /**
     * These are plain ints, so an unset width or height reads as 0.
     */
    private int viewWidth;
    private int viewHeight;


}
