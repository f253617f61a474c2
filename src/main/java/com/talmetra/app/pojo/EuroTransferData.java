/*
 * Wraps a boolean ret flag with the euro transfer details.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class EuroTransferData {
    private Boolean ret;
    private EuroTransferParam info;
}
