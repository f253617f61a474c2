/*
 * STAND-IN for the QQ open SDK, which is not served here: the error a request reports to its
 * IUiListener.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
