package com.talmetra.app.pojo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 订单
 */
@Data
public class MeOrder {

    //订单id
    private String order_id;
    //编号
    private String order_number;
    //时间
    private String create_time;
    //支付方式
    private String pay_type;
    //商品总数
    private int product_total;
    //支付人民币
    private BigDecimal pay_price_rmb ;
    //支付鸥
    private BigDecimal pay_price_ou ;
    //利率
    private BigDecimal rate ;
    //店铺信息
    private Store store_info ;
    //订单状态
    private OrderStatus order_status ;
    //商品信息
    private List<Product> products ;
    /**
     * 商品快照url
     */
    private String snapshot;


}
