/*
 * Price breakdown held by OrderPrice.list, with every amount as BigDecimal.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class PriceInfo {
    private BigDecimal sum_price;
    private BigDecimal freight;
    private BigDecimal derate;
    private BigDecimal pay_price_rmb;
    private BigDecimal pay_price_ou;
    private BigDecimal real_price;
    /**
     * Kept as a String, so it must be parsed before any arithmetic.
     */
    private String rate;
    private BigDecimal user_money;
}
