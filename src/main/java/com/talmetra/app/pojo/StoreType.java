/*
 * Lombok generates the getters and setters, so the JSON keys map onto the field names as written.
 */
package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 商城首页的店铺分类入口（store_types）
 */
@Data
public class StoreType {
    private String image;
    private String name;
    /**
     * Non-empty: the id of the one store this entry opens.
     */
    private String desc;
    private String store_type;
}
