/*
 * Lets a WebView file request be answered with a photo from the camera or an image from the
 * gallery, and hands the resulting Uri back to whichever of the two pending WebView callbacks is
 * set. One shared instance holds both callbacks and the Uri of the photo being taken. The helper
 * never sets the callbacks itself, because they are public fields. The host fragment must forward
 * its onActivityResult and onRequestPermissionsResult calls here. With IS_ONLY_CAMERA set,
 * showOptions goes straight to a cropping camera screen that reports a file path; otherwise a
 * bottom sheet offers camera, gallery or cancel. When the user dismisses the sheet, picks cancel
 * or lacks camera permission, cancel answers the pending callback with null and clears it.
 */
package com.talmetra.app.utils.uitools;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.talmetra.app.utils.SPStorageUtils;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.io.File;

import me.zhouzhuo810.cameracardcrop.CropActivity;

/**
 * 需要拍照选取文件
 */
public class WebCameraHelper {
    /**
     * Location of the current photo; the non-crop camera branch sets it before launching the
     * capture so that a later RESULT_OK for TYPE_CAMERA can deliver it. In crop mode it is
     * overwritten with the path the crop screen reports.
     */
    public Uri fileUri;
    /**
     * Single-Uri callback; every delivery nulls it afterwards so each request is answered once.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Array callback; every branch checks it before mUploadMessage, so it wins when both are set.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;

    /**
     * The only request code onRequestPermissionsResult reacts to.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 10;
    public final static int TYPE_CAMERA = 1;
    public final static int TYPE_GALLERY = 2;
    /**
     * Request code passed with the camera permission request.
     */
    public static final int TYPE_REQUEST_PERMISSION = 3;

    /**
     * Static and mutable, so one setting applies to every use of the helper; true selects the
     * crop-camera-only flow.
     */
    public static boolean IS_ONLY_CAMERA = true;

