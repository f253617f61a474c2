/*
 * STAND-IN for the lwkandroid ImagePicker library, which is not served here: how many pictures
 * ImagePicker takes and from where (as the callers' comments name them): ONLY_CAMERA one photo
 * taken with the camera, SINGLE one picture, MULTI up to maxNum pictures.
 */
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    ONLY_CAMERA,
    SINGLE,
    MULTI
}
