/*
 * Lombok's @Data generates the accessors, equals, hashCode and toString for a product record that
 * nests its SKUs, share data and store details.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class Product {

    private String product_id;
    private String store_id;
    private String product_type;
    private List<String> image;
    private String name;
    private BigDecimal price;
    private BigDecimal source_price;
    private List<ProductSku> product_sku;

    private Share share;
    private Store store_info;
    private String content; // 商品内容
    private int num;

    private String type;

    /**
     * For this boolean, Lombok names the accessors isTitle() and setTitle(), so the setter drops
     * the is prefix.
     */
    private boolean isTitle;
    private String is_show;
    private String is_sku;
    private String limit_buy;
    private String curType;

}
