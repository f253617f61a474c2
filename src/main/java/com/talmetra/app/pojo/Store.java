/*
 * Data holder for a store's details, basic freight, service status, share data and two product
 * lists, with accessors generated by Lombok's @Data.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class Store {

    private String store_id;
    private String name;
    private String store_name;
    private String image;
    /**
     * Boxed Integer, so score stays null when unset, unlike a primitive int.
     */
    private Integer score;
    private String desc;
    private Integer full;
    private BigDecimal basic_freight;
    private String shopping_remind;
    private List<RecommonProduct> recommen_products;
    private Share share;
    private List<Product> products;
    private String wlcontent;
    private String ddcontent;
    private String is_onservice;
    private String servicemsg;
}
