/*
 * Plain holder for one user's profile: identity, location, verification flags and account figures,
 * each reached through a getter and setter pair. It has no logic of its own. Every field keeps its
 * Java default (0, false or null) until a setter fills it, so a reader sees 0 or null for anything
 * the filler left out.
 */
package com.dalredex.bean;

/**
 * 个人资料
 */
public class PersonalInformation {
	/**
	 * Numeric user id. It is an int like User.uid and Ranking.uid, so these values can be compared
	 * directly.
	 */
	private int uid;
	private String nickname;
	private String company;
	private String signature;
	// 已是好友
	private boolean follow;
	/**
	 * Int code. User documents 1 for male and 2 for female, and 0 remains when nothing was set.
	 */
	private int gender;
	// 已通过的认证，逗号分隔
	private String medal_id;
	private String face;
	/**
	 * Int flag. User documents 1 as a V-verified user.
	 */
	private int validate;
	private String province;
	private String city;
	private String area;
	private String phone;
	/**
	 * Plain int with no range check, so any value set is returned unchanged.
	 */
	private int score;
	// 里程（米）
	private String mileage;
	// 余额（元）
	private String cash;
	// 代金券（元）
	private String voucher;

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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getMedal_id() {
		return medal_id;
	}

	public void setMedal_id(String medal_id) {
		this.medal_id = medal_id;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}
}
