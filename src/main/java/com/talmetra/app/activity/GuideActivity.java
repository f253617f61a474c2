/*
 * Screen that shows the guide: at creation it starts GuideFragment inside the container whose id
 * getContextViewId returns.
 */
package com.talmetra.app.activity;

import android.os.Bundle;

import com.talmetra.app.R;
import com.talmetra.app.ui.guide.GuideFragment;

public class GuideActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    startFragment(new GuideFragment());
  }

  @Override
  public int getContextViewId() {
    return R.id.liaocheng;
  }

}
