// Stand-in for the Alipay secure payment service (billing): answers every order unpaid (6001, cancelled) unless a test has called answerPaid(true).
package com.alipay.android.app;

public final class SecurePayService {

	private static volatile boolean paid;

	private SecurePayService() {
	}

	/** For tests only: whether the orders that follow are answered paid (9000). */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Takes an order string and answers resultStatus={...};memo={...};result={...}. */
	public static String pay(String orderInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
