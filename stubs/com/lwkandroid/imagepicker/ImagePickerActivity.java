/*
 * STAND-IN for the lwkandroid ImagePicker library, which is not served here: the screen
 * ImagePicker.start opens. It has no view of its own: it hands the pick on to the system's
 * picture picker (ACTION_GET_CONTENT for images; with the camera offered beside it when asked,
 * or the camera alone for ONLY_CAMERA), copies what comes back into the cache folder, crops a
 * single picture with uCrop (as bundled in PictureSelector) when asked, and finishes with
 * RESULT_OK and the extra "ImageBeans" (ArrayList of ImageBean), or RESULT_CANCELED when nothing
 * was picked or no picker is installed. Declare it in the manifest (no UI: a translucent theme).
 */
package com.lwkandroid.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows no screen of its own and hands the pick to the system's picker, whereas the lwkandroid
 * library shows its own grid of the device's pictures to choose from.
 */
public class ImagePickerActivity extends Activity {

    static final String EXTRA_TYPE = "imagepicker.type";
    static final String EXTRA_MAX_NUM = "imagepicker.maxNum";
    static final String EXTRA_NEED_CAMERA = "imagepicker.needCamera";
    static final String EXTRA_CACHE_PATH = "imagepicker.cachePath";
    /** int[]{aspectX, aspectY, outputX, outputY}; absent for no crop. */
    static final String EXTRA_CROP = "imagepicker.crop";

    private static final String TAG = "ImagePicker";
    private static final int REQUEST_PICK = 1;

    private int mMaxNum;
    private File mCacheDir;
    private int[] mCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMaxNum = intent.getIntExtra(EXTRA_MAX_NUM, 1);
        mCrop = intent.getIntArrayExtra(EXTRA_CROP);
        String cachePath = intent.getStringExtra(EXTRA_CACHE_PATH);
        mCacheDir = cachePath != null ? new File(cachePath) : new File(getCacheDir(), "imagepicker");
        if (savedInstanceState != null) {
            return; // the picker started before is still to answer
        }
        ImagePickType type = ImagePickType.valueOf(intent.getStringExtra(EXTRA_TYPE));
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent pick;
        if (type == ImagePickType.ONLY_CAMERA) {
            pick = camera;
        } else {
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            if (mMaxNum > 1) {
                content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            if (intent.getBooleanExtra(EXTRA_NEED_CAMERA, false)) {
                pick = Intent.createChooser(content, "选择图片");
                pick.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
            } else {
                pick = content;
            }
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no picture picker: " + e.getMessage());
            cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            cancel();
            return;
        }
        if (requestCode == REQUEST_PICK) {
            List<String> paths = collect(data);
            if (paths.isEmpty()) {
                cancel();
            } else if (mCrop != null && paths.size() == 1) {
                File out = new File(mCacheDir, "CROP_" + System.currentTimeMillis() + ".jpg");
                UCrop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(out))
                        .withAspectRatio(mCrop[0], mCrop[1])
                        .withMaxResultSize(mCrop[2], mCrop[3])
                        .start(this, UCrop.REQUEST_CROP);
            } else {
                finishWith(paths);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            Uri output = UCrop.getOutput(data);
            if (output == null) {
                cancel();
            } else {
                List<String> paths = new ArrayList<>();
                paths.add(output.getPath());
                finishWith(paths);
            }
        }
    }

    /** The files of the picked pictures (at most mMaxNum), copied into mCacheDir. */
    private List<String> collect(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        mCacheDir.mkdirs();
        long now = System.currentTimeMillis();
        if (uris.isEmpty()) {
            // the camera without an output file answers with a picture in the extra "data"
            Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
            if (photo instanceof Bitmap) {
                File file = new File(mCacheDir, "IMG_" + now + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, out);
                    paths.add(file.getPath());
                } catch (IOException e) {
                    Log.e(TAG, "cannot keep the photo: " + e.getMessage());
                }
            }
            return paths;
        }
        for (int i = 0; i < uris.size() && paths.size() < mMaxNum; i++) {
            Uri uri = uris.get(i);
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            File file = new File(mCacheDir, "IMG_" + now + "_" + i + "." + (ext == null ? "jpg" : ext));
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                paths.add(file.getPath());
            } catch (IOException e) {
                Log.e(TAG, "cannot copy " + uri + ": " + e.getMessage());
                file.delete();
            }
        }
        return paths;
    }

    private void finishWith(List<String> paths) {
        ArrayList<ImageBean> beans = new ArrayList<>();
        for (String p : paths) {
            beans.add(new ImageBean(p));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.RESULT_KEY, beans));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
