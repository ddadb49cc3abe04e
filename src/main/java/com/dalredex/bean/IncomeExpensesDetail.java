/*
 * One row of the account's income and expense history: when it happened, the related order, the
 * amount as text and the kind of entry.
 */
package com.dalredex.bean;

/**
 * 收支明细
 */
public class IncomeExpensesDetail {
	private long createTime;
	private long orderId;
	/**
	 * The amount is a String, shown as received.
	 */
	private String money;
	private Type type;

	/**
	 * 服务器的类型码即序号
	 */
	public enum Type {
		/**
		 * By ordinal Charge is 0, Earn 1 and System 2; adding a constant anywhere but the end
		 * would shift every later code.
		 */
		Charge("充值"), Earn("收入"), System("系统奖励");

		private String name;

		Type(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