    /**
     * Holder idiom: INSTANCE is built when SingletonHolder is first loaded, on the first
     * getInstance call, and class initialisation makes that thread safe.
     */
    public static WebCameraHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }
    private static class SingletonHolder {
        static final WebCameraHelper INSTANCE = new WebCameraHelper();
    }

    public void showOptions(final Fragment fragment) {

        if (IS_ONLY_CAMERA) {
            takePhoto(fragment);
        }else {
            Activity activity=  fragment.getActivity();
            showSimpleBottomSheetList(fragment);
        }
    }
    private void takePhoto(Fragment fragment) {
        Activity activity=  fragment.getActivity();
        // Stores "1" under storage_back_no_refresh before any camera or picker screen opens.
        SPStorageUtils.put(activity,"storage_back_no_refresh","1");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            // The pending callback is answered with null before the permission dialog appears, so
            // this attempt yields no file even if the user then grants the permission.
            cancel();
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},TYPE_REQUEST_PERMISSION);
        }else {
            toCamera(fragment);
        }
    }

    //底部弹框
    private void showSimpleBottomSheetList(Fragment fragment) {
        final Activity activity = fragment.getActivity();
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(activity);
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(activity))
                .setTitle("")
                .setAllowDrag(false)
                .setNeedRightMark(true)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                        SPStorageUtils.put(activity,"storage_back_no_refresh","1");
                        // Positions follow the addItem order below: 0 is camera, 1 is gallery, and
                        // 2 is cancel.
                        if (position==0){
                            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                                cancel();
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},TYPE_REQUEST_PERMISSION);
                            }else {
                                toCamera(fragment);
                            }
                        }else  if (position==1){
                            //从相册中选取
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            fragment.startActivityForResult(i, TYPE_GALLERY);
                        } else{
                            cancel();
                        }
                    }
                });
        builder.setCheckedIndex(40);
        builder.addItem("拍照");
        builder.addItem("相册");
        builder.addItem("取消");
        QMUIBottomSheet bottomSheet = builder.build();
        // Closing the sheet with back or an outside touch skips the item listener, so this
        // listener calls cancel instead.
        bottomSheet.setOnCancelListener(new ReOnCancelListener());
        bottomSheet.show();

    }

    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel();
        }

    }

    /**
     * The camera opens only when the code matches PERMISSIONS_REQUEST_CODE; the grant is
     * re-checked through checkSelfPermission rather than read from grantResults.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults,Fragment fragment) {
        Activity activity=  fragment.getActivity();
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                toCamera(fragment);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop mode handles only RESULT_OK for TYPE_CAMERA; any other result code cancels.
        if (IS_ONLY_CAMERA) {
            if (resultCode == Activity.RESULT_OK){
                if (requestCode==TYPE_CAMERA){
                    // The crop screen reports the saved file path in the IMAGE_PATH extra. A path
                    // whose file does not exist yields a null Uri, which leads to cancel below.
                    String path = data.getStringExtra("IMAGE_PATH");
                    fileUri= getImageStreamFromExternal(path);
                    if (fileUri!=null) {
                        if (this.mUploadCallbackAboveL != null) {
                            this.mUploadCallbackAboveL.onReceiveValue(new Uri[]{fileUri});
                            this.mUploadCallbackAboveL = null;

                        } else if (this.mUploadMessage != null) {
                            this.mUploadMessage.onReceiveValue(fileUri);
                            this.mUploadMessage = null;
                        }
                    }else {
                        cancel();
                    }

                }
            }else {
                cancel();
            }

        }else {
            if (requestCode==TYPE_CAMERA){
                if (resultCode == Activity.RESULT_OK){
                    // RESULT_OK here means the camera wrote to the EXTRA_OUTPUT location chosen in
                    // toCamera, so fileUri is what gets delivered.
                    if (this.mUploadCallbackAboveL != null) {
                        this.mUploadCallbackAboveL.onReceiveValue(new Uri[]{fileUri});
                        this.mUploadCallbackAboveL = null;

                    } else if (this.mUploadMessage != null) {
                        this.mUploadMessage.onReceiveValue(fileUri);
                        this.mUploadMessage = null;
                    }
                }else {
                    if (this.mUploadCallbackAboveL != null) {
                        // The array callback receives whatever parseResult derives from the failed
                        // result; the single callback gets null instead.
                        this.mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                        this.mUploadCallbackAboveL = null;

                    } else if (this.mUploadMessage != null) {
                        this.mUploadMessage.onReceiveValue(null);
                        this.mUploadMessage = null;
                    }
                }

            }else if (requestCode==TYPE_GALLERY){
                if (this.mUploadCallbackAboveL != null) {
                    // parseResult turns the picker result into the Uri array the newer callback
                    // expects.
                    this.mUploadCallbackAboveL.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    this.mUploadCallbackAboveL = null;

                } else if (this.mUploadMessage != null) {
                    // A cancelled pick or missing data gives null; for example, RESULT_OK with a
                    // picked image gives that image's content Uri.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

                    this.mUploadMessage.onReceiveValue(result);
                    this.mUploadMessage = null;
                }
            }
        }

    }
    /**
     * Answers both callbacks with null so the page's pending file request ends empty instead of
     * waiting; it does nothing when neither is set.
     */
    private void cancel() {
        if (this.mUploadMessage != null) {
            this.mUploadMessage.onReceiveValue(null);
            this.mUploadMessage = null;

        }
        if (this.mUploadCallbackAboveL != null) {
            this.mUploadCallbackAboveL.onReceiveValue(null);
            this.mUploadCallbackAboveL = null;
        }
    }

    /**
     * Builds either the crop-camera intent or the system capture intent. fileUri is set first only
     * in the latter case.
     */
    public void toCamera(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (IS_ONLY_CAMERA) {
            Intent intent = new Intent(activity, CropActivity.class);
            //Optional -- Cropping rectangle width
            intent.putExtra("ratio_width", 855);
            //Optional --Cropping rectangle height
            intent.putExtra("ratio_height", 601);
            //Optional --The maximum proportion of the cropping frame
            intent.putExtra("percent_large", 0.8f);
            //Optional --The color of the mask
            intent.putExtra("mask_color", 0x2F000000);
            //Optional --rect_corner_color
            intent.putExtra("rect_corner_color", Color.GREEN);
            //Optional --text_color
            intent.putExtra("text_color", Color.WHITE);
            //Optional --hint_text
            intent.putExtra("hint_text", "请将方框对准证件拍照");
            //Optional --Storage directory of cropping pictures
            intent.putExtra("IMAGE_PATH", (Environment.getExternalStorageDirectory().getAbsolutePath() + "/CameraCardCrop/" + System.currentTimeMillis() + ".jpg"));
            // The literal 1 equals TYPE_CAMERA, which is what onActivityResult's crop branch
            // matches.
            fragment.startActivityForResult(intent, 1);

        } else {
            Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File tempFile = FileManager.getImgFile(activity.getApplicationContext());
                fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", tempFile);
                imageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            } else {
                fileUri = Uri.fromFile(FileManager.getImgFile(activity.getApplicationContext()));
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            fragment.startActivityForResult(imageIntent, TYPE_CAMERA);
        }
    }
    /**
     * Returns a file Uri only when the file exists at the given path, and null otherwise.
     */
    public static  Uri getImageStreamFromExternal(String imaName) {
        Uri uri=null;
        File file = new File(imaName);
        if (file.exists()) {
            uri=  Uri.fromFile(file);
        }
        return uri;
    }

}
