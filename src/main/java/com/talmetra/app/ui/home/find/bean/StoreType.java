/*
 * Holds one store category: its id, name, map and list images, and coordinates kept as strings.
 */
package com.talmetra.app.ui.home.find.bean;

import lombok.Data;

@Data
public class StoreType {
    // 分类
    private String tid;
    private String name;
    // 地图logo
    private String map_image;
    // 列表图标
    private String list_image;

    // 经纬度
    private String x;
    private String y;
}
