// Stand-in for the app's backend server: its HTTP side (mod-api.php uploads, the uploaded files, other paths).
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A small HTTP/1.1 server, one request per connection. It routes by path, so absolute-URI requests
 * sent here as to a proxy work, and "//mod-api.php" too (com.sun.net.httpserver refuses that one):
 * registered paths first, then /mod-api.php, then the stored files (honouring Range).
 */
class HttpSide {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	final Map<Integer, BackendServer.Handler> uploads = new HashMap<Integer, BackendServer.Handler>();
	final Map<String, BackendServer.Handler> paths = new HashMap<String, BackendServer.Handler>();
	/** Where uploads are stored; a file's path below it is its URL path. */
	final File root;
	private final BackendServer server;
	private final ServerSocket serverSocket;
	private Thread acceptor;
	private int stored;

	HttpSide(BackendServer server) throws IOException {
		this.server = server;
		root = Files.createTempDirectory("dalredex-server").toFile();
		serverSocket = bind();
	}

	/**
	 * The port is fixed (R.string.host names it): another test run on this machine may hold it for
	 * the length of one of its tests, so wait for it.
	 */
	private static ServerSocket bind() throws IOException {
		long end = System.currentTimeMillis() + 300000;
		while (true) {
			ServerSocket socket = new ServerSocket();
			socket.setReuseAddress(true);
			try {
				socket.bind(new InetSocketAddress(InetAddress.getByName(BackendServer.HOST), BackendServer.HTTP_PORT));
				return socket;
			} catch (IOException e) {
				socket.close();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	void start() {
		acceptor = BackendServer.daemon(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					BackendServer.daemon(() -> exchange(socket), "server-http");
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "server-http-accept");
	}


	/** Closes the port; returns once it is free for the next start. */
	void stop() {
		try {
			serverSocket.close();
			if (acceptor != null) {
				acceptor.join(5000);
			}
		} catch (IOException | InterruptedException e) {
			// already closed
		}
	}

	/** Reads one request, answers it and closes the connection. */
	private void exchange(Socket socket) {
		try (Socket closing = socket) {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] head = new String(readHead(in), StandardCharsets.ISO_8859_1).split("\r\n");
			String[] requestLine = head[0].split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (int i = 1; i < head.length; i++) {
				int colon = head[i].indexOf(':');
				if (colon > 0) {
					headers.put(head[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), head[i].substring(colon + 1).trim());
				}
			}
			String target = requestLine.length > 1 ? requestLine[1].replaceFirst("^[a-zA-Z]+://[^/]*", "") : "/";
			int question = target.indexOf('?');
			String path = (question < 0 ? target : target.substring(0, question)).replaceAll("/+", "/");
			JSONObject params = query(question < 0 ? null : target.substring(question + 1));
			byte[] body = readBody(in, headers);
			OutputStream out = socket.getOutputStream();
			BackendServer.Handler handler = paths.get(path);
			if (handler != null) {
				JSONObject reply = server.answer(0, handler, new Request(server, params, null, null), true);
				send(out, 200, "application/json", reply.opt("result").toString().getBytes(StandardCharsets.UTF_8), null);
			} else if (path.equals("/mod-api.php")) {
				send(out, 200, "application/json", upload(params, headers.get("content-type"), body), null);
			} else {
				download(out, path, headers.get("range"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b, last = 0;
		while ((b = in.read()) != -1 && (last = last << 8 | b) != 0x0d0a0d0a) {
			head.write(b);
		}
		return head.toByteArray();
	}

	/** The body by Content-Length, or chunked. */
	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if (headers.containsKey("content-length")) {
			return in.readNBytes(Integer.parseInt(headers.get("content-length")));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
				body.write(in.readNBytes(size));
				line(in);
			}
		}
		return body.toByteArray();
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.append((char) b);
			}
		}
		return line.toString();
	}

	private static JSONObject query(String query) throws Exception {
		JSONObject params = new JSONObject();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return params;
	}

	/** A multipart POST with query uid, sessionkey, api (+ e.g. type): reply {"api","status","code":200,"result"} or an error. */
	private byte[] upload(JSONObject params, String contentType, byte[] body) throws Exception {
		int api = params.optInt("api");
		JSONObject reply;
		User user = server.authenticate(params.optInt("uid"), params.optString("sessionkey"));
		BackendServer.Handler handler = uploads.get(api);
		if (user == null) {
			reply = BackendServer.envelope(api, ErrorCode.AUTHENTICATION_FAILED, null);
		} else if (handler == null) {
			reply = BackendServer.envelope(api, ErrorCode.MOD_IS_INVALID, null);
		} else {
			Map<String, String> files = new HashMap<String, String>();
			parts(String.valueOf(contentType), body, user, params, files);
			Request request = new Request(server, params, null, files);
			request.user = user;
			reply = server.answer(api, handler, request, true);
		}
		if ("success".equals(reply.optString("status"))) {
			reply.put("code", 200);
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Splits a multipart/form-data body into text parts (into params) and file parts (stored, into files). */
	private void parts(String contentType, byte[] body, User user, JSONObject params, Map<String, String> files) throws Exception {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!boundary.find()) {
			return;
		}
		byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		int start = indexOf(data, delimiter, 0);
		while (start >= 0 && start + delimiter.length + 2 <= data.length && data[start + delimiter.length] != '-') {
			int headersStart = start + delimiter.length + 2;
			int end = indexOf(data, delimiter, headersStart);
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (end < 0 || headersEnd < 0 || headersEnd > end) {
				return;
			}
			String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headersEnd + 4, end);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				files.put(name, store(user, filename, content));
			}
			start = end;
		}
	}

	/** Stores an uploaded file as upload/<uid>/<n><extension>; returns that path. */
	private synchronized String store(User user, String filename, byte[] content) throws IOException {
		int dot = filename.lastIndexOf('.');
		String path = "upload/" + user.uid + "/" + (++stored) + (dot >= 0 ? filename.substring(dot) : "");
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return path;
	}

	private static String attribute(String headers, String name) {
		Matcher matcher = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find() ? matcher.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A stored file, whole or the byte range asked for ("bytes=first-last", "bytes=first-", "bytes=-suffix"). */
	private void download(OutputStream out, String path, String range) throws IOException {
		File file = new File(root, path);
		if (!file.toPath().normalize().startsWith(root.toPath()) || !file.isFile()) {
			send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String type = path.endsWith(".amr") ? "audio/amr" : URLConnection.guessContentTypeFromName(path);
		type = type != null ? type : "application/octet-stream";
		Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
		if (matcher == null || !matcher.matches() || matcher.group(1).isEmpty() && matcher.group(2).isEmpty()) {
			send(out, 200, type, data, null);
			return;
		}
		long length = data.length;
		long first = matcher.group(1).isEmpty() ? Math.max(0, length - Long.parseLong(matcher.group(2)))
				: Long.parseLong(matcher.group(1));
		long last = matcher.group(1).isEmpty() || matcher.group(2).isEmpty() ? length - 1
				: Math.min(Long.parseLong(matcher.group(2)), length - 1);
		if (first > last) {
			send(out, 416, "text/plain", new byte[0], "bytes */" + length);
		} else {
			send(out, 206, type, Arrays.copyOfRange(data, (int) first, (int) last + 1), "bytes " + first + "-" + last + "/" + length);
		}
	}

	private static void send(OutputStream out, int status, String type, byte[] body, String contentRange) throws IOException {
		String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + (contentRange == null ? "" : "\r\nContent-Range: " + contentRange)
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
