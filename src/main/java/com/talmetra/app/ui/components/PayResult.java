/*
 * Holds the memo, result and status fields of a payment result, with Lombok generating getters,
 * setters, equals, hashCode and toString.
 */
package com.talmetra.app.ui.components;

import lombok.Data;

@Data
public class PayResult {
    private String memo;
    private String result;
    private String resultStatus;
}
