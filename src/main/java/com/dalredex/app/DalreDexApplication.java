/*
 * Holds process-wide static state: the application context, the Baidu map manager, and login,
 * connection, screen-width and location values that other classes set and read. onCreate must run
 * before getContext returns anything but null. It also initializes the map manager with the map
 * key before any map use.
 */
package com.dalredex.app;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.utils.DalreDexConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class DalreDexApplication extends Application {

	private static Context context;

	public static BMapManager mBMapManager;

	/**
	 * 心跳检测时是否已发出重新登录的请求
	 */
	public static boolean isSendLoginTask;

	private static boolean login;

	private static boolean connected;

	private static int screenWith;

	private static GeoPoint myLocationGeoPoint;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored so that static code such as ReceivedValuationHandler can get a context without an
		// activity.
		context = getApplicationContext();
		mBMapManager = new BMapManager(this);
		mBMapManager.init(DalreDexConstants.getBaiDuMapKey(), null);
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean login) {
		DalreDexApplication.login = login;
	}

	public static void setConnected(boolean connected) {
		DalreDexApplication.connected = connected;
	}

	public static void setScreenWith(int screenWith) {
		DalreDexApplication.screenWith = screenWith;
	}

	public static void setMyLocationGeoPoint(GeoPoint geoPoint) {
		myLocationGeoPoint = geoPoint;
	}

	/**
	 * 友盟分享
	 */
	public static UMSocialService getUMengController() {
		// Each call asks UMServiceFactory for the social service under the "com.umeng.share"
		// descriptor.
		return UMServiceFactory.getUMSocialService("com.umeng.share");
	}
}
