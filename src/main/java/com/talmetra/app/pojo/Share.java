/*
 * Holds the title, URL, description and image used to share something; Lombok generates its
 * accessors.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class Share {

    private String title;
    private String url;
    private String desc;
    private String image;
}
