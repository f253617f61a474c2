/*
 * Carries status, country and country code strings with Lombok-generated accessors.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class IpDto {
    private String status;
    private String country;
    private String countryCode;
}
