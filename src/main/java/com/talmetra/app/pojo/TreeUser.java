/*
 * Display fields held by Tree's user field. Lombok's @Data generates accessors and value equality.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class TreeUser {
    private String color;
    private String name;
    private String ico;
}
