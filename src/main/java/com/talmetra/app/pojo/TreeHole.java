/*
 * Plain data holder of text and display fields. Lombok's @Data generates accessors, equals,
 * hashCode and toString.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class TreeHole {
    private String title;
    private String attribute;
    private String content;
    private String  id;
    private String name;
    private String ico;
    private String color;


}
