/*
 * Handles clicks on Umeng offline push notifications. onMessage sets the badge, reads the "body"
 * JSON, parses its "extra" field into a PushDto and copies its t and v values into a bundle. For
 * the MESSAGE_LIST type it also clears the unread-message marker. It then starts MainActivity with
 * that bundle and posts a sticky refresh event.
 */
package com.talmetra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talmetra.app.MainActivity;
import com.talmetra.app.push.PushDto;
import com.talmetra.app.ui.base.EventBusMsg;
import com.talmetra.app.utils.SPStorageUtils;
import com.umeng.message.UmengNotifyClickActivity;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class OfflinePushActivity extends UmengNotifyClickActivity {
  private static String TAG = OfflinePushActivity.class.getName();
  private Bundle bundle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.e(TAG, "dddddddddddddddd");
  }

  @Override
  public void onMessage(Intent intent) {

    super.onMessage(intent);
    // The badge is set before parsing, so it is recorded even when the body is empty.
    SPStorageUtils.setBadge(getApplicationContext());
    String body = intent.getStringExtra("body");
    Log.e(TAG, "###############msg:" + body);
    if (StringUtils.isNotEmpty(body)) {
      JSONObject json = JSONObject.parseObject(body);
      String extra = json.getString("extra");
      if (StringUtils.isNotEmpty(extra)) {
        PushDto dto = JSONObject.parseObject(extra, PushDto.class);
        if (dto != null) {
          Log.e(TAG, dto.getT());
          Bundle bundle = new Bundle();
          bundle.putString("t", dto.getT());
          bundle.putString("v", dto.getV());
          // The bundle is kept in a field, so a later message to this instance that has no usable
          // extra still passes on the previous t and v values.
          this.bundle = bundle;
          // 清除未读消息标记
          if ("MESSAGE_LIST".equals(dto.getT())) {
            SPStorageUtils.remove(getApplicationContext(), "storage_is_read_unread_msg");
          }
        }
      }
    }
    Intent intent2ThirdActivity = new Intent(getApplicationContext(), MainActivity.class); // 启动MainActivity
    // NEW_TASK is required because the activity is started from the application context rather
    // than an activity.
    intent2ThirdActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (bundle != null) {
      intent2ThirdActivity.putExtras(bundle);
      Log.e(TAG, bundle.getString("t"));
    }
    startActivity(intent2ThirdActivity);

    // Sticky, so a subscriber that registers after this point still receives the refresh.
    EventBus.getDefault().postSticky(new EventBusMsg("ebus_refresh_msg_info", ""));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.i("ooooooo", "onNewIntent");
  }
}
