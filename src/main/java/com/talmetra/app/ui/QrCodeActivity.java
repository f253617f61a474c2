/*
 * Scans QR codes with a ZXingView camera preview and passes any non-empty result on to
 * QrResultActivity. Every onStart checks the CAMERA permission: when it is granted, the camera,
 * scan frame and detection start at once; when it is not, permission is requested and
 * onRequestPermissionsResult either starts the same sequence or closes the screen. onStop releases
 * the camera, so returning to the screen goes through the check again. A successful decode
 * vibrates, restarts detection, and forwards the text as the "info" extra.
 */
package com.talmetra.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import cn.yohoutils.StringUtil;

import com.talmetra.app.R;
import com.talmetra.app.utils.UIUtil;

/********
 *  二维码
 ********/
public class QrCodeActivity extends Activity implements QRCodeView.Delegate {
	/**
	 * Request code sent with the camera permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_QRCODE_PERMISSIONS = 1;
	private ImageView vBack;
	private QRCodeView vQRCodeView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);

		// findViews must run first because init and setListeners use the views it looks up.
		findViews();
		init();
		setListeners();
	}

	protected void findViews() {
		vBack = (ImageView) findViewById(R.id.back);
		vQRCodeView = (ZXingView) findViewById(R.id.zxing_view);
	}

	protected void setListeners() {
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void init() {
		vQRCodeView.setDelegate(this);
	}

	// 有相机权限时开始扫描，否则申请权限
	@Override
	protected void onStart() {
		super.onStart();
		// From Android M the activity's own permission methods are used; older versions go through
		// ActivityCompat.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {

				if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				}

				requestPermissions(new String[]{Manifest.permission.CAMERA},
						REQUEST_CODE_QRCODE_PERMISSIONS);
			} else {
				// The same three calls, startCamera, showScanRect and startSpot, start scanning
				// here and in two other places, so a change to the start sequence must be made in
				// all three.
				vQRCodeView.startCamera();
				vQRCodeView.showScanRect();
				vQRCodeView.startSpot();
			}
		} else {
			int hasCameraPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
				}

				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
						REQUEST_CODE_QRCODE_PERMISSIONS);
			} else {
				vQRCodeView.startCamera();
				vQRCodeView.showScanRect();
				vQRCodeView.startSpot();
			}
		}
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		UIUtil.showShortMessage("打开相机出错");
	}

	/**
	 * 震动
	 */
	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Short 200 ms vibration marks a decoded code.
		vibrator.vibrate(200);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_QRCODE_PERMISSIONS) {
			// Only the first entry is checked; empty arrays, as delivered when a request is
			// interrupted, or a denial both close the screen.
			if (permissions.length > 0 && grantResults.length > 0
					&& permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				vQRCodeView.startCamera();
				vQRCodeView.showScanRect();
				vQRCodeView.startSpot();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onStop() {
		// Stopping the camera here pairs with onStart, which starts it again when the screen
		// returns.
		vQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		vQRCodeView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		vibrate();
		// Detection is restarted at once, so after an empty result the user can simply keep
		// scanning.
		vQRCodeView.startSpot();

		if (StringUtil.isEmpty(result)) {
			UIUtil.showShortMessage("没扫到数据，请重试");
		} else {
			Intent intent = new Intent(getApplicationContext(), QrResultActivity.class);
			intent.putExtra("info", result);
			startActivity(intent);
			finish();
		}
	}
}
