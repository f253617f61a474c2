/*
 * Lombok's @Data generates the accessors from the field names exactly as written, underscores
 * included, for example getStore_id and getBasic_freight. It also generates equals and hashCode
 * over all fields.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 店铺列表 / 搜索结果中的一行：店铺信息 + 推荐商品或命中的商品
 */
@Data
public class StoreSearch {

    private String store_id;
    private String name;
    private String image;
    /**
     * Boxed, so null when unset.
     */
    private Integer score;
    private String desc;
    /**
     * 满多少包邮
     */
    private Integer full;
    /**
     * 基础运费
     */
    private BigDecimal basic_freight;
    /**
     * Uses the same element type as products.
     */
    private List<RecommonProduct> recommen_products;
    /**
     * 搜索命中的商品
     */
    private List<RecommonProduct> products;
}
