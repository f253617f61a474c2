/*
 * Base screen that the app's activities extend. onCreate reports app start to the Umeng push
 * agent, stores itself in a static field and builds a handler. The handler logs error and confirm
 * messages, and for a UI-change message it runs a ClickEvent callback packed in a map.
 * displayError, displayHttpInterfaceError and ChangeUIAfterHttp only post messages to that
 * handler, so they need onCreate to have run first. Other helpers open the web explorer fragment
 * or build intents that host a fragment inside MainActivity.
 */
package com.talmetra.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.talmetra.app.MainActivity;
import com.talmetra.app.ui.base.BaseFragmentActivity;
import com.talmetra.app.ui.common.QDWebExplorerFragment;
import com.talmetra.app.utils.ClickEvent;
import com.talmetra.app.utils.LogUtil;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.arch.QMUIFragmentActivity;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.json.JSONObject;

@Data
public class BaseActivity extends BaseFragmentActivity implements View.OnClickListener {
  public static String TAG = BaseActivity.class.getSimpleName();
  /**
   * Message codes: displayError posts 1 and ChangeUIAfterHttp posts 3, and the handler from
   * onCreate reads all three.
   */
  public static final int ERROR_DIALOG_MSG = 1;
  public static final int CONFIRM_DIALOG_MSG = 2;
  public static final int CHANGE_UI_AFTER_HTTP = 3;
  /**
   * Set in onCreate, so it holds the most recently created BaseActivity and is null before any has
   * been created.
   */
  private static com.talmetra.app.activity.BaseActivity activity;
  /**
   * Bundle keys shared by go2Webview and createWebExplorerIntent for the web fragment's arguments.
   */
  public static final String EXTRA_URL = "EXTRA_URL";
  public static final String EXTRA_TITLE = "EXTRA_TITLE";

  private TextView navTitle = null;
  private ImageButton logoImgBtn = null;
  private ImageButton messageBtn = null;
  private Button modifyBtn = null;
  private ImageButton addtaskBtn = null;

  private WeakReference<Context> mContext;
  private WeakHandler mHandler;

  /**
   * Returns null until onCreate has built the handler.
   */
  protected com.badoo.mobile.util.WeakHandler getMHandler() {
    return mHandler;
  }

  /**
   * 是否显示 保存 不然就是添加
   */
  public void isShowModifySubmitBtn(boolean isShow) {
    if (isShow) {
      // GONE rather than INVISIBLE, so a hidden button also gives up its layout space.
      modifyBtn.setVisibility(View.VISIBLE);
    } else {
      modifyBtn.setVisibility(View.GONE);
    }
  }

  /**
   * 是否显示添加任务按钮
   */
  public void isShowAddTaskBtn(boolean isShow) {
    if (isShow) {
      addtaskBtn.setVisibility(View.VISIBLE);
    } else {
      addtaskBtn.setVisibility(View.GONE);
    }
  }

  public void init(String title, boolean isShowBtn, boolean isShowAddtaskBtn) {}

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PushAgent.getInstance(this).onAppStart();
    activity = this;
    mContext = new WeakReference<Context>(this);
    // The handler is created on the main thread, so every posted message is handled there, even
    // when it was posted from a background thread.
    mHandler = new WeakHandler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
        if (message.what == ERROR_DIALOG_MSG) {
          // The text is read with toString, so obj must not be null for this code.
          LogUtil.e(message.obj.toString(), "", 80);
        }
        if (message.what == CONFIRM_DIALOG_MSG) {
          try {
            // Unlike the error branch, a failure here is caught and the message still counts as
            // handled.
            LogUtil.e(message.obj.toString(), "", 80);
          } catch (Exception e) {
            return true;
          }

        }
        if (message.what == CHANGE_UI_AFTER_HTTP) {

          // The map is built by ChangeUIAfterHttp, which stores the callback under the key
          // "clickcallback".
          Map<String, Object> map = (Map<String, Object>) message.obj;
          ClickEvent callback = (ClickEvent) map.get("clickcallback");
          callback.ClickCallBack();
        }

        // Every message, including one with an unknown code, is reported as handled.
        return true;
      }
    });
  }

  @Override
  public int getContextViewId() {
    // 0 means no fragment container; subclasses that host fragments return their container id.
    return 0;
  }

  public static BaseActivity getMyActivity() {
    return activity;
  }

  public void go2Webview(String url) {
    go2Webview(url, "");
  }

  /**
   * Packs the url and title under EXTRA_URL and EXTRA_TITLE, then pushes the web fragment into
   * this activity's own container.
   */
  public void go2Webview(String url, String title) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_URL, url);
    bundle.putString(EXTRA_TITLE, title);
    QMUIFragment fragment = new QDWebExplorerFragment();
    fragment.setArguments(bundle);
    startFragment(fragment);
  }

  @Override
  public void onClick(View v) {}

  public void startActivityDefault(Context context, Class<? extends Activity> clazz, Bundle... bundle) {
  }

  /**
   * 嵌套http消息错误
   */
  public void displayHttpInterfaceError(JSONObject jsonObject) {
    // If "statusMsg" is missing, getString throws, the exception is swallowed and nothing is
    // shown.
    try {
      String msg = jsonObject.getString("statusMsg");
      displayError(msg);
    } catch (Exception e) {

    }
  }

  /**
   * http消息错误回调更改主UI
   */
  public void ChangeUIAfterHttp(ClickEvent event) {
    // The event is wrapped and posted rather than called at once, so its callback runs later on
    // the main thread's queue.
    Map<String, Object> map = new HashMap<String, Object>();
    map.put("clickcallback", event);
    Message msg = Message.obtain();
    msg.what = CHANGE_UI_AFTER_HTTP;
    try {
      msg.obj = map;
    } catch (Exception e) {}
    getMHandler().sendMessage(msg);
  }

  /**
   * http消息错误提示
   */
  public void displayError(String errorStr) {
    Message msg = Message.obtain();
    msg.what = ERROR_DIALOG_MSG;
    try {
      msg.obj = errorStr;
    } catch (Exception e) {

    }
    getMHandler().sendMessage(msg);
  }

  /**
   * Uses the same keys as go2Webview, but returns an intent that opens MainActivity with the web
   * fragment.
   */
  public static Intent createWebExplorerIntent(Context context, String url, String title) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_URL, url);
    bundle.putString(EXTRA_TITLE, title);
    return of(context, QDWebExplorerFragment.class, bundle);
  }

  /**
   * Both overloads let MainActivity host the given fragment class; this one passes no arguments.
   */
  public static Intent of(Context context, Class<? extends QMUIFragment> fragmentClass) {
    return QMUIFragmentActivity.intentOf(context, MainActivity.class, fragmentClass);
  }

  public static Intent of(Context context, Class<? extends QMUIFragment> fragmentClass, Bundle bundle) {
    return QMUIFragmentActivity.intentOf(context, MainActivity.class, fragmentClass, bundle);
  }
}
