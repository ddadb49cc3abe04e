/*
 * Turns one JSON object text describing a same-route driver or passenger into a SameWayRoute,
 * through the shared instance from getInstance(). Each field is read with an opt* getter, so a
 * missing key leaves that field at org.json's fallback for its type instead of failing: an empty
 * string, 0, or NaN for the coordinates.
 */
package com.dalredex.parser;

import com.dalredex.bean.SameWayRoute;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同路线司机或乘客解析类
 */
public class SameWayRouteParser implements Parser<SameWayRoute> {

	private static SameWayRouteParser instance = new SameWayRouteParser();
	private static final String TAG = "PassengerParser";

	public static SameWayRouteParser getInstance() {
		return instance;
	}

	/**
	 * Text that does not parse as a JSON object is caught here: the error is logged and a blank
	 * SameWayRoute is returned, so callers get an object rather than a JSONException despite the
	 * throws clause.
	 */
	public SameWayRoute parse(String content) throws JSONException,
			ParseException {
		SameWayRoute sameWayRoute;
		try {
			JSONObject json = new JSONObject(content);
			sameWayRoute = new SameWayRoute();
			sameWayRoute.setFace(json.optString("face"));
			sameWayRoute.setGotime(json.optString("gotime"));
			// optDouble yields NaN, not 0, when the key is missing, so an absent coordinate has to
			// be tested with Double.isNaN.
			sameWayRoute.setLatitude(json.optDouble("latitude"));
			sameWayRoute.setLongitude(json.optDouble("longitude"));
			sameWayRoute.setUid(json.optLong("uid"));
			sameWayRoute.setValidate(json.optInt("validate"));
			sameWayRoute.setNickname(json.optString("nickname"));
			sameWayRoute.setClzss(json.optString("class"));
			sameWayRoute.setId(json.optLong("id"));
			sameWayRoute.setUid(json.optLong("uid"));
			sameWayRoute.setGender(json.optInt("gender"));
			sameWayRoute.setOnline(json.optInt("online"));
			sameWayRoute.setTo(json.optString("to"));
			sameWayRoute.setFrom(json.optString("from"));
			sameWayRoute.setNodes(json.optString("nodes"));
			sameWayRoute.setBackdate(json.optString("backdate"));
			sameWayRoute.setBacktime(json.optString("backtime"));
			sameWayRoute.setGodate(json.optString("godate"));
			sameWayRoute.setCycle(json.optString("cycle"));
			sameWayRoute.setMedalId(json.optString("medal_id"));
			sameWayRoute.setScore(json.optInt("score"));
			sameWayRoute.setPersons(json.optInt("persons"));
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
			sameWayRoute = new SameWayRoute();
		}
		return sameWayRoute;
	}

}
