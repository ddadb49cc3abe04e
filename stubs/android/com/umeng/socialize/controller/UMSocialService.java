// Stand-in for Umeng share's UMSocialService: takes each share and calls its listeners back (onStart, then onComplete with 200) on the main thread.
package com.umeng.socialize.controller;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

public class UMSocialService {

	/** Code of a share that went out. */
	private static final int SUCCESS = 200;

	private final String descriptor;
	private final List<SnsPostListener> listeners = new CopyOnWriteArrayList<SnsPostListener>();
	private String shareContent;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(SnsPostListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The activity and forceLogin are ignored and no share panel opens, unlike Umeng's, which lets
	 * the user choose; listeners always hear SMS.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		final String content = shareContent;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("UMSocialService", "shared: " + content);
				for (SnsPostListener listener : listeners) {
					listener.onStart();
					listener.onComplete(SHARE_MEDIA.SMS, SUCCESS, new SocializeEntity(descriptor));
				}
			}
		});
	}
}
