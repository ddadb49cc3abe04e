// Stand-in for JPush's JPushInterface: setting an alias or tags succeeds (code 0), called back on the main thread.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		// Nothing is sent; the real SDK registers the alias with JPush's server.
		succeed(callback, alias, null);
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		succeed(callback, null, tags);
	}

	private static void succeed(final TagAliasCallback callback, final String alias, final Set<String> tags) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
