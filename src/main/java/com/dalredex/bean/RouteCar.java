/*
 * A car shown on a route: its id, its owner's uid, its position, its online flag and a destination
 * text, each filled by its own setter.
 */
package com.dalredex.bean;

/**
 * 路线上的车
 */
public class RouteCar {
	private String to;
	private long id;
	private long uid;
	private double latitude;
	private double longitude;
	/**
	 * Int flag. SameWayRoute documents 1 as online.
	 */
	private int online;

	public void setTo(String to) {
		this.to = to;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setOnline(int online) {
		this.online = online;
	}
}
