/*
 * Receives the push token issued by the Huawei push library, logs it under TAG and saves it in
 * shared storage under the key "storage_im_token".
 */
package com.talmetra.app.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.talmetra.app.utils.SPStorageUtils;

public class HWPushReceiver extends PushReceiver {
    public static String TAG = HWPushReceiver.class.getSimpleName();


    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.i(TAG, "onToken:" + token);
        SPStorageUtils.put(context, "storage_im_token", token);
    }
}
