/*
 * STAND-IN for the lwkandroid ImagePicker library, which is not served here, written from its
 * callers (PublishTreeFragment, MeFragment, MePersonalSettingFragment,
 * MallOrderEuroTransferFragment): a builder of picking options; start(fragment, requestCode)
 * opens ImagePickerActivity, which hands the pick on to the system's picture picker (and camera),
 * copies the pictures into cachePath, crops a single picture with uCrop when doCrop was set, and
 * answers the fragment's onActivityResult(requestCode, RESULT_OK, data) with
 * data.getParcelableArrayListExtra("ImageBeans") = the picked ImageBeans. A cancelled pick
 * answers RESULT_CANCELED.
 */
package com.lwkandroid.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lwkandroid.imagepicker.data.ImagePickType;

public class ImagePicker {

    /** The extra of the result that holds the ArrayList of ImageBean. */
    static final String RESULT_KEY = "ImageBeans";

    private ImagePickType pickType = ImagePickType.SINGLE;
    private int maxNum = 1;
    private boolean needCamera = true;
    private String cachePath;
    private boolean crop;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    public ImagePicker pickType(ImagePickType type) {
        pickType = type;
        return this;
    }

    /** Most pictures to take; only MULTI takes more than one. */
    public ImagePicker maxNum(int num) {
        maxNum = num;
        return this;
    }

    /** Whether the camera is offered beside the pictures. */
    public ImagePicker needCamera(boolean need) {
        needCamera = need;
        return this;
    }

    /** The folder the picked pictures are copied to (created when missing). */
    public ImagePicker cachePath(String path) {
        cachePath = path;
        return this;
    }

    /** Crops a single picked picture to the aspect aspectX:aspectY, at most outputX x outputY pixels. */
    public ImagePicker doCrop(int aspectX, int aspectY, int outputX, int outputY) {
        crop = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
        return this;
    }

    public void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_TYPE, pickType.name());
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_NUM, pickType == ImagePickType.MULTI ? Math.max(1, maxNum) : 1);
        intent.putExtra(ImagePickerActivity.EXTRA_NEED_CAMERA, needCamera);
        intent.putExtra(ImagePickerActivity.EXTRA_CACHE_PATH, cachePath);
        if (crop) {
            intent.putExtra(ImagePickerActivity.EXTRA_CROP, new int[]{aspectX, aspectY, outputX, outputY});
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
