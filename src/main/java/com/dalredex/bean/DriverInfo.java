/*
 * The driver who took an order, Serializable so it can travel as an Intent extra. It carries the
 * car model and plate, phone, avatar, nickname and the driver's position as double latitude and
 * longitude.
 */
package com.dalredex.bean;

import java.io.Serializable;

/**
 * 接单车主的信息
 */
public class DriverInfo implements Serializable {
	private long uid;
	private String clazz;
	private String num;
	private String phone;
	private String face;
	private double latitude;
	private double longitude;
	private String nickname;
	/**
	 * validate is kept as the int received; no values are interpreted here.
	 */
	private int validate;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}
}
