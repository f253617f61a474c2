/*
 * Lombok @Data holder that pairs an image string with a url string.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class RecommenFind {
    private String find_image;
    private String url;
}
