// Stand-in for the app's backend server: one request being handled (a TCP frame or an upload).
package com.dalredex.server;

import java.util.Map;

import org.json.JSONObject;

/**
 * The request's keys are read from {@link #json} with optInt/optLong/optDouble/optString, which
 * also take numeric strings (the client sends some numbers as strings).
 */
public class Request {

	public final BackendServer server;
	/** The frame, or for an upload its query and text parts (all strings). */
	public final JSONObject json;
	/** The TCP connection it came on; null for HTTP. */
	public final Connection connection;
	/** For uploads: part name → stored path relative to the HTTP root (e.g. "upload/10001/3.amr"). */
	public final Map<String, String> files;
	/** The authenticated user; null for codes registered without AUTH. */
	public User user;

	Request(BackendServer server, JSONObject json, Connection connection, Map<String, String> files) {
		this.server = server;
		this.json = json;
		this.connection = connection;
		this.files = files;
	}

	/** Binds this connection to the user, so pushes to that uid reach it. */
	public void bind(User user) {
		if (connection != null) {
			connection.uid = user.uid;
		}
	}
}
