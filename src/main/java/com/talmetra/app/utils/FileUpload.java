/*
 * Static upload entry point that takes a URL, image path, file name, flag and an HttpComplete
 * callback.
 */
package com.talmetra.app.utils;

public class FileUpload {
	public static void HttpUploadFile(String urlPath, String imgPath,
			String fileName, String flag, HttpComplete completed) {
    }
}
