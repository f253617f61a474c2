/*
 * Opens a web page in a fragment: it reads the "url" and "title" extras, as set by
 * LauncherActivity's startWebview, and passes them to go2Webview.
 */
package com.talmetra.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talmetra.app.R;

public class WebviewActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Like the launch screen, it closes when the intent only brought the task forward.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }
    Bundle bundle = getIntent().getExtras();
    // Requires the extras to be present, since getExtras has no null check here.
    String url = bundle.getString("url");
    String title = bundle.getString("title");
    go2Webview(url, title);
  }

  @Override
  public int getContextViewId() {
    return R.id.liaocheng;
  }

}
