/*
 * Lombok @Data bean of address fields with a nullable Integer id; its property names differ from
 * AddressDbDto's (firstName/firstname, phone/mobile, zipcode/plz), so a copy that matches by name
 * would skip those pairs.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class AddressDto {
    private Integer id;
    /**
     * firstName
     */
    private String firstName;
    /**
     * lastName
     */
    private String lastName;
    /**
     * other
     */
    private String other;
    /**
     * street
     */
    private String street;
    /**
     * no
     */
    private String no;
    /**
     * zipcode
     */
    private String zipcode;
    /**
     * city
     */
    private String city;
    /**
     * province
     */
    private String province;
    /**
     * country
     */
    private String country;
    /**
     * phone
     */
    private String phone;
    /**
     * email
     */
    private String email;
    /**
     * addNo
     */
    private String addNo;

    /**
     * Explicit getters like this one suppress Lombok's, and Lombok's equals, hashCode and toString
     * read through getters by default, so changing a getter's body changes those results too.
     */
    public Integer getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getOther() {
        return other;
    }

    public String getStreet() {
        return street;
    }

    public String getNo() {
        return no;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddNo() {
        return addNo;
    }
}
