/*
 * Lombok @Data record for one SKU of a product, holding its image, stock, numbers and BigDecimal
 * prices next to the store and product ids.
 */
package com.talmetra.app.pojo;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProductSku {
    private String sku_id;// 商品规格ID
    private String store_id;
    private String product_id;
    private String image;
    private String name; // SKU名称
    private String stock;
    private String product_name;//商品名称
    private BigDecimal price;
    private BigDecimal source_price;
    private String number;
    private String platform_number;//平台编号

}
