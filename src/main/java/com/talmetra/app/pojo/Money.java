package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

/**
 * 费用明细
 */
@Data
public class Money {

    //总金额
    private String totalmoney;
    //详情
    private List<MoneyDetail> moneydetail;


}
