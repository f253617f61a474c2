/*
 * Holds one tracking event of a shipment; Lombok @Data generates getters, setters, equals,
 * hashCode and toString from these fields.
 */
package com.talmetra.app.pojo;

import lombok.Data;

/**
 * 这个是物流信息的实体类
 */
@Data
public class ExpressTrack {
    /**
     * 时间
     */
    private String Date;
    /**
     * 相应的描述
     */
    private String StatusDescription;
    /**
     * 物流状态详情
     */
    private String Details;
    /**
     * 物流状态
     */
    private String checkpoint_status;

    private String substatus;

    private String logistic_number;

    /**
     * 邮政编码
     */
    private String tracking_postal_code;

    /**
     * 类型
     */
    private String tracking_type;
}
