/*
 * A user account, stored locally by xUtils with uid as a caller-set primary key for the logged-in
 * user. Besides profile data it holds the login credentials and session key, a mode flag, the
 * impression tags with their time, and the same three unread counters kept in UnReadMsgCount.
 */
package com.dalredex.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 用户；登录用户保存在本地表中，以 uid 为主键
 */
public class User {
	@Id
	@NoAutoIncrement
	private int uid;
	// 1 为V认证用户
	private int validate;
	private String face;
	private int age;
	private String area;
	private String city;
	private String company;
	private String email;
	// 1 男，2 女
	private int gender;
	private int score;
	/**
	 * Position defaults to 0.0 until set.
	 */
	private double latitude;
	private double longitude;
	private String password;
	private String phone;
	private String province;
	private String username;
	private String nickname;
	// 印象标签
	private String impression;
	private String sessionKey;
	private String signature;
	/**
	 * A String here, unlike the int status codes of Route and RideInfo.
	 */
	private String status;
	/**
	 * long, so large totals do not overflow an int.
	 */
	private long totalOnline;
	// 印象时间（秒）
	private long dateline;
	// 兜兜风模式，0 为关闭
	private int current;
	// 未读数：乘客
	private int n1;
	// 未读数：车主
	private int n2;
	// 未读数：消息
	private int n3;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImpression() {
		return impression;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotalOnline(long totalOnline) {
		this.totalOnline = totalOnline;
	}

	public long getDateline() {
		return dateline;
	}

	public void setDateline(long dateline) {
		this.dateline = dateline;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getN1() {
		return n1;
	}

	public void setN1(int n1) {
		this.n1 = n1;
	}

	public int getN2() {
		return n2;
	}

	public void setN2(int n2) {
		this.n2 = n2;
	}

	public int getN3() {
		return n3;
	}

	public void setN3(int n3) {
		this.n3 = n3;
	}
}
