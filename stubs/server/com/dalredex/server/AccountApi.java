// Stand-in for the app's backend server: the account codes (register, login, SMS code, passwords, heartbeat, role).
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.util.UUID;

import org.json.JSONObject;

public class AccountApi {

	/** The operator account SettingActivity's feedback chats with. */
	public static final int OPERATOR_UID = 1671;

	private final BackendServer server;

	public AccountApi(BackendServer server) {
		this.server = server;
		server.addUser(OPERATOR_UID, "客服", "", UUID.randomUUID().toString());
		server.on(1001, BackendServer.REPLY, request -> register(request.json));
		server.on(1002, BackendServer.REPLY, this::login);
		server.on(1003, BackendServer.REPLY, request -> sendCode(request.json.optString("sms_num"), request.json.optInt("type")));
		// 1006 carries the uid and session key of whatever user the client holds, often none.
		server.on(1006, BackendServer.REPLY, request -> resetPassword(request.json));
		// The heartbeat has no uid, and the client has no case for 1007: answer with a code it drops.
		server.on(1007, 0, request -> {
			request.connection.send(new JSONObject().put("api", 2016));
			return null;
		});
		server.on(2012, request -> changePassword(request.user, request.json));
		server.on(2013, BackendServer.AUTH, request -> {
			request.user.latitude = request.json.optDouble("lat", request.user.latitude);
			request.user.longitude = request.json.optDouble("lon", request.user.longitude);
			return null;
		});
		// The acknowledgement written after login; the chat area registers 4002 again to deliver messages.
		server.on(4002, BackendServer.AUTH, request -> null);
		server.on(2017, request -> {
			int role = request.json.optInt("role");
			if (role != 1 && role != 2) {
				throw new ApiException(ErrorCode.FROM_INVALID);
			}
			request.user.role = role;
			return request.user.carJson();
		});
	}

	private Object register(JSONObject json) throws Exception {
		String username = json.optString("username").trim();
		String password = json.optString("password");
		String phone = json.optString("phone").trim();
		if (username.isEmpty() || password.isEmpty() || phone.isEmpty()) {
			throw new ApiException(ErrorCode.REGISTER_INFO_NOT_COMPLETE);
		}
		if (password.length() < 6) {
			throw new ApiException(ErrorCode.PASSWORD_ERROR);
		}
		if (byPhone(phone) != null) {
			throw new ApiException(ErrorCode.PHONE_EXIST);
		}
		if (server.findUser(username) != null) {
			throw new ApiException(ErrorCode.NICKNAME_IS_EXIST);
		}
		if (!SmsGateway.use(phone, json.optString("verifycode"))) {
			throw new ApiException(ErrorCode.VERIFICATION_CODE_ERROR);
		}
		User user = server.addUser(0, username, phone, password);
		server.newSession(user);
		return user.toJson().put("sessionkey", user.sessionkey).put("password", password);
	}

	private Object login(Request request) throws Exception {
		User user = server.findUser(request.json.optString("username"));
		if (user == null) {
			throw new ApiException(ErrorCode.USERNAME_IS_ERROR);
		}
		if (!user.password.equals(request.json.optString("password"))) {
			throw new ApiException(ErrorCode.USERNAME_OR_PASSWORD_ERROR);
		}
		server.newSession(user);
		request.bind(user);
		return user.toJson().put("sessionkey", user.sessionkey).put("password", user.password);
	}

	private Object sendCode(String phone, int type) throws Exception {
		boolean registered = byPhone(phone) != null;
		if (type == 1 && registered) {
			throw new ApiException(ErrorCode.PHONE_EXIST);
		}
		if (type == 2 && !registered) {
			throw new ApiException(ErrorCode.PHONE_INVALID);
		}
		SmsGateway.send(phone);
		return null;
	}

	private Object resetPassword(JSONObject json) throws Exception {
		String phone = json.optString("sms_num");
		String password = json.optString("password");
		User user = byPhone(phone);
		if (user == null) {
			throw new ApiException(ErrorCode.PHONE_INVALID);
		}
		if (password.trim().length() < 6) {
			throw new ApiException(ErrorCode.PASSWORD_IS_NULL);
		}
		if (!SmsGateway.use(phone, json.optString("verifycode"))) {
			throw new ApiException(ErrorCode.VERIFICATION_CODE_ERROR);
		}
		user.password = password;
		return null;
	}

	private Object changePassword(User user, JSONObject json) throws Exception {
		if (!user.password.equals(json.optString("oldpwd"))) {
			throw new ApiException(ErrorCode.OLD_PASSWORD_ERROR);
		}
		String password = json.optString("newpwd");
		if (password.trim().length() < 6) {
			throw new ApiException(ErrorCode.PASSWORD_ERROR);
		}
		user.password = password;
		return null;
	}

	private User byPhone(String phone) {
		for (User user : server.users()) {
			if (phone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}
}
