/*
 * Lombok @Data contact bean; getEmail is hand-written, other accessors are generated.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class Address {
    private String email;
    private String mobile;
    private String name;
    private String address;

    public String getEmail() {
        return email;
    }
}
