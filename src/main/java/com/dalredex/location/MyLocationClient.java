/*
 * Lazily builds one Baidu location client on the application context, sets its key and request
 * options on first use, and returns that same client on every later call.
 */
package com.dalredex.location;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalredex.app.DalreDexApplication;

public class MyLocationClient {

	public static LocationClient instance;

	public static LocationClient getInstance() {
		if (instance == null) {
			instance = new LocationClient(DalreDexApplication.getContext());
			/**
			 * 设置KEY
			 */
			instance.setAK("YOUR_BAIDU_LOCATION_AK");
			// setOption reads the static field, so it has to run after the client is assigned.
			setOption();
			return instance;
		} else {
			return instance;
		}
	}
	
	private static void setOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");
		option.setCoorType("bd09ll");// 设置坐标类型
		// The value is 60 * 1000 = 60000, one minute when read as milliseconds.
		option.setScanSpan(60 * 1000);
		option.disableCache(false);// 不禁用缓存定位
		option.setPoiNumber(5); // 最多返回POI个数
		option.setPoiDistance(1000); // poi查询距离
		option.setPriority(2); // 定位优先级
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		instance.setLocOption(option);
	}

}
