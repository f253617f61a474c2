/*
 * Lombok's @Data generates getters, setters, equals, hashCode and toString for these four strings.
 */
package com.talmetra.app.push;

import lombok.Data;

@Data
public class PushDto {
    private String t;

    private String v;

    private String c;

    private String m;
}
