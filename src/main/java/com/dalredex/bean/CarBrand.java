/*
 * One brand row for CarBrandAdapter, which starts a new letter group wherever index changes.
 */
package com.dalredex.bean;

public class CarBrand {
	// 首字母
	private String index;
	private String name;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
