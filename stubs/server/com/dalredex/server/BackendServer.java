// Stand-in for the app's backend server: TCP frames of JSON ended by \u0001, state in memory, and its HTTP side.
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The backend in one process. Each area of API codes is a class whose constructor registers its
 * handlers with {@link #on}; {@link #install} creates one of each per start, so their fields are
 * the area's state. Handlers run one at a time (under this object's lock, HTTP ones too), so state
 * needs no other locking. Every frame is answered in order with exactly one reply, except the
 * codes registered without {@link #REPLY}.
 */
public class BackendServer {

	/** Flags of {@link #on(int, int, Handler)}: check uid + sessionkey first; answer the frame. */
	public static final int AUTH = 1, REPLY = 2;
	public static final int HTTP_PORT = 18080;
	public static final String HOST = "127.0.0.1";

	/** Answers one request: returns the reply's result (JSONObject, JSONArray, String, or null for ""). */
	public interface Handler {
		Object handle(Request request) throws Exception;
	}

	private static BackendServer running;

	private final Map<Integer, Handler> handlers = new HashMap<Integer, Handler>();
	private final Map<Integer, Integer> flags = new HashMap<Integer, Integer>();
	private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, List<JSONObject>> received = new HashMap<Integer, List<JSONObject>>();
	final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	private int nextUid = 10001;
	private final ServerSocket serverSocket;
	final HttpSide http;

	/**
	 * Starts a new server (stopping the running one) with TCP on the given port (0 = any free one)
	 * and HTTP on {@link #HTTP_PORT}, and points the client's settings dalredex.host,
	 * dalredex.port and dalredex.tcpport at it.
	 */
	public static synchronized BackendServer start(int tcpPort) throws IOException {
		if (running != null) {
			running.stop();
		}
		BackendServer server = new BackendServer(tcpPort);
		running = server;
		return server;
	}

	/** The running server, started on a free TCP port if none runs. */
	public static synchronized BackendServer running() throws IOException {
		return running != null ? running : start(0);
	}

	private BackendServer(int tcpPort) throws IOException {
		SmsGateway.clear();
		http = new HttpSide(this);
		try {
			serverSocket = new ServerSocket(tcpPort, 50, InetAddress.getByName(HOST));
		} catch (IOException e) {
			http.stop();
			throw e;
		}
		install();
		http.start();
		System.setProperty("dalredex.host", HOST);
		System.setProperty("dalredex.port", String.valueOf(tcpPort()));
		System.setProperty("dalredex.tcpport", String.valueOf(tcpPort()));
		daemon(this::accept, "server-accept");
		log("TCP " + HOST + ":" + tcpPort() + ", HTTP " + HOST + ":" + HTTP_PORT);
	}

	/** One line per area: its constructor registers the area's API codes. */
	private void install() {
		// The ack of push 6029: the client would take any reply as the answer to its last task.
		on(6030, AUTH, request -> null);
		add(new AccountApi(this));
		// drivers' cars and certification:
		add(new CertApi(this));
		// passenger rides:
		add(new RideApi(this));
		// driver routes:
		add(new RouteApi(this));
		// matched orders:
		add(new OrderApi(this));
		// chat and social:
		add(new SocialApi(this));
		// profile, wallet and rankings:
		add(new ProfileApi(this));
		add(new WalletApi(this));
		// gifts:
		add(new GiftApi(this));
		// the Baidu place search (HTTP):
		add(new PlaceApi(this));
		// background jobs:
	}

	private void add(Object area) {
		areas.put(area.getClass(), area);
	}

	/** The area object of that class created by {@link #install}, for state shared between areas. */
	public <T> T area(Class<T> type) {
		return type.cast(areas.get(type));
	}

	public int tcpPort() {
		return serverSocket.getLocalPort();
	}

	public synchronized void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Connection connection : connections) {
			connection.close();
		}
		http.stop();
		if (running == this) {
			running = null;
		}
		log("stopped");
	}

	/** Registers a TCP API code answered after checking uid + sessionkey. A later call replaces it. */
	public void on(int api, Handler handler) {
		on(api, AUTH | REPLY, handler);
	}

	/** Registers a TCP API code with the given {@link #AUTH} / {@link #REPLY} flags (0 for neither). */
	public void on(int api, int flags, Handler handler) {
		handlers.put(api, handler);
		this.flags.put(api, flags);
	}

	/** Registers a mod-api.php upload code; {@link Request#files} holds the stored parts. */
	public void upload(int api, Handler handler) {
		http.uploads.put(api, handler);
	}

	/**
	 * Registers an HTTP path (absolute-URI proxy requests are routed by path too): the request's
	 * json holds the query, and the returned result's text is the JSON body.
	 */
	public void http(String path, Handler handler) {
		http.paths.put(path, handler);
	}

	// ---- users and sessions

	public synchronized User user(int uid) {
		return users.get(uid);
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/** A new account; uid 0 takes the next free uid. */
	public synchronized User addUser(int uid, String nickname, String phone, String password) {
		User user = new User();
		user.uid = uid != 0 ? uid : nextUid++;
		user.username = nickname;
		user.nickname = nickname;
		user.phone = phone;
		user.password = password;
		user.dateline = System.currentTimeMillis() / 1000;
		users.put(user.uid, user);
		return user;
	}

	/** The account whose username or phone this is, or null. */
	public synchronized User findUser(String usernameOrPhone) {
		for (User user : users.values()) {
			if (usernameOrPhone.equals(user.username) || usernameOrPhone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	/** Gives the user a new session key, ending the old session. */
	public String newSession(User user) {
		user.sessionkey = UUID.randomUUID().toString().replace("-", "");
		return user.sessionkey;
	}

	/** The user whose uid + sessionkey these are, or null. */
	synchronized User authenticate(int uid, String sessionkey) {
		User user = users.get(uid);
		return user != null && user.sessionkey != null && user.sessionkey.equals(sessionkey) ? user : null;
	}

	/** The file the HTTP side serves at this path (tests write it). */
	public File file(String path) {
		return new File(http.root, path);
	}

	// ---- pushes

	/** Sends a push frame {"api","status":"success","code":"","result"} to every connection of the user. */
	public void push(int uid, int api, Object result) {
		for (Connection connection : connections) {
			if (connection.uid == uid) {
				connection.send(envelope(api, null, result));
			}
		}
	}

	/** Whether the user has an open connection. */
	public boolean online(int uid) {
		for (Connection connection : connections) {
			if (connection.uid == uid) {
				return true;
			}
		}
		return false;
	}

	/** The frames received so far with this api code, oldest first (for tests). */
	public List<JSONObject> received(int api) {
		synchronized (received) {
			List<JSONObject> frames = received.get(api);
			return frames == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(frames);
		}
	}

	// ---- TCP

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Connection connection = new Connection(serverSocket.accept());
				connections.add(connection);
				daemon(() -> read(connection), "server-connection");
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Reads the connection's frames up to each \u0001 and handles them in order. */
	private void read(Connection connection) {
		try {
			InputStream in = new BufferedInputStream(connection.socket.getInputStream());
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b != 1) {
					frame.write(b);
					continue;
				}
				String text = new String(frame.toByteArray(), StandardCharsets.UTF_8).trim();
				frame.reset();
				if (text.length() > 0) {
					JSONObject reply = handle(connection, text);
					if (reply != null) {
						connection.send(reply);
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			connection.close();
			connections.remove(connection);
		}
	}

	private JSONObject handle(Connection connection, String text) {
		JSONObject json;
		try {
			json = new JSONObject(text);
		} catch (Exception e) {
			log("bad frame " + text);
			return envelope(0, ErrorCode.JSON_FORMAT_ERROR, null);
		}
		int api = json.optInt("api");
		synchronized (received) {
			if (!received.containsKey(api)) {
				received.put(api, new ArrayList<JSONObject>());
			}
			received.get(api).add(json);
		}
		synchronized (this) {
			Integer mode = flags.containsKey(api) ? flags.get(api) : AUTH | REPLY;
			boolean reply = (mode & REPLY) != 0;
			Handler handler = handlers.get(api);
			Request request = new Request(this, json, connection, null);
			if ((mode & AUTH) != 0) {
				request.user = authenticate(json.optInt("uid"), json.optString("sessionkey"));
				if (request.user == null) {
					return reply ? envelope(api, ErrorCode.AUTHENTICATION_FAILED, null) : null;
				}
				connection.uid = request.user.uid;
			}
			if (handler == null) {
				log("no handler for api " + api);
				return reply ? envelope(api, ErrorCode.MOD_IS_INVALID, null) : null;
			}
			return answer(api, handler, request, reply);
		}
	}

	/** Runs a handler and builds its reply (null when it gives none). */
	synchronized JSONObject answer(int api, Handler handler, Request request, boolean reply) {
		try {
			Object result = handler.handle(request);
			return reply ? envelope(api, null, result) : null;
		} catch (ApiException e) {
			return reply ? envelope(api, e.errorCode, null) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return reply ? envelope(api, ErrorCode.MOD_SERVER_ERROR, null) : null;
		}
	}

	/** {"api","status","code","result"}: success when errorCode is null. */
	static JSONObject envelope(int api, ErrorCode errorCode, Object result) {
		try {
			JSONObject frame = new JSONObject();
			frame.put("api", api);
			frame.put("status", errorCode == null ? "success" : "error");
			frame.put("code", errorCode == null ? "" : errorCode.getCode());
			frame.put("result", result == null ? "" : result);
			return frame;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Thread daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	static void log(String message) {
		System.out.println("[server] " + message);
	}
}
