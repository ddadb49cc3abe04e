// Stand-in for the app's backend server: a driver's published route, and where and when a trip matches it.
package com.dalredex.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trip matches a route when its start and its end each lie within {@link #MATCH_DISTANCE} of
 * the line through the route's nodes, the start before the end, on a day the route runs: its
 * once-date, or a weekday of its cycle (Route.Week ordinals, Monday 1 .. Sunday 7). A two-way
 * route also matches the reverse trip, on its back date (once) or its cycle, at its back time.
 */
public class DriverRoute {

	/** Metres a trip's start and end may lie off the route. */
	public static final double MATCH_DISTANCE = 3000;
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("y-M-d");

	public int id;
	public User driver;
	public String from = "", to = "", nodes = "", godate = "", gotime = "", backdate = "", backtime = "", cycle = "";
	/** Ride requests pushed for this route since the driver last listed them (6017 page 1). */
	public int unread;
	/** The nodes as {lat, lon}, start first. */
	List<double[]> points;

	/** The route as RouteParser, SameWayRouteParser and NearlyCarParser read it. */
	public JSONObject toJson(boolean online) throws JSONException {
		return new JSONObject().put("id", id).put("uid", driver.uid).put("from", from).put("to", to)
				.put("nodes", nodes).put("godate", godate).put("gotime", gotime).put("backdate", backdate)
				.put("backtime", backtime).put("cycle", cycle).put("new", unread).put("status", 0)
				.put("face", driver.face).put("nickname", driver.nickname).put("validate", driver.validate)
				.put("gender", driver.gender).put("score", driver.score).put("class", driver.carClass)
				.put("latitude", driver.latitude).put("longitude", driver.longitude).put("online", online ? 1 : 0);
	}

	/**
	 * The departure time ("HH:mm", may be blank) of this route for a trip on that date
	 * ("yyyy-MM-dd"), or null when the trip doesn't match.
	 */
	public String departure(double lat1, double lon1, double lat2, double lon2, String date) {
		if (runs(date, godate) && along(points, lat1, lon1, lat2, lon2)) {
			return gotime;
		}
		boolean twoWay = cycle.isEmpty() ? !backdate.isEmpty() : !backtime.isEmpty();
		List<double[]> back = new ArrayList<double[]>(points);
		Collections.reverse(back);
		return twoWay && runs(date, backdate) && along(back, lat1, lon1, lat2, lon2) ? backtime : null;
	}

	private boolean runs(String date, String onceDate) {
		try {
			LocalDate day = LocalDate.parse(date, DATE);
			if (cycle.isEmpty()) {
				return day.equals(LocalDate.parse(onceDate, DATE));
			}
			return Arrays.asList(cycle.split(",")).contains(String.valueOf(day.getDayOfWeek().getValue()));
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static boolean along(List<double[]> points, double lat1, double lon1, double lat2, double lon2) {
		double start = position(points, lat1, lon1);
		return start >= 0 && position(points, lat2, lon2) > start;
	}

	/**
	 * Where along the line the point comes closest, as segment index + fraction, if within
	 * {@link #MATCH_DISTANCE}; else -1. Metres on a local flat projection around the point.
	 */
	private static double position(List<double[]> points, double lat, double lon) {
		double kx = 111320 * Math.cos(Math.toRadians(lat)), ky = 110540;
		double best = -1, bestDistance = MATCH_DISTANCE;
		for (int i = 0; i + 1 < points.size(); i++) {
			double ax = (points.get(i)[1] - lon) * kx, ay = (points.get(i)[0] - lat) * ky;
			double dx = (points.get(i + 1)[1] - lon) * kx - ax, dy = (points.get(i + 1)[0] - lat) * ky - ay;
			double length2 = dx * dx + dy * dy;
			double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / length2));
			double distance = Math.hypot(ax + t * dx, ay + t * dy);
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = i + t;
			}
		}
		return best;
	}

	/** "lng,lat|lng,lat|..." as {lat, lon} points, or null unless it has two or more. */
	static List<double[]> points(String nodes) {
		List<double[]> points = new ArrayList<double[]>();
		try {
			for (String node : nodes.split("\\|")) {
				String[] lngLat = node.split(",");
				points.add(new double[] { Double.parseDouble(lngLat[1].trim()), Double.parseDouble(lngLat[0].trim()) });
			}
		} catch (RuntimeException e) {
			return null;
		}
		return points.size() < 2 ? null : points;
	}

	/** Great-circle distance in metres. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
