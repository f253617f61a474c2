/*
 * Short-lived activity that opens the gallery picker on first creation, turns its result into
 * plain path strings and finishes. Options arrive through the shared LCApplication.mHashMap and
 * are removed as they are read, so each launch uses them up. Results go back through the same map,
 * and the activity result carries only an OK or canceled flag. The caller must fill the map before
 * starting the activity and read "SelectPhotos" only after RESULT_OK.
 */
package com.talmetra.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import cn.yohoutils.StringUtil;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.talmetra.app.LCApplication;
import com.talmetra.app.ui.components.GlideEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker of the older screens, shown by PictureSelector. Input through LCApplication.mHashMap:
 * "index" the most photos to pick (Integer), "SelectPhotos" the local paths already picked
 * (List<String>); the intent extra "type" true picks one photo. On RESULT_OK the local paths of
 * the picked photos are in LCApplication.mHashMap under "SelectPhotos".
 */
public class PhotoSelectActivity extends Activity {

	private static final int DEFAULT_MAX = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a re-creation the picker is already open.
		if (savedInstanceState != null) {
			return;
		}
		boolean single = getIntent().getBooleanExtra("type", false);
		int max = DEFAULT_MAX;
		// Removing instead of reading means a launch without "index" falls back to 9, not to an
		// earlier launch's value; a value of any other type is ignored the same way.
		Object index = LCApplication.mHashMap.remove("index");
		if (index instanceof Integer) {
			max = (Integer) index;
		}
		List<LocalMedia> selected = new ArrayList<LocalMedia>();
		Object photos = LCApplication.mHashMap.remove("SelectPhotos");
		// In single mode earlier paths are still removed from the map but not preselected; empty
		// and non-string entries are skipped.
		if (!single && photos instanceof List) {
			for (Object path : (List<?>) photos) {
				if (path instanceof String && !StringUtil.isEmpty((String) path)) {
					selected.add(LocalMedia.parseLocalMedia((String) path, 0, PictureMimeType.ofImage()));
				}
			}
		}
		PictureSelector.create(this)
				.openGallery(PictureMimeType.ofImage())
				.imageEngine(GlideEngine.createGlideEngine())
				.selectionMode(single ? PictureConfig.SINGLE : PictureConfig.MULTIPLE)
				.maxSelectNum(single ? 1 : Math.max(max, 1))
				.imageSpanCount(4)
				.isCamera(true)
				.isPreviewImage(true)
				.selectionData(selected)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.forResult(PictureConfig.CHOOSE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back or any other outcome sets RESULT_CANCELED without writing "SelectPhotos", and
		// because onCreate removed that key, the map then holds no paths.
		if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
			List<String> paths = new ArrayList<String>();
			List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
			// A null result still ends in RESULT_OK with an empty list, and photos without a
			// usable path are dropped, so the list can be shorter than the selection.
			if (result != null) {
				for (LocalMedia media : result) {
					String path = filePath(media);
					if (!StringUtil.isEmpty(path)) {
						paths.add(path);
					}
				}
			}
			LCApplication.mHashMap.put("SelectPhotos", paths);
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** A file path of the picked photo (on Android 10 and later getPath is a content URI). */
	private static String filePath(LocalMedia media) {
		// Prefers an edited copy: compressed first, then cropped, then the copy made for Android
		// 10, then the real path, and the raw path only when all of these are empty.
		if (media.isCompressed() && !StringUtil.isEmpty(media.getCompressPath())) {
			return media.getCompressPath();
		}
		if (media.isCut() && !StringUtil.isEmpty(media.getCutPath())) {
			return media.getCutPath();
		}
		if (!StringUtil.isEmpty(media.getAndroidQToPath())) {
			return media.getAndroidQToPath();
		}
		if (!StringUtil.isEmpty(media.getRealPath())) {
			return media.getRealPath();
		}
		return media.getPath();
	}
}
