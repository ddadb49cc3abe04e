// Stand-in for the app's backend server: the chat and social codes (friends, user search, nearby people, impressions, chat messages, voice clips).
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialApi {

	private final BackendServer server;
	/** uid → the uids that user added as friends (2006), in the order added. */
	private final Map<Integer, Set<Integer>> friends = new HashMap<Integer, Set<Integer>>();
	/** Every chat message by msgid, as 4003 pushes it. */
	private final Map<Integer, JSONObject> messages = new LinkedHashMap<Integer, JSONObject>();
	/** The msgids their receiver acknowledged (4002); the others are pushed again at the next login. */
	private final Set<Integer> delivered = new HashSet<Integer>();

	public SocialApi(BackendServer server) {
		this.server = server;
		server.on(2006, request -> {
			User buddy = server.user(request.json.optInt("buddyid"));
			if (buddy == null || buddy == request.user) {
				throw new ApiException(ErrorCode.TARGET_ID_IS_ERROR);
			}
			if (!friendsOf(request.user.uid).add(buddy.uid)) {
				throw new ApiException(ErrorCode.REQUEST_MORE);
			}
			return null;
		});
		server.on(2007, request -> {
			friendsOf(request.user.uid).remove(request.json.optInt("buddyid"));
			return null;
		});
		server.on(2008, request -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int uid : friendsOf(request.user.uid)) {
				list.add(friendJson(server.user(uid)));
			}
			return page(list, request.json);
		});
		// A nickname containing the name, or the phone number itself.
		server.on(2014, request -> {
			String name = request.json.optString("name").trim();
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (User user : server.users()) {
				if (user != request.user && !name.isEmpty() && (user.nickname.contains(name) || user.phone.equals(name))) {
					list.add(friendJson(user));
				}
			}
			return page(list, request.json);
		});
		server.on(2015, request -> nearby(request.user, request.json));
		server.on(2026, request -> {
			User rated = server.user(request.json.optInt("uid2"));
			if (rated == null) {
				throw new ApiException(ErrorCode.UID_IS_ERROR);
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = rated.ratings.size() - 1; i >= 0; i--) {
				JSONObject rating = rated.ratings.get(i);
				list.add(server.user(rating.optInt("uid")).toJson().put("impression", rating.optString("impression"))
						.put("score", rating.optInt("score")).put("dateline", rating.optLong("dateline")));
			}
			return page(list, request.json);
		});
		// Text arrives as URL-encoded Base64 of the text; voice (type 3) as the src path of a 4004 upload.
		server.on(4001, request -> {
			int type = request.json.optInt("type", 1);
			String src = request.json.optString("src");
			byte[] text = Base64.getMimeDecoder().decode(URLDecoder.decode(request.json.optString("content"), "UTF-8"));
			if (type == 3 ? src.isEmpty() : new String(text, StandardCharsets.UTF_8).trim().isEmpty()) {
				throw new ApiException(ErrorCode.TEXT_IS_EMPTY);
			}
			return send(request.user, request.json.optInt("receiver"), type, Base64.getEncoder().encodeToString(text), type == 3 ? src : "");
		});
		// The receiver's acknowledgement; msgid 0 (written after login) asks for the messages not yet acknowledged.
		server.on(4002, BackendServer.AUTH, request -> {
			int msgid = request.json.optInt("msgid");
			for (JSONObject message : messages.values()) {
				if (message.optInt("receiver") == request.user.uid && !delivered.contains(message.optInt("msgid"))) {
					if (msgid == 0) {
						server.push(request.user.uid, 4003, message);
					} else if (msgid == message.optInt("msgid")) {
						delivered.add(msgid);
					}
				}
			}
			return null;
		});
		server.upload(4004, request -> {
			String path = request.files.get("file");
			if (path == null) {
				throw new ApiException(ErrorCode.UPLOAD_FAIL);
			}
			return new JSONObject().put("path", "./" + path);
		});
	}

	/** Whether uid added uid2 as a friend (the profile's isfollow, 2001). */
	public boolean follows(int uid, int uid2) {
		return friendsOf(uid).contains(uid2);
	}

	/**
	 * Stores a chat message (content plain Base64, src blank for text) and pushes it (4003) to the
	 * receiver's connections; returns it as MessageParser reads it. Tests call it to have a user write.
	 */
	public JSONObject send(User sender, int receiver, int type, String content, String src) throws Exception {
		synchronized (server) {
			if (receiver == 0) {
				throw new ApiException(ErrorCode.TO_USER_IS_EMPTY);
			}
			if (server.user(receiver) == null) {
				throw new ApiException(ErrorCode.TO_USER_IS_INVALID);
			}
			int msgid = messages.size() + 1;
			JSONObject message = new JSONObject().put("msgid", msgid).put("sender", sender.uid)
					.put("sendername", sender.nickname).put("senderface", sender.face)
					.put("sendervalidate", sender.validate).put("receiver", receiver).put("type", type)
					.put("content", content).put("src", src).put("sendtime", System.currentTimeMillis() / 1000);
			messages.put(msgid, message);
			server.push(receiver, 4003, message);
			return message;
		}
	}

	/** The other users with a known last position, nearest to the request's lat/lon first, as NearlyFriendParser reads them. */
	private JSONArray nearby(User me, JSONObject json) throws JSONException {
		double lat = json.optDouble("lat", me.latitude), lon = json.optDouble("lon", me.longitude);
		List<User> users = new ArrayList<User>();
		for (User user : server.users()) {
			if (user != me && (user.latitude != 0 || user.longitude != 0)) {
				users.add(user);
			}
		}
		users.sort(Comparator.comparingDouble(user -> metres(lat, lon, user.latitude, user.longitude)));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (User user : users) {
			list.add(friendJson(user).put("online", server.online(user.uid) ? 1 : 0)
					.put("distance", (int) metres(lat, lon, user.latitude, user.longitude)));
		}
		return page(list, json);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private Set<Integer> friendsOf(int uid) {
		return friends.computeIfAbsent(uid, key -> new LinkedHashSet<Integer>());
	}

	/** A user as FriendParser reads it. */
	private static JSONObject friendJson(User user) throws JSONException {
		return new JSONObject().put("uid", user.uid).put("username", user.username).put("nickname", user.nickname)
				.put("validate", user.validate).put("gender", user.gender).put("face", user.face)
				.put("signature", user.signature);
	}

	/** The request's page (1-based "page", "count" per page, 10 if missing) of the items. */
	static JSONArray page(List<JSONObject> items, JSONObject json) {
		int count = json.optInt("count", 10) > 0 ? json.optInt("count", 10) : 10;
		int from = (Math.max(json.optInt("page", 1), 1) - 1) * count;
		return new JSONArray(items.subList(Math.min(from, items.size()), Math.min(from + count, items.size())));
	}
}
