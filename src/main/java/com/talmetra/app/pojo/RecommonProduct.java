/*
 * Plain data holder for one recommended product's identity, display data, prices and view size,
 * with accessors and equality generated by Lombok's @Data.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RecommonProduct {

    private String product_id;
    private String store_id;
    private String product_type;
    private String image;
    private String name;
    private BigDecimal price;
    private BigDecimal source_price;
    /**
     * Primitive int, so it reads 0 when unset.
     */
    private int viewWidth;
    private int viewHeight;
}
