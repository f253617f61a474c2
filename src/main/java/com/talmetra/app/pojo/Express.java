/*
 * Holds one shipment's tracking number, status, link, sender and receiver info, and its list of
 * tracking events.
 */
package com.talmetra.app.pojo;

import java.util.List;

import lombok.Data;

@Data
public class Express {
    private String tracking_number;

    /**
     * 运输状态
     */
    private String tracking_status;

    private String url;
    /**
     * 发货人，收货人信息
     */
    private StoreInfo storeinfo;
    /**
     * 物流信息
     */
    private List<ExpressTrack> tracking_info;

}
