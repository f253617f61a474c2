/*
 * A latitude and longitude pair; the generated constructor takes lat first, then lng.
 */
package com.talmetra.app.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Postion {
    private Double lat;
    private Double lng;
}
