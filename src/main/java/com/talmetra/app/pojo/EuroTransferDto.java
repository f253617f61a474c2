/*
 * Pairs the pay_type string with its euro transfer data.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class EuroTransferDto {
    private String pay_type;
    private EuroTransferData pay_data;
}
