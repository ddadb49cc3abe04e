/*
 * Notice that an order can be rated: its id, the trip's from and to texts, and a role code.
 */
package com.dalredex.bean;

/**
 * 订单评价通知
 */
public class Valuation {
	/**
	 * Plain int id, 0 until set.
	 */
	private int id;
	private String from;
	private String to;
	// 1 乘客，2 车主
	private int role;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
