/*
 * Carries the phone number, verification code, password and username gathered over the three
 * registration steps, so each step can fill its own fields on one shared instance.
 */
package com.dalredex.bean;

/**
 * 注册三步中填写的信息
 */
public class RegisterBean {
	private String phone;
	/**
	 * Kept as a String, so leading zeros in the code survive.
	 */
	private String verifyCode;
	private String password;
	private String username;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
