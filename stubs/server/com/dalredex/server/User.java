// Stand-in for the app's backend server: an account as the server keeps it.
package com.dalredex.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields a User reply carries (protocol.md §4.2), the role and the car. An area that needs more
 * per-user state adds its fields at the end, or keeps a map by uid in its own class.
 */
public class User {

	public int uid;
	public String username = "", nickname = "", password = "", phone = "", sessionkey;
	public String face = "", area = "", city = "", province = "", company = "", email = "";
	public String impression = "", signature = "", status = "";
	public int validate, age, gender, score, current;
	public double latitude, longitude;
	public long totalOnline, dateline;
	/** Unread badge counts: passenger entry, driver entry, messages. */
	public int n1, n2, n3;
	/** 0 none chosen yet, 1 passenger, 2 driver (2017). */
	public int role;
	/** The car, as 2017 and 2023 reply it (Car: class, num, color). */
	public String carClass = "", carNum = "", carColor = "";
	/** Wallet balance in yuan (the wallet codes change it; publishing and completing rides use it). */
	public double balance;
	/** Kilometres travelled in completed orders (profile and rankings). */
	public double mileage;
	/**
	 * The ratings this user was given (6009, 6020), newest last: each {uid: rater's uid, impression:
	 * the rater's tags, score, dateline}. The impression list (2026) and the profile read them.
	 */
	public final java.util.List<JSONObject> ratings = new java.util.ArrayList<JSONObject>();

	/** The user as UserParser reads it, without password and session key. */
	public JSONObject toJson() throws JSONException {
		JSONObject notice = new JSONObject().put("n1", n1).put("n2", n2).put("n3", n3);
		return new JSONObject().put("uid", uid).put("validate", validate).put("face", face)
				.put("age", age).put("area", area).put("city", city).put("province", province)
				.put("company", company).put("email", email).put("gender", gender).put("score", score)
				.put("latitude", latitude).put("longitude", longitude).put("phone", phone)
				.put("username", username).put("nickname", nickname).put("impression", impression)
				.put("signature", signature).put("status", status).put("total_online", totalOnline)
				.put("dateline", dateline).put("current", current).put("notice", notice);
	}

	/** The car as CarParser reads it. */
	public JSONObject carJson() throws JSONException {
		return new JSONObject().put("class", carClass).put("num", carNum).put("color", carColor);
	}
}
