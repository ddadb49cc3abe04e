/*
 * Unread counts of the logged-in user. wuid ties a stored row to that user.
 */
package com.dalredex.bean;

/**
 * 登录用户的未读数：n1 乘客，n2 车主，n3 消息
 */
public class UnReadMsgCount {
	private int id;
	private int n1;
	private int n2;
	private int n3;
	// 登录用户 uid
	private int wuid;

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

	public void setWuid(int wuid) {
		this.wuid = wuid;
	}
}
