package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 标签评价
 */
@Data
public class Evaluate {
    /**
     * Lombok equality covers id, name and val, not id alone.
     */
    private String id;//评价id
    private String name;//评价名称
    private String val;//评价值
}
