/*
 * Car model, color and plate number, Serializable so it can be passed as an Intent extra.
 */
package com.dalredex.bean;

import java.io.Serializable;

public class Car implements Serializable {
	// 车型
	private String clazz;
	private String color;
	// 车牌号
	private String num;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
