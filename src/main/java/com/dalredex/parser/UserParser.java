/*
 * Converts a user profile JSON object into a User through the shared instance from getInstance().
 * Top-level keys are read leniently with opt* getters, so absent keys leave defaults. An optional
 * nested "notice" value, read as text whether the server sends it as an object or as a string, is
 * parsed a second time to supply the three counters n1 to n3.
 */
package com.dalredex.parser;

import com.dalredex.bean.User;
import com.dalredex.utils.LogUtil;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements Parser<User> {

	private static UserParser instance = new UserParser();
	private static final String TAG = "UserParser";

	public static UserParser getInstance() {
		return instance;
	}

	/**
	 * Any JSONException, whether from the outer text or from a malformed "notice", is logged and
	 * answered with a fresh blank User, so fields already set before the failure are discarded,
	 * not returned partly filled.
	 */
	public User parse(String content) throws JSONException, ParseException {
		User user;
		try {
			JSONObject json = new JSONObject(content);
			user = new User();
			user.setUid(json.optInt("uid"));
			user.setValidate(json.optInt("validate"));
			user.setFace(json.optString("face"));
			user.setAge(json.optInt("age"));
			user.setArea(json.optString("area"));
			user.setCity(json.optString("city"));
			user.setCompany(json.optString("company"));
			user.setEmail(json.optString("email"));
			user.setGender(json.optInt("gender"));
			user.setScore(json.optInt("score"));
			// optDouble gives NaN, not 0, for a missing coordinate key.
			user.setLatitude(json.optDouble("latitude"));
			user.setLongitude(json.optDouble("longitude"));
			user.setPassword(json.optString("password"));
			user.setPhone(json.optString("phone"));
			user.setProvince(json.optString("province"));
			user.setUsername(json.optString("username"));
			user.setNickname(json.optString("nickname"));
			user.setImpression(json.optString("impression"));
			user.setSessionKey(json.optString("sessionkey"));
			user.setSignature(json.optString("signature"));
			user.setStatus(json.optString("status"));
			user.setTotalOnline(json.optLong("total_online"));
			user.setDateline(json.optLong("dateline"));
			user.setCurrent(json.optInt("current"));

			// When "notice" is absent or blank the second parse is skipped and n1 to n3 keep the
			// User's defaults.
			String notice = json.optString("notice");
			if (StringUtils.isNotBlank(notice)) {
				JSONObject noticeJson = new JSONObject(notice);
				user.setN1(noticeJson.optInt("n1"));
				user.setN2(noticeJson.optInt("n2"));
				user.setN3(noticeJson.optInt("n3"));
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.toString());
			user = new User();
		}
		return user;
	}

}
