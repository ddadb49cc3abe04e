// Stand-in for the Baidu map SDK's MKSearch: answers on the main thread, computed from its input and the place list (places.txt).
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	/** Error of a route search whose start, end or waypoint has no known place. */
	private static final int ERROR_ROUTE_ADDR = 4;
	/** Error of a geocode or reverse geocode that finds no place. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	/** How far from a place a point may lie and still take its address. */
	private static final double ADDRESS_RANGE = 10000;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Finds the place whose name or address holds addr. */
	public int geocode(String addr, String city) {
		// The city is ignored here: unlike Baidu's network geocoder, this stub only matches
		// entries of places.txt.
		Place place = Place.find(addr);
		answerAddress(0, place, place == null ? null : place.getPoint());
		return 0;
	}

	/** Gives the address of the nearest place, if one lies within ADDRESS_RANGE of point. */
	public int reverseGeocode(GeoPoint point) {
		answerAddress(1, point == null ? null : Place.nearest(point, ADDRESS_RANGE), point);
		return 0;
	}

	private void answerAddress(final int type, final Place place, final GeoPoint point) {
		answer(new Runnable() {
			@Override
			public void run() {
				if (place == null) {
					listener.onGetAddrResult(null, ERROR_RESULT_NOT_FOUND);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.type = type;
				info.geoPt = point;
				info.strAddr = place.address;
				listener.onGetAddrResult(info, 0);
			}
		});
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return drivingSearch(startCity, start, endCity, end, null);
	}

	/** A route from start through the waypoints to end, as long as the great circles between them. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end,
			List<MKWpNode> wayPoints) {
		// All cities are ignored, and the route runs straight between the points instead of
		// following roads as Baidu's route search does.
		final List<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(locate(start.pt, start.name));
		if (wayPoints != null) {
			for (MKWpNode wayPoint : wayPoints) {
				points.add(wayPoint.pt);
			}
		}
		points.add(locate(end.pt, end.name));
		final MKPlanNode resultStart = new MKPlanNode();
		resultStart.name = start.name;
		resultStart.pt = points.get(0);
		answer(new Runnable() {
			@Override
			public void run() {
				if (points.contains(null)) {
					listener.onGetDrivingRouteResult(null, ERROR_ROUTE_ADDR);
					return;
				}
				double distance = 0;
				for (int i = 1; i < points.size(); i++) {
					distance += DistanceUtil.getDistance(points.get(i - 1), points.get(i));
				}
				MKRoute route = new MKRoute(points, (int) Math.round(distance));
				listener.onGetDrivingRouteResult(new MKDrivingRouteResult(resultStart, new MKRoutePlan(route)), 0);
			}
		});
		return 0;
	}

	private static GeoPoint locate(GeoPoint point, String name) {
		if (point != null) {
			return point;
		}
		Place place = Place.find(name);
		return place == null ? null : place.getPoint();
	}

	/** Answers later on the main thread, as the search service does. */
	private void answer(Runnable answer) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(answer);
		}
	}
}
