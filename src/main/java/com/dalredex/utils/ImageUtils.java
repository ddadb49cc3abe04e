/*
 * Posts files as form fields through FinalHttp, and resizes bitmaps to fit a box.
 */
package com.dalredex.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class ImageUtils {

	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * 以 multipart/form-data 上传文件（表单字段名 → 文件），返回服务器的应答，失败时为 null。
	 */
	public static String uploadBitmap(String url, Map<String, File> files) {
		AjaxParams params = new AjaxParams();
		// All files are added before posting, so one that cannot be opened returns null with
		// nothing sent.
		try {
			for (Map.Entry<String, File> entry : files.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e.toString());
			return null;
		}
		return (String) new FinalHttp().postSync(url, params);
	}

	/**
	 * 按比例缩小图片，使其不超出 newWidth × newHeight。
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		// Example: 400×200 into 100×100 takes min(0.25, 0.5) = 0.25, giving 100×50; a box larger
		// than the bitmap enlarges it.
		double scale = Math.min(newWidth / bitmap.getWidth(), newHeight / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
	}
}
