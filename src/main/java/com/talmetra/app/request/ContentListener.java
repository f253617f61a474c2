/*
 * A screen subclasses this once per request to receive its callbacks. Only onNetWorkError has a
 * default body, so subclasses must implement the other three.
 */
package com.talmetra.app.request;

import com.talmetra.app.utils.UIUtil;

/**
 * Result of one controller call, delivered on the main thread: onPreExecute when the request
 * starts, then onSuccess or onError. When there is no data connection only onNetWorkError is
 * called, at once, and it shows the network error message unless a screen overrides it.
 */
public abstract class ContentListener<T> {

    public abstract void onPreExecute();

    public abstract void onSuccess(T result);

    public abstract void onError(String msg);

    public void onNetWorkError() {
        UIUtil.showNetErrorMessage();
    }
}
