/*
 * Shared constants: date formats, SharedPreferences keys, request parameter keys and the map key.
 * It also holds godate, which turns a ride's month-day into a full date by choosing the year.
 */
package com.dalredex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 请求报文的键、本地保存的键和日期格式
 */
public class DalreDexConstants {

	/**
	 * SimpleDateFormat keeps parsing state, so each of these shared instances must be used from
	 * one thread at a time. All of them use the default locale and time zone.
	 */
	public static final SimpleDateFormat DF_HH_MM = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat DF_MM_DD = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat DF_MM_DD_HH_MM = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * DF_MM_dd has the same pattern as DF_MM_DD, and DF_MM_dd_HH the same as DF_MM_DD_HH_MM;
	 * godate uses DF_MM_dd.
	 */
	public static final SimpleDateFormat DF_MM_dd = new SimpleDateFormat("MM-dd");
	public static final SimpleDateFormat DF_MM_dd_HH = new SimpleDateFormat("MM-dd HH:mm");
	public static final SimpleDateFormat DF_yyyy = new SimpleDateFormat("yyyy");
	public static final SimpleDateFormat DF_yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat DF_yyyy_MM_dd_HH = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat DF_yyyy_MM_dd_HH_SS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The "yyyy-MM-dd" of a ride's "MM-dd": the current year, or the next for a day before today,
	 * as the date picker refuses past dates.
	 */
	public static String godate(String mmdd) {
		// now is read once, so the year and today's month-day come from the same instant.
		Date now = new Date();
		// Compares text, which works only for zero-padded MM-dd. On 12-20, "01-05" sorts before
		// "12-20" and gets next year, while "12-25" and "12-20" keep this year. Unpadded "2-05"
		// would sort after "12-20" and stay in this year.
		return (Integer.valueOf(DF_yyyy.format(now)) + (mmdd.compareTo(DF_MM_dd.format(now)) < 0 ? 1 : 0))
				+ "-" + mmdd;
	}

	// SharedPreferences 的键
	public static final String IS_AUTO_LOGIN = "isAutoLogin";
	/**
	 * These keys only name stored values. The type is fixed where each value is written, and
	 * reading it back as another type fails.
	 */
	public static final String SCREEN_WIDTH = "screenWidth";
	public static final String USER_TYPE = "userType";

	// 请求报文的键
	public static final String PARAM_API = "api";
	public static final String PARAM_UID = "uid";
	/**
	 * The wire key is all lower case, "sessionkey".
	 */
	public static final String PARAM_SESSION_KEY = "sessionkey";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	public static final String PARAM_CLIENT = "client";
	public static final String PARAM_ID = "id";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_COUNT = "count";
	public static final String PARAM_TYPE = "type";
	// 也是 SharedPreferences 的键
	public static final String PARAM_LAT = "lat";
	public static final String PARAM_LON = "lon";
	public static final String PARAM_SPEED = "speed";
	public static final String PARAM_DIRECTION = "direction";
	/**
	 * Two coordinate pairs, numbered like RideInfo's lat1/lon1 and lat2/lon2 fields.
	 */
	public static final String PARAM_LAT1 = "lat1";
	public static final String PARAM_LON1 = "lon1";
	public static final String PARAM_LAT2 = "lat2";
	public static final String PARAM_LON2 = "lon2";
	public static final String PARAM_FROM = "from";
	public static final String PARAM_TO = "to";
	public static final String PARAM_GODATE = "godate";
	public static final String PARAM_GOTIME = "gotime";
	public static final String PARAM_BACKDATE = "backdate";
	public static final String PARAM_BACKTIME = "backtime";
	public static final String PARAM_CYCLE = "cycle";
	public static final String PARAM_NODES = "nodes";
	public static final String PARAM_ROUTES = "routes";
	public static final String PARAM_PERSONS = "persons";
	public static final String PARAM_MONEY = "money";
	public static final String PARAM_WORKDAY = "workday";
	public static final String PARAM_OFF_LINE_PAY = "offlinepay";
	public static final String PARAM_CLASS = "class";
	public static final String PARAM_COLOR = "color";
	public static final String PARAM_NUM = "num";
	public static final String PARAM_IMPRESSION = "impression";
	public static final String PARAM_SCORE = "score";
	public static final String PARAM_REASON = "reason";
	public static final String PARAM_ROLE = "role";
	public static final String PARAM_MINE = "mine";
	public static final String PARAM_ALIPAYID = "alipayid";
	public static final String PARAM_MODE = "mode";

	/**
	 * 百度地图 AK
	 */
	public static String getBaiDuMapKey() {
		return "YOUR_BAIDU_MAP_AK";
	}
}
