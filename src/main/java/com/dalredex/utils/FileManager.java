/*
 * Gives the save directory: the dalredex/ folder under CommonUtil.getRootFilePath(), whether or
 * not an SD card is present.
 */
package com.dalredex.utils;

public class FileManager {

	public static String getSaveFilePath() {
		if (CommonUtil.hasSDCard()) {
			return CommonUtil.getRootFilePath() + "dalredex/";
		} else {
			return CommonUtil.getRootFilePath() + "dalredex/";
		}
	}
}
