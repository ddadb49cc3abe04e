/*
 * A driver's route that matches a passenger's ride. It combines the route fields (from, to, nodes,
 * dates, times, cycle) with the driver's profile (face, nickname, gender, verification, score) and
 * the car's current position. id is the route number and uid the driver's user id, both long,
 * unlike the int ids in Route and User, so converting into those narrows the value.
 */
package com.dalredex.bean;

/**
 * 与乘客行程同路的车主路线
 */
public class SameWayRoute {
	// 路线编号
	private long id;
	private long uid;
	private String face;
	private String nickname;
	/**
	 * Int flag. User documents 1 as a V-verified user.
	 */
	private int validate;
	/**
	 * User documents 1 as male and 2 as female.
	 */
	private int gender;
	// 1 在线
	private int online;
	// 车型
	private String clzss;
	/**
	 * Car position. It stays 0.0 until set, so an unfilled entry sits at 0,0.
	 */
	private double latitude;
	private double longitude;
	private String from;
	private String to;
	private String nodes;
	private String godate;
	private String gotime;
	private String backdate;
	private String backtime;
	private String cycle;
	private String medalId;
	private int score;
	/**
	 * Plain int with no bounds, so 0 and negatives pass through unchanged.
	 */
	private int persons;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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

	public int getValidate() {
		return validate;
	}

	public void setValidate(int validate) {
		this.validate = validate;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public String getClzss() {
		return clzss;
	}

	public void setClzss(String clzss) {
		this.clzss = clzss;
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

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getNodes() {
		return nodes;
	}

	public void setNodes(String nodes) {
		this.nodes = nodes;
	}

	public String getGodate() {
		return godate;
	}

	public void setGodate(String godate) {
		this.godate = godate;
	}

	public String getGotime() {
		return gotime;
	}

	public void setGotime(String gotime) {
		this.gotime = gotime;
	}

	public void setBackdate(String backdate) {
		this.backdate = backdate;
	}

	public void setBacktime(String backtime) {
		this.backtime = backtime;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public void setMedalId(String medalId) {
		this.medalId = medalId;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getPersons() {
		return persons;
	}

	public void setPersons(int persons) {
		this.persons = persons;
	}
}
