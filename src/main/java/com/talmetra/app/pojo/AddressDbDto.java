/*
 * Serializable Lombok @Data bean of address fields plus two Integer keys; the hand-written getters
 * take precedence because Lombok skips any accessor already declared, while setters, equals,
 * hashCode and toString are generated.
 */
package com.talmetra.app.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class AddressDbDto implements Serializable {
    /**
     * Boxed Integer rather than int, so id and uid are null on a freshly built bean, and unboxing
     * them unchecked throws NullPointerException.
     */
    private Integer id;

    private Integer uid;
    /**
     * name
     */
    private String name;
    /**
     * mobile
     */
    private String mobile;
    /**
     * country
     */
    private String country;
    /**
     * province
     */
    private String province;
    /**
     * city
     */
    private String city;
    /**
     * area
     */
    private String area;
    /**
     * addr
     */
    private String addr;
    /**
     * email
     */
    private String email;
    /**
     * plz
     */
    private String plz;
    private String co;
    private String firstname;
    private String lastname;
    private String extno;

    public Integer getId() {
        return id;
    }

    public Integer getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddr() {
        return addr;
    }

    public String getEmail() {
        return email;
    }

    public String getPlz() {
        return plz;
    }

    public String getCo() {
        return co;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getExtno() {
        return extno;
    }
}
