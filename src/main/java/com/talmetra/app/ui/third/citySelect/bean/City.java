package com.talmetra.app.ui.third.citySelect.bean;

import lombok.Data;

/**
 * 城市（服务器初始化数据中的 city.hot / city.list 条目）
 */
@Data
public class City {
    /**
     * 城市id
     */
    private int id;
    /**
     * 中文名
     */
    private String name_cn;
    /**
     * 所属分组：“热门”或首字母 A-Z
     */
    private String letter;
}
