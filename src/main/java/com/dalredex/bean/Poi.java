/*
 * One place-search hit: a name, a latitude/longitude pair held as doubles, and an address.
 */
package com.dalredex.bean;

/**
 * 地点检索结果
 */
public class Poi {
	private String name;
	/**
	 * Both coordinates default to 0.0 until set, so an unfilled hit sits at 0,0.
	 */
	private double lat;
	private double lng;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
