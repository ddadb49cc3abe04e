// Stand-in for the SMS gateway of the app's backend server: the code it "sends" is printed to the log.
package com.dalredex.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Verification codes by phone; a test reads the last one with {@link #lastCode}. */
public class SmsGateway {

	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	/** The code last sent to this phone and not used yet, or null. */
	public static String lastCode(String phone) {
		return codes.get(phone);
	}

	static String send(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		BackendServer.log("SMS to " + phone + ": 您的验证码是" + code);
		return code;
	}

	/** Whether the code is the one sent to the phone; a right code is used up. */
	static boolean use(String phone, String code) {
		return code != null && codes.remove(phone, code);
	}

	static void clear() {
		codes.clear();
	}
}
