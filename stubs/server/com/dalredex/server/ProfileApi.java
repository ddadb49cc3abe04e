// Stand-in for the app's backend server: profiles (view, edit, avatar upload), rankings and recommending.
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileApi {

	/** The newcomers' board (2025 type 1) ranks the users registered within this many days. */
	static final long NEWCOMER_DAYS = 30;
	static final int RANKED = 20;
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private final BackendServer server;

	public ProfileApi(BackendServer server) {
		this.server = server;
		server.on(2001, request -> profile(request.user, request.json.optInt("uid2")));
		server.on(2002, request -> modify(request.user, request.json));
		server.upload(2003, request -> {
			String face = request.files.get("faceFile");
			if (face == null) {
				throw new ApiException(ErrorCode.UPLOAD_FAIL);
			}
			// The first avatar earns a voucher (the coupon screen's offer).
			if (request.user.face.isEmpty()) {
				server.area(WalletApi.class).reward(request.user.uid);
			}
			request.user.face = face;
			return new JSONObject().put("face", face);
		});
		server.on(2025, request -> ranking(request.json.optInt("type")));
		server.on(2032, request -> {
			String phone = request.json.optString("phone").trim();
			if (!MOBILE.matcher(phone).matches()) {
				throw new ApiException(ErrorCode.PHONE_NUMBER_ERROR);
			}
			if (server.findUser(phone) != null) {
				throw new ApiException(ErrorCode.PHONE_EXIST);
			}
			BackendServer.log("SMS to " + phone + ": 您的好友" + request.user.nickname + "推荐您使用拼车软件，下载：http://www.carpool-app.example/");
			return null;
		});
	}

	/** PersonalInformation of uid2 (0: of the user); the wallet only in one's own. */
	private Object profile(User me, int uid2) throws Exception {
		User user = uid2 == 0 ? me : server.user(uid2);
		if (user == null) {
			throw new ApiException(ErrorCode.UID_IS_ERROR);
		}
		SocialApi social = server.area(SocialApi.class);
		boolean own = user == me;
		return new JSONObject().put("uid", user.uid).put("nickname", user.nickname).put("company", user.company)
				.put("signature", user.signature).put("isfollow", social != null && social.follows(me.uid, user.uid) ? 1 : 0)
				.put("gender", user.gender).put("medal_id", server.area(CertApi.class).medals(user.uid))
				.put("face", user.face).put("validate", user.validate).put("province", user.province)
				.put("city", user.city).put("area", user.area).put("phone", user.phone).put("score", user.score)
				.put("mileage", String.valueOf(Math.round(user.mileage * 1000)))
				.put("cash", own ? WalletApi.yuan(user.balance) : "")
				.put("voucher", own ? WalletApi.yuan(server.area(WalletApi.class).voucher(user.uid)) : "");
	}

	/** Changes the fields the request carries (nickname, signature, company, gender, province, city, area). */
	private Object modify(User user, JSONObject json) throws Exception {
		String nickname = json.optString("nickname").trim();
		if (json.has("nickname") && nickname.length() < 3) {
			throw new ApiException(ErrorCode.NICKNAME_LENGTH_ERROR);
		}
		user.nickname = json.has("nickname") ? nickname : user.nickname;
		user.signature = json.optString("signature", user.signature);
		user.company = json.optString("company", user.company);
		user.gender = json.optInt("gender", user.gender);
		user.province = json.optString("province", user.province);
		user.city = json.optString("city", user.city);
		user.area = json.optString("area", user.area);
		return null;
	}

	/** Type 2: donations (yuan); 1: mileage of the newcomers; else mileage of all (metres). Best first. */
	private JSONArray ranking(int type) throws Exception {
		long since = System.currentTimeMillis() / 1000 - NEWCOMER_DAYS * 24 * 3600;
		List<User> users = new ArrayList<User>();
		for (User user : server.users()) {
			if (value(type, user) > 0 && (type != 1 || user.dateline >= since)) {
				users.add(user);
			}
		}
		users.sort((a, b) -> Double.compare(value(type, b), value(type, a)));
		JSONArray ranking = new JSONArray();
		for (User user : users.subList(0, Math.min(RANKED, users.size()))) {
			ranking.put(new JSONObject().put("uid", user.uid).put("nickname", user.nickname).put("face", user.face)
					.put("value", type == 2 ? WalletApi.yuan(value(type, user)) : String.valueOf(Math.round(value(type, user)))));
		}
		return ranking;
	}

	private double value(int type, User user) {
		return type == 2 ? server.area(WalletApi.class).donated(user.uid) : user.mileage * 1000;
	}
}
