/*
 * Loads images into ImageViews off the main thread. DisplayImage marks the view with a fresh
 * request token, shows a placeholder and queues getBitmap on a shared pool of three threads.
 * getBitmap tries the file cache, then downloads and caches the bytes, and the result is posted
 * back to the main looper. Because the token map is static and weakly keyed, a reused view only
 * shows the bitmap of its latest request, and views that are garbage collected leave the map.
 */
package com.dalredex.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dalredex.R;
import com.dalredex.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 异步加载图片（头像等）：先读文件缓存，没有再下载并存入缓存，在主线程显示。
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();

	// 所有实例共用的加载线程，不阻止进程退出
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});

	// 每个 ImageView 最后一次的请求；列表项复用时只显示最后请求的图片
	private static final Map<ImageView, Object> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, Object>());

	/**
	 * Saturation 0 turns colours to gray. The filter is built once and shared by all views.
	 */
	private static final ColorMatrixColorFilter GRAY;
	static {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		GRAY = new ColorMatrixColorFilter(matrix);
	}

	private AbstractFileCache fileCache;
	/**
	 * Bound to the main looper, so posted runnables touch views on the UI thread whichever thread
	 * created the loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * @param url 图片地址
	 * @param fileName 缓存文件名（图片路径）
	 * @param isLoadOnlyFromCache 只读缓存，不下载
	 * @param isGray 头像是否显示灰色（不在线）
	 */
	public void DisplayImage(final String url, final String fileName, final ImageView imageView,
			final boolean isLoadOnlyFromCache, final boolean isGray) {
		// A new Object each call, compared by identity. If the same view is asked for another
		// image before this one finishes, the map holds the newer token and this result is
		// dropped.
		final Object request = new Object();
		imageViews.put(imageView, request);
		// 加载完成前显示默认头像
		imageView.setImageResource(R.drawable.ept);
		// The filter is set before loading and left in place, so a gray request stays gray on the
		// loaded bitmap.
		if (isGray) {
			imageView.setColorFilter(GRAY);
		} else {
			imageView.clearColorFilter();
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, where the file and network I/O must stay.
				final Bitmap bitmap = getBitmap(url, fileName, isLoadOnlyFromCache);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap leaves the placeholder showing.
						if (bitmap != null && imageViews.get(imageView) == request) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, String fileName, boolean isLoadOnlyFromCache) {
		File file = fileCache.getFile(fileName);
		try {
			// A cached file that fails to decode falls through to the download, which overwrites
			// it when the new bytes decode.
			if (file.isFile()) {
				byte[] data = FileUtils.readFileToByteArray(file);
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					return bitmap;
				}
			}
			if (isLoadOnlyFromCache) {
				return null;
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 15 s to connect and up to 30 s for each read.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			byte[] data = IOUtils.toByteArray(in);
			in.close();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode are written, so a reply that is not an image never reaches
			// the cache.
			if (bitmap != null) {
				try {
					FileUtils.writeByteArrayToFile(file, data);
				} catch (IOException e) {
					// 无法写缓存时照常显示
					LogUtil.e(TAG, e.toString());
				}
			}
			return bitmap;
		} catch (IOException e) {
			// Any I/O failure, including a malformed URL, yields null and so keeps the
			// placeholder.
			LogUtil.e(TAG, e.toString());
			return null;
		}
	}
}
