/*
 * Plain string holder whose accessors, equals, hashCode and toString are generated by Lombok's
 * @Data.
 */
package com.talmetra.app.wxapi;

import lombok.Data;

@Data
public class WXPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String packageValue;
    private String noncestr;
    private String sign;
    private String timestamp;
}
