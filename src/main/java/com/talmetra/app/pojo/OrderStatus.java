/*
 * Pairs a numeric status code with a display name and color.
 */
package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 订单状态
 */
@Data
public class OrderStatus {

    private int status;
    private String name;
    private String color;
}
