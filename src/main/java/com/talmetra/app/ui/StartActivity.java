/*
 * Splash screen that starts the push and analytics services and kicks off NormalManager
 * initialisation. After about 1.5 seconds it hands over to AdActivity and finishes itself.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.talmetra.app.LCApplication;
import com.talmetra.app.LcIntentService;
import com.talmetra.app.PushService;
import com.talmetra.app.R;
import com.talmetra.app.controller.NormalManager;
import com.talmetra.app.request.ContentListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class StartActivity extends Activity
{
  /**
   * While this is false the countdown keeps ticking. Once it is true, run stops rescheduling
   * itself and never calls loadUI.
   */
  private Boolean mIsClickAd = Boolean.valueOf(false);
  private TextView vTime = null;
  private Intent mIntent = null;
  private Handler mHandler = new Handler();
  private int mSec = 1500;

  /**
   * Ticks every 100 ms and takes 100 from mSec each time. Starting from 1500, the fifteenth tick
   * reaches 0 and calls loadUI, which gives about 1.5 seconds.
   */
  Runnable mRunnable = new Runnable() {
    public void run() {
      if (!mIsClickAd.booleanValue()) {
        mSec -= 100;
        if (mSec <= 0)
          loadUI(null);
        else
          mHandler.postDelayed(this, 100L);
      }
    }
  };

  public void onCreate(Bundle savedInstanceState)
  {
    // Push setup uses the application context and runs before super.onCreate.
    PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
    PushManager.getInstance().registerPushIntentService(getApplicationContext(), LcIntentService.class);

    // Automatic activity tracking is turned off; onResume and onPause instead report this screen's
    // page start and end by name.
    MobclickAgent.openActivityDurationTrack(false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);
    this.vTime = ((TextView)findViewById(R.id.time));
    init();
    delayTime();
    // The countdown label is hidden (View.GONE), but the timer still runs.
    this.vTime.setVisibility(8);
  }

  private void init()
  {
    // All callbacks are empty, so the splash carries on with its timer whether this call succeeds
    // or fails.
    NormalManager.instance().init(new ContentListener<JSONObject>() {
      public void onError(String msg) {
      }

      public void onPreExecute() {
      }

      public void onSuccess(JSONObject result) {
      }
    });
  }

  private void delayTime() {
    this.mHandler.postDelayed(this.mRunnable, 100L);
  }

  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("StartActivity");
    MobclickAgent.onResume(this);
  }

  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("StartActivity");
    MobclickAgent.onPause(this);
  }

  protected void onDestroy() {
    // Removing the pending runnable stops the countdown from calling loadUI after the activity is
    // destroyed.
    this.mHandler.removeCallbacks(this.mRunnable);
    super.onDestroy();
  }

  private void loadUI(Intent intent) {
    Intent adIntent = new Intent(getApplicationContext(), AdActivity.class);
    if (intent != null) {
      // A non-null intent is stored in LCApplication.mHashMap under "info". AdActivity itself is
      // started without extras.
      LCApplication.mHashMap.put("info", intent);
    }
    startActivity(adIntent);
    finish();
    // Applied right after finish, so the switch to AdActivity uses the alpha_in and alpha_out
    // animations.
    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
  }
}
