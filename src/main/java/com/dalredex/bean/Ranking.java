/*
 * One leaderboard row: the user's id, nickname and avatar path, plus the figure the row is ranked
 * by.
 */
package com.dalredex.bean;

/**
 * 排行榜中的一项
 */
public class Ranking {
	private int uid;
	private String nickname;
	private String face;
	/**
	 * The ranked figure is held as text, so it must be parsed before numeric comparison; as
	 * Strings, "9" sorts after "10".
	 */
	private String value;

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

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
