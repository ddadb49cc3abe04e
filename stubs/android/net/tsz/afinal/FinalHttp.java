// Stand-in for afinal's FinalHttp: real HTTP over HttpURLConnection (get answered on the main thread, postSync as multipart).
package net.tsz.afinal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

	private static final String TAG = "FinalHttp";

	/** Sends the GET off the main thread and hands the body to the callback on the main thread. */
	public <T> void get(final String url, final AjaxCallBack<T> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unchecked")
					final T body = (T) readBody(open(url));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (IOException e) {
					// A failed GET is only logged and the callback never hears of it, unlike
					// afinal, which calls onFailure.
					Log.e(TAG, "GET " + url + " failed", e);
				}
			}
		}, TAG);
		// A request left hanging does not keep the process alive.
		request.setDaemon(true);
		request.start();
	}

	/** POSTs the files of params as multipart/form-data and returns the body, or null on failure. */
	public Object postSync(String url, AjaxParams params) {
		String boundary = "----FinalHttp" + System.nanoTime();
		try {
			HttpURLConnection connection = open(url);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			for (Map.Entry<String, File> part : params.getFileParams().entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
						+ "\"; filename=\"" + part.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				Files.copy(part.getValue().toPath(), out);
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			out.close();
			return readBody(connection);
		} catch (IOException e) {
			Log.e(TAG, "POST " + url + " failed", e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection;
	}

	private static String readBody(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code / 100 != 2) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
