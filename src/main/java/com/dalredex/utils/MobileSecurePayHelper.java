/*
 * Checks whether the secure pay service class can be found from the activity's class loader.
 */
package com.dalredex.utils;

import android.app.Activity;

/**
 * 检测安全支付服务是否可用
 */
public class MobileSecurePayHelper {

	private static final String TAG = "MobileSecurePayHelper";
	// 安全支付服务
	private static final String SECURE_PAY_SERVICE = "com.alipay.android.app.SecurePayService";

	private Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 检测安全支付服务是否存在
	 *
	 * @return 存在时为true
	 */
	public boolean detectMobile_sp() {
		try {
			// Passing false skips the class's static initialisation, so only its presence is
			// tested.
			Class.forName(SECURE_PAY_SERVICE, false, mActivity.getClassLoader());
			return true;
		} catch (ClassNotFoundException e) {
			LogUtil.e(TAG, e.toString());
			return false;
		}
	}
}
