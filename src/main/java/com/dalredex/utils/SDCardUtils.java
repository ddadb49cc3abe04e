/*
 * Reports whether external storage is usable by asking CommonUtil.hasSDCard.
 */
package com.dalredex.utils;

public class SDCardUtils {

	public static boolean isSDCardAvailable() {
		return CommonUtil.hasSDCard();
	}
}
