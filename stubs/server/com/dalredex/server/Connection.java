// Stand-in for the app's backend server: one client's TCP connection, bound to the uid it uses.
package com.dalredex.server;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class Connection {

	final Socket socket;
	/** The user of the last login or authenticated frame on this connection (0 = none yet). */
	volatile int uid;

	Connection(Socket socket) {
		this.socket = socket;
	}

	/** Writes one frame: the JSON text and \u0001. */
	public synchronized void send(JSONObject frame) {
		try {
			socket.getOutputStream().write((frame.toString() + '\u0001').getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
