/*
 * Lombok @Data bean of four strings; the explicit getters stop Lombok generating its own, and
 * because Lombok's equals, hashCode and toString read through getters, editing one changes those
 * too.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class BannerDto {
    /**
     * image
     */
    private String image;
    /**
     * url
     */
    private String url;
    /**
     * type
     */
    private String type;
    /**
     * val
     */
    private String val;

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
