/*
 * System settings read by Jackson from an online config parameter: an ad switch, an ad address and
 * the fare formula. Jackson fills them through the setters.
 */
package com.dalredex.bean;

/**
 * 友盟在线参数 config 中的系统配置，由 Jackson 读入
 */
public class SystemConfig {
	private int ad_enable;
	private String ad_url;
	// 车费计算公式
	private Formula formula;

	/**
	 * 距离分段上限 limit 与各段每公里单价 price
	 */
	public static class Formula {
		/**
		 * The two arrays are read by the same index. limit[i] is the upper distance bound of band
		 * i and price[i] its per-kilometre price. For example, limit {10, 30} with price {2.0,
		 * 1.5} prices the first 10 at 2.0 and up to 30 at 1.5. Float objects allow null entries.
		 */
		private int[] limit;
		private Float[] price;

		public int[] getLimit() {
			return limit;
		}

		public void setLimit(int[] limit) {
			this.limit = limit;
		}

		public Float[] getPrice() {
			return price;
		}

		public void setPrice(Float[] price) {
			this.price = price;
		}
	}

	public void setAd_enable(int ad_enable) {
		this.ad_enable = ad_enable;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public Formula getFormula() {
		return formula;
	}

	public void setFormula(Formula formula) {
		this.formula = formula;
	}
}
