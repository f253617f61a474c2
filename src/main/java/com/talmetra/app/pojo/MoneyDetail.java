/*
 * Holds one fee record, with Lombok @Data generating getters, setters, equals, hashCode and
 * toString.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 费用详情
 */
@Data
public class MoneyDetail {
    private String id;
    private String des;
    private String create_time;
    private String type;
    private String user_id;
    /**
     * The amount is a BigDecimal, while total below is kept as a String.
     */
    private BigDecimal value;
    private String total;

}
