/*
 * STAND-IN for the QQ open SDK, which is not served here: the listener a QQ share or sign-in
 * request reports to.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
