/*
 * Reports network state from the ConnectivityManager of the application context. isConnected asks
 * whether the active network is connected, and isWifi whether its type is Wi-Fi. Both return false
 * when there is no active network.
 */
package com.dalredex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalredex.app.DalreDexApplication;

/**
 * ConnectionUtils 连接网络工具类
 *
 */
public class ConnectionUtils {
	/**
	 * 判断网络是否连接
	 * boolean
	 *
	 * @return
	 * true 已连接 false 未连接
	 */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) DalreDexApplication
				.getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (null != info) {
			return info.isConnected();
		} else {
			return false;
		}
	}
	/**
	 * 判断网络是否为WiFi
	 * boolean
	 *
	 * @return
	 * true 是 false 否
	 */
	public static boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) DalreDexApplication
				.getContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the type is checked, not the connection state, so a Wi-Fi network that is still
		// connecting yields true.
		return info != null
				? info.getType() == ConnectivityManager.TYPE_WIFI : false;
	}
}
