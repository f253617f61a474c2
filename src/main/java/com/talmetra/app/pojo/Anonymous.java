/*
 * Lombok @Data bean of three strings; hand-written getters replace Lombok's, which still supplies
 * setters and equality.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class Anonymous {
    private String color;
    private String ico;
    private String name;

    public String getColor() {
        return color;
    }

    public String getIco() {
        return ico;
    }

    public String getName() {
        return name;
    }
}
