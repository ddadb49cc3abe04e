/*
 * One nearby car from a location search: its route id, the owner's uid, an online flag, its
 * destination and its position.
 */
package com.dalredex.bean;

/**
 * 附近的车
 */
public class NearlyCar {
	private String endPlace;
	// 路线编号
	private long id;
	private int uid;
	// 0 离线
	private int online;
	/**
	 * Stored as double degrees, while GeoPoint takes int microdegrees, so these values are
	 * multiplied by 1E6 before they go into a GeoPoint.
	 */
	private double latitude;
	private double longitude;

	public String getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(String endPlace) {
		this.endPlace = endPlace;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
