/*
 * Gathers one order's sections into a single object: nested order, store, status, address and
 * price objects plus lists of info items and products; @Data supplies accessors.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class Order {
    private OrderInfo order_info;
    // 店铺信息
    private Store store_info;
    private OrderStatus order_status;
    // 收货地址
    private Address address;
    // 用户地址
    private Address address_info;
    // 订单信息
    private List<OrderInfoItem> order_info_list;
    // 物品数组
    private List<Product> product_info;

    private PriceInfo price_info;
    /**
     * Uses the same OrderInfoItem type as order_info_list and pay_info_list, so all three lists
     * hold entries of one shape.
     */
    private List<OrderInfoItem> price_info_list;
    // 付款信息
    private List<OrderInfoItem> pay_info_list;
    // 客服
    private String customer_service;
    // 当前状态商品
    private List<Product> product_info_current;
    private String tracking_number;
    private String timestamp;
    private String snapshot;
    private String tracking_info;
}
