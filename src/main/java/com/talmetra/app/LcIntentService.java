/*
 * Receives Getui push events for the app. When a client id arrives it is kept in
 * ConfigManager.mClientid, which setUser reuses on logout, and bound to the server right away.
 * Each transparent message's payload is parsed as JSON and turned into a system notification whose
 * tap target comes from PublicFunction.getIntent. The remaining callbacks do nothing.
 */
package com.talmetra.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.yohoutils.StringUtil;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.talmetra.app.utils.PublicFunction;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LcIntentService extends GTIntentService {
    /**
     * Pid, online state, command results and notification arrival or clicks are all ignored.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // Bytes are decoded with the platform default charset; a payload that is not valid
            // JSON leaves jo null, so showNotification posts nothing.
            String data = new String(payload);
            JSONObject jo = null;
            try {
                jo = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showNotification(jo);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        ConfigManager.mClientid = clientid;
        Log.d("SSS", "onReceiveClientId  clientid :" + clientid);
        // Bind results are ignored; a failed bind is not retried here.
        NormalManager.instance().bindGetuiClientID(clientid, new ContentListener<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onSuccess(String message) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    /**
     * The title comes from key "n" and the text from key "c", each with a built-in fallback when
     * missing or empty; no notification is posted when getIntent returns null.
     */
    private void showNotification(JSONObject json) {
        if (json != null) {
            NotificationManager manger = (NotificationManager) getSystemService("notification");
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            String title = json.optString("n");
            if (StringUtil.isEmpty(title)) {
                title = "撩城在等你";
            }
            String contentString = json.optString("c");
            if (StringUtil.isEmpty(contentString)) {
                contentString = "你有一条未读通知,点击查看";
            }
            Intent intent = PublicFunction.getIntent(this, json);
            if (intent != null) {
                // Request code and notification id are drawn separately from 0 to 9999, so
                // successive pushes usually get distinct PendingIntents and stack as separate
                // notifications instead of replacing one another.
                Random rand = new Random();
                int nId = rand.nextInt(10000);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), nId, intent, 134217728);
                builder.setContentIntent(pendingIntent).setWhen(System.currentTimeMillis()).setSmallIcon(R.mipmap.push).setAutoCancel(true).setContentTitle(title).setContentText(contentString);
                Notification mNotification = builder.getNotification();
                mNotification.defaults = 1;
                // The LED blinks in the main red colour, 500 ms on and 500 ms off.
                mNotification.ledARGB = getResources().getColor(R.color.main_red);
                mNotification.ledOnMS = 500;
                mNotification.ledOffMS = 500;
                int msgID = rand.nextInt(10000);
                manger.notify(msgID, mNotification);
            }
        }
    }
}
