package com.talmetra.app.pojo;

/**
 * 物流详情里的店铺信息（发货人 / 收货说明 wlcontent 等），字段同 Store。
 */
public class StoreInfo extends Store {
}
