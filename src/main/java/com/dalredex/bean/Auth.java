/*
 * Carries each verification item of a user as the raw status string received from the server.
 */
package com.dalredex.bean;

/**
 * 各项认证的状态，值为 Status 的名称
 */
public class Auth {
	private String car;
	private String company;
	private String drive;
	private String ic;
	// 保险
	private String instance;
	private String phone;

	/**
	 * getName returns name(), so Status.pass.getName() is "pass"; the String fields are compared
	 * against that text rather than against the constants.
	 */
	public enum Status {
		pass, waiting, refused, noAppeal;

		/**
		 * 服务器返回的状态字符串
		 */
		public String getName() {
			return name();
		}
	}

	public String getCar() {
		return car;
	}

	public void setCar(String car) {
		this.car = car;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDrive() {
		return drive;
	}

	public void setDrive(String drive) {
		this.drive = drive;
	}

	public String getIc() {
		return ic;
	}

	public void setIc(String ic) {
		this.ic = ic;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
