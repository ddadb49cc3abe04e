// Stand-in for the app's backend server: the passenger's ride requests (nearby cars, same-way routes, publish, lists, detail, cancel, republish).
package com.dalredex.server;

import com.dalredex.bean.RideInfo.Status;
import com.dalredex.bean.RideInfo.Type;
import com.dalredex.exception.ErrorCode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class RideApi {

	/** Metres around a point that count as nearby: cars (6001), requests for drivers in airing mode (6014, 6036). */
	public static final double NEARBY = 5000;

	private final BackendServer server;
	/** Every ride request by id, oldest first. */
	public final Map<Long, Ride> rides = new LinkedHashMap<Long, Ride>();
	private long nextId = 1;

	public RideApi(BackendServer server) {
		this.server = server;
		server.on(6001, request -> nearbyCars(request.json.optDouble("lat"), request.json.optDouble("lon")));
		server.on(6003, request -> sameWay(request.user, request.json));
		server.on(6004, request -> {
			DriverRoute route = server.area(RouteApi.class).routes.get(request.json.optInt("id"));
			if (route == null) {
				throw new ApiException(ErrorCode.ID_IS_ERROR);
			}
			return route.toJson(server.online(route.driver.uid));
		});
		server.on(6005, request -> publish(newRide(request.user, request.json)));
		server.on(6006, request -> {
			int type = request.json.optInt("type");
			if (type > Type.History.ordinal()) {
				throw new ApiException(ErrorCode.ORDER_TYPE_INVALID);
			}
			return page(request.json, ride -> ride.passenger == request.user
					&& (type == Type.All.ordinal() || (ride.status == Status.Sending) == (type == Type.Sending.ordinal())));
		});
		server.on(6007, request -> ride(request.json.optLong("id")).toJson(true, ""));
		server.on(6008, request -> {
			cancel(own(request));
			return null;
		});
		server.on(6031, request -> republish(own(request), request.json.optInt("money")));
	}

	public Ride ride(long id) throws ApiException {
		Ride ride = rides.get(id);
		if (ride == null) {
			throw new ApiException(ErrorCode.ID_IS_ERROR);
		}
		return ride;
	}

	/** The request's ride "id", which must be the user's own request. */
	private Ride own(Request request) throws ApiException {
		Ride ride = ride(request.json.optLong("id"));
		if (ride.passenger != request.user) {
			throw new ApiException(ErrorCode.NO_PERMISSIONS);
		}
		return ride;
	}

	/** Page "page" (from 1) of "count" (10) rides, newest first, with the driver as its uid. */
	JSONArray page(JSONObject json, Predicate<Ride> filter) throws Exception {
		int count = json.optInt("count", 10), skip = (Math.max(json.optInt("page", 1), 1) - 1) * count;
		List<Ride> all = new ArrayList<Ride>(rides.values());
		JSONArray page = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && page.length() < count; i--) {
			if (filter.test(all.get(i)) && skip-- <= 0) {
				page.put(all.get(i).toJson(false, all.get(i).routes));
			}
		}
		return page;
	}

	/** Drivers with a route whose last position is near the point, each with their newest route. */
	private JSONArray nearbyCars(double lat, double lon) throws Exception {
		JSONArray cars = new JSONArray();
		Set<User> seen = new LinkedHashSet<User>();
		List<DriverRoute> routes = new ArrayList<DriverRoute>(server.area(RouteApi.class).routes.values());
		for (int i = routes.size() - 1; i >= 0; i--) {
			User driver = routes.get(i).driver;
			if (seen.add(driver) && DriverRoute.distance(lat, lon, driver.latitude, driver.longitude) <= NEARBY) {
				cars.put(routes.get(i).toJson(server.online(driver.uid)));
			}
		}
		return cars;
	}

	/** Other drivers' routes matching the trip, filtered by vtime (minutes), vgender, vonline, vvalidate. */
	private JSONArray sameWay(User user, JSONObject json) throws Exception {
		JSONArray list = new JSONArray();
		int vtime = json.optInt("vtime"), vgender = json.optInt("vgender");
		for (DriverRoute route : server.area(RouteApi.class).routes.values()) {
			String departure = route.departure(json.optDouble("lat1"), json.optDouble("lon1"), json.optDouble("lat2"),
					json.optDouble("lon2"), json.optString("godate"));
			boolean online = server.online(route.driver.uid);
			if (departure == null || route.driver == user || vgender != 0 && route.driver.gender != vgender
					|| json.optInt("vonline") == 1 && !online || json.optInt("vvalidate") == 1 && route.driver.validate != 1
					|| vtime > 0 && Math.abs(minutes(departure) - minutes(json.optString("gotime"))) > vtime) {
				continue;
			}
			list.put(route.toJson(online).put("gotime", departure));
		}
		return list;
	}

	private static int minutes(String time) {
		String[] hourMinute = time.split(":");
		try {
			return Integer.parseInt(hourMinute[0].trim()) * 60 + Integer.parseInt(hourMinute[1].trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private Ride newRide(User passenger, JSONObject json) throws ApiException {
		Ride ride = new Ride();
		ride.passenger = passenger;
		ride.from = json.optString("from");
		ride.to = json.optString("to");
		ride.godate = json.optString("godate");
		ride.gotime = json.optString("gotime");
		ride.lat1 = json.optDouble("lat1", 0);
		ride.lon1 = json.optDouble("lon1", 0);
		ride.lat2 = json.optDouble("lat2", 0);
		ride.lon2 = json.optDouble("lon2", 0);
		ride.persons = json.optInt("persons", 1);
		ride.money = json.optInt("money");
		ride.workday = json.optInt("workday");
		ride.offlinepay = json.optInt("offlinepay") == 1;
		ride.routes = json.optString("routes").trim();
		if (ride.to.trim().isEmpty() || ride.lat2 == 0 && ride.lon2 == 0 || ride.lat1 == 0 && ride.lon1 == 0) {
			throw new ApiException(ErrorCode.LOCATION_INFO_INVALID);
		}
		return ride;
	}

	/**
	 * Stores the request and pushes it: 6021 to each driver with a matching route (or one it was
	 * sent to), with those route ids; if sent to all, 6036 to the other drivers in airing mode
	 * near its start. Returns {"count": drivers told, "id"}.
	 */
	private JSONObject publish(Ride ride) throws Exception {
		if (ride.money <= 0) {
			throw new ApiException(ErrorCode.MONEY_IS_NULL);
		}
		if (!ride.offlinepay && ride.passenger.balance < ride.money) {
			throw new ApiException(ErrorCode.INSUFFICIENT_BALANCE);
		}
		ride.id = nextId++;
		rides.put(ride.id, ride);
		Map<User, List<String>> matched = new LinkedHashMap<User, List<String>>();
		for (DriverRoute route : server.area(RouteApi.class).routes.values()) {
			if (ride.matches(route)) {
				matched.computeIfAbsent(route.driver, driver -> new ArrayList<String>()).add(String.valueOf(route.id));
				route.unread++;
			}
		}
		for (Map.Entry<User, List<String>> entry : matched.entrySet()) {
			ride.notified.add(entry.getKey().uid);
			server.push(entry.getKey().uid, 6021, ride.toJson(false, String.join(",", entry.getValue())));
		}
		for (User user : server.users()) {
			if (ride.routes.isEmpty() && user.current != 0 && user != ride.passenger && !ride.notified.contains(user.uid)
					&& DriverRoute.distance(ride.lat1, ride.lon1, user.latitude, user.longitude) <= NEARBY) {
				ride.notified.add(user.uid);
				server.push(user.uid, 6036, ride.toJson(false, "0"));
			}
		}
		return new JSONObject().put("count", ride.notified.size()).put("id", ride.id);
	}

	/** A request no driver took yet becomes Cancel; the drivers told of it are pushed 6025. */
	private void cancel(Ride ride) throws Exception {
		ride.expect(Status.Sending);
		ride.status = Status.Cancel;
		for (int uid : ride.notified) {
			server.push(uid, 6025, new JSONObject().put("id", ride.id));
		}
	}

	/** The request is cancelled, and published anew under a new id with the fee raised by money. */
	private JSONObject republish(Ride ride, int money) throws Exception {
		ride.expect(Status.Sending);
		if (money <= 0) {
			throw new ApiException(ErrorCode.MONEY_IS_NULL);
		}
		if (!ride.offlinepay && ride.passenger.balance < ride.money + money) {
			throw new ApiException(ErrorCode.INSUFFICIENT_BALANCE);
		}
		cancel(ride);
		rides.remove(ride.id);
		ride.status = Status.Sending;
		ride.notified.clear();
		ride.money += money;
		return publish(ride);
	}
}
