/*
 * Holds a product's id, name and image with its SKU list; Lombok generates its accessors.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class SnapshotProduct {

    private String id;

    private String name;

    private String image;

    private List<ProductSku> sku_infos;

}
