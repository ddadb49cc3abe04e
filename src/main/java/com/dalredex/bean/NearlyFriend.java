/*
 * One person from a nearby-people search: uid, nickname, avatar and signature, with an online
 * flag, distance, gender and last login time.
 */
package com.dalredex.bean;

/**
 * 附近的人
 */
public class NearlyFriend {
	private int uid;
	private String nickname;
	/**
	 * validate and gender are kept as the raw ints received; no codes are interpreted here.
	 */
	private int validate;
	// 1 在线
	private int online;
	// 距离（米）
	private int distance;
	private int gender;
	private String face;
	/**
	 * A long, while uid and distance are ints.
	 */
	private long logintime;
	private String signature;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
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

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
