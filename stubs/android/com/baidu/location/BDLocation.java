// Stand-in for the Baidu location SDK's BDLocation: a network fix (type 161) with the address of the nearest listed place.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	/** Type of a network fix, the one that carries an address. */
	static final int TYPE_NETWORK = 161;

	private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String street;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String street, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
		this.addrStr = addrStr;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Always the network type here, whatever the option asks; the real SDK also reports GPS and
	 * cached fix types.
	 */
	public int getLocType() {
		return TYPE_NETWORK;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres, that of a network fix. */
	public float getRadius() {
		return 100;
	}

	public float getSpeed() {
		return 0;
	}

	public float getDerect() {
		return 0;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public boolean hasPoi() {
		return false;
	}

	public String getPoi() {
		return null;
	}
}
