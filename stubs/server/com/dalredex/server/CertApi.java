// Stand-in for the app's backend server: drivers' cars, certifications and the V alliance (V车主联盟).
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Certification types: 3 identity card, 5 company e-mail, 6 car, 7 insurance, 8 driving licence,
 * -2 phone (passed once the account has a phone, which registration verified by SMS). A submission
 * waits for the operator: {@link #review} and {@link #reviewAlliance} stand for the operator's
 * decisions. Approving an application to the V alliance (2030) makes the user a V (validate 1).
 */
public class CertApi {

	public static final String PASS = "pass", WAITING = "waiting", REFUSED = "refused", NO_APPEAL = "noAppeal";
	private static final int[] TYPES = {3, 5, 6, 7, 8, -2};
	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

	private final BackendServer server;
	/** uid → (type → status); a type not there is noAppeal. */
	private final Map<Integer, Map<Integer, String>> certifications = new HashMap<Integer, Map<Integer, String>>();
	/** uid → status of the application to the V alliance. */
	private final Map<Integer, String> applications = new HashMap<Integer, String>();

	public CertApi(BackendServer server) {
		this.server = server;
		server.on(2023, request -> {
			int uid2 = request.json.optInt("uid2");
			User user = uid2 == 0 ? request.user : server.user(uid2);
			if (user == null) {
				throw new ApiException(ErrorCode.UID_IS_ERROR);
			}
			return user.carJson();
		});
		server.on(2024, request -> {
			String carClass = request.json.optString("class").trim();
			String color = request.json.optString("color").trim();
			String num = request.json.optString("num").trim();
			if (carClass.isEmpty() || color.isEmpty() || num.isEmpty()) {
				throw new ApiException(ErrorCode.INPUTS_IS_INVALID);
			}
			request.user.carClass = carClass;
			request.user.carColor = color;
			request.user.carNum = num;
			return null;
		});
		server.on(2028, request -> new JSONObject().put("validate", String.valueOf(request.user.validate))
				.put("status", request.user.validate == 1 ? PASS : applications.getOrDefault(request.user.uid, NO_APPEAL)));
		server.on(2029, request -> {
			JSONObject auth = new JSONObject();
			for (int type : TYPES) {
				auth.put(String.valueOf(type), status(request.user, type));
			}
			return auth;
		});
		server.on(2030, request -> {
			String status = applications.get(request.user.uid);
			if (request.user.validate == 1 || WAITING.equals(status)) {
				throw new ApiException(ErrorCode.REPEATE_SUBMIT);
			}
			if (status(request.user, 6).equals(NO_APPEAL) && status(request.user, 8).equals(NO_APPEAL)) {
				throw new ApiException(ErrorCode.INPUTS_IS_INVALID);
			}
			applications.put(request.user.uid, WAITING);
			return null;
		});
		// The company e-mail; the photo certifications come as uploads.
		server.on(2031, request -> {
			String email = request.json.optString("content").trim();
			if (request.json.optInt("type") != 5) {
				throw new ApiException(ErrorCode.INPUTS_IS_INVALID);
			}
			if (!EMAIL.matcher(email).matches()) {
				throw new ApiException(ErrorCode.EMAIL_IS_ILLEGAL);
			}
			submit(request.user, 5);
			request.user.email = email;
			return null;
		});
		server.upload(2031, request -> {
			int type = request.json.optInt("type");
			if (type == 5 || status(request.user, type) == null) {
				throw new ApiException(ErrorCode.INPUTS_IS_INVALID);
			}
			if (request.files.get("src") == null) {
				throw new ApiException(ErrorCode.UPLOAD_FAIL);
			}
			submit(request.user, type);
			return new JSONObject().put("path", request.files.get("src"));
		});
	}

	/** The operator's decision on the user's waiting certification of that type; false if none waits. */
	public boolean review(int uid, int type, boolean pass) {
		synchronized (server) {
			if (!WAITING.equals(status(server.user(uid), type))) {
				return false;
			}
			certifications.get(uid).put(type, pass ? PASS : REFUSED);
			if (pass && type == 3) {
				server.area(WalletApi.class).reward(uid);
			}
			return true;
		}
	}

	/** The operator's decision on the user's waiting application to the V alliance; false if none waits. */
	public boolean reviewAlliance(int uid, boolean pass) {
		synchronized (server) {
			if (!WAITING.equals(applications.get(uid))) {
				return false;
			}
			applications.put(uid, pass ? PASS : REFUSED);
			server.user(uid).validate = pass ? 1 : 0;
			return true;
		}
	}

	/** The types of the user's passed certifications, comma-separated (medal_id). */
	public String medals(int uid) {
		synchronized (server) {
			StringBuilder medals = new StringBuilder();
			for (int type : TYPES) {
				if (PASS.equals(status(server.user(uid), type))) {
					medals.append(medals.length() > 0 ? "," : "").append(type);
				}
			}
			return medals.toString();
		}
	}

	/** The status of a certification type (Auth.Status name), or null for a type that does not exist. */
	private String status(User user, int type) {
		Map<Integer, String> statuses = certifications.get(user.uid);
		if (statuses != null && statuses.containsKey(type)) {
			return statuses.get(type);
		}
		for (int known : TYPES) {
			if (known == type) {
				return type == -2 && !user.phone.isEmpty() ? PASS : NO_APPEAL;
			}
		}
		return null;
	}

	/** A new submission waits for the operator; one waiting or passed already is refused. */
	private void submit(User user, int type) throws ApiException {
		String status = status(user, type);
		if (WAITING.equals(status) || PASS.equals(status)) {
			throw new ApiException(ErrorCode.REPEATE_SUBMIT);
		}
		if (!certifications.containsKey(user.uid)) {
			certifications.put(user.uid, new HashMap<Integer, String>());
		}
		certifications.get(user.uid).put(type, WAITING);
	}
}
