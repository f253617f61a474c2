/*
 * Holds bank name, IBAN, BIC and account name for a euro transfer, plus orderlast6num.
 */
package com.talmetra.app.pojo;

import lombok.Data;

@Data
public class EuroTransferParam {
    private String bankname;
    private String iban;
    private String bic;
    private String accountname;
    private String orderlast6num;
}
