// Stand-in for the app's backend server: the driver's routes, the requests they match, airing mode and position.
package com.dalredex.server;

import com.dalredex.bean.RideInfo.Status;
import com.dalredex.exception.ErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteApi {

	private final BackendServer server;
	/** Every published route by id, oldest first. */
	public final Map<Integer, DriverRoute> routes = new LinkedHashMap<Integer, DriverRoute>();
	private int nextId = 1;

	public RouteApi(BackendServer server) {
		this.server = server;
		server.on(6011, request -> publish(request.user, request.json));
		server.on(6012, request -> {
			JSONArray list = new JSONArray();
			for (DriverRoute route : routes.values()) {
				if (route.driver == request.user) {
					list.put(route.toJson(true));
				}
			}
			return list;
		});
		server.on(6013, request -> {
			routes.remove(own(request).id);
			return null;
		});
		// Requests sent to all drivers, still waiting, near the driver's last position.
		server.on(6014, request -> rides().page(request.json, ride -> ride.status == Status.Sending
				&& ride.passenger != request.user && ride.routes.isEmpty()
				&& DriverRoute.distance(ride.lat1, ride.lon1, request.user.latitude, request.user.longitude) <= RideApi.NEARBY));
		server.on(6015, request -> {
			User user = request.user;
			if (user.current == 0 && user.validate != 1) {
				throw new ApiException(ErrorCode.NO_PERMISSION);
			}
			user.current = user.current == 0 ? 1 : 0;
			return new JSONObject().put("current", user.current);
		});
		server.on(6016, BackendServer.AUTH, request -> {
			request.user.latitude = request.json.optDouble("latitude", request.user.latitude);
			request.user.longitude = request.json.optDouble("longitude", request.user.longitude);
			return null;
		});
		server.on(6017, request -> {
			DriverRoute route = own(request);
			if (request.json.optInt("page", 1) <= 1) {
				route.unread = 0;
			}
			return rides().page(request.json, ride -> ride.matches(route));
		});
		// The driver's acknowledgement of 6021/6036: the driver is told when the request is taken or cancelled.
		server.on(6022, request -> {
			Ride ride = rides().rides.get(request.json.optLong("id"));
			if (ride != null) {
				ride.notified.add(request.user.uid);
			}
			return null;
		});
	}

	private RideApi rides() {
		return server.area(RideApi.class);
	}

	/** A one-time route (godate, backdate for the way back) or a long-term one (cycle of weekdays, backtime for the way back). */
	private Object publish(User driver, JSONObject json) throws ApiException {
		DriverRoute route = new DriverRoute();
		route.driver = driver;
		route.from = json.optString("from");
		route.to = json.optString("to");
		route.nodes = json.optString("nodes");
		route.godate = json.optString("godate");
		route.gotime = json.optString("gotime");
		route.backdate = json.optString("backdate");
		route.backtime = json.optString("backtime");
		route.cycle = json.optString("cycle").trim();
		route.points = DriverRoute.points(route.nodes);
		if (route.points == null || route.to.trim().isEmpty()) {
			throw new ApiException(ErrorCode.LOCATION_INFO_INVALID);
		}
		route.id = nextId++;
		routes.put(route.id, route);
		return null;
	}

	/** The request's route "id", which must be the user's own route. */
	private DriverRoute own(Request request) throws ApiException {
		DriverRoute route = routes.get(request.json.optInt("id"));
		if (route == null) {
			throw new ApiException(ErrorCode.ID_IS_ERROR);
		}
		if (route.driver != request.user) {
			throw new ApiException(ErrorCode.NO_PERMISSIONS);
		}
		return route;
	}
}
