/*
 * Hands an order string to SecurePayService and posts the result string to the caller's Handler.
 */
package com.dalredex.utils;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.SecurePayService;

/**
 * 把订单交给安全支付服务，支付结果随后以消息交给调用者的Handler
 */
public class MobileSecurePayer {

	/**
	 * 发起支付
	 *
	 * @param orderInfo
	 *            订单信息
	 * @param callback
	 *            收到结果的Handler，msg.obj为"resultStatus={...};memo={...};result={...}"
	 * @param what
	 *            结果消息的what
	 * @param activity
	 *            发起支付的界面
	 * @return 订单已交给支付服务时为true
	 */
	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		// The value returned is sendMessage's own, which is false when the Handler's looper is
		// exiting.
		String result = SecurePayService.pay(orderInfo);
		// sendMessage delivers later, on the Handler's looper.
		return callback.sendMessage(callback.obtainMessage(what, result));
	}
}
