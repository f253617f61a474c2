/*
 * Receives the result of a Tencent QQ SDK share. Errors and cancellation show a short message, and
 * a completed share's response is cast to JSONObject and only logged.
 */
package com.talmetra.app.utils;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQShareListener implements IUiListener {
    @Override
    public void onError(UiError arg0) {
        UIUtil.showShortMessage(arg0.errorMessage);
    }

    @Override
    public void onComplete(Object arg0) {
        JSONObject jo = (JSONObject) arg0;
        if (null != jo) {
            Log.d("sss", "sss==" + jo.toString());
        }
    }

    @Override
    public void onCancel() {
        UIUtil.showShortMessage("用户取消分享");
    }
}
