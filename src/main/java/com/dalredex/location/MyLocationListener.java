/*
 * Receives Baidu location fixes, logs a readable summary and saves the city, latitude, longitude,
 * speed and direction as strings in shared preferences. When a map view was supplied, each fix
 * also moves the my-location overlay, stores the point as the application's current GeoPoint and
 * refreshes the map. The map is centred only on the first such fix, unless setAnimateToPoint turns
 * centring back on. The no-argument constructor suits callers that want only the preference
 * updates.
 */
package com.dalredex.location;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;

import org.apache.commons.lang.StringUtils;

public class MyLocationListener implements BDLocationListener {

	private BDLocation location;
	private MyLocationOverlay mLocationOverlay;
	private LocationData locationData;
	private MapView mapView;
	private final static String TAG = "MyLocationListener";
	/**
	 * Starts true and is cleared after the first animation, so later fixes move the marker without
	 * re-centring the map.
	 */
	private boolean isAnimateToPoint = true;

	public MyLocationListener() {

	}

	public MyLocationListener(MapView mapView,
			MyLocationOverlay mLocationOverlay, LocationData locationData) {
		this.mLocationOverlay = mLocationOverlay;
		this.locationData = locationData;
		this.mapView = mapView;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public LocationData getLocationData() {
		return locationData;
	}

	public void setLocationData(LocationData locationData) {
		this.locationData = locationData;
	}

	/**
	 * @return the mLocationOverlay
	 */
	public MyLocationOverlay getmLocationOverlay() {
		return mLocationOverlay;
	}

	/**
	 * @param mLocationOverlay
	 *            the mLocationOverlay to set
	 */
	public void setmLocationOverlay(MyLocationOverlay mLocationOverlay) {
		this.mLocationOverlay = mLocationOverlay;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// A null fix is ignored, leaving preferences and the map untouched.
		if (location == null) {
			return;
		}
		StringBuffer sb = new StringBuffer(256);
		sb.append("Poi time : ");
		sb.append(location.getTime());
		sb.append("\nerror code : ");
		sb.append(location.getLocType());
		sb.append("\nlatitude : ");
		double lat = location.getLatitude();
		sb.append(lat);
		sb.append("\nlontitude : ");
		double lon = location.getLongitude();
		sb.append(lon);
		sb.append("\nradius : ");
		sb.append("\nradius : ");

		sb.append(location.getRadius());
		sb.append("\nspeed  : ");
		sb.append(location.getSpeed());
		// 网络定位结果才带地址
		if (location.getLocType() == 161) {
			sb.append("\naddr : ");
			sb.append(location.getAddrStr());
		}
		if (location.hasPoi()) {
			sb.append("\nPoi:");
			sb.append(location.getPoi());
		} else {
			sb.append("noPoi information");
		}
		final String cityTemp = location.getCity();
		if (StringUtils.isNotBlank(cityTemp)) {
			SharedPreferencesUtil.putString("locationCity", cityTemp);
		}
		Log.i(TAG , sb.toString());
		// Two keys are kept: "locationCity" holds the raw name, while "city" has every 市 character
		// removed, so 北京市 becomes 北京.
		String city = location.getCity();
		if (StringUtils.isNotBlank(city)) {
			city = city.replace("市", "");
			SharedPreferencesUtil.putString("city", city);
		}
		// These are written whatever location type the SDK reports, as String.valueOf text, so
		// 39.915 is stored as "39.915".
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_LAT,
				String.valueOf(lat));
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_LON,
				String.valueOf(lon));
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_SPEED,
				String.valueOf(location.getSpeed()));
		SharedPreferencesUtil.putString(DalreDexConstants.PARAM_DIRECTION,
				String.valueOf(location.getDerect()));
		this.location = location;
		// Without a map view only the preferences change; with one, locationData and the overlay
		// are used without null checks.
		if (null == mapView) {
			return;
		}
		locationData.latitude = lat;
		locationData.longitude = lon;

		LogUtil.i(TAG, "addr is " + location.getAddrStr());
		mLocationOverlay.setData(locationData);
		try {
			// GeoPoint takes microdegrees: 39.915 * 1E6 = 39915000 after the int cast, which drops
			// any finer fraction.
			GeoPoint geoPoint = new GeoPoint((int) (locationData.latitude * 1E6),
					(int) (locationData.longitude * 1E6));
			if (isAnimateToPoint) {
				mapView.getController().animateTo(geoPoint);
				isAnimateToPoint = false;
			}
			DalreDexApplication.setMyLocationGeoPoint(geoPoint);
			mapView.refresh();
		} catch (NullPointerException e) {
			LogUtil.e(TAG, e.toString());
		}

	}

	public boolean isAnimateToPoint() {
		return isAnimateToPoint;
	}

	public void setAnimateToPoint(boolean isAnimateToPoint) {
		this.isAnimateToPoint = isAnimateToPoint;
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}
}
