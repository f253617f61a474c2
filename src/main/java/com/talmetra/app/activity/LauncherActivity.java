/*
 * Launch screen that runs three independent steps. A background thread looks up the device's
 * public-IP country, the privacy gate runs, and an init request stores the server data and a
 * flattened city list. The gate shows the privacy dialog until a stored agreement exists, and
 * confirming it saves "1" and calls goNext. goNext asks for storage permissions on a first visit
 * and then opens the guide. Otherwise it opens the welcome page when a boot image is cached, or
 * else the last visited or main page, and then finishes this screen.
 */
package com.talmetra.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talmetra.app.MainActivity;
import com.talmetra.app.R;
import com.talmetra.app.pojo.IpDto;
import com.talmetra.app.service.HttpService;
import com.talmetra.app.service.module.CommonService;
import com.talmetra.app.ui.components.dialog.UserPrivacyDialog;
import com.talmetra.app.ui.third.citySelect.bean.City;
import com.talmetra.app.utils.BootPageUtil;
import com.talmetra.app.utils.DataServiceHandle;
import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.arch.QMUILatestVisit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

/**
 * 启动页
 *
 */
public class LauncherActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This flag means the intent only brought an existing task forward, so the screen closes
    // instead of running the launch flow over a running app.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }
    /** 获取ip */
    getPublicIp();
    // The IP lookup runs on its own thread, and neither this gate nor the init request waits for
    // it.
    guide();
    // Runs whether or not the privacy dialog is still open.
    initData();
  }
	
	private void guide() {
		// An empty value means no agreement has been stored; only the dialog's confirm button
		// writes "1".
		String privacy = (String) SPStorageUtils.get(getApplicationContext(), "storage_cur_privacy_agree", "");
		if(StringUtils.isEmpty(privacy)) {
			showDialog();
		}else {
			goNext();
		}
	}
	
	private void goNext() {
    initBootpage();

    String first = (String) SPStorageUtils.get(getApplicationContext(), "storage_cur_first", "");
		String privacy = (String) SPStorageUtils.get(getApplicationContext(), "storage_cur_privacy_agree", "");
		Log.e(TAG, "是否是第一次访问: " + first);

    // An empty first-visit flag together with a stored agreement takes the permission route to the
    // guide; any other case continues at once.
    if (StringUtils.isEmpty(first) && StringUtils.isNotEmpty(privacy)) {
      confirmPermission();
    } else {
      // The boot image is read now, while the refresh from initBootpage runs 10 seconds later, so
      // any refreshed image can only show on a later launch.
      if (getBootpage() != null) {
        startWelcomePage();
      } else {
        startMainPage();
      }
      // Finishing here means back navigation does not return to the launch screen.
      finish();
		}
	}
	
	private int showCount = 0;
	
	UserPrivacyDialog dialog;
	private void showDialog() {
		// A new dialog is built on each call, and the field keeps the latest one so that its
		// listeners dismiss the right instance.
		dialog = new UserPrivacyDialog(this);
		// Tapping outside does not close the dialog, so the user has to choose one of its buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setUserProtocol(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A nonzero count makes onResume build the dialog again on return from the page.
				showCount = 1;
				startWebview("http://www.website.example/m/default/common/userAgreement");
			}
		});
		
		dialog.setPrivacyProtocol(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showCount = 1;
				startWebview("http://www.website.example/m/default/common/privacyPolicy");
			}
		});
		
		// 关闭
		dialog.setCancel(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing ends the whole process rather than just this screen.
				System.exit(0);
			}
		});
		
		// 确定
		dialog.setConfirm(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Storing the agreement makes guide skip the dialog on later launches.
				SPStorageUtils.put(getApplicationContext(), "storage_cur_privacy_agree", "1");
				goNext();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// onResume also runs on the first start, when the count is still 0, so no dialog is shown
		// then; resetting it allows only one new dialog per page visit.
		if(showCount != 0) {
			showDialog();
			showCount = 0;
		}
	}
	
	private void startWebview(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		// Both links open with the same fixed title.
		bundle.putString("title", "用户协议");
		
		Intent intent = new Intent(getMyActivity(), WebviewActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

  private void startWelcomePage() {
    startActivity(new Intent(this, WelcomeActivity.class));
  }

  private void startMainPage() {
    // intentOfLatestVisit returns null when no last visited page is recorded, and then
    // MainActivity opens.
    Intent intent = QMUILatestVisit.intentOfLatestVisit(this);
    startActivity(intent == null ? new Intent(this, MainActivity.class) : intent);
  }

  private void startGuide() {
    Intent intent = QMUILatestVisit.intentOfLatestVisit(this);
    startActivity(intent == null ? new Intent(this, GuideActivity.class) : intent);
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(0, 0);// 去掉进入和退出的过渡动画
  }

  private void initData() {
    // The init request is sent with an empty JSON object, and its Error callback does nothing, so
    // data stored earlier stays in place.
    HttpService.commonService.init(new JSONObject(), new DataServiceHandle() {

      @Override
      public void Success(JSONObject json, String info) {
        SPStorageUtils.put(getApplicationContext(), "storage_init_data", json.toString());
        getCityData(json.toString());
      }

      @Override
      public void Error(JSONObject json) {}
    });
  }

  /**
   * Builds one list: hot cities first, with the hot label as their letter, then each A–Z group
   * tagged with its letter. For example, hot [X], A:[a1] and B:[] give [X, a1], because empty or
   * absent groups are skipped. When no city is stored yet, any entry whose Chinese name matches
   * the default_city string is saved as the current city.
   */
  public void getCityData(String str) {
    if (StringUtils.isNotEmpty(str)) {
      JSONObject json = JSONObject.parseObject(str);
      JSONObject city = json.getJSONObject("city");
      // 热门城市
      List<City> hots = JSONArray.parseArray(city.getString("hot"), City.class);
      for (City c : hots) {
        c.setLetter("热门");
      }
      // 字母列表
      JSONObject list = city.getJSONObject("list");
      // Only these 26 keys are read from the list, so any other key in the server data is ignored.
      String[] citys = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z".split(",");

      // 当前默认城市
      City c = SPStorageUtils.getCity(getApplicationContext());

      List<City> cs = new ArrayList<>();
      // 放入热门城市
      cs.addAll(hots);
      // 并放入城市列表
      for (String item : citys) {
        JSONArray ca = list.getJSONArray(item);
        if (ca != null && ca.size() > 0) {
          List<City> tmps = JSONArray.parseArray(ca.toString(), City.class);
          for (City ctmp : tmps) {
            if (c == null && getResources().getString(R.string.default_city).equals(ctmp.getName_cn())) {
              // 设置默认城市
              SPStorageUtils.setCity(getApplicationContext(), ctmp);
            }
            ctmp.setLetter(item);
          }
          cs.addAll(tmps);
        }
      }
      SPStorageUtils.put(getApplicationContext(), "storage_letter_city", JSONArray.toJSONString(cs));
    }
  }

  /*
   * 10秒后初始化启动页
   */
  private void initBootpage() {
    // The Handler uses the main looper and holds the runnable, so the refresh runs after 10
    // seconds even if this activity has finished by then.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        BootPageUtil.initBootpage(LauncherActivity.this.getBaseContext());
      }
    }, 10000);
  }

  private Bitmap getBootpage() {
    return com.talmetra.app.utils.BootPageUtil.getBootpage(getBaseContext());
  }

  /**
   * 权限检查
   */
  private static final String[] PERMISSIONS_REQUIRED = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /**
   * The same code is matched in onRequestPermissionsResult to continue to the guide.
   */
  private static final int PERMISSIONS_REQUEST_CODE = 10;

  public void confirmPermission() {
    if (allPermissionsGranted()) {
      startGuide();
      finish();
    } else { // 当手机SDK在23以上，而且没有被授权的时候，向用户获取权限
      // The request only happens when write access is missing on API 23 or later.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
              ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                      PackageManager.PERMISSION_GRANTED) {
        requestPermissions(PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST_CODE);
      }
    }
  }

  private boolean allPermissionsGranted() {
    for (String permission : PERMISSIONS_REQUIRED) {
      if (ContextCompat.checkSelfPermission(getBaseContext(), permission) !=
                      PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // The guide opens whatever the grant results are, so refusing the permissions does not block
    // the launch.
    switch (requestCode) {
      case PERMISSIONS_REQUEST_CODE:
        startGuide();
        finish();
        break;
    }
  }
  
  /**
  * 获取ip所在国家
  */
  private void getPublicIp() {
    // The request blocks, so it runs on a new thread; Android does not allow network calls on the
    // main thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        judgeIp("");
      }
    }).start();
  }

  /**
   * 判断国外ip
   */
  private void judgeIp(String ip) {
    OkHttpClient okHttpClient = new OkHttpClient();
    // Asks a public geolocation service about the caller's own address, maps the JSON reply to
    // IpDto and stores its country under "storage_ip_country".
    Request request = new Request.Builder().url("http://ip-api.com/json/").build();
    try {
      Response response = okHttpClient.newCall(request).execute();
      if (response.isSuccessful()) {  // 网络请求成功
        String reponseData = response.body().string();
        String country = null;
        // An empty body or any failure leaves the stored country unchanged, and errors are only
        // printed.
        if (StringUtils.isNotEmpty(reponseData)) {
          Gson gson = new Gson();
          IpDto ipDto = gson.fromJson(reponseData, IpDto.class);
          country = ipDto.getCountry();
          SPStorageUtils.put(getApplicationContext(), "storage_ip_country", country);
        }
      }
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
