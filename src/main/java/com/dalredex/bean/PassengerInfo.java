/*
 * A passenger who asked for a ride, Serializable so it can travel as an Intent extra. Besides uid,
 * nickname, avatar and phone, it carries a position, a score and a medal id.
 */
package com.dalredex.bean;

import java.io.Serializable;

/**
 * 发出搭车请求的乘客
 */
public class PassengerInfo implements Serializable {
	private long uid;
	private String face;
	private String nickname;
	private double latitude;
	private double longitude;
	/**
	 * An int kept as received, with no codes interpreted here.
	 */
	private int validate;
	private int score;
	private String medalId;
	private String phone;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setMedalId(String medalId) {
		this.medalId = medalId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
