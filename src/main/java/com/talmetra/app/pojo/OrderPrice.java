/*
 * Groups a PriceInfo breakdown, labelled price entries and two pay totals into one value.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class OrderPrice {
    private PriceInfo list;
    private List<OrderInfoItem> price_list;
    private BigDecimal pay_price_rmb;
    private BigDecimal pay_price_ou;
}
