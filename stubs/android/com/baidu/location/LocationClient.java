// Stand-in for the Baidu location SDK's LocationClient: on start and on request, delivers the fix of dalredex.lat / dalredex.lon / dalredex.city to its listeners on the main thread.
package com.baidu.location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Place;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class LocationClient {

	// Defaults: a point in the centre of the city of the place list.
	private static final String DEFAULT_LAT = "29.876";
	private static final String DEFAULT_LON = "121.560634";
	private static final String DEFAULT_CITY = "宁波市";
	/** How far from a place the fix may lie and still take its street and address. */
	private static final double ADDRESS_RANGE = 10000;

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * The key is ignored here; the real client needs a valid key to locate.
	 */
	public void setAK(String key) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Delivers one fix per start or request and ignores scanSpan; the real client repeats fixes at
	 * that interval.
	 */
	public void start() {
		started = true;
		deliver();
	}

	public void stop() {
		started = false;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = fix();
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation fix() {
		double latitude = Double.parseDouble(System.getProperty("dalredex.lat", DEFAULT_LAT));
		double longitude = Double.parseDouble(System.getProperty("dalredex.lon", DEFAULT_LON));
		String city = System.getProperty("dalredex.city", DEFAULT_CITY);
		// The address comes only with address type "all", as the location service gives it.
		Place place = "all".equals(option.addrType)
				? Place.nearest(new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6)), ADDRESS_RANGE)
				: null;
		return new BDLocation(latitude, longitude, city, place == null ? null : place.street,
				place == null ? null : place.address);
	}
}
