/*
 * Lombok @Data pair that ties a product_type code to a name.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class ProductType {
    private String product_type;
    private String name;
}
