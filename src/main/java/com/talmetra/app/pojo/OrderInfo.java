/*
 * Holds one order's summary, its store and its product list; Lombok's @Data generates the getters,
 * setters, equality and toString.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class OrderInfo {
    private String order_id;
    private String order_number;
    private String order_status;
    private String create_time;
    private String pay_type;
    private int product_total;
    private BigDecimal pay_price_rmb;
    private Store store_info;
    private List<Product> products;
}
