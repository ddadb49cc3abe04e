// Stand-in for Umeng analytics' MobclickAgent: analytics calls do nothing; online parameters come from online_params.properties.
package com.umeng.analytics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import android.content.Context;

public class MobclickAgent {

	private static Properties onlineParams;

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * This fetches nothing here, and getConfigParams reads a bundled properties file instead of
	 * values from Umeng's server.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	/** The online parameter key, or "" when there is none. */
	public static synchronized String getConfigParams(Context context, String key) {
		if (onlineParams == null) {
			onlineParams = new Properties();
			InputStream in = MobclickAgent.class.getClassLoader()
					.getResourceAsStream("com/umeng/analytics/online_params.properties");
			if (in != null) {
				try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					onlineParams.load(reader);
				} catch (IOException e) {
					throw new IllegalStateException("cannot read online_params.properties", e);
				}
			}
		}
		return onlineParams.getProperty(key, "");
	}
}
