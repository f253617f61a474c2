/*
 * Pairs a city id with its name; Lombok @Data generates accessors.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class LCCity {
    private String city_id;
    private String city_name;
}
