// Stand-in for the app's backend server: the operator's lucky gifts from gifts.txt (announcement push 6032, list, detail, snag).
package com.dalredex.server;

import com.dalredex.exception.ErrorCode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftApi {

	/** The seed, read by its path relative to the project directory (the working directory of the Maven runs). */
	static final Path SEED = Paths.get("stubs/server/com/dalredex/server/gifts.txt");
	private static final Timer TIMER = new Timer("server-gifts", true);

	/** A gift as the seed gives it, when it was announced (Unix s; 0 = not yet) and the drivers who got one. */
	private static class Gift {
		int id, count, delay;
		String content;
		long open;
		final List<User> winners = new ArrayList<User>();
	}

	private final BackendServer server;
	private final Map<Integer, Gift> gifts = new LinkedHashMap<Integer, Gift>();

	public GiftApi(BackendServer server) {
		this.server = server;
		try {
			for (String line : Files.readAllLines(SEED, StandardCharsets.UTF_8)) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					String[] fields = line.split("\\|", 5);
					final Gift gift = new Gift();
					gift.id = Integer.parseInt(fields[0].trim());
					gift.count = Integer.parseInt(fields[1].trim());
					gift.delay = Integer.parseInt(fields[3].trim());
					gift.content = fields[4].trim();
					gifts.put(gift.id, gift);
					TIMER.schedule(new TimerTask() {
						@Override
						public void run() {
							synchronized (GiftApi.this.server) {
								if (gift.open == 0) {
									announce(gift.id);
								}
							}
						}
					}, Long.parseLong(fields[2].trim()) * 1000);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// All the announced gifts (mine 0) or those the user got (mine 1), newest first.
		server.on(6033, request -> {
			List<Gift> announced = new ArrayList<Gift>();
			for (Gift gift : gifts.values()) {
				if (gift.open != 0 && (request.json.optInt("mine") != 1 || gift.winners.contains(request.user))) {
					announced.add(gift);
				}
			}
			announced.sort(Comparator.comparingLong(gift -> -gift.open));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Gift gift : announced) {
				list.add(json(gift, request.user));
			}
			return SocialApi.page(list, request.json);
		});
		server.on(6034, request -> json(find(request.json.optInt("gid")), request.user));
		// V-member drivers only; the first ones up to the gift's count get it.
		server.on(6035, request -> {
			Gift gift = find(request.json.optInt("gid"));
			if (request.user.role != 2 || request.user.validate != 1) {
				throw new ApiException(ErrorCode.NO_PERMISSION);
			}
			if (gift.winners.contains(request.user)) {
				throw new ApiException(ErrorCode.REQUEST_MORE);
			}
			if (gift.winners.size() >= gift.count) {
				throw new ApiException(ErrorCode.ORDER_IS_INVALID);
			}
			gift.winners.add(request.user);
			return null;
		});
	}

	/** Announces the gift now (first time: it drops now and the grab opens delay s later): push 6032 to the connected drivers. */
	public void announce(int giftId) {
		synchronized (server) {
			Gift gift = gifts.get(giftId);
			if (gift.open == 0) {
				gift.open = System.currentTimeMillis() / 1000;
			}
			for (User user : server.users()) {
				if (user.role == 2) {
					server.push(user.uid, 6032, json(gift, user));
				}
			}
		}
	}

	private Gift find(int giftId) throws ApiException {
		Gift gift = gifts.get(giftId);
		if (gift == null || gift.open == 0) {
			throw new ApiException(ErrorCode.ID_IS_ERROR);
		}
		return gift;
	}

	/** The gift as GiftParser reads it; owner names the winners once it is gone, else the viewer if they got one. */
	private static JSONObject json(Gift gift, User viewer) {
		StringBuilder owner = new StringBuilder();
		for (User winner : gift.winners) {
			if (gift.winners.size() >= gift.count || winner == viewer) {
				owner.append(owner.length() > 0 ? "," : "").append(winner.nickname);
			}
		}
		long dateline = gift.open + gift.delay;
		try {
			return new JSONObject().put("id", gift.id).put("content", gift.content).put("open", gift.open)
					.put("dateline", dateline).put("owner", owner.toString())
					.put("delay", Math.max(0, dateline - System.currentTimeMillis() / 1000));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
